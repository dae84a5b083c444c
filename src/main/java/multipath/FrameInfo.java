package multipath;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The projected display as the remote-control peer needs it to map its input back onto the phone:
 * the virtual display's name, rotation and dpi, the current and the encoded video size, and the
 * display and multi-window modes.
 */
public final class FrameInfo {
    private String displayName;
    private int rotation;
    private int dpi;
    private int currentWidth;
    private int currentHeight;
    private int videoWidth;
    private int videoHeight;
    private int displayMode;
    private int multiWindowMode;

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public final void setCurrentWidth(int currentWidth) {
        this.currentWidth = currentWidth;
    }

    public final void setCurrentHeight(int currentHeight) {
        this.currentHeight = currentHeight;
    }

    public final void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public final void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public final void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public final void setMultiWindowMode(int multiWindowMode) {
        this.multiWindowMode = multiWindowMode;
    }

    /**
     * The form sent to the peer.
     */
    public final String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("displayName", displayName);
            json.put("rotation", rotation);
            json.put("dpi", dpi);
            json.put("currentWidth", currentWidth);
            json.put("currentHeight", currentHeight);
            json.put("videoWidth", videoWidth);
            json.put("videoHeight", videoHeight);
            json.put("displayMode", displayMode);
            json.put("multiWindowMode", multiWindowMode);
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }
}
