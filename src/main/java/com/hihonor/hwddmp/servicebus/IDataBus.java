/*
 * Declares the client's view of the data-bus service: a package registers an IChannelListener per
 * session name, opens channels (plain or ST) and then sends messages, files and stream frames by
 * channel id, sets leases and closes. A separate auth channel has its own listener, open, send and
 * close calls. Stub.asInterface resolves only a binder that lives in this process and returns null
 * for any other, so a caller must handle a null service.
 */
package com.hihonor.hwddmp.servicebus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface of the system data-bus service "DdmpDataBusService": session servers and their
 * channels, the messages sent over them, and the auth channel.
 */
public interface IDataBus extends IInterface {
    String DESCRIPTOR = "com.hihonor.hwddmp.servicebus.IDataBus";

    /**
     * Listeners are keyed by pkgName and sessionName; removeChannelListener takes exactly that
     * pair and no listener object.
     */
    int addChannelListener(String pkgName, String sessionName, IChannelListener listener) throws RemoteException;

    int addChannelListenerNew(String pkgName, String sessionName, String reserved, IChannelListener listener)
            throws RemoteException;

    int removeChannelListener(String pkgName, String sessionName) throws RemoteException;

    /**
     * Returns a channel id as a long; openChannelExST is the variant for callback-listener (ST)
     * sessions, the kind IChannel.isForST reports.
     */
    long openChannelEx(String sessionName, String peerSessionName, String peerDeviceId, String groupId,
            SessionAttribute attr) throws RemoteException;

    long openChannelExST(String sessionName, String peerSessionName, String peerDeviceId, String groupId,
            SessionAttribute attr) throws RemoteException;

    int preOpenSessionParam(long uniqueId, String attrJson) throws RemoteException;

    int closeChannel(String pkgName, String busName, int routeType) throws RemoteException;

    void addUserCloseChannelId(long channelId) throws RemoteException;

    long[] getConnectionStatus(long channelId, boolean fastMode) throws RemoteException;

    String getNstackxQoEInfo(long channelId) throws RemoteException;

    String getThroughPut(long channelId, int filesIdx) throws RemoteException;

    int sendFile(long channelId, String path, String name, int transId) throws RemoteException;

    int sendFiles(long channelId, List paths, List names) throws RemoteException;

    /**
     * Passes open file descriptors along with paths and names; the lists are raw, so their element
     * types rest on agreement between caller and service.
     */
    int sendFilesWithFd(long channelId, List paths, List names, int flags, ArrayList fds) throws RemoteException;

    int sendMassiveFile(long channelId, List paths, List filesNum, int flags, ArrayList arr) throws RemoteException;

    int sendMessage(long channelId, byte[] data, int flags) throws RemoteException;

    int sendMessageExMLink(long channelId, MLCharacteristic characteristic, byte[] data, int flags)
            throws RemoteException;

    int sendNstackxMessage(long channelId, StubMessage msg) throws RemoteException;

    int sendProxyMessageEx(long channelId, StubMessage msg, int priority) throws RemoteException;

    int sendStreamMessage(long channelId, long shmFd) throws RemoteException;

    int sendThirdDevMessage(long channelId, byte[] data, String devId) throws RemoteException;

    /**
     * Lease setters come in pairs for nstackx and proxy channels: one in minutes, which
     * IChannel.setChannelLeaseTime mirrors with -1 for channels without a lease, and one in
     * seconds.
     */
    int setNstackxChannelLeaseTime(long channelId, int minutes) throws RemoteException;

    int nstackxLeaseSeconds(long channelId, int seconds) throws RemoteException;

    int setProxyChannelLeaseTime(long channelId, int minutes) throws RemoteException;

    int proxyLeaseSeconds(long channelId, int seconds) throws RemoteException;

    /**
     * File channels close by object; nstackx, proxy and sheer channels by id; third-device
     * channels by peer device id; closeChannel by package, bus name and route type.
     */
    int closeFileChannel(FileChannel channel) throws RemoteException;

    int closeNstackxChannel(long channelId) throws RemoteException;

    int closeProxyChannel(long channelId) throws RemoteException;

    int closeSheerChannel(long channelId) throws RemoteException;

    int closeThirdDevChannel(String peerDevId) throws RemoteException;

    /**
     * The auth channel keys its listener by pkgName and busName; openAuthChannel returns the id
     * that closeAuthChannel and sendAuthMsg then take together with the pkgName.
     */
    int addAuthChannelListenerWithBusName(String pkgName, String busName, IAuthChannelListener listener)
            throws RemoteException;

    long openAuthChannel(String busName, String channelInfo, String version) throws RemoteException;

    int closeAuthChannel(String pkgName, long channelId) throws RemoteException;

    int sendAuthMsg(String pkgName, long channelId, byte[] msg) throws RemoteException;

    /**
     * Base of a data-bus implementation in this process.
     */
    abstract class Stub extends Binder implements IDataBus {
        public Stub() {
            // Makes queryLocalInterface(DESCRIPTOR) on this binder return this object, which is
            // what asInterface depends on.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service in this process. The transaction layout of the system service is not part
         * of this client, so a binder from another process gives null.
         */
        public static IDataBus asInterface(IBinder binder) {
            // A null binder gives null rather than an exception.
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns an attached interface only for a binder in this process
            // and null for a proxy; the instanceof check also turns an object of another type
            // under this descriptor into null.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDataBus ? (IDataBus) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
