/*
 * Checks StateMachine ordering with three Traced states, R as the parent of A and B, each logging
 * enter, exit and every message into a shared trace. While handling message 1, A defers it and
 * transitions to B. B handles nothing, so each message it gets passes up to R. The trace shows
 * that the transition waits until A finishes the message, that the deferred 1 replays in B ahead
 * of 2, and that the machine ends in B.
 */
package statemachine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {
    private final List<String> trace = new ArrayList<>();

    /**
     * Runs on the main looper, so messages are handled only when the test idles it; whatToString
     * renders a message code as its number.
     */
    private final StateMachine machine = new StateMachine(Looper.getMainLooper(), "test") {
        @Override
        public String whatToString(int what) {
            return String.valueOf(what);
        }
    };

    private class Traced extends State {
        /**
         * Returned by processMessage: true marks the message handled, and false passes it to the
         * parent state.
         */
        private final boolean handles;

        Traced(String name, boolean handles) {
            super("StateMachineTest", name);
            this.handles = handles;
        }

        @Override
        public void enter() {
            trace.add("enter " + this);
        }

        @Override
        public void exit() {
            trace.add("exit " + this);
        }

        @Override
        public boolean processMessage(Message msg) {
            trace.add(this + " got " + msg.what);
            // Only state A, on message 1, defers and transitions, and it still returns its handles
            // value for that message.
            if (msg.what == 1 && "A".equals(toString())) {
                machine.deferMessage(msg);
                // b is read here after construction, by which time its field initializer has set
                // it.
                machine.transitionTo(b);
            }
            return handles;
        }
    }

    private final State root = new Traced("R", true);
    private final State a = new Traced("A", true);
    private final State b = new Traced("B", false);

    @Test
    public void transitionRunsAfterTheMessageAndReplaysDeferredOnesInTheNewState() {
        // R is the root, and A and B are its children, so entering A enters R first.
        machine.addState(root, null);
        machine.addState(a, root);
        machine.addState(b, root);
        machine.switchToState(a);
        // Both messages are queued before either is handled, so 2 is already waiting when 1 is
        // deferred.
        machine.sendSelfMessage(1);
        machine.sendSelfMessage(2);
        // Idling drains the queue, including the deferred 1 replayed after the transition.
        shadowOf(Looper.getMainLooper()).idle();

        // B leaves messages to its parent; the deferred 1 comes before 2
        assertEquals(List.of("enter R", "enter A", "A got 1", "exit A", "enter B",
                "B got 1", "R got 1", "B got 2", "R got 2"), trace);
        assertEquals("B", machine.getCurrentStateName());
    }
}
