/*
 * Runnable that returns HwRecyclerView to a resting scroll state: it cancels any pending scroll,
 * clears the target position, sets the stretch effect, resets the status and empties the
 * over-scroll rect.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

final class RecyclerResetTask implements Runnable {
    final HwRecyclerView recyclerView;
    final boolean restoreFlag;

    RecyclerResetTask(HwRecyclerView hwRecyclerView, boolean isRtl) {
        recyclerView = hwRecyclerView;
        restoreFlag = isRtl;
    }

    @Override
    public void run() {
        HwRecyclerView.cancelPendingScroll(recyclerView);
        recyclerView.targetPosition = -1;
        // The stretch effect is turned on only when restoreFlag is false.
        recyclerView.setStretchEffect(!restoreFlag);
        recyclerView.scrollStatus = 9;
        recyclerView.overScrollViewRect.setEmpty();
    }
}
