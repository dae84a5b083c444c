package com.hihonor.android.multiscreen.dlna.sdk.dmc.sync;

/**
 * ISyncTaskWorker
 *
 */
public interface ISyncTaskWorker {

    /**
     * runSync
     *
     * @param dlnaDeviceId dlnaDeviceId
     */
    default void runSync(final int dlnaDeviceId) {
    }

    /**
     * getLastValue
     *
     * @return Object
     */
    Object getLastValue();
}
