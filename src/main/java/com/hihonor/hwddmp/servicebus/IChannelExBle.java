/*
 * Declares what a channel on the sheer route adds to a plain channel: payload encryption and its
 * size overhead, the peer's identity (uid, pid, package, certificate, addresses), sends addressed
 * by characteristic or by byte range, and file transfer through listeners.
 */
package com.hihonor.hwddmp.servicebus;

import java.util.List;

import session.IFileReceiveListener;
import session.IFileSendListener;

/**
 * What a channel over the sheer (BLE characteristic) route offers beyond IChannel.
 */
public interface IChannelExBle {
    byte[] decrypt(byte[] inData, int inOff, int inLen, int outOff);

    byte[] encrypt(byte[] inData, int inOff, int inLen, int outOff);

    int getEncryptOverhead();

    int getPeerUid();

    String getPeerIp();

    String getMyIp();

    int getPeerPid();

    String getPeerPkgName();

    String getPeerCert();

    /**
     * Unlike the ranged overload below, this send names the MLCharacteristic (type and service
     * UUID) that the bytes go through.
     */
    int sendBytes(MLCharacteristic characteristic, byte[] data);

    int sendBytes(byte[] data, int offset, int length);

    int sendMessage(byte[] bytes, boolean isReply);

    int setWifiLowLatencyMode(boolean isBegin);

    boolean setFileSendListener(IFileSendListener listener);

    IFileSendListener getFileSendListener();

    /**
     * The receive listener and the root directory are given in one call; getRootDir reads the
     * directory back.
     */
    boolean setFileReceiveListener(IFileReceiveListener listener, String rootDir);

    IFileReceiveListener getFileReceiveListener();

    int sendFile(List localPath, List remotePath);

    String getRootDir();
}
