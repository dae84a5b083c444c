/*
 * Sorts remote devices by ascending getPriority(), so priority 2 comes before 5; if either device
 * is null the pair counts as equal.
 */
package com.hihonor.android.zenravik.player;

import java.util.Comparator;

final class DeviceComparator implements Comparator {
    DeviceComparator() {

    }

    @Override
    public final int compare(Object first, Object second) {
        RemoteDeviceInfo firstDevice = (RemoteDeviceInfo) first;
        RemoteDeviceInfo secondDevice = (RemoteDeviceInfo) second;
        if (firstDevice != null && secondDevice != null) {
            return firstDevice.getPriority() - secondDevice.getPriority();
        }

        return 0;
    }
}
