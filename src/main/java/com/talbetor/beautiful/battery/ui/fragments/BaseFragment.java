/*
 * Base class for the app's fragments: on creation it loads four Roboto typefaces, and when a
 * subclass calls initHandlers it starts a background HandlerThread and creates a handler on the
 * main looper. Messages sent to mWorkerHandler run handleWorkerHandlerMessage on the worker
 * thread. Messages sent to mUIHandler run handleUIHandlerMessage on the main thread, so subclasses
 * load data on the worker and post the result to the UI handler. initHandlers must run before
 * either handler is used, and onDestroy quits the worker looper.
 */
package com.talbetor.beautiful.battery.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.talbetor.beautiful.battery.BatteryApplication;
import com.talbetor.beautiful.battery.ui.AppNavigationActivity;
import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;

public abstract class BaseFragment extends Fragment {

    /**
     * Null until initHandlers runs, and set back to null in onDestroy after its looper is quit.
     */
    protected WorkerHandler mWorkerHandler;

    protected UIHandler mUIHandler;

    protected HandlerThread mWorkerThread;
    
    protected Typeface mRobotoThin;
    
    protected Typeface mRobotoLight;

    protected Typeface mRobotoRegular;

    protected Typeface mRobotoMedium;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity a = getActivity();
        mRobotoThin = TypefaceCache.get(a, "Roboto-Thin.ttf");
        mRobotoLight = TypefaceCache.get(a, "Roboto-Light.ttf");
        mRobotoMedium = TypefaceCache.get(a, "Roboto-Medium.ttf");
        mRobotoRegular = TypefaceCache.get(a, "Roboto-Regular.ttf");
    }
    
    protected void initHandlers() {
    	// The thread name includes the runtime subclass name, so each fragment type's worker
    	// thread can be told apart.
    	mWorkerThread = new HandlerThread(getClass().getName() + ".FragmentWorkerThread");
    	mWorkerThread.start();
    	// HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
    	// handler is bound to a live queue.
    	mWorkerHandler = new WorkerHandler(mWorkerThread.getLooper());
        // Needs an attached activity, which is why subclasses call this from onCreate.
        mUIHandler = new UIHandler(getActivity().getMainLooper());
    }

    @Override
    public void onDestroy() {
        if (mWorkerHandler != null) {
            // Quitting the looper drops any messages still queued, so loads that have not started
            // are discarded.
            mWorkerHandler.getLooper().quit();
            mWorkerHandler = null;
        }
        super.onDestroy();
    }

    public abstract String getTitle();

    public abstract void handleWorkerHandlerMessage(Message msg);

    public abstract void handleUIHandlerMessage(Message msg);

    public AppNavigationActivity getAppActivity() {
        Activity a = getActivity();
        // Returns null when the fragment is hosted by some other activity or is detached.
        return a instanceof AppNavigationActivity ? (AppNavigationActivity) a : null;
    }

    public String getStringFromBaseContext(int id) {
        // Uses the application context, so the string can be read even while getActivity() is
        // null.
        Context c = BatteryApplication.getInstance();
        return c.getString(id);
    }

    protected final class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleWorkerHandlerMessage(msg);
        }

    }

    protected final class UIHandler extends Handler {

        public UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleUIHandlerMessage(msg);
        }

    }
}
