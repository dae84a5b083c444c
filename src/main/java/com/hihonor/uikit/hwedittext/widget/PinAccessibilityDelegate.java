package com.hihonor.uikit.hwedittext.widget;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Reports the PIN field as a password field, so accessibility services do not read the digits out.
 */
final class PinAccessibilityDelegate extends View.AccessibilityDelegate {
    private final HnPinEditText editText;

    PinAccessibilityDelegate(HnPinEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setPassword(true);
    }
}
