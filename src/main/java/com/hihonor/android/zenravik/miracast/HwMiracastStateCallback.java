/*
 * Observer contract for Miracast state: device list flushes, sinks going up or down, per-sink
 * status changes and a full reset, plus the enums those calls carry.
 */
package com.hihonor.android.zenravik.miracast;

public interface HwMiracastStateCallback {

        void onDeviceListFlush(boolean isDMFlush);

        void onDeviceUpdate(MiracastDisplay display, EDevUpdateType up_or_down);

        void onStatusChanged(MiracastDisplay display,EMiracastStatus status);

        void onStateReset();

        /**
         * Both DLNA hooks default to no-ops, so implementers may leave them out.
         */
        default void onStartDlnaOverP2p(){};

        default void onStopDlnaOverP2p(){};

enum EDevUpdateType{
    EDEV_UPDATE_TYPE_UP, EDEV_UPDATE_TYPE_DOWN
}

enum EMiracastStatus {
    EMIRACAST_STATUS_DISCONNECTED, EMIRACAST_STATUS_CONNECTING, EMIRACAST_STATUS_CONNECTED, EMIRACAST_STATUS_RTSP_CONNECTING,
    EMIRACAST_WAITING_CONFIRM
}

}
