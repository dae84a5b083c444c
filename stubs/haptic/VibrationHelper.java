// Stand-in for the vendor haptic engine used by the alphabet index strip and the edit box: no vendor haptic mode
// exists here, so callers take their fixed-feedback path; index feedback plays the platform's clock-tick feedback
// and every edit-box pattern its keyboard-tap feedback.
package haptic;

import android.view.HapticFeedbackConstants;
import android.view.View;

public final class VibrationHelper {
    private VibrationHelper() {
    }

    /** The vendor haptic mode; empty when the device has no vendor haptic engine. */
    public static String getHapticMode() {
        return "";
    }

    public static boolean performHapticFeedback(View view, int type) {
        return view != null && view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
    }

    public static boolean vibrate(View view, int pattern) {
        return view != null && view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }
}
