// Stand-in for the vendor UI kit's theme wrapper: when the caller's theme does not define the widget's style
// attribute, the widget is built under the kit's default theme instead.
package theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public final class ThemeWrapper {
    private ThemeWrapper() {
    }

    public static Context wrapContext(Context context, int attr, int themeResId) {
        TypedValue value = new TypedValue();
        if (attr == 0 || context.getTheme().resolveAttribute(attr, value, true)) {
            return context;
        }
        return new ContextThemeWrapper(context, themeResId);
    }
}
