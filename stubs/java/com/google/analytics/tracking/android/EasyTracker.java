/*
 * Stand-in for Google Analytics v3's EasyTracker (not served by any registry reachable here): it
 * sends nothing anywhere; it keeps the hits it is sent, none while the app has opted out, and
 * logs them.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {

    private static final String TAG = "EasyTracker";

    private static EasyTracker sInstance;

    private final Context mContext;

    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

    private EasyTracker(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker(context);
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
        Map<String, String> hit = new HashMap<String, String>();
        // These hit keys are plain names, unlike Google Analytics v3, whose hits use parameter
        // keys such as &t and &cd.
        hit.put("hitType", "appview");
        hit.put("screenName", activity.getClass().getName());
        send(hit);
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activity stopped: " + activity.getClass().getName());
    }

    public void send(Map<String, String> hit) {
        if (GoogleAnalytics.getInstance(mContext).getAppOptOut()) {
            return;
        }
        synchronized (mHits) {
            mHits.add(new HashMap<String, String>(hit));
        }
        Log.d(TAG, "hit: " + hit);
    }

    /** The hits kept so far, oldest first. */
    public List<Map<String, String>> getHits() {
        synchronized (mHits) {
            return new ArrayList<Map<String, String>>(mHits);
        }
    }
}
