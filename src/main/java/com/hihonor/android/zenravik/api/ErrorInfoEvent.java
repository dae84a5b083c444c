/*
 * Sends an error code and its name to client apps as an immutable Event subclass, parcelled after
 * the base kind and id.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;

/**
 * An error report: its type code and a readable name for it.
 */
public class ErrorInfoEvent extends Event {
    private final int errorType;
    private final String errorTypeName;

    public ErrorInfoEvent(int eventId, int errorType, String errorTypeName) {
        super(eventId);
        this.errorType = errorType;
        this.errorTypeName = errorTypeName;
    }

    /**
     * Reached from Event.CREATOR once the kind int has been consumed; super reads the id, then the
     * code and the name are read in writeToParcel's order.
     */
    ErrorInfoEvent(Parcel in) {
        super(in);
        errorType = in.readInt();
        errorTypeName = in.readString();
    }

    @Override
    int getKind() {
        return KIND_ERROR_INFO;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(errorType);
        dest.writeString(errorTypeName);
    }
}
