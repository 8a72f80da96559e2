package com.talbetor.beautiful.battery.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Message-driven state machine whose transitions, start and deferrals all run on the main looper,
 * so state is touched from one thread only.
 */
public class FSM {

    private static final String TAG = FSM.class.getSimpleName();

    private static final int PROCESS_MSG = 0;

    private static final int START_MSG = 1;

    private static final int DEFFER_MSG = 2;

    protected State mInitial;

    protected State mCurrentState;

    protected List<Integer> mDefferedMessages = new ArrayList<>();

    public abstract class State {

        /**
         * Returns true when the message was consumed; deferred messages are removed only on true.
         */
        public abstract boolean performTransition(int m, FSM fsm);

        public void onEnter() {
            Log.d(TAG, "onEnter - " + this.getName());
        }

        public void onExit() {
            Log.d(TAG, "onExit - " + this.getName());
        }

        public abstract String getName();
    }

    /**
     * Bound to the main looper, so every sendMessage, start and defferMessage call is queued and
     * handled in posting order.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case PROCESS_MSG:
                    Log.d(TAG, "PROCESS_MSG: " + msg.arg1);
                    FSM.this.processMessage(msg.arg1);
                    break;

                case START_MSG:
                    Log.d(TAG, "START_MSG");
                    // The initial state is entered here rather than in start() so that entry runs
                    // on the main thread after any messages queued before it.
                    FSM.this.mCurrentState = mInitial;
                    FSM.this.mCurrentState.onEnter();
                    break;

                case DEFFER_MSG:
                    Log.d(TAG, "DEFFER_MSG");
                    FSM.this.mDefferedMessages.add(msg.arg1);
                    break;

                default:
                // do nothing
            }
        }
    };

    public void sendMessage(int m) {
        Log.d(TAG, "sendMessage : " + m);
        // Processing is asynchronous; a message sent before start() is handled runs against a null
        // current state.
        mHandler.obtainMessage(PROCESS_MSG, m, 0)
                .sendToTarget();
    }

    protected boolean processMessage(int m) {
        return mCurrentState.performTransition(m, FSM.this);
    }

    public void setInitial(State initial) {
        mInitial = initial;
    }

    public void defferMessage(int m) {
        Log.d(TAG, "defferMessage : " + m);
        // Deferral is queued too, so the message joins the list only after earlier queued messages
        // have been handled.
        mHandler.obtainMessage(DEFFER_MSG, m, 0)
                .sendToTarget();

    }

    private void applyDefferedMessages() {
        Log.d(TAG, "applyDefferedMessages : " + mDefferedMessages.size());
        // The list is taken out before replaying, so a transition made by a replayed message
        // replays only what was deferred after it and cannot change the list being walked.
        List<Integer> deffered = new ArrayList<>(mDefferedMessages);
        mDefferedMessages.clear();
        Iterator<Integer> it = deffered.iterator();
        while (it.hasNext()) {
            Integer m = it.next();
            // Each deferred message is offered once to the current state; messages it rejects stay
            // for the next transition.
            if (!mCurrentState.performTransition(m, FSM.this)) {
                mDefferedMessages.add(m);
            }
        }
    }

    /**
     * Starts this state machine by entering the initial state on the main looper.
     */
    public void start() {
        // Checked eagerly so a missing initial state fails at the caller instead of later inside
        // the handler.
        if (mInitial == null) {
            throw new IllegalStateException("Set initial state first");
        }
        Log.d(TAG, "start");
        mHandler.obtainMessage(START_MSG)
                .sendToTarget();
    }

    /**
     * Transit to {@code nextState}
     * 
     * @param nextState the state to enter
     */
    public void transitTo(State nextState) {
        Log.d(TAG, "transitTo");
        // Order matters: the old state exits before the new one enters, then deferred messages are
        // replayed against the new state.
        mCurrentState.onExit();
        mCurrentState = nextState;
        mCurrentState.onEnter();
        applyDefferedMessages();
    }

}
