/*
 * Collects session and error details through setters and turns them into a HiEventEx whose event
 * id is the chosen report type's code. toHiEvent chooses which fields to write from the report
 * type's ordinal, so setReportType must be called first; with no type set, toHiEvent throws a
 * NullPointerException.
 */
package com.hihonor.hwddmp.sdkdfx;

import com.hihonor.android.app.HiEventEx;
import com.hihonor.android.app.HiViewEx;

public final class ReportSdkEvent implements HiViewEx.Reportable {
    private String mySessionName;
    private String nodeId;
    private String packageName;
    private String peerSessionName;
    private int sessionType;
    private int errorType;
    private int errorCode;
    private String serviceName;
    private ReportType reportType;
    private long delayTime;
    private String uniqueId;

    /**
     * Event kinds, each carrying the numeric id that toHiEvent passes to the HiEventEx
     * constructor. toHiEvent branches on the ordinal, so reordering these constants changes which
     * fields each event gets.
     */
    public enum ReportType {
        DISTRIBUTED_NET_SERVICE_RUNNING_FAILED(950000300),
        CONFILICT_INTERFACE_CALL(950000380),
        SECURITY_EXCEPTION_EVENTID(950000804),
        OPENSESSION_EVENT(906006041),
        OPENSESSION_TIMEOUT(991931130),;

        private int dfxCode;

        ReportType(int dfxCode) {
            this.dfxCode = dfxCode;
        }

        public final int getDfxCode() {
            return this.dfxCode;
        }
    }

    /**
     * Maps each report item to the parameter name written into the event. The names do not always
     * match the constant names: ERROR_CODE is written as ErrorCode and UNIQUE_ID as SessionId.
     */
    private enum ReportItemKey {
        ERROR_TYPE("ERROR_TYPE"),
        SERVICE_NAME("SERVICE_NAME"),
        ERROR_CODE("ErrorCode"),
        PACKAGE_NAME("PackageName"),
        NODE_ID("NODEID"),
        MY_SESSION_NAME("MySessionName"),
        PEER_SESSION_NAME("PeerSessionName"),
        PARAM("Param"),
        SESSION_TYPE("SessionType"),
        DEV_ID("Dev"),
        BUS_NAME("Bus"),
        LINK("Link"),
        ERR("Err"),
        DELAY_TIME("Delay"),
        UNIQUE_ID("SessionId");

        // report event key, the key of parameters
        private String key;

        ReportItemKey(String key) {
            this.key = key;
        }

        public final String getKey() {
            return this.key;
        }
    }

    public final void setDelayTime(long time) {
        this.delayTime = time;
    }

    public final void setErrorCode(int code) {
        this.errorCode = code;
    }

    public final void clearErrorType() {
        this.errorType = 0;
    }

    public final void setMySessionName(String name) {
        this.mySessionName = name;
    }

    public final void setPackageName(String name) {
        this.packageName = name;
    }

    public final void setNodeId(String id) {
        this.nodeId = id;
    }

    public final void setPeerSessionName(String name) {
        this.peerSessionName = name;
    }

    public final void setReportType(ReportType type) {
        this.reportType = type;
    }

    public final void setServiceName(String name) {
        this.serviceName = name;
    }

    public final void setSessionType(int type) {
        this.sessionType = type;
    }

    public final void setUniqueId(String sessionId) {
        this.uniqueId = sessionId;
    }

    @Override
    public final HiEventEx toHiEvent() {
        HiEventEx event = new HiEventEx(reportType.getDfxCode());
        // Ordinal 0 writes the service name and error type, 2 writes the error code and package
        // name, and 3 and 4 write session details. Ordinal 1 (CONFILICT_INTERFACE_CALL) falls
        // through every branch, so its event carries only its id.
        int i = reportType.ordinal();
        if (i != 0) {
            if (i != 2) {
                if (i == 3) {
                    // For OPENSESSION_EVENT, Param is always written as null.
                    event.putString(ReportItemKey.PACKAGE_NAME.getKey(), packageName)
                            .putString(ReportItemKey.NODE_ID.getKey(), nodeId)
                            .putString(ReportItemKey.MY_SESSION_NAME.getKey(), mySessionName)
                            .putString(ReportItemKey.PEER_SESSION_NAME.getKey(), peerSessionName)
                            .putInt(ReportItemKey.SESSION_TYPE.getKey(), sessionType)
                            .putString(ReportItemKey.PARAM.getKey(), null)
                            .putInt(ReportItemKey.ERROR_CODE.getKey(), errorCode);
                } else if (i == 4) {
                    // OPENSESSION_TIMEOUT writes mySessionName as the Bus value and uniqueId as
                    // SessionId, and it is the only branch that writes delayTime.
                    event.putString(ReportItemKey.BUS_NAME.getKey(), mySessionName)
                            .putInt(ReportItemKey.ERR.getKey(), errorCode)
                            .putLong(ReportItemKey.DELAY_TIME.getKey(), delayTime)
                            .putInt(ReportItemKey.SESSION_TYPE.getKey(), sessionType)
                            .putString(ReportItemKey.UNIQUE_ID.getKey(), uniqueId);
                }
            } else {
                // SECURITY_EXCEPTION_EVENTID writes only the error code and package name.
                event.putInt(ReportItemKey.ERROR_CODE.getKey(), errorCode)
                        .putString(ReportItemKey.PACKAGE_NAME.getKey(), packageName);
            }
        } else {
            // DISTRIBUTED_NET_SERVICE_RUNNING_FAILED; errorType has no setter here, only
            // clearErrorType, which resets it to 0.
            event.putString(ReportItemKey.SERVICE_NAME.getKey(), serviceName)
                    .putInt(ReportItemKey.ERROR_TYPE.getKey(), errorType);
        }
        return event;
    }
}
