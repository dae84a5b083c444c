/*
 * Holds the parameters of one stream session: codec, frame rate, GOP, bitrate limits, screen and
 * stream sizes, encryption and algorithm ids, feature flags and lists of streams, outputs, tracks
 * and capabilities. It does no checking of its own: each setter stores its argument as given and
 * each getter returns the stored value. clone gives a field-by-field copy, and toString reports
 * only the codec, rate and size fields.
 */
package app.flags;

import com.hihonor.android.zenravik.api.EProjectionMode;

import zenravik.util.Logger;

import java.util.HashSet;
import java.util.LinkedList;

public final class StreamParams implements Cloneable {
    private static final String RTSP_PARAM_INFO = "TorriNia-RTSP-ParamInfo";
    /**
     * Logger
     */
    private static Logger logger = Logger.getInstance();
    /**
     * Unset int fields are 0, except height and width, which start at -1. Fields with no
     * initializer (deviceType, audioCodecs, codecs, fps, gop, version) also default to 0, and
     * projectionMode starts as null.
     */
    private int controlAlgorithmId = 0;
    /**
     * Set and read through setMediaAlgorithmId and getMediaAlgorithmId, next to
     * controlAlgorithmId, which is set the same way.
     */
    private int mediaAlgorithmId = 0;
    private int deviceSubtype = 0;
    private int height = -1;
    private int width = -1;
    private int bitrate = 0;
    private int minBitrate = 0;
    private int maxBitrate = 0;
    private int dpi = 0;
    private int screenHeight = 0;
    private int screenWidth = 0;
    private int fullScreenWidth = 0;
    private int fullScreenHeight = 0;
    /**
     * No initializer, so this reads 0 until setDeviceType is called.
     */
    private int deviceType;
    private int audioCodecs;
    private int mainScreenWidth = 0;
    private int mainScreenHeight = 0;
    private int subScreenWidth = 0;
    private int subScreenHeight = 0;
    private int maxSideLength = 0;
    private int codecs;
    private int fps;
    private int gop;
    private int wifiFrequency = 0;
    private boolean uibcEnabled = false;
    private boolean paused = false;
    private boolean secure = false;
    private boolean encrypted = false;
    /**
     * Audio counts as supported until setAudioSupported(false) is called.
     */
    private boolean audioSupported = true;
    /**
     * Stays 0.0 until setVersion is called.
     */
    private double version;
    /**
     * The three lists are created once per object and handed out directly by their getters.
     * Callers fill them in place.
     */
    private LinkedList<String> streams = new LinkedList<>();
    private LinkedList<String> outputs = new LinkedList<>();
    private LinkedList<String> tracks = new LinkedList<>();
    /**
     * Raw set with no element type, so any object can be added to the instance returned by
     * getCapabilities.
     */
    private HashSet capabilities = new HashSet();
    private int vtpMode = 0;
    private String playerControllerCapability = null;
    private String mediaCapability = null;
    private int asymmetricFlags = 0;
    private boolean dataContainsTimeInfo = false;
    /**
     * Stays null until setProjectionMode is called.
     */
    private EProjectionMode projectionMode;
    /**
     * The source's own settings: its preferred frame rate, its source type and whether features
     * are advertised.
     */
    private int videoFrameRate;
    private int sourceType;
    private boolean featureEnabled;

    /**
     * Returns the live list. Adding to it changes this object and any clone that shares the list.
     */
    public final LinkedList<String> getTracks() {
        return this.tracks;
    }

    public final double getVersion() {
        return this.version;
    }

    public final int getBitrate() {
        return this.bitrate;
    }

    public final int getCodecs() {
        return this.codecs;
    }

    public final int getFps() {
        return this.fps;
    }

    public final int getGop() {
        return this.gop;
    }

    /**
     * -1 means no height has been set. Screen sizes start at 0 instead.
     */
    public final int getHeight() {
        return this.height;
    }

    /**
     * -1 means no width has been set, matching height.
     */
    public final int getWidth() {
        return this.width;
    }

    public final int getWifiFrequency() {
        return this.wifiFrequency;
    }

    public final boolean isAudioSupported() {
        return this.audioSupported;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final boolean isSecure() {
        return this.secure;
    }

    public final boolean isUibcEnabled() {
        return this.uibcEnabled;
    }

    public final boolean isEncrypted() {
        return this.encrypted;
    }

    /**
     * Any non-zero vtpMode counts as supported, including negative values.
     */
    public final boolean isVtpSupported() {
        // Example: vtpMode 2 or -1 gives true, and only 0 gives false.
        return this.vtpMode != 0;
    }

    public final void setAsymmetricFlags(int i) {
        this.asymmetricFlags = i;
    }

    public final void setAudioCodecs(int i) {
        this.audioCodecs = i;
    }

    public final void setControlAlgorithmId(int i) {
        this.controlAlgorithmId = i;
    }

    public final void setDataContainsTimeInfo(boolean z) {
        this.dataContainsTimeInfo = z;
    }

    public final void setDpi(int i) {
        this.dpi = i;
    }

    public final void setFullScreenHeight(int i) {
        this.fullScreenHeight = i;
    }

    public final void setFullScreenWidth(int i) {
        this.fullScreenWidth = i;
    }

    public final void setMainScreenHeight(int i) {
        this.mainScreenHeight = i;
    }

    public final void setMainScreenWidth(int i) {
        this.mainScreenWidth = i;
    }

    public final void setMaxSideLength(int i) {
        this.maxSideLength = i;
    }

    public final void setMaxBitrate(int i) {
        this.maxBitrate = i;
    }

    public final int getAsymmetricFlags() {
        return this.asymmetricFlags;
    }

    public final void setMediaAlgorithmId(int i) {
        this.mediaAlgorithmId = i;
    }

    public final int getAudioCodecs() {
        return this.audioCodecs;
    }

    public final void setMediaCapability(String str) {
        this.mediaCapability = str;
    }

    public final void setMinBitrate(int i) {
        this.minBitrate = i;
    }

    public final int getControlAlgorithmId() {
        return this.controlAlgorithmId;
    }

    public final boolean isDataContainsTimeInfo() {
        return this.dataContainsTimeInfo;
    }

    public final void setPlayerControllerCapability(String str) {
        this.playerControllerCapability = str;
    }

    public final int getDpi() {
        return this.dpi;
    }

    public final void setProjectionMode(EProjectionMode eProjectionMode) {
        this.projectionMode = eProjectionMode;
    }

    public final void setScreenHeight(int i) {
        this.screenHeight = i;
    }

    /**
     * Returns the live set, which a clone shares with the object it was copied from.
     */
    public final HashSet getCapabilities() {
        return this.capabilities;
    }

    public final void setScreenWidth(int i) {
        this.screenWidth = i;
    }

    public final int getFullScreenHeight() {
        return this.fullScreenHeight;
    }

    public final void setDeviceSubtype(int i) {
        this.deviceSubtype = i;
    }

    public final int getFullScreenWidth() {
        return this.fullScreenWidth;
    }

    /**
     * Live list, shared with clones.
     */
    public final LinkedList<String> getStreams() {
        return this.streams;
    }

    public final void setDeviceType(int i) {
        this.deviceType = i;
    }

    /**
     * Live list, shared with clones.
     */
    public final LinkedList<String> getOutputs() {
        return this.outputs;
    }

    public final void setSubScreenHeight(int i) {
        this.subScreenHeight = i;
    }

    public final int getMainScreenHeight() {
        return this.mainScreenHeight;
    }

    public final void setSubScreenWidth(int i) {
        this.subScreenWidth = i;
    }

    public final int getMainScreenWidth() {
        return this.mainScreenWidth;
    }

    /**
     * Clearing the flag is the only way to turn audioSupported off. Setting it to true again
     * restores the default.
     */
    public final void setAudioSupported(boolean z) {
        this.audioSupported = z;
    }

    public final int getMaxSideLength() {
        return this.maxSideLength;
    }

    public final void setPaused(boolean z) {
        this.paused = z;
    }

    public final int getMaxBitrate() {
        return this.maxBitrate;
    }

    public final void setSecure(boolean z) {
        this.secure = z;
    }

    public final int getMediaAlgorithmId() {
        return this.mediaAlgorithmId;
    }

    public final void setUibcEnabled(boolean z) {
        this.uibcEnabled = z;
    }

    public final String getMediaCapability() {
        return this.mediaCapability;
    }

    public final void setEncrypted(boolean z) {
        this.encrypted = z;
    }

    public final int getMinBitrate() {
        return this.minBitrate;
    }

    /**
     * Any value is stored as given, and isVtpSupported reads it as supported unless it is 0.
     */
    public final void setVtpMode(int i) {
        this.vtpMode = i;
    }

    public final String getPlayerControllerCapability() {
        return this.playerControllerCapability;
    }

    public final void setVersion(double d) {
        this.version = d;
    }

    /**
     * May return null when no mode has been set.
     */
    public final EProjectionMode getProjectionMode() {
        return this.projectionMode;
    }

    public final void setBitrate(int i) {
        this.bitrate = i;
    }

    public final int getScreenHeight() {
        return this.screenHeight;
    }

    public final void setCodecs(int i) {
        this.codecs = i;
    }

    public final int getScreenWidth() {
        return this.screenWidth;
    }

    public final void setFps(int i) {
        this.fps = i;
    }

    public final int getDeviceSubtype() {
        return this.deviceSubtype;
    }

    public final void setGop(int i) {
        this.gop = i;
    }

    public final int getDeviceType() {
        return this.deviceType;
    }

    /**
     * Any value is accepted, including -1, which returns height to its unset state.
     */
    public final void setHeight(int i) {
        this.height = i;
    }

    public final int getSubScreenHeight() {
        return this.subScreenHeight;
    }

    /**
     * Any value is accepted, including -1, which returns width to its unset state.
     */
    public final void setWidth(int i) {
        this.width = i;
    }

    public final int getSubScreenWidth() {
        return this.subScreenWidth;
    }

    public final void setWifiFrequency(int i) {
        this.wifiFrequency = i;
    }

    public final int getVtpMode() {
        return this.vtpMode;
    }

    /**
     * Object.clone copies each field as it stands, so the copy has its own int, boolean and double
     * values but shares the streams, outputs, tracks and capabilities collections with the
     * original.
     */
    @Override
    public final Object clone() {
        StreamParams streamParams;
        try {
            // StreamParams implements Cloneable, which Object.clone requires before it will copy.
            streamParams = (StreamParams) super.clone();
        } catch (CloneNotSupportedException unused) {
            logger.error(RTSP_PARAM_INFO, "isCloneSupported CloneNotSupportedException");
            // If super.clone fails anyway, the caller gets null rather than an exception.
            streamParams = null;
        }
        return streamParams;
    }

    @Override
    public final String toString() {
        // Leaves out audio, security, algorithm, multi-screen and list fields, so two objects with
        // the same text may still differ.
        return "codecs " + this.codecs + ",fps " + this.fps + ",gop " + this.gop + ",bitrate " + this.bitrate + ",min-bitrate " + this.minBitrate + ",max-bitrate " + this.maxBitrate + ",dpi " + this.dpi + ",scr-width " + this.screenWidth + ",scr-height " + this.screenHeight + ",width " + this.width + ",height " + this.height;
    }

    public final void setVideoFrameRate(int i) {
        this.videoFrameRate = i;
    }

    public final void setSourceType(int i) {
        this.sourceType = i;
    }

    public final void setFeatureEnabled(boolean z) {
        this.featureEnabled = z;
    }
}
