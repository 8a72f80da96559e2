/*
 * Routes app logging to android.util.Log under one shared tag, puts the caller's own tag in front
 * of each message, and drops every call while logging is disabled. The no-argument variants log
 * the caller's class, method and line instead of a message. The tag/message variants of e, w and
 * d, and the no-argument e, also copy the formatted line into a bounded buffer when snapshot
 * capture is on, and getLogSnapshot returns that buffer.
 */
package com.talbetor.beautiful.battery.utils;

public class Log {

    private static boolean sIsLogEnabled = true;

    private static boolean sIsLogSnapshotEnabled = false;

    /**
     * Not final: setTag changes the tag used by every later call in the process.
     */
    private static String TAG = "BeautifulBattery";

    /**
     * Sized for 100 entries, and filled only while sIsLogSnapshotEnabled is true.
     */
    private static final ConcurrentCircularBuffer<String> sAppLog
            = new ConcurrentCircularBuffer<>(String.class, 100);

    public static void setTag(String tag) {
        Log.TAG = tag;
    }

    private static String concat(String s1, String s2) {
        return new StringBuilder()
                .append(s1)
                .append("::")
                .append(s2)
                .toString();
    }

    /**
     * Index 4 assumes a fixed call depth, so one of the public methods here must call this
     * directly or the reported frame shifts. The result looks like
     * "com.example.Foo::onCreate::42".
     */
    private static String getCallerInfo() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        return concat(st[4].getClassName(),
                concat(st[4].getMethodName(),
                        new StringBuilder().append(st[4].getLineNumber()).toString()));
    }

    public static String[] getLogSnapshot() {
        return sAppLog.snapshot();
    }

    /**
     * Each method checks this flag first, so it also stops snapshot capture for every later call.
     */
    public static void setLogEnabled(boolean isEnabled) {
        sIsLogEnabled = isEnabled;
    }

    public static void e(String tag, String msg) {
        if (sIsLogEnabled) {
            android.util.Log.e(Log.TAG, new StringBuilder()
                    .append(tag).append(" : ").append(msg).toString());
            // Snapshot lines carry the shared tag in the text, while the logcat call passes it as
            // the separate tag argument.
            if (sIsLogSnapshotEnabled) {
                sAppLog.add(new StringBuilder()
                        .append(TAG)
                        .append(" : ")
                        .append(tag)
                        .append(" : ")
                        .append(msg)
                        .toString());
            }
        }
    }

    /**
     * The variants that take a Throwable or Exception, and the no-argument w and d, write to
     * logcat only and never to the snapshot buffer.
     */
    public static void e(String tag, String msg, Throwable e) {
        if (sIsLogEnabled) {
            android.util.Log.e(TAG, new StringBuilder()
                    .append(tag).append(" : ").append(msg).toString(), e);
        }
    }

    public static void e() {
        if (sIsLogEnabled) {
            String msg = getCallerInfo();
            android.util.Log.e(TAG, msg);
            if (sIsLogSnapshotEnabled) {
                sAppLog.add(new StringBuilder()
                        .append(TAG)
                        .append(" : ")
                        .append(msg)
                        .toString());
            }
        }
    }

    public static void e(Exception e) {
        if (sIsLogEnabled) {
            android.util.Log.e(TAG, getCallerInfo(), e);
        }
    }

    public static void w(String tag, String msg) {
        if (sIsLogEnabled) {
            android.util.Log.w(TAG, new StringBuilder()
                    .append(tag).append(" : ").append(msg).toString());
            if (sIsLogSnapshotEnabled) {
                sAppLog.add(new StringBuilder()
                        .append(TAG)
                        .append(" : ")
                        .append(tag)
                        .append(" : ")
                        .append(msg)
                        .toString());
            }
        }
    }

    public static void w() {
        if (sIsLogEnabled) {
            android.util.Log.w(TAG, getCallerInfo());
        }
    }

    public static void w(Throwable e) {
        if (sIsLogEnabled) {
            android.util.Log.w(TAG, getCallerInfo(), e);
        }
    }

    public static void d(String tag, String msg) {
        if (sIsLogEnabled) {
            android.util.Log.d(TAG, new StringBuilder()
                    .append(tag).append(" : ").append(msg).toString());
            if (sIsLogSnapshotEnabled) {
                sAppLog.add(new StringBuilder()
                        .append(TAG)
                        .append(" : ")
                        .append(tag)
                        .append(" : ")
                        .append(msg)
                        .toString());
            }
        }
    }

    public static void d() {
        if (sIsLogEnabled) {
            android.util.Log.d(TAG, getCallerInfo());
        }
    }


}
