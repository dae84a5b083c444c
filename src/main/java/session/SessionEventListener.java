package session;

import app.magiclink.MagicLinkSession;

import torrinia.bitrate.MediaPacket;
import torrinia.netsession.NetSessionImpl;

/**
 * Listener a session server is created with (MagicLink): told of its sessions' opening, data,
 * QoE events, time sync and closing, and asked to send and poll the frames of a session.
 */
public interface SessionEventListener {
    int openSession(String selfBusName, String peerBusName, String selfInstance);

    void onBytesReceived(Channel sessionT, byte[] data);

    void onMessageReceived(Channel sessionT, byte[] data);

    void onQoeEvent(Channel sessionT, String sessionQoeInfo);

    MagicLinkSession.MagicLinkDataFrame pollFrame(String sessionName);

    void logSendResult(int num, int headNum);

    void sendDataGroup(String sessionName, byte[] headData, byte[] bodyData);

    void sendDataGroupWithIndex(String sessionName, byte[] headData, byte[] bodyData, int count);

    void sendDataSingleWithIndex(String sessionName, int count, byte[] data);

    void sendPacket(String sessionName, MediaPacket packet);

    void sendData(String sessionName, byte[] data);

    void onSessionClosed(Channel sessionT);

    int onSessionOpened(SessionImpl sessionT);

    void shutdown();

    int receiveFrames(NetSessionImpl netSess, String sessionName);

    void onTimeSyncResult(SessionImpl sessionT, int result, long now);

}
