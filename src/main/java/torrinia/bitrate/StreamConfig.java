/*
 * Mutable holder for the video extension header values. Every field starts at 0 or false and
 * changes only through its setter, except protocolVersion, which only reset changes.
 */
package torrinia.bitrate;

/**
 * Stream config information: the values of the video extension header.
 */
public final class StreamConfig {
    private int protocolVersion = 0;
    private int rotation = 0;
    private boolean hasNavigationBar = false;
    private int displayMode = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int bufferFlags = 0;
    private int qualityLevel = 0;

    public final boolean hasNavigationBar() {
        return hasNavigationBar;
    }

    public final int getProtocolVersion() {
        return protocolVersion;
    }

    public final int getRotation() {
        return rotation;
    }

    public final int getDisplayMode() {
        return displayMode;
    }

    public final int getVideoWidth() {
        return videoWidth;
    }

    public final int getQualityLevel() {
        return qualityLevel;
    }

    public final int getVideoHeight() {
        return videoHeight;
    }

    public final int getBufferFlags() {
        return bufferFlags;
    }

    public final void setHasNavigationBar(boolean hasNavigationBar) {
        this.hasNavigationBar = hasNavigationBar;
    }

    public final void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Sets only protocolVersion, to 257; the other fields keep their values, so reset does not
     * restore the zero defaults.
     */
    public final void reset() {
        protocolVersion = 257;
    }

    public final void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public final void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public final void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public final void setBufferFlags(int bufferFlags) {
        this.bufferFlags = bufferFlags;
    }
}
