package com.hihonor.android.multiscreen.dlna.sdk.dmc;

import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.EDlnaProductType;
import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.EVersionMatching;

/**
 * Title: IRemoteDevice<br>
 * Description: 远端设备接口类<br>
 * 
 */
public interface IRemoteDevice {
    /**
     * 获取deviceId<br>
     * 
     * @return deviceId
     */
    public int getDeviceId();

    public int getDeviceType();

    public int getHwTvCapability();

    /**
     * 获取ip
     * 
     * @return ip
     */
    public String getIP();

    /**
     * In BaseRemoteDevice this is the udid for a type-2 device that has one, otherwise the udn.
     */
    public String getIndication();

    /**
     * 获取manufacturer
     * 
     * @return manufacturer
     */
    public String getManufacturer();

    /**
     * 获取name
     * 
     * @return name
     */
    public String getName();

    /**
     * 获取productType
     * 
     * @return productType
     */
    public EDlnaProductType getProductType();

    public int getSinkCapability();

    /**
     * 获取udn
     * 
     * @return udn
     */
    public String getUDN();
    
    /**
     * 获取udid
     * 
     * @return udid
     */
    public String getUdid();

    /**
     * 获取versionMatching
     * 
     * @return versionMatching
     */
    public EVersionMatching getVersionMatching();

    /**
     * In BaseRemoteDevice this is true once an IP starting with 192.168.49. was set.
     */
    public boolean isDlnaOverP2p();

    /**
     * In BaseRemoteDevice the value is ORed into the stored bits, so capabilities are added but
     * never removed. The same holds for setSinkCapability.
     */
    public void setHwTvCapability(int hwTvCapability);

    public void setSinkCapability(int sinkCapability);
}
