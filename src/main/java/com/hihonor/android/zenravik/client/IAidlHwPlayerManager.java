/*
 * Defines a binder interface for a media playback and screen projection service, together with the
 * two halves that carry calls across processes. The nested PlayerManagerStub runs in the serving
 * process. Its onTransact receives a transaction code and a request parcel, validates the
 * interface token, reads the arguments, and calls the matching method on the PlayerManagerService
 * that extends the stub. It then writes an exception header and any result into the reply. The
 * nested PlayerManagerProxy runs in the calling process and covers only the six interface methods:
 * it writes the same token and arguments, transacts, and decodes the reply. The proxy and the stub
 * share the descriptor and the code constants, and they must agree field by field on the order of
 * reads and writes.
 */
package com.hihonor.android.zenravik.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.android.zenravik.api.AidlMediaPlayerListener;
import com.hihonor.android.zenravik.api.AuthenticationInfo;
import com.hihonor.android.zenravik.api.CapabilityResponse;
import com.hihonor.android.zenravik.api.ColorSet;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.ConnectInfo;
import com.hihonor.android.zenravik.api.ConnectionInfo;
import com.hihonor.android.zenravik.api.DialogInfo;
import com.hihonor.android.zenravik.api.EHwTransportState;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.ERepeatMode;
import com.hihonor.android.zenravik.api.ERequestedCapability;
import com.hihonor.android.zenravik.api.HwMediaInfo;
import com.hihonor.android.zenravik.api.HwMediaPosition;
import com.hihonor.android.zenravik.api.HwObject;
import com.hihonor.android.zenravik.api.HwServer;
import com.hihonor.android.zenravik.api.PlayInfo;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.api.RemoteCtrlEventProcessor;

import playback.PlayerManagerService;

/**
 * Each of the six calls takes an int first, which the proxy sends as the session id. Each can
 * throw RemoteException when the binder transaction fails.
 */
public interface IAidlHwPlayerManager extends IInterface {
    /**
     * Proxy callers get true only when the serving side wrote a non-zero int into the reply.
     */
    boolean canPlay(int i, int i2) throws RemoteException;

    /**
     * A null device is allowed: the proxy writes a 0 presence flag, and the stub then hands null
     * to the service.
     */
    boolean connectDevice(int i, ProjectionDevice projectionDevice) throws RemoteException;

    boolean isRunning(int i) throws RemoteException;

    /**
     * The listener crosses the process boundary as a binder, and a null listener arrives as null.
     * On the serving side a caller in another process is wrapped in a fresh AidlHwListener proxy
     * on each call.
     */
    void registerListener(int i, AidlHwListener aidlHwListener) throws RemoteException;

    void setSessionName(int i, String str) throws RemoteException;

    void unregisterListener(int i, AidlHwListener aidlHwListener) throws RemoteException;

    /**
     * Server-side dispatcher. Every handled code casts this object to PlayerManagerService, so a
     * subclass that is not a PlayerManagerService throws ClassCastException on the first
     * dispatched call.
     */
    public static abstract class PlayerManagerStub extends Binder implements IAidlHwPlayerManager {
        public static final int defaultCode = 0;
        /**
         * The interface token that the proxy writes first and that enforceInterface checks in
         * every case. A caller writing any other string is rejected before any argument is read.
         */
        private static final String descriptor = "com.hihonor.android.zenravik.client.IAidlHwPlayerManager";
        /**
         * Each code is FIRST_CALL_TRANSACTION (1) plus an offset. For example canPlay is 1 + 47 =
         * 48, which selects the case that reads two ints and calls canPlay. Changing a constant
         * without changing the matching case sends calls to a different handler with a different
         * parcel layout.
         */
        static final int code_canPlay = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int code_connectDevice = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int code_isRunning = IBinder.FIRST_CALL_TRANSACTION + 28;
        /**
         * registerListener is 1 + 7 = 8 and unregisterListener is 1 + 8 = 9. Those cases rebuild
         * the listener from a strong binder, so the proxy must write the listener with
         * writeStrongBinder.
         */
        static final int code_registerListener = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int code_setSessionName = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int code_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 8;

        public PlayerManagerStub() {
            // Registers this object under the descriptor, so that queryLocalInterface with the
            // same string inside this process returns the stub itself rather than a proxy.
            attachInterface(this, descriptor);
        }

        @Override // android.os.IInterface
        public final IBinder asBinder() {
            // The stub is its own binder object, so no separate binder is kept.
            return this;
        }

        // Every call is dispatched to the service implementation that extends this stub.
        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This one code sits outside the switch. The stub answers it with the descriptor
            // string alone, without enforceInterface and without an exception header, so a caller
            // can learn which interface the binder implements.
            if (code == 1598968902) {
                reply.writeString(descriptor);
                return true;
            }
            // Each case follows the same order: enforce the token, read the fields in exactly the
            // order the caller wrote them, call the service, write the no-exception header, then
            // write any result. Reading a field out of order or skipping one shifts every later
            // read.
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION /* 1 */:
                    // Code 1 reads an int and two strings, but login receives none of them. The
                    // reply int is 0 whatever login does.
                    data.enforceInterface(descriptor);
                    data.readInt();
                    data.readString();
                    data.readString();
                    ((PlayerManagerService) this).login();
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 1 /* 2 */:
                    data.enforceInterface(descriptor);
                    // Code 2 reads one int without passing it to logout, and then replies with 0.
                    data.readInt();
                    ((PlayerManagerService) this).logout();
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 2 /* 3 */:
                    data.enforceInterface(descriptor);
                    ((PlayerManagerService) this).queryDevices();
                    reply.writeNoException();
                    // A null list is written as a count of -1, so a reader using the typed-list
                    // helpers gets null back, not an empty list.
                    reply.writeTypedList(null);
                    return true;
                case code_setSessionName /* 4 */:
                    data.enforceInterface(descriptor);
                    // Reads the int first and the string second, the same order in which the
                    // proxy's setSessionName writes them. No result follows the exception header.
                    int result2 = data.readInt();
                    String name = data.readString();
                    ((PlayerManagerService) this).setSessionName(result2, name);
                    reply.writeNoException();
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 4 /* 5 */:
                    data.enforceInterface(descriptor);
                    int result3 = data.readInt();
                    // Same layout as setSessionName, an int followed by a string. The string is
                    // passed as the media path.
                    String path = data.readString();
                    ((PlayerManagerService) this).setMediaPath(result3, path);
                    reply.writeNoException();
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 5 /* 6 */:
                    data.enforceInterface(descriptor);
                    // Optional parcelables use an int presence flag: non-zero means an object
                    // follows. The HwServer is read to consume its bytes, no service method is
                    // called, and the reply is 0.
                    if (data.readInt() != 0) {
                        HwServer.CREATOR.createFromParcel(data);
                    }
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 6 /* 7 */:
                    // Code 7 checks the token and replies with only the exception header. No
                    // argument is read.
                    data.enforceInterface(descriptor);
                    reply.writeNoException();
                    return true;
                case code_registerListener /* 8 */:
                    data.enforceInterface(descriptor);
                    // Reads the session int and the listener binder, in the order written by the
                    // proxy's registerListener.
                    int stream2 = data.readInt();
                    IBinder b = data.readStrongBinder();
                    AidlHwListener aidlHwListener2;
                    if (b != null) {
                        // queryLocalInterface returns the listener object itself when the caller
                        // lives in this process, which avoids a needless proxy layer.
                        IInterface iin = b.queryLocalInterface("com.hihonor.android.zenravik.client.IAidlHwListener");
                        // A binder from another process, or one whose local interface is not an
                        // AidlHwListener, is wrapped in a new AidlHwListener proxy for outgoing
                        // calls.
                        if (iin == null || !(iin instanceof AidlHwListener)) {
                            aidlHwListener2 = new AidlHwListener.Stub.Proxy(b);
                        } else {
                            aidlHwListener2 = (AidlHwListener) iin;
                        }
                    } else {
                        // A null binder becomes a null listener, and that null is passed through
                        // to the service unchanged.
                        aidlHwListener2 = null;
                    }
                    ((PlayerManagerService) this).registerListener(stream2, aidlHwListener2);
                    reply.writeNoException();
                    return true;
                case code_unregisterListener /* 9 */:
                    data.enforceInterface(descriptor);
                    // Same unmarshalling as registration. A caller in another process gets a new
                    // proxy object here, distinct from the one made at registration, so matching a
                    // registered listener by object identity fails; comparing asBinder() results
                    // is what identifies the same caller.
                    int stream3 = data.readInt();
                    IBinder b2 = data.readStrongBinder();
                    AidlHwListener aidlHwListener;
                    if (b2 != null) {
                        IInterface iin2 = b2.queryLocalInterface("com.hihonor.android.zenravik.client.IAidlHwListener");
                        if (iin2 == null || !(iin2 instanceof AidlHwListener)) {
                            aidlHwListener = new AidlHwListener.Stub.Proxy(b2);
                        } else {
                            aidlHwListener = (AidlHwListener) iin2;
                        }
                    } else {
                        aidlHwListener = null;
                    }
                    ((PlayerManagerService) this).unregisterListener(stream3, aidlHwListener);
                    reply.writeNoException();
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 9 /* 10 */:
                    data.enforceInterface(descriptor);
                    // Field order is: session int, optional HwMediaInfo, an int, optional
                    // HwObject. Only the session and the media info reach playMedia. The other two
                    // fields are still read, because they sit in the parcel and any later field
                    // would depend on their being consumed.
                    int stream4 = data.readInt();
                    HwMediaInfo mediaInfo = null;
                    if (data.readInt() != 0) {
                        mediaInfo = (HwMediaInfo) HwMediaInfo.CREATOR.createFromParcel(data);
                    }
                    data.readInt();
                    if (data.readInt() != 0) {
                        HwObject.CREATOR.createFromParcel(data);
                    }
                    boolean played = ((PlayerManagerService) this).playMedia(stream4, mediaInfo);
                    reply.writeNoException();
                    // Booleans travel as ints: true becomes 1 and false becomes 0. The proxy turns
                    // any non-zero int back into true.
                    reply.writeInt(played ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 10 /* 11 */:
                    data.enforceInterface(descriptor);
                    // The session int is read inline as the argument. The result is written as a
                    // presence flag followed by the object, and flag value 1 marks it as a return
                    // value.
                    HwMediaPosition pos2 = ((PlayerManagerService) this).getPosition(data.readInt());
                    reply.writeNoException();
                    // A null position writes only the 0 flag, so the caller must check the flag
                    // before reading a HwMediaPosition.
                    if (pos2 != null) {
                        reply.writeInt(1);
                        pos2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 11 /* 12 */:
                    data.enforceInterface(descriptor);
                    int stream5 = data.readInt();
                    String path2 = data.readString();
                    // Reads a session int and a path string, then replies with whether directPlay
                    // succeeded, encoded as 1 or 0.
                    boolean directPlay = ((PlayerManagerService) this).directPlay(stream5, path2);
                    reply.writeNoException();
                    reply.writeInt(directPlay ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 12 /* 13 */:
                    data.enforceInterface(descriptor);
                    // Codes 13 to 15 share a shape: one session int in, one boolean int out, from
                    // canPause, canSeek and canSkip respectively.
                    boolean canPause = ((PlayerManagerService) this).canPause(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(canPause ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 13 /* 14 */:
                    data.enforceInterface(descriptor);
                    boolean canSeek = ((PlayerManagerService) this).canSeek(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(canSeek ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 14 /* 15 */:
                    data.enforceInterface(descriptor);
                    boolean canSkip = ((PlayerManagerService) this).canSkip(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(canSkip ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 15 /* 16 */:
                    data.enforceInterface(descriptor);
                    // Codes 16 and 17 read the session int without passing it on, so canSkipBack
                    // and canSkipForward answer without a session argument.
                    data.readInt();
                    boolean canSkipBack = ((PlayerManagerService) this).canSkipBack();
                    reply.writeNoException();
                    reply.writeInt(canSkipBack ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 16 /* 17 */:
                    data.enforceInterface(descriptor);
                    data.readInt();
                    boolean canSkipForward = ((PlayerManagerService) this).canSkipForward();
                    reply.writeNoException();
                    reply.writeInt(canSkipForward ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 17 /* 18 */:
                    data.enforceInterface(descriptor);
                    // Codes 18 and 19 read the session int, call pause or resume with no
                    // arguments, and always reply with 0.
                    data.readInt();
                    ((PlayerManagerService) this).pause();
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 18 /* 19 */:
                    data.enforceInterface(descriptor);
                    data.readInt();
                    ((PlayerManagerService) this).resume();
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 19 /* 20 */:
                    data.enforceInterface(descriptor);
                    int stream10 = data.readInt();
                    // The volume is written as a raw int without any conversion or range check
                    // here.
                    int volume = ((PlayerManagerService) this).getVolume(stream10);
                    reply.writeNoException();
                    reply.writeInt(volume);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 20 /* 21 */:
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the first int read becomes the
                    // first argument. For example, data holding 2 then 50 yields setVolume(2, 50).
                    boolean volumeSet = ((PlayerManagerService) this).setVolume(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(volumeSet ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 21 /* 22 */:
                    data.enforceInterface(descriptor);
                    int stream12 = data.readInt();
                    // Seek takes a session int and then a position int, and returns nothing beyond
                    // the exception header.
                    int position = data.readInt();
                    ((PlayerManagerService) this).seek(stream12, position);
                    reply.writeNoException();
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 22 /* 23 */:
                    data.enforceInterface(descriptor);
                    data.readInt();
                    // An int and an optional HwMediaPosition are consumed, but updatePosition is
                    // called without them.
                    if (data.readInt() != 0) {
                        HwMediaPosition.CREATOR.createFromParcel(data);
                    }
                    ((PlayerManagerService) this).updatePosition();
                    reply.writeNoException();
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 23 /* 24 */:
                    data.enforceInterface(descriptor);
                    data.readInt();
                    // As with the position update, the transport state is read only to consume its
                    // bytes. updateTransportState receives no argument.
                    if (data.readInt() != 0) {
                        EHwTransportState.CREATOR.createFromParcel(data);
                    }
                    ((PlayerManagerService) this).updateTransportState();
                    reply.writeNoException();
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 24 /* 25 */:
                    data.enforceInterface(descriptor);
                    // Code 25 reads no arguments. A null server is written as flag 0 alone;
                    // otherwise flag 1 precedes the server.
                    HwServer server = ((PlayerManagerService) this).getServer();
                    reply.writeNoException();
                    if (server != null) {
                        reply.writeInt(1);
                        server.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 25 /* 26 */:
                    data.enforceInterface(descriptor);
                    int stream14 = data.readInt();
                    // Any non-zero int means true. For example 2 arrives as mute = true.
                    boolean mute = data.readInt() != 0;
                    boolean muteSet = ((PlayerManagerService) this).setMute(stream14, mute);
                    reply.writeNoException();
                    reply.writeInt(muteSet ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 26 /* 27 */:
                    data.enforceInterface(descriptor);
                    int stream15 = data.readInt();
                    // The second int is read but only the first reaches isProjectionSupported.
                    data.readInt();
                    boolean canProjection = ((PlayerManagerService) this).isProjectionSupported(stream15);
                    reply.writeNoException();
                    reply.writeInt(canProjection ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 27 /* 28 */:
                    data.enforceInterface(descriptor);
                    int stream16 = data.readInt();
                    ProjectionDevice projectionDevice;
                    // Matches the proxy's connectDevice, which writes a 1 flag before the device
                    // or a 0 flag for null.
                    if (data.readInt() != 0) {
                        projectionDevice = (ProjectionDevice) ProjectionDevice.CREATOR.createFromParcel(data);
                    } else {
                        projectionDevice = null;
                    }
                    boolean isSuccess = ((PlayerManagerService) this).connectDevice(stream16, projectionDevice);
                    reply.writeNoException();
                    reply.writeInt(isSuccess ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 28 /* 29 */:
                    data.enforceInterface(descriptor);
                    // Code 29 answers the proxy's isRunning: one session int in, one boolean int
                    // out.
                    boolean isRunning = ((PlayerManagerService) this).isRunning(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(isRunning ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 29 /* 30 */:
                    data.enforceInterface(descriptor);
                    data.readInt();
                    // The service's string is written directly. A null result is written as the
                    // parcel's null marker, and a matching readString returns null.
                    String projectionSinkDeviceId = ((PlayerManagerService) this).getSinkDeviceId();
                    reply.writeNoException();
                    reply.writeString(projectionSinkDeviceId);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 30 /* 31 */:
                    data.enforceInterface(descriptor);
                    data.readInt();
                    String projectionSinkDeviceName = ((PlayerManagerService) this).getSinkDeviceName();
                    reply.writeNoException();
                    reply.writeString(projectionSinkDeviceName);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 31 /* 32 */:
                    data.enforceInterface(descriptor);
                    // The single int is passed as the type argument, and the boolean answer comes
                    // back as 1 or 0.
                    boolean isMirroringByType = ((PlayerManagerService) this).isMirroringByType(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(isMirroringByType ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 32 /* 33 */:
                    data.enforceInterface(descriptor);
                    data.readInt();
                    // The leading int is read but not passed; isHdcpSupported takes no argument.
                    boolean canHDCP = ((PlayerManagerService) this).isHdcpSupported();
                    reply.writeNoException();
                    reply.writeInt(canHDCP ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 33 /* 34 */:
                    data.enforceInterface(descriptor);
                    int stream20 = data.readInt();
                    // Field order is: session int, optional media info, optional device. Each
                    // optional field has its own presence flag, so either one can be null on its
                    // own.
                    HwMediaInfo mediaInfo2 = null;
                    if (data.readInt() != 0) {
                        mediaInfo2 = (HwMediaInfo) HwMediaInfo.CREATOR.createFromParcel(data);
                    }
                    ProjectionDevice projectionDevice2 = null;
                    if (data.readInt() != 0) {
                        projectionDevice2 = (ProjectionDevice) ProjectionDevice.CREATOR.createFromParcel(data);
                    }
                    boolean cast = ((PlayerManagerService) this).castMedia(stream20, mediaInfo2, projectionDevice2);
                    reply.writeNoException();
                    reply.writeInt(cast ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 34 /* 35 */:
                    data.enforceInterface(descriptor);
                    data.readInt();
                    // Codes 35 and 36 each read one int that is not passed on and return a boolean
                    // from the service.
                    boolean isMirrorScreen = ((PlayerManagerService) this).isMirrorScreen();
                    reply.writeNoException();
                    reply.writeInt(isMirrorScreen ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 35 /* 36 */:
                    data.enforceInterface(descriptor);
                    data.readInt();
                    boolean isMirrorHasAudio = ((PlayerManagerService) this).isMirrorHasAudio();
                    reply.writeNoException();
                    reply.writeInt(isMirrorHasAudio ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 36 /* 37 */:
                    data.enforceInterface(descriptor);
                    reply.writeNoException();
                    // Code 37 reads nothing and always replies with the constant 8. No service
                    // method is called.
                    reply.writeInt(8);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 37 /* 38 */:
                    data.enforceInterface(descriptor);
                    data.readInt();
                    // Same optional-result encoding as the position reply: flag 1 and the device,
                    // or flag 0 alone for null.
                    ProjectionDevice projectionSinkDeviceStructure = ((PlayerManagerService) this).getSinkDevice();
                    reply.writeNoException();
                    if (projectionSinkDeviceStructure != null) {
                        reply.writeInt(1);
                        projectionSinkDeviceStructure.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 38 /* 39 */:
                    data.enforceInterface(descriptor);
                    // Code 39 reads no arguments and writes the service's int state unchanged.
                    int result6 = ((PlayerManagerService) this).getProjectionState();
                    reply.writeNoException();
                    reply.writeInt(result6);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 39 /* 40 */:
                    data.enforceInterface(descriptor);
                    // Field order is: int, byte array, int, long. The array is read with its
                    // length prefix, so the caller must write it with the matching array writer.
                    int result7 = data.readInt();
                    byte[] pos3 = data.createByteArray();
                    int stream24 = data.readInt();
                    long dataObjectLong = data.readLong();
                    ((PlayerManagerService) this).sendData(result7, pos3, stream24, dataObjectLong);
                    reply.writeNoException();
                    // sendData returns nothing here, and the reply int is always 0.
                    reply.writeInt(0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 40 /* 41 */:
                    data.enforceInterface(descriptor);
                    // The strong binder is converted to the processor interface before being
                    // stored through the service. No result beyond the exception header is
                    // written.
                    RemoteCtrlEventProcessor remoteCtrlEventProcessor = RemoteCtrlEventProcessor.Stub.asInterface(data.readStrongBinder());
                    ((PlayerManagerService) this).setRemoteCtrlEventProcessor(remoteCtrlEventProcessor);
                    reply.writeNoException();
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 41 /* 42 */:
                    data.enforceInterface(descriptor);
                    int result8 = data.readInt();
                    // Field order is: int, command int, byte array. The service's int result is
                    // returned unchanged.
                    int command = data.readInt();
                    byte[] payload = data.createByteArray();
                    int result9 = ((PlayerManagerService) this).sendCommand(result8, command, payload);
                    reply.writeNoException();
                    reply.writeInt(result9);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 42 /* 43 */:
                    data.enforceInterface(descriptor);
                    data.readInt();
                    boolean isSwitchResolutionComplete = ((PlayerManagerService) this).isSwitchResolutionComplete();
                    reply.writeNoException();
                    reply.writeInt(isSwitchResolutionComplete ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 43 /* 44 */:
                    data.enforceInterface(descriptor);
                    // Code 44 reads no arguments and returns the stream mode int as given by the
                    // service.
                    int streamMode = ((PlayerManagerService) this).getStreamMode();
                    reply.writeNoException();
                    reply.writeInt(streamMode);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 44 /* 45 */:
                    data.enforceInterface(descriptor);
                    // A single string goes in and a single string comes back. A null result is
                    // written as the null marker.
                    String info = data.readString();
                    String deviceId = ((PlayerManagerService) this).getDeviceId(info);
                    reply.writeNoException();
                    reply.writeString(deviceId);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 45 /* 46 */:
                    data.enforceInterface(descriptor);
                    // A missing authentication object, flag 0, reaches the service as null.
                    AuthenticationInfo authenticationInfo = null;
                    if (data.readInt() != 0) {
                        authenticationInfo = (AuthenticationInfo) AuthenticationInfo.CREATOR.createFromParcel(data);
                    }
                    boolean authenticated = ((PlayerManagerService) this).setAuthenticationInfo(authenticationInfo);
                    reply.writeNoException();
                    reply.writeInt(authenticated ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 46 /* 47 */:
                    data.enforceInterface(descriptor);
                    data.readInt();
                    // The leading int is consumed without being passed on. The connection info
                    // uses the flag-then-object reply encoding.
                    ConnectionInfo connectionInfo = ((PlayerManagerService) this).getConnectionInfo();
                    reply.writeNoException();
                    if (connectionInfo != null) {
                        reply.writeInt(1);
                        connectionInfo.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 47 /* 48 */:
                    data.enforceInterface(descriptor);
                    // Matches the proxy's canPlay: the session int comes first and the second int
                    // second. For example, canPlay(3, 1) on the proxy arrives here as 3 and 1.
                    int result12 = data.readInt();
                    int rotation = data.readInt();
                    boolean canPlayResult = ((PlayerManagerService) this).canPlay(result12, rotation);
                    reply.writeNoException();
                    reply.writeInt(canPlayResult ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 48 /* 49 */:
                    data.enforceInterface(descriptor);
                    // The optional color set is passed to the service, possibly as null. No result
                    // follows.
                    ColorSet colorSet = null;
                    if (data.readInt() != 0) {
                        colorSet = (ColorSet) ColorSet.CREATOR.createFromParcel(data);
                    }
                    ((PlayerManagerService) this).setColorSet(colorSet);
                    reply.writeNoException();
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 49 /* 50 */:
                    data.enforceInterface(descriptor);
                    // The session is identified by a string here, not by an int.
                    String result13 = data.readString();
                    boolean sessionPlaying = ((PlayerManagerService) this).isSessionPlaying(result13);
                    reply.writeNoException();
                    reply.writeInt(sessionPlaying ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 50 /* 51 */:
                    data.enforceInterface(descriptor);
                    ConnectInfo connectInfo = null;
                    // Codes 51, 52 and 55 read one optional parcelable, pass it, possibly null, to
                    // connect, play or updatePlayInfo, and reply with the boolean result.
                    if (data.readInt() != 0) {
                        connectInfo = (ConnectInfo) ConnectInfo.CREATOR.createFromParcel(data);
                    }
                    boolean connected = ((PlayerManagerService) this).connect(connectInfo);
                    reply.writeNoException();
                    reply.writeInt(connected ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 51 /* 52 */:
                    data.enforceInterface(descriptor);
                    PlayInfo playInfo = null;
                    if (data.readInt() != 0) {
                        playInfo = (PlayInfo) PlayInfo.CREATOR.createFromParcel(data);
                    }
                    boolean playing = ((PlayerManagerService) this).play(playInfo);
                    reply.writeNoException();
                    reply.writeInt(playing ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 52 /* 53 */:
                    data.enforceInterface(descriptor);
                    // The listener is converted from the strong binder before registration. The
                    // reply says whether the service accepted it.
                    AidlMediaPlayerListener mediaPlayerListener = AidlMediaPlayerListener.Stub.asInterface(data.readStrongBinder());
                    boolean listenerRegistered = ((PlayerManagerService) this).registerMediaPlayerListener(mediaPlayerListener);
                    reply.writeNoException();
                    reply.writeInt(listenerRegistered ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 53 /* 54 */:
                    data.enforceInterface(descriptor);
                    // Codes 54, 56 and 57 read no arguments and return a boolean from disconnect,
                    // fastForward and fastBackward.
                    boolean disconnected = ((PlayerManagerService) this).disconnect();
                    reply.writeNoException();
                    reply.writeInt(disconnected ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 54 /* 55 */:
                    data.enforceInterface(descriptor);
                    PlayInfo playInfo2 = null;
                    if (data.readInt() != 0) {
                        playInfo2 = (PlayInfo) PlayInfo.CREATOR.createFromParcel(data);
                    }
                    boolean playInfoUpdated = ((PlayerManagerService) this).updatePlayInfo(playInfo2);
                    reply.writeNoException();
                    reply.writeInt(playInfoUpdated ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 55 /* 56 */:
                    data.enforceInterface(descriptor);
                    boolean fastForward = ((PlayerManagerService) this).fastForward();
                    reply.writeNoException();
                    reply.writeInt(fastForward ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 56 /* 57 */:
                    data.enforceInterface(descriptor);
                    boolean fastBackward = ((PlayerManagerService) this).fastBackward();
                    reply.writeNoException();
                    reply.writeInt(fastBackward ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 57 /* 58 */:
                    data.enforceInterface(descriptor);
                    ERepeatMode repeatMode = null;
                    // The repeat mode travels as a parcelable with a presence flag, so a 0 flag
                    // yields a null mode.
                    if (data.readInt() != 0) {
                        repeatMode = (ERepeatMode) ERepeatMode.CREATOR.createFromParcel(data);
                    }
                    boolean repeatModeSet = ((PlayerManagerService) this).setRepeatMode(repeatMode);
                    reply.writeNoException();
                    reply.writeInt(repeatModeSet ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 58 /* 59 */:
                    data.enforceInterface(descriptor);
                    // Codes 59 and 60 pass one int to setPlayMode or setResolution and reply with
                    // the boolean result.
                    int playMode = data.readInt();
                    boolean playModeSet = ((PlayerManagerService) this).setPlayMode(playMode);
                    reply.writeNoException();
                    reply.writeInt(playModeSet ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 59 /* 60 */:
                    data.enforceInterface(descriptor);
                    int resolution = data.readInt();
                    boolean resolutionSet = ((PlayerManagerService) this).setResolution(resolution);
                    reply.writeNoException();
                    reply.writeInt(resolutionSet ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 60 /* 61 */:
                    data.enforceInterface(descriptor);
                    ConfigInfo configInfo = null;
                    // An optional configuration object is passed through, and whether it was
                    // applied comes back as 1 or 0.
                    if (data.readInt() != 0) {
                        configInfo = (ConfigInfo) ConfigInfo.CREATOR.createFromParcel(data);
                    }
                    boolean configSet = ((PlayerManagerService) this).setConfigInfo(configInfo);
                    reply.writeNoException();
                    reply.writeInt(configSet ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 61 /* 62 */:
                    data.enforceInterface(descriptor);
                    int displayMode = data.readInt();
                    boolean displayModeSet = ((PlayerManagerService) this).setDisplayMode(displayMode);
                    reply.writeNoException();
                    reply.writeInt(displayModeSet ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 62 /* 63 */:
                    data.enforceInterface(descriptor);
                    // Any non-zero int enables mirroring.
                    boolean mirrorEnabled = data.readInt() != 0;
                    boolean mirrorEnabledSet = ((PlayerManagerService) this).setMirrorEnabled(mirrorEnabled);
                    reply.writeNoException();
                    reply.writeInt(mirrorEnabledSet ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 63 /* 64 */:
                    data.enforceInterface(descriptor);
                    ProjectionDevice projectionSinkDevice = null;
                    // Same flagged device encoding as connectDevice. A null device is passed to
                    // disconnectDevice as null.
                    if (data.readInt() != 0) {
                        projectionSinkDevice = (ProjectionDevice) ProjectionDevice.CREATOR.createFromParcel(data);
                    }
                    boolean sinkDeviceDisconnected = ((PlayerManagerService) this).disconnectDevice(projectionSinkDevice);
                    reply.writeNoException();
                    reply.writeInt(sinkDeviceDisconnected ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 64 /* 65 */:
                    data.enforceInterface(descriptor);
                    // Two optional parcelables, each with its own flag: the device first, then the
                    // mode. The reply is always 0 after setProjectionMode returns.
                    ProjectionDevice projectionSinkDevice2 = null;
                    if (data.readInt() != 0) {
                        projectionSinkDevice2 = (ProjectionDevice) ProjectionDevice.CREATOR.createFromParcel(data);
                    }
                    EProjectionMode deviceOrApmProjectionMode = null;
                    if (data.readInt() != 0) {
                        deviceOrApmProjectionMode = (EProjectionMode) EProjectionMode.CREATOR.createFromParcel(data);
                    }
                    ((PlayerManagerService) this).setProjectionMode(projectionSinkDevice2, deviceOrApmProjectionMode);
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 65 /* 66 */:
                    data.enforceInterface(descriptor);
                    int result22 = data.readInt();
                    // The single int goes to isSupportOnePlusN, and the answer comes back as 1 or
                    // 0.
                    boolean isSinkDeviceSupportOnePlusN = ((PlayerManagerService) this).isSupportOnePlusN(result22);
                    reply.writeNoException();
                    reply.writeInt(isSinkDeviceSupportOnePlusN ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 66 /* 67 */:
                    data.enforceInterface(descriptor);
                    // The key string is read before the value string, the order in which
                    // setExtraInfo takes them.
                    String result23 = data.readString();
                    String extraValue = data.readString();
                    boolean extraInfoSet = ((PlayerManagerService) this).setExtraInfo(result23, extraValue);
                    reply.writeNoException();
                    reply.writeInt(extraInfoSet ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 67 /* 68 */:
                    data.enforceInterface(descriptor);
                    // The same optional ConfigInfo encoding as code 61, but this code returns a
                    // string.
                    ConfigInfo configInfo2 = null;
                    if (data.readInt() != 0) {
                        configInfo2 = (ConfigInfo) ConfigInfo.CREATOR.createFromParcel(data);
                    }
                    String result24 = ((PlayerManagerService) this).getConfigValue(configInfo2);
                    reply.writeNoException();
                    reply.writeString(result24);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 68 /* 69 */:
                    data.enforceInterface(descriptor);
                    // The capability response uses the flag-then-object encoding, so the caller
                    // sees flag 0 when the service returns null.
                    ERequestedCapability requestedCapability = null;
                    if (data.readInt() != 0) {
                        requestedCapability = (ERequestedCapability) ERequestedCapability.CREATOR.createFromParcel(data);
                    }
                    CapabilityResponse capabilityResponse = ((PlayerManagerService) this).requestCapability(requestedCapability);
                    reply.writeNoException();
                    if (capabilityResponse != null) {
                        reply.writeInt(1);
                        capabilityResponse.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 69 /* 70 */:
                    data.enforceInterface(descriptor);
                    // An optional dialog description is passed through, possibly as null.
                    DialogInfo dialogInfo = null;
                    if (data.readInt() != 0) {
                        dialogInfo = (DialogInfo) DialogInfo.CREATOR.createFromParcel(data);
                    }
                    boolean showMsgDialog = ((PlayerManagerService) this).showMsgDialog(dialogInfo);
                    reply.writeNoException();
                    reply.writeInt(showMsgDialog ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 70 /* 71 */:
                    data.enforceInterface(descriptor);
                    // Code 71 consumes one string, calls no service method and always replies with
                    // 0.
                    data.readString();
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 71 /* 72 */:
                    data.enforceInterface(descriptor);
                    // Two ints are passed to switchMosaic in the order they were read.
                    int result29 = data.readInt();
                    int mosaicValue = data.readInt();
                    boolean mosaicWithSwitch = ((PlayerManagerService) this).switchMosaic(result29, mosaicValue);
                    reply.writeNoException();
                    reply.writeInt(mosaicWithSwitch ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 72 /* 73 */:
                    data.enforceInterface(descriptor);
                    // One int in, one boolean out.
                    int result30 = data.readInt();
                    boolean screenEncryptForbid = ((PlayerManagerService) this).setScreenEncryptForbid(result30);
                    reply.writeNoException();
                    reply.writeInt(screenEncryptForbid ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 73 /* 74 */:
                    data.enforceInterface(descriptor);
                    reply.writeNoException();
                    // Code 74 reads no arguments and replies with a fixed string.
                    reply.writeString("02");
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 74 /* 75 */:
                    data.enforceInterface(descriptor);
                    // Field order is: session int, optional device, string. The string comes after
                    // the device's bytes, so it can only be read once the device flag has been
                    // handled.
                    int stream27 = data.readInt();
                    ProjectionDevice projectionDevice3 = null;
                    if (data.readInt() != 0) {
                        projectionDevice3 = (ProjectionDevice) ProjectionDevice.CREATOR.createFromParcel(data);
                    }
                    String info2 = data.readString();
                    boolean projectionStarted = ((PlayerManagerService) this).startProjection(stream27, projectionDevice3, info2);
                    reply.writeNoException();
                    reply.writeInt(projectionStarted ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 75 /* 76 */:
                    data.enforceInterface(descriptor);
                    // Same layout as startProjection, passed to stopProjection.
                    int stream28 = data.readInt();
                    ProjectionDevice projectionDevice4 = null;
                    if (data.readInt() != 0) {
                        projectionDevice4 = (ProjectionDevice) ProjectionDevice.CREATOR.createFromParcel(data);
                    }
                    String info3 = data.readString();
                    boolean projectionStopped = ((PlayerManagerService) this).stopProjection(stream28, projectionDevice4, info3);
                    reply.writeNoException();
                    reply.writeInt(projectionStopped ? 1 : 0);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 76 /* 77 */:
                    data.enforceInterface(descriptor);
                    // Field order is: int, command int, byte array, tag string. The service's int
                    // result is written unchanged.
                    int result31 = data.readInt();
                    int extendedCommand = data.readInt();
                    byte[] extendedPayload = data.createByteArray();
                    String tag = data.readString();
                    int extendedResult = ((PlayerManagerService) this).sendExtendedCommand(result31, extendedCommand, extendedPayload, tag);
                    reply.writeNoException();
                    reply.writeInt(extendedResult);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 77 /* 78 */:
                    data.enforceInterface(descriptor);
                    // The processor binder comes first and its tag string second. No result beyond
                    // the exception header is written.
                    RemoteCtrlEventProcessor remoteCtrlEventProcessor2 = RemoteCtrlEventProcessor.Stub.asInterface(data.readStrongBinder());
                    String processorTag = data.readString();
                    ((PlayerManagerService) this).registerRemoteCtrlEventProcessor(remoteCtrlEventProcessor2, processorTag);
                    reply.writeNoException();
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 78 /* 79 */:
                    data.enforceInterface(descriptor);
                    // Key then value. The boolean result says whether the property was stored.
                    String propertyKey = data.readString();
                    String propertyValue = data.readString();
                    boolean propertySet = ((PlayerManagerService) this).setProperty(propertyKey, propertyValue);
                    reply.writeNoException();
                    reply.writeInt(propertySet ? 1 : 0);
                    return true;
                default:
                    // Codes outside the switch go to Binder.onTransact, which handles the
                    // framework's own codes and returns false for any other.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation wrapping a remote binder. Each method obtains two pooled
         * parcels, writes the token and its arguments in the stub's read order, makes a blocking
         * transact, rethrows any exception recorded on the serving side, decodes the result, and
         * recycles both parcels.
         */
        private static final class PlayerManagerProxy implements IAidlHwPlayerManager {
            /**
             * The binder to the serving stub, set once by the constructor.
             */
            private IBinder remote;

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                // Returns the wrapped remote binder, not the proxy, so the proxy can be passed on
                // as the original binder.
                return this.remote;
            }

            PlayerManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // com.hihonor.android.zenravik.client.IAidlHwPlayerManager
            public final void setSessionName(int sessionId, String info) throws RemoteException {
                // Parcels come from a shared pool. The finally block returns both even when
                // transact or readException throws, so the pool does not lose them.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Must come first, because every stub case starts with enforceInterface
                    // against this same descriptor.
                    _data.writeInterfaceToken(PlayerManagerStub.descriptor);
                    _data.writeInt(sessionId);
                    _data.writeString(info);
                    // Flags 0 makes this a blocking call that waits for the reply parcel to be
                    // filled.
                    if (!this.remote.transact(PlayerManagerStub.code_setSessionName, _data, _reply, 0)) {
                        int i = PlayerManagerStub.defaultCode;
                    }
                    // Reads the header written by writeNoException. If the serving side recorded
                    // an exception instead, it is rethrown here in the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.hihonor.android.zenravik.client.IAidlHwPlayerManager
            public final void registerListener(int sessionId, AidlHwListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PlayerManagerStub.descriptor);
                    _data.writeInt(sessionId);
                    IBinder iBinder = null;
                    // A null listener is written as a null binder, and the stub turns it back into
                    // null.
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    // Written as a strong binder so that the stub's readStrongBinder and
                    // queryLocalInterface can rebuild the listener.
                    _data.writeStrongBinder(iBinder);
                    if (!this.remote.transact(PlayerManagerStub.code_registerListener, _data, _reply, 0)) {
                        int i = PlayerManagerStub.defaultCode;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.hihonor.android.zenravik.client.IAidlHwPlayerManager
            public final void unregisterListener(int sessionId, AidlHwListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PlayerManagerStub.descriptor);
                    _data.writeInt(sessionId);
                    IBinder iBinder = null;
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    // Sends the same binder as registration. The serving side's own comparison of
                    // listeners decides which registration this matches.
                    _data.writeStrongBinder(iBinder);
                    if (!this.remote.transact(PlayerManagerStub.code_unregisterListener, _data, _reply, 0)) {
                        int i = PlayerManagerStub.defaultCode;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.hihonor.android.zenravik.client.IAidlHwPlayerManager
            public final boolean connectDevice(int sessionId, ProjectionDevice device) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PlayerManagerStub.descriptor);
                    _data.writeInt(sessionId);
                    // The result starts as true and is cleared only when the reply int is 0, so
                    // any non-zero int means success.
                    boolean z = true;
                    if (device != null) {
                        // Flag 1 tells the stub that a ProjectionDevice follows. Flag 0 makes the
                        // stub pass null to connectDevice.
                        _data.writeInt(1);
                        // Written with flag 0 because this is an argument, not a return value.
                        device.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.remote.transact(PlayerManagerStub.code_connectDevice, _data, _reply, 0)) {
                        int i = PlayerManagerStub.defaultCode;
                    }
                    _reply.readException();
                    // The result int must be read after readException, because the stub writes the
                    // exception header before the result.
                    if (_reply.readInt() == 0) {
                        z = false;
                    }
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.hihonor.android.zenravik.client.IAidlHwPlayerManager
            public final boolean isRunning(int sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Starts false and is set only when the reply int is non-zero.
                boolean z = false;
                try {
                    _data.writeInterfaceToken(PlayerManagerStub.descriptor);
                    _data.writeInt(sessionId);
                    if (!this.remote.transact(PlayerManagerStub.code_isRunning, _data, _reply, 0)) {
                        int i = PlayerManagerStub.defaultCode;
                    }
                    _reply.readException();
                    // The stub writes 1 for true and 0 for false. Reading any non-zero value as
                    // true also accepts other encodings.
                    if (_reply.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.hihonor.android.zenravik.client.IAidlHwPlayerManager
            public final boolean canPlay(int sessionId, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean z = false;
                try {
                    _data.writeInterfaceToken(PlayerManagerStub.descriptor);
                    // Written as the session first and the type second. The stub's canPlay case
                    // reads them in that order as its two arguments.
                    _data.writeInt(sessionId);
                    _data.writeInt(type);
                    if (!this.remote.transact(PlayerManagerStub.code_canPlay, _data, _reply, 0)) {
                        int i = PlayerManagerStub.defaultCode;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    // Reply is recycled before data here. The order does not matter for the pool,
                    // only that both are returned.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
