/*
 * Represents a channel whose numeric id is assigned from outside, by setChannelId or a parcel, and
 * whose sending and closing go through NearbyInterface. Received bytes are handed to the session.
 * Two atomic flags gate use: assigning an id marks the channel alive, and enable must then be
 * called before either working sendBytes overload will send. close clears both flags before asking
 * the service to close the id. Sends are serialized by sendLock, so one channel passes one message
 * at a time to NearbyInterface. Most other interface methods only log an error and return a fixed
 * value; the channel type is always 2 and it never reports server side.
 */
package com.hihonor.hwddmp.servicebus;

import session.IFileReceiveListener;
import session.IFileSendListener;
import session.NearbyInterface;
import session.SessionImpl;

import android.util.Log;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class SheerChannel implements IChannel, IChannelExBle, Parcelable {
    /**
     * Builds an empty channel and fills it with readFromParcel, which marks it alive. The enable
     * flag is not parceled, so a received channel starts disabled.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override // android.os.Parcelable.Creator
        public SheerChannel createFromParcel(Parcel source) {
            SheerChannel channel = new SheerChannel();
            channel.readFromParcel(source);
            return channel;
        }

        @Override // android.os.Parcelable.Creator
        public SheerChannel[] newArray(int size) {
            return new SheerChannel[size];
        }
    };
    private static final String TAG = "SheerChannel";
    /**
     * Set by setChannelId and readFromParcel and cleared by close. enable, disable and close all
     * check it first.
     */
    private final AtomicBoolean aliveState = new AtomicBoolean(false);
    /**
     * -1 until an id is assigned, and again after a successful close.
     */
    private long channelId = -1;
    /**
     * Must be true for sendBytes to send; enable and disable toggle it, and close clears it.
     */
    private final AtomicBoolean enableState = new AtomicBoolean(false);
    private String groupId;
    private String myBusName;
    private String peerBusName;
    private String peerDeviceId;
    /**
     * Shared by both sending overloads, so their calls into the service never overlap.
     */
    private final ReentrantLock sendLock = new ReentrantLock();

    @Override
    public byte[] decrypt(byte[] inData, int inoff, int inLen, int outOff) {
        Log.e(TAG, "decrypt should not be called");
        return null;
    }

    @Override
    public byte[] encrypt(byte[] inData, int inoff, int inLen, int outOff) {
        Log.e(TAG, "encrypt should not be called");
        return null;
    }

    @Override
    public int getEncryptOverhead() {
        Log.e(TAG, "getEncryptOverhead should not be called");
        return 0;
    }

    @Override
    public int getPeerUid() {
        Log.e(TAG, "getPeerUid should not be called");
        return 0;
    }

    @Override
    public String getPeerIp() {
        Log.e(TAG, "getPeerIp should not be called");
        return null;
    }

    @Override
    public String getMyIp() {
        Log.e(TAG, "getMyIp should not be called");
        return null;
    }

    @Override
    public int getBusVersion() {
        Log.e(TAG, "getBusVersion should not be called");
        return 0;
    }

    @Override
    public void setContext(Context context) {
        Log.e(TAG, "setContext should not be called");
    }

    @Override
    public int getPeerPid() {
        Log.e(TAG, "getPeerPid should not be called");
        return 0;
    }

    @Override
    public String getPeerPkgName() {
        Log.e(TAG, "getPeerPkgName should not be called");
        return null;
    }

    @Override
    public String getPeerCert() {
        Log.e(TAG, "getPeerCert should not be called");
        return null;
    }

    @Override
    public int getRouteType() {
        Log.e(TAG, "getRouteType should not be called");
        return 0;
    }

    @Override
    public String getPeerDeviceId() {
        return this.peerDeviceId;
    }

    @Override
    public int getChannelType() {
        return 2;
    }

    @Override
    public String getPeerBusName() {
        return this.peerBusName;
    }

    @Override
    public String getMyBusName() {
        return this.myBusName;
    }

    @Override
    public String getGroupId() {
        return this.groupId;
    }

    public void setMyBusName(String myBusName) {
        this.myBusName = myBusName;
    }

    public void setPeerBusName(String peerBusName) {
        this.peerBusName = peerBusName;
    }

    public void setPeerDeviceId(String peerDeviceId) {
        this.peerDeviceId = peerDeviceId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public boolean isServerSide() {
        return false;
    }

    @Override
    public long getChannelId() {
        return this.channelId;
    }

    /**
     * Assigning an id is what makes the channel alive; it does not enable sending.
     */
    public void setChannelId(long channelId) {
        this.channelId = channelId;
        this.aliveState.set(true);
    }

    /**
     * Returns 0 only on the switch from disabled to enabled, and -1 when the channel is not alive
     * or is already enabled. getAndSet makes the check and the set one atomic step, so of two
     * concurrent callers only one gets 0.
     */
    @Override
    public int enable() {
        if (!isAlive()) {
            return -1;
        }
        if (this.enableState.getAndSet(true)) {
            return -1;
        }
        return 0;
    }

    /**
     * Mirrors enable: returns 0 only when it actually switches an enabled channel off, and -1 when
     * the channel is not alive or already disabled.
     */
    @Override
    public int disable() {
        if (!isAlive()) {
            return -1;
        }
        if (!this.enableState.getAndSet(false)) {
            return -1;
        }
        return 0;
    }

    private boolean isEnabled() {
        return this.enableState.get();
    }

    @Override
    public boolean isAlive() {
        return this.aliveState.get();
    }

    /**
     * getAndSet on aliveState lets close proceed at most once; any later call logs and returns -1.
     * If the service is missing or reports a failure, -1 is returned, the flags stay cleared and
     * channelId is kept. Only on success is the id reset to -1.
     */
    @Override
    public int close(boolean isUnlockChannel) {
        int ret;
        if (!this.aliveState.getAndSet(false)) {
            Log.e(TAG, "already closed " + toString());
            return -1;
        }
        // The channel is no longer alive here, so disable() would return early
        this.enableState.set(false);
        NearbyInterface serverManager = NearbyInterface.getInstance();
        if (serverManager == null) {
            Log.e(TAG, "send: get serverManager failed");
            return -1;
        }
        ret = serverManager.closeSheerChannel(this.channelId);
        if (ret != 0) {
            Log.e(TAG, "send: sendSheerMessage failed, ret=" + ret);
            return -1;
        }
        this.channelId = -1;
        return 0;
    }

    @Override
    public int recv(byte[] outData, int outOff, int len) {
        Log.e(TAG, "recv not implemented yet");
        return -1;
    }

    @Override
    public int send(byte[] data, int offset, int length, int dataType) {
        Log.e(TAG, "send should not be called");
        return -1;
    }

    /**
     * Checks run in order: non-empty data, enabled channel, available service. Any failure returns
     * -1 without taking the lock. Any nonzero result from the service becomes -1, and the finally
     * block releases the lock on every path, including exceptions.
     */
    @Override
    public int sendBytes(byte[] data) {
        NearbyInterface serverManager;
        if (data == null || data.length == 0) {
            Log.e(TAG, "sendBytes: invalid param");
            return -1;
        } else if (!isEnabled()) {
            Log.e(TAG, "sendBytes: already disabled");
            return -1;
        } else if ((serverManager = NearbyInterface.getInstance()) == null) {
            Log.e(TAG, "sendBytes: get serverManager failed");
            return -1;
        } else {
            this.sendLock.lock();
            try {
                int ret = serverManager.sendMessage(this.channelId, data);
                if (ret != 0) {
                    Log.e(TAG, "sendBytes: sendMessage failed, ret=" + ret);
                    return -1;
                }
                return 0;
            } finally {
                this.sendLock.unlock();
            }
        }
    }

    /**
     * Uses the same checks and locking as sendBytes(byte[]). Null or empty data is rejected only
     * when pMLHarateristic is non-null with a type other than 0. With a null characteristic, or
     * one of type 0, such data is passed on to sendMLinkMessage.
     */
    @Override
    public int sendBytes(MLCharacteristic pMLHarateristic, byte[] data) {
        NearbyInterface serverManager;
        Log.i(TAG, "magiclink ble send bytes");
        if ((data == null || data.length == 0) && pMLHarateristic != null && pMLHarateristic.getType() != 0) {
            Log.e(TAG, "sendBytes: invalid param");
            return -1;
        } else if (!isEnabled()) {
            Log.e(TAG, "sendBytes: already disabled");
            return -1;
        } else if ((serverManager = NearbyInterface.getInstance()) == null) {
            Log.e(TAG, "sendBytes: get serverManager failed");
            return -1;
        } else {
            this.sendLock.lock();
            try {
                int ret = serverManager.sendMLinkMessage(this.channelId, pMLHarateristic, data);
                if (ret != 0) {
                    Log.e(TAG, "sendBytes: sendMessage failed, ret=" + ret);
                    return -1;
                }
                return 0;
            } finally {
                this.sendLock.unlock();
            }
        }
    }

    @Override
    public int sendMessage(byte[] bytes, boolean isReply) {
        Log.e(TAG, "sendMessage should not be called");
        return 0;
    }

    @Override
    public int setWifiLowLatencyMode(boolean isBegin) {
        Log.e(TAG, "setWifiLowLatencyMode should not be called");
        return 0;
    }

    @Override
    public int onDataAvailable(SessionImpl session) {
        Log.e(TAG, "onDataAvailable should not be called");
        return -1;
    }

    /**
     * Hands the received bytes straight to the session and returns 0; session must not be null.
     */
    @Override
    public int onDataAvailable(SessionImpl session, byte[] data) {
        session.onBytesReceived(data);
        return 0;
    }

    @Override
    public boolean setFileSendListener(IFileSendListener listener) {
        Log.e(TAG, "setFileSendListener should not be called");
        return false;
    }

    @Override
    public IFileSendListener getFileSendListener() {
        Log.e(TAG, "IFileSendListener should not be called");
        return null;
    }

    @Override
    public boolean setFileReceiveListener(IFileReceiveListener listener, String rootDir) {
        Log.e(TAG, "setFileReceiveListener should not be called");
        return false;
    }

    @Override
    public IFileReceiveListener getFileReceiveListener() {
        Log.e(TAG, "getFileReceiveListener should not be called");
        return null;
    }

    @Override
    public int sendFile(List localPath, List remotePath) {
        Log.e(TAG, "sendFile should not be called");
        return 0;
    }

    @Override
    public String getRootDir() {
        Log.e(TAG, "getRootDir should not be called");
        return null;
    }

    @Override
    public int sendBytes(byte[] data, int offset, int length) {
        Log.e(TAG, "sendBytes should not be called");
        return 0;
    }

    /**
     * Shows the current id, which is -1 if none was assigned or after a successful close.
     */
    @Override
    public String toString() {
        return "[SheerChannel]id=" + getChannelId();
    }

    /**
     * Writes the id and the four names in the order readFromParcel reads them; neither state flag
     * is written. A null dest writes nothing.
     */
    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            dest.writeLong(this.channelId);
            dest.writeString(this.myBusName);
            dest.writeString(this.peerBusName);
            dest.writeString(this.peerDeviceId);
            dest.writeString(this.groupId);
        }
    }

    /**
     * Marks the channel alive whenever a parcel is read, whatever id it carries. enableState is
     * left unchanged, so a channel fresh from CREATOR must still be enabled before it can send.
     */
    public void readFromParcel(Parcel in) {
        if (in != null) {
            this.channelId = in.readLong();
            this.myBusName = in.readString();
            this.peerBusName = in.readString();
            this.peerDeviceId = in.readString();
            this.groupId = in.readString();
            this.aliveState.set(true);
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }
}
