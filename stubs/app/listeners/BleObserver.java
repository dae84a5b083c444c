// Stand-in for the device-manager SDK's BLE characteristic observer (vendor SDK piece this tree lacks).
package app.listeners;

public interface BleObserver {
    void onCharacteristicChanged();
}
