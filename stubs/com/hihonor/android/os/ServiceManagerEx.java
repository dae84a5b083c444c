package com.hihonor.android.os;

import android.os.IBinder;

/**
 * Stand-in for the phone firmware's ServiceManagerEx: hands on to Android's android.os.ServiceManager.
 */
public final class ServiceManagerEx {
    private ServiceManagerEx() {
    }

    public static IBinder getService(String name) {
        return android.os.ServiceManager.getService(name);
    }
}
