package cast;

import torrinia.multipath.PolicyConfig;

/**
 * Callbacks for cast lifecycle, frame output, state and resize events.
 */
public interface CastCallback {
    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onRelease();

    void onFrameReady(PolicyConfig config);

    void setState(int state);

    void onOutputBuffer(PolicyConfig config);

    void onFlush();

    void onResize(int width, int height);
}
