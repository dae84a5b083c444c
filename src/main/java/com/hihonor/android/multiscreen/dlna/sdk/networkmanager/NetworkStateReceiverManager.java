package com.hihonor.android.multiscreen.dlna.sdk.networkmanager;

/**
 * Holds the active network the app last reported; the stack starts and publishes files on it.
 */
public class NetworkStateReceiverManager {
    private static NetworkStateReceiverManager instance = null;

    private volatile DlnaNetworkInfo networkInfo;

    private NetworkStateReceiverManager() {
    }

    public static synchronized NetworkStateReceiverManager getInstance() {
        if (instance == null) {
            instance = new NetworkStateReceiverManager();
        }
        return instance;
    }

    public DlnaNetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    /**
     * A null value is kept as given, so the stack then sees no network.
     */
    public void onReceiveNetworkInfo(DlnaNetworkInfo dlnaNetworkInfo) {
        networkInfo = dlnaNetworkInfo;
    }
}
