// Stand-in for the device-manager SDK's id/value data interface that Property and Event implement
// (vendor SDK piece this tree lacks).
package com.hihonor.devicemanager;

import android.os.Parcelable;

public interface ISimpleGettableData extends Parcelable {
    String obtainId();

    Object obtainValue();

    boolean equal(ISimpleGettableData other);
}
