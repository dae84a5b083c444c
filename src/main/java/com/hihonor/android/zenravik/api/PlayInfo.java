/*
 * Builds a play request on one side and rebuilds it on the other, carrying settings and items as
 * JSON text. The sender creates it with a media type, fills playerSettings, and adds MediaMetadata
 * items through putMediaMetadata or addMediaMetadataList. writeToParcel writes the type, the
 * settings' JSON text and the items as one JSON array text. The private Parcel constructor parses
 * both texts back and wraps each array element in a new MediaMetadata.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A play request for the sink's own player: the media type, the player settings (keys such as
 * PLAY_START_INDEX or PLAY_SEEK_POSITION) and the list of media items, each a MediaMetadata with
 * keys such as MEDIA_URL.
 */
public class PlayInfo implements Parcelable {
    public static final Parcelable.Creator<PlayInfo> CREATOR = new Parcelable.Creator<PlayInfo>() {
        @Override
        public PlayInfo createFromParcel(Parcel in) {
            return new PlayInfo(in);
        }

        @Override
        public PlayInfo[] newArray(int size) {
            return new PlayInfo[size];
        }
    };

    private final EHwMediaInfoType playMediaType;
    private JSONObject playerSettings = new JSONObject();
    private final List<MediaMetadata> mediaMetadataList = new ArrayList<>();

    public PlayInfo(EHwMediaInfoType playMediaType) {
        this.playMediaType = playMediaType;
    }

    private PlayInfo(Parcel in) {
        playMediaType = in.readTypedObject(EHwMediaInfoType.CREATOR);
        try {
            // A parse error in either string becomes an IllegalArgumentException, so a damaged
            // parcel fails while the PlayInfo is being created.
            playerSettings = new JSONObject(in.readString());
            JSONArray array = new JSONArray(in.readString());
            for (int i = 0; i < array.length(); i++) {
                mediaMetadataList.add(new MediaMetadata(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("malformed PlayInfo", e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedObject(playMediaType, flags);
        dest.writeString(playerSettings.toString());
        dest.writeString(getMediaMetadataArray().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public EHwMediaInfoType getPlayMediaType() {
        return playMediaType;
    }

    /**
     * Returns the live object, so keys put into it are what writeToParcel sends.
     */
    public JSONObject getPlayerSettings() {
        return playerSettings;
    }

    /**
     * Reads an int player setting; an absent one reads as 0.
     */
    public int getInt(String key) {
        return playerSettings.optInt(key);
    }

    /**
     * Adds one media item; an item already in the list is not added twice.
     */
    public void putMediaMetadata(MediaMetadata metadata) {
        // MediaMetadata does not override equals, so contains compares identity: the same object
        // added twice is kept once, but two separate items with equal keys are both kept.
        if (!mediaMetadataList.contains(metadata)) {
            mediaMetadataList.add(metadata);
        }
    }

    public void addMediaMetadataList(List<MediaMetadata> list) {
        for (MediaMetadata metadata : list) {
            putMediaMetadata(metadata);
        }
    }

    public JSONArray getMediaMetadataArray() {
        JSONArray array = new JSONArray();
        for (MediaMetadata metadata : mediaMetadataList) {
            // Puts each item's own JSONObject, not a copy, into a fresh array built on every call.
            array.put(metadata.values);
        }
        return array;
    }

    @Override
    public String toString() {
        return "PlayInfo{type=" + playMediaType + ", settings=" + playerSettings + ", items=" + mediaMetadataList.size() + "}";
    }

    /**
     * One media item of a PlayInfo.
     */
    public class MediaMetadata {
        private final JSONObject values;

        /**
         * MediaMetadata is an inner class, so outside code creates one through an existing
         * PlayInfo, as playInfo.new MediaMetadata().
         */
        public MediaMetadata() {
            this(new JSONObject());
        }

        MediaMetadata(JSONObject values) {
            this.values = values;
        }

        /**
         * Throws IllegalArgumentException for a null key.
         */
        public void putString(String key, String value) {
            try {
                // With Android's JSONObject, a null value removes the key instead of storing null.
                values.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public void setSize(long size) {
            try {
                // Stores the size as a number under MEDIA_SIZE and replaces any earlier size.
                values.put("MEDIA_SIZE", size);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
