/*
 * Turns pointer scroll events into integer deltas, scaled by the system scroll factors and a user
 * scale, and hands them to a ScrollConsumer. After the consumer accepts a scroll, the pointer
 * position is stored as an anchor. While the pointer stays on that anchor, handleTouch keeps
 * forwarding events to handleScroll, and it clears the anchor once the pointer moves.
 */
package app.input;

import android.content.Context;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ScrollTracker {
    private ScrollConsumer consumer = null;
    /**
     * Both coordinates at -1 mean that no anchor is active.
     */
    private float anchorX = -1.0f;
    private float anchorY = -1.0f;
    private float horizontalFactor = 0.0f;
    private float verticalFactor = 0.0f;
    /**
     * Multiplier applied to both axes. It is 1.0 by default and is changed by setScale or
     * setScaleMode.
     */
    private float scale = 1.0f;

    public ScrollTracker(Context context) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        this.horizontalFactor = viewConfiguration.getScaledHorizontalScrollFactor();
        this.verticalFactor = viewConfiguration.getScaledVerticalScrollFactor();
    }

    public final float getScale() {
        return this.scale;
    }

    public final boolean handleTouch(MotionEvent motionEvent) {
        if (this.consumer == null) {
            return false;
        }

        // With no anchor, touch events are never forwarded, even if a consumer is set.
        if (Float.compare(this.anchorX, -1.0f) == 0
                && Float.compare(this.anchorY, -1.0f) == 0) {
            return false;
        }

        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // The margin is zero, so any movement off the exact anchor point counts as outside.
        boolean outsideX = x < this.anchorX - 0.0f || x > this.anchorX + 0.0f;
        boolean outsideY = y < this.anchorY - 0.0f || y > this.anchorY + 0.0f;

        if (outsideX || outsideY) {
            // Leaving the anchor clears it, so later touches return false until a new scroll is
            // accepted.
            this.anchorX = -1.0f;
            this.anchorY = -1.0f;
            return false;
        }

        return handleScroll(motionEvent);
    }

    public final boolean handleScroll(MotionEvent motionEvent) {
        if (!motionEvent.isFromSource(InputDevice.SOURCE_CLASS_POINTER)
                || motionEvent.getAction() != MotionEvent.ACTION_SCROLL) {
            return false;
        }

        float horizontal = motionEvent.getAxisValue(MotionEvent.AXIS_HSCROLL);
        float vertical = motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL);

        if (Float.compare(horizontal, 0.0f) == 0 && Float.compare(vertical, 0.0f) == 0) {
            return false;
        }

        int deltaX;
        if (Float.compare(horizontal, 0.0f) != 0) {
            // For example, a horizontal factor of 64, scale 1.5 and HSCROLL 1 give round(96) = 96.
            deltaX = Math.round(this.horizontalFactor * this.scale * horizontal);
        } else {
            deltaX = 0;
        }
        // Vertical is negated, so a positive VSCROLL gives a negative deltaY; with factor 64,
        // scale 1 and VSCROLL 1 the delta is -64. The ints are widened to float for the consumer.
        int deltaY = Math.round(this.verticalFactor * this.scale * (-vertical));

        if (this.consumer != null && this.consumer.onScrollDelta(deltaX, deltaY)) {
            // The anchor is set only on the first accepted scroll; later accepted scrolls keep the
            // existing anchor.
            if (this.anchorX < 0.0f || this.anchorY < 0.0f) {
                this.anchorX = motionEvent.getX();
                this.anchorY = motionEvent.getY();
            }
            return true;
        }

        return false;
    }

    public final void setConsumer(ScrollConsumer scrollConsumer) {
        this.consumer = scrollConsumer;
    }

    public final void setScale(float f) {
        this.scale = f;
    }

    /**
     * Mode 0 gives 1.5, mode 2 gives 0.5 and any other mode gives 1.0.
     */
    public final void setScaleMode(int mode) {
        if (mode == 0) {
            this.scale = 1.5f;
        } else if (mode == 2) {
            this.scale = 0.5f;
        } else {
            this.scale = 1.0f;
        }
    }

    public interface ScrollConsumer {
        boolean onScrollDelta(float horizontalDelta, float verticalDelta);
    }
}
