package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.uikit.hwrecyclerview.R;

/**
 * Recycler item view for {@link HwAlphaIndexerRecyclerView}.
 *
 */
public class AlphaIndexerRecyclerItemView extends LinearLayout
    implements HwRecyclerView.SelectionBoundsAdjuster {
    /**
     * Stays null until onFinishInflate runs. It also stays null if the inflated layout has no view
     * with that id.
     */
    private View sectionTextView;

    private LinearLayout innerViewContainer;
    /**
     * Constructs a new AlphaIndexerRecyclerItemView with the given context.
     *
     * @param context context
     */
    public AlphaIndexerRecyclerItemView(Context context) {
        this(context, null);
    }

    /**
     * Constructs a new AlphaIndexerRecyclerItemView with the given context and attributes.
     *
     * @param context context
     * @param attrs   attrs
     */
    public AlphaIndexerRecyclerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructs a new AlphaIndexerRecyclerItemView with the given context and attributes and style.
     *
     * @param defStyleAttr defStyleAttr
     * @param context      context
     * @param attrs        attrs
     */
    public AlphaIndexerRecyclerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adjust the item selection bounds so that they exclude the visible section header.
     *
     * @param bounds list item selection bounds
     */
    @Override
    public final void adjustListItemSelectionBounds(Rect bounds) {
        // Bounds are unchanged when the header is missing, invisible or gone. For example, top 100
        // with a 40 px visible header becomes 140.
        if (bounds != null && sectionTextView != null && sectionTextView.getVisibility() == VISIBLE) {
            // top = top + header height
            bounds.top += sectionTextView.getHeight();
        }
    }

    /**
     * Gets the inner view container.
     *
     * @return the inner view container
     */
    public LinearLayout getInnerViewContainer() {
        // Null until onFinishInflate has run.
        return this.innerViewContainer;
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        sectionTextView = findViewById(R.id.section_text);
        innerViewContainer = findViewById(R.id.inner_view_container);
    }
}
