/*
 * Routes pointer MotionEvents to two optional listeners. Ctrl plus scroll becomes a single delta
 * for ScrollListener, and a primary-button press with Ctrl or Shift goes to ButtonListener.
 * handleMotion returns true only when a listener takes the event, so the caller can handle it
 * otherwise. Each listener may be null, and then its path is skipped.
 */
package app.input;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class MouseWheelDispatcher {
    private ScrollListener scrollListener = null;
    private ButtonListener buttonListener = null;

    public final ScrollListener getScrollListener() {
        return scrollListener;
    }

    public final boolean handleMotion(MotionEvent event) {
        if (!event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            return false;
        }

        int action = event.getAction();

        if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0
                && scrollListener != null
                && action == MotionEvent.ACTION_SCROLL) {
            // The horizontal axis wins, and the vertical axis is read only when horizontal is
            // exactly zero; for example HSCROLL 0 and VSCROLL -1 give a delta of -1.
            float delta = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
            if (Float.compare(delta, 0.0f) == 0) {
                delta = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            }

            // When both axes are zero the event falls through to the button checks instead of
            // returning.
            if (Float.compare(delta, 0.0f) != 0) {
                scrollListener.onScroll(delta, event);
                return true;
            }
        }

        if (action != MotionEvent.ACTION_BUTTON_PRESS
                || event.getActionButton() != MotionEvent.BUTTON_PRIMARY
                || buttonListener == null) {
            return false;
        }

        // A Ctrl click is offered to onAltClick first; if that declines and Shift is also held,
        // onShiftClick still gets it.
        if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
            if (buttonListener.onAltClick(event)) {
                return true;
            }
        }

        if ((event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
            // The Shift listener's answer is returned as is, so a false lets the event go
            // unhandled.
            return buttonListener.onShiftClick(event);
        }

        return false;
    }

    public final void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public final void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ButtonListener {
        boolean onAltClick(MotionEvent event);
        boolean onShiftClick(MotionEvent event);
    }

    public interface ScrollListener {
        void onScroll(float delta, MotionEvent event);
    }
}
