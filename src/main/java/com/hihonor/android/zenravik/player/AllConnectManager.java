/*
 * Wraps EmcomManagerEx calls that pair a device id with one fixed service type, so registration,
 * unregistration and state reports all use the same key. register is an instance method because it
 * passes the single AllConnectCallback created along with the lazily built singleton. unregister
 * and notifyConnectStateChange are static and need no instance.
 */
package com.hihonor.android.zenravik.player;

import com.hihonor.android.emcom.EmcomManagerEx;

import app.logging.LogMessages;
import zenravik.util.Logger;

public final class AllConnectManager {

    private static final Logger log = Logger.getInstance();

    private static final String SERVICE_TYPE = "Wireless Projection";

    /**
     * Created on the first getInstance call; getInstance is synchronized, so concurrent first
     * calls still produce one instance.
     */
    private static AllConnectManager sInstance = null;

    private AllConnectCallback callback;

    private AllConnectManager() {
        callback = new AllConnectCallback();
    }

    public static synchronized AllConnectManager getInstance() {
        if (sInstance == null) {
            sInstance = new AllConnectManager();
        }
        log.debug("AllConnectManager", "getInstance , sInstance= " + sInstance);
        return sInstance;
    }

    public static void notifyConnectStateChange(String devId, int connectState) {
        log.debug("AllConnectManager", LogMessages.concatWithInt("notifyConnectStateChange serviceType: "
            + SERVICE_TYPE + " state:", connectState));
        EmcomManagerEx.getInstance().notifyConnectStateChanged(devId, SERVICE_TYPE, connectState);
    }

    public static void unregister(String devId) {
        log.debug("AllConnectManager", "unRegDeviceConnectManager serviceType: " + SERVICE_TYPE);
        EmcomManagerEx.getInstance().unRegisterDeviceConnectManagerCb(devId, SERVICE_TYPE);
    }

    /**
     * Repeated registrations pass the same callback object, because callback is assigned only in
     * the constructor.
     */
    public final void register(String devId) {
        log.debug("AllConnectManager", "regDeviceConnectManager serviceType: " + SERVICE_TYPE);
        EmcomManagerEx.getInstance().registerDeviceConnectManagerCb(devId, SERVICE_TYPE, callback);
    }

}
