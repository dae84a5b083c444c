/*
 * Holds a media item's fields behind plain getters and setters and writes them to a Parcel so the
 * item can cross a process boundary. No setter checks or converts its value, so each getter
 * returns exactly what was last set, or null and 0 for fields never set. isLocalFile looks only at
 * the URL prefix, and writeToParcel fixes the order in which all twelve fields go out, which any
 * reader has to follow field by field.
 */
package com.hihonor.android.multiscreen.dlna.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media item pushed to a renderer: its URL or local path, names, type and sizes.
 */
public class MediaInfo implements Parcelable {
    protected String name;
    protected String title;
    protected String artist;
    protected String url;
    protected String mimeType;
    protected String addDate;
    protected String iconUri;
    protected String duration;
    protected long size;
    protected int width;
    protected int height;
    /**
     * May stay null; writeToParcel then writes a null string where the type name would go.
     */
    protected EMediaInfoType mediaInfoType;

    /**
     * 0 because the parcel holds only strings and numbers, no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getArtist() {
        return artist;
    }

    public String getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public String getIconUri() {
        return iconUri;
    }

    public EMediaInfoType getMediaInfoType() {
        return mediaInfoType;
    }

    /**
     * A plain item has no DIDL-Lite of its own; DmsMediaInfo builds one.
     */
    public String getMetaData() {
        return null;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    /**
     * A path on this device ("/..." or "file:..."), which has to be published over HTTP before a
     * renderer can fetch it.
     */
    public boolean isLocalFile() {
        return url != null && (url.startsWith("/") || url.startsWith("file:"));
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public void setMediaInfoType(EMediaInfoType mediaInfoType) {
        this.mediaInfoType = mediaInfoType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Prints only the name and type; the url and the other fields stay out of the log line.
     */
    public String toString() {
        return "MediaInfo [name=" + name + ", mediaInfoType=" + mediaInfoType + "]";
    }

    /**
     * The write order is the wire format: six strings, then the type name, then three more
     * strings, then a long and two ints. A reader that swaps two reads shifts every later field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        // The type goes out as its constant name, e.g. "VIDEO". The null check keeps an item with
        // no type from throwing a NullPointerException here.
        dest.writeString(mediaInfoType == null ? null : mediaInfoType.toString());
        dest.writeString(url);
        dest.writeString(mimeType);
        dest.writeString(addDate);
        dest.writeString(artist);
        dest.writeString(iconUri);
        dest.writeString(duration);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
