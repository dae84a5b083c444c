package app.database;

/**
 * One row of ConnectionRecordTable as the device list saves it after a connection: the device
 * name, its indication (Miracast display name or Cast+ uuid), the connect time text and the status.
 */
public final class ConnectionHistoryRecord {
    private final String devName;
    private final String indication;
    private final String lastConnTime;
    private final int status;

    public ConnectionHistoryRecord(String devName, String indication, String lastConnTime, int status) {
        this.devName = devName;
        this.indication = indication;
        this.lastConnTime = lastConnTime;
        this.status = status;
    }

    public final String getDevName() {
        return this.devName;
    }

    public final String getIndication() {
        return this.indication;
    }

    public final String getLastConnTime() {
        return this.lastConnTime;
    }

    public final int getStatus() {
        return this.status;
    }
}
