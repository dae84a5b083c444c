/*
 * Singleton that gathers stream quality figures from several setters and packs them all into a
 * HiEventEx on toHiEvent. The setters cover codec type and width, height, frame rate, and jitter,
 * loss, latency and bitrate plus three flags taken from StreamParams. Each value stays -1 until
 * its setter runs, so one report can mix set and unset fields, and reset returns every field to
 * -1. Key names come from HwReflectUtil.getInputKeyName, indices 0 to 14 in a fixed order.
 */
package app.telemetry;

import com.hihonor.android.app.HiEventEx;

import app.event.EventBase;
import app.flags.StreamParams;
import app.torrinia.reporter.EventReporter;
import app.keys.HwReflectUtil;

public final class StreamQualityEvent extends EventBase {
    private static StreamQualityEvent instance;
    private EventReporter stats;
    private int codecType;
    private int width;
    private int height;
    private int frameRate;
    private int bitrate;
    private int latency;
    private int packetLoss;
    private int jitter;
    /**
     * These three flags are shorts: setStreamInfo writes 1 or 0, they are -1 when unset, and
     * putShort reports them.
     */
    private short hasAudio;
    private short hasVideo;
    private short secure;

    private StreamQualityEvent() {
        codecType = -1;
        width = -1;
        height = -1;
        frameRate = -1;
        bitrate = -1;
        latency = -1;
        packetLoss = -1;
        jitter = -1;
        hasAudio = -1;
        hasVideo = -1;
        secure = -1;
        stats = EventReporter.getInstance();
    }

    public static synchronized StreamQualityEvent getInstance() {
        if (instance == null) {
            instance = new StreamQualityEvent();
        }
        return instance;
    }

    public final void reset() {
        this.codecType = -1;
        this.width = -1;
        this.height = -1;
        this.frameRate = -1;
        this.bitrate = -1;
        this.latency = -1;
        this.packetLoss = -1;
        this.jitter = -1;
        this.hasAudio = -1;
        this.hasVideo = -1;
        this.secure = -1;
    }

    /**
     * Width is set together with the codec type, while height has its own setter.
     */
    public final void setCodecInfo(int type, int width) {
        this.codecType = type;
        this.width = width;
    }

    /**
     * params must not be null, since three of its getters are read here.
     */
    public final void setStreamInfo(int jitter, int packetLoss, int latency, int bitrate, StreamParams params) {
        this.jitter = jitter;
        this.packetLoss = packetLoss;
        this.latency = latency;
        this.bitrate = bitrate;
        // hasAudio takes isSecure, hasVideo takes isPaused and secure takes isEncrypted, each
        // stored as 1 for true and 0 for false.
        this.hasAudio = (short) (params.isSecure() ? 1 : 0);
        this.hasVideo = (short) (params.isPaused() ? 1 : 0);
        this.secure = (short) (params.isEncrypted() ? 1 : 0);
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    @Override
    public final HiEventEx toHiEvent() {
        // Keys 11 to 14 carry "1.1", the reporter's info and its two sub events, all read at the
        // time of the call.
        return new HiEventEx(950005002)
                .putInt(HwReflectUtil.getInputKeyName(0), this.codecType)
                .putInt(HwReflectUtil.getInputKeyName(1), this.width)
                .putInt(HwReflectUtil.getInputKeyName(2), this.height)
                .putInt(HwReflectUtil.getInputKeyName(3), this.frameRate)
                .putInt(HwReflectUtil.getInputKeyName(4), this.bitrate)
                .putInt(HwReflectUtil.getInputKeyName(5), this.latency)
                .putInt(HwReflectUtil.getInputKeyName(6), this.packetLoss)
                .putInt(HwReflectUtil.getInputKeyName(7), this.jitter)
                .putShort(HwReflectUtil.getInputKeyName(8), this.hasAudio)
                .putShort(HwReflectUtil.getInputKeyName(9), this.hasVideo)
                .putShort(HwReflectUtil.getInputKeyName(10), this.secure)
                .putString(HwReflectUtil.getInputKeyName(11), String.valueOf(1.1))
                .putString(HwReflectUtil.getInputKeyName(12), this.stats.getEventInfo())
                .putHiEvent(HwReflectUtil.getInputKeyName(13), this.stats.getSubEvent(950005006))
                .putHiEvent(HwReflectUtil.getInputKeyName(14), this.stats.getSubEvent(950005007));
    }
}
