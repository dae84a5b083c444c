// Stand-in for the control-centre (DCC) AAR's logger, written to android.util.Log.
package com.hihonor.controlcenter_aar.common;

import android.util.Log;

public final class DccAarLog {
    private DccAarLog() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
