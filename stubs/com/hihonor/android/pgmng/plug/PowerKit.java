package com.hihonor.android.pgmng.plug;

import android.content.Context;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the phone firmware's power kit: a resource-use request is granted and held until
 * released; releasing one that is not held fails.
 */
public final class PowerKit {
    private static final PowerKit INSTANCE = new PowerKit();

    private final Map<String, Long> held = new ConcurrentHashMap<>();

    private PowerKit() {
    }

    public static PowerKit getInstance() {
        return INSTANCE;
    }

    public boolean applyForResourceUse(Context context, String packageName, int resourceType, long timeoutMs,
            String reason) throws RemoteException {
        if (packageName == null || timeoutMs <= 0) {
            return false;
        }
        held.put(packageName + ":" + resourceType, timeoutMs);
        return true;
    }

    public boolean unapplyForResourceUse(Context context, String packageName, int resourceType)
            throws RemoteException {
        return packageName != null && held.remove(packageName + ":" + resourceType) != null;
    }
}
