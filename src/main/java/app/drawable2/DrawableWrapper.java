/*
 * Wraps another Drawable and forwards drawing, sizing, state, level, bounds, alpha, tint, filter
 * and hotspot calls to it, so the wrapper can stand wherever the inner drawable would. The
 * constructor makes the wrapper the inner drawable's Callback. The inner drawable's invalidate and
 * schedule requests then arrive here and are passed on through the wrapper's own callback, so
 * whatever hosts the wrapper redraws and schedules for both.
 */
package app.drawable2;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

/**
 * 代理{@linkplain Drawable}对象, 传递某些函数调用, 实现Callback接口.
 *
 * @see Drawable.Callback
 */
public class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * This is the single forwarding target. Most overrides dereference it directly, so the wrapper
     * must be built with a non-null drawable before any of them is called.
     */
    private Drawable wrapped;

    public DrawableWrapper(Drawable wrapped) {
        if (this.wrapped != null) {
            this.wrapped.setCallback(null);
        }

        this.wrapped = wrapped;
        if (wrapped != null) {
            // Registering as callback routes the inner drawable's invalidateSelf, scheduleSelf and
            // unscheduleSelf calls to the three Callback methods below.
            wrapped.setCallback(this);
        }
    }

    public final Drawable getWrapped() {
        return wrapped;
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public final int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override
    public final Drawable getCurrent() {
        return wrapped.getCurrent();
    }

    @Override
    public final int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public final int getMinimumHeight() {
        return wrapped.getMinimumHeight();
    }

    @Override
    public final int getMinimumWidth() {
        return wrapped.getMinimumWidth();
    }

    @Override
    public final int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public final boolean getPadding(Rect padding) {
        return wrapped.getPadding(padding);
    }

    @Override
    public final int[] getState() {
        return wrapped.getState();
    }

    @Override
    public final Region getTransparentRegion() {
        return wrapped.getTransparentRegion();
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        // The who argument is ignored, and any inner invalidation becomes an invalidation of the
        // wrapper, which reaches the wrapper's own Callback if one is set.
        invalidateSelf();
    }

    @Override
    public final boolean isAutoMirrored() {
        return wrapped.isAutoMirrored();
    }

    @Override
    public final boolean isStateful() {
        return wrapped.isStateful();
    }

    @Override
    public final void jumpToCurrentState() {
        wrapped.jumpToCurrentState();
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        // Drawable.setBounds calls this only when the rectangle changes, so on each change the
        // inner drawable is given the same rectangle as the wrapper.
        wrapped.setBounds(bounds);
    }

    @Override
    protected final boolean onLevelChange(int level) {
        // The inner drawable's answer is returned so that Drawable.setLevel invalidates the
        // wrapper only when the inner drawable reports a change.
        return wrapped.setLevel(level);
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        // The Runnable is scheduled under the wrapper's identity, so the host sees the wrapper as
        // its owner, and unscheduleDrawable below mirrors this.
        scheduleSelf(what, when);
    }

    @Override
    public final void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public final void setAutoMirrored(boolean mirrored) {
        wrapped.setAutoMirrored(mirrored);
    }

    @Override
    public final void setChangingConfigurations(int configs) {
        wrapped.setChangingConfigurations(configs);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        wrapped.setColorFilter(cf);
    }

    @Override
    public final void setDither(boolean dither) {
        wrapped.setDither(dither);
    }

    @Override
    public final void setFilterBitmap(boolean filter) {
        wrapped.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        wrapped.setHotspot(x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        wrapped.setHotspotBounds(left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] stateSet) {
        // The state set goes to the inner drawable only, which is why getState above reads it back
        // from there.
        return wrapped.setState(stateSet);
    }

    @Override
    public final void setTint(int tintColor) {
        wrapped.setTint(tintColor);
    }

    @Override
    public final void setTintList(ColorStateList tint) {
        wrapped.setTintList(tint);
    }

    @Override
    public final void setTintMode(PorterDuff.Mode tintMode) {
        wrapped.setTintMode(tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || wrapped.setVisible(visible, restart);
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
