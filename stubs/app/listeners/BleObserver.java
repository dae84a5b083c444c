// Stand-in for the device-manager SDK's BLE characteristic observer (vendor SDK piece this tree lacks).
package app.listeners;

import com.hihonor.devicemanager.Characteristic;

public interface BleObserver {
    void onCharacteristicChanged(String deviceId, Characteristic characteristic, byte[] data);
}
