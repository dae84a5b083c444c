/*
 * Adapter chosen when ro.hardware starts with "DEPRECATED": it registers the base keys plus
 * repeat-frame and vendor crop, scale and QP keys in the shared supported set, writes the repeat
 * interval straight onto the format, and leaves formats and per-scene settings otherwise
 * unchanged.
 */
package com.hihonor.android.zenravik.torrinia.media.encoder.PlatformAdapter;

import zenravik.util.Logger;

import android.media.MediaFormat;

public final class DeprecatedAdapter extends AdapterManager.BaseAdapter {
    private static final Logger logger = Logger.getInstance();

    @Override
    public final void applyRepeatInterval(MediaFormat format, Long intervalTime) {
        // instanceof is false for null, so a null interval leaves the key unset instead of failing
        // on unboxing.
        if (intervalTime instanceof Long) {
            format.setLong("repeat-previous-frame-after", intervalTime);
        }
    }

    @Override
    public final void handleSetting(int scene, MediaFormat format, String key, Number value) {
    }

    @Override
    final MediaFormat configureFormat(MediaFormat format) {
        logger.info("TorriNia-M-DeprecatedAdapter", "DEPRECATED platform has no unique configuration.");
        return format;
    }

    @Override
    protected final void initKeys() {
        super.initKeys();
        // Already a base key; adding it to the set again has no effect.
        addSupportedKey("bitrate-mode");
        addSupportedKey("repeat-previous-frame-after");
        addSupportedKey("vendor.deprecated.SceneMode");
        addSupportedKey("vendor.deprecated.CropBottom");
        addSupportedKey("vendor.deprecated.CropLeft");
        addSupportedKey("vendor.deprecated.CropRight");
        addSupportedKey("vendor.deprecated.CropTop");
        addSupportedKey("vendor.deprecated.EnableCropping");
        addSupportedKey("vendor.deprecated.EnableScaling");
        addSupportedKey("vendor.deprecated.MaxQP");
        addSupportedKey("vendor.deprecated.MinQP");
        addSupportedKey("vendor.deprecated.ScaledHeight");
        addSupportedKey("vendor.deprecated.ScaledWidth");
    }
}
