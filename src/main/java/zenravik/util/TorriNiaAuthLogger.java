/*
 * Writes authorization log entries through HiLog, only on builds whose vendor system property
 * contains "cta" in any letter case.
 */
package zenravik.util;

import android.util.Log;

import com.hihonor.android.app.HiLog;
import com.hihonor.android.app.HiLogLabel;

import app.keys.HwReflectUtil;

public final class TorriNiaAuthLogger {
    /**
     * Read once at class initialization, so the vendor check never sees later property changes.
     */
    private static final String systemVendor = HwReflectUtil.getSystemPropertyOrDefault("msc.sys.vendor", "uwnknown");

    // Only CTA vendor builds print the authorization log
    public static synchronized void printCtaLog(String tag, String tag1, String msg) {
        if (!systemVendor.toLowerCase().contains("cta")) {
            return;
        }
        Log.d("TorriNia-HiLogAuthUtils", "is cta version");
        // tag labels the entry; tag1 and msg are forwarded unchanged with an empty argument array.
        HiLog.authPrintf(
                new HiLogLabel(0, 218119404, tag),
                "无线投屏",
                "ZenraVik_GongXinBu",
                "com.hihonor.android.zenravik",
                tag1,
                msg,
                new Object[0]
        );
    }
}
