/*
 * Exercises HwAlphaIndexerRecyclerView in a started activity. Each test builds the list, measures
 * and lays it out at 480 by 800 pixels, and draws it onto a bitmap canvas whose drawText is
 * overridden to record strings. The first test checks the rows and the index strip's letters. The
 * second checks that an adapter set while fast scroll is off still hears a touch once fast scroll
 * is on. The third checks that a pinned header appears only for an adapter that implements
 * CardSectionIndexer. RowsAdapter supplies three plain rows, and IndexedAdapter adds one section
 * per row and records the strip's callbacks.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HwAlphaIndexerRecyclerViewTest {
    @Test
    public void listsItemsThroughHeaderWrapperAndDrawsIndexStrip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is built in code rather than inflated, so it starts from its default
        // attributes.
        HwAlphaIndexerRecyclerView list = new HwAlphaIndexerRecyclerView(activity);
        list.setLayoutManager(new HwLinearLayoutManager(activity));
        list.setAdapter(new RowsAdapter());
        activity.setContentView(list);
        // Measuring and laying out by hand makes the layout manager create and place rows, so
        // child counts and drawing are checked against a known 480 by 800 frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The strings drawn on the canvas: the index strip's letters (the rows draw through their layouts).
        List<String> drawn = new ArrayList<>();
        // Only the String overload of drawText is overridden, and it still calls super; the
        // strip's letters come through it.
        list.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
                super.drawText(text, x, y, paint);
            }
        });

        // getCount counts the adapter's items, and getChildCount counts laid-out views; both are 3
        // because all rows fit in 800 pixels.
        assertEquals(3, list.getCount());
        assertEquals(3, list.getChildCount());
        // Child 2 is the third row, which RowsAdapter binds to "Carl".
        assertEquals("Carl", ((TextView) list.getChildAt(2)).getText().toString());
        // The strip's row 0 is always "#", then the locale's alphabet, A to Z here.
        assertEquals(27, drawn.size());
        assertEquals("#", drawn.get(0));
        assertEquals("A", drawn.get(1));
        assertEquals("Z", drawn.get(26));
    }

    @Test
    public void adapterSetWhileFastScrollIsOffIsHeardOnceItIsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HwAlphaIndexerRecyclerView list = new HwAlphaIndexerRecyclerView(activity);
        // The adapter is attached while fast scroll is off; the assertion below shows that
        // enabling fast scroll later still connects it as the strip's listener.
        list.setFastScrollEnabled(false);
        IndexedAdapter adapter = new IndexedAdapter();
        list.setAdapter(adapter);
        list.setFastScrollEnabled(true);
        // heard records only onCancelHide, so the list holding exactly one entry means one such
        // call reached the adapter.
        list.onTouchActive();
        assertEquals(Arrays.asList("cancelHide"), adapter.heard);
    }

    @Test
    public void pinnedHeaderShowsTheFirstRowsSection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HwAlphaIndexerRecyclerView list = new HwAlphaIndexerRecyclerView(activity);
        list.setLayoutManager(new HwLinearLayoutManager(activity));
        list.setAdapter(new IndexedAdapter());
        activity.setContentView(list);
        // The rows draw "Anna", "Bert" and "Carl", never "A" alone, so finding "A" shows the
        // pinned header for row 0's section.
        assertTrue(drawnTexts(list).contains("A"));
        // A plain adapter in its place has no sections to pin.
        list.setAdapter(new RowsAdapter());
        // After the swap, "A" no longer appears, so the old section header is not drawn.
        assertFalse(drawnTexts(list).contains("A"));
    }

    /** The texts the list's text views draw: its rows and the pinned header. */
    private static List<String> drawnTexts(HwAlphaIndexerRecyclerView list) {
        // The list is laid out again on each call, so a newly set adapter's rows are bound before
        // drawing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> drawn = new ArrayList<>();
        // Only the CharSequence range overload is recorded, and it does not call super, so nothing
        // reaches the bitmap; String calls such as the strip's are not recorded.
        list.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                // Keeps only the start-to-end slice, which is the text that call draws.
                drawn.add(text.subSequence(start, end).toString());
            }
        });
        return drawn;
    }

    /** Three rows: Anna, Bert, Carl. */
    private static class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // TextView.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        /**
         * Binds position p to the p-th of the three names; positions above 2 would throw.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(new String[] {"Anna", "Bert", "Carl"}[position]);
        }

        @Override
        public int getItemCount() {
            // Fixed at three, matching the names array in onBindViewHolder.
            return 3;
        }
    }

    /** The three rows, one per section A, B, C; it hears the index strip too. */
    private static final class IndexedAdapter extends RowsAdapter
            implements CardSectionIndexer, AlphaIndexScroller.AlphaIndexListener {
        /**
         * Holds the strip callbacks the tests assert on; only onCancelHide adds to it.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public Object[] getSections() {
            return new String[] {"A", "B", "C"};
        }

        @Override
        public int getPositionForSection(int section) {
            // Identity mapping: section i starts at position i, so section A starts at row 0.
            return section;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Position i lies in section i, so row 0 "Anna" pins header "A".
            return position;
        }

        @Override
        public void onSectionsChanged() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onTouch() {
        }

        @Override
        public void onCancelHide() {
            heard.add("cancelHide");
        }

        @Override
        public void onScrollTo() {
        }

        @Override
        public boolean isAnimating() {
            // Reports that no animation is in progress.
            return false;
        }
    }
}
