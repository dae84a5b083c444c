package app.torrinia.reporter;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;

import app.connection.ConnectionTimeEvent;
import app.connection.ErrorEvent;
import app.connection.ScanTimeEvent;
import app.keys.HwReflectUtil;
import app.telemetry.CastEvent;

import com.hihonor.android.app.HiEventEx;
import com.hihonor.android.app.HiViewEx;
import com.hihonor.android.zenravik.player.RemoteDeviceInfo;

import device.TorriNiaDevice;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

import zenravik.util.Logger;

/**
 * Process-wide record of the current cast session's diagnostics. Status, error and event calls
 * keep the last (code, sub code, extra) triple; a two-value call takes the stage last set as its
 * extra. The report calls hand the cast event (950005000) built from these values to HiViewEx at
 * once; the record and set calls keep them for report() or flush(), which also starts a new
 * record. The same record gives the cast telemetry events their caller package (getEventInfo),
 * auth mode (getEventCode) and the device (950005006) and Wi-Fi (950005007) sub-events. Miracast
 * scan, connect and disconnect results go out at once as their own connection events.
 */
public final class EventReporter {
    public static final int DEVICE_EVENT_ID = 950005006;
    public static final int WIFI_EVENT_ID = 950005007;

    private static final Logger LOG = Logger.getInstance();
    private static final String TAG = "TorriNia-EventReporter";
    private static final EventReporter INSTANCE = new EventReporter();

    private Context context;
    private String traceId = "";
    // The sink's trace id, used in place of the own one while set.
    private String peerTraceId;
    private String tag = "";
    private String callerPackage = "";
    private int authMode = -1;
    private int errCode;
    private int subErrCode;
    private int extErrInfo;
    private int stage;
    // Codes recorded and not yet reported.
    private boolean pending;
    private TorriNiaDevice device;
    private final JSONObject network = new JSONObject();
    private long disconnectStartTime;

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the cast event with the current codes to the reporting service.
     */
    public static void report() {
        CastEvent event = CastEvent.getInstance();
        synchronized (INSTANCE) {
            event.update(INSTANCE.errCode, INSTANCE.subErrCode, INSTANCE.extErrInfo);
            LOG.info(TAG, "report " + INSTANCE.tag + ": " + INSTANCE.errCode + "," + INSTANCE.subErrCode + ","
                    + INSTANCE.extErrInfo);
            HiViewEx.report(event);
            INSTANCE.pending = false;
        }
    }

    /**
     * Reports the codes recorded since the last report, if any, then clears the codes, stage, auth
     * mode and device; the trace id and caller stay until the next beginTrace.
     */
    public static void flush() {
        synchronized (INSTANCE) {
            if (INSTANCE.pending) {
                report();
            }
            CastEvent.getInstance().reset();
            INSTANCE.errCode = 0;
            INSTANCE.subErrCode = 0;
            INSTANCE.extErrInfo = 0;
            INSTANCE.stage = 0;
            INSTANCE.authMode = -1;
            INSTANCE.device = null;
        }
    }

    public static String getTraceId() {
        synchronized (INSTANCE) {
            return INSTANCE.peerTraceId != null ? INSTANCE.peerTraceId : INSTANCE.traceId;
        }
    }

    public final synchronized void init(Context context) {
        this.context = context;
    }

    /**
     * Starts a new trace under a new id.
     */
    public final synchronized void beginTrace(String name) {
        traceId = UUID.randomUUID().toString();
        peerTraceId = null;
        tag = name;
        errCode = 0;
        subErrCode = 0;
        extErrInfo = 0;
        stage = 0;
        pending = false;
    }

    public final synchronized void setTraceId(String traceId) {
        this.peerTraceId = traceId;
    }

    public final synchronized void clearTraceId() {
        this.peerTraceId = null;
    }

    public final synchronized void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Records the package of the calling process and the Cast+ device being connected (none for a
     * Miracast or DLNA device); the mode is only logged.
     */
    public final synchronized void setConnectInfo(int pid, RemoteDeviceInfo device, Object mode) {
        callerPackage = getProcessName(pid);
        this.device = device == null ? null : device.getCastPlusDevice();
        LOG.info(TAG, "connect " + device + " for " + callerPackage + " in " + mode);
    }

    private String getProcessName(int pid) {
        if (context == null) {
            return "";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    public final synchronized void recordConnect(TorriNiaDevice device) {
        this.device = device;
    }

    public final void reportProtocol(Object protocol) {
        LOG.info(TAG, "protocol " + protocol);
    }

    public final synchronized void recordAuthMode(int authMode) {
        this.authMode = authMode;
    }

    public final void recordStep(String step) {
        LOG.info(TAG, "step " + step);
    }

    public final synchronized void setStage(int stage) {
        this.stage = stage;
    }

    public final void setConnectState(int state) {
        setStage(state);
    }

    /**
     * The module and state are the code and sub code: the module 2 calls number one run of sub
     * codes, recordState 1 and 2, reportEvent 3, reportState 4, reportDisconnect 5 and 7 and
     * recordError 8.
     */
    public final void reportState(int module, int state) {
        reportStatus(module, state);
    }

    public final void recordState(int module, int state) {
        setStatus(module, state);
    }

    /**
     * Keeps the codes in the record and reports the cast event with them at once.
     */
    public final synchronized void reportStatus(int code, int subCode, int extra) {
        recordError(code, subCode, extra);
        report();
    }

    public final synchronized void reportStatus(int code, int subCode) {
        reportStatus(code, subCode, stage);
    }

    public final synchronized void setStatus(int code, int subCode) {
        recordError(code, subCode, stage);
    }

    public final void reportError(int code, int subCode) {
        reportStatus(code, subCode);
    }

    /**
     * Keeps the codes in the record until the next report or flush.
     */
    public final synchronized void recordError(int code, int subCode, int extra) {
        this.errCode = code;
        this.subErrCode = subCode;
        this.extErrInfo = extra;
        pending = true;
    }

    public final void reportEvent(int code, int subCode) {
        reportStatus(code, subCode);
    }

    public final void reportEvent(int code, int subCode, int extra) {
        reportStatus(code, subCode, extra);
    }

    public final void reportConnectEvent(int code, int subCode, int extra) {
        reportStatus(code, subCode, extra);
    }

    public final void reportDisconnect(int code, int subCode, int extra) {
        reportStatus(code, subCode, extra);
    }

    public final synchronized void reportDisconnectStart() {
        disconnectStartTime = System.currentTimeMillis();
    }

    /**
     * Logs how long the disconnect took since reportDisconnectStart.
     */
    public final synchronized void reportDisconnect() {
        if (disconnectStartTime != 0) {
            LOG.info(TAG, "disconnect took " + (System.currentTimeMillis() - disconnectStartTime) + " ms");
            disconnectStartTime = 0;
        }
    }

    public final void reportTeardown() {
        LOG.info(TAG, "teardown received");
    }

    public final void reportSessionEnd() {
        LOG.info(TAG, "session end");
    }

    public final void notifyMediaStop() {
        LOG.info(TAG, "media stop");
    }

    public final void onMiracastDisconnected() {
        LOG.info(TAG, "miracast disconnected");
    }

    public final void markActivity() {
        LOG.debug(TAG, "activity");
    }

    public final void reportCastControlData(String data) {
        LOG.debug(TAG, "cast control data " + data);
    }

    public final void reportCastMessage(Message msg) {
        if (msg != null) {
            LOG.debug(TAG, "cast message " + msg.what);
        }
    }

    // Network figures, written into the performance log line by formatReport.
    private synchronized void putNetwork(String key, int value) {
        try {
            network.put(key, value);
        } catch (JSONException e) {
            LOG.error(TAG, "putNetwork: " + e.getMessage());
        }
    }

    public final void reportNetworkState(int state) {
        putNetwork("netState", state);
    }

    public final void setDbdcInfo(int remote, int local) {
        putNetwork("remoteDbdc", remote);
        putNetwork("localDbdc", local);
    }

    public final void setChannelInfo(int remoteSta, int remoteP2p, int localSta, int localP2p) {
        putNetwork("remoteStaChannel", remoteSta);
        putNetwork("remoteP2pChannel", remoteP2p);
        putNetwork("localStaChannel", localSta);
        putNetwork("localP2pChannel", localP2p);
    }

    public final void setRtt(int rtt) {
        putNetwork("rtt", rtt);
    }

    public final void setCacheSize(int size) {
        putNetwork("cacheSize", size);
    }

    public final void setNetworkQuality(int quality) {
        putNetwork("quality", quality);
    }

    public final void reportCongestion(int level) {
        putNetwork("congestion", level);
    }

    public final void reportFrameCount(int frames) {
        putNetwork("frames", frames);
    }

    public final void reportDuration(int duration) {
        putNetwork("duration", duration);
    }

    /**
     * One line for the performance log: the value given, the trace and the network figures.
     */
    public final synchronized String formatReport(int value) {
        return "{\"value\":" + value + ",\"tag\":\"" + tag + "\",\"traceid\":\"" + getTraceId() + "\",\"network\":"
                + network + "}";
    }

    public final void reportScanSuccess(int scanTime) {
        ScanTimeEvent event = ScanTimeEvent.getInstance();
        event.setScanTime(scanTime);
        HiViewEx.report(event);
    }

    /**
     * A scan that found nothing reports how long it ran, as a finished scan does.
     */
    public final void reportScanTimeout(int scanTime) {
        reportScanSuccess(scanTime);
    }

    public final void reportMiracastSuccessTime(int time, boolean isHwTv) {
        ConnectionTimeEvent event = ConnectionTimeEvent.getInstance();
        event.set(time, isHwTv);
        HiViewEx.report(event);
    }

    public final void reportMiracastFailTime(int time, boolean isHwTv) {
        ErrorEvent event = ErrorEvent.getInstance();
        event.setConnectError(time, isHwTv);
        HiViewEx.report(event);
    }

    /**
     * A keep-alive that timed out fails the connection after the given interval.
     */
    public final void reportKeepAlive(int interval, boolean isHwTv) {
        reportMiracastFailTime(interval, isHwTv);
    }

    public final void reportDisconnect(boolean isHwTv) {
        ErrorEvent event = ErrorEvent.getInstance();
        event.setDisconnectError(isHwTv);
        HiViewEx.report(event);
    }

    /**
     * The package of the caller that started the connection, "" when unknown.
     */
    public final synchronized String getEventInfo() {
        return callerPackage;
    }

    /**
     * The auth mode the peer chose, -1 before any handshake.
     */
    public final synchronized int getEventCode() {
        return authMode;
    }

    /**
     * DEVICE_EVENT_ID gives the connected device's type, sub type, connection type and
     * capability; WIFI_EVENT_ID gives the current Wi-Fi frequency, signal and link speed. Fields
     * with nothing to report are left out.
     */
    public final synchronized HiEventEx getSubEvent(int id) {
        HiEventEx event = new HiEventEx(id);
        if (id == DEVICE_EVENT_ID && device != null) {
            event.putInt(HwReflectUtil.getDeviceKeyName(0), device.getDeviceType())
                    .putInt(HwReflectUtil.getDeviceKeyName(1), device.getSubDeviceType())
                    .putString(HwReflectUtil.getDeviceKeyName(2), device.getConnectionType())
                    .putInt(HwReflectUtil.getDeviceKeyName(3), device.getCapability());
        } else if (id == WIFI_EVENT_ID && context != null) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null) {
                event.putInt(HwReflectUtil.getWifiKeyName(0), info.getFrequency())
                        .putInt(HwReflectUtil.getWifiKeyName(1), info.getRssi())
                        .putInt(HwReflectUtil.getWifiKeyName(2), info.getLinkSpeed());
            }
        }
        return event;
    }
}
