/*
 * Holds the HwRecyclerView as a DeviceManager.TouchEventListener, with no listener methods
 * overridden here.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

final class TouchListenerBridge implements DeviceManager.TouchEventListener {
    final HwRecyclerView recyclerView;

    TouchListenerBridge(HwRecyclerView hwRecyclerView) {
        recyclerView = hwRecyclerView;
    }
}
