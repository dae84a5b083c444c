/*
 * Kinds of sync failure passed to SyncFailedListener; System is the only constant.
 */
package com.hihonor.android.multiscreen.dlna.sdk.common;

public enum ESyncFailedType {
    System
}
