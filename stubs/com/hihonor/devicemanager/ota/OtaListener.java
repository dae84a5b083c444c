// Stand-in for the device-manager SDK's OTA listener (vendor SDK piece this tree lacks).
package com.hihonor.devicemanager.ota;

public interface OtaListener {
    void onStatusChanged();

    void onDownloadTimeoutChanged();

    void onProgressChanged();

    void onAutoSwitchChanged();

    void onNewVersion();

    void onMcuNewVersion();
}
