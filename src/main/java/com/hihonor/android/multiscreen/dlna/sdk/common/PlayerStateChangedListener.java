/*
 * Callback for player changes in media, playback position, transport state and volume, each
 * delivered as its own info object.
 */
package com.hihonor.android.multiscreen.dlna.sdk.common;

public interface PlayerStateChangedListener {
    void onMediaChanged(MediaInfo mediaInfo);

    void onPositionChanged(PositionInfo positionInfo);

    void onTransportStateChanged(TransportStateInfo transportStateInfo);

    void onVolumeChanged(VolumeInfo volumeInfo);
}
