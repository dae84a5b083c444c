/*
 * Forwards an animator's start and end to the HwRecyclerView scroll-animation hooks; the other
 * callbacks keep AnimatorListenerAdapter's empty bodies.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ScrollAnimatorListener extends AnimatorListenerAdapter {
    final HwRecyclerView recyclerView;

    ScrollAnimatorListener(HwRecyclerView hwRecyclerView) {
        recyclerView = hwRecyclerView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A cancelled animator still reaches this method, since Android calls onAnimationEnd after
        // onAnimationCancel.
        recyclerView.onScrollAnimationEnd();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        recyclerView.onScrollAnimationStart();
    }
}
