/*
 * Thin wrapper that builds a DeviceManager around the given listener and forwards touch events,
 * view attachment, touch clearing and a roll-back action to it. Each method returns early when
 * touchHandler is null.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.MotionEvent;
import android.view.View;

public final class TouchEventDispatcher {
    /**
     * Assigned once in the constructor; each public method checks it for null before use.
     */
    private DeviceManager touchHandler;

    public TouchEventDispatcher(DeviceManager.TouchEventListener touchEventListener) {
        touchHandler = new DeviceManager(touchEventListener);
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        if (touchHandler == null) {
            return;
        }
        touchHandler.handleEvent(motionEvent);
    }

    public void dispatchRollBack() {
        if (touchHandler == null) {
            return;
        }
        // The roll-back is sent to the handler as a named action string.
        touchHandler.dispatchAction("com.hihonor.control.intent.action.RollBackUsedEvent");
    }

    public void attachView(View view) {
        if (touchHandler == null) {
            return;
        }
        touchHandler.attachView(view);
    }

    public void clearTouch() {
        if (touchHandler == null) {
            return;
        }
        touchHandler.clearTouch();
    }
}
