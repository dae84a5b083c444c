/*
 * Picks one encoder adapter per process from the ro.hardware property and routes MediaFormat setup
 * through it. Class loading builds the singleton, whose constructor stores the chosen adapter in a
 * static field, and the static helpers then delegate to that adapter. Adapters register the keys
 * they accept into one shared set, and the set*IfSupported helpers drop any key not in it.
 * Platform behaviour lives in BaseAdapter subclasses, which override configureFormat, initKeys and
 * the no-op AdapterCallbacks defaults.
 */
package com.hihonor.android.zenravik.torrinia.media.encoder.PlatformAdapter;

import zenravik.torrinia.encoder.VideoConfig;
import zenravik.util.Logger;

import app.flags.StreamParams;
import app.keys.HwReflectUtil;

import android.media.MediaFormat;

import java.util.HashSet;
import java.util.Set;

public final class AdapterManager {
    protected static final String platform = HwReflectUtil.getSystemPropertyOrDefault("ro.hardware", "unknown");
    private static final Logger logger = Logger.getInstance();
    /**
     * Shared by every adapter as its supportedKeys; it must be initialised before instance below,
     * because building the singleton runs initKeys, which writes into this set.
     */
    private static final HashSet baseKeys = new HashSet();
    private static final AdapterManager instance = new AdapterManager();
    /**
     * Assigned by the singleton's constructor during class initialisation; with no initializer of
     * its own, it keeps that value instead of being reset after instance is built.
     */
    private static BaseAdapter adapter;

    private AdapterManager() {
        adapter = createAdapter();
    }

    /**
     * Prefixes are tested in this order, so a value like "mt6897" yields MtkAdapter and anything
     * unmatched, including the "unknown" fallback, gets DefaultAdapter.
     */
    private static BaseAdapter createAdapter() {
        if (platform.startsWith("mt")) {
            return new MtkAdapter();
        }
        if (platform.startsWith("DEPRECATED")) {
            return new DeprecatedAdapter();
        }
        if (platform.startsWith("qcom")) {
            return new QcomPlatformAdapter();
        }
        return new DefaultAdapter();
    }

    /**
     * Sets the color format, suspended input buffers and priority 0 without the support check,
     * then lets the adapter add platform settings; the adapter is recreated here only if the
     * static field is null.
     */
    public static MediaFormat createBasicMediaFormat(int width, int height, String codecMime) {
        if (adapter == null) {
            adapter = createAdapter();
        }
        BaseAdapter currentAdapter = adapter;
        logger.debug("TorriNia-M-PlatformAdapter", platform + " createBasicMediaFormat in");
        MediaFormat format = MediaFormat.createVideoFormat(codecMime, width, height);
        format.setInteger("color-format", 2130708361);
        format.setInteger("create-input-buffers-suspended", 1);
        format.setInteger("priority", 0);
        return currentAdapter.configureFormat(format);
    }

    public static AdapterManager getInstance() {
        return instance;
    }

    /**
     * Appends a semicolon after each key, e.g. {bitrate, priority} gives "bitrate;priority;" in
     * HashSet iteration order; an empty set gives "".
     */
    public static String getSupportedKeys() {
        StringBuilder keysResult = new StringBuilder();
        if (adapter.supportedKeys.size() != 0) {
            for (String key : (Set<String>) adapter.supportedKeys) {
                keysResult.append(key).append(";");
            }
        }
        return keysResult.toString();
    }

    public static AdapterAssistance.ModifyFormatResultCode modifyFormat(VideoConfig latencyStats) {
        return adapter.modifyFormatDefault(latencyStats);
    }

    /**
     * Unsupported keys are skipped apart from the info log written by isKeySupported, so callers
     * need not check the platform first; the int and long variants below behave the same way.
     */
    public static void setFloatIfSupported(MediaFormat format, String key, float value) {
        if (!adapter.isKeySupported(key)) {
            return;
        }
        format.setFloat(key, value);
    }

    public static void setIntIfSupported(MediaFormat format, String key, int value) {
        if (!adapter.isKeySupported(key)) {
            return;
        }
        format.setInteger(key, value);
    }

    public static void setLongIfSupported(MediaFormat format, String key, long value) {
        if (!adapter.isKeySupported(key)) {
            return;
        }
        format.setLong(key, value);
    }

    /**
     * This and the next three delegates reach AdapterCallbacks defaults that do nothing unless the
     * current adapter overrides them.
     */
    public static void processSinkBitrate(StreamParams streamParams, int screenWidth, int screenHeight, int pixelsPerInch) {
        adapter.processSinkBitrate(streamParams, screenWidth, screenHeight, pixelsPerInch);
    }

    public static void applyRepeatInterval(MediaFormat format, Long intervalTime) {
        adapter.applyRepeatInterval(format, intervalTime);
    }

    public static void handleSetting(int scene, MediaFormat format, String key, Number value) {
        adapter.handleSetting(scene, format, key, value);
    }

    public static void processSinkVideo(StreamParams streamParams) {
        adapter.processSinkVideo(streamParams);
    }

    @Override
    public final String toString() {
        return super.toString() + (adapter == null ? "[adapter is null]" : "[current adapter is " + adapter.getClass().getSimpleName() + "]");
    }

    /**
     * Keys go into the shared static baseKeys set rather than a per-instance set, so keys added by
     * any adapter are visible through every adapter.
     */
    abstract static class BaseAdapter implements AdapterCallbacks {
        protected static final HashSet specialKeys = new HashSet();
        private final Set supportedKeys = baseKeys;

        /**
         * initKeys is overridable, so a subclass override runs here, before the subclass
         * constructor body.
         */
        BaseAdapter() {
            initKeys();
        }

        protected final void addSupportedKey(String key) {
            supportedKeys.add(key);
        }

        /**
         * Merges the static specialKeys, filled by a subclass's initKeys, into the supported set;
         * it has to run after specialKeys is filled.
         */
        protected void addSpecialParams() {
            logger.debug("TorriNia-M-PlatformAdapter", "need add special params: " + (specialKeys.size() != 0));
            supportedKeys.addAll(specialKeys);
        }

        final boolean isKeySupported(String key) {
            if (supportedKeys.contains(key)) {
                return true;
            }
            logger.info("TorriNia-M-PlatformAdapter", AdapterManager.platform + "current platform does not contain this parameter: " + key);
            return false;
        }

        /**
         * Subclass overrides call this first so the eight base keys are present before platform
         * keys are added.
         */
        protected void initKeys() {
            baseKeys.add("bitrate");
            baseKeys.add("color-format");
            baseKeys.add("create-input-buffers-suspended");
            baseKeys.add("frame-rate");
            baseKeys.add("i-frame-interval");
            baseKeys.add("max-fps-to-encoder");
            baseKeys.add("priority");
            baseKeys.add("bitrate-mode");
        }

        /**
         * Used when an adapter does not override it: the config is ignored and
         * RESULT_CODE_NOT_SUPPORT is reported.
         */
        protected AdapterAssistance.ModifyFormatResultCode modifyFormatDefault(VideoConfig latencyStats) {
            logger.debug("TorriNia-M-PlatformAdapter", "the current platform does not need to deal with it, return RESULT_CODE_NOT_SUPPORT");
            return AdapterAssistance.ModifyFormatResultCode.RESULT_CODE_NOT_SUPPORT;
        }

        /**
         * Receives the format after the base settings are applied; its return value is what
         * createBasicMediaFormat hands back.
         */
        abstract MediaFormat configureFormat(MediaFormat format);
    }

    public interface AdapterCallbacks {
        default void processSinkVideo(StreamParams streamParams) {
        }

        default void applyRepeatInterval(MediaFormat format, Long intervalTime) {
        }

        default void processSinkBitrate(StreamParams streamParams, int screenWidth, int screenHeight, int ppi) {
        }

        default void handleSetting(int scene, MediaFormat format, String key, Number value) {
        }
    }

    /**
     * Chosen for unmatched platforms: supports only the base keys and returns formats unchanged.
     */
    static final class DefaultAdapter extends BaseAdapter {
        DefaultAdapter() {
        }

        @Override
        final MediaFormat configureFormat(MediaFormat format) {
            return format;
        }
    }
}
