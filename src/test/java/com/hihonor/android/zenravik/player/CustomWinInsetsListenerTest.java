/*
 * Checks how CustomWinInsetsListener turns a left display-cutout inset into view padding.
 * sideInsets builds insets holding only a left cutout of the given width. The test applies them
 * twice in the default rotation, then once more after turning the display 90 degrees.
 */
package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomWinInsetsListenerTest {
    private static WindowInsets sideInsets(int left) {
        return new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(left, 0, 0, 0), null, null, null, null))
                .build();
    }

    /** The side inset pads both sides across the rotation, on top of the base padding, without adding up. */
    @Test
    public void padsBySideInsetAcrossRotation() {
        Context context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        view.setPadding(16, 8, 16, 8);
        CustomWinInsetsListener listener = new CustomWinInsetsListener(context, view);

        // Applying the same inset twice must leave 16 + 40 = 56 on each side, not 96, so padding
        // is computed from the base padding and not the current one.
        listener.onApplyWindowInsets(view, sideInsets(40));
        listener.onApplyWindowInsets(view, sideInsets(40));
        assertEquals(56, view.getPaddingLeft());
        assertEquals(56, view.getPaddingRight());
        assertEquals(8, view.getPaddingTop());

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        listener.onApplyWindowInsets(view, sideInsets(40));
        // At 90 degrees the axes swap: the sides fall back to the base 16, and top and bottom
        // become 8 + 40 = 48.
        assertEquals(16, view.getPaddingLeft());
        assertEquals(48, view.getPaddingTop());
        assertEquals(48, view.getPaddingBottom());
    }
}
