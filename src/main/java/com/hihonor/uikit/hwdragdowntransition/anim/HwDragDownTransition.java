package com.hihonor.uikit.hwdragdowntransition.anim;

import androidx.annotation.Keep;

/**
 * Exposes two progress setters kept for reflective animators.
 */
public class HwDragDownTransition {
    @Keep
    public void setProgress(float progress) {
        throw null;
    }

    @Keep
    public void setResetProgress(float progress) {
        throw null;
    }
}
