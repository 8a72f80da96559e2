/*
 * Decides whether a package install or removal affects the theme list. If it does, themes are
 * reloaded in the background and ThemesFinderService is asked to update its cached copies. An
 * added package counts when its name contains the theme package sign. A removed package counts
 * when it is a key in the engine's current theme map. Changed-package and external-storage actions
 * never trigger an update and are only logged.
 */
package com.talbetor.beautiful.battery.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.talbetor.beautiful.battery.service.ThemesFinderService;
import com.talbetor.beautiful.battery.theme.BaseTheme;
import com.talbetor.beautiful.battery.theme.ThemeEngine;
import com.talbetor.beautiful.battery.utils.AppIntents;
import com.talbetor.beautiful.battery.utils.Log;

import java.util.Map;
import java.util.TreeMap;

public class PackageUpdateReciever extends BroadcastReceiver {

	private static final String TAG = PackageUpdateReciever.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		// Package broadcasts carry a package: URI whose scheme-specific part is the package name;
		// without data the name is empty and so matches no theme package.
		String packageName = getPackageName(intent);
		Boolean needUpdate = false;

		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			if (packageName.contains(ThemesFinderService.THEME_PACKAGE_SIGN)) {
				needUpdate = true;
			}
		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
	        // The check uses the themes loaded before this broadcast, because the reload only
	        // starts after the decision below.
	        Map <String, TreeMap <String, BaseTheme>> themes = ThemeEngine.getInstance().getThemesAsMap();
	        if (themes.containsKey(packageName)) {
	            needUpdate = true;
	        }
		}
		
		if (needUpdate) {
			// AsyncTask runs reloadThemes off the main thread; the three nulls fill the unused
			// Void parameters.
			new UpdateThemesTask().execute(null, null, null);
			// The cached copies of the package's themes follow the change as well.
			String cacheAction = action.equals(Intent.ACTION_PACKAGE_ADDED)
					? AppIntents.THEME_INSTALLED : AppIntents.THEME_REMOVED;
			context.startService(new Intent(context, ThemesFinderService.class).setAction(cacheAction)
					.putExtra(AppIntents.EXTRA_THEME_PACKAGE, packageName));
		}

		Log.d(TAG, "onReceive: " + intent.getAction());
	}
	
	/**
	 * Returns an empty string rather than null, so the contains and containsKey checks in
	 * onReceive need no null guard.
	 */
	private String getPackageName(Intent intent) {
		Uri data = intent.getData();
		return (data != null) ? data.getSchemeSpecificPart() : "";
	}

	private class UpdateThemesTask extends AsyncTask <Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "Update themes list");
			ThemeEngine.getInstance().reloadThemes();
			return null;
		}	
	}
}
