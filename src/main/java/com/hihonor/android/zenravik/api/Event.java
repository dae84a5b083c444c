/*
 * Defines the base event and the kind tags that let one CREATOR rebuild any of its subclasses.
 * writeToParcel writes the kind from getKind, then the id. Each subclass calls super first and
 * appends its own fields. CREATOR reads the kind and passes the parcel to the matching
 * package-private constructor.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event sent to client apps. The parcel starts with a kind tag so that CREATOR rebuilds the
 * same subclass on the other side.
 */
public class Event implements Parcelable {
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            // Must be read before any constructor runs, since every constructor starts reading at
            // the id.
            int kind = in.readInt();
            switch (kind) {
                case KIND_CONNECTION_STATUS:
                    return new ConnectionStatusEvent(in);
                case KIND_AUTH_REQUEST:
                    return new AuthRequestEvent(in);
                case KIND_ERROR_INFO:
                    return new ErrorInfoEvent(in);
                // Kind 0 and any unknown kind build a plain Event that reads only the id, so each
                // new subclass needs its own case here or it arrives as a plain Event.
                default:
                    return new Event(in);
            }
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Each value must match one subclass's getKind override and its case in CREATOR.
     */
    static final int KIND_EVENT = 0;
    static final int KIND_CONNECTION_STATUS = 1;
    static final int KIND_AUTH_REQUEST = 2;
    static final int KIND_ERROR_INFO = 3;

    private final int eventId;

    public Event(int eventId) {
        this.eventId = eventId;
    }

    protected Event(Parcel in) {
        eventId = in.readInt();
    }

    public int getEventId() {
        return eventId;
    }

    int getKind() {
        return KIND_EVENT;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getKind());
        dest.writeInt(eventId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
