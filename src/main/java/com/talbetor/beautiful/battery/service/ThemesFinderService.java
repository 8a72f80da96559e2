/*
 * Keeps a folder of serialized theme objects in app storage in step with the installed theme
 * packages. IntentService handles one intent at a time on its worker thread. Startup prunes the
 * folder against the installed package list, then loads and saves every installed theme package,
 * including the app itself. Install and remove intents add or delete the files of a single
 * package. When the queue is done and the service is destroyed, it broadcasts
 * THEMES_LOADING_FINISHED.
 */
package com.talbetor.beautiful.battery.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.talbetor.beautiful.battery.theme.BaseTheme;
import com.talbetor.beautiful.battery.theme.ThemeCreator;
import com.talbetor.beautiful.battery.theme.ThemeFactory;
import com.talbetor.beautiful.battery.theme.exception.ThemeCreatorException;
import com.talbetor.beautiful.battery.utils.AppIntents;
import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ThemesFinderService extends IntentService {
    private static final String TAG = ThemesFinderService.class.getSimpleName();

    public static final String THEME_PACKAGE_SIGN = "com.talbetor.beautiful.battery.theme";
    public static final String THEMES_FOLDER = "themes";

    private ThemeFactory mThemeFactory;
    private String mPathToSaveTheme;

    public ThemesFinderService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long time = System.currentTimeMillis();

        String action = intent.getAction();
        // Rebuilt on every intent from the app's files directory and ending in a separator, so
        // file names can be appended directly.
        mPathToSaveTheme = getFilesDir() + File.separator + THEMES_FOLDER + File.separator;

        Log.d(TAG, "onHandleIntent: " + action);
        if (action != null) {
            if (action.equals(AppIntents.APP_STARTUP)) {
                doStartup();
            } else if (action.equals(AppIntents.THEME_REMOVED)) {
                doRemoveTheme(intent.getStringExtra(AppIntents.EXTRA_THEME_PACKAGE));
            } else if (action.equals(AppIntents.THEME_INSTALLED)) {
                doInstallTheme(intent.getStringExtra(AppIntents.EXTRA_THEME_PACKAGE));
            }

            Log.d(TAG, "Time: " + (System.currentTimeMillis() - time));
        }
    }

    private void doStartup() {
        Log.d(TAG, "doStartup");
        // loadThemes needs mThemeFactory, so it must be set before any package is loaded.
        mThemeFactory = new ThemeFactory(this);

        File themesFolder = new File(mPathToSaveTheme);
        if (!themesFolder.exists()) {
            themesFolder.mkdir();
        }

        File[] cashedThemes = themesFolder.listFiles();
        List<String> themesList = getInstalledThemesPackages();

        // listFiles returns null when the path is not a readable directory, and the pruning loop
        // is then skipped.
        if(cashedThemes != null) {
            for (int i = 0, size = cashedThemes.length; i < size; i++) {

                if (!themesList.contains(cashedThemes[i].getName())) {
                    cashedThemes[i].delete();
                }
            }
        }

        for (String themePackage : themesList) {
            List<BaseTheme> themePack = loadThemes(themePackage);
            // A package whose theme creator throws yields null and is skipped, so one failing
            // package does not stop the others.
            if (themePack == null) {
                continue;
            }
            for (BaseTheme theme : themePack) {
                saveTheme(theme);
            }
        }
    }

    private void doRemoveTheme(String packageName) {
        Log.d(TAG, "doRemoveTheme : " + packageName);
        // A name failing Utils.isStringOk ends the call before any file is touched.
        if (!Utils.isStringOk(packageName)) {
            Log.w(TAG, "doRemoveTheme failed. Incorrect package name - " + packageName);
            // nothing to do
            return;
        }

        File[] themesFolder = new File(mPathToSaveTheme).listFiles();
        if (themesFolder == null) {
            return;
        }
        for (int i = 0; i < themesFolder.length; i++) {

            File f = themesFolder[i];
            // Only this package's "package:layout" files match, not those of a package whose name
            // merely contains this one.
            if (f.getName().startsWith(packageName + ":")) {
                f.delete();
            }
        }
    }

    private void doInstallTheme(String packageName) {
        Log.d(TAG, "doInstallTheme : " + packageName);

        if (!Utils.isStringOk(packageName)) {
            Log.w(TAG, "doInstallTheme failed. Incorrect package name - " + packageName);
            // nothing to do
            return;
        }

        // Set here as well, because an install intent may be the first one this instance handles,
        // leaving mThemeFactory unset otherwise.
        mThemeFactory = new ThemeFactory(this);
        List <BaseTheme> themePack = loadThemes(packageName);
        if (themePack == null) {
            return;
        }
        for (BaseTheme theme : themePack) {
            saveTheme(theme);
        }
    }

    private void saveTheme(BaseTheme theme) {
        long time = System.currentTimeMillis();
        // The file name is the package and the layout id joined by a colon, which the remove step
        // matches by its package part.
        String path = mPathToSaveTheme + theme.getThemePackage() + ":" + theme.getLayoutId();

        ObjectOutputStream obj = null;
        FileOutputStream fos = null;
        try {
            // Overwrites any earlier file for the same package and layout id.
            fos = new FileOutputStream(path);
            obj = new ObjectOutputStream(fos);

            obj.writeObject(theme);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "failed to save theme to file", e);
        } catch (IOException e) {
            Log.e(TAG, "failed to save theme to file", e);
        } finally {
            // Closing the object stream also closes fos. The second close matters when the
            // ObjectOutputStream constructor threw and only fos is open.
            Utils.closeQuietly(obj);
            Utils.closeQuietly(fos);
            Log.d(TAG, "saveTheme: " + theme.getThemePackage() + ":" +
                    theme.getLayoutId() + " time:" + (System.currentTimeMillis() - time));
        }
    }

    private List<BaseTheme> loadThemes(String packageName) {
        long time = System.currentTimeMillis();

        List<BaseTheme> theme = null;
        try {
            ThemeCreator builder = mThemeFactory.getThemeCreator(packageName);
            // If getThemeCreator or getThemes throws ThemeCreatorException, theme stays null, and
            // callers skip the package.
            theme = builder.getThemes();
        } catch (ThemeCreatorException e) {
            Log.e(e);
        }

        Log.d(TAG, "#time loadThemes: " + packageName + " time:" + (System.currentTimeMillis() - time));

        return theme;
    }

    
    private List<String> getInstalledThemesPackages() {
        List<String> themePackList = new ArrayList<String>();
        List<ApplicationInfo> packagesList = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        String packageName;
        for (ApplicationInfo packageInfo : packagesList) {
            packageName = packageInfo.packageName;
            // Matches any package whose name contains the sign anywhere, plus this app's own
            // package, so its own themes are cached alongside the others.
            if (packageName.contains(THEME_PACKAGE_SIGN) || packageName.equals(this.getPackageName())) {
                themePackList.add(packageName);
            }
        }
        
        return themePackList;
    }

    @Override
    public void onDestroy() {
        // Sent each time the worker has emptied its queue and the service stops, after startup as
        // well as after a single install or removal.
        sendBroadcast(new Intent(AppIntents.THEMES_LOADING_FINISHED));
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
