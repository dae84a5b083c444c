package com.hihonor.android.multiscreen.dlna.sdk.common;

/**
 * Transport state of a renderer as the SDK reports it; TRANSITIONING on the wire is BUFFERING here.
 */
public enum ETransportState {
    INVALID,
    STOPPED,
    PLAYING,
    PAUSED_PLAYBACK,
    PAUSED_RECODING,
    BUFFERING,
    NO_MEDIA_PRESENT
}
