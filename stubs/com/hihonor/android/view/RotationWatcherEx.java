package com.hihonor.android.view;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

/**
 * Stand-in for the phone firmware's RotationWatcherEx: while enabled, watches the context's
 * display through Android's DisplayManager and calls onRotationChanged when its rotation changes.
 */
public abstract class RotationWatcherEx {
    private final Context context;
    private final DisplayManager displayManager;
    private final int displayId;
    private int lastRotation = -1;

    private final DisplayManager.DisplayListener listener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int id) {
        }

        @Override
        public void onDisplayRemoved(int id) {
        }

        @Override
        public void onDisplayChanged(int id) {
            if (id != displayId) {
                return;
            }
            Display display = displayManager.getDisplay(id);
            if (display != null && display.getRotation() != lastRotation) {
                lastRotation = display.getRotation();
                onRotationChanged(lastRotation);
            }
        }
    };

    public RotationWatcherEx(Context context) {
        this.context = context;
        this.displayManager = context == null ? null : context.getSystemService(DisplayManager.class);
        Display display = null;
        try {
            display = context == null ? null : context.getDisplay();
        } catch (UnsupportedOperationException e) {
            display = null;
        }
        this.displayId = display == null ? Display.DEFAULT_DISPLAY : display.getDisplayId();
    }

    public abstract void onRotationChanged(int newRotation);

    public void enable() {
        if (displayManager != null) {
            Display display = displayManager.getDisplay(displayId);
            lastRotation = display == null ? -1 : display.getRotation();
            displayManager.registerDisplayListener(listener, new Handler(Looper.getMainLooper()));
        }
    }

    public void disable() {
        if (displayManager != null) {
            displayManager.unregisterDisplayListener(listener);
        }
    }
}
