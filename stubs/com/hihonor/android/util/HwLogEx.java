package com.hihonor.android.util;

import android.util.Log;

/**
 * Stand-in for the phone firmware's HwLogEx power-statistics log: written to android.util.Log.
 */
public final class HwLogEx {
    private HwLogEx() {
    }

    public static int dubaid(String tag, String msg) {
        return Log.i(tag, msg);
    }
}
