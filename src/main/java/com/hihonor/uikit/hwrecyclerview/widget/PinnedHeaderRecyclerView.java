package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;

/**
 * HeaderRecyclerView with a pinned section header view.
 *
 */
public class PinnedHeaderRecyclerView extends HeaderRecyclerView {
    /**
     * Built lazily. Stays null in grid layouts, while hidden, or when the inflated root is not a
     * TextView.
     */
    private TextView headerView;

    private boolean useForBlurPattern = false;

    private CardSectionIndexer sectionAdapter;

    private int headerWidth;

    private boolean pinnedHeaderHide = false;

    /**
     * the public method for setting PinnedHeaderRecyclerView.
     *
     * @param context : context
     */
    public PinnedHeaderRecyclerView(Context context) {
        this(context, null, 0);
    }

    /**
     * Constructor with the given context and attribute set.
     *
     * @param context save the Global information
     * @param attrs   save the TypedArray of HwRecyclerView
     */
    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * method of the passed-in context object, attribute set, and default style for setting up the section.
     *
     * @param context  save the Global information
     * @param attrs    save the TypedArray of HwRecyclerView
     * @param defStyle save the TypedArray of HwRecyclerView style
     */
    public PinnedHeaderRecyclerView(
        Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor delegates here, so nested scrolling is always enabled.
        setNestedScrollingEnabled(true);
    }

    /**
     * Written only by setLayoutManager. GridLayoutManager and its subclasses count as grid.
     */
    protected boolean isGridLayout = false;

    /**
     * Does nothing when a header already exists, in grid layouts, or while hidden. The view is
     * inflated without a parent, so layout params are set by hand: full width, fixed dimension
     * height.
     */
    private void createHeaderView(Context context) {
        if (headerView == null && !isGridLayout && !pinnedHeaderHide) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.hwrecyclerview_alpha_section_header, null, false);
            if (view instanceof TextView) {
                headerView = (TextView) view;
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(
                            R.dimen.alpha_header_view_height));
                headerView.setLayoutParams(params);
                headerView.setBackgroundColor(getResources().getColor(R.color.magic_color_bg));
            }
        }
    }

    public final boolean isUseForBlurPattern() {
        return this.useForBlurPattern;
    }

    public void setUseForBlurPattern(boolean useForBlurPattern) {
        this.useForBlurPattern = useForBlurPattern;
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        super.dispatchDraw(canvas);
        if (isGridLayout || pinnedHeaderHide) {
            return;
        }
        if (headerView == null) {
            createHeaderView(getContext());
        }
        if (headerView != null && sectionAdapter != null
            && getLayoutManager() != null
            && getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            sectionAdapter.onSectionsChanged();
            // Header views ahead of the wrapped adapter shift its positions.
            int position = firstVisible - getHeaderViewsCount();
            int section = position < 0 ? -1 : sectionAdapter.getSectionForPosition(position);
            Object[] sections = sectionAdapter.getSections();
            if (sections == null || section < 0 || section >= sections.length) {
                return;
            }
            headerView.setText(String.valueOf(sections[section]));
            // The last row of a section pushes the header up as it scrolls out.
            int offset = 0;
            View firstView = layoutManager.findViewByPosition(firstVisible);
            if (firstView != null && section + 1 < sections.length
                && sectionAdapter.getPositionForSection(section + 1) == position + 1
                && firstView.getBottom() < headerView.getHeight()) {
                offset = firstView.getBottom() - headerView.getHeight();
            }
            canvas.save();
            canvas.translate(getPaddingLeft(), offset);
            headerView.draw(canvas);
            canvas.restore();
        }

    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // A non-indexer adapter clears the previous sectionAdapter, so no stale header is drawn.
        if (adapter instanceof CardSectionIndexer) {
            sectionAdapter = (CardSectionIndexer) adapter;
        } else {
            sectionAdapter = null;
        }

        super.setAdapter(adapter);
    }

    /**
     * Hides or shows the pinned header.
     *
     * @param hide true to hide the pinned header; false creates the header view if needed
     */
    public void setPinnedHeaderHide(boolean hide) {
        // Hiding drops the header view, so showing again inflates a fresh one, except in grid
        // layouts.
        pinnedHeaderHide = hide;
        if (hide) {
            headerView = null;
        } else {
            createHeaderView(getContext());
        }
    }

    /**
     * setLayoutManager.
     *
     * @param layoutManager setLayoutManager
     */
    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        super.setLayoutManager(layoutManager);
        if (layoutManager instanceof GridLayoutManager) {
            isGridLayout = true;
        } else {
            isGridLayout = false;
        }
    }

    /**
     * the public method for the specified value that measures and lays out the margins.
     *
     * @param changed Indicate whether this method is called currently.
     * @param l       The left, based on the object layout method.
     * @param t       The top value is based on the object layout method.
     * @param r       The right value is based on the object layout method.
     * @param b       The bottom value is based on the object layout method.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isGridLayout || pinnedHeaderHide) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        // List width minus horizontal padding. For example, l=0 and r=1080 with 24 px padding on
        // each side give 1032.
        headerWidth = r - l - getPaddingLeft() - getPaddingRight();
        if (headerView == null) {
            createHeaderView(getContext());
        }
        if (headerView != null) {
            // measure then layout header view
            int wSpec = View.MeasureSpec.makeMeasureSpec(headerWidth,
                View.MeasureSpec.EXACTLY);
            int hSpec;
            ViewGroup.LayoutParams p = headerView.getLayoutParams();
            // A positive fixed height is measured exactly. With the blur pattern the top padding
            // is added, for example 48 + 24 = 72.
            if (p != null && p.height > 0) {
                if (useForBlurPattern) {
                    hSpec = View.MeasureSpec.makeMeasureSpec(p.height + getPaddingTop(),
                            View.MeasureSpec.EXACTLY);
                } else {
                    hSpec = View.MeasureSpec.makeMeasureSpec(p.height,
                            View.MeasureSpec.EXACTLY);
                }
            } else {
                // Zero and the negative MATCH_PARENT or WRAP_CONTENT values land here and are
                // measured unspecified.
                hSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            }
            headerView.measure(wSpec, hSpec);
            int height = headerView.getMeasuredHeight();
            headerView.layout(0, 0, headerWidth, height);
        }
        // The header is measured and placed before super lays out the children.
        super.onLayout(changed, l, t, r, b);
    }

}
