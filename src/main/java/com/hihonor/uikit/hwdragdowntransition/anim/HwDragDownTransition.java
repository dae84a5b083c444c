package com.hihonor.uikit.hwdragdowntransition.anim;

import annotation.BitrateListener;

/**
 * Exposes two progress setters marked with the BitrateListener annotation.
 */
public class HwDragDownTransition {
    @BitrateListener
    public void setProgress(float progress) {
        throw null;
    }

    @BitrateListener
    public void setResetProgress(float progress) {
        throw null;
    }
}
