package com.hihonor.android.zenravik.miracast;

import android.hardware.display.DisplayManager;

/**
 * Display listener registered while scanning for wifi displays; it ignores all events.
 */
final class EmptyDisplayListener implements DisplayManager.DisplayListener {
    /**
     * Kept empty: scan code only needs the same instance for registering and unregistering.
     */
    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

}
