/*
 * Holds a current volume level, with 0 and 100 published as its bounds.
 */
package com.hihonor.android.multiscreen.dlna.sdk.common;

public class VolumeInfo {
    public static final int MAX_VOLUME = 100;
    public static final int MIN_VOLUME = 0;
    private int currentVolume;

    public void clear() {
        setCurrentVolume(0);
    }

    public int getCurrentVolume() {
        return this.currentVolume;
    }

    public void setCurrentVolume(int currentVolume) {
        // There is no clamping: a value outside MIN_VOLUME..MAX_VOLUME is stored unchanged.
        this.currentVolume = currentVolume;
    }
}
