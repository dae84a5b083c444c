// Stand-in for the device-manager SDK's device property observer (vendor SDK piece this tree lacks).
package app.listeners;

public interface DevicePropertyObserver {
    void onPropertyChanged();
}
