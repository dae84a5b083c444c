/*
 * Tells one registered listener whether a given package is driving an external display, checked
 * each time startDiscovery runs. Callers get the shared instance from getInstance and should set
 * the Context and the DevStatusListener first. Under a static lock, startDiscovery checks the cast
 * flag and the listener, looks up whether the package is installed, and then uses
 * isExtDisplayConnected to choose CONNECTED or DISCONNECTED. If the package is missing it reports
 * INVALID. stopDiscovery only logs.
 */
package com.hihonor.android.zenravik.welink;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;

import zenravik.util.CastUtils;
import zenravik.util.Logger;

public final class HwWelinkManager {
    /**
     * Guards statusListener and the whole run of startDiscovery. It is a different monitor from
     * HwWelinkManager.class, which getInstance locks.
     */
    private static final Object lock = new Object();
    private static HwWelinkManager instance = null;
    private static Logger logger = Logger.getInstance();
    private Context context;
    private DevStatusListener statusListener;

    public interface DevStatusListener {
        void onDevStatusChanged(EWeLinkDevStatus eWeLinkDevStatus);
    }

    public enum EWeLinkDevStatus {
        INVALID(0),
        DISCONNECTED(1),
        CONNECTED(2),
        ADD(3),
        REMOVE(4);
        
        private int value;

        private EWeLinkDevStatus(int value) {
            this.value = value;
        }
    }

    /**
     * Both the static synchronized modifier and the inner block lock HwWelinkManager.class, so the
     * block simply re-enters the same monitor. The instance is created lazily, on the first call.
     */
    public static synchronized HwWelinkManager getInstance() {
        HwWelinkManager hwWelinkManager;
        synchronized (HwWelinkManager.class) {
            if (instance == null) {
                instance = new HwWelinkManager();
            }
            hwWelinkManager = instance;
        }
        return hwWelinkManager;
    }

    /**
     * Must be called before startDiscovery, which dereferences context without a null check. This
     * setter does not take the lock.
     */
    public final void setContext(Context context) {
        this.context = context;
    }

    public final void setStatusListener(DevStatusListener statusListener) {
        synchronized (lock) {
            this.statusListener = statusListener;
        }
    }

    public static void stopDiscovery() {
        logger.info("HwWelinkManager", "stopDiscoveryWeLink in");
    }

    public final void startDiscovery() {
        synchronized (lock) {
            // Nothing happens unless CastUtils.isWelinkCast is true and a listener is set. The
            // listener is then called while lock is held, on the caller's thread, before
            // startDiscovery returns.
            if (!(!CastUtils.isWelinkCast || this.statusListener == null)) {
                logger.info("HwWelinkManager", "startDiscoveryWeLink in");
                PackageInfo info = null;
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent. That
                    // exception, or a null package manager, leaves info null.
                    if (this.context.getPackageManager() != null) {
                        info = this.context.getPackageManager().getPackageInfo("com.hihonor.works", 0);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Package not installed: reported as INVALID below.
                }
                // For example, an installed package with a true display check gives CONNECTED. An
                // installed package whose check returns false or fails gives DISCONNECTED. A
                // package that is not found gives INVALID.
                if (info != null && CastUtils.isWelinkCast) {
                    if (isExtDisplayConnected()) {
                        this.statusListener.onDevStatusChanged(EWeLinkDevStatus.CONNECTED);
                    } else {
                        this.statusListener.onDevStatusChanged(EWeLinkDevStatus.DISCONNECTED);
                    }
                } else {
                    this.statusListener.onDevStatusChanged(EWeLinkDevStatus.INVALID);
                }
            }
        }
    }

    // Asks the PC manager via reflection whether the works app drives an external display.
    public static boolean isExtDisplayConnected() {
        boolean flag = false;
        if (!CastUtils.isWelinkCast) {
            return false;
        }
        try {
            // The static getHwPCManager method is invoked with a null receiver; a null manager is
            // treated as no connected display.
            Object hwPcManager = Class.forName("android.util.HwPCUtils").getMethod("getHwPCManager", new Class[0]).invoke(null, new Object[0]);
            if (hwPcManager == null) {
                return false;
            }
            // The query uses the same package name as startDiscovery. A null result leaves flag
            // false; otherwise the returned Boolean is unboxed.
            Object obj = Class.forName("android.pc.IHwPCManager").getMethod("isConnectExtDisplayFromPkg", new Class[]{String.class}).invoke(hwPcManager, new Object[]{"com.hihonor.works"});
            if (obj != null) {
                flag = ((Boolean) obj).booleanValue();
            }
            return flag;
        } catch (IllegalArgumentException e) {
            logger.error("HwWelinkManager", "IllegalArgumentException");
            return false;
        } catch (InvocationTargetException e2) {
            logger.error("HwWelinkManager", "InvocationTargetException");
            return false;
        } catch (ClassNotFoundException e3) {
            logger.error("HwWelinkManager", "ClassNotFoundException");
            return false;
        } catch (NoSuchMethodException e4) {
            logger.error("HwWelinkManager", "NoSuchMethodException");
            return false;
        } catch (IllegalAccessException e5) {
            logger.error("HwWelinkManager", "IllegalAccessException");
            return false;
        }
    }
}
