/*
 * Tracks whether an animation has finished: only onAnimationEnd acts, by setting ended, while the
 * start, cancel and repeat callbacks do nothing.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.animation.Animator;
import android.animation.ValueAnimator;

class AnimatorEndListener implements Animator.AnimatorListener {
    ValueAnimator animator;

    boolean ended;

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Android also calls onAnimationEnd after a cancel, so ended becomes true in that case
        // too.
        ended = true;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
