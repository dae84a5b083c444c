/*
 * Mutable holder for one network's name, type, IP address and MAC address, filled through the
 * four-argument constructor or the setters and read back through the getters. Only the MAC setter
 * changes its input; every other value is stored as given.
 */
package com.hihonor.android.multiscreen.dlna.sdk.networkmanager;

public class DlnaNetworkInfo
{
    private String networkName;
    
    private ENetworkType networkType;
    
    private String ipAddress;
    
    private String macAddress;
    
    public DlnaNetworkInfo()
    {
    }
    
    /**
     * Stores all four values exactly as passed, so a MAC given here keeps any colons, unlike one
     * set through setMacAddress.
     */
    public DlnaNetworkInfo(String networkName, ENetworkType networkType,
            String ipAddress, String macAddress)
    {
        this.networkName = networkName;
        this.networkType = networkType;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
    }
    
    public String getIpAddress()
    {
        return ipAddress;
    }
    
    public String getMacAddress()
    {
        return macAddress;
    }
    
    public String getNetworkName()
    {
        return networkName;
    }
    
    public ENetworkType getNetworkType()
    {
        return networkType;
    }
    
    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }
    
    /**
     * Strips every colon, so "AA:BB:CC:DD:EE:FF" is stored as "AABBCCDDEEFF"; null is stored
     * unchanged.
     */
    public void setMacAddress(String macAddress)
    {
        // 去除掉":"
        if (macAddress != null)
        {
            this.macAddress = macAddress.replace(":", "");
        }
        else
        {
            this.macAddress = macAddress;
        }
        
    }
    
    public void setNetworkName(String networkName)
    {
        this.networkName = networkName;
    }
    
    public void setNetworkType(ENetworkType networkType)
    {
        this.networkType = networkType;
    }
    
}
