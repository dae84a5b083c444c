/*
 * Callback contract for start, stop, reset and integer state change events.
 */
package torrinia.multipath;

public interface StateListener {
    void onStart();
    void onStop();
    void onReset();
    public void onStateChanged(int state);
}
