package app.veltano;

/**
 * The customized device a caller asks the device list to find and connect, read from the
 * information element handed over in the picker's start intent. Its id is the sink's P2P device
 * address, matched against the Miracast displays found by the scan.
 */
public final class DeviceIeInfo {
    private final String deviceId;

    public DeviceIeInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    public final String getDeviceId() {
        return deviceId;
    }
}
