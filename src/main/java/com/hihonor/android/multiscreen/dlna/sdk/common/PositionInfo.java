/*
 * Mutable holder for a renderer's playback position. All four values are strings kept exactly as
 * set, with no parsing, so callers read times such as relTime as text. clear() lets one instance
 * be reused between position queries.
 */
package com.hihonor.android.multiscreen.dlna.sdk.common;

/**
 * Playback position of a renderer: relative time, track duration, track URI and its metadata.
 */
public class PositionInfo {
    private String relTime;
    private String trackDur;
    private String trackURI;
    private String trackMetaData;

    /**
     * Puts every field back to null, the same state as a new instance, so values from an earlier
     * track cannot leak into the next reading.
     */
    public void clear() {
        relTime = null;
        trackDur = null;
        trackURI = null;
        trackMetaData = null;
    }

    public String getRelTime() {
        return relTime;
    }

    public String getTrackDur() {
        return trackDur;
    }

    public String getTrackMetaData() {
        return trackMetaData;
    }

    public String getTrackURI() {
        return trackURI;
    }

    public void setRelTime(String relTime) {
        this.relTime = relTime;
    }

    public void setTrackDur(String trackDur) {
        this.trackDur = trackDur;
    }

    public void setTrackMetaData(String trackMetaData) {
        this.trackMetaData = trackMetaData;
    }

    public void setTrackURI(String trackURI) {
        this.trackURI = trackURI;
    }

    public String toString() {
        return "PositionInfo [relTime=" + relTime + ", trackDur=" + trackDur + "]";
    }
}
