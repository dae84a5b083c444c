package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * custom the RecyclerView for Family, add the AlphaIndexerRecyclerView attr
 *
 *
 */
public class FamilyBodyRecyclerView extends HwRecyclerView {
    private HwAlphaIndexerRecyclerView alphaIndexerView;

    /**
     * Constructor.
     *
     * @param context save the Global information
     */
    public FamilyBodyRecyclerView(Context context) {
        super(context);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Down and move mark the indexer active. Any other action value marks it released,
        // including up, cancel and multi-touch pointer actions, because getAction() is not masked.
        // The list receives the event either way.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (alphaIndexerView != null) {
                    alphaIndexerView.onTouchActive();
                }
                break;
            default:
                if (alphaIndexerView != null) {
                    alphaIndexerView.onTouchReleased();
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * set the AlphaIndexerRecyclerView
     *
     * @param alphaView the AlphaIndexerRecyclerView attr
     */
    public void setRecyclerView(HwAlphaIndexerRecyclerView alphaView) {
        // Null is allowed and turns the touch forwarding off.
        this.alphaIndexerView = alphaView;
    }

    /**
     * Creates a new FamilyBodyRecyclerView with the given context and attributes.
     *
     * @param context save the Global information
     * @param attrs   save the TypedArray of HwRecyclerView
     */
    public FamilyBodyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new FamilyBodyRecyclerView with the given context, attributes and style.
     *
     * @param context  save the Global information
     * @param attrs    save the TypedArray of HwRecyclerView
     * @param defStyle save the TypedArray of HwRecyclerView style
     */
    public FamilyBodyRecyclerView(
        Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
