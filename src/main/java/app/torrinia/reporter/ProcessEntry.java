/*
 * Records the start and end timestamps of each setup stage of one connection, plus device types,
 * failure codes and end-to-end status, for the reporter to turn into events. Most setters only
 * store values. Writing a sub code, directly or through setLinkFailCode or setAsSetupCode with
 * their flag true, also calls ProcessReportUtil to trigger a link-break or connect-failure report.
 * Each duration getter recomputes its value from the stored pair through getTimeDiff and caches it
 * in a field. The local device type is fixed at construction.
 */
package app.torrinia.reporter;

import com.hihonor.android.zenravik.reported.ApDfxConstants;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;

import zenravik.util.Logger;

public final class ProcessEntry {
    private static final Logger LOG = Logger.getInstance();

    /**
     * Each stage keeps a start, an end and a derived duration; the duration field is written only
     * by its getter.
     */
    private long connectTime;
    private long connectStartTime;
    private long connectEndTime;

    private long pauseTime;
    private long pauseStartTime;
    private long pauseEndTime;

    private long playTime;
    private long playStartTime;
    private long playEndTime;

    private long rendingTime;

    private String e2eStep; // E2E stage
    private String e2eResult; // E2E is successful or failed
    private String sessionName;
    private long e2eStartTime;
    private long e2eEndTime;
    private long e2eTime;
    private String e2eFailType;
    private String e2eFailReason;
    private long initServiceTime;
    private long initServiceStartTime;
    private long initServiceEndTime;
    private long initConnTime;
    private long initConnStartTime;
    private long initConnEndTime;
    private long createMediacodecTime;
    private long createMediacodecStartTime;
    private long createMediacodecEndTime;
    private long createDisplayTime;
    private long createDisplayStartTime;
    private long createDisplayEndTime;
    private long rtspConnectTime;
    private long rtspConnectStartTime;
    private long rtspConnectEndTime;
    private long rtspNegoTime;
    private long rtspNegoStartTime;
    private long rtspNegoEndTime;

    private String businessType;
    private String localType;
    private int localDevType;
    private int remoteDevType;
    private int asSetupCode;
    private int asSetupSubCode;
    /**
     * Set to 1 in the constructor and otherwise only printed by toString.
     */
    private int newProcess;
    private long channelSetupTime;
    private long channelSetupStartTime;
    private long channelSetupEndTime;
    private long mediaConnectTime;
    private long mediaConnectStartTime;
    private long mediaConnectEndTime;
    private long rCtrlConnectTime;
    private long rCtrlConnectStartTime;
    private long rCtrlConnectEndTime;
    private long firstFrameCollectEncodeTime;
    private long firstFrameCollectStartTime;
    private long firstFrameCollectEndTime;
    private long firstFrameSendTime;
    private long firstFrameSendStartTime;
    private long firstFrameSendEndTime;

    private int linkFailCode;
    private int linkFailSubCode;

    /**
     * Name of the getter currently computing a duration; used only in getTimeDiff's log lines.
     */
    private String lastMethodName = null;

    public ProcessEntry() {
        // Device type priority: a foldable device is FOLD_PHONE, then a "tablet" build
        // characteristic gives PAD, and anything else PHONE.
        newProcess = 0x01;
        if (HwFoldScreenManagerEx.isFoldable()) {
            localDevType = ApDfxConstants.DeviceType.FOLD_PHONE.getValue();
        } else {
            String str = SystemPropertiesEx.get("ro.build.characteristics");
            // Any value other than exactly "tablet", including a missing (null) one, falls through
            // to PHONE.
            if ("tablet".equals(str)) {
                localDevType = ApDfxConstants.DeviceType.PAD.getValue();
            } else {
                localDevType = ApDfxConstants.DeviceType.PHONE.getValue();
            }
        }
    }

    private long getTimeDiff(long endTime, long startTime) {
        // Zero means "not recorded": a missing start or end, or a start after the end, yields 0
        // instead of a negative value. Example: start 1000 and end 1450 give 450; start 1450 and
        // end 1000 give 0.
        if (startTime == 0) {
            LOG.info("Torrinia-ProcessEntry", "" + lastMethodName + " call getTimeDiff in, startTime is 0");
            return 0;
        }
        if (endTime == 0) {
            LOG.info("Torrinia-ProcessEntry", "" + lastMethodName + " call getTimeDiff in, endTime is 0");
            return 0;
        }
        if (startTime > endTime) {
            LOG.info("Torrinia-ProcessEntry", "" + lastMethodName + " call getTimeDiff in, endTime is vaild");
            return 0;
        }
        return endTime - startTime;
    }

    public long getRtspConnectTime() {
        // The name is stored before the computation so that a 0 result is logged with the getter
        // that asked for it.
        lastMethodName = "getRTSPConnectTime";
        rtspConnectTime = getTimeDiff(rtspConnectEndTime, rtspConnectStartTime);
        return rtspConnectTime;
    }

    public long getRtspNegoTime() {
        lastMethodName = "getRTSPNegoTime";
        rtspNegoTime = getTimeDiff(rtspNegoEndTime, rtspNegoStartTime);
        return rtspNegoTime;
    }

    public int getRemoteDevType() {
        return remoteDevType;
    }

    public long getRendingTime() {
        lastMethodName = "getRendingTime";
        // Passes 0 for both times, so this always returns 0 and logs the startTime-is-0 line.
        rendingTime = getTimeDiff(0, 0);
        return rendingTime;
    }

    /**
     * Gets the session name.
     *
     * @return the session name
     */
    public String getSessionName() {
        return sessionName;
    }

    public long getRCtrlConnectTime() {
        lastMethodName = "getrCtrlConnectTime";
        rCtrlConnectTime = getTimeDiff(rCtrlConnectEndTime, rCtrlConnectStartTime);
        return rCtrlConnectTime;
    }

    public void setLinkFailCode(int linkFailCode, boolean updateSubCode) {
        // With updateSubCode the same value also becomes the sub code, which triggers the
        // link-break report; without it only the main code is stored and nothing is reported.
        this.linkFailCode = linkFailCode;
        if (updateSubCode) {
            setLinkFailSubCode(linkFailCode);
        }
    }

    public void setLinkFailSubCode(int linkFail) {
        this.linkFailSubCode = linkFail;
        // Every call reports, even when the value is unchanged. setLinkFailCode stores the main
        // code before reaching here.
        ProcessReportUtil.reportLinkBreak();
    }

    public void setAsSetupCode(int asSetupCode, boolean isover) {
        // With isover the same value also becomes the sub code, which triggers the connect-failure
        // report; without it only the main code is stored.
        this.asSetupCode = asSetupCode;
        if (isover) {
            this.setAsSetupSubCode(asSetupCode);
        }
    }

    public void setAsSetupSubCode(int asSetupSubCode) {
        this.asSetupSubCode = asSetupSubCode;
        // Every call reports, even when the value is unchanged. setAsSetupCode stores the main
        // code before reaching here.
        ProcessReportUtil.reportConnectFail();
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setChannelSetupEndTime(long channelSetupEndTime) {
        this.channelSetupEndTime = channelSetupEndTime;
    }

    public void setConnectEndTime(long connectTime) {
        this.connectEndTime = connectTime;
    }

    public void setE2eStartTime(long e2eStartTime) {
        // One timestamp starts three measurements, so the e2e, channel-setup and connect durations
        // all count from the same moment.
        this.e2eStartTime = e2eStartTime;
        this.channelSetupStartTime = e2eStartTime;
        this.connectStartTime = e2eStartTime;
    }

    public void setCreateDisplayEndTime(long time) {
        this.createDisplayEndTime = time;
    }

    public void setCreateDisplayStartTime(long time) {
        this.createDisplayStartTime = time;
    }

    public void setCreateMediacodecEndTime(long time) {
        this.createMediacodecEndTime = time;
    }

    public void setCreateMediacodecStartTime(long time) {
        this.createMediacodecStartTime = time;
    }

    public void setE2eEndTime(long e2eEndTime) {
        this.e2eEndTime = e2eEndTime;
    }

    /**
     * E2e_fail_reason (failure reason).
     *
     * @param failReason failure reason
     */
    public void setE2eFailReason(String failReason) {
        this.e2eFailReason = failReason;
    }

    /**
     * Type of E2E failure.
     *
     * @param failType failure type
     */
    public void setE2eFailType(String failType) {
        this.e2eFailType = failType;
    }

    public void setE2eResult(String e2eResult) {
        this.e2eResult = e2eResult;
    }

    public void setE2eStep(String e2eStep) {
        // Must be set before the reporter handles an end-to-end report, since it calls equals on
        // this value.
        this.e2eStep = e2eStep;
    }

    public void setFirstFrameCollectEndTime(long firstFrameCollectEndTime) {
        this.firstFrameCollectEndTime = firstFrameCollectEndTime;
    }

    public void setFirstFrameCollectStartTime(long time) {
        this.firstFrameCollectStartTime = time;
    }

    public int getLinkFailCode() {
        return linkFailCode;
    }

    public void setFirstFrameSendEndTime(long time) {
        this.firstFrameSendEndTime = time;
    }

    public int getLinkFailSubCode() {
        return linkFailSubCode;
    }

    public int getAsSetupCode() {
        return asSetupCode;
    }

    public void setFirstFrameSendStartTime(long time) {
        this.firstFrameSendStartTime = time;
    }

    public int getAsSetupSubCode() {
        return asSetupSubCode;
    }

    public String getBusinessType() {
        return businessType;
    }

    public long getChannelSetupTime() {
        lastMethodName = "getChannelSetupTime";
        // The start comes from setE2eStartTime; there is no separate channel-setup start setter.
        channelSetupTime = getTimeDiff(channelSetupEndTime, channelSetupStartTime);
        return channelSetupTime;
    }

    public long getConnectTime() {
        lastMethodName = "getConnectTime";
        // The start comes from setE2eStartTime and the end from setConnectEndTime.
        connectTime = getTimeDiff(connectEndTime, connectStartTime);
        return connectTime;
    }

    public long getCreateDisplayTime() {
        lastMethodName = "getCreateDisplayTime";
        createDisplayTime = getTimeDiff(createDisplayEndTime, createDisplayStartTime);
        return createDisplayTime;
    }

    public long getCreateMediacodecTime() {
        lastMethodName = "getCreateMediacodecTime";
        createMediacodecTime = getTimeDiff(createMediacodecEndTime, createMediacodecStartTime);
        return createMediacodecTime;
    }

    public String getE2eFailReason() {
        return e2eFailReason;
    }

    public String getE2eFailType() {
        return e2eFailType;
    }

    public String getE2eResult() {
        return this.e2eResult;
    }

    public long getE2eStartTime() {
        return this.e2eStartTime;
    }

    public String getE2eStep() {
        return this.e2eStep;
    }

    public long getE2eTime() {
        lastMethodName = "getE2eTime";
        // Example: e2eStartTime 5000 and e2eEndTime 8200 give 3200; an unset end gives 0.
        e2eTime = getTimeDiff(e2eEndTime, e2eStartTime);
        return e2eTime;
    }

    public long getFirstFrameCollectEndTime() {
        return firstFrameCollectEndTime;
    }

    public long getFirstFrameCollectEncodeTime() {
        lastMethodName = "getFirstFrameCollectEncodeTime";
        // Measured from the collect start to the collect end, and reported under the name
        // 1stFrameCollectEncodeTime.
        firstFrameCollectEncodeTime = getTimeDiff(firstFrameCollectEndTime, firstFrameCollectStartTime);
        return firstFrameCollectEncodeTime;
    }

    public long getFirstFrameSendEndTime() {
        return firstFrameSendEndTime;
    }

    public long getFirstFrameSendTime() {
        lastMethodName = "getFirstFrameSendTime";
        firstFrameSendTime = getTimeDiff(firstFrameSendEndTime, firstFrameSendStartTime);
        return firstFrameSendTime;
    }

    public long getInitConnTime() {
        lastMethodName = "getInitConnTime";
        initConnTime = getTimeDiff(initConnEndTime, initConnStartTime);
        return initConnTime;
    }

    public long getInitServiceTime() {
        lastMethodName = "getInitServiceTime";
        // Both times are set by the init-service setters; either left at 0 makes the reported
        // initServiceTime 0.
        initServiceTime = getTimeDiff(initServiceEndTime, initServiceStartTime);
        return initServiceTime;
    }

    public void setInitConnEndTime(long initConnEndTime) {
        this.initConnEndTime = initConnEndTime;
    }

    public void setInitConnStartTime(long initConnStartTime) {
        this.initConnStartTime = initConnStartTime;
    }

    public void setInitServiceEndTime(long initServiceEndTime) {
        this.initServiceEndTime = initServiceEndTime;
    }

    public void setInitServiceStartTime(long initServiceStartTime) {
        this.initServiceStartTime = initServiceStartTime;
    }

    public void setLocalType(String localType) {
        this.localType = localType;
    }

    public void setMediaConnectEndTime(long mediaConnectEndTime) {
        this.mediaConnectEndTime = mediaConnectEndTime;
    }

    public void setMediaConnectStartTime(long time) {
        this.mediaConnectStartTime = time;
    }

    public void setPauseEndTime(long pauseEndTime) {
        this.pauseEndTime = pauseEndTime;
    }

    public void setPauseStartTime(long pauseStartTime) {
        this.pauseStartTime = pauseStartTime;
    }

    public void setPlayEndTime(long playEndTime) {
        this.playEndTime = playEndTime;
    }

    public void setPlayStartTime(long playStartTime) {
        this.playStartTime = playStartTime;
    }

    public void setRtspConnectEndTime(long time) {
        this.rtspConnectEndTime = time;
    }

    public void setRtspConnectStartTime(long time) {
        this.rtspConnectStartTime = time;
    }

    public void setRtspNegoEndTime(long time) {
        this.rtspNegoEndTime = time;
    }

    public void setRtspNegoStartTime(long time) {
        this.rtspNegoStartTime = time;
    }

    /**
     * Device type.
     *
     * @param remoteDevType the device type
     */
    public void setRemoteDevType(int remoteDevType) {
        this.remoteDevType = remoteDevType;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public void setRCtrlConnectEndTime(long time) {
        this.rCtrlConnectEndTime = time;
    }

    public void setRCtrlConnectStartTime(long time) {
        this.rCtrlConnectStartTime = time;
    }

    public long getPauseTime() {
        lastMethodName = "getPauseTime";
        // Pause and play durations use their own start and end setters, independent of
        // setE2eStartTime.
        pauseTime = getTimeDiff(pauseEndTime, pauseStartTime);
        return pauseTime;
    }

    public long getPlayTime() {
        lastMethodName = "getPlayTime";
        playTime = getTimeDiff(playEndTime, playStartTime);
        return playTime;
    }

    public long getMediaConnectTime() {
        lastMethodName = "getMediaConnectTime";
        mediaConnectTime = getTimeDiff(mediaConnectEndTime, mediaConnectStartTime);
        return mediaConnectTime;
    }

    public int getLocalDevType() {
        return localDevType;
    }

    public String getLocalType() {
        return localType;
    }

    @Override
    public String toString() {
        // Prints the cached duration fields, which stay 0 until their getters run, and always
        // prints firstFrameWaitTime as 0. Int fields are quoted like strings.
        return "ProcessEntry{" +
                "businessType='" + businessType + '\'' +
                ", localType='" + localType + '\'' +
                ", e2eResult='" + e2eResult + '\'' +
                ", e2eStep='" + e2eStep + '\'' +
                ", e2eStartTime=" + e2eStartTime +
                ", e2eEndTime=" + e2eEndTime +
                ", e2eTime=" + e2eTime +
                ", e2eFailType='" + e2eFailType + '\'' +
                ", e2eFailReason='" + e2eFailReason + '\'' +
                ", initServiceTime=" + initServiceTime +
                ", initConnEndTime=" + initConnEndTime +
                ", initConnTime=" + initConnTime +
                ", createMediacodecTime=" + createMediacodecTime +
                ", createDisplayTime=" + createDisplayTime +
                ", RTSPConnectTime=" + rtspConnectTime +
                ", RTSPNegoTime=" + rtspNegoTime +
                ", connectTime=" + connectTime +
                ", pauseTime=" + pauseTime +
                ", playTime=" + playTime +
                ", rendingTime=" + rendingTime +
                ", localDevType='" + localDevType + '\'' +
                ", remoteDevType='" + remoteDevType + '\'' +
                ", asSetupCode='" + asSetupCode + '\'' +
                ", asSetupSubCode='" + asSetupSubCode + '\'' +
                ", newProcess='" + newProcess + '\'' +
                ", channelSetupTime=" + channelSetupTime +
                ", mediaConnectTime=" + mediaConnectTime +
                ", rCtrlConnectTime=" + rCtrlConnectTime +
                ", firstFrameCollectEncodeTime=" + firstFrameCollectEncodeTime +
                ", firstFrameSendTime=" + firstFrameSendTime +
                ", firstFrameWaitTime=" + 0 +
                '}';
    }
}
