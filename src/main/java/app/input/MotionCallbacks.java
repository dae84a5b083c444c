/*
 * Holds two empty nested interfaces, EventCallback and GestureCallback.
 */
package app.input;

public class MotionCallbacks {
    public interface EventCallback {
    }

    public interface GestureCallback {
    }
}
