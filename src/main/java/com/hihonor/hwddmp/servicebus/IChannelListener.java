/*
 * Declares the callbacks the data bus makes into a session server, one method per event kind:
 * channels of each flavour (direct, file, proxy, nstackx, sheer) opening and closing, messages,
 * stream frames and sheer data arriving, single and massive file transfers progressing, finishing
 * or failing, and device, group and link loss. A listener is passed to IDataBus.addChannelListener
 * for a package and session name. Stub gives an implementation in this process its binder and
 * descriptor, so the object itself is what the bus is handed.
 */
package com.hihonor.hwddmp.servicebus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Callbacks of the data bus to a session server: channels opened and closed, messages and files
 * received, link events.
 */
public interface IChannelListener extends IInterface {
    /**
     * The two string-returning callbacks give the bus a file location: one for a fileName received
     * on a channel, the other the root directory for DFile transfers.
     */
    String createFileWithUri(long channelId, String fileName) throws RemoteException;

    String getDFileRootDir() throws RemoteException;

    int onChannelEvent(String command, String param) throws RemoteException;

    void onDeviceOffline(String peerDevId) throws RemoteException;

    /**
     * Each opened callback passes the typed channel object of its flavour along with its id, while
     * each matching closed callback passes the id alone.
     */
    int onDirectChannelClosed(long channelId) throws RemoteException;

    int onDirectChannelOpened(long channelId, DirectChannel channel) throws RemoteException;

    int onFileChannelClosed(long channelId) throws RemoteException;

    int onFileChannelOpened(long channelId, FileChannel channel) throws RemoteException;

    /**
     * transId ties a finish or error report to one transfer on the channel; the name lists are raw
     * Lists.
     */
    int onFileReceiveFinished(long channelId, int transId, List name, int errCode) throws RemoteException;

    int onFileReceived(long id, String[] name) throws RemoteException;

    int onFileSendFinished(long channelId, int transId, List name) throws RemoteException;

    int onFileTransError(long channelId, int transId) throws RemoteException;

    void onGroupOffline(String peerGroupId) throws RemoteException;

    void onLinkShutdown(String peerDevId, int routeType) throws RemoteException;

    void onMassiveTaskError(long channelId, int transId, int errCode) throws RemoteException;

    int onMessageReceived(long channelId, byte[] byteArray) throws RemoteException;

    int onNstackxChannelClosed(long channelId) throws RemoteException;

    /**
     * Nstackx message results come back by transId: the send result carries an error code, the
     * receive result carries the payload.
     */
    int onNstackxChannelMsgRecvResult(long channelId, int transId, byte[] data) throws RemoteException;

    int onNstackxChannelMsgSendResult(long channelId, int transId, int error) throws RemoteException;

    int onNstackxChannelOpened(long channelId, NstackxStubChannel channel) throws RemoteException;

    int onNstackxChannelQoeEvent(long channelId, String qoeEvent) throws RemoteException;

    int onProxyChannelClosed(long channelId) throws RemoteException;

    int onProxyChannelOpened(long channelId, StubChannel channel) throws RemoteException;

    int onReceiveFileProgress(long channelId, long currentPos, long totalSize) throws RemoteException;

    /**
     * Massive transfers report progress per file by fileIdx and finish with an errCode together
     * with the file list.
     */
    void onReceiveMassiveFileFinished(long channelId, int transId, int errCode, List fileList, int dirFileNum) throws RemoteException;

    void onReceiveMassiveFileProgress(long id, int fileIdx, long currentSize, long totalSize) throws RemoteException;

    int onSendFileFinished(long channelId, int transId, String name) throws RemoteException;

    int onSendFileProgress(long channelId, long currentPos, long totalSize) throws RemoteException;

    void onSendMassiveFileFinished(long channelId, int transId, int errCode, List fileReport) throws RemoteException;

    void onSendMassiveFileProgress(long id, int fileIdx, long currentSize, long totalSize) throws RemoteException;

    void onSessionOverQosSpec(long channelId) throws RemoteException;

    void onSessionReconnectFailed(long channelId, int param) throws RemoteException;

    void onSessionReconnecting(long channelId, int param) throws RemoteException;

    int onSheerChannelClosed(long channelId) throws RemoteException;

    int onSheerChannelOpened(long channelId, SheerChannel channel) throws RemoteException;

    int onSheerDataReceived(long channelId, byte[] data) throws RemoteException;

    int onSheerDataReceivedExMLink(long channelId, MLCharacteristic charWrapper, byte[] data) throws RemoteException;

    int onSingleFileReceiveFinished(long channelId, int fileTransId, String fileName, int errCode) throws RemoteException;

    /**
     * The stream frame is named by a shared-memory file descriptor rather than carried as bytes.
     */
    int onStreamChannelMsgRecvResult(long channelId, int shmFd) throws RemoteException;

    void onTimeSynResult(long id, int errCode, long time) throws RemoteException;

    /**
     * Base of a listener in this process.
     */
    abstract class Stub extends Binder implements IChannelListener {
        /**
         * The string queryLocalInterface matches on; a binder looked up under any other descriptor
         * does not resolve to this stub.
         */
        static final String DESCRIPTOR = "com.hihonor.hwddmp.servicebus.IChannelListener";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
            // returns the stub itself within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so passing it across hands over this very object.
            return this;
        }
    }
}
