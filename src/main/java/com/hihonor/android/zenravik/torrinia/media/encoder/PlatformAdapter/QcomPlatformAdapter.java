/*
 * Adapts video encoder settings for one chipset platform, writing sink frame rate and bitrate into
 * StreamParams and scene-specific keys, quantizer bounds, operating rate and a vendor low-latency
 * flag into a MediaFormat. initKeys registers the keys this adapter writes in configureFormat and
 * handleSetting. modifyFormatDefault reads the remaining encoder macroblock budget from a file
 * whose path is looked up by board platform. It compares that budget with what the requested
 * width, height and fps need, and lowers the VideoConfig fps to a listed level when the budget is
 * short. The board platform is read once at class load and shared by every instance.
 */
package com.hihonor.android.zenravik.torrinia.media.encoder.PlatformAdapter;

import app.flags.StreamParams;
import app.keys.HwReflectUtil;
import app.logging.LogMessages;
import zenravik.torrinia.encoder.VideoConfig;
import zenravik.util.Logger;

import android.media.MediaFormat;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public final class QcomPlatformAdapter extends AdapterManager.BaseAdapter {
    private static final String boardPlatform = HwReflectUtil.getSystemPropertyOrDefault("ro.board.platform", "unknown");
    private static final Logger log = Logger.getInstance();

    @Override
    public final void processSinkVideo(StreamParams streamParams) {
        // Sink frame rate is forced to 30 whatever the incoming params hold.
        streamParams.setFps(30);
        log.info("TorriNia-M-QCOMAdapter", "processSinkVideo fps adjust to asymmetric");
    }

    @Override
    public final void processSinkBitrate(StreamParams streamParams, int bitrate, int minBitrate, int maxBitrate) {
        // A bitrate in the inclusive 0.5–20 Mbps window is always applied; the vbr range is
        // applied only when both bounds are in the same window and bracket the bitrate, e.g.
        // 4,000,000 with min 2,000,000 and max 8,000,000 sets all three values.
        if (bitrate >= 500000 && bitrate <= 20000000) {
            if (minBitrate >= 500000 && maxBitrate <= 20000000 && bitrate >= minBitrate && bitrate <= maxBitrate) {
                log.info("TorriNia-M-QCOMAdapter", "Sink vbr-min " + minBitrate + " vbr-max " + maxBitrate);
                streamParams.setMinBitrate(minBitrate);
                streamParams.setMaxBitrate(maxBitrate);
            } else {
                // An invalid range with any nonzero bound rejects the whole request before the
                // bitrate is set; both bounds zero means no range was requested, so the bitrate
                // alone is applied.
                if (minBitrate != 0 || maxBitrate != 0) {
                    log.error("TorriNia-M-QCOMAdapter", "Sink bitrate illegal " + bitrate + " min " + minBitrate + " max " + maxBitrate);
                    return;
                }
                log.info("TorriNia-M-QCOMAdapter", "Sink vbr range not setting, vbr-min and vbr-max using default value");
            }
            LogMessages.infoConcatInt("Sink bitrate ", bitrate, log, "TorriNia-M-QCOMAdapter");
            streamParams.setBitrate(bitrate);
            return;
        }
        // With the bitrate outside the window, a valid range supplies its midpoint instead, e.g.
        // min 1,000,000 and max 3,000,000 give 2,000,000; otherwise nothing is written.
        if (minBitrate >= 500000 && maxBitrate <= 20000000 && minBitrate <= maxBitrate) {
            streamParams.setBitrate(Math.round((minBitrate + maxBitrate) / 2.0f));
            streamParams.setMinBitrate(minBitrate);
            streamParams.setMaxBitrate(maxBitrate);
        }
        log.info("TorriNia-M-QCOMAdapter", "processSinkBitrate adjust to asymmetric ");
    }

    @Override
    public final void handleSetting(int scene, MediaFormat mediaFormat, String key, Number number) {
        // This scene passes the caller's value through for quantizer keys, so the cast throws
        // ClassCastException if number is not an Integer.
        if (scene == 4) {
            log.debug("TorriNia-M-QCOMAdapter", "handleHicarSetting in, key: " + key);
            switch (key) {
                case "video-qp-i-min":
                    mediaFormat.setInteger(key, (Integer) number);
                    return;
                case "video-qp-i-max":
                    mediaFormat.setInteger(key, (Integer) number);
                    return;
                case "video-qp-p-max":
                    mediaFormat.setInteger(key, (Integer) number);
                    return;
                case "video-qp-p-min":
                    mediaFormat.setInteger(key, (Integer) number);
                    return;
                case "repeat-previous-frame-after":
                    // The Long and Float keys are type-checked first; a wrong type is only logged
                    // and the format is left unchanged.
                    if (number instanceof Long) {
                        mediaFormat.setLong(key, (Long) number);
                        return;
                    } else {
                        log.error("TorriNia-M-QCOMAdapter", "ERROR: please set Long value!");
                        return;
                    }
                case "i-frame-interval":
                    if (number instanceof Float) {
                        mediaFormat.setFloat(key, (Float) number);
                        return;
                    } else {
                        log.error("TorriNia-M-QCOMAdapter", "ERROR: please set Float value!");
                        return;
                    }
                default:
                    log.info("TorriNia-M-QCOMAdapter", "HICAR do not support this key.");
                    return;
            }
        } else if (scene == 1001 || scene == 1002 || scene == 5) {
            log.debug("TorriNia-M-QCOMAdapter", "handlePCSetting in, key: " + key);
            switch (key) {
                case "level":
                    AdapterManager.getInstance();
                    AdapterManager.setIntIfSupported(mediaFormat, key, 4096);
                    return;
                case "profile":
                    AdapterManager.getInstance();
                    AdapterManager.setIntIfSupported(mediaFormat, key, 2);
                    return;
                case "repeat-previous-frame-after":
                    AdapterManager.getInstance();
                    AdapterManager.setLongIfSupported(mediaFormat, key, ((Long) number).longValue() + 4500);
                    return;
                default:
                    log.info("TorriNia-M-QCOMAdapter", "PC do not support this key.");
                    return;
            }
        } else {
            LogMessages.infoConcatInt("handle nothing in this scene: ", scene, log, "TorriNia-M-QCOMAdapter");
        }
    }

    @Override
    final MediaFormat configureFormat(MediaFormat mediaFormat) {
        mediaFormat.setInteger("video-qp-i-min", 24);
        mediaFormat.setInteger("video-qp-i-max", 36);
        mediaFormat.setInteger("video-qp-p-min", 24);
        mediaFormat.setInteger("video-qp-p-max", 36);
        String config = SystemPropertiesEx.get("msc.multiscreen.devicecollaboration.config");
        boolean isLite = false;
        // Only the first lite_device entry counts and only the value 1 marks a lite device, e.g.
        // "lite_device:1;foo:2"; a lite_device entry without a colon or with a non-numeric value
        // throws out of this method.
        if (!TextUtils.isEmpty(config)) {
            // The property holds "key:value" entries separated by ';'
            String[] entries = config.replace(" ", "").split(";");
            for (String entry : entries) {
                String[] pair = entry.split(":");
                if ("lite_device".equals(pair[0])) {
                    log.info("TorriNia-M-QCOMAdapter", "is lite " + Integer.valueOf(pair[1]));
                    if (Integer.valueOf(pair[1]).intValue() == 1) {
                        isLite = true;
                    }
                    break;
                }
            }
        }
        // The operating rate is 60 on lite devices, left unset for vendor SKU "crow" so the
        // encoder follows the frame rate, and 120 otherwise.
        if (isLite) {
            mediaFormat.setInteger("operating-rate", 60);
        } else if (AdapterAssistance.vendorSku.equals("crow")) {
            log.info("TorriNia-M-QCOMAdapter", "handlePlatformConfiguration, if OPERATING_RATE not set, it will keep same with FRAME_RATE.");
        } else {
            mediaFormat.setInteger("operating-rate", 120);
        }
        // The low-latency extension is enabled in every branch.
        mediaFormat.setInteger("vendor.qti-ext-enc-low-latency.enable", 1);
        return mediaFormat;
    }

    @Override
    protected final void initKeys() {
        // Base keys are registered first, then the keys this adapter writes.
        super.initKeys();
        addSupportedKey("profile");
        addSupportedKey("level");
        addSupportedKey("operating-rate");
        addSupportedKey("repeat-previous-frame-after");
        addSupportedKey("video-qp-i-min");
        addSupportedKey("video-qp-i-max");
        addSupportedKey("video-qp-p-min");
        addSupportedKey("video-qp-p-max");
        addSupportedKey("vendor.qti-ext-enc-low-latency.enable");
    }

    @Override
    protected final AdapterAssistance.ModifyFormatResultCode modifyFormatDefault(VideoConfig videoConfig) {
        int width = videoConfig.getWidth();
        int height = videoConfig.getHeight();
        int fps = videoConfig.getFps();
        int remainingMBNums;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            String nodePath = null;
            // A missing map or missing entry for the board platform falls through to the -1
            // sentinel below.
            HashMap<String, String> hashMap = AdapterAssistance.platformResourcePaths;
            if (hashMap != null) {
                nodePath = hashMap.get(boardPlatform);
            }
            if (nodePath == null || nodePath == "unknown") {
                log.info("TorriNia-M-QCOMAdapter", "current platform don't have node.");
                remainingMBNums = -1;
            } else {
                fileReader = new FileReader(nodePath);
                bufferedReader = new BufferedReader(fileReader);
                // Only the first line is parsed; an empty file yields a null line, which parseInt
                // rejects with NumberFormatException, caught below. A non-positive count or
                // Integer.MAX_VALUE also becomes -1.
                remainingMBNums = Integer.parseInt(bufferedReader.readLine());
                if (remainingMBNums <= 0 || remainingMBNums >= Integer.MAX_VALUE) {
                    remainingMBNums = -1;
                }
            }
        } catch (IOException | NumberFormatException e) {
            log.error("TorriNia-M-QCOMAdapter", "readRemainingMBNums ERROR EXCEPTION : " + e.toString());
            remainingMBNums = -1;
        } finally {
            // Close failures are only logged and do not change the result.
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e2) {
                LogMessages.errorIoException(e2, new StringBuilder("readRemainingMBNums finally ERROR EXCEPTION : "), log,
                        "TorriNia-M-QCOMAdapter");
            }
        }
        // -1 is the single sentinel for every read or parse failure, and the fps is then left as
        // requested.
        if (remainingMBNums == -1) {
            log.info("TorriNia-M-QCOMAdapter", "castResource read fail, keep the frame rate unchanged");
            return AdapterAssistance.ModifyFormatResultCode.RESULT_CODE_READ_FAIL;
        }
        // Macroblocks are 16x16, so both dimensions are rounded up to a multiple of 16
        int alignedWidth = width % 16 != 0 ? (width / 16 + 1) * 16 : width;
        int alignedHeight = height % 16 != 0 ? (height / 16 + 1) * 16 : height;
        // Needed macroblocks per second, e.g. 1920x1080 at 60 fps aligns to 1920x1088, 120x68 =
        // 8160 macroblocks per frame, times 60 = 489,600.
        int needMBNums = alignedWidth * alignedHeight * fps / 256;
        log.debug("TorriNia-M-QCOMAdapter", "modifyFPSFormat in, needMBNums is " + needMBNums + ", remaningMBNums is " + remainingMBNums);
        // The comparison is strict, so a need exactly equal to the budget still goes on to lower
        // the fps.
        if (needMBNums < remainingMBNums) {
            log.debug("TorriNia-M-QCOMAdapter", "codec resource is enough ,no need to change fps");
            return AdapterAssistance.ModifyFormatResultCode.RESULT_CODE_NO_NEED_CHANGE;
        }
        // Frames per second the budget can carry at this size, e.g. 400,000 remaining macroblocks
        // at 1920x1088 gives 102,400,000 / 2,088,960 = 49 after integer division.
        int supportedFps = remainingMBNums * 16 * 16 / (alignedWidth * alignedHeight);
        // Pick the first frame rate level that the remaining resource can still carry
        int newFps = -1;
        // The scan follows the order of AdapterAssistance.frameRates and takes the first rate
        // strictly below supportedFps.
        for (int frameRate : AdapterAssistance.frameRates) {
            if (supportedFps > frameRate) {
                newFps = frameRate;
                break;
            }
        }
        // No listed rate fits, so the config is left untouched.
        if (newFps == -1) {
            log.error("TorriNia-M-QCOMAdapter", "Notice!!! current codec resource is not enough in any fps level");
            return AdapterAssistance.ModifyFormatResultCode.RESULT_CODE_RESOURCE_NOT_ENOUGH;
        }
        LogMessages.infoConcatInt("Fps will change for codec resource is not enough, newFps is ", newFps, log, "TorriNia-M-QCOMAdapter");
        // The caller's VideoConfig is changed in place.
        videoConfig.setFps(newFps);
        return AdapterAssistance.ModifyFormatResultCode.RESULT_CODE_CHANGED_SUCCESS;
    }
}
