// Stand-in for the vendor pointer-icon helper: the platform's text-beam pointer icon for the view.
package pointer;

import android.view.PointerIcon;
import android.view.View;

public final class PointerIconHelper {
    private PointerIconHelper() {
    }

    public static PointerIcon createPointerIcon(View view) {
        return PointerIcon.getSystemIcon(view.getContext(), PointerIcon.TYPE_TEXT);
    }
}
