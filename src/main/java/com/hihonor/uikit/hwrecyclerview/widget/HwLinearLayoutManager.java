package com.hihonor.uikit.hwrecyclerview.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Customize LinearLayoutManager.
 */
public class HwLinearLayoutManager extends LinearLayoutManager {
    /**
     * Set by C0() and cleared only by resetLaidOut(). g0() and s0() leave it unchanged.
     */
    private boolean laidOut = false;

    @Override
    public final void g0(RecyclerView.r_2 recycler, RecyclerView.v_2 state) {
        super.g0(recycler, state);
        z();
    }

    @Override
    public final int s0(int dx, RecyclerView.r_2 recycler, RecyclerView.v_2 state) {
        return super.s0(dx, recycler, state);
    }

    @Override
    public final void C0(androidx.recyclerview.widget.k_2 state) {
        laidOut = true;
        super.C0(state);
    }

    public final boolean isLaidOut() {
        return laidOut;
    }

    public final void resetLaidOut() {
        laidOut = false;
    }
}
