/*
 * Extends MediaInfo with server-side item data: item and parent ids, the UPnP class, channel and
 * IPTV values, price, rating and a recordable flag. getMetaData returns a caller-set DIDL-Lite
 * string when one exists, and otherwise assembles the XML from these fields and the inherited
 * ones. writeToParcel serializes everything except metaData in one fixed order. copy builds an
 * equivalent instance through the setters.
 */
package com.hihonor.android.multiscreen.dlna.sdk.common;

import android.os.Parcel;
import android.text.TextUtils;

public class DmsMediaInfo extends MediaInfo {
    private String channelID_type;
    private String channelId;
    private int channelNr;
    private int contentSource;
    protected int deviceId;
    protected int id;
    private String iptvContentid;
    private String iptvUserid;
    protected String itemId;
    protected String itemParentId;
    /**
     * While this stays null, getMetaData builds the XML again from the other fields on every call;
     * it never stores the generated text here.
     */
    private String metaData = null;
    private String price;
    private String programRating;
    /**
     * This is boxed and starts as TRUE. Setting it to null makes getRecordable and writeToParcel
     * throw NullPointerException, because both dereference it.
     */
    private Boolean recordable = Boolean.TRUE;
    protected String upnpClass;

    public int describeContents() {
        return 0;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public String getChannelIdType() {
        return this.channelID_type;
    }

    public int getChannelNr() {
        return this.channelNr;
    }

    public int getContentSource() {
        return this.contentSource;
    }

    public int getDeviceId() {
        return this.deviceId;
    }

    public String getIPTVContentID() {
        return this.iptvContentid;
    }

    public String getIPTVUserID() {
        return this.iptvUserid;
    }

    public int getId() {
        return this.id;
    }

    public String getItemId() {
        return this.itemId;
    }

    public String getItemParentId() {
        return this.itemParentId;
    }

    public String getMetaData() {
        // An explicitly set metaData takes priority even if the other fields have changed since,
        // so the returned XML may not match them.
        if (this.metaData != null) {
            return this.metaData;
        }
        StringBuffer metaStringBuffer = new StringBuffer();
        metaStringBuffer.append("<DIDL-Lite");
        metaStringBuffer.append(" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"");
        metaStringBuffer.append(" xmlns:sec=\"http://www.sec.co.kr/dlna\"");
        metaStringBuffer.append(" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"");
        metaStringBuffer.append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
        metaStringBuffer.append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        metaStringBuffer.append("<item");
        metaStringBuffer.append(" id=\"");
        // An empty or null itemId is written as the literal text null. Otherwise markup characters
        // are escaped, so itemId a&b yields id="a&amp;b"; parentID is handled the same way below.
        metaStringBuffer.append(TextUtils.isEmpty(this.itemId) ? "null" : TextUtils.htmlEncode(this.itemId));
        metaStringBuffer.append("\"");
        metaStringBuffer.append(" parentID=\"");
        metaStringBuffer.append(TextUtils.isEmpty(this.itemParentId) ? "null" : TextUtils.htmlEncode(this.itemParentId));
        metaStringBuffer.append("\"");
        metaStringBuffer.append(" restricted=\"1\"");
        metaStringBuffer.append(">");
        metaStringBuffer.append("<dc:title>");
        // String.valueOf turns a null title into the text null before the escaping step.
        metaStringBuffer.append(TextUtils.htmlEncode(String.valueOf(this.title)));
        metaStringBuffer.append("</dc:title>");
        metaStringBuffer.append("<dc:date>");
        // addDate, upnpClass, size, mimeType and duration are inserted as they are, without
        // escaping; a null String among them appears as null.
        metaStringBuffer.append(this.addDate);
        metaStringBuffer.append("</dc:date>");
        metaStringBuffer.append("<upnp:class>");
        metaStringBuffer.append(this.upnpClass);
        metaStringBuffer.append("</upnp:class>");
        metaStringBuffer.append("<res");
        metaStringBuffer.append(" size=\"");
        metaStringBuffer.append(this.size);
        metaStringBuffer.append("\"");
        metaStringBuffer.append(" protocolInfo=\"");
        // The protocolInfo attribute is filled from the mimeType field.
        metaStringBuffer.append(this.mimeType);
        metaStringBuffer.append("\"");
        metaStringBuffer.append(" duration=\"");
        metaStringBuffer.append(this.duration);
        metaStringBuffer.append("\">");
        // The resource URL becomes the text content of res and is escaped, so a query such as
        // a=1&b=2 becomes a=1&amp;b=2.
        metaStringBuffer.append(TextUtils.htmlEncode(String.valueOf(this.url)));
        metaStringBuffer.append("</res>");
        metaStringBuffer.append("</item>");
        metaStringBuffer.append("</DIDL-Lite>");
        return metaStringBuffer.toString();
    }

    public String getPrice() {
        return this.price;
    }

    public String getProgramRating() {
        return this.programRating;
    }

    public boolean getRecordable() {
        return this.recordable.booleanValue();
    }

    public String getUpnpClass() {
        return this.upnpClass;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelIdType(String channelID_type) {
        this.channelID_type = channelID_type;
    }

    public void setChannelNr(int channelNr) {
        this.channelNr = channelNr;
    }

    public void setContentSource(int contentSource) {
        this.contentSource = contentSource;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setIPTVContentID(String iptvContentid) {
        this.iptvContentid = iptvContentid;
    }

    public void setIPTVUserID(String iptvUserid) {
        this.iptvUserid = iptvUserid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemParentId(String itemParentId) {
        this.itemParentId = itemParentId;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProgramRating(String programRating) {
        this.programRating = programRating;
    }

    public void setRecordable(Boolean recordable) {
        this.recordable = recordable;
    }

    public void setUpnpClass(String upnpClass) {
        this.upnpClass = upnpClass;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Values are written in a fixed order with fixed types, so any reader of this parcel must
        // read them back in exactly this sequence. Adding or moving a field here needs the
        // matching change on the reading side. metaData is not written.
        dest.writeInt(this.id);
        dest.writeInt(this.deviceId);
        dest.writeString(this.itemId);
        dest.writeString(this.upnpClass);
        dest.writeString(this.itemParentId);
        dest.writeString(this.name);
        dest.writeString(this.title);
        // mediaInfoType is written as its toString() text, and recordable below is handled the
        // same way, so both must be non-null here.
        dest.writeString(this.mediaInfoType.toString());
        dest.writeString(this.url);
        dest.writeString(this.mimeType);
        dest.writeString(this.addDate);
        dest.writeString(this.artist);
        dest.writeString(this.iconUri);
        dest.writeString(this.duration);
        dest.writeLong(this.size);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.channelNr);
        dest.writeString(this.channelId);
        dest.writeString(this.price);
        dest.writeString(this.recordable.toString());
        dest.writeInt(this.contentSource);
        dest.writeString(this.programRating);
        dest.writeString(this.channelID_type);
        dest.writeString(this.iptvUserid);
        dest.writeString(this.iptvContentid);
    }

    public DmsMediaInfo copy() {
        // The new instance is built through the setters and covers every field declared in this
        // class plus the inherited ones. References are shared rather than duplicated.
        DmsMediaInfo dmsMediaInfo = new DmsMediaInfo();
        dmsMediaInfo.setAddDate(this.addDate);
        dmsMediaInfo.setArtist(this.artist);
        dmsMediaInfo.setChannelId(this.channelId);
        dmsMediaInfo.setChannelIdType(this.channelID_type);
        dmsMediaInfo.setChannelNr(this.channelNr);
        dmsMediaInfo.setContentSource(this.contentSource);
        dmsMediaInfo.setDeviceId(this.deviceId);
        dmsMediaInfo.setDuration(this.duration);
        dmsMediaInfo.setHeight(this.height);
        dmsMediaInfo.setIconUri(this.iconUri);
        dmsMediaInfo.setId(this.id);
        dmsMediaInfo.setIPTVContentID(this.iptvContentid);
        dmsMediaInfo.setIPTVUserID(this.iptvUserid);
        dmsMediaInfo.setItemId(this.itemId);
        dmsMediaInfo.setItemParentId(this.itemParentId);
        dmsMediaInfo.setMediaInfoType(this.mediaInfoType);
        // metaData is copied as well, so a copy of an instance holding an explicit DIDL-Lite
        // string keeps returning that string.
        dmsMediaInfo.setMetaData(this.metaData);
        dmsMediaInfo.setMimeType(this.mimeType);
        dmsMediaInfo.setName(this.name);
        dmsMediaInfo.setPrice(this.price);
        dmsMediaInfo.setProgramRating(this.programRating);
        dmsMediaInfo.setRecordable(this.recordable);
        dmsMediaInfo.setSize(this.size);
        dmsMediaInfo.setTitle(this.title);
        dmsMediaInfo.setUpnpClass(this.upnpClass);
        dmsMediaInfo.setUrl(this.url);
        dmsMediaInfo.setWidth(this.width);
        return dmsMediaInfo;
    }
}
