/*
 * Estimates how much CPU time each running app process has used as a percentage of the total CPU
 * time the kernel reports, and pairs each notable process with its app label and icon. load asks
 * ActivityManager for running processes, reads the total once with readCommon, then reads each
 * process's own time with readStat and resolves its first package through getName and getIcon.
 * Both readers parse Linux /proc files and return 0 whenever the file is missing, unreadable or
 * empty.
 */
package com.talbetor.beautiful.battery.features.usagestats;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.talbetor.beautiful.battery.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConsumtionLoader {

    /**
     * One result row; usage is a percentage, so 0.25 means a quarter of one percent.
     */
    public static class ConmsumtionInfo {
        public String appPackage;
        public Drawable icon;
        public String name;
        public float usage;
    }

    private static final String TAG = ConsumtionLoader.class.getSimpleName();

    private Context mContext;
    private PackageManager mPackageManager;

    public ConsumtionLoader(Context context) {
        mContext = context.getApplicationContext();
        mPackageManager = mContext.getPackageManager();
    }

    public List<ConmsumtionInfo> load() {
        List<ConmsumtionInfo> comsumtion = new ArrayList<ConmsumtionInfo>();

        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        StringBuilder result = new StringBuilder();

        long common = readCommon();
        Log.d(TAG, "Common:  " + common);
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.pid == android.os.Process.myPid()) continue;

            long time = readStat(info.pid);
            // With common 200000 and time 500 the share is 0.25; if common is 0 the division gives
            // Infinity, or NaN when time is also 0, and NaN fails the 0.01 check below.
            float percent = time * 100.0f / common;

            Log.d(TAG, info.processName + " " + String.format("%.2f", percent));
            result.append(info.processName + " " + String.format("%.2f", percent)).append("\n");

            // Processes under 0.01 percent or without a package are dropped; a process hosting
            // several packages is named after its first one.
            if (info.pkgList != null && info.pkgList.length > 0 && percent >= 0.01) {
                ConmsumtionInfo cons = new ConmsumtionInfo();
                cons.usage = percent;
                cons.appPackage = info.pkgList[0];
                cons.name = getName(info.pkgList[0]);
                cons.icon = getIcon(info.pkgList[0]);
                comsumtion.add(cons);
            }
        }
        return comsumtion;
    }

    /**
     * Falls back to the raw package name when the package is not installed; getIcon returns null
     * in the same case.
     */
    private String getName(String packageName) {
        String s = packageName;
        try {
            ApplicationInfo info =
                    mPackageManager.getApplicationInfo(packageName, 0);
            s = (String) info.loadLabel(mPackageManager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return s;
    }

    private Drawable getIcon(String packageName) {
        Drawable drawable = null;
        try {
            ApplicationInfo info =
                    mPackageManager.getApplicationInfo(packageName, 0);
            drawable = info.loadIcon(mPackageManager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    private long readCommon() {
        long summ = 0;

        File stat = new File("/proc/stat");
        if (stat.canRead()) {
            BufferedReader reader;
            try {
                reader = new BufferedReader(new FileReader(stat));
                String result = reader.readLine();
                reader.close();

                if (result != null) {
                    // The first line reads cpu followed by jiffy counters, so index 1 is user time
                    // and index 3 is system time; nice and idle time are not counted.
                    String[] parsed = result.trim().split("[ ]+");
                    summ = Long.parseLong(parsed[1]) + Long.parseLong(parsed[3]);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {}
        }
        return summ;
    }

    private long readStat(int pid) {
        long summ = 0;

        File stat = new File("/proc/" + pid + "/stat");
        if (stat.canRead()) {
            BufferedReader reader;
            try {
                reader = new BufferedReader(new FileReader(stat));
                String result = reader.readLine();
                reader.close();

                if (result != null) {
                    String[] parsed = result.trim().split("[ ]+");
                    // Indexes 13 and 14 are the process's utime and stime in clock ticks, the same
                    // unit as the /proc/stat totals.
                    summ = Long.parseLong(parsed[13]) + Long.parseLong(parsed[14]);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {}
        }
        return summ;
    }
}
