package com.hihonor.android.content.pm;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the phone firmware's PackageManagerEx: a package is available when it is
 * installed and enabled (Android's PackageManager).
 */
public final class PackageManagerEx {
    private PackageManagerEx() {
    }

    public static boolean isPackageAvailable(PackageManager packageManager, String packageName) {
        if (packageManager == null || packageName == null) {
            return false;
        }
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
