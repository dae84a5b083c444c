/*
 * Keeps a reference to the HwRecyclerView that this adapter is attached to, and filters partial
 * binds. A bind whose first payload is the spacer marker is only logged. Every other bind falls
 * through to the two-argument onBindViewHolder that subclasses supply.
 */
package app.card;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

import torrinia.logging.HnLogger;

import app.callback.CardItemCallbacks;

import java.util.List;

public abstract class AbsCardAdapter extends RecyclerView.Adapter implements CardItemCallbacks {
    /**
     * Set only while attached to an HwRecyclerView; attaching to any other RecyclerView type
     * leaves it unchanged.
     */
    private HwRecyclerView cardView;

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onAttachedToRecyclerView(RecyclerView parent) {
        if (parent instanceof HwRecyclerView) {
            this.cardView = (HwRecyclerView) parent;
        } else {
            HnLogger.error("HnAbsCardAdapter", "The attached recyclerview is not HwRecyclerView, recyclerview = " + parent, null);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Only payloads.get(0) is checked, so a spacer marker in a later position still triggers a
        // full bind.
        if (!payloads.isEmpty() && "CardSpacerPayload".equals(payloads.get(0))) {
            HnLogger.info("HnAbsCardAdapter", "Card spacer payload.");
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onDetachedFromRecyclerView(RecyclerView parent) {
        // Cleared only when the detaching parent is the stored one, so detaching from another list
        // keeps the reference.
        if (this.cardView == parent) {
            this.cardView = null;
        }
    }
}
