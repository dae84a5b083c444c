/*
 * Drives peer-to-peer device authentication through the platform device-auth service. initAuth
 * derives this device's id, builds its two user records and obtains the service manager, and
 * connectService then connects. onServiceConnected registers those records and runs any
 * authentication that startAuth or bindWithPin queued before the connection was up. Each request
 * claims the authInProgress flag, builds a fresh OperationParameter for the current sessionId and
 * runs authRunnable. The service answers through AuthCallback, which ignores other sessions,
 * forwards outgoing bytes, stores the session key and reports the final result to
 * ConnectionManager; destroy disconnects and clears all of this state.
 */
package app.auth;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.os.Build;
import com.hihonor.android.security.deviceauth.ConfirmParams;
import com.hihonor.android.security.deviceauth.HwDevAuthCallback;
import com.hihonor.android.security.deviceauth.HwDevAuthConnectionCallback;
import com.hihonor.android.security.deviceauth.HwDeviceAuthManager;
import com.hihonor.android.security.deviceauth.OperationCode;
import com.hihonor.android.security.deviceauth.OperationParameter;
import com.hihonor.android.security.deviceauth.SessionInfo;
import com.hihonor.android.security.deviceauth.UserInfo;

import app.torrinia.reporter.EventReporter;
import zenravik.util.CastUtils;
import zenravik.util.Logger;
import connection.ConnectionManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AuthManager implements PeerAuth {
    private static Logger logger = Logger.getInstance();
    /**
     * Guards the handoff of authManager between initAuth and the user registration run from
     * onServiceConnected.
     */
    private final Object lock = new Object();
    private HwDeviceAuthManager authManager;
    private UserInfo genericUserInfo;
    private UserInfo pwdUserInfo;
    private String selfDeviceId;
    private String sessionId;
    /**
     * Set by onSessionKeyReturned and handed to ConnectionManager with the result of an
     * authenticate or bind operation; only destroy clears it.
     */
    private byte[] sessionKey;
    /**
     * A non-empty pin makes authRunnable bind instead of authenticate; bindWithPin sets it, and it
     * is cleared once a bind or authenticate finishes.
     */
    private String pin;
    private OperationParameter operationParameter;
    private EventReporter stateListener;
    /**
     * True between onServiceConnected and destroy; requests that arrive while it is false wait in
     * authPending.
     */
    private final AtomicBoolean serviceConnected = new AtomicBoolean(false);
    /**
     * Allows one authentication at a time: startAuth or bindWithPin sets it, and
     * onOperationFinished for AUTHENTICATE or BIND or destroy clears it.
     */
    private final AtomicBoolean authInProgress = new AtomicBoolean(false);
    /**
     * Marks a prepared request that has not run yet. Whichever of the request method or
     * onServiceConnected clears it with compareAndSet runs authRunnable, so each request runs
     * once.
     */
    private final AtomicBoolean authPending = new AtomicBoolean(false);
    /**
     * Starts the prepared operation on the service, so prepareOperation must have built
     * operationParameter first; while the service is not connected it only logs.
     */
    private Runnable authRunnable = new Runnable() {
        @Override
        public final void run() {
            synchronized (this) {
                HwDeviceAuthManager manager = authManager;
                if (serviceConnected.get() && manager != null) {
                    // Restarts the connection's auth timeout before the call; onOperationFinished
                    // later cancels it.
                    ConnectionManager.getInstance().restartAuthTimeout();
                    int ret;
                    // With a pin this binds the peer using it; without one it authenticates the
                    // peer.
                    if (!TextUtils.isEmpty(pin)) {
                        ret = manager.bindPeer(operationParameter, pin, 16);
                        logger.info("TorriNia-AuthenManager",
                                "bindController is ret: " + Integer.toHexString(ret));
                    } else {
                        ret = manager.authenticatePeer(operationParameter, null, 16);
                        logger.info("TorriNia-AuthenManager",
                                "authenticatePeer is ret: " + Integer.toHexString(ret));
                    }
                    // Any return other than this one fixed code counts as a failed start: a
                    // disconnect is reported and ConnectionManager is told of the exception.
                    if (ret != -2147483642) {
                        stateListener.reportDisconnect(2, 5, 0);
                        ConnectionManager.getInstance().notifyConnectionException();
                    }
                } else {
                    logger.warn("TorriNia-AuthenManager", "now no connect hichain service");
                }
            }
        }
    };

    /**
     * Receives the service's connection state changes; initAuth registers it when it obtains the
     * manager.
     */
    private HwDevAuthConnectionCallback connectionCallback = new HwDevAuthConnectionCallback() {
        public final void onServiceConnected() {
            logger.info("TorriNia-AuthenManager", "onServiceConnected");
            serviceConnected.set(true);
            synchronized (lock) {
                // Registration runs under the same lock that initAuth holds while assigning
                // authManager.
                registerUsers(AuthManager.this);
            }
            ConnectionManager.getInstance().initConnectionRecords();
            // Runs a request made before the service connected; compareAndSet keeps the request
            // method from also running it.
            if (authPending.compareAndSet(true, false)) {
                authRunnable.run();
            }
        }

        public final void onServiceDisconnected() {
            logger.info("TorriNia-AuthenManager", "onServiceDisconnected");
            // Checking the flag first means destroy runs once per connection, since destroy clears
            // the flag.
            if (serviceConnected.get()) {
                destroy();
            }
        }
    };

    private HwDevAuthCallback authCallback = new AuthCallback();

    /**
     * Registers this device's generic and pwd user records if the service does not yet have them.
     * Both records must exist, and initAuth builds them only for a non-empty device id. The return
     * codes are summed, and the log reports success only when the sum is zero.
     */
    private static void registerUsers(final AuthManager aMan) {
        if (aMan.serviceConnected.get() && aMan.authManager != null) {
            if (aMan.genericUserInfo == null || aMan.pwdUserInfo == null) {
                logger.warn("TorriNia-AuthenManager", "self info is null");
                return;
            }
            int errcode = 0;
            if (!aMan.authManager.isRegistered(aMan.genericUserInfo)) {
                errcode += aMan.authManager.registerNewUser(aMan.genericUserInfo, 0,
                        null, null);
            }
            if (!aMan.authManager.isRegistered(aMan.pwdUserInfo)) {
                errcode += aMan.authManager.registerNewUser(aMan.pwdUserInfo, 0,
                        null, null);
            }
            logger.info("TorriNia-AuthenManager", "registerNewUser:" + (errcode == 0));
        } else {
            logger.warn("TorriNia-AuthenManager", "hichain service isn't connected");
        }
    }

    private void prepareOperation(final int version, final String peerDeviceId) {
        if (authManager == null) {
            logger.warn("TorriNia-AuthenManager", "HiChain manager is null");
            return;
        }
        // A session id is made once and kept across requests until destroy. It is 36 random bytes
        // rendered by Arrays.toString as a bracketed, comma-separated list of signed numbers, and
        // it is the id the callbacks compare against.
        if (TextUtils.isEmpty(sessionId)) {
            byte[] sessionBytes = new byte[36];
            new SecureRandom().nextBytes(sessionBytes);
            sessionId = Arrays.toString(sessionBytes);
        }
        // A new parameter is built for each request, so its protocol type and peer follow the
        // latest call.
        operationParameter = new OperationParameter(buildSessionInfo(version, peerDeviceId));
        operationParameter.setCallbackHandler(authCallback);
    }

    /**
     * Version 2 selects the pwd type and every other version the generic one; selfDeviceId and
     * peerDeviceId must be non-null, since both are encoded as UTF-8 bytes.
     */
    private SessionInfo buildSessionInfo(final int version, final String peerDeviceId) {
        return new SessionInfo(sessionId, (version == 2) ? "pwd" : "generic",
                selfDeviceId.getBytes(StandardCharsets.UTF_8), 1,
                peerDeviceId.getBytes(StandardCharsets.UTF_8), 0, null);
    }

    /**
     * Returns null for a null id or one longer than 64 characters: a 65-character id gives null,
     * while a 64-character one is accepted.
     */
    private static UserInfo buildUserInfo(final int version, final String peerDeviceId) {
        if (peerDeviceId == null || peerDeviceId.length() > 64) {
            return null;
        }
        return new UserInfo((version == 2) ? "pwd" : "generic", peerDeviceId.getBytes(
                StandardCharsets.UTF_8), 0);
    }

    /**
     * Asks the service for peers trusted by this device under the type chosen by version, passes
     * each entry through CastUtils.hexToAscii and wraps the list. A null or empty answer, a
     * missing manager or an empty self id all give Optional.empty().
     */
    @Override
    public final Optional getTrustedPeers(final int version) {
        if (authManager != null && !TextUtils.isEmpty(selfDeviceId)) {
            String authorizeType = (version == 2) ? "pwd" : "generic";
            List<String> trustPeers = authManager.listTrustPeers(null, authorizeType,
                    0, selfDeviceId.getBytes(StandardCharsets.UTF_8), true);
            if (trustPeers == null || trustPeers.isEmpty()) {
                return Optional.empty();
            }
            List<String> peers = new ArrayList<>(trustPeers.size());
            for (String peer : trustPeers) {
                peers.add(CastUtils.hexToAscii(peer));
            }
            return Optional.of(peers);
        }
        logger.warn("TorriNia-AuthenManager", "HiChain manager is null or self deviceId is null");
        return Optional.empty();
    }

    @Override
    public final boolean isPeerSupported(String peerDeviceId) {
        return false;
    }

    @Override
    public final boolean isPeerTrusted(final int version, final String peerDeviceId) {
        if (authManager == null) {
            logger.warn("TorriNia-AuthenManager", "HiChain manager is null");
            return false;
        }
        // This check rejects every id that buildUserInfo would turn into null, so the call below
        // always gets a user record.
        if (TextUtils.isEmpty(peerDeviceId) || peerDeviceId.length() > 64) {
            logger.error("TorriNia-AuthenManager","invalid peerId");
            return false;
        }
        return authManager.isTrustPeer(buildUserInfo(version, peerDeviceId), null, true);
    }

    /**
     * Queues authentication of peerDeviceId and runs it at once when the service is connected;
     * otherwise onServiceConnected runs it. A call made while another request is in progress is
     * dropped.
     */
    @Override
    public final void startAuth(final int version, final String peerDeviceId) {
        if (authManager == null) {
            logger.warn("TorriNia-AuthenManager", "HiChain manager is null");
            return;
        }
        if (TextUtils.isEmpty(peerDeviceId)) {
            logger.warn("TorriNia-AuthenManager", "peerDeviceId is null");
            return;
        }
        // AtomicBoolean保证多线程情况下,只有一个线程拿到认证锁
        if (!authInProgress.compareAndSet(false, true)) {
            logger.warn("TorriNia-AuthenManager", "now is wait authing...");
            return;
        }
        prepareOperation(version, peerDeviceId);
        authPending.set(true);
        //如果服务已连接,直接走认证流程
        if (serviceConnected.get() && authPending.compareAndSet(true, false)) {
            authRunnable.run();
        } else {
            logger.warn("TorriNia-AuthenManager", "connect auth service unfinished, auth bind");
        }
    }

    /**
     * Hands bytes received from the peer to the service under the current session, and creates the
     * session id first if no request has made one.
     */
    @Override
    public final void processReceivedData(final String sessionId, final int version, final byte[] data) {
        if (authManager == null) {
            logger.warn("TorriNia-AuthenManager", "HiChain manager is null");
            return;
        }
        if (TextUtils.isEmpty(this.sessionId)) {
            byte[] sessionBytes = new byte[36];
            new SecureRandom().nextBytes(sessionBytes);
            this.sessionId = Arrays.toString(sessionBytes);
        }
        operationParameter = new OperationParameter(buildSessionInfo(version, sessionId));
        operationParameter.setCallbackHandler(authCallback);
        authManager.processReceivedData(operationParameter, data);
    }

    /**
     * Follows the same flow as startAuth but stores pin first, so authRunnable binds with it; an
     * empty sessionId or pin is rejected before the in-progress flag is claimed.
     */
    @Override
    public final void bindWithPin(final String sessionId, final int version, final String pin) {
        if (authManager == null) {
            logger.warn("TorriNia-AuthenManager", "HiChain manager is null");
            return;
        }
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(pin)) {
            logger.error("TorriNia-AuthenManager","peerId or pin is empty");
            return;
        }
        if (!authInProgress.compareAndSet(false, true)) {
            logger.warn("TorriNia-AuthenManager", "now is wait authing...");
            return;
        }
        this.pin = pin;
        prepareOperation(version, sessionId);
        authPending.set(true);
        if (serviceConnected.get() && authPending.compareAndSet(true, false)) {
            authRunnable.run();
        } else {
            logger.warn("TorriNia-AuthenManager", "connect auth service unfinished, pending bind");
        }
    }

    /**
     * Removes the service's stored auth data for the peer under the type chosen by version; an id
     * that buildUserInfo rejects is ignored without logging.
     */
    @Override
    public final void deleteAuthInfo(final int version, final String peerDeviceId) {
        if (authManager == null) {
            logger.warn("TorriNia-AuthenManager", "HiChain manager is null");
            return;
        }
        UserInfo info = buildUserInfo(version, peerDeviceId);
        if (info == null) {
            return;
        }
        int errocode = authManager.deleteLocalAuthInfo(info);
        logger.info("TorriNia-AuthenManager", "deleteLocalAuthInfo:" + (errocode == 0));
    }

    /**
     * Needs initAuth to have obtained authManager first; the result arrives later through
     * connectionCallback.
     */
    public final void connectService() {
        if (!serviceConnected.get() && authManager != null) {
            logger.info("TorriNia-AuthenManager", "connectDeviceAuthenService");
            authManager.connectDeviceAuthService();
        }
    }

    /**
     * Clears the connection flag first, which keeps onServiceDisconnected from calling back into
     * destroy. Afterwards authManager is null, so initAuth must run again before the other methods
     * do more than log.
     */
    public final void destroy() {
        logger.info("TorriNia-AuthenManager", "destroy auth");
        serviceConnected.set(false);
        if (authManager != null) {
            authManager.disconnectDeviceAuthService();
            authManager = null;
        }
        // Clearing both flags drops any in-progress or queued request, so the next startAuth or
        // bindWithPin can claim them.
        authInProgress.set(false);
        authPending.set(false);
        genericUserInfo = null;
        pwdUserInfo = null;
        selfDeviceId = null;
        sessionId = null;
        sessionKey = null;
        pin = null;
        operationParameter = null;
    }

    /**
     * Once authManager exists, this only refreshes stateListener. The device id is the UDID when
     * that is non-empty; otherwise it is the hex SHA-256 of the serial number, unless the serial
     * is empty or unknown.
     */
    public final void initAuth(final Context context) {
        if (authManager == null) {
            logger.info("TorriNia-AuthenManager", "initAuthentication");
            String realDeviceId;
            String udid = Build.getUDID();
            // 如果UDID为null或者空字符串,那么使用SN
            if (TextUtils.isEmpty(udid)) {
                realDeviceId = android.os.Build.getSerial();
                if (!TextUtils.isEmpty(realDeviceId) && !"unknown".equals(realDeviceId)) {
                    try {
                        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                        messageDigest.update(realDeviceId.getBytes(StandardCharsets.UTF_8));
                        realDeviceId = CastUtils.bytesToHex(messageDigest.digest());
                    } catch (NoSuchAlgorithmException e) {
                        logger.error("TorriNia-AuthenManager", "NoSuchAlgorithmException, get encryptedSN failed.");
                        realDeviceId = "";
                    }
                } else {
                    // Falls back to the empty UDID, so the user-record step below is skipped and
                    // selfDeviceId stays empty.
                    realDeviceId = udid;
                }
            } else {
                realDeviceId = udid;
            }
            // User records are rebuilt only for a non-empty id that differs from the current one.
            if (!TextUtils.isEmpty(realDeviceId) && !realDeviceId.equals(selfDeviceId)) {
                genericUserInfo = new UserInfo("generic",
                        realDeviceId.getBytes(StandardCharsets.UTF_8), 1);
                pwdUserInfo = new UserInfo("pwd",
                        realDeviceId.getBytes(StandardCharsets.UTF_8), 1);
            }
            selfDeviceId = realDeviceId;
            synchronized (lock) {
                // Passing connectionCallback is how onServiceConnected and onServiceDisconnected
                // reach this object.
                authManager = HwDeviceAuthManager.getInstance(context, connectionCallback);
            }
        }
        // Set on every call, since authRunnable and onOperationFinished report through it.
        stateListener = EventReporter.getInstance();
    }

    /**
     * Service callbacks; each one that receives a session id ignores any session other than the
     * current one.
     */
    private final class AuthCallback implements HwDevAuthCallback {
        public boolean onDataTransmit(final String sessionId, final byte[] passthroughData) {
            if (passthroughData == null || passthroughData.length == 0) {
                logger.warn("TorriNia-AuthenManager", "onDataTransmit:passthroughData param is invalid!");
                return false;
            }
            if (TextUtils.isEmpty(sessionId) || !sessionId.equals(AuthManager.this.sessionId)) {
                logger.warn("TorriNia-AuthenManager", "onDataTransmit sessionid is invalid");
                return false;
            }
            logger.info("TorriNia-AuthenManager", "onDataTransmit:passthroughData len:" + passthroughData.length);
            // Outgoing handshake bytes go to ConnectionManager to be sent to the peer; returning
            // true accepts them.
            ConnectionManager.getInstance().notifySendAuthData(passthroughData);
            return true;
        }

        public void onOperationFinished(final String sessionId, final OperationCode code,
                                        final int result, final byte[] extraInfo) {
            if (TextUtils.isEmpty(sessionId) || !sessionId.equals(AuthManager.this.sessionId)) {
                logger.warn("TorriNia-AuthenManager", "onOperationFinished sessionId is invalid");
                return;
            }
            logger.info("TorriNia-AuthenManager", "onOperationFinished operationCode:" + code.toString() +
                    ",result:" + Integer.toHexString(result));
            // Only authenticate and bind results end a request: the in-progress flag is released,
            // the timeout is cancelled and the outcome is passed on, where success means result 0.
            if (code.equals(OperationCode.AUTHENTICATE) || code.equals(OperationCode.BIND)) {
                authInProgress.set(false);
                ConnectionManager.getInstance().cancelAuthTimeout();
                ConnectionManager.getInstance().notifyAuthResult(result == 0, sessionKey, pin);
                // Clearing the pin makes the next request authenticate unless bindWithPin sets a
                // new one.
                pin = null;
            }
            // Any non-zero result other than this fixed code is reported as a disconnect carrying
            // the result, whatever the operation.
            if (result != 0 && result != 251658257) {
                stateListener.reportDisconnect(2, 7, result);
            }
        }

        /**
         * Answers the service's confirmation request. Register, bind and key agreement get the
         * stored pin with 16; authenticate gets no pin with 16; add, remove and unbind get no pin
         * with 0; anything else gets a different fixed code.
         */
        public ConfirmParams onReceiveRequest(final String sessionId, final OperationCode operationCode) {
            if (operationCode == null) {
                logger.warn("TorriNia-AuthenManager", "onDataTransmit:onReceiveRequest param is invalid!");
                return null;
            }
            if (TextUtils.isEmpty(sessionId) || !sessionId.equals(AuthManager.this.sessionId)) {
                logger.warn("TorriNia-AuthenManager", "onReceiveRequest sessionid is invalid");
                return null;
            }
            logger.info("TorriNia-AuthenManager", "onDataTransmit:onReceiveRequest=" + operationCode.toString());
            ConfirmParams confirmParams;
            switch (operationCode) {
                case REGISTER:
                case BIND:
                case AUTH_KEY_AGREEMENT:
                    confirmParams = new ConfirmParams(-2147483642, pin, 16);
                    break;
                case AUTHENTICATE:
                    confirmParams = new ConfirmParams(-2147483642, null, 16);
                    break;
                case ADD_AUTH_INFO:
                case REMOVE_AUTH_INFO:
                case UNBIND:
                    confirmParams = new ConfirmParams(-2147483642, null, 0);
                    break;
                default:
                    confirmParams = new ConfirmParams(-2147483643, null, 0);
                    break;
            }
            return confirmParams;
        }

        public void onSessionKeyReturned(final String sessionId, final byte[] sessionKey) {
            if (sessionKey == null || sessionKey.length == 0) {
                logger.warn("TorriNia-AuthenManager", "onDataTransmit:onSessionKeyReturned param is invalid!");
                return;
            }
            if (TextUtils.isEmpty(sessionId) || !sessionId.equals(AuthManager.this.sessionId)) {
                logger.warn("TorriNia-AuthenManager", "onSessionKeyReturned sessionid is invalid");
                return;
            }
            logger.info("TorriNia-AuthenManager", "onDataTransmit:onSessionKeyReturned sessionKey len" + sessionKey.length);
            // Kept until the next key arrives or destroy runs; onOperationFinished passes whatever
            // is stored.
            AuthManager.this.sessionKey = sessionKey;
        }
    }
}
