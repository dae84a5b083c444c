/*
 * Read-only holder for a device profile: image encoding, server volume control, short name,
 * version, display size and a viewport flag, each exposed only through a getter.
 */
package com.hihonor.android.multiscreen.dlna.sdk.jni;

/**
 * 获取设备PROFILE类
 * 
 */
public class RcuDeviceProfile
{
    private String scImageEncoding;

    private boolean bServerVolumeControl;

    private String scShortName;

    private String scVersion;

    /**
     * No line in this class assigns these fields, so here width and height keep the int default of
     * 0.
     */
    private int ulDisplayWidth;

    private int ulDisplayHeight;

    private boolean bVideoViewPortRequired;

    public String getScImageEncoding()
    {
        return scImageEncoding;
    }

    public boolean isbServerVolumeControl()
    {
        return bServerVolumeControl;
    }

    public String getScShortName()
    {
        return scShortName;
    }

    public String getScVersion()
    {
        return scVersion;
    }

    public int getUlDisplayWidth()
    {
        return ulDisplayWidth;
    }

    public int getUlDisplayHeight()
    {
        return ulDisplayHeight;
    }

    public boolean isbVideoViewPortRequired()
    {
        return bVideoViewPortRequired;
    }

}
