/*
 * Holds one dialog button press that arrives from another process. There is no public constructor
 * or setter, so instances come only from CREATOR reading a parcel, and the getters expose what was
 * read.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A button press in a dialog the client showed for this app, with the dialog's type and data.
 */
public class DialogInfo implements Parcelable {
    public static final Parcelable.Creator<DialogInfo> CREATOR = new Parcelable.Creator<DialogInfo>() {
        @Override
        public DialogInfo createFromParcel(Parcel in) {
            return new DialogInfo(in);
        }

        @Override
        public DialogInfo[] newArray(int size) {
            return new DialogInfo[size];
        }
    };

    private int dialogType;
    private int buttonClickEvent;
    private String jsonStringInfo;

    /**
     * Reads the dialog type, the button event and the JSON text in exactly the order writeToParcel
     * writes them; a null string written on the other side comes back as null.
     */
    private DialogInfo(Parcel in) {
        dialogType = in.readInt();
        buttonClickEvent = in.readInt();
        jsonStringInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dialogType);
        dest.writeInt(buttonClickEvent);
        dest.writeString(jsonStringInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDialogType() {
        return dialogType;
    }

    public int getButtonClickEvent() {
        return buttonClickEvent;
    }

    public String getJsonStringInfo() {
        return jsonStringInfo;
    }
}
