/*
 * Declares the operations a video encoder offers, implemented by TvVideoEncoder: preparing and
 * releasing, pausing and resuming, bitrate, frame-rate, size and key-frame control, and
 * virtual-display settings. It also holds a display-manager flag read by reflection and a helper
 * that recognizes the unset key-frame interval.
 */
package zenravik.torrinia.encoder;

import app.reflect.ReflectDisplayManager;
import cast.CastMediaFormats;

public interface VideoEncoder2 {
    /**
     * Looked up once by reflection when the interface is initialized.
     */
    public static final int PUBLIC_FLAG = ReflectDisplayManager.getDisplayManagerIntField("VIRTUAL_DISPLAY_FLAG_PUBLIC");

    public boolean prepareVideoEncoder(CastMediaFormats videoFormat, String trackName);

    public boolean suspendVideoEncode();

    public boolean requestIdrFrame();

    public void setDefaultVideoBitrate(int value);

    public boolean updateVideoFps(int fps);

    public void receiveVirtualKeyInputEvent(int keyCode);

    public void releaseVideoEncoder();

    public boolean setVirtualDisplayDpi(int dpi);

    public void setVideoBitrateByTemperature(boolean flag);

    public boolean setVideoIframeInterval(float interval);

    public void adjustDefaultVideoBitrate();

    public boolean resumeVideoEncoder();

    public boolean setSliceNum(int value);

    public boolean setVirtualDisplayType(int type);

    public int getMaxVideoBitrate();

    public void setMinMaxVideoBitrate(int start, int end);

    public boolean setVideoEncoderBitrate(int value);

    public boolean setVideoEncoderType(String mimeType);

    public int getMinVideoBitrate();

    public boolean setVirtualDisplayName(String name);

    public int getCurrVideoBitrate();

    public boolean setVideoEncoderWidthHeight(int width, int height, int format);

    public boolean setVideoEncoderWidthHeightByRate(double factor);

    public boolean setVideoEncoderDeltaBitrate();

    /**
     * Treats any value within 0.0001 of -1 as the unset marker rather than testing float equality;
     * for example, -1.00005 counts as unset while -0.999 does not.
     */
    static public boolean isIframeIntervalUnset(float interval) {
        return Math.abs(interval - -1.0F) <= 0.0001F;
    }
}
