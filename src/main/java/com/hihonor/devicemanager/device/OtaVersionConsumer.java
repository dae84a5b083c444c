/*
 * Consumer that calls an OtaListener's new-version callback for event 0 and its MCU new-version
 * callback for any other event.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcelable;

import com.hihonor.devicemanager.ota.OtaListener;

import java.util.function.Consumer;

public final class OtaVersionConsumer implements Consumer {
    public final int event;
    public final Object version;

    public OtaVersionConsumer(int event, Parcelable device) {
        this.event = event;
        this.version = device;
    }

    @Override
    public final void accept(Object obj) {
        int event = this.event;
        // DeviceChangeTask passes 1 for MCU notifications; any non-zero value behaves the same.
        switch (event) {
            case 0:
                ((OtaListener) obj).onNewVersion();
                return;
            default:
                ((OtaListener) obj).onMcuNewVersion();
                return;
        }
    }
}
