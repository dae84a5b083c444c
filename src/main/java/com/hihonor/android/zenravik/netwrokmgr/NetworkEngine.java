/*
 * Declares the package-private contract each network engine implements: address, interface and MAC
 * lookups, a numeric type tag, state queries, a refresh hook, and registering and unregistering a
 * broadcast receiver.
 */
package com.hihonor.android.zenravik.netwrokmgr;

/**
 * Network Engine
 */
public abstract class NetworkEngine {
    abstract String getIpAddress2();

    abstract String getInterfaceName();

    abstract String getMacAddress2();

    abstract int getType();

    abstract boolean isAvailable();

    abstract boolean isConnectedOrConnecting();

    abstract boolean isEnabled();

    abstract void refreshNetworkInfo();

    abstract void registerReceiver();

    abstract void unregisterReceiver();
}
