/*
 * Turns a StreamParams object into video settings that callers read back through getters: sizes,
 * codec MIME type, frame rate, key-frame interval, bitrates, Wi-Fi frequency and a virtual-display
 * DPI. The constructor does all the work. It copies each size pair only when both values are
 * positive and derives the key-frame interval from GOP and fps. It also reads slice and padding
 * flags from a JSON capability string and maps the codec number to a MIME type. When no positive
 * DPI is supplied, a fallback is computed from the device type; four device types need a Context
 * for it, so setContext must be called to replace the value computed without one.
 */
package cast;

import zenravik.util.Logger;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import app.flags.StreamParams;
import app.logging.LogMessages;

import org.json.JSONException;
import org.json.JSONObject;

public final class CastMediaFormats {
    private static final Logger logger = Logger.getInstance();
    private final int deviceType;
    private Context context;
    private final int wifiFrequency;
    /**
     * Key-frame interval in seconds (GOP frames divided by frames per second); the constructor may
     * overwrite this default.
     */
    private float iFrameInterval = 1.0f;
    private int mainScreenHeight = 0;
    private int mainScreenWidth = 0;
    private int fullScreenHeight = 0;
    private int fullScreenWidth = 0;
    private int subScreenWidth = 0;
    private int maxVideoBitrate = 0;
    private int minVideoBitrate = 0;
    /**
     * These defaults give a 1920 by 720 video unless the params carry a positive width and height.
     */
    private int videoHeight = 720;
    private int videoWidth = 1920;
    private int screenHeight = 0;
    private int screenWidth = 0;
    private String videoCodecType = "video/avc";
    private final int codecType;
    private int defaultVideoBitrate;
    private boolean asymmetricSupport = true;
    private final int videoFps;
    private boolean sliceNumSplice = false;
    private boolean sliceNumAdvance = false;
    /**
     * Supplied DPI, clamped to at least 0; zero means none was given, and getVirtualDisplayDpi
     * then returns defaultDpi instead.
     */
    private int virtualDisplayDpi;
    /**
     * Fallback DPI from computeVirtualDisplayDpi, filled only while virtualDisplayDpi is zero.
     */
    private int defaultDpi = 0;
    private boolean padFpsOptimization = false;

    public CastMediaFormats(StreamParams params) {
        logger.info("TorriNia-M-CastMediaFormats", "CastMediaFormats in, " + params.toString());
        // The value from getDeviceType picks the branch in computeVirtualDisplayDpi and in
        // setContext.
        this.deviceType = params.getDeviceType();
        logger.info("TorriNia-M-CastMediaFormats", LogMessages.concatIntPair("CastMediaFormats in, device: ", this.deviceType, ", subtype ", params.getDeviceSubtype()));
        // Each size pair is taken only when both values are positive, so a half-filled pair keeps
        // the field defaults (0, or 1920 by 720 for the video size).
        if (0 < params.getFullScreenWidth() && 0 < params.getFullScreenHeight()) {
            this.fullScreenWidth = params.getFullScreenWidth();
            this.fullScreenHeight = params.getFullScreenHeight();
        }
        if (0 < params.getMainScreenWidth() && 0 < params.getMainScreenHeight()) {
            this.mainScreenWidth = params.getMainScreenWidth();
            this.mainScreenHeight = params.getMainScreenHeight();
        }
        // Only the width is kept, though the height must also be positive for the width to be
        // taken.
        if (0 < params.getSubScreenWidth() && 0 < params.getSubScreenHeight()) {
            this.subScreenWidth = params.getSubScreenWidth();
        }
        if (0 < params.getWidth() && 0 < params.getHeight()) {
            this.videoWidth = params.getWidth();
            this.videoHeight = params.getHeight();
        }

        if (0 < params.getScreenWidth() && 0 < params.getScreenHeight()) {
            this.screenWidth = params.getScreenWidth();
            this.screenHeight = params.getScreenHeight();
        }

        this.codecType = params.getCodecs();

        // bit 0 set means asymmetric mode is not supported
        this.asymmetricSupport = (params.getAsymmetricFlags() & 1) == 0;

        this.videoFps = params.getFps();
        // GOP -1 is passed on as an interval of -1.0. Otherwise the interval is GOP over fps; for
        // example, GOP 60 at 30 fps gives 2.0. With fps at 0 or below, no division is done and the
        // default of 1.0 stays.
        if (params.getGop() == -1) {
            this.iFrameInterval = -1.0f;
        } else if (0 < params.getFps()) {
            this.iFrameInterval = ((float) params.getGop()) / ((float) params.getFps());
        }

        // Negative bitrate, Wi-Fi frequency and DPI values are all lifted to 0, here and in the
        // lines below.
        this.defaultVideoBitrate = Math.max(params.getBitrate(), 0);

        // Both bitrate limits are taken together or not at all; otherwise both getters return 0.
        if (0 < params.getMinBitrate() && 0 < params.getMaxBitrate()) {
            this.minVideoBitrate = params.getMinBitrate();
            this.maxVideoBitrate = params.getMaxBitrate();
        }

        this.wifiFrequency = Math.max(params.getWifiFrequency(), 0);

        this.virtualDisplayDpi = Math.max(params.getDpi(), 0);

        String negotiationInfo = params.getMediaCapability();
        logger.debug("TorriNia-M-CastMediaFormats", "solveNegotiationParams in, negotiationInfo is " + negotiationInfo);

        // A null capability string leaves the slice and padding flags false.
        if (negotiationInfo == null) {
            logger.info("TorriNia-M-CastMediaFormats", "solveNegotiationParams negotiationInfo is null");
        } else {
            // Keys are read in order, so a JSONException from malformed JSON or a wrongly typed
            // value stops the reading: flags read before it keep their values and later ones keep
            // their false defaults.
            try {
                JSONObject json = new JSONObject(negotiationInfo);
                if (json.has("none_slice")) {
                    json.getBoolean("none_slice");
                }

                if (json.has("slice_num_splice")) {
                    this.sliceNumSplice = json.getBoolean("slice_num_splice");
                }

                if (json.has("slice_num_advance")) {
                    this.sliceNumAdvance = json.getBoolean("slice_num_advance");
                }

                if (json.has("slice_size_splice")) {
                    json.getBoolean("slice_size_splice");
                }

                if (json.has("slice_size_advance")) {
                    json.getBoolean("slice_size_advance");
                }

                if (json.has("max_inputbuffer_size_slice_num")) {
                    json.getInt("max_inputbuffer_size_slice_num");
                }

                if (json.has("max_inputbuffer_size_slice_size")) {
                    json.getInt("max_inputbuffer_size_slice_size");
                }

                if (json.has("pad_fps_optimization")) {
                    this.padFpsOptimization = json.getBoolean("pad_fps_optimization");
                }

            } catch (JSONException e) {
                logger.info("TorriNia-M-CastMediaFormats", "ERROR : solveNegotiationParams, JSONException : " + e.toString());
            }
        }

        // Codec 1 maps to video/avc and 2 to video/hevc; any other value is logged, and the
        // field's video/avc default is kept.
        switch (this.codecType) {
            case 1:
                this.videoCodecType = "video/avc";
                break;
            case 2:
                this.videoCodecType = "video/hevc";
                break;
            default:
                LogMessages.errorConcatInt("ERROR : VideoCodecType is ", this.codecType, logger, "TorriNia-M-CastMediaFormats");
                break;
        }

        // This runs after all fields are set because the DPI branches read the screen and video
        // sizes. For the Context-based device types, context is still null here, so they get 240
        // until setContext runs.
        if (this.virtualDisplayDpi <= 0) {
            this.defaultDpi = computeVirtualDisplayDpi();
        }
    }

    /**
     * Picks a DPI from the device type. It is called only when no positive DPI was supplied.
     */
    private int computeVirtualDisplayDpi() {
        int createVirtualDisplayDpi;
        switch (this.deviceType) {
            case 4:
                // The recommended DPI is the video diagonal in pixels over the screen diagonal in
                // inches, times 1.2, clamped to 120 through 640. Example: a 300 by 200 screen is
                // about 14.2 inches across and a 1920 by 720 video about 2051 pixels, giving about
                // 144.5 times 1.2, or 173.3, which truncates to 173.
                if (this.screenHeight > 0 && this.screenWidth > 0) {
                    LogMessages.debugAppendInt(new StringBuilder("updateDpi in HiCar Scenes by ScreenHeight and ScreenHeight, ScreenWidth is ")
                            .append(this.screenWidth).append(" ScreenHeight is ").append(this.screenHeight)
                            .append("VideoWidth is ").append(this.videoWidth).append(" VideoHeight is "),
                            this.videoHeight, logger, "TorriNia-M-CastMediaFormats");

                    // screen diagonal converted from millimetres to inches
                    double carRation = 25.4;
                    double carInch = Math.sqrt((double) (this.screenHeight * this.screenHeight + this.screenWidth * this.screenWidth)) / carRation;
                    double recommendRange = 1.2;
                    double recommendDpi = (Math.sqrt((this.videoHeight * this.videoHeight + this.videoWidth * this.videoWidth)) / carInch) * recommendRange;

                    logger.debug("TorriNia-M-CastMediaFormats", "getHiCarDpi in, recommendDpi is " + recommendDpi);

                    if (recommendDpi <= 120) {
                        createVirtualDisplayDpi = 120;
                    } else if (recommendDpi >= 640) {
                        createVirtualDisplayDpi = 640;
                    } else {
                        // intValue truncates toward zero, so a recommendation such as 173.9
                        // becomes 173.
                        createVirtualDisplayDpi = Double.valueOf(recommendDpi).intValue();
                    }
                } else {
                    // Without a positive screen width and height, this device type falls back to
                    // 240.
                    createVirtualDisplayDpi = 240;
                    logger.debug("TorriNia-M-CastMediaFormats", "updateDpi, videoWidth or videoHeight is illegal, use HiCar default DPI : " + createVirtualDisplayDpi);
                }
                break;
            case 5:
            case 6:
            case 1001:
            case 1002:
                // Without a Context the fallback is 240. With one, the default display's
                // densityDpi is used, or 320 if no WindowManager is returned.
                if (this.context == null) {
                    createVirtualDisplayDpi = 240;
                    logger.debug("TorriNia-M-CastMediaFormats", "updateDpi, context is illegal, use PC default DPI : " + createVirtualDisplayDpi);
                } else {
                    DisplayMetrics metric = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                    if (windowManager != null) {
                        windowManager.getDefaultDisplay().getMetrics(metric);
                        createVirtualDisplayDpi = metric.densityDpi;
                    } else {
                        createVirtualDisplayDpi = 320;
                    }
                }
                break;
            case 7:
                // Integer math with the multiplication first: 1920 by 1080 gives 160 * 1080 / 1080
                // = 160, and 1920 by 720 gives 115200 / 1080 = 106.
                createVirtualDisplayDpi = 160 * Math.min(this.videoWidth, this.videoHeight) / 1080;
                break;
            default:
                // Every other device type gets 320.
                createVirtualDisplayDpi = 320;
                break;
        }
        LogMessages.infoConcatInt("virtualDisplayDpi is : ", createVirtualDisplayDpi, logger, "TorriNia-M-CastMediaFormats");
        return createVirtualDisplayDpi;
    }

    public final int getDefaultVideoBitrate() {
        return this.defaultVideoBitrate;
    }

    public final int getFullScreenHeight() {
        logger.debug("TorriNia-M-CastMediaFormats", "getFullScreenHeight, VideoHeight is " + this.fullScreenHeight);
        return this.fullScreenHeight;
    }

    public final int getFullScreenWidth() {
        logger.debug("TorriNia-M-CastMediaFormats", "getFullScreenWidth, VideoWidth is " + this.fullScreenWidth);
        return this.fullScreenWidth;
    }

    public final float getIFrameInterval() {
        return this.iFrameInterval;
    }

    public final int getMainScreenHeight() {
        logger.debug("TorriNia-M-CastMediaFormats", "getMainScreenHeight, VideoHeight is " + this.mainScreenHeight);
        return this.mainScreenHeight;
    }

    public final int getMainScreenWidth() {
        logger.debug("TorriNia-M-CastMediaFormats", "getMainScreenWidth, VideoWidth is " + this.mainScreenWidth);
        return this.mainScreenWidth;
    }

    public final int getMaxVideoBitrate() {
        return this.maxVideoBitrate;
    }

    public final int getMinVideoBitrate() {
        return this.minVideoBitrate;
    }

    public final int getWifiFrequency() {
        return this.wifiFrequency;
    }

    public final int getSubScreenWidth() {
        logger.debug("TorriNia-M-CastMediaFormats", "getSubScreenWidth, VideoWidth is " + this.subScreenWidth);
        return this.subScreenWidth;
    }

    public final String getVideoCodecType() {
        logger.debug("TorriNia-M-CastMediaFormats", "getVideoCodecType, VideoCodecType is " + this.videoCodecType);
        return this.videoCodecType;
    }

    public final int getVideoFps() {
        logger.debug("TorriNia-M-CastMediaFormats", "getVideoFps, VideoFps is " + this.videoFps);
        return this.videoFps;
    }

    public final int getVideoHeight() {
        logger.debug("TorriNia-M-CastMediaFormats", "getVideoHeight, VideoHeight is " + this.videoHeight);
        return this.videoHeight;
    }

    public final int getVideoWidth() {
        logger.debug("TorriNia-M-CastMediaFormats", "getVideoWidth, VideoWidth is " + this.videoWidth);
        return this.videoWidth;
    }

    /**
     * A nonzero supplied DPI wins, and after the clamp at 0 that means any positive value;
     * otherwise the computed fallback is returned.
     */
    public final int getVirtualDisplayDpi() {
        if (this.virtualDisplayDpi != 0) {
            LogMessages.debugAppendInt(new StringBuilder("getVirtualDisplayDpi, mVirtualDisplayDpi is "), this.virtualDisplayDpi, logger,
                    "TorriNia-M-CastMediaFormats");
            return this.virtualDisplayDpi;
        }
        LogMessages.debugAppendInt(new StringBuilder("updateDpi, virtualdisplay dpi is "), this.defaultDpi, logger,
                "TorriNia-M-CastMediaFormats");
        return this.defaultDpi;
    }

    public final boolean isAsymmetricSupport() {
        logger.debug("TorriNia-M-CastMediaFormats", "isAsymmetricSupport, AsymmetricSupport is " + asymmetricSupport);
        return this.asymmetricSupport;
    }

    public final boolean isPadFpsOptimization() {
        return padFpsOptimization;
    }

    /**
     * True when either slice_num_splice or slice_num_advance was true in the capability JSON.
     */
    public final boolean isSliceNumSupport() {
        return this.sliceNumSplice || this.sliceNumAdvance;
    }

    /**
     * A non-null Context is stored for every device type, but only types 5, 6, 1001 and 1002
     * recompute the fallback DPI with it, and only when no positive DPI was supplied. A null
     * Context is logged, and the one stored before is kept.
     */
    public final void setContext(Context context) {
        logger.debug("TorriNia-M-CastMediaFormats", "setContext in");
        if (context != null) {
            this.context = context;
            if (this.deviceType == 5 || this.deviceType == 6 || this.deviceType == 1001 || this.deviceType == 1002) {
                if (this.virtualDisplayDpi <= 0) {
                    this.defaultDpi = computeVirtualDisplayDpi();
                }
            }
        } else {
            logger.info("TorriNia-M-CastMediaFormats", "ERROR : setContext in, but context is null");
        }
    }
}
