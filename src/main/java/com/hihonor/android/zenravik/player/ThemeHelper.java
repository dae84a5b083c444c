/*
 * Applies a platform theme looked up by name to a given context, through an eagerly created
 * singleton. A null context, or a name that resolves to id 0, leaves the context unchanged.
 */
package com.hihonor.android.zenravik.player;

import android.content.Context;

public final class ThemeHelper {
    private static ThemeHelper instance = new ThemeHelper();

    private ThemeHelper() {
    }

    public static ThemeHelper getInstance() {
        return instance;
    }

    public final void loadMagicTheme(final Context context) {
        if (context != null) {
            int themeId = context.getResources()
                .getIdentifier("androidhnext" + ":style/" + "Theme.Magic", null, null);
            if (themeId != 0) {
                context.setTheme(themeId);
            }
        }
    }
}
