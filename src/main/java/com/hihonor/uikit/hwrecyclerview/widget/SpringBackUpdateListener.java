/*
 * Feeds each animated float into HwRecyclerView.applySpringBackValue, then invalidates so the next
 * draw uses the new value.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;

import torrinia.logging.HnLogger;

final class SpringBackUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final HwRecyclerView recyclerView;

    SpringBackUpdateListener(HwRecyclerView hwRecyclerView) {
        recyclerView = hwRecyclerView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == null) {
            HnLogger.error("HwRecyclerView", "mSpringBackAnimator: onAnimationUpdate: animation is null", null);
            return;
        }
        // The cast needs a Float-valued animator, such as one made by ValueAnimator.ofFloat; an
        // Integer value would throw ClassCastException.
        float currentValue = (Float) animation.getAnimatedValue();
        recyclerView.applySpringBackValue(currentValue);
        recyclerView.invalidate();
    }
}
