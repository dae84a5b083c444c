/*
 * A rounded, colored cursor shape that draws itself only when the global cursor_animation setting
 * is off or a forced draw is set, and that can pin its bounds to an override rectangle.
 */
package ui.cursor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;

public final class CursorDrawable extends GradientDrawable {
    private final Context context;
    private boolean animationEnabled;
    private boolean forceDraw = false;
    private Rect boundsOverride;

    public CursorDrawable(float radius, int color, final Context ctx) {
        context = ctx;
        setColor(color);
        setCornerRadius(radius);
        // A missing setting defaults to 1, so animation counts as enabled unless the setting holds
        // another value.
        animationEnabled = Settings.Global.getInt(context.getContentResolver(), "cursor_animation", 1) == 1;
    }

    public final void clearForceDraw() {
        forceDraw = false;
    }

    public final void clearBoundsOverride() {
        boundsOverride = null;
    }

    /**
     * With animation enabled, nothing is drawn unless forceDraw is true.
     */
    @Override
    public final void draw(Canvas canvas) {
        if (!animationEnabled || forceDraw) {
            super.draw(canvas);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public final int getOpacity() {
        return 0;
    }

    /**
     * Returning true makes the framework pass state changes to onStateChange.
     */
    @Override
    public final boolean isStateful() {
        return true;
    }

    /**
     * Re-reads the setting only when the states include both enabled and hovered, so a changed
     * setting takes effect at the next hover. It always reports a change, so the drawable is
     * redrawn.
     */
    @Override
    protected final boolean onStateChange(final int[] states) {
        boolean enabled = false;
        boolean hovered = false;
        for (final int state : states) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_hovered) {
                hovered = true;
            }
        }
        if (enabled && hovered) {
            animationEnabled = Settings.Global.getInt(context.getContentResolver(), "cursor_animation", 1) == 1;
        }
        return true;
    }

    /**
     * When an override is set, it replaces whatever bounds the caller passes until
     * clearBoundsOverride is called.
     */
    @Override
    public final void setBounds(Rect bounds) {
        if (boundsOverride != null) {
            super.setBounds(boundsOverride);
        } else {
            super.setBounds(bounds);
        }
    }
}
