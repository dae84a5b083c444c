/*
 * Runs a single shared connection session with a remote device. connectDevice may first wait for
 * stored connection records, then picks the authentication backend from the peer's advertised
 * version. JSON messages with an operType of 1 (handshake), 2 (auth data) or 3 (consultation)
 * travel over verifyManager. The notify methods package data into Messages on one background
 * looper, under bundle keys such as AUTHDATA and AUTHCODE that the handle and send methods read
 * back. The trust stores and the record database are reconciled on startup, and also after each
 * successful authentication. init must run first, and then initConnectionRecords twice before the
 * records count as loaded.
 */
package connection;

import app.database.DataBaseManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.hihonor.hwddmp.discover.Capability;
import com.hihonor.hwddmp.discover.ConnectInfo;
import com.hihonor.hwddmp.discover.ConnectType;
import com.hihonor.hwddmp.discover.DeviceInfo;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import zenravik.util.CastUtils;
import zenravik.util.Logger;

import app.audio.DispatchTask;
import app.auth.AuthManager;
import app.auth.PeerAuth;
import app.auth.PinCodeProducer;
import app.auth.VerifyManager;
import app.database.ConnectionRecord;
import app.torrinia.reporter.EventReporter;
import app.keys.HwReflectUtil;
import app.logging.LogMessages;
import device.TorriNiaDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class ConnectionManager.
 */
public final class ConnectionManager {
    /**
     * Created lazily by getInstance under the class lock; every caller shares this one instance
     * and its session state.
     */
    private static ConnectionManager instance = null;
    
    private static Logger log = Logger.getInstance();

    private Context context;

    private ConnectionListener listener = null;

    private TorriNiaDevice connectTarget = null;

    private VerifyManager verifyManager = new VerifyManager();
    
    private VerifyManager authChannel;

    private PeerAuth authVerifier;
    
    private AuthManager trustedDeviceStore = new AuthManager();

    private JSONObject extraData = new JSONObject();

    /**
     * Set together with authChannelConnected by connectDevice. disconnectDevice clears only this
     * flag, so repeated disconnects and later connection exceptions return early until the next
     * connect.
     */
    private final AtomicBoolean deviceConnected = new AtomicBoolean(false);

    /**
     * Cleared only by disconnectAuthChannel, so the channel can close while the device still
     * counts as connected.
     */
    private final AtomicBoolean authChannelConnected = new AtomicBoolean(false);
    

    /**
     * false from init until the second initConnectionRecords call finishes; connectDevice checks
     * it under trustLock to decide whether to wait on recordsReady.
     */
    private AtomicBoolean recordsLoaded = new AtomicBoolean(false);

    /**
     * Ordered oldest first: evictLeastUsedDevice removes index 0, and handleAuthResult moves an
     * updated record to the end. Read and written only inside recordsLock.
     */
    private ArrayList connectionRecords = new ArrayList();

    private final Object recordsLock = new Object();

    private DataBaseManager recordDatabase;
    
    private final ReentrantLock trustLock = new ReentrantLock();
    
    /**
     * Signalled once the records are loaded; paired with recordsLoaded so a waiter that arrives
     * after the signal does not block.
     */
    private final Condition recordsReady = trustLock.newCondition();

    /**
     * Counts the two initialisations that must finish before records load; each
     * initConnectionRecords call takes one, and init resets it to 2.
     */
    private final AtomicInteger pendingInits = new AtomicInteger(2);

    /**
     * Posted with a 10 second delay by restartAuthTimeout and removed by cancelAuthTimeout; both
     * use workHandler, so only that handler's queue holds it.
     */
    private DispatchTask authTimeoutTask = new DispatchTask(2, this);

    private ConnectionHandler messageHandler;

    /**
     * Shares the looper of messageHandler, so the auth timeout and the posted messages run one at
     * a time on the same thread.
     */
    private Handler workHandler;

    /**
     * Starts at 1 and is replaced by the peer's handshake; it selects which trusted-peer list is
     * checked, evicted from and bound against.
     */
    private int authMode;

    private EventReporter statistics;

    /**
     * Constructor.
     */
    private ConnectionManager() {
        log.info("TorriNia-ConnectionManager", "start ConnectionManager");
        // The thread must be started before getLooper is called, because an unstarted thread has
        // no looper to hand to the handlers.
        HandlerThread handlerThread = new HandlerThread("TorriNia-ConnectionManager", 10);
        handlerThread.start();
        messageHandler = new ConnectionHandler(handlerThread.getLooper());
        workHandler = new Handler(handlerThread.getLooper());
        // Default until a handshake supplies a mode, so an early eviction or auth call still has a
        // list to use.
        authMode = 1;
        statistics = EventReporter.getInstance();
    }

    /**
     * Needs authVerifier, which connectDevice sets. When the verifier reports 31 or more trusted
     * peers for the current authMode, it drops the oldest record from the list, the database and
     * the verifier, making room before handleAuthResult adds a new one. It runs inside recordsLock
     * because its only caller holds that lock.
     */
    private void evictLeastUsedDevice() {
        Optional devices = authVerifier.getTrustedPeers(authMode);
        if (!devices.isPresent()) {
            return;
        }
        List deviceList = (List) devices.get();
        if (deviceList.size() >= 31) {
            // With peers over the limit but no records, there is nothing to evict by age, so it
            // gives up rather than remove an arbitrary peer.
            if (connectionRecords.isEmpty()) {
                log.error("TorriNia-ConnectionManager", "removeDeviceIfNeeded failed, no records");
                return;
            }
            log.info("TorriNia-ConnectionManager", "trust peers has exceeded limit, remove the least use device");
            ConnectionRecord record = (ConnectionRecord) connectionRecords.remove(0);
            recordDatabase.deleteCastplusConnectionRecords(record.getRecordId());
            authVerifier.deleteAuthInfo(record.getAuthMode(), record.getDeviceId());
        }
    }

    /**
     * Gathers trusted device ids from both stores, mode 1 then mode 2 for each, tagging every id
     * with the mode it was listed under. A peer trusted in both stores or both modes yields
     * several records.
     */
    private ArrayList loadStoredRecords() {
        ArrayList entries = new ArrayList<>();
        Optional genOpt = trustedDeviceStore.getTrustedPeers(1);
        if (genOpt.isPresent()) {
            List<String> genList = (List<String>) genOpt.get();
            for (String id : genList) {
                entries.add(new ConnectionRecord(id, 1));
            }
        }
        Optional pinOpt = trustedDeviceStore.getTrustedPeers(2);
        if (pinOpt.isPresent()) {
            List<String> pinList = (List<String>) pinOpt.get();
            for (String id : pinList) {
                entries.add(new ConnectionRecord(id, 2));
            }
        }
        Optional verGenOpt = verifyManager.getTrustedPeers(1);
        if (verGenOpt.isPresent()) {
            List<String> verGenList = (List<String>) verGenOpt.get();
            for (String id : verGenList) {
                entries.add(new ConnectionRecord(id, 1));
            }
        }
        Optional verPinOpt = verifyManager.getTrustedPeers(2);
        if (verPinOpt.isPresent()) {
            List<String> verPinList = (List<String>) verPinOpt.get();
            for (String id : verPinList) {
                entries.add(new ConnectionRecord(id, 2));
            }
        }
        return entries;
    }

    /**
     * The first entry found among LAN, BLE and then COAP is the one inspected. The result is "2.0"
     * only when the first byte of its CAST_PLUS custom data has bit 0x02 set. For example, 0x03 &
     * 2 = 2 gives "2.0", while 0x01 & 2 = 0 gives "1.0". A missing entry, map or capability gives
     * "1.0". connectTarget must already be set.
     */
    private String getAuthVersion() {
        DeviceInfo info;
        HashMap records = connectTarget.getDeviceInfo();
        if (records.containsKey(ConnectType.LAN)) {
            info = (DeviceInfo) records.get(ConnectType.LAN);
        } else if (records.containsKey(ConnectType.BLE)) {
            info = (DeviceInfo) records.get(ConnectType.BLE);
        } else {
            info = (DeviceInfo) records.get(ConnectType.COAP);
        }
        if (info == null || info.getCustDataMap() == null) {
            return "1.0";
        }
        byte[] capData = (byte[]) info.getCustDataMap().get(Capability.CAST_PLUS);
        if (capData == null || (capData[0] & 2) == 0) {
            return "1.0";
        }
        return "2.0";
    }

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * Resets the init counter and recordsLoaded, so connectDevice waits again until
     * initConnectionRecords has been called twice after this. It then starts both trust stores,
     * connecting trustedDeviceStore to its service.
     */
    public final void init(Context context, ConnectionListener listener) {
        log.info("TorriNia-ConnectionManager", "init");
        pendingInits.set(2);
        this.listener = listener;
        this.context = context;
        // The flag is cleared under trustLock so it cannot interleave with the set-and-signal at
        // the end of initConnectionRecords.
        trustLock.lock();
        try {
            recordsLoaded.set(false);
        } finally {
            trustLock.unlock();
        }
        // Assigned under recordsLock because initConnectionRecords and handleAuthResult use the
        // database inside that lock.
        synchronized (recordsLock) {
            recordDatabase = DataBaseManager.getInstance(context);
        }
        trustedDeviceStore.initAuth(context);
        trustedDeviceStore.connectService();
        verifyManager.initAuthentication(context);
    }

    /**
     * initConnectionRecords.
     *
     */
    public final void initConnectionRecords() {
        // The first call takes the count from 2 to 1 and returns; the second reaches 0 and loads.
        // Any further call goes negative and returns without reloading.
        if (pendingInits.decrementAndGet() != 0) {
            log.info("TorriNia-ConnectionManager", "wait another service init finish, now count is " + pendingInits.get());
            return;
        }
        synchronized (recordsLock) {
            connectionRecords.clear();
            ArrayList hiChainRecords = loadStoredRecords();
            Optional result = recordDatabase.getCastplusConnectionRecords(0, 0, false);
            // When either side is empty, the stores and the database cannot be matched. Every
            // trusted id found is deleted from both stores, and the database delete is called with
            // record id 0.
            if (hiChainRecords.isEmpty() || !result.isPresent()) {
                log.info("TorriNia-ConnectionManager", "initConnectionRecordsFromDb, either hichain or database is empty.");
                for (Object hiChainRecord : hiChainRecords) {
                    ConnectionRecord record = (ConnectionRecord) hiChainRecord;
                    trustedDeviceStore.deleteAuthInfo(record.getAuthMode(), record.getDeviceId());
                    verifyManager.deleteAuthInfo(record.getAuthMode(), record.getDeviceId());
                }
                recordDatabase.deleteCastplusConnectionRecords(0);
            } else {
                List loadedList = (List) result.get();
                for (Object hiChainRecord : hiChainRecords) {
                    ConnectionRecord record = (ConnectionRecord) hiChainRecord;
                    // Matching uses ConnectionRecord equality, and a found row is removed from
                    // loadedList. Each database row therefore pairs with at most one trusted
                    // entry; a later equal entry finds no match and takes the delete branch.
                    int idx = loadedList.indexOf(record);
                    if (idx > -1) {
                        connectionRecords.add((ConnectionRecord) loadedList.remove(idx));
                    } else {
                        trustedDeviceStore.deleteAuthInfo(record.getAuthMode(), record.getDeviceId());
                        verifyManager.deleteAuthInfo(record.getAuthMode(), record.getDeviceId());
                    }
                }
                // Rows left over matched no trusted id, so they are deleted one by one by record
                // id.
                for (Object leftover : loadedList) {
                    ConnectionRecord stale = (ConnectionRecord) leftover;
                    recordDatabase.deleteCastplusConnectionRecords(stale.getRecordId());
                }
                log.info("TorriNia-ConnectionManager", "initConnectionRecordsFromDb success, record size:" + connectionRecords.size());
            }
        }
        log.info("TorriNia-ConnectionManager", "database condition signal in.");
        // Set and signalled under trustLock; signal wakes at most one waiter, and any other waiter
        // returns when its own one-second wait ends.
        ReentrantLock trustLock = this.trustLock;
        trustLock.lock();
        try {
            recordsLoaded.set(true);
            recordsReady.signal();
        } finally {
            trustLock.unlock();
        }
    }

    public final boolean connectDevice(TorriNiaDevice device) {
        boolean connectable = true;
        // The record gate applies only when the device flag is 101 and verifyManager does not
        // already support the peer. Capability bit 0x2000 skips it.
        if (device.getDeviceFlag() == 101 && !verifyManager.isPeerSupported(device.getUuid())) {
            if ((device.getCapability() & 0x2000) != 0) {
                log.info("TorriNia-ConnectionManager", "check isValidConnection, in CAST_DISTRIBUTION, return true.");
            } else {
                boolean waitResult;
                trustLock.lock();
                try {
                    // The wait happens only while the records are not yet loaded and lasts at most
                    // 1000 ms. After a timeout or an interrupt it goes on with whatever count the
                    // list holds, which may be 0 and so refuse the connection.
                    if (!recordsLoaded.get()) {
                        waitResult = recordsReady.await(1000L, TimeUnit.MILLISECONDS);
                        log.info("TorriNia-ConnectionManager", "condition queue await result: " + waitResult);
                    }
                } catch (InterruptedException ignored) {
                    log.error("TorriNia-ConnectionManager", "mTrustDevicesLock interruptedException.");
                } finally {
                    trustLock.unlock();
                }
                int recordCount;
                synchronized (recordsLock) {
                    recordCount = connectionRecords.size();
                }
                LogMessages.warnConcatInt("check isValidConnection, tmpTrustedDeviceRecords = ", recordCount, log, "TorriNia-ConnectionManager");
                connectable = recordCount > 0;
            }
        }
        if (!connectable) {
            log.info("TorriNia-ConnectionManager", "invalid connection works on hiplay currently.");
            return false;
        }
        log.info("TorriNia-ConnectionManager", "connectDevice");
        // Both flags are raised before the connect attempt, so an exception reported during it
        // still reaches handleConnectionException.
        deviceConnected.set(true);
        authChannelConnected.set(true);
        connectTarget = device;
        statistics.recordConnect(device);
        // Messages always travel over verifyManager. Only the verifier, chosen below, depends on
        // the auth version: "2.0" uses verifyManager and anything else uses trustedDeviceStore.
        authChannel = verifyManager;
        // Drops the previous handshake's allowedAlways so a new session does not report the old
        // peer's value before its own handshake arrives.
        extraData.remove("allowedAlways");
        String authVersion = getAuthVersion();
        log.info("TorriNia-ConnectionManager", "select mAuth, auth version ".concat(authVersion));
        authVerifier = authVersion.equals("2.0") ? verifyManager : trustedDeviceStore;
        return authChannel.connectDevice(device);
    }

    /**
     * Acts only while both flags are still set. disconnectDevice clears deviceConnected, so only
     * the first exception of a session disconnects and reports code 9.
     */
    final void handleConnectionException() {
        if (deviceConnected.get() && authChannelConnected.get()) {
            log.warn("TorriNia-ConnectionManager", "connectionException");
            disconnectDevice();
            notifyResult(9);
        }
    }

    /**
     * Every result code is delivered with the same extraData object, so the listener sees whatever
     * handshake and consultation fields were last stored.
     */
    private void notifyResult(int code) {
        if (listener == null) {
            log.error("TorriNia-ConnectionManager", "notifyResult, mListener is null");
        } else {
            listener.onData(code, extraData);
        }
    }

    /**
     * Wraps data in the envelope the peer parses in handleReceiveData: version "1.0", the
     * operType, a random sequenceNumber and data as a string. It returns null if the JSON cannot
     * be built.
     */
    private static JSONObject buildMessage(int operType, String data) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("version", "1.0");
            msg.put("operType", operType);
            msg.put("sequenceNumber", new SecureRandom().nextInt());
        } catch (JSONException e) {
            log.error("TorriNia-ConnectionManager", " get send data Head exception");
            msg = null;
        }
        if (msg == null) {
            return null;
        }
        try {
            msg.put("data", data);
            log.info("TorriNia-ConnectionManager", "CastSequenceNumber:" + msg.getString("sequenceNumber") + ",send oper type:" + operType);
            return msg;
        } catch (JSONException e) {
            log.error("TorriNia-ConnectionManager", " get send data exception");
            return null;
        }
    }

    /**
     * Decodes the bytes as UTF-8 JSON and dispatches on operType. Null or unparsable input records
     * an error and returns false. A missing operType reads as 0, is logged as invalid and still
     * returns true.
     */
    public final boolean handleReceiveData(byte[] data) {
        JSONObject jsonData = null;
        if (data == null) {
            log.error("TorriNia-ConnectionManager", "convertJsonObject, data is null");
        } else {
            String jsonStr = new String(data, StandardCharsets.UTF_8);
            try {
                jsonData = new JSONObject(jsonStr);
            } catch (JSONException e) {
                log.error("TorriNia-ConnectionManager", "convertJsonObject, construct jsonData failed");
            }
        }
        if (jsonData == null) {
            log.error("TorriNia-ConnectionManager", "received data is empty!");
            statistics.recordError(0, 0, 0);
            return false;
        }
        int operType = jsonData.optInt("operType");
        String version = jsonData.optString("version");
        log.info("TorriNia-ConnectionManager", "handleReceiveData, version: " + version + ", operType: " + operType);
        String bigData = jsonData.optString("data");
        switch (operType) {
            case 1: {
                // Handshake reply. Its fields are copied into extraData before any result is sent;
                // allowedAlways defaults to true when absent.
                JSONObject handshakeData = null;
                try {
                    handshakeData = new JSONObject(bigData);
                } catch (JSONException ignored) {
                    log.error("TorriNia-ConnectionManager", "handleHandshakeData failed, no json data");
                    return false;
                }
                try {
                    extraData.put("packageName", handshakeData.optString("packageName"));
                    extraData.put("castpluskitVersionName", handshakeData.optString("castpluskitVersionName"));
                    extraData.put("productName", handshakeData.optString("productName"));
                    extraData.put("productId", handshakeData.optString("productId"));
                    extraData.put("allowedAlways", handshakeData.optBoolean("allowedAlways", true));
                } catch (JSONException ignored) {
                    log.warn("TorriNia-ConnectionManager", "handleHandshakeData failed, parse big data error");
                }

                int hsStatus = handshakeData.optInt("handshakeResult");
                // A handshakeResult of 4 means busy. It reports 4 and posts a disconnect, skipping
                // all auth handling.
                if (hsStatus == 4) {
                    log.warn("TorriNia-ConnectionManager", "remote device is busy");
                    notifyResult(4);
                    notifyDisconnectDevice();
                    break;
                }
                notifyResult(5);

                // When kitAuthStatus is present, the policy alone decides the outcome and authMode
                // is never read. Policy 4 resends the handshake with kitAuthChoice 1, 2 reports
                // 16, 1 reports 15, and any other value returns false.
                if (handshakeData.has("kitAuthStatus")) {
                    int kitAuthStatus = handshakeData.optInt("kitAuthStatus");
                    int kitAuthPolicy = handshakeData.optInt("kitAuthPolicy");
                    String kitAuthStatusLog = LogMessages.concatIntPair(
                            "handleKitAuthResult, auth status:", kitAuthStatus,
                            ", auth policy:", kitAuthPolicy);
                    log.info("TorriNia-ConnectionManager", kitAuthStatusLog);
                    switch (kitAuthPolicy) {
                        case 4:
                            return sendCastplusHandshake(1);
                        case 2:
                            notifyResult(16);
                            return true;
                        case 1:
                            notifyResult(15);
                            return true;
                        default:
                            return false;
                    }
                }
                // A missing authMode reads as 0, which falls to the default branch and returns
                // false.
                authMode = handshakeData.optInt("authMode");
                LogMessages.warnAppendInt(
                        new StringBuilder("handleAuthMode, authMode: "), authMode,
                        log, "TorriNia-ConnectionManager");
                statistics.recordAuthMode(authMode);
                statistics.recordState(2, 1);
                int triggerType = handshakeData.optInt("triggerType", 0);
                switch (authMode) {
                    case 1: {
                        // Auth starts without a code only when the peer and the local verifier
                        // both regard the device as generically trusted.
                        if (handshakeData.optBoolean("isGenericTrusted")
                                && authVerifier.isPeerTrusted(1, connectTarget.getUuid())) {
                            notifyStartAuth(null);
                            break;
                        } else {
                            String authSecret = connectTarget.getSecret();
                            String salt = handshakeData.optString("salt");
                            boolean isConfirmed = handshakeData.optBoolean("isConfirmed");
                            // triggerType defaults to 0. For example, type 1 with isConfirmed true
                            // and both salt and secret present starts auth with a PIN derived from
                            // them. Type 1 with isConfirmed false reports 6. Type 0 or 3 reports 7
                            // if confirmed and 6 otherwise.
                            if (triggerType == 2 && !TextUtils.isEmpty(authSecret)) {
                                notifyStartAuth(authSecret);
                            } else if (triggerType == 1) {
                                if (isConfirmed && !TextUtils.isEmpty(salt) && !TextUtils.isEmpty(authSecret)) {
                                    notifyStartAuth(PinCodeProducer.createPinCode(authSecret, salt));
                                } else {
                                    notifyResult(6);
                                }
                            } else if (triggerType == 3 || triggerType == 0) {
                                notifyResult(isConfirmed ? 7 : 6);
                            } else {
                                notifyResult(6);
                            }
                            break;
                        }
                    }
                    case 2: {
                        // Password mode starts auth without a code only when both sides report
                        // trust; otherwise it reports 8.
                        if (handshakeData.optBoolean("isPwdTrusted")
                                && authVerifier.isPeerTrusted(2, connectTarget.getUuid())) {
                            notifyStartAuth(null);
                            break;
                        } else {
                            notifyResult(8);
                            break;
                        }
                    }
                    default:
                        log.warn("TorriNia-ConnectionManager", "handleAuthMode, unhandled authMode: " + authMode);
                        return false;
                }
                break;
            }
            case 2:
                // Peer auth data is handed to the looper as message 2 under AUTHDATA, the key
                // handleReceivedAuthData reads. Empty data is dropped, yet still returns true.
                if (!TextUtils.isEmpty(bigData)) {
                    byte[] payload = bigData.getBytes(StandardCharsets.UTF_8);
                    log.info("TorriNia-ConnectionManager", "notifyReceiveAuthData");
                    Message handlerMsg = messageHandler.obtainMessage(2);
                    handlerMsg.getData().putByteArray("AUTHDATA", payload);
                    handlerMsg.sendToTarget();
                }
                break;
            case 3:
                // Consultation reply. isVirginSink is placed in extraData only for the results
                // sent below and is reset to false afterwards.
                JSONObject consultationData = null;
                try {
                    consultationData = new JSONObject(bigData);
                } catch (JSONException ignored) {
                    log.error("TorriNia-ConnectionManager", "handle consult failed, no json data");
                    return false;
                }
                try {
                    extraData.put("isVirginSink", consultationData.optBoolean("isVirginSink", false));
                } catch (JSONException ignored) {
                    log.warn("TorriNia-ConnectionManager", "handle consult failed, parse big data error");
                }

                int consultResult = consultationData.optInt("consultResult");
                // A missing consultResult reads as 0 and takes this path: message 6 is posted,
                // logged as closing the auth channel, then result 12 follows.
                if (consultResult == 0) {
                    log.info("TorriNia-ConnectionManager", "notifyDisconnectAuthChannel");
                    messageHandler.obtainMessage(6).sendToTarget();
                    notifyResult(12);
                    statistics.recordState(2, 2);
                } else if (consultResult == 9) {
                    statistics.recordError(4, 28, 0);
                    notifyConnectionException();
                } else {
                    notifyResult(consultResult);
                }

                try {
                    extraData.put("isVirginSink", false);
                } catch (JSONException ignored) {
                    log.warn("TorriNia-ConnectionManager", "handle consult failed, init big data error");
                }
                statistics.flush();
                break;
            default:
                log.warn("TorriNia-ConnectionManager", "invalid data");
                break;
        }
        return true;
    }

    /**
     * Returns early with no target or when already disconnected. The flag is cleared before the
     * work, so a second call while the first is running also returns early. The pending auth
     * timeout is cancelled before the channel disconnects.
     */
    public final void disconnectDevice() {
        if (connectTarget == null) {
            log.error("TorriNia-ConnectionManager", "no current connect device");
            return;
        }
        if (!deviceConnected.get()) {
            log.info("TorriNia-ConnectionManager", "current device have disconnected");
            return;
        }
        log.info("TorriNia-ConnectionManager", "disconnectDevice");
        deviceConnected.set(false);
        cancelAuthTimeout();
        synchronized (this) {
            if (connectTarget == null) {
                log.warn("TorriNia-ConnectionManager", "no current connect device");
            } else {
                log.debug("TorriNia-ConnectionManager", "start disconnect device");
                authChannel.disconnectDevice();
            }
        }

    }

    /**
     * Idempotent in the same way through authChannelConnected. It closes the channel with
     * closeChannel while leaving deviceConnected set.
     */
    final void disconnectAuthChannel() {
        if (connectTarget == null) {
            return;
        }
        if (!authChannelConnected.get()) {
            log.info("TorriNia-ConnectionManager", "current auth channel has disconnect");
            return;
        }
        log.info("TorriNia-ConnectionManager", "disconnectAuthChannel");
        authChannelConnected.set(false);
        cancelAuthTimeout();
        authChannel.closeChannel();
    }

    /**
     * Only trustedDeviceStore is torn down here; connection state and the looper thread are left
     * as they are.
     */
    public final void deInit() {
        log.info("TorriNia-ConnectionManager", "deInit");
        trustedDeviceStore.destroy();
    }

    /**
     * Cancelling first keeps at most one timeout pending; each call pushes the deadline to 10
     * seconds from now.
     */
    public final void restartAuthTimeout() {
        cancelAuthTimeout();
        workHandler.postDelayed(authTimeoutTask, 10000L);
    }

    public final void cancelAuthTimeout() {
        workHandler.removeCallbacks(authTimeoutTask);
    }

    /**
     * handleAuthCode.
     *
     * @param msgData The data to handle.
     * @return boolean.
     */
    final boolean handleAuthCode(Bundle msgData) {
        // An empty or absent AUTHCODE, as posted by notifyStartAuth(null), calls startAuth for an
        // already trusted peer. A code calls bindWithPin instead. Both calls need authVerifier and
        // connectTarget, which connectDevice sets.
        if (msgData == null) {
            log.warn("TorriNia-ConnectionManager", " set auth data is null!");
            return false;
        }
        String authCode = BundleUtils.getString("AUTHCODE", msgData);
        if (TextUtils.isEmpty(authCode)) {
            authVerifier.startAuth(authMode, connectTarget.getUuid());
        } else {
            authVerifier.bindWithPin(connectTarget.getUuid(), authMode, authCode);
        }
        return true;
    }

    /**
     * sendThroughAuthData.
     *
     * @param msgData The data to send.
     * @return boolean.
     */
    final boolean sendThroughAuthData(Bundle msgData) {
        // Sends locally produced auth data to the peer as an operType 2 envelope; the receiving
        // side turns it back into bytes in handleReceiveData.
        if (msgData == null) {
            log.warn("TorriNia-ConnectionManager", "through auth data is null!");
            return false;
        }
        byte[] authData = BundleUtils.getByteArray("AUTHDATA", msgData);
        if (authData == null) {
            log.warn("TorriNia-ConnectionManager", "through auth data is null!");
            return false;
        }
        JSONObject payload = buildMessage(2, new String(authData, StandardCharsets.UTF_8));
        byte[] outbound = payload != null ? payload.toString().getBytes(StandardCharsets.UTF_8) : null;
        return authChannel.sendData(outbound);
    }

    /**
     * Success needs both a pass and a session key. The key is stored as the target's payload,
     * where sendConsultationInfo later uses it to encrypt. Records are keyed by display name and
     * authMode. It returns true whether or not authentication passed.
     */
    final boolean handleAuthResult(Bundle msgData) {
        if (msgData == null || connectTarget == null) {
            log.warn("TorriNia-ConnectionManager", " auth result param is null!");
            return false;
        }
        boolean authPassed = BundleUtils.getAuthResult(msgData);
        byte[] sessionKey = BundleUtils.getByteArray("SESSIONKEY", msgData);
        if (authPassed && sessionKey != null) {
            connectTarget.setPayload(sessionKey);
            notifyResult(0);
            statistics.recordConnect(connectTarget);
            ConnectionRecord newRecord = new ConnectionRecord(connectTarget.getDisplayName(), authMode);
            synchronized (recordsLock) {
                int existingIdx = connectionRecords.indexOf(newRecord);
                if (existingIdx > -1) {
                    log.info("TorriNia-ConnectionManager", "updateCastplusConnectionRecord, record list size:" + connectionRecords.size());
                    ConnectionRecord existing = (ConnectionRecord) connectionRecords.get(existingIdx);
                    // A successful update moves the record to the end, so the front stays the
                    // least recently used and is the one evictLeastUsedDevice removes. If the
                    // update fails, the trust entry is deleted so trust never outlives its record.
                    if (recordDatabase.updateCastplusConnectionRecord(connectTarget, existing)) {
                        connectionRecords.remove(existingIdx);
                        connectionRecords.add(existing);
                    } else {
                        authVerifier.deleteAuthInfo(authMode, connectTarget.getUuid());
                    }
                } else {
                    log.info("TorriNia-ConnectionManager", "addCastplusConnectionRecord, record list size:" + connectionRecords.size());
                    // Eviction runs before the insert, so the new peer is never the one removed. A
                    // failed insert again deletes the fresh trust entry.
                    evictLeastUsedDevice();
                    Optional inserted = recordDatabase.addCastplusConnectionRecord(authMode, connectTarget);
                    if (inserted.isPresent()) {
                        connectionRecords.add((ConnectionRecord) inserted.get());
                    } else {
                        authVerifier.deleteAuthInfo(authMode, connectTarget.getUuid());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Needs a completed auth, because the session key stored by handleAuthResult is the AES key.
     * The port, model and serial are each encrypted, and an empty ciphertext aborts with false.
     */
    public final boolean sendConsultationInfo(int port) {
        byte[] key = connectTarget.getPayload();
        byte[] encryptedPort = HwReflectUtil.encryptAes(1, CastUtils.intToBytes(port), key);
        byte[] encryptedSrcIp = HwReflectUtil.encryptAes(1, connectTarget.getModel().getBytes(StandardCharsets.UTF_8), key);
        byte[] encryptedSnkIp = HwReflectUtil.encryptAes(1, connectTarget.getSerial().getBytes(StandardCharsets.UTF_8), key);
        if (encryptedPort.length == 0) {
            log.error("TorriNia-ConnectionManager", "port encrypt fail");
            return false;
        }
        if (encryptedSrcIp.length == 0 || encryptedSnkIp.length == 0) {
            log.error("TorriNia-ConnectionManager", "ip encrypt fail");
            return false;
        }
        log.info("TorriNia-ConnectionManager", "send consultation info for the next job");
        JSONObject consultPayload = null;
        try {
            consultPayload = new JSONObject();
            // ISO-8859-1 maps each byte 0 to 255 to one character, so the port ciphertext survives
            // as a string; the other ciphertexts go as JSON arrays of byte values.
            String portText = new String(encryptedPort, StandardCharsets.ISO_8859_1);
            consultPayload.put("port", portText);
            JSONArray ipSource = new JSONArray(encryptedSrcIp);
            JSONArray ipSink = new JSONArray(encryptedSnkIp);
            consultPayload.put("sourceIp", ipSource);
            consultPayload.put("sinkIp", ipSink);
            consultPayload.put("authVersion", getAuthVersion());
            // true exactly when capability bit 0x2000 is set, the same bit that skips the record
            // gate in connectDevice.
            consultPayload.put("HonorDistributionKey", (connectTarget.getCapability() & 0x2000) != 0);
            // Only a "2.0" peer also receives the session key, the local device name and the
            // device flag.
            if (getAuthVersion().equals("2.0")) {
                consultPayload.put("sessionKey", new JSONArray(connectTarget.getPayload()));
                consultPayload.put("deviceName", CastUtils.getDeviceName(context));
                consultPayload.put("deviceCastSource", connectTarget.getDeviceFlag());
            }
        } catch (JSONException e) {
            log.error("TorriNia-ConnectionManager", " get encrypted data exception");
            consultPayload = null;
        }
        JSONObject msg = buildMessage(3, Objects.requireNonNull(consultPayload).toString());
        byte[] outbound = msg != null ? msg.toString().getBytes(StandardCharsets.UTF_8) : null;
        return authChannel.sendData(outbound);
    }

    /**
     * Reports the local view of trust, both modes plus account support, so the peer can choose
     * authMode and triggerType. A JSON error sends whatever fields were already put. If the
     * envelope fails, an empty byte array is sent. Callers here pass kitAuthChoice 1.
     */
    final boolean sendCastplusHandshake(int kitAuthChoice) {
        statistics.recordStep("castplus handshake");
        JSONObject handshakePayload = new JSONObject();
        try {
            handshakePayload.put("triggerType", connectTarget.getStatus());
            handshakePayload.put("deviceName", CastUtils.getDeviceName(context));
            handshakePayload.put("currentTime", System.currentTimeMillis());
            handshakePayload.put("deviceIp", connectTarget.getModel());
            handshakePayload.put("isGenericTrusted", authVerifier.isPeerTrusted(1, connectTarget.getUuid()));
            handshakePayload.put("isPwdTrusted", authVerifier.isPeerTrusted(2, connectTarget.getUuid()));
            handshakePayload.put("isSameAccount", authVerifier.isPeerSupported(connectTarget.getUuid()));
            handshakePayload.put("traceid", statistics.getTraceId());
            handshakePayload.put("authVersion", getAuthVersion());
            handshakePayload.put("kitAuthChoice", kitAuthChoice);
        } catch (JSONException e) {
            log.error("TorriNia-ConnectionManager", " get phone data exception");
        }
        JSONObject wrapped = buildMessage(1, handshakePayload.toString());
        byte[] outbound = wrapped == null ? new byte[0] : wrapped.toString().getBytes(StandardCharsets.UTF_8);
        return authChannel.sendData(outbound);
    }

    /**
     * Without a target nothing is posted. With an empty authCode, no AUTHCODE is stored, which
     * sends handleAuthCode down its startAuth path.
     */
    public final void notifyStartAuth(String authCode) {
        if (connectTarget == null) {
            log.warn("TorriNia-ConnectionManager", "current connect device is null");
            return;
        }
        log.info("TorriNia-ConnectionManager", "notifyStartAuth");
        Message handlerMsg = messageHandler.obtainMessage(3);
        if (!TextUtils.isEmpty(authCode)) {
            handlerMsg.getData().putString("AUTHCODE", authCode);
        }
        handlerMsg.sendToTarget();
    }

    /**
     * Message 5 carries arg1 -1 and no bundle data.
     */
    public final void notifySendHandshake() {
        log.info("TorriNia-ConnectionManager", "notifySendHandshakeData");
        Message handlerMsg = messageHandler.obtainMessage(5);
        handlerMsg.arg1 = -1;
        handlerMsg.sendToTarget();
    }

    /**
     * Runs on the caller's thread rather than the looper; a failed send is turned into a posted
     * connection exception.
     */
    public final void continueToAuth() {
        log.debug("TorriNia-ConnectionManager", "continueToAuth in");
        if (!sendCastplusHandshake(1)) {
            log.error("TorriNia-ConnectionManager", "continueToAuth failed");
            notifyConnectionException();
        }
    }

    /**
     * Stores the data under AUTHDATA, the key sendThroughAuthData reads.
     */
    public final void notifySendAuthData(byte[] data) {
        log.info("TorriNia-ConnectionManager", "notifySendAuthData");
        Message handlerMsg = messageHandler.obtainMessage(1);
        handlerMsg.getData().putByteArray("AUTHDATA", data);
        handlerMsg.sendToTarget();
    }

    /**
     * SESSIONKEY is added only when present. Without it, handleAuthResult treats the result as a
     * failure even when result is true.
     */
    public final void notifyAuthResult(boolean result, byte[] sessionKey, String authentication) {
        log.debug("TorriNia-ConnectionManager", "notifyAuthResult");
        Message handlerMsg = messageHandler.obtainMessage(4);
        handlerMsg.getData().putBoolean("AUTHRESULT", result);
        if (sessionKey != null) {
            handlerMsg.getData().putByteArray("SESSIONKEY", sessionKey);
        }
        if (!TextUtils.isEmpty(authentication)) {
            handlerMsg.getData().putString("AUTHCODE", authentication);
        }
        handlerMsg.sendToTarget();
    }

    public final void notifyConnectionException() {
        log.debug("TorriNia-ConnectionManager", "notifyConnectionException");
        messageHandler.obtainMessage(8).sendToTarget();
    }

    public final void notifyAuthReady() {
        notifyResult(17);
    }

    /**
     * Bundles the device id and type under the keys handleConflictException reads.
     */
    public final void notifyConflictException(int disconnectType, String deviceId) {
        log.debug("TorriNia-ConnectionManager", "conflictException");
        Message handlerMsg = messageHandler.obtainMessage(9);
        Bundle bundle = new Bundle();
        bundle.putString("device_id", deviceId);
        bundle.putInt("cast_source", disconnectType);
        handlerMsg.setData(bundle);
        handlerMsg.sendToTarget();
    }

    public final void notifyDisconnectDevice() {
        log.debug("TorriNia-ConnectionManager", "notifyDisconnectDevice");
        messageHandler.obtainMessage(7).sendToTarget();
    }

    public final ConnectInfo getConnectInfo() {
        return verifyManager.getConnectInfo();
    }

    public final String getVerifyInfo(TorriNiaDevice device) {
        if (verifyManager == null || device == null) {
            log.error("TorriNia-ConnectionManager", "mVerifyManager or device is null.");
            return null;
        }
        return verifyManager.getAuthInfo(device);
    }

    /**
     * Copies the ids under recordsLock, so the caller gets a snapshot in oldest-first order that
     * later changes do not affect.
     */
    public final ArrayList getRecordDeviceIds() {
        ArrayList recordIds = new ArrayList();
        synchronized (recordsLock) {
            for (ConnectionRecord record : (ArrayList<ConnectionRecord>) connectionRecords) {
                recordIds.add(record.getDeviceId());
            }
        }
        return recordIds;
    }

    /**
     * msgData must be non-null when a listener is set; the error code and argument come from the
     * keys written by notifyConflictException.
     */
    final void handleConflictException(Bundle msgData) {
        if (listener == null) {
            log.error("TorriNia-ConnectionManager", "conflictException, mListener is null");
        } else {
            String errorArg = msgData.getString("device_id");
            int errorCode = msgData.getInt("cast_source");
            listener.onError(errorCode, errorArg);
        }

    }

    /**
     * Passes peer bytes to the current verifier together with the target id and the negotiated
     * authMode; it needs both connectTarget and authVerifier to be set.
     */
    final boolean handleReceivedAuthData(Bundle payloadData) {
        if (payloadData == null) {
            log.warn("TorriNia-ConnectionManager", "receive auth msgData is null!");
            return false;
        }
        byte[] receivedBytes = BundleUtils.getByteArray("AUTHDATA", payloadData);
        if (receivedBytes == null) {
            log.warn("TorriNia-ConnectionManager", "receive auth data is null!");
            return false;
        }
        authVerifier.processReceivedData(connectTarget.getUuid(), authMode, receivedBytes);
        return true;
    }

    /**
     * Records the timeout error, then posts the same message 8 that notifyConnectionException
     * uses.
     */
    public static void handleAuthTimeout(ConnectionManager manager) {
        log.error("TorriNia-ConnectionManager", "handle authentication timeout!!!");
        manager.statistics.recordError(2, 8, 0);
        manager.notifyConnectionException();
    }
}
