package com.hihonor.android.os;

import android.os.UserHandle;

/**
 * Stand-in for the phone firmware's UserHandleEx: ALL is Android's own UserHandle.ALL.
 */
public final class UserHandleEx {
    public static final UserHandle ALL = UserHandle.ALL;

    private UserHandleEx() {
    }
}
