package com.hihonor.android.fsm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the phone firmware's fold-screen manager. The host is a plain (not foldable)
 * device, so the display mode stays full; listeners are kept and can be told of a mode change.
 */
public final class HwFoldScreenManagerEx {
    public static final int DISPLAY_MODE_UNKNOWN = 0;
    public static final int DISPLAY_MODE_FULL = 1;

    private static final List<FoldDisplayModeListener> LISTENERS = new CopyOnWriteArrayList<>();

    private static volatile int displayMode = DISPLAY_MODE_FULL;

    private HwFoldScreenManagerEx() {
    }

    public interface FoldDisplayModeListener {
        void onScreenDisplayModeChange(int displayMode);
    }

    public static boolean isFoldable() {
        return false;
    }

    public static int getDisplayMode() {
        return displayMode;
    }

    public static void registerFoldDisplayMode(FoldDisplayModeListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void unregisterFoldDisplayMode(FoldDisplayModeListener listener) {
        LISTENERS.remove(listener);
    }

    /** The host's side of a fold: sets the mode and tells every registered listener. */
    public static void setDisplayMode(int mode) {
        displayMode = mode;
        for (FoldDisplayModeListener listener : LISTENERS) {
            listener.onScreenDisplayModeChange(mode);
        }
    }
}
