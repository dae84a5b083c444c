package com.hihonor.android.multiscreen.dlna.sdk.dmc;

/**
 * Only capability queries are declared here on top of IRemoteDevice.
 */
public interface IRemoteDmsDevice extends IRemoteDevice {

    /**
     * Description: 是否支持epg<br>
     * 
     * @return 是否支持epg
     */
    public boolean canSupportEPG();

    /**
     * Description: 是否支持tuner<br>
     * 
     * @return 是否支持tuner
     */
    public boolean canSupportTUNER();

    /**
     * Description: 是否支持上传<br>
     * 
     * @return 是否支持上传
     */
    public boolean canUpload();
}
