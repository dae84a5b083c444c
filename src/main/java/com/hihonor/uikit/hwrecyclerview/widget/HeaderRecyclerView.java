package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import adapter.AdapterWrapper;
import app.sparse.SparseArrayMap;
import torrinia.logging.HnLogger;

/**
 * Support footer and header RecyclerViews.
 *
 *
 */
public class HeaderRecyclerView extends HwRecyclerView {
    private Context context;

    /**
     * Keyed by view type. The key at index i is the view type reported for the i-th header.
     */
    private SparseArrayMap headerViews = new SparseArrayMap();

    private SparseArrayMap footerViews = new SparseArrayMap();

    private HeaderWrapperAdapter wrapperAdapter;

    /**
     * Constructor.
     *
     * @param context save the Global information
     */
    public HeaderRecyclerView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Constructor.
     *
     * @param context save the Global information
     * @param attrs   save the TypedArray of HwRecyclerView
     */
    public HeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Constructor.
     *
     * @param context  save the Global information
     * @param attrs    save the TypedArray of HwRecyclerView
     * @param defStyle save the TypedArray of HwRecyclerView style
     */
    public HeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * No loader view is counted here.
     */
    public int getLoaderViewsCount() {
        return 0;
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    public int getHeaderViewsCount() {
        return headerViews != null ? headerViews.size() : 0;
    }

    /**
     * Returns 0 until setAdapter creates the wrapper. After that it returns the wrapper's getItemCount(),
     * which already includes headers, footers and the loader slot.
     */
    public int getCount() {
        int count = 0;
        if (wrapperAdapter != null) {
            count = wrapperAdapter.getItemCount();
        }
        return count;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Every call builds a new wrapper over the same header and footer maps, so registered
        // headers and footers carry over to a replacement adapter.
        if (wrapperAdapter != null && wrapperAdapter.wrappedAdapter != null) {
            wrapperAdapter.wrappedAdapter.unregisterAdapterDataObserver(wrapperAdapter.dataObserver);
        }
        wrapperAdapter =
                new HeaderWrapperAdapter(headerViews, footerViews, adapter, context);
        super.setAdapter(wrapperAdapter);
    }

    /**
     * Holder used for header, footer, loader and placeholder views. The attach, detach and
     * recycle callbacks stop at this type instead of passing it to the wrapped adapter.
     */
    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter wrapper that supports header and footer views.
     *
     *
     */
    public static final class HeaderWrapperAdapter extends RecyclerView.Adapter
            implements AdapterWrapper {
        private SparseArrayMap headerViews;

        private SparseArrayMap footerViews;

        private RecyclerView.Adapter wrappedAdapter;

        private View loaderView;

        private Context context;

        private RecyclerView.AdapterDataObserver dataObserver;

        /**
         * Constructor.
         *
         * @param headerViews header views by view type
         * @param footerViews footer views by view type
         * @param adapter     the wrapped adapter
         * @param context     context
         */
        HeaderWrapperAdapter(SparseArrayMap headerViews,
                             SparseArrayMap footerViews,
                             RecyclerView.Adapter adapter, Context context) {
            this.dataObserver = new RecyclerView.AdapterDataObserver() {
            };
            this.headerViews = headerViews;
            this.footerViews = footerViews;
            this.loaderView = null;
            this.context = context;
            if (this.wrappedAdapter != null) {
                this.wrappedAdapter.unregisterAdapterDataObserver(this.dataObserver);
            }
            this.wrappedAdapter = adapter;
            if (this.wrappedAdapter != null) {
                this.wrappedAdapter.registerAdapterDataObserver(this.dataObserver);
            }
        }

        public final int getHeaderCount() {
            return headerViews != null ? headerViews.size() : 0;
        }

        @Override
        public final RecyclerView.Adapter getWrappedAdapter() {
            return wrappedAdapter;
        }

        /**
         * Total is headers plus footers, plus 1 when loaderView is set, plus the wrapped getItemCount(). For
         * example, 2 headers, 1 footer, no loader and a wrapped getItemCount() of 10 give 13.
         */
        @Override
        public final int getItemCount() {
            int adapterCount = 0;
            int footerCount = footerViews != null ? footerViews.size() : 0;
            int headerCount = getHeaderCount();
            int count = headerCount + footerCount + (null != loaderView ? 1 : 0);
            if (wrappedAdapter != null) {
                adapterCount = wrappedAdapter.getItemCount();
            }
            return count + adapterCount;
        }

        /**
         * Positions map in order: headers, then the wrapped adapter (shifted by the header count),
         * then footers. Anything past the footers returns Integer.MAX_VALUE, which onCreateViewHolder treats as
         * the loader type. For example, with 2 headers and 10 wrapped, position 12 is footer index
         * 0.
         */
        @Override
        public final int getItemViewType(int position) {
            int headerCount = getHeaderCount();
            if (position < headerCount && headerViews != null) {
                return headerViews.keyAt(position);
            }

            int adapterPosition = position - headerCount;
            int adapterCount = 0;
            // With no wrapped adapter, adapterCount stays 0 and positions after the headers go
            // straight to the footers.
            if (wrappedAdapter != null) {
                adapterCount = wrappedAdapter.getItemCount();
                if (adapterPosition < adapterCount) {
                    return wrappedAdapter.getItemViewType(adapterPosition);
                }
            }

            int footerCount = footerViews != null
                    ? footerViews.size() : 0;
            int footerPosition = adapterPosition - adapterCount;
            if (footerPosition < footerCount && footerViews != null) {
                return footerViews.keyAt(footerPosition);
            }

            return Integer.MAX_VALUE;
        }

        /**
         * Forwards only when the wrapped adapter is an AlphaIndexerCardAdapter; any other adapter
         * gets nothing.
         */
        @Override
        public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
            if (wrappedAdapter instanceof AlphaIndexerCardAdapter) {
                ((AlphaIndexerCardAdapter) wrappedAdapter).onAttachedToRecyclerView(recyclerView);
                return;
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header positions return early. Footer positions fall past the wrapped getItemCount() and are
            // not bound either.
            int adapterPosition = position - getHeaderCount();
            if (adapterPosition < 0) {
                return;
            }

            if (wrappedAdapter != null && adapterPosition < wrappedAdapter.getItemCount()) {
                wrappedAdapter.onBindViewHolder(holder, adapterPosition);
            }
        }

        /**
         * Lookup order is header map, footer map, loader type, then the wrapped adapter. A holder
         * whose view already has a parent is replaced by an empty View, since a view can have only
         * one parent. A missing holder is replaced the same way.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (headerViews != null && headerViews.getOrDefault(viewType, null) != null) {
                holder = new HeaderViewHolder(
                        (View) headerViews.getOrDefault(viewType, null));
            } else if (footerViews != null
                    && footerViews.getOrDefault(viewType, null) != null) {
                holder = new HeaderViewHolder(
                        (View) footerViews.getOrDefault(viewType, null));
            } else if (viewType == Integer.MAX_VALUE) {
                holder = new HeaderViewHolder(loaderView);
            } else {
                HnLogger.warn("HeaderRecyclerView",
                        "onCreateViewHolder, viewType no match header view.");
            }
            if (holder == null && wrappedAdapter != null) {
                holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
            }
            HnLogger.warn("HeaderRecyclerView",
                    "onCreateViewHolder, viewType does not match.");
            if (holder == null || (holder.itemView != null && holder.itemView.getParent() != null)) {
                holder = new HeaderViewHolder(new View(context));
            }
            return holder;
        }

        /**
         * Holders created here for headers, footers, the loader or placeholders stop at this
         * point. Only other holders reach the wrapped adapter. The detach and recycle callbacks follow the same rule.
         */
        @Override
        public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            if (holder instanceof HeaderViewHolder) {
                return;
            }
            if (wrappedAdapter != null) {
                wrappedAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder instanceof HeaderViewHolder) {
                return;
            }
            if (wrappedAdapter != null) {
                wrappedAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public final void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder instanceof HeaderViewHolder) {
                return;
            }
            if (wrappedAdapter != null) {
                wrappedAdapter.onViewRecycled(holder);
            }
        }

        /**
         * Returns the same reference as getWrappedAdapter().
         */
        public final RecyclerView.Adapter getInnerAdapter() {
            return wrappedAdapter;
        }
    }

}
