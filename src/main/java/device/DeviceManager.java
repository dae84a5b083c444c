/*
 * Keeps an in-memory registry of TorriNiaDevice objects keyed by uuid, with synchronized add and
 * remove.
 */
package device;

import zenravik.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

public final class DeviceManager {
    private static Logger LOGGER = Logger.getInstance();
    private ConcurrentHashMap<String, TorriNiaDevice> devices = new ConcurrentHashMap<>(16);

    /**
     * The first device stored for a uuid wins: a later device with the same uuid is ignored rather
     * than replacing it, and a null uuid is only logged.
     */
    public final synchronized void addDevice(TorriNiaDevice device) {
        if (device.getUuid() == null) {
            LOGGER.d("TorriNia-DeviceManager", "device is null!!");
        } else if (!this.devices.containsKey(device.getUuid())) {
            this.devices.put(device.getUuid(), device);
        }
    }

    public final synchronized void removeDevice(TorriNiaDevice device) {
        if (device == null || device.getUuid() == null) {
            LOGGER.d("TorriNia-DeviceManager", "device is null!");
        } else {
            this.devices.remove(device.getUuid());
        }
    }
}
