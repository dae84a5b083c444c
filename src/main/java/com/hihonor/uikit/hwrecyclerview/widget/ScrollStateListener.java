package com.hihonor.uikit.hwrecyclerview.widget;

import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

import torrinia.logging.HnLogger;

final class ScrollStateListener extends RecyclerView.OnScrollListener {
    final HwRecyclerView recyclerView;
    private int scrollState;
    private int scrollDx;
    private int scrollDy;

    ScrollStateListener(HwRecyclerView hwRecyclerView) {
        scrollState = RecyclerView.SCROLL_STATE_IDLE;
        scrollDx = 0;
        scrollDy = 0;
        recyclerView = hwRecyclerView;
    }

    @Override
    public void a(int newState) {
        if (!recyclerView.canScrollVertically(-1)) {
            HwRecyclerView.access$2500(recyclerView);
        }
        int previousState = scrollState;
        scrollState = newState;
        // Only the settling-to-idle transition continues. Every other transition just records the
        // new state.
        if (previousState != RecyclerView.SCROLL_STATE_SETTLING || newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // No over-fling while the view's own scroll animator is running.
        if (recyclerView.scrollAnimator != null && recyclerView.scrollAnimator.isRunning()) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) {
            HnLogger.error("HwRecyclerView", "onScrollStateChanged: call getLayoutManager failed", null);
            return;
        }
        // Each axis check stops here if that axis's fling is disabled or the last delta on it was
        // 0.
        if (manager.i()) {
            if (!HwRecyclerView.isVerticalFlingEnabled(recyclerView) || scrollDy == 0) {
                return;
            }
        }
        if (manager.h()) {
            if (!HwRecyclerView.isHorizontalFlingEnabled(recyclerView) || scrollDx == 0) {
                return;
            }
        }
        OverScroller scroller = recyclerView.getOverScroller();
        if (scroller == null) {
            return;
        }
        // Passes only the deltas from the latest onScrolled call, not a running total.
        HwRecyclerView.startOverFling(recyclerView, scroller, scrollDx, scrollDy);
    }

    @Override
    public void onScrolled(RecyclerView rcv, int dx, int dy) {
        // Only the latest delta is kept for the fling check. totalScrollY adds up every dy.
        scrollDx = dx;
        scrollDy = dy;
        recyclerView.totalScrollY = recyclerView.totalScrollY + dy;
        recyclerView.getLayoutManager();
    }
}
