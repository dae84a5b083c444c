package com.hihonor.android.security.deviceauth;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the device-auth (HiChain) framework service, the host's pairing service. A run or
 * test sets up the peer side with setPeerPin (the PIN the peer shows). bindPeer binds the peer when
 * the PIN it is given matches that one, hands back a fresh session key and keeps the peer trusted
 * for the auth type; authenticatePeer gives a key to a trusted peer only. Results arrive on the
 * service's own thread, as binder callbacks do.
 */
public final class HwDeviceAuthManager {
    /** Returned when a request is accepted and its result will follow through the callback. */
    public static final int REQUEST_ACCEPTED = 0x80000006;
    /** Operation result: the PIN did not match or the peer is not trusted. */
    public static final int ERROR_AUTH_FAILED = 0x0F000001;

    private static final Map<String, String> PEER_PINS = new ConcurrentHashMap<>();
    private static final Set<String> TRUSTED = ConcurrentHashMap.newKeySet();
    private static final Set<String> REGISTERED = ConcurrentHashMap.newKeySet();
    private static final ExecutorService SERVICE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "deviceauth-standin");
        thread.setDaemon(true);
        return thread;
    });

    private final HwDevAuthConnectionCallback connectionCallback;

    private HwDeviceAuthManager(HwDevAuthConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    /** Host setup: the PIN the peer with this device id holds; null removes the peer. */
    public static void setPeerPin(String peerDeviceId, String pin) {
        if (pin == null) {
            PEER_PINS.remove(peerDeviceId);
        } else {
            PEER_PINS.put(peerDeviceId, pin);
        }
    }

    /** Host setup: forgets every peer, trust and registered user. */
    public static void reset() {
        PEER_PINS.clear();
        TRUSTED.clear();
        REGISTERED.clear();
    }

    public static HwDeviceAuthManager getInstance(Context context, HwDevAuthConnectionCallback callback) {
        return new HwDeviceAuthManager(callback);
    }

    public void connectDeviceAuthService() {
        if (connectionCallback != null) {
            SERVICE.execute(connectionCallback::onServiceConnected);
        }
    }

    public void disconnectDeviceAuthService() {
    }

    public boolean isRegistered(UserInfo userInfo) {
        return userInfo != null && REGISTERED.contains(key(userInfo.getUserType(), userInfo.getDeviceId()));
    }

    public int registerNewUser(UserInfo userInfo, int userRole, String appId, byte[] extraInfo) {
        if (userInfo == null) {
            return ERROR_AUTH_FAILED;
        }
        REGISTERED.add(key(userInfo.getUserType(), userInfo.getDeviceId()));
        return 0;
    }

    public int bindPeer(OperationParameter operation, String pin, int keyLength) {
        SessionInfo session = operation.getSessionInfo();
        String peerId = session.getPeerId();
        String peerPin = PEER_PINS.get(peerId);
        boolean matched = pin != null && pin.equals(peerPin);
        if (matched) {
            TRUSTED.add(key(session.getUserType(), peerId));
        }
        finish(operation, OperationCode.BIND, matched, keyLength);
        return REQUEST_ACCEPTED;
    }

    public int authenticatePeer(OperationParameter operation, String pin, int keyLength) {
        SessionInfo session = operation.getSessionInfo();
        finish(operation, OperationCode.AUTHENTICATE,
                TRUSTED.contains(key(session.getUserType(), session.getPeerId())), keyLength);
        return REQUEST_ACCEPTED;
    }

    /**
     * The peer's protocol data. In this stand-in the peer's side of the exchange is the PIN it was
     * given by setPeerPin, so the data carries nothing the service needs.
     */
    public int processReceivedData(OperationParameter operation, byte[] data) {
        return (operation == null || data == null) ? ERROR_AUTH_FAILED : 0;
    }

    /** The hex of each peer id trusted for the auth type. */
    public List<String> listTrustPeers(String appId, String userType, int userRole, byte[] selfId,
                                       boolean includeAll) {
        List<String> peers = new ArrayList<>();
        String prefix = userType + "/";
        for (String trusted : TRUSTED) {
            if (trusted.startsWith(prefix)) {
                peers.add(toHex(trusted.substring(prefix.length())));
            }
        }
        return peers;
    }

    public boolean isTrustPeer(UserInfo userInfo, String appId, boolean includeAll) {
        return userInfo != null && TRUSTED.contains(key(userInfo.getUserType(), userInfo.getDeviceId()));
    }

    public int deleteLocalAuthInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return ERROR_AUTH_FAILED;
        }
        TRUSTED.remove(key(userInfo.getUserType(), userInfo.getDeviceId()));
        return 0;
    }

    private static void finish(OperationParameter operation, OperationCode code, boolean success, int keyLength) {
        HwDevAuthCallback callback = operation.getCallbackHandler();
        String sessionId = operation.getSessionInfo().getSessionId();
        if (callback == null) {
            return;
        }
        SERVICE.execute(() -> {
            if (success) {
                byte[] sessionKey = new byte[keyLength];
                new SecureRandom().nextBytes(sessionKey);
                callback.onSessionKeyReturned(sessionId, sessionKey);
            }
            callback.onOperationFinished(sessionId, code, success ? 0 : ERROR_AUTH_FAILED, null);
        });
    }

    private static String key(String userType, String deviceId) {
        return userType + "/" + deviceId;
    }

    private static String toHex(String text) {
        StringBuilder builder = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }
}
