/*
 * Scroll consumer that moves the HwRecyclerView by each delta, first offering the vertical part to
 * a nested scrolling parent when the view allows nested dispatch.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import app.input.ScrollTracker;

final class NestedFlingListener implements ScrollTracker.ScrollConsumer {
    final HwRecyclerView recyclerView;

    NestedFlingListener(HwRecyclerView hwRecyclerView) {
        recyclerView = hwRecyclerView;
    }

    @Override
    public boolean onScrollDelta(float distanceX, float distanceY) {
        if (recyclerView.shouldDispatchNestedScroll()) {
            // Truncation toward zero means a distanceY under 1 in size, such as 0.8, becomes 0 and
            // takes the plain scroll path below.
            int vMovePx = (int) distanceY;
            // 2 is the vertical nested scroll axis
            if (vMovePx != 0 && recyclerView.startNestedScroll(2)) {
                // Only what the parent leaves is scrolled: distanceY 30.7 becomes 30, and if the
                // parent consumes 12 the view scrolls 18; distanceX passes through unchanged.
                recyclerView.scrollByDelta(distanceX,
                        recyclerView.dispatchNestedPreScroll(0, vMovePx, recyclerView.scrollConsumed,
                                recyclerView.scrollOffset, 0) ? vMovePx - recyclerView.scrollConsumed[1] : vMovePx);
                // Stopping here makes every delta its own nested scroll session.
                recyclerView.stopNestedScroll();
                return true;
            }
        }
        recyclerView.scrollByDelta(distanceX, distanceY);
        return true;
    }
}
