/*
 * Pads a view by the display's left safe inset each time window insets are applied. The
 * constructor captures the view's original padding, and onApplyWindowInsets always adds the inset
 * to that base rather than to the current padding. The edges that get the inset depend on the
 * display rotation.
 */
package com.hihonor.android.zenravik.player;

import android.content.Context;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import zenravik.util.Logger;

import com.hihonor.android.view.DisplaySideRegionEx;
import com.hihonor.android.view.WindowManagerEx;

public final class CustomWinInsetsListener implements View.OnApplyWindowInsetsListener{

    private static Logger logger = Logger.getInstance();

    private View view;

    private Context context;

    private int paddingLeft;

    private int paddingTop;

    private int paddingRight;

    private int paddingBottom;

    /**
     * Set to true by the constructor and only read by the debug log.
     */
    private boolean mIsRing = false;

    public CustomWinInsetsListener(Context context, View view){
        this.context = context;
        this.view = view;
        mIsRing = true;
        // Captured once, so padding does not grow each time insets are reapplied.
        paddingLeft = view.getPaddingLeft();
        paddingTop = view.getPaddingTop();
        paddingRight = view.getPaddingRight();
        paddingBottom = view.getPaddingBottom();
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, final WindowInsets insets){
        int leftWinInset = 0;
        DisplaySideRegionEx displaySideRegionEx = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
        // With no side region the inset is 0, which restores the original padding.
        if (null == displaySideRegionEx) {
            leftWinInset = 0;
        } else {
            leftWinInset = displaySideRegionEx.getSafeInsets().left;
        }
        // Stays ROTATION_0 when there is no context or window manager, so the inset then goes to
        // left and right.
        int rotation = Surface.ROTATION_0;
        WindowManager windowManager = null;
        if (context != null) {
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                rotation = windowManager.getDefaultDisplay().getRotation();
            }
        }
        // In landscape rotations the inset pads top and bottom instead; for example, with inset 40
        // and padding 16, top and bottom become 56 at 90 or 270 degrees, and left and right become
        // 56 otherwise.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            view.setPadding(paddingLeft, paddingTop + leftWinInset, paddingRight, paddingBottom + leftWinInset);
        } else {
            view.setPadding(paddingLeft + leftWinInset, paddingTop, paddingRight + leftWinInset, paddingBottom);
        }

        logger.debug("CustomWinInsetsListener", "mIsRing = " + mIsRing);
        // Returned unchanged, so the insets still reach later handling.
        return insets;
    }

}
