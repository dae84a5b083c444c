/*
 * LinearLayoutManager that records whether a layout pass has completed, so a caller can poll
 * isLaidOut() and clear the flag with resetLaidOut() before waiting for the next pass. The other
 * overrides pass straight through to the superclass.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Customize LinearLayoutManager.
 */
public class HwLinearLayoutManager extends LinearLayoutManager {
    /**
     * Set by onLayoutCompleted() and cleared only by resetLaidOut(). onLayoutChildren() and
     * scrollHorizontallyBy() leave it unchanged.
     */
    private boolean laidOut = false;

    public HwLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        isLayoutRTL();
    }

    @Override
    public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public final void onLayoutCompleted(RecyclerView.State state) {
        // The flag is set before super.onLayoutCompleted runs, so isLaidOut() already returns true
        // during that call.
        laidOut = true;
        super.onLayoutCompleted(state);
    }

    public final boolean isLaidOut() {
        return laidOut;
    }

    /**
     * After this call, isLaidOut() stays false until the next completed layout pass.
     */
    public final void resetLaidOut() {
        laidOut = false;
    }
}
