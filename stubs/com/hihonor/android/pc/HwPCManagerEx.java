package com.hihonor.android.pc;

import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the phone firmware's PC-mode manager. The host has no PC (desktop) mode: casting
 * is never asynchronous, there is no system UI controller to register and no stacks are moved.
 */
public final class HwPCManagerEx {
    private HwPCManagerEx() {
    }

    public static boolean isAsynCastMode() {
        return false;
    }

    public static void registHwSystemUIController(Messenger messenger) throws RemoteException {
    }

    public static void moveStacksToDisplay(int fromDisplayId, int toDisplayId, String reason) throws RemoteException {
    }
}
