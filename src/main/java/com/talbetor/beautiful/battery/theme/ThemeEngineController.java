/*
 * Singleton state machine that holds back widget refresh requests until the first theme load has
 * finished. The constructor creates the ThemeEngine, enters the initial state and runs
 * reloadThemes on the calling thread, then sends MSG_THEMES_LOAD_FINISHED to move into the working
 * state. In the working state MSG_FORSE_UPDATE redraws the widget and the status bar. create must
 * run before getInstance.
 */
package com.talbetor.beautiful.battery.theme;

import android.content.Context;

import com.talbetor.beautiful.battery.BatteryApplication;
import com.talbetor.beautiful.battery.utils.FSM;
import com.talbetor.beautiful.battery.utils.Log;

public class ThemeEngineController extends FSM {

    private static final String TAG = ThemeEngineController.class.getSimpleName();

    public static final int MSG_THEMES_LOAD_FINISHED = 0;
    public static final int MSG_FORSE_UPDATE = 1;

    private static ThemeEngineController sInstance;

    private ThemeEngine mThemeEngine;
    private Context mContext;

    /**
     * Both states are built during field initialization, before the constructor body runs, so
     * setInitial can use them.
     */
    private State mInitialState = new InitalState();
    private State mWorkingState = new WorkingState();

    private ThemeEngineController(Context context) {
        Log.d(TAG, "#time start");
        long time = System.currentTimeMillis();
        ThemeEngine.create(context);
        mThemeEngine = ThemeEngine.getInstance();
        mContext = context;
        setInitial(mInitialState);
        // Started before the load, so messages sent during reloadThemes already reach the initial
        // state.
        start();
        Log.d(TAG, "Start loading themes");
        mThemeEngine.reloadThemes();
        Log.d(TAG, "Stop loading themes: " + (System.currentTimeMillis() - time));
        // Sent only after reloadThemes returns, so the working state is entered with themes loaded
        // and a current theme chosen.
        sendMessage(MSG_THEMES_LOAD_FINISHED);
        Log.d(TAG, "#time end : " + (System.currentTimeMillis() - time));
    }

    public final static void create(Context context) {
        Log.d(TAG, "create");
        if (sInstance == null) {
            sInstance = new ThemeEngineController(context);
        }
    }

    public static ThemeEngineController getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call create first");
        }
        return sInstance;
    }

    private class InitalState extends State {

        @Override
        public String getName() {
            return InitalState.class.getSimpleName();
        }

        @Override
        public boolean performTransition(int message, FSM fsm) {
            boolean sucess;
            switch (message) {
                case MSG_THEMES_LOAD_FINISHED:
                    fsm.transitTo(mWorkingState);
                    sucess = true;
                    break;

                default:
                    // Any message other than load-finished that arrives before the load ends is
                    // handed to defferMessage and reported as not handled.
                    defferMessage(message);
                    sucess = false;
                    break;
            }
            return sucess;
        }

    }

    private class WorkingState extends State {

        @Override
        public String getName() {
            return WorkingState.class.getSimpleName();
        }

        @Override
        public boolean performTransition(int message, FSM fsm) {
            boolean sucess = true;
            switch (message) {
                case MSG_THEMES_LOAD_FINISHED:
                    // A repeated load-finished message is accepted and changes nothing.
                    break;

                case MSG_FORSE_UPDATE:
                    // The widget is redrawn before the status bar is updated.
                    mThemeEngine.updateWidget();
                    BatteryApplication.getInstance().updateStatusbar();
                    break;
                default:
                    sucess = false;
                    break;
            }
            return sucess;
        }
    }
}
