/*
 * Callback contract for three Wi-Fi events: a change, a connection and a loss.
 */
package com.hihonor.android.multiscreen.dlna.sdk.networkmanager.wifinetwork;

public interface WifiStateListener
{
    public void wifiChanged();
    
    public void wifiConnected();
    
    public void wifiLost();
}
