/*
 * Adapter chosen when ro.hardware starts with "mt": it takes a four-digit chip name from
 * ro.board.platform and uses it to pick which extra encoder keys to register and which QP limits
 * to write. initKeys runs at construction, filling the static specialKeys and then merging them
 * into the shared supported set. configureFormat and handleSetting later read those sets, so their
 * output depends on the chip matched there. Sink frame rate and bitrate are forced to fixed values
 * whatever the input.
 */
package com.hihonor.android.zenravik.torrinia.media.encoder.PlatformAdapter;

import app.flags.StreamParams;
import app.keys.HwReflectUtil;
import app.logging.LogMessages;
import zenravik.util.Logger;

import android.media.MediaFormat;

import java.util.HashSet;

public final class MtkAdapter extends AdapterManager.BaseAdapter {
    private static final Logger logger = Logger.getInstance();
    /**
     * Read once at class load; characters 2 to 5 identify the chip in initKeys and handleSetting.
     */
    private static final String boardPlatform = HwReflectUtil.getSystemPropertyOrDefault("ro.board.platform", "unknown");

    @Override
    public final void processSinkVideo(StreamParams streamParams) {
        streamParams.setFps(30);
        logger.info("TorriNia-M-MTKAdapter", "processSinkVideo adjust to asymmetric");
    }

    @Override
    public final void processSinkBitrate(StreamParams streamParams, int screenWidth, int screenHeight, int pixelsPerInch) {
        // Target, minimum and maximum bitrate are all pinned to 1,000,000, so the screen size and
        // pixel density arguments have no effect.
        streamParams.setBitrate(1000000);
        streamParams.setMinBitrate(1000000);
        streamParams.setMaxBitrate(1000000);
        logger.info("TorriNia-M-MTKAdapter", "processSinkBitrate adjust to asymmetric ");
    }

    @Override
    public final void handleSetting(int scene, MediaFormat format, String key, Number value) {
        // Scene 4 and scenes 5, 1001 and 1002 have their own handling; any other scene is only
        // logged.
        switch (scene) {
            case 4: // HiCar
                logger.debug("TorriNia-M-MTKAdapter", "handleHicarSetting in, key: " + key);
                // Written directly without the support check, and only for a Long value; other
                // Number types are logged and dropped.
                if (key.equals("repeat-previous-frame-after")) {
                    if (value instanceof Long) {
                        format.setLong(key, (Long) value);
                        return;
                    }
                    logger.error("TorriNia-M-MTKAdapter", "ERROR: please set Long value!");
                    return;
                }
                if (key.equals("vendor.mtk.IPQPDelta")) {
                    AdapterManager.getInstance();
                    // The value is fixed at 52 whatever the caller passed, and is applied only if
                    // the chip registered this key.
                    AdapterManager.setIntIfSupported(format, key, 52);
                    return;
                }

                logger.info("TorriNia-M-MTKAdapter", "HICAR do not support this key.");
                return;
            case 5: // PC
            case 1001:
            case 1002:
                logger.debug("TorriNia-M-MTKAdapter", "handlePCSetting in, key: " + key);
                switch (key) {
                    case "repeat-previous-frame-after":
                        AdapterManager.getInstance();
                        // Adds 4500 to the caller's value, e.g. 10000 becomes 14500; value must be
                        // a Long, since the cast throws ClassCastException for other Number types.
                        AdapterManager.setLongIfSupported(format, key, 4500 + (Long) value);
                        return;
                    case "profile":
                        AdapterManager.getInstance();
                        AdapterManager.setIntIfSupported(format, key, 2);
                        return;
                    case "level":
                        AdapterManager.getInstance();
                        AdapterManager.setIntIfSupported(format, key, 4096);
                        return;
                    // Both QP-min keys get 24 only on chip 6897, the only branch of initKeys that
                    // registers them; on other chips nothing is written.
                    case "video-qp-min":
                    case "vendor.mtk.venc.dynamic.qpbound.avg-qp-min":
                        if (boardPlatform.substring(2, 6).equals("6897")) {
                            AdapterManager.getInstance();
                            AdapterManager.setIntIfSupported(format, key, 24);
                            return;
                        }
                        return;
                    default:
                        logger.info("TorriNia-M-MTKAdapter", "PC do not support this key.");
                        return;
                }
            default:
                LogMessages.infoConcatInt("handle nothing in this scene: ", scene, logger, "TorriNia-M-MTKAdapter");
        }
    }

    @Override
    final MediaFormat configureFormat(MediaFormat format) {
        logger.info("TorriNia-M-MTKAdapter", "handlePlatformConfiguration in.");
        // Written unconditionally and without isKeySupported, as are all values set below.
        format.setInteger("isWfdVideo", 1);
        HashSet specialKeys = AdapterManager.BaseAdapter.specialKeys;
        // The first key group fully present in specialKeys wins: MaxQP/MinQP from chips 6853 and
        // 6885, the I/P QP bounds from 6895 and 6983, then the 6897 group.
        if (specialKeys.size() != 0) {
            logger.info("TorriNia-M-MTKAdapter", "handleSpecificConfiguration in.");
            if (specialKeys.contains("vendor.mtk.MaxQP") && specialKeys.contains("vendor.mtk.MinQP")) {
                format.setInteger("vendor.mtk.MaxQP", 36);
                format.setInteger("vendor.mtk.MinQP", 24);
            } else if (specialKeys.contains("video-qp-i-min") && specialKeys.contains("video-qp-i-max") && specialKeys.contains("video-qp-p-min") && specialKeys.contains("video-qp-p-max")) {
                format.setInteger("video-qp-i-min", 24);
                format.setInteger("video-qp-i-max", 36);
                format.setInteger("video-qp-p-min", 24);
                format.setInteger("video-qp-p-max", 36);
            } else if (specialKeys.contains("video-qp-max") && specialKeys.contains("video-qp-min") && specialKeys.contains("vendor.mtk.venc.dynamic.qpbound.avg-qp-enabled") && specialKeys.contains("vendor.mtk.venc.dynamic.qpbound.avg-qp-max") && specialKeys.contains("vendor.mtk.venc.dynamic.qpbound.avg-qp-min") && specialKeys.contains("vendor.mtk.ext.venc.qp.limiter.i-frame-qp-limiter") && specialKeys.contains("vendor.mtk.ext.venc.highquality.feature-on")) {
                String mimeType = format.getString("mime");
                logger.info("TorriNia-M-MTKAdapter", "handleSpecificConfiguration mimeType=" + mimeType);
                // The 6897 limits apply only to HEVC; for other MIME types no QP key is set,
                // though low latency is still enabled below.
                if ("video/hevc".equals(mimeType)) {
                    format.setInteger("video-qp-max", 36);
                    format.setInteger("video-qp-min", 12);
                    format.setInteger("vendor.mtk.venc.dynamic.qpbound.avg-qp-enabled", 1);
                    format.setInteger("vendor.mtk.venc.dynamic.qpbound.avg-qp-max", 30);
                    format.setInteger("vendor.mtk.venc.dynamic.qpbound.avg-qp-min", 12);
                    format.setInteger("vendor.mtk.ext.venc.qp.limiter.i-frame-qp-limiter", 3);
                    format.setInteger("vendor.mtk.ext.venc.highquality.feature-on", 1);
                }
            } else {
                logger.error("TorriNia-M-MTKAdapter", "ERROR: can not find support I/P QP key!");
            }
            // Reached whenever specialKeys is non-empty, including when no QP group matched and
            // the error was logged.
            format.setInteger("vendor.mtk.LowLatency", 1);
        }
        return format;
    }

    @Override
    protected final void initKeys() {
        super.initKeys();
        addSupportedKey("isWfdVideo");
        String chipName;
        // Requires at least six characters, since substring(2, 6) throws otherwise; "mt6897" gives
        // "6897", and the "unknown" fallback gives "know", which takes the default branch.
        chipName = boardPlatform.substring(2, 6);
        switch (chipName) {
            case "6853":
            case "6885":
                specialKeys.add("profile");
                specialKeys.add("level");
                specialKeys.add("repeat-previous-frame-after");
                specialKeys.add("vendor.mtk.IPQPDelta");
                specialKeys.add("vendor.mtk.LowLatency");
                specialKeys.add("vendor.mtk.MaxQP");
                specialKeys.add("vendor.mtk.MinQP");
                // Merges the keys just added into the shared supported set so that set*IfSupported
                // accepts them.
                super.addSpecialParams();
                return;
            case "6897":
                specialKeys.add("video-qp-max");
                specialKeys.add("video-qp-min");
                specialKeys.add("vendor.mtk.venc.dynamic.qpbound.avg-qp-enabled");
                specialKeys.add("vendor.mtk.venc.dynamic.qpbound.avg-qp-max");
                specialKeys.add("vendor.mtk.venc.dynamic.qpbound.avg-qp-min");
                specialKeys.add("vendor.mtk.ext.venc.qp.limiter.i-frame-qp-limiter");
                specialKeys.add("vendor.mtk.ext.venc.highquality.feature-on");
                super.addSpecialParams();
                return;
            case "6895":
            case "6983":
                specialKeys.add("profile");
                specialKeys.add("level");
                specialKeys.add("repeat-previous-frame-after");
                specialKeys.add("vendor.mtk.IPQPDelta");
                specialKeys.add("vendor.mtk.LowLatency");
                specialKeys.add("video-qp-i-min");
                specialKeys.add("video-qp-i-max");
                specialKeys.add("video-qp-p-min");
                specialKeys.add("video-qp-p-max");
                super.addSpecialParams();
                return;
            default:
                logger.info("TorriNia-M-MTKAdapter", "no special params need to be added.");
                // Merges specialKeys even though this branch adds none; if the set is empty, the
                // supported keys stay as they are.
                super.addSpecialParams();
        }
    }
}
