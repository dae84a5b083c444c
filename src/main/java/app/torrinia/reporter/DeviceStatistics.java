package app.torrinia.reporter;

/**
 * The latency figures behind the abnormal-data event (950005011): the business type, the device
 * types and the Wi-Fi frequencies of the current collaboration, set with the same setters as
 * PerformanceStats.
 */
public final class DeviceStatistics {
    public static final int COST_REPORT_TYPE = PerformanceStats.COST_REPORT_TYPE;
    /**
     * The ReportType of the abnormal-data event, the only event with a ReportType. No code gives
     * its value or reads it back; 2 only keeps it apart from the costType (1) the same event
     * carries.
     */
    public static final int ABNORMAL_DATA_REPORT_TYPE = 2;
    private static DeviceStatistics instance;
    public int businessType;
    public int localDevType;
    public int peerDevType;
    public int localFreq;
    public int peerFreq;
    public int p2pFreq;
    // Set by PerformanceStats.recordSample, where each sample's costs are measured.
    String lastCostDetail = "";

    private DeviceStatistics() {
        localDevType = PerformanceStats.getInstance().getDeviceType();
    }

    public static synchronized DeviceStatistics getInstance() {
        if (instance == null) {
            instance = new DeviceStatistics();
        }
        return instance;
    }

    public final void setMode(int mode) {
        this.businessType = mode;
    }

    public final void setLevel(int peerDevType) {
        this.peerDevType = peerDevType;
    }

    public final void setChannel(int localFreq) {
        this.localFreq = localFreq;
    }

    public final void setPriority(int peerFreq) {
        this.peerFreq = peerFreq;
    }

    public final void setScene(int p2pFreq) {
        this.p2pFreq = p2pFreq;
    }

    public final String getLastCostDetail() {
        return lastCostDetail;
    }
}
