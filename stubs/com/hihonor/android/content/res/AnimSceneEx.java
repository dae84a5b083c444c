package com.hihonor.android.content.res;

import android.content.Context;

/**
 * Stand-in for the phone firmware's animation-scene parameters. The host ships no scene tables,
 * so no parameter is found.
 */
public final class AnimSceneEx {
    private AnimSceneEx() {
    }

    public static Object getParameter(Context context, String scene, String module, String action,
            String element, int type) {
        return null;
    }
}
