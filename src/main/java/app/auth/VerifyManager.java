/*
 * Connects to one remote cast device and authenticates it, then reports the result to the shared
 * ConnectionManager. connectDevice picks a DeviceInfo and resets the per-attempt flags. It then
 * either opens an auth channel, after posting a trust query to a private handler thread, or, for
 * device flag 101, goes straight to connecting and opening a session. Channel opening triggers a
 * handshake. bindWithPin creates or joins a device group, whose INVITE finish starts verifyDevice,
 * and a passed verification leads to connectDeviceAndOpenSession. Success is reported only once
 * both the verified-device connection and the session join have arrived while connecting is still
 * set. closeChannel and disconnectDevice tear down the channel, session, session server and
 * handler thread.
 */
package app.auth;

import session.BaseSession;
import session.SessionImpl;
import session.SessionListener;
import session.NearbyInterface;
import session.SessionService;

import zenravik.util.CastUtils;
import zenravik.util.TorriNiaAuthLogger;
import zenravik.util.Logger;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.reflect.ReflectTools;
import app.keys.HwReflectUtil;
import app.util.UtilTools;
import app.magiclink.MagicLinkManager;
import app.torrinia.reporter.CastPlusReportUtil;
import app.devicemanager.DeviceManager;
import app.authchannel.AuthCallback;
import app.authchannel.AuthMsgService;
import brarito.ConnectCallback;
import device.TorriNiaDevice;
import connection.ConnectionManager;
import executor.TaskExecutor;

import com.hihonor.android.zenravik.torrinia.TorriNiaSession;
import com.hihonor.android.os.Build;
import com.hihonor.android.security.deviceauth.GroupOperation;
import com.hihonor.android.security.deviceauth.HwDeviceGroupManager;
import com.hihonor.hwddmp.deviceinfo.BasicInfo;
import com.hihonor.hwddmp.discover.Capability;
import com.hihonor.hwddmp.discover.ConnectAddr;
import com.hihonor.hwddmp.discover.ConnectInfo;
import com.hihonor.hwddmp.discover.ConnectType;
import com.hihonor.hwddmp.discover.DeviceInfo;
import com.hihonor.hwddmp.servicebus.SessionAttribute;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields describe a single connection attempt at a time. connectDevice overwrites them,
 * closeChannel clears the flags, and binder callbacks, the handler thread and a TaskExecutor task
 * all read and write them.
 */
public final class VerifyManager implements PeerAuth {
    private Logger logger = Logger.getInstance();

    /**
     * Created by initAuthentication, which must run before any connect, verify or disconnect call.
     * It performs device verification, verified-device connection and node-id lookups.
     */
    private DeviceManager authClient;

    /**
     * Chosen by selectDeviceInfo in connectDevice. The handler's open-session step and
     * addToGroup's connection parameters read it later.
     */
    private DeviceInfo deviceInfo;

    /**
     * Set only when initAuthentication finds the data bus service. connectDevice fails when it is
     * null, and sendData falls back to it whenever no session has joined.
     */
    private AuthMsgService authMsgService;

    /**
     * Filled by connectCallback.onConnectInfo, handed to authClient.disconnectDevice, then
     * cleared.
     */
    private ConnectInfo connectInfo = null;

    /**
     * Recomputed by connectDeviceAndOpenSession from the node's STVersion. It picks the session
     * name in openSession and whether onSessionJoined sets the static magic-link flags.
     */
    private boolean isNewDevice;

    /**
     * openSession overwrites this before creating the server, and closeChannel removes the server
     * by whatever name it holds at that moment.
     */
    private String sessionName = "CastPlusSessionName";

    /**
     * Local device id. It is sent as addId when joining a group, removed from trusted-peer lists,
     * and never passed to deleteMemberFromGroup.
     */
    private String udid = Build.getUDID();

    private Context context = null;

    private String remoteDeviceId = null;

    /**
     * A value of -1 means no auth channel is open. onChannelOpened sets it, while onChannelClosed
     * and closeChannel reset it, so closeChannel closes a channel only once.
     */
    private long channelId = -1;

    /**
     * Set by onSessionJoined. While non-null, sendData writes through it instead of the auth
     * channel.
     */
    private BaseSession session = null;

    /**
     * A new record is made by each connectDevice, so bindWithPin and the callbacks that stamp it
     * need connectDevice to have run first.
     */
    private ConnectTimeRecord timeRecord;

    /**
     * Obtained by ensureGroupManager. Every public group operation calls that first, and
     * getGroupId relies on its caller having done so.
     */
    private HwDeviceGroupManager groupManager;

    private TorriNiaDevice torriNiaDevice;

    /**
     * True from connectDevice until closeChannel. While it is false, handler messages 2 to 4 and
     * notifyAuthResult disconnect instead of continuing.
     */
    private boolean connecting;

    /**
     * Set by the verified-device connect callback, and consumed and cleared by notifyAuthResult
     * when it reports success.
     */
    private volatile boolean channelConnected;

    /**
     * Set when the session joins. Success needs this and channelConnected both true.
     */
    private volatile boolean sessionOpened;

    /**
     * Per-device trust cache filled by handler message 1. checkTrustInfo uses it only when its
     * device id equals the one asked about.
     */
    private TrustInfo trustInfo;

    /**
     * Kept by bindWithPin, because a group that must be created first is joined later from the
     * asynchronous CREATE finish via onGroupCreated.
     */
    private String pinCode;

    /**
     * Mode 1 selects the pin-code group name and any other value selects the password group.
     * closeChannel resets it to 0.
     */
    private int authMode;

    /**
     * Created lazily by getVerifyHandler and quit by closeChannel. A later getVerifyHandler call
     * starts a fresh thread.
     */
    private HandlerThread verifyThread;

    private VerifyHandler verifyHandler;

    /**
     * Listener for the DeviceManager monitor service binding; both events are only logged.
     */
    private final DeviceManager.ServiceListener deviceManagerCallback = new DeviceManager.ServiceListener() {
        /**
         * onServiceConnected
         */
        @Override
        public void onServiceConnected() {
            logger.debug("Torrinia-VerifyManager", "DeviceManagerService: onServiceConnected");
        }

        /**
         * onServiceDisconnected
         */
        @Override
        public void onServiceDisconnected() {
            logger.debug("Torrinia-VerifyManager", "disconnect nearby device manager service");
        }
    };

    /**
     * Receives auth channel events from authMsgService, which connectDevice registers it with
     * before opening the channel.
     */
    private final AuthCallback authMsgListener = new AuthCallback() {
        /**
         * onChannelOpened
         *
         * @param channelId channelId
         * @param deviceId deviceId
         */
        @Override
        public void onChannelOpened(long channelId, String deviceId) {
            // Channel open time closes the auth-channel phase and starts the handshake phase at
            // the same moment.
            timeRecord.authChannelEnd = System.currentTimeMillis();
            timeRecord.handshakeStart = System.currentTimeMillis();
            logger.debug("Torrinia-VerifyManager", "onChannelOpened, channelId is " + channelId);
            // The peer id reported with the channel becomes the device alias and uuid.
            // checkConflict later reports this uuid.
            VerifyManager.this.remoteDeviceId = deviceId;
            torriNiaDevice.setAlias(deviceId);
            torriNiaDevice.setUuid(deviceId);
            // Kept so sendData and closeChannel can address this channel.
            VerifyManager.this.channelId = channelId;
            // send handshake
            getVerifyHandler().sendEmptyMessage(2);
        }

        /**
         * Override from interface
         *
         * @param data msg received
         */
        @Override
        public void onMessage(byte[] data) {
            logger.debug("Torrinia-VerifyManager", "onMsgReceived in");
            timeRecord.handshakeEnd = System.currentTimeMillis();
            // Incoming bytes are parsed by ConnectionManager. A false return turns into
            // handleError, which reports a connection exception there.
            if (!ConnectionManager.getInstance().handleReceiveData(data)) {
                logger.error("Torrinia-VerifyManager", "handle receive data fail");
                handleError();
            }
        }

        /**
         * onChannelClosed
         */
        @Override
        public void onChannelClosed() {
            logger.debug("Torrinia-VerifyManager", "onChannelClosed");
            // Resetting to -1 stops closeChannel from closing an already closed channel.
            channelId = -1L;
        }

        /**
         * Override from interface
         */
        @Override
        public void onServiceDied() {
            logger.debug("Torrinia-VerifyManager", "Error: onServiceDied");
            // Death of the message service is reported the same way as a bad message.
            handleError();
        }
    };

    /**
     * Result of authClient.verifyDevice. A pass moves the attempt on to connecting the verified
     * device and opening the session.
     */
    private final com.hihonor.hwddmp.deviceinfo.IVerifyCallback basicInfoCallback = new com.hihonor.hwddmp.deviceinfo.IVerifyCallback.Stub() {
        /**
         * Override from interface
         *
         * @param basicInfo callback for verifyDevice
         * @throws RemoteException RemoteException
         */
        @Override
        public void onDeviceVerifyPass(BasicInfo basicInfo) throws RemoteException {
            // A null result returns without reporting an error, so no later step is triggered from
            // this callback.
            if (basicInfo == null) {
                logger.debug("Torrinia-VerifyManager", "basicInfo is null");
                return;
            }
            logger.debug("Torrinia-VerifyManager", "onDeviceVerifyPass: start connectVerifiedDevice and open session");
            timeRecord.verifyEnd = System.currentTimeMillis();

            // A fresh 16-byte random payload is stored on the device, and notifyAuthResult returns
            // it to ConnectionManager on success.
            byte[] payload = generateRandomBytes();
            torriNiaDevice.setPayload(payload);
            timeRecord.networkingStart = System.currentTimeMillis();
            // The node id from the verification result is the remote id, so the non-101 branch of
            // connectDeviceAndOpenSession uses it directly for getNodeInfo.
            connectDeviceAndOpenSession(basicInfo.getNodeId());
        }

        /**
         * phone verify device fail callback
         *
         * @param reason reason
         * @throws RemoteException RemoteException
         */
        @Override
        public void onDeviceVerifyFail(String reason) throws RemoteException {
            logger.debug("Torrinia-VerifyManager", "onDeviceVerifyFail, reason:" + reason);
            handleError();
        }
    };

    /**
     * Outcome of the connectVerifiedDevice request sent by handler message 3.
     */
    private final ConnectCallback connectCallback = new ConnectCallback.ConnectCallbackStub() {
        /**
         * onError
         *
         * @param errorCode errorCode
         * @param reason reason
         * @throws RemoteException RemoteException
         */
        @Override
        public void onError(int errorCode, String reason) throws RemoteException {
            logger.debug("Torrinia-VerifyManager", "ConnectVerifiedCallback onConnectFailed: " + errorCode + ",reason " + reason);
            // Dropping the pending 60 s timeout (message 5) keeps the failure from being reported
            // a second time when the timer fires.
            getVerifyHandler().removeMessages(5);
            // Same sequence as the timeout path: signal auth readiness, then report the connection
            // exception.
            ConnectionManager.getInstance().notifyAuthReady();

            handleError();
        }

        /**
         * Called in onConnected
         *
         * @throws RemoteException RemoteException
         */
        @Override
        public void onConnectInfo(ConnectInfo info) throws RemoteException {
            // A null info returns before the timeout is removed, so message 5 still fires later
            // and ends the attempt.
            if (info == null) {
                logger.debug("Torrinia-VerifyManager", "info is null");
                return;
            }
            logger.debug("Torrinia-VerifyManager", "ConnectVerifiedCallback onConnected, type:" + info.getType().name());
            // Connection type name goes into the connection report entry.
            CastPlusReportUtil.getEntry().setConnectType(info.getType().name());

            getVerifyHandler().removeMessages(5);

            connectInfo = info;
            timeRecord.connectedTime = System.currentTimeMillis();
            // The local address is stored in the device's model field and the remote address in
            // its serial field.
            torriNiaDevice.setModel(info.getLocalAddr());
            torriNiaDevice.setSerial(info.getRemoteAddr());

            // Only one of the two success conditions. notifyAuthResult reports success only if the
            // session has already joined.
            channelConnected = true;
            notifyAuthResult();
        }
    };

    /**
     * Registered as the session server listener by openSession, so session events for this attempt
     * arrive here.
     */
    private final SessionListener sessionCallback = new SessionListener() {
        /**
         * onMessageReceived
         */
        @Override
        public void onMessageReceived() {
            logger.debug("Torrinia-VerifyManager", "onMessageReceived");
        }

        /**
         * onSessionJoined
         *
         * @param session SessionImpl
         */
        @Override
        public void onSessionJoined(SessionImpl session) {
            logger.debug("Torrinia-VerifyManager", "cast+ onSessionOpened");
            // The alias is replaced by the session's peer id, overriding the value set when the
            // channel opened.
            torriNiaDevice.setAlias(session.getPeerDeviceId());
            timeRecord.sessionEnd = System.currentTimeMillis();
            sessionOpened = true;
            VerifyManager.this.session = session;
            // The flag is set before notifyAuthResult, so success is reported here if the
            // verified-device connection came first.
            notifyAuthResult();
            // For a device whose STVersion matched, process-wide static flags are raised and the
            // peer's node id is recorded for the magic-link path.
            if (isNewDevice) {
                MagicLinkManager.tvMode = true;
                TorriNiaSession.isMagic = true;
                TorriNiaSession.lastMagicDeviceId = authClient.getNodeIdByDeviceId(session.getPeerDeviceId());
            }
        }

        /**
         * Override from interface
         *
         * @param data msg received
         */
        @Override
        public void onBytesReceived(byte[] data) {
            logger.debug("Torrinia-VerifyManager", "onBytesReceived in");
            // Session data takes the same ConnectionManager path as auth channel data, with the
            // same error handling.
            if (!ConnectionManager.getInstance().handleReceiveData(data)) {
                logger.error("Torrinia-VerifyManager", "onBytesReceived handle receive data fail");
                handleError();
            }
        }

        /**
         * onSessionError
         *
         * @param status status
         */
        @Override
        public void onSessionError(int status) {
            // Session errors are only logged and do not end the attempt.
            logger.debug("Torrinia-VerifyManager", "onDataAvailable, status " + status);
        }

        /**
         * onSessionClosed
         */
        @Override
        public void onSessionClosed() {
            logger.debug("Torrinia-VerifyManager", "onSessionClosed");
        }
    };

    /**
     * Registered with HwDeviceGroupManager.getInstance in ensureGroupManager. It drives the group
     * create, then invite, then verify chain.
     */
    private final HwDeviceGroupManager.HichainGroupCallback groupCallback = new HwDeviceGroupManager.HichainGroupCallback() {
        /**
         * onRequest
         *
         * @param l requestId
         * @param operation hichain operation
         * @param s request parameter
         * @return return
         */
        @Override
        public String onRequest(long l, GroupOperation operation, String s) {
            // The peer's request is answered with a fixed parameter set built by
            // getOnRequestParams.
            logger.error("Torrinia-VerifyManager", "error:onRequest begin, reqParams is: " + s + ",operation " + operation);
            return getOnRequestParams();
        }

        /**
         * onError
         *
         * @param l requestId
         * @param operation hichain operation
         * @param errorCode error code
         * @param s error parameter
         */
        @Override
        public void onError(long l, GroupOperation operation, int errorCode, String s) {
            logger.error("Torrinia-VerifyManager", "onError begin, requestId " + l + ",operation " + operation + ",errorCode:" + errorCode);
            // Errors are only logged. No branch calls handleError, so a failed INVITE leaves
            // ending the attempt to other paths.
            switch (operation) {
                case INVITE:
                    logger.debug("Torrinia-VerifyManager", "onError: INVITE device error");
                    break;
                default:
                    logger.error("Torrinia-VerifyManager", "onError: useless group operation " + operation + " and we do nothing");
            }
        }

        /**
         * onFinish
         *
         * @param requestId requestId
         * @param operation hichain operation
         * @param resultParams return parameter
         */
        @Override
        public void onFinish(long requestId, GroupOperation operation, String resultParams) {
            logger.debug("Torrinia-VerifyManager", "onFinish requestId is " + requestId + ", operation " + operation);
            switch (operation) {
                case CREATE:
                    // A created group is joined right away. A false return from onGroupCreated
                    // means the join request could not be sent.
                    if (!onGroupCreated(resultParams)) {
                        logger.error("Torrinia-VerifyManager", "create group fail");
                        handleError();
                    }
                    break;
                case INVITE:
                    // add new device to exists group finish
                    logger.debug("Torrinia-VerifyManager", "INVITE: add member to group finish");
                    timeRecord.addMemberEnd = System.currentTimeMillis();
                    // Joining the group is the step before verification, which continues in
                    // basicInfoCallback.
                    verifyDevice();
                    break;
                case DELETE:
                    logger.error("Torrinia-VerifyManager", "error: we don't need DELETE operation callback");
                    break;
                default:
                    logger.error("Torrinia-VerifyManager", "error: group operation" + operation);
            }
        }
    };

    /**
     * Runs the steps of an attempt one by one on VerifyThread. msg.what values are 1 trust query,
     * 2 handshake, 3 connect verified device, 4 open session, and 5 timeout. It holds its owner
     * explicitly because the class is static.
     */
    private static final class VerifyHandler extends Handler {
        private VerifyManager owner;

        private Logger logger;

        VerifyHandler(Looper looper, VerifyManager verifyManager) {
            super(looper);
            logger = Logger.getInstance();
            owner = verifyManager;
        }

        @Override
        public void handleMessage(Message msg) {
            logger.info("Torrinia-VerifyHandler", "VerifyHandler: message " + msg.what);

            // First pass: messages 2, 3 and 4 belong to an active attempt. If connecting was
            // cleared they disconnect and are dropped, while messages 1 and 5 always run.
            boolean isCheckPassed = true;
            switch (msg.what) {
                case 2:
                case 3:
                case 4:
                    if (!owner.connecting) {
                        logger.error("Torrinia-VerifyHandler", "device is not in connecting state and disconnect");
                        // disconnectDevice calls closeChannel, which quits this handler's own
                        // thread after the current message.
                        owner.disconnectDevice();
                        isCheckPassed = false;
                    }

                    break;
                default:
                    break;
            }

            if (!isCheckPassed) {
                return;
            }

            switch (msg.what) {
                // query trust state of the device
                case 1:
                    // Message 1 carries the DeviceInfo chosen by connectDevice, and any other
                    // payload is ignored.
                    Object msgObj = msg.obj;
                    if (!(msgObj instanceof DeviceInfo)) {
                        logger.error("Torrinia-VerifyHandler", "msg obj is not a deviceInfo instance");
                        return;
                    }

                    DeviceInfo tempDeviceInfo = (DeviceInfo) msgObj;
                    String udid = "";
                    ConnectAddr connectAddr = getPreferredConnectAddr(tempDeviceInfo);
                    // Without a usable connect type the trust query is skipped, and trustInfo
                    // stays null from connectDevice.
                    ConnectType connectType = (connectAddr != null) ? connectAddr.getConnectType() : null;

                    if (connectType == null) {
                        break;
                    }

                    if (connectType == ConnectType.LAN) {
                        // Over LAN the advertised device id hash is used directly as the device id
                        // to look up.
                        udid = tempDeviceInfo.getDevIdHash();
                    } else {
                        if (connectType == ConnectType.BLE) {
                            // find the recorded device id whose truncated SHA-256 hash matches the device id hash
                            List<String> deviceIds = ConnectionManager.getInstance().getRecordDeviceIds();
                            for (String deviceId : deviceIds) {
                                String devIdHash = tempDeviceInfo.getDevIdHash();
                                boolean isMatch = false;
                                if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(devIdHash)) {
                                    try {
                                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                        digest.update(deviceId.getBytes(StandardCharsets.UTF_8));
                                        isMatch = devIdHash.equalsIgnoreCase(
                                                UtilTools.bytesToHex(Arrays.copyOf(digest.digest(), 8)));
                                    } catch (NoSuchAlgorithmException e) {
                                        Log.e("Torrinia-VerifyHandler", "NoSuchAlgorithmException:" + e.toString());
                                    }
                                }
                                if (isMatch) {
                                    udid = deviceId;
                                    break;
                                }
                            }
                        }

                        // Types other than LAN and BLE, and BLE ids with no recorded match, leave
                        // the id empty.
                        if (TextUtils.isEmpty(udid)) {
                            logger.info("Torrinia-VerifyHandler", "VerifyHandler: we don't find real deviceId");
                        }
                    }

                    // With no id the cache is not built, so isPeerTrusted keeps returning false
                    // for this attempt.
                    if (TextUtils.isEmpty(udid)) {
                        return;
                    }

                    long startTime = System.currentTimeMillis();
                    // trustInfo was nulled by connectDevice, so checkTrustInfo misses and this
                    // asks the group manager. The answer seeds the new cache with mode 1.
                    boolean isPinPeer = owner.isTrustPeer(1, udid);
                    owner.trustInfo = new TrustInfo(udid, isPinPeer);

                    // The new cache holds only mode 1, so checkTrustInfo returns false for mode 2
                    // and the group manager is queried again.
                    boolean isPwdPeer = owner.isTrustPeer(2, udid);
                    owner.trustInfo.trustModes.put(2, isPwdPeer);

                    // sameAccount is still false here, so the cache check for mode 0 misses and
                    // isPeerSupported scans the joined groups itself.
                    owner.trustInfo.sameAccount = owner.isPeerSupported(udid);
                    logger.info("Torrinia-VerifyHandler", "Query whether the deviceId is trusted, PinMode: " + isPinPeer + ", PwdMode:" + isPwdPeer + ", isSameAccount:"
                            + owner.trustInfo.sameAccount + ", timeCost(ms):" + (System.currentTimeMillis() - startTime));
                    break;

                // open session
                case 4:
                    logger.info("Torrinia-VerifyHandler", "openSession in handler");
                    // openSession runs on TaskExecutor, so the handler thread stays free for the
                    // timeout and later messages. A failed open reports a conflict for the device,
                    // then a connection exception.
                    TaskExecutor.getInstance().execute(() -> {
                        boolean useSession = VerifyManager.openSession(owner, owner.deviceInfo, owner.remoteDeviceId);
                        if (!useSession) {
                            VerifyManager.checkConflict(owner, owner.torriNiaDevice);
                            owner.handleError();
                        }
                    });

                    break;

                // connect verified device
                case 3:
                    Object deviceObj = msg.obj;
                    if (!(deviceObj instanceof String)) {
                        return;
                    }

                    String remoteDeviceId = (String) deviceObj;
                    logger.info("Torrinia-VerifyHandler", "connectVerifiedDevice in handler");
                    // Session timing starts when the connect request is sent, and onSessionJoined
                    // ends it.
                    owner.timeRecord.sessionStart = System.currentTimeMillis();
                    // The result arrives in connectCallback, either onConnectInfo or onError.
                    owner.authClient.connectVerifiedDevice(remoteDeviceId, owner.connectCallback);
                    break;

                // send handshake
                case 2:
                    // Handshake sending is delegated to ConnectionManager, and the reply comes
                    // back through onMessage.
                    ConnectionManager.getInstance().notifySendHandshake();
                    break;

                // connect timeout
                case 5:
                    logger.info("Torrinia-VerifyHandler", "connect verify device timeout.");
                    // Message 5 is posted 60 s after the connect request and removed by either
                    // connectCallback outcome, so it runs only if neither arrived in time.
                    ConnectionManager.getInstance().notifyAuthReady();
                    owner.handleError();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Trust answers for one device id: a mode-to-trusted map plus the same-account flag. Mode 1 is
     * filled when it is built and mode 2 right after.
     */
    private final static class TrustInfo {
        /**
         * Declared as a raw map, so readers cast the looked-up value to Boolean.
         */
        private HashMap trustModes = new HashMap<Integer, Boolean>();

        private boolean sameAccount = false;

        private String deviceId;

        TrustInfo(String deviceId, boolean isPinPeer) {
            this.deviceId = deviceId;
            trustModes.put(1, isPinPeer);
        }
    }

    /**
     * Millisecond timestamps of each phase of one attempt. Fields for phases that never ran stay
     * 0.
     */
    private final class ConnectTimeRecord {
        private long groupCreateStart;

        private long groupCreateEnd;

        private long addMemberStart;

        private long addMemberEnd;

        private long authChannelStart;

        private long authChannelEnd;

        private long handshakeStart;

        private long handshakeEnd;

        private long verifyStart;

        private long verifyEnd;

        private long connectedTime;

        private long sessionStart;

        private long sessionEnd;

        private long networkingStart;

        private long networkingEnd;

        /**
         * Report records
         */
        public void report() {
            // Each phase takes (end - start) / 1000.0 seconds, so a start of 1000 and an end of
            // 3500 gives 2.5. Phases skipped on the flag-101 path have both stamps 0 and give 0.0.
            double groupCreate = (groupCreateEnd - groupCreateStart) / 1000.0;
            double addMember = (addMemberEnd - addMemberStart) / 1000.0;
            double authChannel = (authChannelEnd - authChannelStart) / 1000.0;
            double handshake = (handshakeEnd - handshakeStart) / 1000.0;
            double verify = (verifyEnd - verifyStart) / 1000.0;
            double networking = (networkingEnd - networkingStart) / 1000.0;
            // Time from the networking start to the verified-device connection, logged and
            // reported under the p2p label.
            double connectedToNetwork = (connectedTime - networkingStart) / 1000.0;
            double connectToSession = (sessionEnd - sessionStart) / 1000.0;
            logger.info("Torrinia-VerifyManager", "create group time:" + groupCreate + ",add member " + addMember);
            logger.info("Torrinia-VerifyManager", "connection time record," + "auth channel:" + authChannel + ",handshake:" + handshake
                    + ",verify:" + verify + ",networking:" + networking + "(p2p:" + connectedToNetwork + ",openSession:" + connectToSession + ")");

            CastPlusReportUtil.getEntry().setCreateGroupTime(groupCreate);
            CastPlusReportUtil.getEntry().setAddMemberTime(addMember);
            CastPlusReportUtil.getEntry().setChannelTime(authChannel);
            CastPlusReportUtil.getEntry().setHandshakeTime(handshake);
            CastPlusReportUtil.getEntry().setVerifyDevTime(verify);
            CastPlusReportUtil.getEntry().setNetworkingTime(networking);
            CastPlusReportUtil.getEntry().setP2pTime(connectedToNetwork);
            CastPlusReportUtil.getEntry().setOpenSessionTime(connectToSession);
            // Unlike the other fields, this one receives the raw connection timestamp rather than
            // a duration.
            CastPlusReportUtil.getEntry().setInnerConnectStart(connectedTime);
        }
    }

    /**
     * openSession
     *
     * @param verifyManager owner
     * @param tempDeviceInfo deviceInfo
     * @param remoteDeviceId remoteDeviceId
     * @return connected
     */
    static boolean openSession(VerifyManager verifyManager, DeviceInfo tempDeviceInfo, String remoteDeviceId) {
        // The session name depends on whether the node's STVersion matched. Any server already
        // under that name is removed before a new one is created with sessionCallback.
        verifyManager.sessionName = verifyManager.isNewDevice ? "CastPlusSessionNameHonorTv" : "CastPlusSessionName";
        SessionService.removeSessionServer(verifyManager.sessionName);
        String serverName = verifyManager.sessionName;
        SessionListener listener = verifyManager.sessionCallback;
        int result;
        if (!TextUtils.isEmpty("com.hihonor.android.zenravik") && !TextUtils.isEmpty(serverName) && listener != null) {
            NearbyInterface serverManager = NearbyInterface.getInstance();
            if (serverManager != null) {
                result = serverManager.createSessionServer(serverName, listener);
            } else {
                HwReflectUtil.logError("SessionService", "createSessionServer: get serverManager failed");
                result = -1;
            }
        } else {
            HwReflectUtil.logError("SessionService", "createSessionServer: invalid param");
            result = -1;
        }
        // The server creation result is only logged. Opening the session goes ahead whatever it
        // was.
        verifyManager.logger.info("Torrinia-VerifyManager", "createSessionServer result " + result + " isNewDevice: " + verifyManager.isNewDevice);
        // session types attribute (1); BLE only keeps the last two
        int[] bleSessionType = new int[] {1, 2, 5, 4};
        SessionAttribute sessionAttr = new SessionAttribute(2);
        ConnectAddr connectAddr = getPreferredConnectAddr(tempDeviceInfo);
        // A BLE address must be six hex fields separated by colons. "AA:BB:CC:DD:EE:FF" becomes
        // {170, 187, 204, 221, 238, 255}, while a wrong field count or a non-hex field leaves the
        // array empty and fails the open.
        if (connectAddr.getConnectType() == ConnectType.BLE) {
            String bleMac = connectAddr.getAddress();
            String[] macSegments = bleMac.split(":");
            int[] segmentMac = {};
            if (macSegments.length == 6) {
                segmentMac = new int[macSegments.length];
                for (int i = 0; i < macSegments.length; i++) {
                    try {
                        segmentMac[i] = Integer.parseInt(macSegments[i], 16);
                    } catch (NumberFormatException e) {
                        verifyManager.logger.debug("Torrinia-VerifyManager", "NumberFormatException: " + macSegments[i]);
                        segmentMac = new int[] {};
                        break;
                    }
                }
            } else {
                verifyManager.logger.debug("Torrinia-VerifyManager", "bleMac length is less than 6, " + bleMac);
            }

            if (segmentMac.length == 0) {
                verifyManager.logger.debug("Torrinia-VerifyManager", "openSession with ble fail, ble mac format wrong");
                return false;
            } else {
                // ble mac attribute (3)
                sessionAttr.setAttribute(3, segmentMac);
                // With a valid BLE address, only the last two session types of the default list
                // are kept.
                bleSessionType = new int[] {5, 4};
            }
        }

        // Non-BLE addresses keep all four default session types.
        sessionAttr.setAttribute(1, bleSessionType);

        String mySessionName = verifyManager.sessionName;
        SessionImpl sessionService;
        if (!TextUtils.isEmpty(mySessionName) && !TextUtils.isEmpty(mySessionName) && !TextUtils.isEmpty(remoteDeviceId)) {
            NearbyInterface serverManager = NearbyInterface.getInstance();
            if (serverManager != null) {
                // The session is opened with this session name on both sides, toward the remote id
                // set by the caller.
                sessionService = serverManager.openSession(mySessionName, mySessionName, remoteDeviceId, sessionAttr);
            } else {
                HwReflectUtil.logError("SessionService", "openSession: get serverManager failed");
                sessionService = null;
            }
        } else {
            HwReflectUtil.logError("SessionService", "openSession: invalid param");
            sessionService = null;
        }
        if (sessionService == null) {
            verifyManager.logger.error("Torrinia-VerifyManager", "openSession fail, the return value for opening a session is null");
            return false;
        }

        // True only means a session object came back. The attempt completes when onSessionJoined
        // fires.
        return true;
    }

    /**
     * checkConflict
     *
     * @param verifyManager owner
     * @param torriNiaDevice1 torriNiaDevice
     */
    static void checkConflict(VerifyManager verifyManager, TorriNiaDevice torriNiaDevice1) {
        verifyManager.logger.debug("Torrinia-VerifyManager", "checkConflict in");
        // The device flag and uuid go to ConnectionManager, which decides how to handle the
        // conflict.
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        String udid = torriNiaDevice1.getUuid();

        connectionManager.notifyConflictException(torriNiaDevice1.getDeviceFlag(), udid);
    }

    /**
     * Add a new device to group
     *
     * @param groupId groupId
     * @param groupName groupName
     * @param pinCode pinCode
     * @return addResult
     */
    private boolean addToGroup(String groupId, String groupName, String pinCode) {
        // All three values are required. A groupId that onGroupCreated failed to parse arrives
        // here as null and yields false.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(groupName) || TextUtils.isEmpty(pinCode)) {
            logger.error("Torrinia-VerifyManager", "Empty String, groupId:" + TextUtils.isEmpty(groupId) + ",groupName:" + TextUtils.isEmpty(groupName) + ",pin:" + TextUtils.isEmpty(pinCode));
            return false;
        }

        if (!ensureGroupManager()) {
            logger.error("Torrinia-VerifyManager", "addToGroup:HwDeviceGroupManager instance is null");
            return false;
        }

        timeRecord.addMemberStart = System.currentTimeMillis();
        // A random request id. The outcome arrives in groupCallback.onFinish as INVITE, which then
        // calls verifyDevice.
        long requestId = new SecureRandom().nextLong();
        logger.info("Torrinia-VerifyManager", "add new device to " + groupName + ",requestId is " + requestId);
        // The group type 256 passed here is the same value used by createGroup and getGroupId.
        // Connection parameters come from the DeviceInfo chosen in connectDevice.
        int result = groupManager.addMemberToGroup("com.huawei.android.zenravik+CastPlusDiscoveryModule", requestId, getAddParams(groupName, groupId, pinCode),
                getConnParams(deviceInfo), 256);
        logger.warn("Torrinia-VerifyManager", "addMemberToGroup result is: " + result);
        // A result of 0 means the request was accepted, while the join itself finishes
        // asynchronously.
        return result == 0;
    }

    /**
     * Join parameters: the local udid as the member to add, the pin, and admin rights. An empty
     * group id yields an empty string instead of JSON.
     */
    private String getAddParams(String groupName, String groupId, String pinCode) {
        if (TextUtils.isEmpty(groupId)) {
            logger.error("Torrinia-VerifyManager", "Error groupId is null");
            return "";
        }

        JSONObject addParams = new JSONObject();
        try {
            addParams.put("groupId", groupId);
            addParams.put("groupName", groupName);
            addParams.put("addId", udid);
            addParams.put("pinCode", pinCode);
            addParams.put("isAdmin", true);
            logger.debug("Torrinia-VerifyManager", "device group getAddParams " + groupName);
        } catch (JSONException e) {
            logger.debug("Torrinia-VerifyManager", "getAddParams: " + e.getMessage());
        }

        return addParams.toString();
    }

    /**
     * Returns "{}" when there is no info or address. LAN gives the id hash, IP and port, and BLE
     * gives the id hash and MAC with IP and port set to the string "0". Other types only log.
     */
    private String getConnParams(DeviceInfo info) {
        JSONObject connParams = new JSONObject();
        if (info == null) {
            return connParams.toString();
        }

        ConnectAddr connectAddr = getPreferredConnectAddr(info);
        if (connectAddr == null) {
            return connParams.toString();
        }

        logger.debug("Torrinia-VerifyManager", "getConnParams: connect type " + connectAddr.getConnectType());
        try {
            if (connectAddr.getConnectType() == ConnectType.LAN) {
                connParams.put("DEVICE_ID", info.getDevIdHash());
                connParams.put("WIFI_IP", connectAddr.getAddress());
                connParams.put("WIFI_PORT", connectAddr.getPort());
            } else if (connectAddr.getConnectType() == ConnectType.BLE) {
                connParams.put("DEVICE_ID", info.getDevIdHash());
                connParams.put("BLE_MAC", connectAddr.getAddress());
                connParams.put("WIFI_IP", "0");
                connParams.put("WIFI_PORT", "0");
            } else {
                logger.error("Torrinia-VerifyManager", "getConnParams: connect type error" + connectAddr.getConnectType());
            }
        } catch (JSONException e) {
            logger.debug("Torrinia-VerifyManager", "getConnParams: " + e.getMessage());
        }

        return connParams.toString();
    }

    /**
     * Group creation parameters hold only the visibility value.
     */
    private String getCreateParams() {
        JSONObject createParams = new JSONObject();
        try {
            createParams.put("groupVisibility", -1);
            logger.info("Torrinia-VerifyManager", "create group info");
        } catch (JSONException e) {
            String message = e.getMessage();
            Objects.requireNonNull(message);
            logger.error("Torrinia-VerifyManager", message);
        }

        return createParams.toString();
    }

    /**
     * checkTrustInfo
     *
     * @param authMode mode
     * @param remoteDeviceId remoteDeviceId
     * @return boolean
     */
    private boolean checkTrustInfo(TrustInfo trustInfo, int authMode, String remoteDeviceId) {
        // The cache answers only for the same device id. Mode 0 returns sameAccount, and other
        // modes read the map with false as default, so a cache for A holding {1: true} gives false
        // for (2, A) and for (1, B). Callers treat false as a cache miss and query the group
        // manager.
        if (trustInfo != null && remoteDeviceId != null && remoteDeviceId.equals(trustInfo.deviceId) && trustInfo.trustModes != null) {
            if (authMode == 0) {
                return trustInfo.sameAccount;
            }

            boolean isTrust = (Boolean) trustInfo.trustModes.getOrDefault(authMode, false);
            logger.info("Torrinia-VerifyManager", "TrustInfo: current authMode:" + authMode + ",isTrusted:" + isTrust);
            return isTrust;
        }

        return false;
    }

    /**
     * select deviceInfo from torriNiaDevice
     *
     * @param torriNiaDevice torriNiaDevice to connect
     * @return deviceInfo
     */
    private DeviceInfo selectDeviceInfo(TorriNiaDevice torriNiaDevice) {
        // Priority is LAN, then BLE, then COAP, and null is returned when the device holds none of
        // these.
        DeviceInfo deviceInfos;
        HashMap<ConnectType, DeviceInfo> deviceInfoHashMap = torriNiaDevice.getDeviceInfo();
        if (deviceInfoHashMap.containsKey(ConnectType.LAN)) {
            // first,try to connect device with P2P/WiFi connection
            deviceInfos = deviceInfoHashMap.get(ConnectType.LAN);
        } else if (deviceInfoHashMap.containsKey(ConnectType.BLE)) {
            // second,try to connect device with BLE connection
            deviceInfos = deviceInfoHashMap.get(ConnectType.BLE);
        } else if (deviceInfoHashMap.containsKey(ConnectType.COAP)) {
            // last,try to connect device with COAP connection
            deviceInfos = deviceInfoHashMap.get(ConnectType.COAP);
        } else {
            logger.error("Torrinia-VerifyManager", "torriNiaDevice does not contain available device");
            return null;
        }

        return deviceInfos;
    }

    /**
     * connect ShareScreen verified device
     *
     * @param remoteDeviceId remoteDeviceId
     */
    private void connectDeviceAndOpenSession(String remoteDeviceId) {
        logger.info("Torrinia-VerifyManager", "connectDeviceAndOpenSession in.");
        // An empty id ends the attempt here without calling handleError.
        if (TextUtils.isEmpty(remoteDeviceId)) {
            logger.error("Torrinia-VerifyManager", "remoteDeviceId is empty, connect fail");
            return;
        }

        // A JSON object with an STVersion key is the query passed to getNodeInfo. The returned
        // string replaces it and is checked by isStVersionMatch.
        JSONObject jsonObject = new JSONObject();
        String ver = "";
        try {
            jsonObject.put("STVersion", ver);
        } catch (JSONException e) {
            logger.error("Torrinia-VerifyManager", "connectDeviceAndOpenSession, json exception");
        }

        // Reset first, so a failed lookup or parse leaves the device treated as not matching.
        isNewDevice = false;
        ver = jsonObject.toString();
        // On the flag-101 path, remoteDeviceId is the device uuid and is turned into a node id
        // first. Otherwise it is already the node id from the verification callback.
        if (torriNiaDevice.getDeviceFlag() == 101) {
            String nodeId = authClient.getNodeIdByDeviceId(remoteDeviceId);
            ver = authClient.getNodeInfo(nodeId, ver);
            isNewDevice = isStVersionMatch(ver);
            logger.info("Torrinia-VerifyManager", "connectDeviceAndOpenSession 1, ver is " + ver);
        } else {
            ver = authClient.getNodeInfo(remoteDeviceId, ver);
            isNewDevice = isStVersionMatch(ver);
            logger.info("Torrinia-VerifyManager", "connectDeviceAndOpenSession 2, ver is " + ver);
        }

        // connect verified device, arm the timeout and open the session
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = remoteDeviceId;
        getVerifyHandler().sendMessage(msg);
        // 60 * 1000 = 60000 ms. The single looper runs message 3 before 4, but 4 hands the open to
        // TaskExecutor, so the connect and session-join callbacks can arrive in either order.
        getVerifyHandler().sendMessageDelayed(getVerifyHandler().obtainMessage(5), 60 * 1000);
        getVerifyHandler().sendEmptyMessage(4);
    }

    /**
     * Builds the auth channel parameters for the preferred address. An empty object means the
     * channel cannot be opened, and connectDevice checks length 0 for that.
     */
    private JSONObject buildAuthChannelInfo(DeviceInfo tempDeviceInfo) {
        JSONObject authInfo = new JSONObject();
        ConnectAddr connectAddr = getPreferredConnectAddr(tempDeviceInfo);
        if (connectAddr == null) {
            return authInfo;
        }

        byte[] versionArray = null;
        if (tempDeviceInfo.getCustDataMap() != null) {
            versionArray = (byte[]) tempDeviceInfo.getCustDataMap().get(Capability.CAST_PLUS);
        }

        if (versionArray != null && versionArray.length > 0) {
            // The logged version is the high 4 bits of the first capability byte, so 0x23 logs 2.
            logger.info("Torrinia-VerifyManager", "device version number:" + (versionArray[0] >> 4));
        }

        logger.info("Torrinia-VerifyManager", "deviceInfo connect type is " + connectAddr.getConnectType());
        // Channel type is recorded for the connection report before the address is checked.
        CastPlusReportUtil.getEntry().setChannelType(connectAddr.getConnectType() + "");
        try {
            switch (connectAddr.getConnectType()) {
                case LAN:
                    logger.info("Torrinia-VerifyManager", "select wifi ip and port channel info");
                    // LAN needs a non-empty address and a port above 0, otherwise the object is
                    // returned still empty.
                    if (!TextUtils.isEmpty(connectAddr.getAddress()) && connectAddr.getPort() > 0) {
                        authInfo.put("WIFI_IP", connectAddr.getAddress());
                        authInfo.put("WIFI_PORT", connectAddr.getPort());
                    } else {
                        logger.error("Torrinia-VerifyManager", "address is empty or port is less than 0");
                        return authInfo;
                    }

                    break;

                case BLE:
                    logger.info("Torrinia-VerifyManager", "select ble channel info");
                    authInfo.put("DEVICE_ID", tempDeviceInfo.getDevIdHash());
                    authInfo.put("BLE_MAC", connectAddr.getAddress());
                    authInfo.put("IS_PERFORMANCE_MODE", true);
                    break;

                case COAP:
                    logger.info("Torrinia-VerifyManager", "select coap channel info COAP_DEVICE_ID");
                    authInfo.put("COAP_DEVICE_ID", tempDeviceInfo.getDevIdHash());
                    break;

                default:
                    logger.error("Torrinia-VerifyManager", "getAuthInfo, deviceType is not supported," + "deviceType:" + connectAddr.getConnectType());
                    return authInfo;
            }
            // The bus name is added only after one of the supported types filled its keys, so
            // failures still return an empty object.
            authInfo.put("BUS_NAME", "com.huawei.android.zenravik+CastPlusDiscoveryModule");
        } catch (JSONException e) {
            logger.error("Torrinia-VerifyManager", "JSONException: create auth channel fail");
        }

        return authInfo;
    }

    /**
     * Get LAN Connection for DeviceInfo
     *
     * @param info deviceInfo
     * @return connectAddr
     */
    private static ConnectAddr getPreferredConnectAddr(DeviceInfo info) {
        // Returns the first LAN address, otherwise the first address of any type. The list must be
        // non-empty, which connectDevice checks before the first call.
        for (ConnectAddr connectAddr : (List<ConnectAddr>) info.getConnectAddrs()) {
            if (connectAddr.getConnectType() == ConnectType.LAN) {
                return connectAddr;
            }
        }

        // select the first one if exists
        return (ConnectAddr) info.getConnectAddrs().get(0);
    }

    /**
     * getGroupId
     *
     * @param groupName name
     * @return groupId
     */
    private String getGroupId(String groupName) {
        // Queries groups of type 256 with the given name and returns the id of the first entry
        // whose groupName matches exactly. Returns "" for a null list, no match or a JSON error,
        // and callers treat "" as no group.
        JSONObject queryParams = new JSONObject();
        try {
            queryParams.put("groupType", 256);
            queryParams.put("groupName", groupName);
            logger.debug("Torrinia-VerifyManager", "query param is " + queryParams.toString());
            List<String> groupInfos = groupManager.getGroupInfo(queryParams.toString());
            if (groupInfos == null) {
                logger.error("Torrinia-VerifyManager", "getGroupId, groupInfos is null");
                return "";
            }

            for (String item : groupInfos) {
                JSONObject jsonItem = new JSONObject(item);
                String groupId = jsonItem.optString("groupId");
                if (groupName.equals(jsonItem.optString("groupName"))) {
                    logger.debug("Torrinia-VerifyManager", "we get the group id of " + groupName);
                    return groupId;
                }
            }
        } catch (JSONException exception) {
            logger.error("Torrinia-VerifyManager", "getGroupId JSONException");
        }

        return "";
    }

    /**
     * ensureGroupManager
     *
     * @return result
     */
    private boolean ensureGroupManager() {
        logger.debug("Torrinia-VerifyManager", "getGroupManagerInstance");
        // Without the data bus service no group manager is requested and every group operation
        // reports failure.
        if (ReflectTools.getDdmpDataBusService() == null) {
            logger.error("Torrinia-VerifyManager", "DdmpDataBusServiceis not exist!");
            return false;
        }

        int mRetryCount = 0;
        // At most two tries, counts 0 and 1, with no pause between them. Each call registers
        // groupCallback, and getLocalConnectInfo's result is not used.
        while (mRetryCount <= 1) {
            groupManager = HwDeviceGroupManager.getInstance(context, "com.huawei.android.zenravik+CastPlusDiscoveryModule", groupCallback);
            if (groupManager != null) {
                groupManager.getLocalConnectInfo();
                logger.debug("Torrinia-VerifyManager", "getGroupManagerInstance finish");
                return true;
            }
            mRetryCount++;
        }

        logger.error("Torrinia-VerifyManager", "retry to get DeviceGroupManager instance: null !");
        return false;
    }

    private VerifyHandler getVerifyHandler() {
        // A quit or never-started thread is replaced by a new thread and handler. Android discards
        // messages still queued on a quit looper, so nothing carries over from before
        // closeChannel.
        if (verifyThread == null || !verifyThread.isAlive()) {
            verifyThread = new HandlerThread("VerifyThread");
            verifyThread.start();
            verifyHandler = new VerifyHandler(verifyThread.getLooper(), this);
            logger.info("Torrinia-VerifyManager", "start new handlerThread");
        }
        return verifyHandler;
    }

    /**
     * True only when the dcs flag is on and the JSON's STVersion equals the fixed string. An empty
     * input, a missing key or any other value gives false.
     */
    private boolean isStVersionMatch(String str) {
        if (!CastUtils.isDcsEnabled) {
            logger.error("Torrinia-VerifyManager", "do not support dcs");
            return false;
        }

        if (TextUtils.isEmpty(str)) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(str);
            String stVersion = jsonObject.getString("STVersion");
            return stVersion.equals("11.0.0.014");
        } catch (JSONException e) {
            logger.error("Torrinia-VerifyManager", "connectDeviceAndOpenSession, json exception");
        }

        return false;
    }

    /**
     * getOnRequestParams
     *
     * @return onRequestParams
     */
    private String getOnRequestParams() {
        // Answer to the group manager's onRequest: an empty pinCode and a fixed confirmation
        // value.
        JSONObject onRequestParams = new JSONObject();
        try {
            onRequestParams.put("pinCode", "");
            onRequestParams.put("confirmation", -2147483643);
        } catch (JSONException exception) {
            logger.debug("Torrinia-VerifyManager", "getOnRequestParams: " + exception.getMessage());
        }

        return onRequestParams.toString();
    }

    private void handleError() {
        logger.error("Torrinia-VerifyManager", "exception happened and disconnect!");
        // Only ConnectionManager is notified, and local state is reset later through closeChannel
        // or disconnectDevice.
        ConnectionManager.getInstance().notifyConnectionException();
    }

    private boolean onGroupCreated(String result) {
        logger.info("Torrinia-VerifyManager", "onCreate group finish");
        String groupId = null;
        try {
            // On a parse failure groupId stays null and addToGroup rejects it, which makes the
            // CREATE branch call handleError.
            groupId = new JSONObject(result).getString("groupId");
        } catch (JSONException e) {
            logger.error("Torrinia-VerifyManager", "JSONException onFinish: " + e.getLocalizedMessage());
        }

        timeRecord.groupCreateEnd = System.currentTimeMillis();
        // onFinish means create group success
        String groupName = (authMode == 1) ? "CastPlusPinCodeGroup" : "CastPlusPwdGroup";
        return addToGroup(groupId, groupName, pinCode);
    }

    private void verifyDevice() {
        logger.debug("Torrinia-VerifyManager", "start verifyDevice");
        timeRecord.verifyStart = System.currentTimeMillis();
        // The outcome arrives in basicInfoCallback. Both the INVITE finish and startAuth lead
        // here.
        authClient.verifyDevice(deviceInfo, basicInfoCallback);
    }

    /**
     * Both connect callbacks call this, so success is reported by whichever of the session join
     * and the channel connection arrives second. A callback that arrives after connecting was
     * cleared tears the device down instead. The report carries the random payload set on
     * torriNiaDevice.
     */
    private synchronized void notifyAuthResult() {
        logger.info("Torrinia-VerifyManager", "notifyAuthResult" + " isSessionOpened:" + sessionOpened + ",isP2pOrWifiConnected:" + channelConnected);
        // Late callbacks after closeChannel tear the device down instead of reporting.
        if (!connecting) {
            logger.info("Torrinia-VerifyManager", "device not in connecting state and stop connecting");
            disconnectDevice();
        } else if (sessionOpened && channelConnected) {
            // Clearing the flag means a later session join alone cannot report success a second
            // time.
            channelConnected = false;
            timeRecord.networkingEnd = System.currentTimeMillis();
            timeRecord.report();
            // Success carries the random payload set on the verify-pass or flag-101 path and an
            // empty message.
            ConnectionManager.getInstance().notifyAuthResult(true, torriNiaDevice.getPayload(), "");
        }
    }

    private byte[] generateRandomBytes() {
        byte[] randomBytes = new byte[16];
        new SecureRandom().nextBytes(randomBytes);
        return randomBytes;
    }

    /**
     * Returns false when no DeviceInfo or address exists, when authMsgService is null, or when
     * channel parameters are empty. Otherwise it returns whether openChannel gave something other
     * than -1. The flag-101 path returns true once its steps are posted.
     */
    public boolean connectDevice(TorriNiaDevice torriNiaDevice) {
        logger.debug("Torrinia-VerifyManager", "connectDevice torriNiaDevice");
        deviceInfo = selectDeviceInfo(torriNiaDevice);
        if (deviceInfo == null) {
            logger.error("Torrinia-VerifyManager", "DeviceInfo is null, connect fail");
            return false;
        }

        if (deviceInfo.getConnectAddrs() == null || deviceInfo.getConnectAddrs().isEmpty()) {
            logger.error("Torrinia-VerifyManager", "the address of deviceInfo is null, connect fail");
            return false;
        }

        logger.debug("Torrinia-VerifyManager", "choose auth channel: " + deviceInfo.getConnectAddrs().get(0));
        // Per-attempt state is reset before any message is posted, so the handler and callbacks
        // see this attempt's flags.
        connecting = true;
        channelConnected = false;
        sessionOpened = false;
        this.torriNiaDevice = torriNiaDevice;
        timeRecord = new ConnectTimeRecord();
        // Clearing the cache makes message 1 rebuild it from group queries for this device.
        trustInfo = null;

        // A device flag of 101 skips the auth channel, handshake, trust query and group binding. A
        // fresh payload is set, and the code goes straight to connecting the verified device and
        // opening the session.
        if (torriNiaDevice.getDeviceFlag() == 101) {
            String device = torriNiaDevice.getUuid();
            logger.debug("Torrinia-VerifyManager", "start verified device and build connection.");
            byte[] authInfo = generateRandomBytes();
            this.torriNiaDevice.setPayload(authInfo);
            remoteDeviceId = device;
            timeRecord.networkingStart = System.currentTimeMillis();
            connectDeviceAndOpenSession(remoteDeviceId);
            return true;
        }

        ConnectAddr tempConnection = getPreferredConnectAddr(deviceInfo);
        // COAP addresses get no trust query, though their channel is still opened below.
        if (((tempConnection != null) ? tempConnection.getConnectType() : null) == ConnectType.COAP) {
            logger.debug("Torrinia-VerifyManager", "return because connectType is coap");
        } else {
            // query the trust state of the device
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = deviceInfo;
            getVerifyHandler().sendMessage(msg);
        }

        // open the auth channel
        DeviceInfo authInfoDevice = deviceInfo;
        timeRecord.authChannelStart = System.currentTimeMillis();
        if (authMsgService == null) {
            logger.error("Torrinia-VerifyManager", "mAuthMsgService is null, disconnect device");
            return false;
        }

        authMsgService.removeListener();
        // Any earlier listener is removed and authMsgListener added. The add result is only
        // logged.
        int addResult = authMsgService.addListener(authMsgListener);
        JSONObject authInfo = buildAuthChannelInfo(authInfoDevice);
        if (authInfo.length() == 0) {
            logger.error("Torrinia-VerifyManager", "authInfo is null, channel open failed!");
            return false;
        }

        long openResult = authMsgService.openChannel(authInfo);
        logger.debug("Torrinia-VerifyManager", "add AuthMsgService listener result is " + addResult + ",open channel result is " + openResult);
        // Any value other than -1 counts as accepted, and the real channel id arrives in
        // onChannelOpened.
        return openResult != -1;
    }

    public void closeChannel() {
        // connecting is cleared here, so callbacks and handler messages that arrive afterwards
        // disconnect instead of continuing the old attempt.
        authMode = 0;
        pinCode = null;
        connecting = false;
        trustInfo = null;
        sessionOpened = false;
        channelConnected = false;
        logger.debug("Torrinia-VerifyManager", "close channel " + channelId);
        if (channelId != -1 && authMsgService != null) {
            authMsgService.closeChannel(channelId);
            channelId = -1;
        }

        if (session != null) {
            // The joined session is closed and dropped, so sendData falls back to the auth
            // channel.
            SessionService.closeSession(session);
            session = null;
        }

        int ret = SessionService.removeSessionServer(sessionName);
        logger.debug("Torrinia-VerifyManager", "removeSessionServer result " + ret);

        if (verifyThread != null) {
            // Quitting drops queued messages such as a pending timeout. The next getVerifyHandler
            // call starts a new thread.
            verifyThread.quit();
            logger.info("Torrinia-VerifyManager", "quit verify handlerThread");
        }
    }

    public void disconnectDevice() {
        logger.debug("Torrinia-VerifyManager", "disconnect device");
        // closeChannel runs first. The device manager is then told to disconnect with whatever
        // connectInfo the connect callback stored, which may be null.
        closeChannel();
        if (connectInfo != null) {
            logger.debug("Torrinia-VerifyManager", "mBrariToInfo is type " + connectInfo.getType());
        }

        authClient.disconnectDevice(connectInfo);
        connectInfo = null;
    }

    public ConnectInfo getConnectInfo() {
        return connectInfo;
    }

    public String getAuthInfo(TorriNiaDevice torriNiaDevice) {
        if (torriNiaDevice == null) {
            logger.info("Torrinia-VerifyManager", "getAuthInfo, device is null.");
            return null;
        }

        // Builds the same channel parameters as connectDevice plus the device uuid, and returns
        // null for a null device or one without a usable DeviceInfo.
        JSONObject authInfo = null;
        try {
            DeviceInfo deviceInfo = selectDeviceInfo(torriNiaDevice);
            if (deviceInfo == null) {
                return null;
            }
            authInfo = buildAuthChannelInfo(deviceInfo);
            authInfo.put("DEVICE_ID_AUTH", torriNiaDevice.getUuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return authInfo.toString();
    }

    public void initAuthentication(Context context) {
        logger.debug("Torrinia-VerifyManager", "initAuthentication");
        // Any earlier monitor binding is dropped before a new DeviceManager is made.
        this.context = context;
        if (authClient != null) {
            authClient.unbindMonitorService();
        }
        authClient = new DeviceManager(context, deviceManagerCallback);
        // Without the data bus service, authMsgService keeps whatever value it had before this
        // call.
        if (ReflectTools.getDdmpDataBusService() == null) {
            logger.error("Torrinia-VerifyManager", "DdmpDataBusServiceis not exist!");
        } else {
            authClient.bindMonitorService();
            logger.debug("Torrinia-VerifyManager", "bind auth service");
            authMsgService = AuthMsgService.getInstance();
            if (authMsgService == null) {
                logger.error("Torrinia-VerifyManager", "mAuthMsgService is null");
            }
        }

        // Connection records are initialized whether or not the services were found.
        ConnectionManager.getInstance().initConnectionRecords();
    }

    @Override
    public Optional<List<String>> getTrustedPeers(int authMode) {
        logger.debug("Torrinia-VerifyManager", "listTrustPeers method in");
        if (!ensureGroupManager()) {
            logger.warn("Torrinia-VerifyManager", "listTrustPeers:HwDeviceGroupManager instance is null");
            return Optional.empty();
        }

        String groupName = (authMode == 1) ? "CastPlusPinCodeGroup" : "CastPlusPwdGroup";
        String groupId = getGroupId(groupName);
        List<String> listResult = groupManager.listTrustedDevices(groupId);
        if (listResult == null || listResult.isEmpty()) {
            return Optional.empty();
        } else {
            listResult.remove(udid);
            Set<String> result = new HashSet<>();
            result.addAll(listResult);
            listResult.clear();
            listResult.addAll(result);
            return Optional.of(listResult);
        }
    }

    /**
     * Checks the cache first, then the group manager. Mode 1 scans every joined group of type 256
     * except the password group, mode 2 checks only the password group, and any other mode is
     * false.
     */
    public boolean isTrustPeer(int authMode, String remoteDeviceId) {
        logger.debug("Torrinia-VerifyManager", "isTrustPeer method in");
        if (TextUtils.isEmpty(remoteDeviceId)) {
            logger.error("Torrinia-VerifyManager", "isTrustPeer remote device id is empty");
            return false;
        }

        if (checkTrustInfo(trustInfo, authMode, remoteDeviceId)) {
            return true;
        }

        if (!ensureGroupManager()) {
            logger.error("Torrinia-VerifyManager", "isTrustPeer: HwDeviceGroupManager instance is null");
            // Unlike isPeerSupported, failing to get the group manager here also reports a
            // connection exception.
            handleError();
            return false;
        }

        if (authMode == 1) {
            // ids of the joined groups of type 256
            List<String> groupIds = groupManager.listJoinedGroups(256);
            boolean isTrusted = false;
            if (groupIds != null) {
                // filter password group out
                groupIds.remove(getGroupId("CastPlusPwdGroup"));
                for (String groupId : groupIds) {
                    logger.debug("Torrinia-VerifyManager", "isPinCodeTrustPeer : groupId " + HwReflectUtil.maskLastTwo(groupId) +
                        ", uuid " + HwReflectUtil.maskLastTwo(remoteDeviceId));
                    // The first group that contains the device decides, and the rest are not
                    // checked.
                    if (groupManager.isDeviceInGroup(groupId, remoteDeviceId)) {
                        isTrusted = true;
                        break;
                    }
                }

                if (!isTrusted) {
                    logger.info("Torrinia-VerifyManager", "PinCode mode check: device is not trusted peer");
                }
            } else {
                logger.debug("Torrinia-VerifyManager", "listJoinedGroups result is null");
            }

            logger.debug("Torrinia-VerifyManager", "pincode is trust peer " + isTrusted);
            return isTrusted;
        } else if (authMode == 2) {
            boolean isTrusted = false;
            String groupId = getGroupId("CastPlusPwdGroup");
            // Without a password group the device counts as untrusted.
            if (!TextUtils.isEmpty(groupId)) {
                if (groupManager.isDeviceInGroup(groupId, remoteDeviceId)) {
                    isTrusted = true;
                } else {
                    logger.debug("Torrinia-VerifyManager", "device id is not trust peer in CastPlusPwdGroup");
                }
            }

            logger.debug("Torrinia-VerifyManager", "password is trust peer " + isTrusted);
            return isTrusted;
        } else {
            return false;
        }
    }

    @Override
    public boolean isPeerTrusted(int authMode, String remoteDeviceId) {
        // Answers only from the cache built by handler message 1, without asking the group
        // manager. It is false until that message has run, and false for modes the cache lacks.
        if (trustInfo == null) {
            logger.error("Torrinia-VerifyManager", "mTrustInfo is null");
            return false;
        }

        return (Boolean) trustInfo.trustModes.getOrDefault(authMode, false);
    }

    @Override
    public void startAuth(int authModel, String remoteDeviceId) {
        logger.debug("Torrinia-VerifyManager", "start authController");
        // Goes straight to device verification, with the group steps assumed done.
        verifyDevice();
    }

    public boolean sendData(byte[] data) {
        TorriNiaAuthLogger.printCtaLog("Torrinia-VerifyManager", "sendData", "网络连接传送数据:connection stage");
        // A joined session is used first. Before that, data goes over the auth channel addressed
        // by channelId. A return of 0 counts as sent.
        if (session != null) {
            logger.debug("Torrinia-VerifyManager", "sending data through a session");
            return ((SessionImpl) session).sendBytes(data) == 0;
        }

        return authMsgService.sendMsg(channelId, data) == 0;
    }

    @Override
    public void processReceivedData(String remoteDeviceId, int authModel, byte[] data) {
        // Incoming data reaches ConnectionManager through the channel and session callbacks
        // instead of this method.
        logger.error("Torrinia-VerifyManager", "Error: don't need to call processReceivedData method");
    }

    @Override
    public void bindWithPin(String remoteDeviceId, int authMode, String pinCode) {
        logger.debug("Torrinia-VerifyManager", "bindController");
        // Kept for onGroupCreated, which needs them after an asynchronous group creation.
        this.pinCode = pinCode;
        this.authMode = authMode;

        if (!ensureGroupManager()) {
            logger.error("Torrinia-VerifyManager", "bindController:HwDeviceGroupManager instance is null");
            handleError();
            return;
        }

        // An existing group is joined at once, while a missing one is created first and joined
        // from the CREATE callback. Either way, INVITE finish starts verification.
        String groupName = (authMode == 1) ? "CastPlusPinCodeGroup" : "CastPlusPwdGroup";
        String groupId = getGroupId(groupName);
        if (TextUtils.isEmpty(groupId)) {
            logger.info("Torrinia-VerifyManager", groupName + " don't exist, and create group");
            timeRecord.groupCreateStart = System.currentTimeMillis();
            int createResult = groupManager.createGroup("com.huawei.android.zenravik+CastPlusDiscoveryModule", groupName, 256, getCreateParams());
            logger.debug("Torrinia-VerifyManager", "create group result is " + createResult);
            // Only -1 counts as a failed create. Other values wait for groupCallback.
            if (createResult == -1) {
                logger.error("Torrinia-VerifyManager", "create device group fail");
                handleError();
            }
        } else {
            logger.info("Torrinia-VerifyManager", "add a new device to exist group " + groupName);
            if (!addToGroup(groupId, groupName, this.pinCode)) {
                logger.error("Torrinia-VerifyManager", "add a new device to exist group fail directly");
                handleError();
            }
        }
    }

    @Override
    public boolean isPeerSupported(String remoteDeviceId) {
        // The cached same-account flag answers first, otherwise each group listed with type 1 is
        // checked. Failing to get the group manager returns false without reporting an error.
        if (checkTrustInfo(trustInfo, 0, remoteDeviceId)) {
            logger.info("Torrinia-VerifyManager", "TrustInfo: same account");
            return true;
        }

        if (!ensureGroupManager()) {
            return false;
        }

        // Find the device ID of "remoteDeviceId" in the joined groups of type 1.
        // return true if succeeded, if failed return false
        List<String> sameAccountGroups = groupManager.listJoinedGroups(1);
        if (sameAccountGroups == null) {
            logger.debug("Torrinia-VerifyManager", "same account group id is null");
            return false;
        }

        for (String groupId : sameAccountGroups) {
            if (groupManager.isDeviceInGroup(groupId, remoteDeviceId)) {
                logger.debug("Torrinia-VerifyManager", "peer device is same account");
                return true;
            }
        }

        logger.debug("Torrinia-VerifyManager", "peer device is not same account");
        return false;
    }

    @Override
    public void deleteAuthInfo(int authMode, String remoteDeviceId) {
        logger.debug("Torrinia-VerifyManager", "deleteLocalAuthInfo method in");
        if (!ensureGroupManager()) {
            logger.error("Torrinia-VerifyManager", "deleteLocalAuthInfo: HwDeviceGroupManager instance is null");
            return;
        }

        // The local device is never removed from a group.
        if (udid.equals(remoteDeviceId)) {
            logger.debug("Torrinia-VerifyManager", "don't delete local device id");
            return;
        }

        String groupName = (authMode == 1) ? "CastPlusPinCodeGroup" : "CastPlusPwdGroup";
        String groupId = getGroupId(groupName);
        // The delete is forced and its outcome is only logged. The DELETE finish callback just
        // logs as well.
        long requestId = new SecureRandom().nextLong();
        JSONObject deleteParams = new JSONObject();
        try {
            deleteParams.put("groupId", groupId);
            deleteParams.put("deleteId", remoteDeviceId);
            deleteParams.put("isForceDelete", true);
        } catch (JSONException e) {
            logger.error("Torrinia-VerifyManager", "JSONException: getDeleteParams");
        }

        int result = groupManager.deleteMemberFromGroup("com.huawei.android.zenravik+CastPlusDiscoveryModule", requestId, deleteParams.toString(), null);
        logger.debug("Torrinia-VerifyManager", "deleteMemberFromGroup result is " + result);
    }
}
