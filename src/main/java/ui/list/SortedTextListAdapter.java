/*
 * Supplies list rows as TextViews whose text is set to empty each time, reusing the recycled row
 * view when one is given. getItem returns an empty string and each item id equals its position.
 */
package ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class SortedTextListAdapter extends BaseAdapter {
    @Override
    public final int getCount() {
        throw null;
    }

    @Override
    public final Object getItem(int position) {
        return "";
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position, so ids follow position rather than content.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;

        // When no recycled view is supplied, a new TextView is created for the row.
        if (convertView == null) {
            convertView = new TextView(parent.getContext());
        }
        try {
            // A recycled view that is not a TextView is returned unchanged, and its text is left
            // as it was.
            if (convertView instanceof TextView) {
                textView = (TextView) convertView;
            } else {
                textView = null;
            }
        } catch (ClassCastException e) {
            throw new IllegalStateException("HwSortedTextListAdapter requires the resource ID to be a TextView");
        }
        if (textView != null) {
            textView.setText("");
        }
        return convertView;
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
