package com.hihonor.hwddmp.servicebus;

import android.content.Context;
import android.os.SharedMemory;

import session.SessionImpl;

/**
 * A channel of the data bus that a session sends and receives through.
 */
public interface IChannel {
    void setContext(Context context);

    int getBusVersion();

    int getRouteType();

    String getPeerDeviceId();

    int getChannelType();

    String getPeerBusName();

    String getMyBusName();

    String getGroupId();

    boolean isServerSide();

    long getChannelId();

    int enable();

    int disable();

    boolean isAlive();

    int close(boolean proxyDeinit);

    int recv(byte[] data, int offset, int len);

    int send(byte[] data, int offset, int len, int priority);

    int sendBytes(byte[] data);

    int onDataAvailable(SessionImpl session);

    int onDataAvailable(SessionImpl session, byte[] data);

    /** Whether the channel was opened for a callback-listener (ST) session. */
    default boolean isForST() {
        return false;
    }

    /** Whether the channel replaces one of a session that is reconnecting. */
    default boolean isReconnect() {
        return false;
    }

    /** Channels without a lease take none: -1. */
    default int setChannelLeaseTime(int minutes) {
        return -1;
    }

    /** Channels without a video path send none: -1. */
    default int sendVideo(byte[] data) {
        return -1;
    }

    /** The shared memory stream frames arrive through; channels without one have none. */
    default SharedMemory getShm() {
        return null;
    }
}
