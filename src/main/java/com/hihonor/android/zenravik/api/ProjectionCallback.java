/*
 * Callbacks an implementer supplies: onDeviceChanged, onEvent and onRequest are required, onCheck
 * returns true unless overridden, and both deprecated legacy hooks do nothing by default.
 */
package com.hihonor.android.zenravik.api;

public interface ProjectionCallback {

    default boolean onCheck(String str, int i, String str2) {
        return true;
    }

    void onDeviceChanged(int i, ProjectionDevice projectionDevice);

    void onEvent(Event projectionEvent);

    @Deprecated
    default void onLegacyError(int i, int i2, String str, String str2) {
    }

    @Deprecated
    default void onLegacyStatus(int i, String str, String str2, int i2, boolean z) {
    }

    boolean onRequest(int i, String str);
}
