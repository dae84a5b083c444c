/*
 * Collects timing data for one cast connection and writes it to the log. Callers fill the fields
 * through setters as each stage happens, some as durations measured elsewhere and others as
 * millisecond timestamps. report then turns each start/end pair into seconds and writes five log
 * lines. Fields never set stay zero, so report can run at any point, and each difference then uses
 * the zero default.
 */
package app.torrinia.reporter;

import zenravik.util.Logger;

public final class CastPlusEntry {
    /**
     * This is the common starting point for the DDMP connect, both-connect and end-to-end figures
     * in report.
     */
    private long connectStart;
    /**
     * These durations are logged exactly as set, without the division applied to the timestamp
     * pairs.
     */
    private double scan1stDevTime;
    private double createGroupTime;
    private double addMemberTime;
    private double channelTime;
    private String channelType;
    private double p2pTime;
    private double openSessionTime;
    /**
     * This timestamp ends the DDMP connect interval and starts both the channel setup and inner
     * connect intervals.
     */
    private long innerConnectStart;
    private double handshakeTime;
    private double verifyDevTime;
    private String connectType;
    private double networkingTime;
    private long rtspStart;
    private long rtspEnd;
    private long rtspNegoStart;
    private long rtspNegoEnd;
    /**
     * End timestamps pair with start fields in report. With a start set but its end left at 0, the
     * logged duration is minus the start divided by 1000.
     */
    private long channelSetupEnd;
    private long bothConnectEnd;
    private long mediacodecStart;
    private long mediacodecEnd;
    private long displayStart;
    private long displayEnd;
    // Pause and Play
    private long pauseStart;
    private long pauseEnd;
    private long playStart;
    private long playEnd;
    // First frame and end-to-end
    private long firstFrameCollectStart;
    private long firstFrameCollectEnd;
    private long firstFrameSendStart;
    private long firstFrameSendEnd;
    private long e2eEnd;
    /**
     * Each entry takes the logger instance when it is constructed, and report is its only user
     * here.
     */
    private Logger logger = Logger.getInstance();

    public final void setConnectStart(long startConnectTime) {
        this.connectStart = startConnectTime;
    }

    public final void setDisplayStart(long displayStart) {
        this.displayStart = displayStart;
    }

    public final void setMediacodecStart(long mediacodecStart) {
        this.mediacodecStart = mediacodecStart;
    }

    public final void setPauseStart(long pauseStart) {
        this.pauseStart = pauseStart;
    }

    public final void setPlayStart(long playStart) {
        this.playStart = playStart;
    }

    public final void setRtspStart(long rtspStart) {
        this.rtspStart = rtspStart;
    }

    public final void setRtspNegoStart(long rtspNegoStart) {
        this.rtspNegoStart = rtspNegoStart;
    }

    public final void setVerifyDevTime(double time) {
        this.verifyDevTime = time;
    }

    // Logs the collected timings; millisecond timestamps are converted to seconds.
    public final void report() {
        // The first line prints the three scan and group durations unchanged.
        logger.info("Torrinia-CastPlusEntry", "Cast plus entry: " +
                "scan1stDevTime:" + scan1stDevTime + ",createGroupTime:" + createGroupTime + ",addMemberTime:" + addMemberTime);

        // Example: connectStart 10000 and innerConnectStart 12500 give (12500 - 10000) / 1000.0 =
        // 2.5. The double literal keeps the fraction that integer division would drop.
        double DDMPConnectTime = (innerConnectStart - connectStart) / 1000.0;
        logger.info("Torrinia-CastPlusEntry", "Cast plus entry: " +
                "DDMP connect time:" + DDMPConnectTime + ",channelTime:" + channelTime + ",channelType:" + channelType +
                ",handshakeTime:" + handshakeTime + ",verifyDevTime:" + verifyDevTime + ",connectType:" + connectType +
                ",networkingTime:" + networkingTime + "(p2pTime:" + p2pTime + ",openSessionTime:" + openSessionTime + ")");

        // RTSP connect and negotiation are separate pairs, so either can be reported without the
        // other.
        double RTSPConnectTime = (rtspEnd - rtspStart) / 1000.0;
        double RTSPNegoTime = (rtspNegoEnd - rtspNegoStart) / 1000.0;
        // Channel setup is measured from innerConnectStart rather than from its own start field,
        // so it lies inside the inner connect span below.
        double channelSetupTime = (channelSetupEnd - innerConnectStart) / 1000.0;
        double createMediacodecTime = (mediacodecEnd - mediacodecStart) / 1000.0;
        double createDisplayTime = (displayEnd - displayStart) / 1000.0;

        // Inner connect runs from innerConnectStart to bothConnectEnd and is printed before the
        // five sub-times in brackets. Those sub-times are not checked to add up to it.
        double innerConnectTime = (bothConnectEnd - innerConnectStart) / 1000.0;
        logger.info("Torrinia-CastPlusEntry", "Cast plus entry: " +
                "inner connect time:" + innerConnectTime + "(RTSPConnectTime:" + RTSPConnectTime + ",RTSPNegoTime:" + RTSPNegoTime +
                ",channelSetupTime:" + channelSetupTime + ",createMediacodecTime:" + createMediacodecTime + 
                ",createDisplayTime:" + createDisplayTime + ")");

        // Both connect spans connectStart to bothConnectEnd, so it covers the DDMP and inner
        // connect figures together.
        double bothConnectTime = (bothConnectEnd - connectStart) / 1000.0;
        logger.info("Torrinia-CastPlusEntry", "Cast plus entry: " +
                "both connect time:" + bothConnectTime);

        double pauseTime = (pauseEnd - pauseStart) / 1000.0;
        double playTime = (playEnd - playStart) / 1000.0;
        double firstFrameCollectTime = (firstFrameCollectEnd - firstFrameCollectStart) / 1000.0;
        double firstFrameSendTime = (firstFrameSendEnd - firstFrameSendStart) / 1000.0;
        // End-to-end also starts at connectStart rather than at a first-frame start. For example,
        // e2eEnd 16000 with connectStart 10000 logs 6.0.
        double e2eTime = (e2eEnd - connectStart) / 1000.0;
        logger.info("Torrinia-CastPlusEntry", "Cast plus entry: " +
                "pauseTime:" + pauseTime + ",playTime:" + playTime + ",firstFrameCollectTime:" + firstFrameCollectTime + 
                ",firstFrameSendTime:" + firstFrameSendTime + ",e2eTime:" + e2eTime);
    }

    /**
     * This returns the raw millisecond timestamp, unlike the converted values in report.
     */
    public final long getFirstFrameCollectEnd() {
        return firstFrameCollectEnd;
    }

    public final long getFirstFrameSendEnd() {
        return firstFrameSendEnd;
    }

    public final void setAddMemberTime(double addMemberTime) {
        this.addMemberTime = addMemberTime;
    }

    public final void setChannelTime(double channelTime) {
        this.channelTime = channelTime;
    }

    public final void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public final void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public final void setCreateGroupTime(double createGroupTime) {
        this.createGroupTime = createGroupTime;
    }

    public final void setFirstFrameCollectEnd(long firstFrameCollectEnd) {
        this.firstFrameCollectEnd = firstFrameCollectEnd;
    }

    public final void setFirstFrameSendEnd(long firstFrameSendEnd) {
        this.firstFrameSendEnd = firstFrameSendEnd;
    }

    public final void setChannelSetupEnd(long channelSetupEnd) {
        this.channelSetupEnd = channelSetupEnd;
    }

    public final void setBothConnectEnd(long bothConnectEnd) {
        this.bothConnectEnd = bothConnectEnd;
    }

    public final void setDisplayEnd(long displayEnd) {
        this.displayEnd = displayEnd;
    }

    public final void setMediacodecEnd(long mediacodecEnd) {
        this.mediacodecEnd = mediacodecEnd;
    }

    public final void setE2eEnd(long e2eEnd) {
        this.e2eEnd = e2eEnd;
    }

    public final void setPauseEnd(long pauseEnd) {
        this.pauseEnd = pauseEnd;
    }

    public final void setPlayEnd(long playEnd) {
        this.playEnd = playEnd;
    }

    public final void setRtspEnd(long rtspEnd) {
        this.rtspEnd = rtspEnd;
    }

    public final void setRtspNegoEnd(long rtspNegoEnd) {
        this.rtspNegoEnd = rtspNegoEnd;
    }

    public final void setHandshakeTime(double handshakeTime) {
        this.handshakeTime = handshakeTime;
    }

    public final void setNetworkingTime(double networkingTime) {
        this.networkingTime = networkingTime;
    }

    public final void setOpenSessionTime(double openSessionTime) {
        this.openSessionTime = openSessionTime;
    }

    public final void setP2pTime(double p2pTime) {
        this.p2pTime = p2pTime;
    }

    public final void setScan1stDevTime(double time) {
        this.scan1stDevTime = time;
    }

    public final void setFirstFrameCollectStart(long firstFrameCollectStart) {
        this.firstFrameCollectStart = firstFrameCollectStart;
    }

    public final void setFirstFrameSendStart(long firstFrameSendStart) {
        this.firstFrameSendStart = firstFrameSendStart;
    }

    /**
     * Setting this changes three figures in report: DDMP connect, channel setup and inner connect.
     */
    public final void setInnerConnectStart(long innerConnectStart) {
        this.innerConnectStart = innerConnectStart;
    }
}
