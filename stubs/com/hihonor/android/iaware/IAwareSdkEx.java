package com.hihonor.android.iaware;

import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the phone firmware's iAware SDK: callbacks are kept by resource type and package;
 * the host sends no thermal or resource events.
 */
public final class IAwareSdkEx {
    private static final Map<String, IBinder> CALLBACKS = new ConcurrentHashMap<>();

    private IAwareSdkEx() {
    }

    public static boolean registerCallback(int resourceType, String packageName, IBinder callback) {
        if (packageName == null || callback == null) {
            return false;
        }
        CALLBACKS.put(resourceType + ":" + packageName, callback);
        return true;
    }
}
