/*
 * Keeps the registry of remote devices, keyed by their int id, and tells DeviceChangedListeners
 * about every device added or removed. addDevice and removeDevice change the list while holding
 * its lock, then notify outside the lock from a copy of the listener list. Listeners run on the
 * calling thread and already see the changed list. Honor-id listeners are only stored and removed
 * here; nothing in this class calls them.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dmc;

import com.hihonor.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Title: DmcManager<br>
 * Description: 远端设备登记表. The stack adds and removes devices here as they come and go, and
 * each change is passed to the DeviceChangedListeners.<br>
 */
public class DmcManager implements IDmcManager {
    /**
     * Also the lock for every read and write of the registry, including getDeviceById and
     * devicesOf.
     */
    private final List deviceList = new ArrayList();

    private final List deviceListenerList = new ArrayList();

    private final List honorIdListenerList = new ArrayList();

    @Override
    public void addDeviceListener(DeviceChangedListener deviceListener) {
        // A null listener or one already present, by equals, is ignored, so each listener gets one
        // callback per event.
        synchronized (deviceListenerList) {
            if (deviceListener != null && !deviceListenerList.contains(deviceListener)) {
                deviceListenerList.add(deviceListener);
            }
        }
    }

    @Override
    public void addHonorIdListener(HonorIdChangedListener honorIdListener) {
        synchronized (honorIdListenerList) {
            if (honorIdListener != null && !honorIdListenerList.contains(honorIdListener)) {
                honorIdListenerList.add(honorIdListener);
            }
        }
    }

    /**
     * Description: 设备上线, called by the stack. A device already known by id is not announced
     * again.<br>
     */
    public void addDevice(IRemoteDevice device) {
        synchronized (deviceList) {
            // getDeviceById takes the same monitor again, which Java allows because monitors are
            // reentrant. A second add with a known id returns before the list changes and before
            // any listener runs, so onDeviceUp fires once per id.
            if (getDeviceById(device.getDeviceId()) != null) {
                return;
            }
            deviceList.add(device);
        }
        // Runs outside the device lock, so a listener that queries the registry sees the new
        // device and does not hold up other threads using the list.
        for (Object listener : listenerSnapshot()) {
            ((DeviceChangedListener) listener).onDeviceUp(device);
        }
    }

    /**
     * Description: 清空设备列表, after the stack is destroyed. No listener is told.<br>
     */
    public void clearAllDevice() {
        synchronized (deviceList) {
            // After this, a device coming up again with an old id is new to the registry and is
            // announced again through onDeviceUp.
            deviceList.clear();
        }
    }

    @Override
    public IRemoteDevice getDeviceById(int deviceId) {
        synchronized (deviceList) {
            // Linear search that returns the first match, or null once the list is exhausted.
            for (Iterator iter = deviceList.iterator(); iter.hasNext();) {
                IRemoteDevice device = (IRemoteDevice) iter.next();
                if (device.getDeviceId() == deviceId) {
                    return device;
                }
            }
        }
        return null;
    }

    @Override
    public List getRemoteDmrDeviceList() {
        // Returns a new list on each call, so a caller changing it leaves the registry alone. A
        // device that implements both remote interfaces shows up in both lists.
        return devicesOf(IRemoteDmrDevice.class);
    }

    @Override
    public List getRemoteDmsDeviceList() {
        return devicesOf(IRemoteDmsDevice.class);
    }

    /**
     * Description: 设备下线, called by the stack. An unknown id changes nothing.<br>
     */
    public void removeDevice(int deviceId) {
        IRemoteDevice device;
        synchronized (deviceList) {
            // The lookup and the removal share one locked block, so two threads removing the same
            // id cannot both find it, and onDeviceDown fires only once.
            device = getDeviceById(deviceId);
            if (device == null) {
                return;
            }
            deviceList.remove(device);
        }
        // Listeners get the removed object itself, which the registry no longer holds at this
        // point.
        for (Object listener : listenerSnapshot()) {
            ((DeviceChangedListener) listener).onDeviceDown(device);
        }
    }

    @Override
    public void removeDeviceListener(DeviceChangedListener deviceListener) {
        synchronized (deviceListenerList) {
            // Removing a listener that was never added changes nothing.
            deviceListenerList.remove(deviceListener);
        }
    }

    @Override
    public void removeHonorIdListener(HonorIdChangedListener honorIdListener) {
        synchronized (honorIdListenerList) {
            honorIdListenerList.remove(honorIdListener);
        }
    }

    /**
     * Sends a search; answering devices arrive later through addDevice.
     */
    @Override
    public void searchDevice() {
        DlnaUniswitch.getInstance().dlnaApiDmcSearchDevice();
    }

    private List devicesOf(Class type) {
        List result = new ArrayList();
        synchronized (deviceList) {
            for (Iterator iter = deviceList.iterator(); iter.hasNext();) {
                Object device = iter.next();
                if (type.isInstance(device)) {
                    result.add(device);
                }
            }
        }
        return result;
    }

    private List listenerSnapshot() {
        synchronized (deviceListenerList) {
            // The copy is taken under the listener lock, so the iteration in addDevice and
            // removeDevice cannot be upset by listeners added or removed meanwhile, even from
            // inside a callback.
            return new ArrayList(deviceListenerList);
        }
    }
}
