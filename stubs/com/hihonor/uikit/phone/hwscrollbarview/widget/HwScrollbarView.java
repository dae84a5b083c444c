// Stand-in for the vendor UI kit's stand-alone scrollbar: a view that draws a vertical thumb for the scroll
// position a bound list or scroll view reports through h_2.
package com.hihonor.uikit.phone.hwscrollbarview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HwScrollbarView extends View {
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int offset;
    private int extent;
    private int range;

    public HwScrollbarView(Context context) {
        this(context, null);
    }

    public HwScrollbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwScrollbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbPaint.setColor(0x33000000);
    }

    /**
     * Takes the bound view's scroll state, in any one unit: offset of the visible part, its size, and the whole.
     */
    public void onScrollChanged(int offset, int extent, int range) {
        this.offset = offset;
        this.extent = extent;
        this.range = range;
        // The thumb shows only while there is something to scroll.
        setVisibility(range > extent ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (range <= 0 || extent >= range) {
            return;
        }
        int height = getHeight();
        float top = (float) height * offset / range;
        float bottom = Math.min(height, top + (float) height * extent / range);
        canvas.drawRect(0, top, getWidth(), bottom, thumbPaint);
    }
}
