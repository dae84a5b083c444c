// Stand-in for the vendor UI kit's scrollbar binder: hands a list's or a scroll view's scroll state to an HwScrollbarView.
package com.hihonor.uikit.hwscrollbarview.widget;

import android.widget.AbsListView;
import android.widget.ScrollView;

import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

public final class h_2 {
    private h_2() {
    }

    /** Binds a list: positions are counted in items. */
    public static void a(AbsListView listView, HwScrollbarView scrollbarView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                scrollbarView.onScrollChanged(first, visibleCount, totalCount);
            }
        });
    }

    /** Binds a scroll view: positions are counted in pixels of its child. */
    public static void b(ScrollView scrollView, HwScrollbarView scrollbarView) {
        scrollView.setOnScrollChangeListener((view, x, y, oldX, oldY) -> {
            int range = scrollView.getChildCount() > 0 ? scrollView.getChildAt(0).getHeight() : 0;
            scrollbarView.onScrollChanged(y, scrollView.getHeight(), range);
        });
    }
}
