package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * State of the sink player reported to a client: position, volumes, errors, tracks and
 * definitions. Senders fill in what they know; the rest keeps its default.
 */
public class NotificationInfo implements Parcelable {
    public static final Parcelable.Creator<NotificationInfo> CREATOR = new Parcelable.Creator<NotificationInfo>() {
        @Override
        public NotificationInfo createFromParcel(Parcel in) {
            return new NotificationInfo(in);
        }

        @Override
        public NotificationInfo[] newArray(int size) {
            return new NotificationInfo[size];
        }
    };

    private int errorCode;
    private String errorDescription;
    private int playerState;
    private int currPosition;
    private int duration;
    private int currentSystemVolume;
    private int maxSystemVolume;
    private int minSystemVolume;
    private boolean isMute;
    private float playRate;
    private int brightness;
    private int loadStatus;
    private int indexInList;
    private String repeatMode;
    private String customData;
    private String audioTrack;
    private ArrayList<String> audioTracks;
    private String subtitleTrack;
    private ArrayList<String> subtitleTracks;
    private CastVideoDefinition videoDefinition;
    private ArrayList<CastVideoDefinition> videoDefinitionList;

    public NotificationInfo() {
    }

    private NotificationInfo(Parcel in) {
        errorCode = in.readInt();
        errorDescription = in.readString();
        playerState = in.readInt();
        currPosition = in.readInt();
        duration = in.readInt();
        currentSystemVolume = in.readInt();
        maxSystemVolume = in.readInt();
        minSystemVolume = in.readInt();
        isMute = in.readBoolean();
        playRate = in.readFloat();
        brightness = in.readInt();
        loadStatus = in.readInt();
        indexInList = in.readInt();
        repeatMode = in.readString();
        customData = in.readString();
        audioTrack = in.readString();
        audioTracks = in.createStringArrayList();
        subtitleTrack = in.readString();
        subtitleTracks = in.createStringArrayList();
        videoDefinition = in.readTypedObject(CastVideoDefinition.CREATOR);
        videoDefinitionList = in.createTypedArrayList(CastVideoDefinition.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorDescription);
        dest.writeInt(playerState);
        dest.writeInt(currPosition);
        dest.writeInt(duration);
        dest.writeInt(currentSystemVolume);
        dest.writeInt(maxSystemVolume);
        dest.writeInt(minSystemVolume);
        dest.writeBoolean(isMute);
        dest.writeFloat(playRate);
        dest.writeInt(brightness);
        dest.writeInt(loadStatus);
        dest.writeInt(indexInList);
        dest.writeString(repeatMode);
        dest.writeString(customData);
        dest.writeString(audioTrack);
        dest.writeStringList(audioTracks);
        dest.writeString(subtitleTrack);
        dest.writeStringList(subtitleTracks);
        dest.writeTypedObject(videoDefinition, flags);
        dest.writeTypedList(videoDefinitionList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getCurrPosition() {
        return currPosition;
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentSystemVolume() {
        return currentSystemVolume;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setPlayerState(int playerState) {
        this.playerState = playerState;
    }

    public void setCurrPosition(int currPosition) {
        this.currPosition = currPosition;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCurrentSystemVolume(int currentSystemVolume) {
        this.currentSystemVolume = currentSystemVolume;
    }

    public void setMaxSystemVolume(int maxSystemVolume) {
        this.maxSystemVolume = maxSystemVolume;
    }

    public void setMinSystemVolume(int minSystemVolume) {
        this.minSystemVolume = minSystemVolume;
    }

    public void setIsMute(boolean isMute) {
        this.isMute = isMute;
    }

    public void setPlayRate(float playRate) {
        this.playRate = playRate;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }

    public void setIndexInList(int indexInList) {
        this.indexInList = indexInList;
    }

    public void setRepeatMode(String repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void setAudioTrack(String audioTrack) {
        this.audioTrack = audioTrack;
    }

    public void setAudioTracks(ArrayList<String> audioTracks) {
        this.audioTracks = audioTracks;
    }

    public void setSubtitleTrack(String subtitleTrack) {
        this.subtitleTrack = subtitleTrack;
    }

    public void setSubtitleTracks(ArrayList<String> subtitleTracks) {
        this.subtitleTracks = subtitleTracks;
    }

    public void setVideoDefinition(CastVideoDefinition videoDefinition) {
        this.videoDefinition = videoDefinition;
    }

    public void setVideoDefinitionList(ArrayList<CastVideoDefinition> videoDefinitionList) {
        this.videoDefinitionList = videoDefinitionList;
    }
}
