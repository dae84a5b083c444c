// Stand-in for the vendor haptic engine: its pattern ids have no platform equivalent, so every pattern plays the
// platform's keyboard-tap feedback on the view.
package pointer;

import android.view.HapticFeedbackConstants;
import android.view.View;

public final class VibrationHelper {
    private VibrationHelper() {
    }

    public static boolean vibrate(View view, int pattern) {
        return view != null && view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }
}
