/*
 * Checks that messages deferred on an FSM are replayed after a transition. The waiting state moves
 * to working on 0, working moves to done on 1, and done accepts every message. Each state records
 * "name:message" in handled, so the list shows which state got which message and in what order.
 */
package com.talbetor.beautiful.battery.utils;

import static org.junit.Assert.assertEquals;

import com.talbetor.beautiful.battery.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FSMTest {

    private final List<String> handled = new ArrayList<>();

    /**
     * Builds an inner State that logs every message. It moves to next only on its accepted
     * message, and reports handled when the message is accepted or when there is no next state.
     * For example, working given 2 returns false, while done given anything returns true.
     */
    private FSM.State state(FSM fsm, final String name, final int accepted, final FSM.State next) {
        return fsm.new State() {
            public boolean performTransition(int m, FSM machine) {
                handled.add(name + ":" + m);
                if (m == accepted && next != null) {
                    machine.transitTo(next);
                }
                return m == accepted || next == null;
            }

            public String getName() {
                return name;
            }
        };
    }

    @Test
    public void deferredMessagesReplayedAcrossATransitionTheyCause() {
        FSM fsm = new FSM();
        FSM.State done = state(fsm, "done", -1, null);
        FSM.State working = state(fsm, "working", 1, done);
        fsm.setInitial(state(fsm, "waiting", 0, working));
        fsm.start();
        fsm.defferMessage(1);
        fsm.defferMessage(2);
        fsm.sendMessage(0);
        AppHost.idle();

        // 0 goes to waiting, then deferred 1 reaches working, which switches to done, and deferred
        // 2 reaches done. No state logs 1 or 2 before 0.
        assertEquals(Arrays.asList("waiting:0", "working:1", "done:2"), handled);
    }
}
