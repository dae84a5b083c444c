package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;

/**
 * Extend {@link PinnedHeaderRecyclerView} to provide fast scroll by sections.
 */
public class HwAlphaIndexerRecyclerView extends PinnedHeaderRecyclerView {
    /**
     * Starts true, so the constructor always creates a scroller.
     */
    private boolean fastScrollEnabled = true;

    private int overlaySectionTextColor;
    private int overlaySectionBgColor;

    private int overlayBodyBgColor;
    private int overlayTopGradientRes;
    private int overlayBottomGradientRes;
    /**
     * Order is section text, section background, body background. getOverlayColor() returns this
     * array as-is.
     */
    private int[] overlayColors = new int[3];

    private int alphaScrollerInactiveTextColor;
    private int alphaScrollerActiveTextColor;
    private int alphaScrollerSelectedTextColor;
    private int slidingTextBgColor;
    /**
     * Order is inactive text, active text, selected text, sliding text background. The whole array
     * is passed to a newly created scroller.
     */
    private int[] alphaScrollerColors = new int[4];

    private AlphaIndexScroller.AlphaIndexListener overlayIndexerListener;

    private AlphaIndexScroller alphaScroller;
    private boolean includeStar = false;
    private boolean alphaGapMark = true;

    /**
     * Constructor.
     *
     * @param context context
     */
    public HwAlphaIndexerRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context context
     * @param attrs attrs
     */
    public HwAlphaIndexerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwRecyclerViewStyle);
    }

    /**
     * Constructor.
     *
     * @param context context
     * @param defStyleAttr defStyleAttr
     * @param attrs attrs
     */
    public HwAlphaIndexerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each value falls back to a library resource when neither the XML nor the style sets the
        // attribute.
        TypedArray array = context.obtainStyledAttributes(
            attrs, R.styleable.HwAlphaIndexerRecyclerView, defStyleAttr, 0);
        overlaySectionTextColor =
            array.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnOverlaySectionTextColor,
                getContext().getColor(R.color.magic_text_primary_inverse));
        overlaySectionBgColor =
            array.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnOverlaySectionBgColor,
                getContext().getColor(R.color.alpha_overlay_section_bg_default));

        overlayBodyBgColor =
            array.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnOverlayBodyBgColor,
                getContext().getColor(R.color.alpha_overlay_body_bg_default));
        overlayTopGradientRes =
            array.getResourceId(R.styleable.HwAlphaIndexerRecyclerView_hnOverlayBodyTopGradient,
                R.drawable.family_body_gradient_top_default);
        overlayBottomGradientRes =
            array.getResourceId(R.styleable.HwAlphaIndexerRecyclerView_hnOverlayBodyBottomGradient,
                R.drawable.family_body_gradient_bottom_default);
        overlayColors[0] = overlaySectionTextColor;
        overlayColors[1] = overlaySectionBgColor;
        overlayColors[2] = overlayBodyBgColor;

        alphaScrollerInactiveTextColor =
            array.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnAlphaScrollerInactiveTextColor,
                getContext().getColor(R.color.alpha_scroller_inactive_text));
        alphaScrollerActiveTextColor =
            array.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnAlphaScrollerActiveTextColor,
                getContext().getColor(R.color.alpha_scroller_active_text));
        alphaScrollerSelectedTextColor =
            array.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnAlphaScrollerSelectedTextColor,
                getContext().getColor(R.color.alpha_scroller_selected_text));
        slidingTextBgColor = array.getColor(
            R.styleable.HwAlphaIndexerRecyclerView_hnScrollerSlidingTextBgColor,
            getContext().getColor(R.color.alpha_scroller_sliding_text_background));

        // All reads finish before recycle; the TypedArray must not be touched afterwards.
        array.recycle();

        alphaScrollerColors[0] = alphaScrollerInactiveTextColor;
        alphaScrollerColors[1] = alphaScrollerActiveTextColor;
        alphaScrollerColors[2] = alphaScrollerSelectedTextColor;
        alphaScrollerColors[3] = slidingTextBgColor;
        // Runs after both color arrays are filled so the new scroller receives them. No listener
        // is stored yet at this point.
        updateAlphaScroller(fastScrollEnabled);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof AlphaIndexScroller.AlphaIndexListener) {
            setOverLayIndexerListener((AlphaIndexScroller.AlphaIndexListener) adapter);
        }
        super.setAdapter(adapter);
    }

    /**
     * set fast scrol enabled.
     *
     * @param enabled enabled
     */
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        updateAlphaScroller(enabled);
    }

    /**
     * Enabling creates the scroller once with the colors. Later enables instead push the star,
     * gap-mark and config values to the existing scroller. Disabling removes the scroller from the
     * list and drops it. The next enable then builds a new one that gets colors and listener but not
     * the star or gap-mark values.
     */
    private void updateAlphaScroller(boolean enabled) {
        if (enabled) {
            if (alphaScroller == null) {
                alphaScroller = new AlphaIndexScroller(getContext(), this);
                alphaScroller.setColors(alphaScrollerColors);
            } else {
                alphaScroller.setShowStar(includeStar);
                alphaScroller.setDefaultTopGap(alphaGapMark);
                alphaScroller.initResources(getContext());
            }
            alphaScroller.setListener(overlayIndexerListener);
        } else {
            removeItemDecoration(alphaScroller);
            alphaScroller = null;
        }
    }

    /**
     * set include star.
     *
     * @param includeStar includeStar
     */
    public void setIncludeStar(boolean includeStar) {
        // Reaches the scroller only on a later enable call that finds an existing scroller.
        this.includeStar = includeStar;
    }

    /**
     * set overlay index listener.
     *
     * @param listener listener
     */
    public void setOverLayIndexerListener(AlphaIndexScroller.AlphaIndexListener listener) {
        // Remembered while fast scroll is off too, so a later enable hands it to the new scroller.
        overlayIndexerListener = listener;
        if (alphaScroller != null) {
            alphaScroller.setListener(listener);
        }
    }

    /**
     * Has no effect.
     */
    public void setFixedSectionHeight(boolean enabled) {
    }

    /**
     * on touch active.
     */
    public final void onTouchActive() {
        // No-op while fast scroll is off.
        if (fastScrollEnabled && alphaScroller != null) {
            alphaScroller.cancelHide();
        }
    }

    /**
     * on Touch Released.
     */
    public final void onTouchReleased() {
        if (fastScrollEnabled && alphaScroller != null) {
            alphaScroller.scheduleHide();
        }
    }

    /**
     * dispatchTouchEvent.
     *
     * @param ev dispatchTouchEvent
     * @return boolean
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // When the scroller consumes the event, parents are asked not to intercept it. The list
        // itself never receives that event.
        if (alphaScroller != null && alphaScroller.handleTouchEvent(ev)) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * on layout.
     *
     * @param changed changed
     * @param l l
     * @param t t
     * @param r r
     * @param b b
     */
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * set top align.
     *
     * @param topAlign topAlign
     */
    public void setTopAlign(boolean topAlign) {
        // No-op while fast scroll is off. The value is not kept for a scroller created later; the
        // margin and color setters below behave the same way.
        if (alphaScroller == null) {
            return;
        }
        alphaScroller.setTopOffsetOverridden(topAlign);
    }

    /**
     * set overlay top margin.
     *
     * @param topMargin topMargin
     */
    public void setOverlayTopMargin(int topMargin) {
        if (alphaScroller == null) {
            return;
        }
        alphaScroller.setOverrideTopOffset(topMargin);
    }

    /**
     * set overlay end margin.
     *
     * @param endMargin endMargin
     */
    public void setOverlayEndMargin(int endMargin) {
        if (alphaScroller == null) {
            return;
        }
        alphaScroller.setHorizontalOffset(endMargin);
    }

    /**
     * get alpha scroller.
     *
     * @return AlphaIndexScroller
     */
    public AlphaIndexScroller getAlphaScroller() {
        return alphaScroller;
    }

    /**
     * set selected text color.
     *
     * @param selectedTextColor selectedTextColor
     */
    public void setSelectedTextColor(int selectedTextColor) {
        if (alphaScroller != null) {
            alphaScroller.setSelectedTextColor(selectedTextColor);
        }
    }

    /**
     * get overlay top margin.
     *
     * @return int
     */
    public int getOverlayTopMargin() {
        // Returns 0 while fast scroll is off.
        if (alphaScroller == null) {
            return 0;
        }
        return alphaScroller.getOverlayTop();
    }

    /**
     * get overlay color.
     *
     * @return int[]
     */
    public int[] getOverlayColor() {
        // Returns the stored array itself, so caller writes change the kept colors.
        return overlayColors;
    }

    /**
     * get overlay top gradient res.
     *
     * @return int
     */
    public int getOverlayTopGradientRes() {
        return overlayTopGradientRes;
    }

    /**
     * get overlay bottom gradient res.
     *
     * @return int
     */
    public int getOverlayBottomGradientRes() {
        return overlayBottomGradientRes;
    }

    /**
     * set alpha gap mark.
     *
     * @param noGap noGap
     */
    public void setAlphaGapMark(boolean noGap) {
        // Reaches the scroller only on a later enable call that finds an existing scroller.
        this.alphaGapMark = noGap;
    }
}
