package com.hihonor.android.multiscreen.dlna.sdk.common;

/**
 * Kind of media held by a MediaInfo; IDLE when nothing is set.
 */
public enum EMediaInfoType {
    IDLE,
    IMAGE,
    AUDIO,
    VIDEO,
    FOLDER,
    IMAGE_VIDEO
}
