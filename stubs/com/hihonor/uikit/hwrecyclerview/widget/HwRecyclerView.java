// Stand-in for the vendor UI kit's HwRecyclerView, the base of the recycler family: an androidx RecyclerView
// with the members the family's helpers (PostLayoutRunnable, ScrollStateListener, NestedFlingListener, ...) call.
// Over-scroll is plain translation, the over-fling a platform OverScroller fling, the magazine header a redraw.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

public class HwRecyclerView extends RecyclerView {
    /** Set while layout is held back; the post-layout pass then skips the header update. */
    public boolean A0;
    /** Redraws the item decorations after a layout pass. */
    public final DecorationInvalidator r0 = new DecorationInvalidator();
    public int targetPosition = -1;
    public int scrollStatus;
    public int totalScrollY;
    public final Rect overScrollViewRect = new Rect();
    public Animator scrollAnimator;
    public final int[] scrollConsumed = new int[2];
    public final int[] scrollOffset = new int[2];

    private boolean stretchEffect = true;
    private boolean postLayoutPending;
    private OverScroller overScroller;

    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Same contract as AbsListView.SelectionBoundsAdjuster, for item views of this list. */
    public interface SelectionBoundsAdjuster {
        void adjustListItemSelectionBounds(Rect bounds);
    }

    public final class DecorationInvalidator {
        public void b() {
            invalidateItemDecorations();
        }
    }

    public void resetPostLayoutState() {
        postLayoutPending = false;
    }

    public static void updatePostLayoutState(HwRecyclerView view) {
        view.postLayoutPending = view.isLayoutRequested();
    }

    /** Runs the layout the post-layout state asks for. */
    public void m0() {
        if (postLayoutPending) {
            requestLayout();
        }
    }

    public void updateMagazineHeader() {
        invalidate();
    }

    /** Ends a programmatic scroll: stops the scroll animation and any fling. */
    public static void cancelPendingScroll(HwRecyclerView view) {
        if (view.scrollAnimator != null) {
            view.scrollAnimator.cancel();
        }
        view.stopScroll();
    }

    /** The list reached its top: any over-scroll offset is dropped. */
    public static void onReachTop(HwRecyclerView view) {
        view.applySpringBackValue(0.0f);
    }

    public void setStretchEffect(boolean enabled) {
        stretchEffect = enabled;
    }

    public static boolean isVerticalFlingEnabled(HwRecyclerView view) {
        return view.stretchEffect;
    }

    public static boolean isHorizontalFlingEnabled(HwRecyclerView view) {
        return view.stretchEffect;
    }

    public OverScroller getOverScroller() {
        if (overScroller == null) {
            overScroller = new OverScroller(getContext());
        }
        return overScroller;
    }

    /** Continues a fling that hit the list's end as a short over-scroll of the last deltas. */
    public static void startOverFling(HwRecyclerView view, OverScroller scroller, int dx, int dy) {
        scroller.fling(0, 0, dx, dy, -Math.abs(dx), Math.abs(dx), -Math.abs(dy), Math.abs(dy));
        view.postInvalidateOnAnimation();
    }

    /** Over-scroll is shown by shifting the list along its scroll axis. */
    public void applySpringBackValue(float value) {
        if (getLayoutManager() != null && getLayoutManager().canScrollHorizontally()) {
            setTranslationX(value);
        } else {
            setTranslationY(value);
        }
    }

    public void onScrollAnimationStart() {
        scrollStatus = SCROLL_STATE_SETTLING;
    }

    public void onScrollAnimationEnd() {
        scrollStatus = SCROLL_STATE_IDLE;
    }

    public boolean shouldDispatchNestedScroll() {
        return isNestedScrollingEnabled();
    }

    public void scrollByDelta(float dx, float dy) {
        scrollBy((int) dx, (int) dy);
    }

    /** Shift-click with a pointer: handled as a plain click on the list. */
    public static boolean handleShiftClick(HwRecyclerView view, MotionEvent event) {
        return view.performClick();
    }

    /** Ctrl-click with a pointer: handled as a long click on the list. */
    public static boolean handleAltClick(HwRecyclerView view, MotionEvent event) {
        return view.performLongClick();
    }
}
