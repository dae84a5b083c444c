/*
 * Seven dialog colours that a client sends across a process boundary. The only constructor reads
 * from a Parcel and is private, so instances come from CREATOR and are read-only afterwards
 * through the getters. The seven ints always travel in the same fixed order.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Colours a client sets for the auth dialogs shown on its behalf.
 */
public class ColorSet implements Parcelable {
    public static final Parcelable.Creator<ColorSet> CREATOR = new Parcelable.Creator<ColorSet>() {
        @Override
        public ColorSet createFromParcel(Parcel in) {
            return new ColorSet(in);
        }

        @Override
        public ColorSet[] newArray(int size) {
            return new ColorSet[size];
        }
    };

    /**
     * Each colour is the int read from the Parcel with no default or range check, so whatever the
     * sender wrote is used as is.
     */
    private int titleColor;
    private int subtitleColor;
    private int dialogBackgroundColor;
    private int buttonColor;
    private int disableButtonColor;
    private int contentTextColor;
    private int dividerColor;

    /**
     * Reads the seven ints in exactly the order writeToParcel writes them. Adding a colour means
     * adding it at the same spot on both sides, or later colours take the wrong values.
     */
    private ColorSet(Parcel in) {
        titleColor = in.readInt();
        subtitleColor = in.readInt();
        dialogBackgroundColor = in.readInt();
        buttonColor = in.readInt();
        disableButtonColor = in.readInt();
        contentTextColor = in.readInt();
        dividerColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A ColorSet passed on from this side arrives with the same seven values in the same
        // order.
        dest.writeInt(titleColor);
        dest.writeInt(subtitleColor);
        dest.writeInt(dialogBackgroundColor);
        dest.writeInt(buttonColor);
        dest.writeInt(disableButtonColor);
        dest.writeInt(contentTextColor);
        dest.writeInt(dividerColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getSubtitleColor() {
        return subtitleColor;
    }

    public int getDialogBackgroundColor() {
        return dialogBackgroundColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getDisableButtonColor() {
        return disableButtonColor;
    }

    public int getContentTextColor() {
        return contentTextColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }
}
