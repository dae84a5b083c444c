/*
 * Plain holder for one cast session's report fields, filled and read through setters and getters.
 * Most strings start as empty text while sessionId starts as null, and numbers and flags start at
 * zero or false. Only the scan time is write-once, through setScanTimeOnce.
 */
package app.torrinia.reporter;

public final class ReportInfo {
    private String packageName = "";
    /**
     * Unlike the other strings it has no default, so getSessionId returns null until it is set.
     */
    private String sessionId;
    private String sinkName = "";
    private String kitVersion = "";
    private boolean connectSuccess;
    private int uibcCapability;
    private int capability;
    /**
     * Zero doubles as "not yet set" for setScanTimeOnce.
     */
    private long scanTime;
    private long connectStartTime;
    private String deviceCap = "";
    private String deviceId = "";
    private int subDeviceType;
    private String reason = "";
    private boolean castPlusKit;
    private boolean hwTv = false;

    /**
     * Setters store whatever is passed, including null, which replaces the empty-string default.
     */
    public final void setSinkName(String sinkName) {
        this.sinkName = sinkName;
    }

    public final void setKitVersion(String kitVersion) {
        this.kitVersion = kitVersion;
    }

    public final void setConnectSuccess(boolean connectSuccess) {
        this.connectSuccess = connectSuccess;
    }

    public final void setUibcCapability(int uibcCapability) {
        this.uibcCapability = uibcCapability;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final int getCapability() {
        return capability;
    }

    public final long getConnectStartTime() {
        return connectStartTime;
    }

    public final String getDeviceCap() {
        return deviceCap;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final int getSubDeviceType() {
        return subDeviceType;
    }

    public final String getReason() {
        return reason;
    }

    public final boolean isCastPlusKit() {
        return castPlusKit;
    }

    public final boolean isHwTv() {
        return hwTv;
    }

    public final long getScanTime() {
        return scanTime;
    }

    public final String getSinkName() {
        return sinkName;
    }

    public final String getKitVersion() {
        return kitVersion;
    }

    public final boolean isConnectSuccess() {
        return connectSuccess;
    }

    public final int getUibcCapability() {
        return uibcCapability;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final void setCapability(int capability) {
        this.capability = capability;
    }

    /**
     * Overwritten on every call, unlike scanTime.
     */
    public final void setConnectStartTime(long time) {
        this.connectStartTime = time;
    }

    public final void setDeviceCap(String deviceCap) {
        this.deviceCap = deviceCap;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setSubDeviceType(int subDeviceType) {
        this.subDeviceType = subDeviceType;
    }

    public final void setReason(String reason) {
        this.reason = reason;
    }

    public final void setCastPlusKit(boolean castPlusKit) {
        this.castPlusKit = castPlusKit;
    }

    public final void setHwTv(boolean hwTv) {
        this.hwTv = hwTv;
    }

    /**
     * Example: setScanTimeOnce(500) followed by setScanTimeOnce(900) leaves 500. Passing 0 leaves
     * the field at 0, so a later nonzero call still takes effect.
     */
    public final void setScanTimeOnce(long time) {
        if (this.scanTime != 0) {
            return;
        }

        this.scanTime = time;
    }
}
