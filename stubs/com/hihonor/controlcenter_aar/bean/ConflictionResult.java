// Stand-in for the control-centre (DCC) AAR's conflict bean: a running business that a new one would displace.
package com.hihonor.controlcenter_aar.bean;

public class ConflictionResult {
    private final String deviceUdid;
    private final String deviceName;
    private final String businessName;

    public ConflictionResult(String deviceUdid, String deviceName, String businessName) {
        this.deviceUdid = deviceUdid;
        this.deviceName = deviceName;
        this.businessName = businessName;
    }

    public String getDeviceUdid() {
        return deviceUdid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getBusinessName() {
        return businessName;
    }
}
