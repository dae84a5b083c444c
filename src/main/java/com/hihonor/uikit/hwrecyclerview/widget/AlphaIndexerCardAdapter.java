/*
 * Adapter that serves as both an alphabetic index scroller listener and a card section indexer,
 * building every row from two inflated layouts: an item container and a section header.
 * onCreateViewHolder nests the header inside the container when the container is an
 * AlphaIndexerRecyclerItemView, and wraps the result in a SectionViewHolder. A single effect flag
 * is switched by enableEffect and disableEffect and read back by isEffectActive. Section lookups
 * return -1 and getSections returns null, so no sections are reported, and the scroller callbacks
 * do nothing.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.card.AbsCardAdapter;
import com.hihonor.uikit.hwrecyclerview.R;
import torrinia.logging.HnLogger;

public final class AlphaIndexerCardAdapter extends AbsCardAdapter
        implements AlphaIndexScroller.AlphaIndexListener, CardSectionIndexer {
    /**
     * Defaults to false until enableEffect runs, and is changed only by enableEffect and
     * disableEffect.
     */
    private boolean isEffectActive;

    @Override
    public void onDataSetChanged() {
        throw null;
    }

    @Override
    public void onSectionsChanged() {
    }

    @Override
    public void enableEffect() {
        isEffectActive = true;
    }

    @Override
    public void disableEffect() {
        isEffectActive = false;
    }

    @Override
    public boolean isEffectActive() {
        return isEffectActive;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int defaultItemViewCardLayoutId = R.layout.hwrecyclerview_alpha_list_item_container_and_header;
        int defaultSectionViewCardLayoutId = R.layout.hwrecyclerview_alpha_section_header;

        // Both layouts are inflated with attachToRoot false, so they take the parent's layout
        // params without being added to it, and RecyclerView attaches the returned item view
        // itself.
        LayoutInflater itemInflater = LayoutInflater.from(parent.getContext());
        View itemListContainer = itemInflater.inflate(defaultItemViewCardLayoutId, parent, false);
        LayoutInflater headerInflater = LayoutInflater.from(parent.getContext());
        View indexHeaderContainer = headerInflater.inflate(defaultSectionViewCardLayoutId, parent, false);
        // The header text view is found in the header layout before any nesting, so the reference
        // is the same whichever branch runs below.
        TextView indexHeader = indexHeaderContainer.findViewById(R.id.section_text);
        // Only this branch places the header inside the container's inner view, so one holder view
        // carries both header and item; in the other branch the header view is not added to the
        // returned view.
        if (itemListContainer instanceof AlphaIndexerRecyclerItemView) {
            AlphaIndexerRecyclerItemView alphaIndexerRecyclerItemView = (AlphaIndexerRecyclerItemView) itemListContainer;
            alphaIndexerRecyclerItemView.getInnerViewContainer().addView(indexHeaderContainer);
            final SectionViewHolder sectionViewHolder = new SectionViewHolder(alphaIndexerRecyclerItemView, indexHeader);
            // Each new holder starts with a null tag.
            sectionViewHolder.tag = null;
            return sectionViewHolder;
        } else {
            final SectionViewHolder sectionViewHolder = new SectionViewHolder(itemListContainer, indexHeader);
            sectionViewHolder.tag = null;
            return sectionViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean isSectionHolder = holder instanceof SectionViewHolder;
        HnLogger.debug("HnAbsCardAdapter", "Card effect is disable.");
    }

    @Override
    public int getSectionForPosition(int sectionIndex) {
        // Every position maps to -1, so callers see no section for any position.
        return -1;
    }

    @Override
    public int getPositionForSection(int page) {
        // Every section maps to -1, so no section resolves to an adapter position.
        return -1;
    }

    @Override
    public int getItemCount() {
        throw null;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onTouch() {
    }

    @Override
    public void onCancelHide() {
    }

    @Override
    public void onScrollTo() {
    }

    /**
     * The adapter runs no index animation of its own.
     */
    @Override
    public boolean isAnimating() {
        return false;
    }

    @Override
    public void onAttached() {
    }

    @Override
    public void onDetached() {
    }

    @Override
    public Object[] getSections() {
        // A null section array means an index scroller gets no labels from this adapter.
        return null;
    }

    /**
     * Holder returned for every view type; its package-private tag is left for the adapter to set.
     */
    public static final class SectionViewHolder extends RecyclerView.ViewHolder {
        Object tag;

        SectionViewHolder(View itemView, TextView textView) {
            super(itemView);
            TextView itemView1 = itemView.findViewById(R.id.section_text);
        }
    }

}
