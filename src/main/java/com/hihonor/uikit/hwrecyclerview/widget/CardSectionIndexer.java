/*
 * Adds to SectionIndexer a callback for when the section set changes.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.widget.SectionIndexer;

public interface CardSectionIndexer extends SectionIndexer{
    void onSectionsChanged();
}
