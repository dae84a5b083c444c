/*
 * Holds the player's current media state on top of the SDK MediaInfo fields. setAllMediaInfo loads
 * everything from an HwMediaInfo for a given client pid, and clsAllMediaInfo resets it to idle
 * with zero pid and volume and null text fields. The single-field setters change only this class's
 * own fields and leave the inherited SDK fields untouched.
 */
package com.hihonor.android.zenravik.player;

import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.zenravik.api.HwMediaInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.hihonor.android.multiscreen.dlna.sdk.common.MediaInfo;

import zenravik.util.Logger;

/**
 * Adds the client pid, volume, position and an zenravik flag to MediaInfo. The SDK mediaInfoType
 * is synced from currMediaType only in setAllMediaInfo and clsAllMediaInfo.
 */
public class PlayerMediaInfo extends MediaInfo {
    private static final String TAG = "PlayerMediaInfo";

    private static Logger sLog = Logger.getInstance();

    private int currClientPid;

    private EHwMediaInfoType currMediaType;

    private String currPosition;

    private int currVolume;

    private boolean isHwZenravik = false;

    public void clsAllMediaInfo() {
        sLog.debug(TAG, "in clsAllMediaInfo");
        currClientPid = 0;
        currMediaType = EHwMediaInfoType.IDLE;
        mediaInfoType = EMediaInfoType.IDLE;
        currPosition = null;
        currVolume = 0;
        isHwZenravik = false;
        setUrl(null);
        setName(null);
        setMimeType(null);
        setTitle(null);
    }

    public int getCurrClientPid() {
        return currClientPid;
    }

    public EHwMediaInfoType getCurrMediaType() {
        return currMediaType;
    }

    public String getCurrPosition() {
        return currPosition;
    }

    public int getCurrVolume() {
        return currVolume;
    }

    public boolean getIsHwZenravik() {
        return isHwZenravik;
    }

    public void setAllMediaInfo(int pid, HwMediaInfo hwMediaInfo, boolean isHwZenravik) {
        currClientPid = pid;
        // hwMediaInfo is dereferenced at once, so it must be non-null; its url, name, title and
        // artist overwrite the inherited fields directly.
        url = hwMediaInfo.getUrl();
        name = hwMediaInfo.getName();
        title = hwMediaInfo.getTitle();
        artist = hwMediaInfo.getArtist();
        currMediaType = hwMediaInfo.getMediaInfoType();
        currVolume = hwMediaInfo.getVolume();
        currPosition = hwMediaInfo.getPosition();
        this.isHwZenravik = isHwZenravik;
        // Only image, audio and video map to an SDK type. For any other value, mediaInfoType keeps
        // what it held before; for example, a call with IDLE after a VIDEO one leaves the SDK type
        // at VIDEO.
        switch (currMediaType) {
            case IMAGE:
                mediaInfoType = EMediaInfoType.IMAGE;
                break;
            case AUDIO:
                mediaInfoType = EMediaInfoType.AUDIO;
                break;
            case VIDEO:
                mediaInfoType = EMediaInfoType.VIDEO;
                break;
            default:
                break;
        }
    }

    public void setCurrClientPid(int pid) {
    	currClientPid = pid;
    }

    public void setCurrMediaType(EHwMediaInfoType type) {
    	currMediaType = type;
    }

    public void setCurrPosition(String position) {
    	currPosition = position;
    }

    public void setCurrVolume(int volume) {
    	currVolume = volume;
    }

    public void setIsHwZenravik(boolean isHwZenravik) {
        this.isHwZenravik = isHwZenravik;
    }
}
