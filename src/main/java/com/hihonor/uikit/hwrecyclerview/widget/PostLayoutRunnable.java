/*
 * Runnable that does deferred post-layout work on one HwRecyclerView: it resets, then updates, its
 * post-layout state and calls m0. Only when A0 is false does it also call r0.b() and
 * updateMagazineHeader.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

final class PostLayoutRunnable implements Runnable {
    final HwRecyclerView recyclerView;

    PostLayoutRunnable(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        HwRecyclerView recyclerView = this.recyclerView;
        recyclerView.resetPostLayoutState();
        HwRecyclerView.updatePostLayoutState(recyclerView);
        recyclerView.m0();
        if (!recyclerView.A0) {
            recyclerView.r0.b();
            recyclerView.updateMagazineHeader();
        }
    }
}
