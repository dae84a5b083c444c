/*
 * Holds a media item received from a client: where it lives, what kind it is, its display data and
 * where playback starts. There is no public constructor or setter, so instances come only from
 * CREATOR. The thirteen fields are read in the same order writeToParcel writes them, and a new
 * field has to be added at the same place on both sides.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media item a client asks to play: where it is, what it is and where to start.
 */
public class HwMediaInfo implements Parcelable {
    public static final Parcelable.Creator<HwMediaInfo> CREATOR = new Parcelable.Creator<HwMediaInfo>() {
        @Override
        public HwMediaInfo createFromParcel(Parcel in) {
            return new HwMediaInfo(in);
        }

        @Override
        public HwMediaInfo[] newArray(int size) {
            return new HwMediaInfo[size];
        }
    };

    private String url;
    private String name;
    private String title;
    private String artist;
    /**
     * Travels as a typed object, so a null type survives the round trip as null.
     */
    private EHwMediaInfoType mediaInfoType;
    private int volume;
    /**
     * Position and duration are kept as the strings received; this class does not parse them.
     */
    private String position;
    private String duration;
    private String metaData;
    private String mimeType;
    /**
     * A long written with writeLong, unlike the int volume.
     */
    private long size;
    private String addDate;
    private String iconUri;

    /**
     * Any change to this read order must be mirrored in writeToParcel, or every later field is
     * read from the wrong offset.
     */
    private HwMediaInfo(Parcel in) {
        url = in.readString();
        name = in.readString();
        title = in.readString();
        artist = in.readString();
        mediaInfoType = in.readTypedObject(EHwMediaInfoType.CREATOR);
        volume = in.readInt();
        position = in.readString();
        duration = in.readString();
        metaData = in.readString();
        mimeType = in.readString();
        size = in.readLong();
        addDate = in.readString();
        iconUri = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeTypedObject(mediaInfoType, flags);
        dest.writeInt(volume);
        dest.writeString(position);
        dest.writeString(duration);
        dest.writeString(metaData);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeString(addDate);
        dest.writeString(iconUri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public EHwMediaInfoType getMediaInfoType() {
        return mediaInfoType;
    }

    public int getVolume() {
        return volume;
    }

    public String getPosition() {
        return position;
    }

    public String getDuration() {
        return duration;
    }

    public String getMetaData() {
        return metaData;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getIconUri() {
        return iconUri;
    }
}
