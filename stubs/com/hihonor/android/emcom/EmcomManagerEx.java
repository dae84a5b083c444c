/*
 * Keeps one shared registry keyed by "devId/serviceType": callbacks and the last notified states
 * are only stored, and no stored callback is ever called.
 */
package com.hihonor.android.emcom;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the phone firmware's EmcomManagerEx device-connection registry: keeps each
 * device/service's callback and last reported state.
 */
public final class EmcomManagerEx {
    private static final EmcomManagerEx INSTANCE = new EmcomManagerEx();

    private final Map<String, IConnectCallback> callbacks = new ConcurrentHashMap<>();
    private final Map<String, Integer> states = new ConcurrentHashMap<>();

    private EmcomManagerEx() {
    }

    public static EmcomManagerEx getInstance() {
        return INSTANCE;
    }

    public void registerDeviceConnectManagerCb(String devId, String serviceType, IConnectCallback callback) {
        if (devId != null && callback != null) {
            callbacks.put(devId + "/" + serviceType, callback);
        }
    }

    public void unRegisterDeviceConnectManagerCb(String devId, String serviceType) {
        if (devId != null) {
            callbacks.remove(devId + "/" + serviceType);
        }
    }

    public void notifyConnectStateChanged(String devId, String serviceType, int state) {
        if (devId != null) {
            states.put(devId + "/" + serviceType, state);
        }
    }
}
