/*
 * Stores a checkbox's state on the owning activity, where the positive-button handler later reads
 * it when confirming a customized device.
 */
package com.hihonor.android.zenravik.player;

import android.widget.CompoundButton;

/**
 * Mirrors the checkbox into activity.unusedCount as 1 when checked and 0 when unchecked.
 */
final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final DeviceListActivity activity;

    CheckedChangeListener(DeviceListActivity deviceListActivity) {
        this.activity = deviceListActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            // Any value other than 1 counts as disabled when PositiveClickListener passes
            // unusedCount == 1 to setDeviceEnabled.
            activity.unusedCount = 1;
        } else {
            activity.unusedCount = 0;
        }
    }
}
