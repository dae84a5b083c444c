package com.hihonor.android.view;

import android.graphics.Rect;

/**
 * Stand-in for the phone firmware's curved-side display region: the safe insets left by the sides.
 */
public final class DisplaySideRegionEx {
    private final Rect safeInsets;

    public DisplaySideRegionEx(Rect safeInsets) {
        this.safeInsets = safeInsets;
    }

    public Rect getSafeInsets() {
        return safeInsets;
    }
}
