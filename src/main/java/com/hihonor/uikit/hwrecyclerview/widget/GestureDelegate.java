package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.MotionEvent;

import app.input.MouseWheelDispatcher;

/**
 * Routes shift- and alt-clicks to static handlers on the owning BitrateListener. Their results are
 * returned unchanged.
 */
final class GestureDelegate implements MouseWheelDispatcher.ButtonListener {
    final BitrateListener owner;

    GestureDelegate(BitrateListener reporter) {
        owner = reporter;
    }

    @Override
    public boolean onShiftClick(MotionEvent event) {
        return BitrateListener.handleShiftClick(owner, event);
    }

    @Override
    public boolean onAltClick(MotionEvent event) {
        return BitrateListener.handleAltClick(owner, event);
    }
}
