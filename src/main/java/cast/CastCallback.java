/*
 * Declares listener methods for lifecycle events, errors, state codes, flushes, size changes and
 * FrameInfo frames.
 */
package cast;

import multipath.FrameInfo;

public interface CastCallback {
    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onRelease();

    void onError();

    void onFrameReady(FrameInfo frame);

    void setState(int state);

    void onOutputBuffer(FrameInfo frame);

    void onFlush();

    void onResize(int width, int height);
}
