/*
 * Single callback that reports the type of a sync failure along with its message object.
 */
package com.hihonor.android.multiscreen.dlna.sdk.common;

public interface SyncFailedListener {
    void onFailed(ESyncFailedType eSyncFailedType, SyncFaildMessage syncFaildMessage);
}
