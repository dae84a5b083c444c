/*
 * Describes an online-status change for a device: the kind of change, the match scope it applies
 * to, and the device's current list of OnlineType values. It is immutable once built. It is
 * parcelled as two enum ordinals followed by a typed list, which is the order the private Parcel
 * constructor reads them back. Both nested enums decode out-of-range ordinals to their first
 * constant instead of null, unlike DeviceChangeType in DeviceChangeNotification.
 */
package com.hihonor.devicemanager.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.OnlineType;

import java.util.List;

public class OnlineStatusChangeInfo implements Parcelable {
    private final OnlineStatusChangeType onlineStatusChangeType;

    private final NotificationMatchType notificationMatchType;

    /**
     * The list is kept by reference as passed in, and the getter returns that same list, so
     * changes made through either side are visible in this object.
     */
    private final List<OnlineType> curOnlineType;

    public OnlineStatusChangeInfo(OnlineStatusChangeType onlineStatusChangeType,
            NotificationMatchType notificationMatchType,
            List<OnlineType> curOnlineType) {
        this.onlineStatusChangeType = onlineStatusChangeType;
        this.notificationMatchType = notificationMatchType;
        this.curOnlineType = curOnlineType;
    }

    private OnlineStatusChangeInfo(Parcel in) {
        onlineStatusChangeType = in.readParcelable(getClass().getClassLoader());
        notificationMatchType = in.readParcelable(getClass().getClassLoader());
        // createTypedArrayList rebuilds the elements with OnlineType.CREATOR into a new ArrayList.
        // A null list written by writeTypedList comes back as null, not as an empty list.
        curOnlineType = in.createTypedArrayList(OnlineType.CREATOR);
    }

    public static final Parcelable.Creator<OnlineStatusChangeInfo> CREATOR =
            new Parcelable.Creator<OnlineStatusChangeInfo>() {
                @Override
                public OnlineStatusChangeInfo createFromParcel(Parcel in) {
                    return new OnlineStatusChangeInfo(in);
                }

                @Override
                public OnlineStatusChangeInfo[] newArray(int size) {
                    return new OnlineStatusChangeInfo[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The raw List return type gives callers unchecked elements; what is stored is the
     * List<OnlineType> held by the field.
     */
    public List getCurOnlineType() {
        return this.curOnlineType;
    }

    public NotificationMatchType getNotificationMatchType() {
        return this.notificationMatchType;
    }

    public OnlineStatusChangeType getOnlineStatusChangeType() {
        return this.onlineStatusChangeType;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // These three writes must mirror the reads in the Parcel constructor: change type first,
        // then match type, then the list. A mismatch would misread every later field.
        out.writeParcelable(onlineStatusChangeType, 0);
        out.writeParcelable(notificationMatchType, 0);
        out.writeTypedList(curOnlineType);
    }

    /**
     * Parcelled by ordinal, so the order of the constants must not change;
     * unknown values are read back as ONLINE.
     */
    public enum OnlineStatusChangeType implements Parcelable {
        /**
         * 设备上线
         */
        ONLINE,
        /**
         * 设备离线
         */
        OFFLINE,
        /**
         * 设备在线信息更新
         */
        UPDATE;

        public static final Parcelable.Creator<OnlineStatusChangeType> CREATOR =
                new Parcelable.Creator<OnlineStatusChangeType>() {
                    @Override
                    public OnlineStatusChangeType createFromParcel(Parcel p) {
                        // For example, ordinal 3 or higher, which none of the three constants has,
                        // decodes to ONLINE instead of null. The getter therefore stays non-null
                        // for any non-negative ordinal.
                        int ordinal = p.readInt();
                        if (ordinal >= OnlineStatusChangeType.values().length) {
                            return OnlineStatusChangeType.ONLINE;
                        }
                        return OnlineStatusChangeType.values()[ordinal];
                    }

                    @Override
                    public OnlineStatusChangeType[] newArray(int nArraySize) {
                        return new OnlineStatusChangeType[nArraySize];
                    }
                };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel p, int i) {
            // Writes only the ordinal, which createFromParcel above reads back; the i flags are
            // unused.
            p.writeInt(ordinal());
        }
    }

    /**
     * Parcelled by ordinal, so the order of the constants must not change;
     * unknown values are read back as MATCH_ALL.
     */
    public enum NotificationMatchType implements Parcelable {
        /**
         * 本地、云端均匹配
         */
        MATCH_ALL,
        /**
         * 本地匹配
         */
        MATCH_NEARBY,
        /**
         * 云端匹配
         */
        MATCH_CLOUD;

        public static final Parcelable.Creator<NotificationMatchType> CREATOR =
                new Parcelable.Creator<NotificationMatchType>() {
                    @Override
                    public NotificationMatchType createFromParcel(Parcel p) {
                        // Same fallback as OnlineStatusChangeType: ordinal 3 or higher becomes
                        // MATCH_ALL, so an unknown scope reads back as MATCH_ALL.
                        int ordinal = p.readInt();
                        if (ordinal >= NotificationMatchType.values().length) {
                            return NotificationMatchType.MATCH_ALL;
                        }
                        return NotificationMatchType.values()[ordinal];
                    }

                    @Override
                    public NotificationMatchType[] newArray(int nArraySize) {
                        return new NotificationMatchType[nArraySize];
                    }
                };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel p, int i) {
            p.writeInt(ordinal());
        }
    }
}
