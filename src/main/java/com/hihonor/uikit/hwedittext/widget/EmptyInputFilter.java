/*
 * Swaps any inserted or pasted text for an empty string, so edits add no new characters.
 */
package com.hihonor.uikit.hwedittext.widget;

import android.text.InputFilter;
import android.text.Spanned;

final class EmptyInputFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return "";
    }
}
