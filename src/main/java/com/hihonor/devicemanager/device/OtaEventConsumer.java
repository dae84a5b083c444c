/*
 * Consumer that calls one of four OtaListener callbacks chosen by the event code fixed at
 * construction.
 */
package com.hihonor.devicemanager.device;

import com.hihonor.devicemanager.ota.OtaListener;

import java.util.function.Consumer;

public final class OtaEventConsumer implements Consumer {
    public final int event;

    public OtaEventConsumer(int status, int event) {
        this.event = event;
    }

    @Override
    public final void accept(Object obj) {
        // Codes outside 0 to 2 all reach onAutoSwitchChanged; DeviceChangeTask passes 3 for that
        // case.
        switch (event) {
            case 0:
                ((OtaListener) obj).onStatusChanged();
                return;
            case 1:
                ((OtaListener) obj).onDownloadTimeoutChanged();
                return;
            case 2:
                ((OtaListener) obj).onProgressChanged();
                return;
            default:
                ((OtaListener) obj).onAutoSwitchChanged();
                return;
        }
    }
}
