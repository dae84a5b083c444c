package com.hihonor.uikit.hwedittext.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * The touch listener HnPinEditText registers on itself; HnPinEditText.handleTouch does the work.
 */
final class PinTouchListener implements View.OnTouchListener {
    private final HnPinEditText editText;

    PinTouchListener(HnPinEditText editText) {
        this.editText = editText;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return HnPinEditText.handleTouch(editText, view, motionEvent);
    }
}
