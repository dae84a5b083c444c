package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.MotionEvent;

import app.input.MouseWheelDispatcher;

/**
 * Routes shift- and alt-clicks to static handlers on the owning HwRecyclerView. Their results are
 * returned unchanged.
 */
final class GestureDelegate implements MouseWheelDispatcher.ButtonListener {
    final HwRecyclerView owner;

    GestureDelegate(HwRecyclerView reporter) {
        owner = reporter;
    }

    @Override
    public boolean onShiftClick(MotionEvent event) {
        return HwRecyclerView.handleShiftClick(owner, event);
    }

    @Override
    public boolean onAltClick(MotionEvent event) {
        return HwRecyclerView.handleAltClick(owner, event);
    }
}
