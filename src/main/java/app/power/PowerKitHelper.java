/*
 * Wraps a PowerKit instance to request and later release a resource-use grant for a fixed package
 * string. applyResource reports whether the request succeeded, while releaseResource only logs its
 * outcome. Both calls pass the same package string and 65535. A null PowerKit, or a caught
 * RemoteException or SecurityException, turns either call into a logged no-op.
 */
package app.power;

import android.content.Context;
import android.os.RemoteException;

import com.hihonor.android.pgmng.plug.PowerKit;

import zenravik.util.Logger;

public final class PowerKitHelper {
    private static final Logger log = Logger.getInstance();
    private Context context;
    PowerKit powerKit;

    public PowerKitHelper(Context context) {
        this.context = context;
        // Fetched once here; if it is null, every later call just logs and reports false.
        this.powerKit = PowerKit.getInstance();
    }

    public final boolean applyResource() {
        boolean result = false;
        try {
            if (this.powerKit != null) {
                result = this.powerKit.applyForResourceUse(this.context, "com.hihonor.android.zenravik", 65535, 1800000L, "multiCastScreen_zenravik");
            } else {
                log.info("PowerKitUtil", "pgsdk is null");
            }
            // Logged even when powerKit is null, so a res=false line can mean either a refusal or
            // a missing PowerKit.
            log.info("PowerKitUtil", "applyForResourceUse, res=" + result);
        } catch (RemoteException e) {
            log.error("PowerKitUtil", "applyForResourceUse calling powerkit api RemoteException");
        } catch (SecurityException e) {
            log.error("PowerKitUtil", "applyForResourceUse calling powerkit api SecurityException");
        }
        return result;
    }

    public final void releaseResource() {
        boolean result = false;
        try {
            if (this.powerKit != null) {
                result = this.powerKit.unapplyForResourceUse(this.context, "com.hihonor.android.zenravik", 65535);
            } else {
                log.info("PowerKitUtil", "pgsdk is null");
            }
            log.info("PowerKitUtil", "unapplyForResourceUse, res=" + result);
        } catch (RemoteException e) {
            log.error("PowerKitUtil", "unapplyForResourceUse calling powerkit api RemoteException");
        } catch (SecurityException e) {
            log.error("PowerKitUtil", "unapplyForResourceUse calling powerkit api SecurityException");
        }
    }
}
