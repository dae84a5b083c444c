package torrinia.bitrate;

/**
 * Stream config information.
 */
public final class StreamConfig {
    /**
     * Every field starts at zero or false until set.
     */
    private int protocolVersion = 0;
    private int bitrate = 0;
    private boolean enabled = false;
    private int fps = 0;
    private int width = 0;
    private int latency = 0;
    private int qualityLevel = 0;

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getProtocolVersion() {
        return protocolVersion;
    }

    public final int getBitrate() {
        return bitrate;
    }

    public final int getFps() {
        return fps;
    }

    public final int getWidth() {
        return width;
    }

    public final int getQualityLevel() {
        return qualityLevel;
    }

    public final int getLatency() {
        return latency;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setFps(int fps) {
        this.fps = fps;
    }

    public final void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public final void resetProtocolVersion() {
        // No setter takes an arbitrary protocol version; this is the only way to move it from 0,
        // and it always sets 257.
        protocolVersion = 257;
    }

    public final void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setLatency(int latency) {
        this.latency = latency;
    }
}
