/*
 * Builds JSON payloads for casting telemetry and sends each one through HiViewEx under a fixed
 * numeric event id. Connect and connection-status events are deduplicated per capability string
 * under LOCK. Marking one kind as reported clears the other for the same capability, so a
 * capability alternates connect, status, connect. For the two DLNA capabilities, a new device id
 * also lets a report repeat. doTimeReporter clears every flag and the last-device fields at the
 * end of a type-7 cast session. The click, switch and sink-virgin reporters send every call, and
 * the media reporter sends whenever a suffix is found. ElapsedTimer keeps three independent start
 * stamps.
 */
package app.torrinia.reporter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.zenravik.netwrokmgr.WifiEngine;
import com.hihonor.android.zenravik.player.RemoteDeviceInfo;
import com.hihonor.android.app.HiViewEx;

import java.util.Locale;

import device.TorriNiaDevice;
import projection.HonorDevice;
import zenravik.util.CastUtils;
import zenravik.util.Logger;

public final class ReporterUtil {
    /**
     * Set in the static block; each reporter uses one id, and the cast-plus-kit path sends under
     * two.
     */
    private static final int MEDIA_TYPE_EVENT_ID;
    private static final int CONNECT_EVENT_ID;
    private static final int CONNECTION_STATUS_EVENT_ID;
    private static final int CLICK_EVENT_ID;
    private static final int SWITCH_CONNECT_EVENT_ID;
    private static final int CAST_PLUS_KIT_EVENT_ID;
    private static final int CAST_CONNECTION_STATUS_EVENT_ID;
    private static final int SINK_VIRGIN_DEVICE_EVENT_ID;
    private static final int TIME_EVENT_ID;
    /**
     * Device id of the last connect or status report that went out. When it is null, the
     * device-change test is false and only the flags decide.
     */
    private static String lastDeviceId;
    private static Logger logger = Logger.getInstance();
    private static final Object LOCK = new Object();
    private static EventReporter eventReporter = EventReporter.getInstance();
    // Connect event already reported per capability; cleared again by the status report
    private static boolean isLanConnectReported = false;
    private static boolean isP2pConnectReported = false;
    private static boolean isMiracastConnectReported = false;
    private static boolean isMirrorConnectReported = false;
    private static boolean isWelinkConnectReported = false;
    private static boolean isTorriNiaConnectReported = false;
    // Connection status already reported per capability; cleared again by the connect event
    private static boolean isLanStatusReported = false;
    private static boolean isP2pStatusReported = false;
    private static boolean isMiracastStatusReported = false;
    private static boolean isMirrorStatusReported = false;
    private static boolean isWelinkStatusReported = false;
    private static boolean isTorriNiaStatusReported = false;
    /**
     * Fetched lazily once with double-checked locking on ReporterUtil.class; volatile makes the
     * published reference visible to other threads.
     */
    private static volatile WifiManager wifiManager = null;

    /**
     * Capability of the last connect, status or media report; doTimeReporter only acts while this
     * is non-null and non-empty.
     */
    private static volatile String lastDeviceCap = null;

    private static volatile boolean lastConnectSuccess = false;

    static {
        TIME_EVENT_ID = 991970003;
        MEDIA_TYPE_EVENT_ID = 991970004;
        CONNECTION_STATUS_EVENT_ID = 991970002;
        CONNECT_EVENT_ID = 991970005;
        CLICK_EVENT_ID = 991970006;
        SWITCH_CONNECT_EVENT_ID = 991970007;
        CAST_PLUS_KIT_EVENT_ID = 991970008;
        SINK_VIRGIN_DEVICE_EVENT_ID = 991970009;
        CAST_CONNECTION_STATUS_EVENT_ID = 991970010;
    }

    private ReporterUtil() {
    }

    public static void doClickEventReporter(Context context, String clickType) {
        // Every payload in this class ends with a BETA field holding
        // CastUtils.isSpecialDeviceType().
        String msg = String.format(Locale.ENGLISH, "{\"CLICK_TYPE\":\"%s\",\"BETA\":\"%s\"}", clickType, Boolean.valueOf(CastUtils.isSpecialDeviceType()));
        logger.debug("ReporterUtil", "doClickEventReporter, msg =" + msg);
        HiViewEx.report(HiViewEx.byJson(CLICK_EVENT_ID, msg).putAppInfo(context));
    }

    /**
     * The decision is taken and the flags are updated together under LOCK; the event is sent
     * outside it.
     */
    private static void doConnectEventReporter(Context context, String deviceCap, String deviceId, String deviceType, String linkType) {
        boolean shouldReport;
        synchronized (LOCK) {
            if ("DLNA_OVER_LAN".equals(deviceCap)) {
                // Example: the flag is true, lastDeviceId is "A" and deviceId is "B", so the event
                // is reported again. With the same id "A" it is skipped.
                shouldReport = !isLanConnectReported || (lastDeviceId != null && !lastDeviceId.equals(deviceId));
            } else if ("DLNA_OVER_P2P".equals(deviceCap)) {
                shouldReport = !isP2pConnectReported || (lastDeviceId != null && !lastDeviceId.equals(deviceId));
            } else if ("MIRACAST".equals(deviceCap)) {
                shouldReport = !isMiracastConnectReported;
            } else if ("MIRROR".equals(deviceCap)) {
                shouldReport = !isMirrorConnectReported;
            } else if ("WELINK".equals(deviceCap)) {
                shouldReport = !isWelinkConnectReported;
            } else {
                // A capability not listed above, such as "UNKNOW", is always reported, because
                // markConnectReported keeps no flag for it.
                shouldReport = !"TORRINIA".equals(deviceCap) || !isTorriNiaConnectReported;
            }
            if (shouldReport) {
                // markConnectReported takes LOCK again; Java monitors are reentrant, so this does
                // not block.
                markConnectReported(deviceCap);
                lastDeviceCap = deviceCap;
                lastDeviceId = deviceId;
            }
        }
        // The payload is built and sent outside LOCK, so other reporters are not held up while
        // HiViewEx runs.
        if (shouldReport) {
            String msg = String.format(Locale.ENGLISH, "{\"DEVICE_CAP\":\"%s\",\"DEVICE_TYPE\":\"%s\",\"LINK_TYPE\":\"%s\",\"BETA\":\"%s\"}", deviceCap, deviceType, linkType, Boolean.valueOf(CastUtils.isSpecialDeviceType()));
            logger.debug("ReporterUtil", "doConnectEventReporter, msg =" + msg);
            HiViewEx.report(HiViewEx.byJson(CONNECT_EVENT_ID, msg).putAppInfo(context));
        }
    }

    /**
     * getDeviceCap() is matched against the capability strings, and getDeviceId() is
     * compared with lastDeviceId.
     */
    public static void doConnectionStatusReporter(Context context, ReportInfo parameters) {
        String deviceCap = parameters.getDeviceCap();
        String deviceId = parameters.getDeviceId();
        boolean shouldReport;
        synchronized (LOCK) {
            if ("DLNA_OVER_LAN".equals(deviceCap)) {
                // Same per-capability rules as the connect event, but checked against the status
                // flags.
                shouldReport = !isLanStatusReported || (lastDeviceId != null && !lastDeviceId.equals(deviceId));
            } else if ("DLNA_OVER_P2P".equals(deviceCap)) {
                shouldReport = !isP2pStatusReported || (lastDeviceId != null && !lastDeviceId.equals(deviceId));
            } else if ("MIRACAST".equals(deviceCap)) {
                shouldReport = !isMiracastStatusReported;
            } else if ("MIRROR".equals(deviceCap)) {
                shouldReport = !isMirrorStatusReported;
            } else if ("WELINK".equals(deviceCap)) {
                shouldReport = !isWelinkStatusReported;
            } else {
                shouldReport = !"TORRINIA".equals(deviceCap) || !isTorriNiaStatusReported;
            }
            if (shouldReport) {
                markStatusReported(deviceCap);
                lastDeviceCap = deviceCap;
                // A non-null parameters object is required, since its getters are called before
                // any check.
                lastConnectSuccess = parameters.isConnectSuccess();
                lastDeviceId = deviceId;
            }
        }
        if (!shouldReport) {
            return;
        }
        // The castPlusKit path sends two events, cast-plus-kit and cast connection status. The other
        // path sends one connection-status event.
        if (parameters.isCastPlusKit()) {
            Locale locale = Locale.ENGLISH;
            String msg = String.format(locale, "{\"STAT\":\"%s\",\"SOUR\":\"%s\",\"CAP\":\"%s\",\"UIBC\":\"%s\",\"REAS\":\"%s\",\"SINK\":\"%s\",\"SCAN\":\"%s\",\"CONN\":\"%s\",\"VERS\":\"%s\",\"BETA\":\"%s\"}", parameters.isConnectSuccess() ? "SUCCESS" : "FAILED", parameters.getPackageName(), parameters.getDeviceCap(), String.valueOf(parameters.getUibcCapability()), parameters.getReason(), parameters.getSinkName(), Long.valueOf(parameters.getScanTime()), Long.valueOf(System.currentTimeMillis() - parameters.getConnectStartTime()), parameters.getKitVersion(), Boolean.valueOf(CastUtils.isSpecialDeviceType()));
            // Double-checked lazy fetch of the Wi-Fi service; a null service leaves the band as
            // "unknown".
            if (wifiManager == null) {
                synchronized (ReporterUtil.class) {
                    if (wifiManager == null) {
                        Object systemService = context.getSystemService("wifi");
                        wifiManager = systemService != null ? (WifiManager) systemService : null;
                    }
                }
            }
            String wifiBand = "unknown";
            if (wifiManager != null) {
                // WifiInfo frequencies are in MHz; 2412 to 2472 covers the 2.4 GHz channels 1 to
                // 13. Any value that is neither 5 GHz nor in that range stays "unknown".
                int frequency = wifiManager.getConnectionInfo().getFrequency();
                if (WifiEngine.isFiveGhzFrequency(frequency)) {
                    wifiBand = "5G";
                } else if (frequency >= 2412 && frequency <= 2472) {
                    wifiBand = "2G";
                }
            }
            // Quotes are escaped because this JSON is embedded as a string value in the "ext"
            // field of kitMsg.
            String extJson = String.format(locale, "{\\\"SOUR\\\":\\\"%s\\\",\\\"SINK\\\":\\\"%S\\\",\\\"SCAN\\\":\\\"%s\\\",\\\"WIFI\\\":\\\"%s\\\",\\\"REAS\\\":\\\"%s\\\",\\\"BETA\\\":\\\"%s\\\"}", parameters.getPackageName(), parameters.getSinkName(),
                    Long.valueOf(parameters.getScanTime()), wifiBand, parameters.getReason(),
                    Boolean.valueOf(CastUtils.isSpecialDeviceType()));
            String deviceType;
            // Maps the sub device type to a name; any value not listed becomes "UNKNOW".
            switch (parameters.getSubDeviceType()) {
                case 0:
                case 46:
                    deviceType = "TV";
                    break;
                case 3:
                    deviceType = "SET_TOP_BOX";
                    break;
                case 152:
                case 178:
                    deviceType = "PROJECTOR";
                    break;
                case 156:
                    deviceType = "INTELLIGENT_VISION";
                    break;
                case 157:
                    deviceType = "MOBILE_PHONE";
                    break;
                case 158:
                    deviceType = "TABLET";
                    break;
                case 160:
                    deviceType = "LAPTOP";
                    break;
                case 167:
                    deviceType = "SMART_SPEAKERS";
                    break;
                case 174:
                    deviceType = "LOUDS_PEAKER";
                    break;
                case 177:
                    deviceType = "SCREEN_THROWER";
                    break;
                default:
                    deviceType = "UNKNOW";
                    break;
            }
            // Bit 16 adds APP_STREAM and bit 32 adds MIRROR. For example, 48 gives
            // "APP_STREAM,MIRROR", 16 gives "APP_STREAM", and neither bit gives an empty string.
            int serviceFlags = parameters.getCapability();
            StringBuffer serviceBuffer = new StringBuffer();
            if ((serviceFlags & 16) == 16) {
                serviceBuffer.append("APP_STREAM");
            }
            if ((serviceFlags & 32) == 32) {
                if (serviceBuffer.length() > 0) {
                    serviceBuffer.append(",");
                }
                serviceBuffer.append("MIRROR");
            }
            String services = serviceBuffer.toString();
            // deviceId is always "-1"; result is "0" on success and "-1" on failure; costTime is
            // the milliseconds since connectStartTime.
            String kitMsg = String.format(locale, "{\"device\":\"%s\",\"deviceId\":\"%s\",\"service\":\"%s\",\"version\":\"%s\",\"apiName\":\"%s\",\"costTime\":\"%s\",\"result\":\"%s\",\"ext\":\"%s\"}", deviceType, "-1", services,
                    parameters.getKitVersion(), "connectDevice", Long.valueOf(System.currentTimeMillis() - parameters.getConnectStartTime()),
                    parameters.isConnectSuccess() ? "0" : "-1", extJson);
            logger.debug("ReporterUtil", "reportConnectionStatusForCast, cast plus kit msg = " + kitMsg);
            // The cast-plus-kit event is sent first, then the cast connection-status event with
            // the same outcome.
            HiViewEx.report(HiViewEx.byJson(CAST_PLUS_KIT_EVENT_ID, kitMsg).putAppInfo(context));
            logger.debug("ReporterUtil", "reportConnectionStatusForCast, msg =" + msg);
            HiViewEx.report(HiViewEx.byJson(CAST_CONNECTION_STATUS_EVENT_ID, msg).putAppInfo(context));
        } else {
            // A null or empty reason is written as "success" whatever the connect result.
            String reason = TextUtils.isEmpty(parameters.getReason()) ? "success" : parameters.getReason();
            String msg = String.format(Locale.ENGLISH, "{\"STATUS\":\"%s\",\"APK_NAME\":\"%s\",\"DEVICE_CAP\":\"%s\",\"UIBC_CAP\":\"%s\",\"REASON\":\"%s\",\"BETA\":\"%s\"}", parameters.isConnectSuccess() ? "SUCCESS" : "FAILED",
                    parameters.getPackageName(), parameters.getDeviceCap(), String.valueOf(parameters.getUibcCapability()), reason,
                    Boolean.valueOf(CastUtils.isSpecialDeviceType()));
            logger.debug("ReporterUtil", "doConnectionStatusReporter, msg =" + msg);
            HiViewEx.report(HiViewEx.byJson(CONNECTION_STATUS_EVENT_ID, msg).putAppInfo(context));
        }
        // A connectStartTime of 0 skips the timing events entirely.
        if ("MIRACAST".equals(parameters.getDeviceCap()) && parameters.getConnectStartTime() != 0L) {
            logger.debug("ReporterUtil", "doConnectionStatusReporter, Status = " + parameters.isConnectSuccess() + "; usedTime = " + (System.currentTimeMillis() - parameters.getConnectStartTime()));
            String timeMsg = String.format("{\"IsHwTv\":\"%s\",\"time\":\"%s\"}", Boolean.valueOf(parameters.isHwTv()), String.valueOf(System.currentTimeMillis() - parameters.getConnectStartTime()));
            // The session event code is 2 on success and 3 on failure. Each elapsed time is
            // computed again from the clock, so the logged, sent and reported values can differ by
            // a few milliseconds.
            EventSender.getInstance(context).sendEvent(parameters.getSessionId(), parameters.isConnectSuccess() ? 2 : 3, timeMsg);
            // Cast to int for the EventReporter API, so elapsed times beyond the int range would
            // wrap.
            int usedTime = (int) (System.currentTimeMillis() - parameters.getConnectStartTime());
            if (!parameters.isConnectSuccess()) {
                eventReporter.reportMiracastFailTime(usedTime, parameters.isHwTv());
            } else {
                eventReporter.reportMiracastSuccessTime(usedTime, parameters.isHwTv());
            }
        }
    }

    public static void doMediaTypeReporter(Context context, RemoteDeviceInfo device, EHwMediaInfoType mediaType, String filePath, boolean isSuccess) {
        if (device == null) {
            logger.warn("ReporterUtil", "doMediaTypeReporter failed because device is null");
            return;
        }
        String suffix = null;
        if (filePath != null && !filePath.isEmpty()) {
            // The suffix keeps the dot: "/m/clip.mp4" gives ".mp4". A null or empty path, or one
            // without a dot, returns before anything is sent.
            int dotIndex = filePath.lastIndexOf(".");
            if (dotIndex == -1) {
                logger.warn("ReporterUtil", "not find path suffix");
            } else {
                suffix = filePath.substring(dotIndex, filePath.length());
            }
        }
        if (suffix == null) {
            return;
        }
        String deviceCap = getDeviceCap(device);
        boolean isHonorDevice = device instanceof HonorDevice;
        // For an HonorDevice the capability is always one of the two DLNA values, chosen by
        // isDlnaOverP2P, whatever getDeviceCap returned.
        if (isHonorDevice) {
            deviceCap = isDlnaOverP2P(device) ? "DLNA_OVER_P2P" : "DLNA_OVER_LAN";
        }
        String msg = String.format(Locale.ENGLISH, "{\"MEDIA_TYPE\":\"%s\",\"MEDIA_SUFFIX\":\"%s\",\"STATUS\":\"%s\",\"DEVICE_TYPE\":\"%s\",\"DEVICE_CAP\":\"%s\",\"BETA\":\"%s\"}", new Object[]{mediaType.toString(), suffix, isSuccess ? "SUCCESS" : "FAILED", isHonorDevice ? "HW_TV" : "OTHERS", deviceCap, Boolean.valueOf(CastUtils.isSpecialDeviceType())});
        logger.debug("ReporterUtil", "doMediaTypeReporter  msg =" + msg);
        HiViewEx.report(HiViewEx.byJson(MEDIA_TYPE_EVENT_ID, msg).putAppInfo(context));
        // Recorded after sending so that a later doTimeReporter call sees a capability and can
        // run.
        synchronized (LOCK) {
            lastDeviceCap = deviceCap;
        }
    }

    public static void doReportConnectEvent(Context context, RemoteDeviceInfo device, boolean isDlna) {
        if ((context == null) || (device == null)) {
            logger.debug("ReporterUtil", "doReportConnectEvent, context:" + (context == null ? "null" : context) + ", device:" + (device == null ? "null" : device));
            return;
        }
        String linkType = "OTHERS";
        // The link type is QRCODE_CONN_DEVICE for QR-code devices and OTHERS for all others.
        if (device.isQrCodeDevice()) {
            linkType = "QRCODE_CONN_DEVICE";
        }
        if ((device instanceof HonorDevice)) {
            if (isDlna) {
                if (isDlnaOverP2P(device)) {
                    doConnectEventReporter(context, "DLNA_OVER_P2P", device.getDeviceId(), "HW_TV", linkType);
                    return;
                }
                doConnectEventReporter(context, "DLNA_OVER_LAN", device.getDeviceId(), "HW_TV", linkType);
                return;
            }
            // A non-DLNA HonorDevice counts as Miracast when it is flagged Miracast, or is a DMR
            // not over P2P; otherwise "UNKNOW" is sent, which is never deduplicated.
            if ((device.isMiracast()) || ((device.isDmr()) && (!device.isDlnaOverP2p()))) {
                doConnectEventReporter(context, "MIRACAST", device.getDeviceId(), "HW_TV", linkType);
                return;
            }
            doConnectEventReporter(context, "UNKNOW", device.getDeviceId(), "HW_TV", linkType);
            return;
        }
        // For a TorriNia device whose type is neither 4 nor 5, no connect event is sent.
        if (device.isCastPlus()) {
            TorriNiaDevice torriNiaDevice = device.getCastPlusDevice();
            // getCastPlusDevice() is assumed non-null once isCastPlus() is true.
            if (torriNiaDevice.getDeviceType() == 4) {
                doConnectEventReporter(context, getDeviceCap(device), device.getDeviceId(), "TORRINIA_CAR", linkType);
                return;
            }
            if (torriNiaDevice.getDeviceType() == 5) {
                doConnectEventReporter(context, getDeviceCap(device), device.getDeviceId(), "TORRINIA_MATEBOOK", linkType);
                return;
            }
        } else {
            // Devices that are neither HonorDevice nor cast-plus send their derived capability
            // with device type OTHERS.
            doConnectEventReporter(context, getDeviceCap(device), device.getDeviceId(), "OTHERS", linkType);
        }
    }

    public static void doSwitchConnectEventReporter(Context context, String preDeviceCap, String curDeviceCap) {
        String msg = String.format(Locale.ENGLISH, "{\"PRE_DEVICE_CAP\":\"%s\",\"CUR_DEVICE_CAP\":\"%s\",\"BETA\":\"%s\"}", new Object[]{preDeviceCap, curDeviceCap, Boolean.valueOf(CastUtils.isSpecialDeviceType())});
        logger.debug("ReporterUtil", "doSwitchConnectEventReporter, msg =" + msg);
        HiViewEx.report(HiViewEx.byJson(SWITCH_CONNECT_EVENT_ID, msg).putAppInfo(context));
    }

    public static void doTimeReporter(Context context, RemoteDeviceInfo device, long serviceTime) {
        synchronized (LOCK) {
            // Without a prior report that set lastDeviceCap, or without a device, only a debug
            // line is logged.
            if (device != null && lastDeviceCap != null && !lastDeviceCap.isEmpty()) {
                // Only cast devices of type 7 send the time event and reset state; other devices
                // return without changing anything.
                if (device.getCastPlusDevice() != null && device.getCastPlusDevice().getDeviceType() == 7) {
                    // A disconnect time of 0 means none was recorded, so the duration is 0 rather
                    // than the whole epoch time.
                    long disconnectDuration = device.getCastPlusDevice().getDisconnectTime() != 0L ? System.currentTimeMillis() - device.getCastPlusDevice().getDisconnectTime() : 0L;
                    String msg = String.format(Locale.ENGLISH, "{\"SERVICE_TIME\":\"%s\",\"IS_DISCONN_NORMALLY\":\"%s\",\"DISCONN_DURATION\":\"%s\",\"BETA\":\"%s\"}", Long.valueOf(serviceTime), Boolean.valueOf(device.getCastPlusDevice().isDisconnectNormally()), Long.valueOf(disconnectDuration), Boolean.valueOf(CastUtils.isSpecialDeviceType()));
                    logger.debug("ReporterUtil", "doTimeReporter, msg =" + msg);
                    HiViewEx.report(HiViewEx.byJson(TIME_EVENT_ID, msg).putAppInfo(context));
                    // The state is reset so the next session's connect and status events report
                    // again.
                    isLanConnectReported = false;
                    isP2pConnectReported = false;
                    isMiracastConnectReported = false;
                    isMirrorConnectReported = false;
                    isWelinkConnectReported = false;
                    isTorriNiaConnectReported = false;
                    isLanStatusReported = false;
                    isP2pStatusReported = false;
                    isMiracastStatusReported = false;
                    isMirrorStatusReported = false;
                    isWelinkStatusReported = false;
                    isTorriNiaStatusReported = false;
                    lastDeviceId = null;
                    lastConnectSuccess = false;
                    lastDeviceCap = null;
                }
                return;
            }
            logger.debug("ReporterUtil", "doTimeReporter, " + (device == null ? "device == null" : device));
        }
    }

    private static String getDeviceCap(RemoteDeviceInfo device) {
        if (device == null) {
            logger.warn("ReporterUtil", "getDeviceCap return UNKNOW because device is null");
            return "UNKNOW";
        }
        // Checks run in a fixed order, so a device flagged both app-stream and Miracast reports
        // "WELINK".
        if (device.isAppStream()) {
            return "WELINK";
        }
        if (device.isMiracast()) {
            return "MIRACAST";
        }
        if (device.isDmr()) {
            if (device.isDlnaOverP2p()) {
                return "DLNA_OVER_P2P";
            }
            return "DLNA_OVER_LAN";
        }
        if (device.isCastPlus()) {
            return "TORRINIA";
        }
        return "UNKNOW";
    }

    private static boolean isDlnaOverP2P(RemoteDeviceInfo device) {
        if (device == null) {
            logger.warn("ReporterUtil", "isDlnaOverP2P return false because device is null");
            return false;
        }
        if ((device instanceof HonorDevice)) {
            // For an HonorDevice, any non-DMR device counts as P2P and a DMR only when flagged.
            // Other devices need both the DMR and P2P flags.
            return (!device.isDmr()) || (device.isDlnaOverP2p());
        }
        return (device.isDmr()) && (device.isDlnaOverP2p());
    }

    public static void reportSinkVirginDevice(Context context, String packageName, String kitVersion, String productName) {
        // Values are inserted as-is; the %S conversions upper-case the product name and the BETA
        // value.
        String msg = String.format(Locale.ENGLISH, "{\"PKG\":\"%s\",\"VERS\":\"%s\",\"PROD\":\"%S\",\"BETA\":\"%S\"}", new Object[]{packageName, kitVersion, productName, Boolean.valueOf(CastUtils.isSpecialDeviceType())});
        logger.debug("ReporterUtil", "reportSinkVirginDevice, msg =" + msg);
        HiViewEx.report(HiViewEx.byJson(SINK_VIRGIN_DEVICE_EVENT_ID, msg).putAppInfo(context));
    }

    /**
     * Sets the connect flag for a known capability and clears its status flag, so the next status
     * report for it goes through. Unknown capabilities return without changes.
     */
    private static void markConnectReported(String deviceCap) {
        synchronized (LOCK) {
            if ("DLNA_OVER_LAN".equals(deviceCap)) {
                isLanConnectReported = true;
                isLanStatusReported = false;
            } else if ("DLNA_OVER_P2P".equals(deviceCap)) {
                isP2pConnectReported = true;
                isP2pStatusReported = false;
            } else if ("MIRACAST".equals(deviceCap)) {
                isMiracastConnectReported = true;
                isMiracastStatusReported = false;
            } else if ("MIRROR".equals(deviceCap)) {
                isMirrorConnectReported = true;
                isMirrorStatusReported = false;
            } else if ("WELINK".equals(deviceCap)) {
                isWelinkConnectReported = true;
                isWelinkStatusReported = false;
            } else {
                if (!"TORRINIA".equals(deviceCap))
                    return;
                isTorriNiaConnectReported = true;
                isTorriNiaStatusReported = false;
            }
        }
    }

    /**
     * The mirror of markConnectReported: sets the status flag and clears the connect flag, so the
     * next connect event for that capability is reported again.
     */
    private static void markStatusReported(String deviceCap) {
        synchronized (LOCK) {
            if ("DLNA_OVER_LAN".equals(deviceCap)) {
                isLanConnectReported = false;
                isLanStatusReported = true;
            } else if ("DLNA_OVER_P2P".equals(deviceCap)) {
                isP2pConnectReported = false;
                isP2pStatusReported = true;
            } else if ("MIRACAST".equals(deviceCap)) {
                isMiracastConnectReported = false;
                isMiracastStatusReported = true;
            } else if ("MIRROR".equals(deviceCap)) {
                isMirrorConnectReported = false;
                isMirrorStatusReported = true;
            } else if ("WELINK".equals(deviceCap)) {
                isWelinkConnectReported = false;
                isWelinkStatusReported = true;
            } else {
                if (!"TORRINIA".equals(deviceCap))
                    return;
                isTorriNiaConnectReported = false;
                isTorriNiaStatusReported = true;
            }
        }
    }

    /**
     * Its static synchronized methods lock on ElapsedTimer.class. Before a start call a stamp is
     * 0, so the elapsed value equals the current epoch milliseconds.
     */
    public static final class ElapsedTimer {
        private static long connectStartTime;

        private static long discoverStartTime;

        private static long projectStartTime;

        public static synchronized long getProjectElapsedTime() {
            return System.currentTimeMillis() - projectStartTime;
        }

        public static synchronized long getConnectElapsedTime() {
            return System.currentTimeMillis() - connectStartTime;
        }

        public static synchronized long getDiscoverElapsedTime() {
            return System.currentTimeMillis() - discoverStartTime;
        }

        public static synchronized void startProjectTimer() {
            projectStartTime = System.currentTimeMillis();
        }

        public static synchronized void startConnectTimer() {
            connectStartTime = System.currentTimeMillis();
        }

        public static synchronized void startDiscoverTimer() {
            discoverStartTime = System.currentTimeMillis();
        }
    }
}
