/*
 * Makes the package manager resolve the service action to one component, then hands every bind of
 * that component to the given DeviceManagerServiceStandIn object.
 */
package com.hihonor.devicemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import org.robolectric.shadows.ShadowUserManager;

/** Registers a DMS stand-in as the service its action binds to, with the user unlocked as DeviceManager.connect needs. */
public final class DmsRegistration {
    private DmsRegistration() {
    }

    public static void register(Application app, DeviceManagerServiceStandIn dms) {
        ComponentName dmsName = new ComponentName(DeviceManagerServiceStandIn.PACKAGE_NAME, "DeviceManagerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(dmsName);
        // The filter lets an implicit intent with ACTION resolve to dmsName; the component is
        // added first so the filter has a service to attach to.
        shadowOf(app.getPackageManager()).addIntentFilterForService(dmsName,
                new IntentFilter(DeviceManagerServiceStandIn.ACTION));
        // Any bindService that resolves to dmsName then receives dms as its binder.
        shadowOf(app).setComponentNameAndServiceForBindService(dmsName, dms);
        // The unlocked state is set for the user that owns this process's uid.
        shadowOf(app.getSystemService(UserManager.class)).setUserState(
                UserHandle.getUserHandleForUid(Process.myUid()), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
    }
}
