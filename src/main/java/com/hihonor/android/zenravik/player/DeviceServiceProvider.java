/*
 * Device-manager profile binder that reports default configurations for two cast services,
 * DccPhoneOrPadMiracast and DccPhoneOrPadCastPlus. getDefaultServices builds one Service per
 * requested ID through buildServiceConfig, builds both when nothing is requested, and returns null
 * on TV devices. Each configuration gets switch, device-type, connect-type and prefDev properties.
 * Status and connected devices are reset only while no matching business runs, and the reported
 * package is chosen at the end. release ends this process when PlayerService reports no business
 * in progress.
 */
package com.hihonor.android.zenravik.player;

import android.content.Context;
import android.os.Process;
import android.os.RemoteException;

import zenravik.util.CastUtils;
import zenravik.util.Logger;
import app.util.UtilTools;
import com.hihonor.android.zenravik.service.PlayerService;
import com.hihonor.devicemanager.DeviceProfileBinder;
import com.hihonor.devicemanager.Property;
import com.hihonor.devicemanager.Service;

import java.util.ArrayList;
import java.util.Iterator;

public final class DeviceServiceProvider extends DeviceProfileBinder {
    /**
     * Shared prefDev value written into both service configurations.
     */
    private static final Integer PREF_DEV = Integer.valueOf(9);
    private static final String TAG = "Zenravik_DeviceServiceProvider";
    private static Logger log = Logger.getInstance();
    private Context context;

    public DeviceServiceProvider(Context context) {
        this.context = context;
    }

    /**
     * Builds the property set for one service ID; any other ID is logged and yields null. For
     * DccPhoneOrPadMiracast the switch is always 2, while for DccPhoneOrPadCastPlus it is 2 only
     * when the cast feature flag is on and 0 otherwise.
     */
    private Service buildServiceConfig(String str) {
        int i;
        log.info(TAG, "getDefaultConfig");
        Service service = null;
        if (str.equals("DccPhoneOrPadMiracast")) {
            service = new Service("DccPhoneOrPadMiracast");
            service.setProperty("switch", new Property("switch", 2));
            service.setProperty("deviceType", new Property("deviceType", 16));
            service.setProperty("supportConnectType", new Property("supportConnectType", 4));
            service.setProperty("prefDev", new Property("prefDev", PREF_DEV));
            // status and connectedDeviceList are reset to 0 and empty only when business 0 is not
            // in process; while it is in process these two properties are not set at all.
            if (!PlayerService.isSpecificBusinessInProcess(0)) {
                log.info(TAG, "getDefaultConfig, no miracast business in process.");
                service.setProperty("status", new Property("status", 0));
                service.setProperty("connectedDeviceList", new Property("connectedDeviceList", ""));
            }
        } else if (str.equals("DccPhoneOrPadCastPlus")) {
            service = new Service("DccPhoneOrPadCastPlus");
            if (CastUtils.isCastFeatureEnabled) {
                i = 2;
            } else {
                i = 0;
            }
            service.setProperty("switch", new Property("switch", i));
            service.setProperty("deviceType", new Property("deviceType", 16));
            service.setProperty("supportConnectType", new Property("supportConnectType", 4));
            service.setProperty("prefDev", new Property("prefDev", PREF_DEV));
            // Same rule as the Miracast branch, checked against business 4.
            if (!PlayerService.isSpecificBusinessInProcess(4)) {
                log.info(TAG, "getDefaultConfig, no castplus business in process.");
                service.setProperty("status", new Property("status", 0));
                service.setProperty("connectedDeviceList", new Property("connectedDeviceList", ""));
            }
        } else {
            log.error(TAG, "invalid serviceName.");
        }
        // Skipped in the invalid-name case, so null comes back without a packageName.
        if (service != null) {
            boolean z = false;
            // The desktop explorer package is reported only when DCS, WFD PC mode and an installed
            // explorer all hold; otherwise the zenravik package is reported.
            if (CastUtils.isDcsEnabled && CastUtils.isWfdPcMode && CastUtils.isDesktopExplorerInstalled(this.context)) {
                z = true;
            }
            service.setProperty("packageName", new Property("packageName", z ? "com.hihonor.desktop.explorer" : "com.hihonor.android.zenravik"));
        }
        return service;
    }

    @Override // com.hihonor.devicemanager.DeviceProfileBinder
    public final void onPropertySet() throws RemoteException {
        log.info(TAG, "onPropertySet");
    }

    @Override // com.hihonor.devicemanager.DeviceProfileBinder
    public final void start() {
        log.info(TAG, "start.");
    }

    @Override // com.hihonor.devicemanager.DeviceProfileBinder
    public final void getDefaultService() throws RemoteException {
        log.info(TAG, "getDefaultService");
    }

    @Override // com.hihonor.devicemanager.DeviceProfileBinder
    public final ArrayList getDefaultServices(ArrayList arrayList) throws RemoteException {
        log.info(TAG, "getDefaultServices");
        // TV devices get null rather than an empty list, so no profile update is reported at all.
        if (UtilTools.isTvDevice()) {
            log.info(TAG, "current device is tv, no need to update profile.");
            return null;
        }
        ArrayList arrayList2 = new ArrayList();
        if (arrayList == null || arrayList.size() == 0) {
            log.info(TAG, "getDefaultServices list is null or list size is 0");
            arrayList2.add(buildServiceConfig("DccPhoneOrPadMiracast"));
            arrayList2.add(buildServiceConfig("DccPhoneOrPadCastPlus"));
        } else {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                String serviceId = ((Service) it.next()).getServiceId();
                log.info(TAG, "getDefaultServices service name : " + serviceId);
                switch (serviceId) {
                    case "DccPhoneOrPadMiracast":
                    case "DccPhoneOrPadCastPlus":
                        arrayList2.add(buildServiceConfig(serviceId));
                        break;
                    default:
                        break;
                }
            }
        }
        return arrayList2;
    }

    @Override // com.hihonor.devicemanager.DeviceProfileBinder
    public final void release() {
        log.info(TAG, "stop.");
        // The process is killed only when no business is in progress; otherwise release just logs
        // and the process keeps running.
        if (!PlayerService.isBusinessInProcess()) {
            log.info(TAG, "force stop.");
            Process.killProcess(Process.myPid());
        }
    }
}
