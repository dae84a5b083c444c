/*
 * Holds the descriptive state of a discovered remote DLNA device behind the IRemoteDevice getters,
 * with plain setters for the fields that discovery code or a subclass fills in. The two capability
 * fields are bit masks that their setters merge by OR instead of overwriting. Setting an IP under
 * the P2P prefix also marks the device as reached over P2P. getIndication chooses between udid and
 * udn based on deviceType.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dmc;

import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.EDlnaProductType;
import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.EVersionMatching;

/**
 * Title: BaseRemoteDevice<br>
 * Description: 基础远端设备类<br>
 * 
 */
public abstract class BaseRemoteDevice implements IRemoteDevice {
    private static final String P2P_IP_ADDRESS_PREFIX = "192.168.49.";

    /**
     * Starts at 0, and getIndication treats only the value 2 specially, so a device never given a
     * type reports its udn.
     */
    protected int deviceType = 0;

    /**
     * Bit mask built up by setSinkCapability; the getter returns the union of every value set so
     * far.
     */
    private int mSinkCapability;

    /**
     * Bit mask merged the same way by setHwTvCapability.
     */
    private int mHwTvCapability;

    /** 兼容处理，保存设备相关信息 **/
    protected int deviceId;

    protected String manufacturer;

    protected String name;

    protected String ip;

    /**
     * Used as the device's indication unless deviceType is 2 and a udid is present.
     */
    protected String udn;
    
    protected String udid;
    
    /** Dlna 产品类型 **/
    protected EDlnaProductType productType;

    /** 版本匹配结果 **/
    protected EVersionMatching versionMatching;

    /** p2p长连接的标识 **/
    protected boolean isDlnaOverP2p;

    /**
     * @return deviceId
     */
    @Override
    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public int getHwTvCapability() {
        return mHwTvCapability;
    }

    /**
     * @return ip
     */
    @Override
    public String getIP() {
        return ip;
    }

    @Override
    public String getIndication() {
        // 设备类型为2且有udid时用udid标识，否则用udn
        return udid != null && deviceType == 2 ? udid : udn;
    }

    /**
     * @return manufacturer
     */
    @Override
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * @return name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @return productType
     */
    @Override
    public EDlnaProductType getProductType() {
        return productType;
    }

    @Override
    public int getSinkCapability() {
        return mSinkCapability;
    }

    /**
     * @return udn
     */
    @Override
    public String getUDN() {
        return udn;
    }
    
    /**
     * @return udid
     */
    @Override
    public String getUdid() {
        return udid;
    }

    /**
     * @return versionMatching
     */
    @Override
    public EVersionMatching getVersionMatching() {
        return versionMatching;
    }

    @Override
    public boolean isDlnaOverP2p() {
        return isDlnaOverP2p;
    }

    /**
     * @param deviceId
     *            要设置的 deviceId
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public void setHwTvCapability(int hwTvCapability) {
        // ORs the new bits into the mask, so bits can only be added here: setting 1 and then 4
        // yields 5, and passing 0 leaves the mask unchanged.
        mHwTvCapability |= hwTvCapability;
    }

    /**
     * @param ip
     *            要设置的 ip
     */
    public void setIP(String ip) {
        this.ip = ip;
        // The flag is only raised here; a later call with a non-P2P or null address keeps whatever
        // value it already had.
        if (ip != null && ip.startsWith(P2P_IP_ADDRESS_PREFIX)) {
            isDlnaOverP2p = true;
        }
    }

    /**
     * @param manufacturer
     *            要设置的 manufacturer
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * @param name
     *            要设置的 name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param productType
     *            要设置的 productType
     */
    public void setProductType(EDlnaProductType productType) {
        this.productType = productType;
    }

    @Override
    public void setSinkCapability(int sinkCapability) {
        // Same OR merge as setHwTvCapability: the sink mask only gains bits.
        mSinkCapability |= sinkCapability;
    }

    /**
     * @param udn
     *            要设置的 udn
     */
    public void setUDN(String udn) {
        this.udn = udn;
    }

    /**
     * @param udid
     *            要设置的 udid
     */
    public void setUdid(String udid) {
        this.udid = udid;
    }
    
    /**
     * @param versionMatching
     *            要设置的 versionMatching
     */
    public void setVersionMatching(EVersionMatching versionMatching) {
        this.versionMatching = versionMatching;
    }
}
