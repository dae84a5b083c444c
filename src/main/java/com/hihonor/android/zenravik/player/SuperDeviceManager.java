/*
 * Records, in properties of the device manager's default device, which remote peers a cast
 * business is connected to, and clears that record on teardown. Callers use the lazily created
 * singleton: init connects a DeviceManager and starts a profile HandlerThread, and
 * updateProfileStatus puts a ProfileUpdateInfo in a bounded queue. The queue is drained into
 * ProfileHandler messages once the service is usable, either at once or from the service-ready
 * callback. On the profile thread each update becomes an update or remove operation: the stored
 * peer list is parsed, edited and serialized back, and four properties are written together.
 * deInit posts a destroy message, so stopAll runs on that same thread after messages already
 * queued, clears the profile using the last accepted update and resets the singleton.
 */
package com.hihonor.android.zenravik.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hihonor.android.zenravik.reported.ApDfxConstants;
import com.hihonor.devicemanager.Device;
import com.hihonor.devicemanager.DeviceException;
import com.hihonor.devicemanager.DeviceFeature;
import com.hihonor.devicemanager.DeviceManager;
import com.hihonor.devicemanager.DeviceProductType;
import com.hihonor.devicemanager.Property;

import zenravik.util.CastUtils;
import zenravik.util.Logger;
import app.util.UtilTools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * init sets mDeviceManager, mProfileThread and mProfileHandler, and stopAll nulls mDeviceManager
 * and the singleton. init, deInit, updateProfileStatus and getDeviceNameByUdid first check
 * CastUtils.isSuperDeviceCapable and return early when it is false.
 */
public final class SuperDeviceManager {

    /**
     * Only updates whose business ID equals one of these two strings are written by
     * ProfileHandler; others are logged and dropped.
     */
    private static final String BUS_TYPE_CASTPLUS = "DccPhoneOrPadCastPlus";

    private static final String BUS_TYPE_MIRACAST = "DccPhoneOrPadMiracast";

    /**
     * Milliseconds; 10 s after the most recent send, the timeout message removes any update
     * message that is still waiting.
     */
    private static final int DELAY_TIMEOUT = 10000;

    private static final int MSG_DESTROY_SUPER_DEVICE_MANAGER = 3;

    /**
     * Message codes for ProfileHandler; the update message carries a ProfileUpdateInfo in obj, and
     * the other two carry nothing.
     */
    private static final int MSG_UPDATE_BUSINESS_PROFILE_STATUS = 1;

    private static final int MSG_UPDATE_BUSINESS_PROFILE_STATUS_TIMEOUT = 2;

    /**
     * Capacity of mProfileInfoQueue. offer on a full queue returns false and the new update is
     * dropped; updateProfileStatus ignores that result.
     */
    private static final int OVER_PROFILE_QUEUE_SIZE = 100;

    /**
     * Operation codes for updateBusinessProfileStatus: update replaces the caller's entry, remove
     * deletes it and destroy empties the list. Every code except update also forces the written
     * status to disconnected.
     */
    private static final int PROFILE_OPERATION_DESTROY = 2;

    private static final int PROFILE_OPERATION_REMOVE = 1;

    private static final int PROFILE_OPERATION_UPDATE = 0;

    /**
     * Status written for a business with no live connection; handleProfileStatusUpdate maps it to
     * a remove, while 1 and 2 map to an update.
     */
    private static final int PROFILE_STATUS_DISCONNECTED = 0;

    /**
     * Property names read and written per business ID on the default device; all four must exist,
     * or the update fails without writing.
     */
    private static final String PROPERTY_BUSINESS_CONNECT_TYPE = "businessConnectType";

    private static final String PROPERTY_CONNECTED_DEVICE_LIST = "connectedDeviceList";

    private static final String PROPERTY_PHYSICAL_CONNECT_TYPE = "physicalConnectType";

    private static final String PROPERTY_STATUS = "status";

    private static final String SUPER_DEVICE_MANAGER_TAG = "Zenravik_SuperDeviceManager";

    /**
     * Number of leading SHA-256 bytes kept when matching a peer against a hashed ID in the stored
     * list.
     */
    private static final int TRUNCATED_HASH_BYTES_LENGTH = 8;

    /**
     * Last update accepted by ProfileHandler; stopAll replays it as a destroy so the stored
     * profile for that business is cleared.
     */
    private ProfileUpdateInfo mCurrentUpdateInfo = null;

    private DeviceManager mDeviceManager = null;

    /**
     * Set only at the end of a successful init and cleared by stopAll; it stops init from running
     * twice and deInit from running before init.
     */
    private boolean mIsInit = false;

    private ProfileHandler mProfileHandler = null;

    // for update profile status
    private final LinkedBlockingQueue mProfileInfoQueue = new LinkedBlockingQueue(OVER_PROFILE_QUEUE_SIZE);

    private HandlerThread mProfileThread = null;

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built object;
     * stopAll resets it to null so the next getInstance builds a fresh manager.
     */
    private static volatile SuperDeviceManager sInstance = null;

    private static final Object LOCK = new Object();

    static Logger logger = Logger.getInstance();

    private SuperDeviceManager() {
    }

    /**
     * Runs on the profile thread from MSG_DESTROY_SUPER_DEVICE_MANAGER. The destroy write comes
     * first because it needs mDeviceManager, which is disconnected and nulled right after. If no
     * update was ever accepted, mCurrentUpdateInfo is null and that write just returns false.
     */
    static void stopAll(SuperDeviceManager superDeviceManager) {
        superDeviceManager.updateBusinessProfileStatus(superDeviceManager.mCurrentUpdateInfo,
                PROFILE_OPERATION_DESTROY);

        if (superDeviceManager.mDeviceManager != null) {
            superDeviceManager.mDeviceManager.disconnect();
        }

        superDeviceManager.mDeviceManager = null;

        if (superDeviceManager.mProfileThread != null) {
            // quit ends the looper once the current message returns, without handling messages
            // still queued, so this method itself runs to the end.
            boolean quitResult = superDeviceManager.mProfileThread.quit();
            logger.warn(SUPER_DEVICE_MANAGER_TAG, "stopAll, mProfileThread quit return: " + quitResult);
        }
        if (superDeviceManager.mProfileHandler != null) {
            superDeviceManager.mProfileHandler.removeCallbacksAndMessages(null);
        }
        superDeviceManager.mCurrentUpdateInfo = null;

        if (superDeviceManager.mProfileInfoQueue != null) {
            superDeviceManager.mProfileInfoQueue.clear();
        }

        // After this, getInstance returns a new manager, which needs its own init.
        sInstance = null;

        superDeviceManager.mIsInit = false;

        logger.info(SUPER_DEVICE_MANAGER_TAG, "stopAll, out.");
    }

    /**
     * Maps a target status to an operation: 1 or 2 update the peer's entry with that status, and 0
     * removes it. Any other value writes nothing and returns false.
     */
    static boolean handleProfileStatusUpdate(SuperDeviceManager superDeviceManager, ProfileUpdateInfo updateInfo) {
        boolean result = false;
        switch (updateInfo.getTargetStatus()) {
            case 1:
                result = superDeviceManager.updateBusinessProfileStatus(updateInfo,
                        PROFILE_OPERATION_UPDATE);
                break;
            case 2:
                result = superDeviceManager.updateBusinessProfileStatus(updateInfo,
                        PROFILE_OPERATION_UPDATE);
                break;
            case PROFILE_STATUS_DISCONNECTED:
                result = superDeviceManager.updateBusinessProfileStatus(updateInfo,
                        PROFILE_OPERATION_REMOVE);
                break;
            default:
                logger.info(SUPER_DEVICE_MANAGER_TAG, "handleProfileStatusUpdate, unknown target status: "
                        + updateInfo.getTargetStatus());
                break;
        }
        return result;
    }

    /**
     * Tells whether a stored list key is the hashed form of udid. The UTF-8 bytes are hashed with
     * SHA-256, the leading 8 bytes are kept and turned to hex by UtilTools.bytesToHex, and the
     * result is compared ignoring case. Empty input on either side, or a missing algorithm, gives
     * false.
     */
    private static boolean matchesUdidHash(String udid, String udidHash) {
        if (TextUtils.isEmpty(udid) || TextUtils.isEmpty(udidHash)) {
            return false;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(udid.getBytes(StandardCharsets.UTF_8));
            byte[] digestBytes = digest.digest();
            // Arrays.copyOf keeps bytes 0 to 7 of the 32-byte digest.
            byte[] truncatedHashBytes = Arrays.copyOf(digestBytes, TRUNCATED_HASH_BYTES_LENGTH);
            String truncatedHash = UtilTools.bytesToHex(truncatedHashBytes);
            return udidHash.equalsIgnoreCase(truncatedHash);
        } catch (NoSuchAlgorithmException e) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "NoSuchAlgorithmException:" + e.getMessage());
            return false;
        }
    }

    /**
     * Builds the stored list format read back by parseConnectedDevices: each deviceName followed
     * by "; ", then "status: " with statuses joined by ", " and ended by "; ", then "role: " with
     * roles joined by ", ". For A (status 1, sink) and B (status 2, sink) in that order the result
     * is "A; B; status: 1, 2; role: sink, sink". An empty map gives an empty string.
     */
    private static String serializeConnectedDevices(HashMap connectedDeviceList) {
        if (connectedDeviceList.size() > 0) {
            StringBuilder deviceIds = new StringBuilder();
            StringBuilder deviceStatus = new StringBuilder();
            StringBuilder deviceRoles = new StringBuilder();

            // Entry order is whatever the HashMap key iteration yields, not the order in which
            // peers were added.
            ArrayList deviceIdsArray = new ArrayList(connectedDeviceList.keySet());

            for (int i = 0; i <= deviceIdsArray.size() - 1; i++) {
                ConnectedDevice connectedDevice = (ConnectedDevice) connectedDeviceList.get(deviceIdsArray.get(i));
                deviceIds.append(connectedDevice.deviceName).append("; ");

                // The last entry gets "; " after its status and nothing after its role, which lets
                // the parser split the three sections on ';'.
                if (i == deviceIdsArray.size() - 1) {
                    deviceStatus.append(connectedDevice.status).append("; ");
                    deviceRoles.append(connectedDevice.role);
                } else {
                    deviceStatus.append(connectedDevice.status).append(", ");
                    deviceRoles.append(connectedDevice.role).append(", ");
                }
            }

            return deviceIds.toString() + "status: " + deviceStatus.toString() + "role: " + deviceRoles.toString();
        } else {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "connectedDeviceList is null.");
            return "";
        }
    }

    /**
     * Reverses serializeConnectedDevices. Splitting "A; B; status: 1, 2; role: sink, sink" on ';'
     * gives the IDs first and the status and role sections as the last two parts. The text after
     * each ':' is split on ',' and trimmed, and the i-th ID, status and role form one
     * ConnectedDevice keyed by the trimmed ID.
     */
    private static HashMap parseConnectedDevices(String connectedDeviceList) {
        HashMap deviceList = new HashMap();
        String[] deviceListArray = connectedDeviceList.split(";");
        // With fewer than two parts this index is negative; the exception reaches the catch in
        // updateBusinessProfileStatus, which then writes nothing.
        String statusStr = deviceListArray[deviceListArray.length - 2];
        String roleStr = deviceListArray[deviceListArray.length - 1];
        statusStr = statusStr.substring(statusStr.indexOf(":") + 1);
        roleStr = roleStr.substring(roleStr.indexOf(":") + 1);
        String[] statusArray = statusStr.split(",");
        String[] roleArray = roleStr.split(",");

        // The status count drives the loop, so the ID and role sections must have at least as many
        // entries as the status section.
        for (int i = 0; i <= statusArray.length - 1; i++) {
            String deviceId = deviceListArray[i].trim();
            String status = statusArray[i].trim();
            String role = roleArray[i].trim();

            ConnectedDevice connectedDevice = new ConnectedDevice(deviceId, status, role);
            deviceList.put(deviceId, connectedDevice);
        }
        return deviceList;
    }

    /**
     * Double-checked locking on LOCK; the second check keeps two threads that both saw null from
     * building two managers.
     */
    public static SuperDeviceManager getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new SuperDeviceManager();
                }
            }
        }
        return sInstance;
    }

    // send event
    private boolean sendUpdateProfilesMsg(ProfileUpdateInfo updateInfo) {
        // Hands one update to the profile thread and rearms the timeout. It returns false without
        // sending when super device is unsupported or the handler is not built yet. The caller has
        // already taken the update from the queue, so the update is then not sent.
        if (!CastUtils.isSuperDeviceCapable) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "sendUpdateProfilesMsg failed, can not support super device.");
            return false;
        }
        if (mProfileHandler == null) {
            logger.error(SUPER_DEVICE_MANAGER_TAG,
                    "sendUpdateProfilesMsg failed, mProfileHandler is null and return.");
            return false;
        }
        // Updates still pending are kept, so a burst drained from the queue is handled in order;
        // each send restarts the 10 s timeout.
        mProfileHandler.removeMessages(MSG_UPDATE_BUSINESS_PROFILE_STATUS_TIMEOUT);
        // send msg update profile status
        Message msg = mProfileHandler.obtainMessage(MSG_UPDATE_BUSINESS_PROFILE_STATUS, updateInfo);
        mProfileHandler.sendMessage(msg);

        // delay
        mProfileHandler.sendMessageDelayed(mProfileHandler
            .obtainMessage(MSG_UPDATE_BUSINESS_PROFILE_STATUS_TIMEOUT), DELAY_TIMEOUT);
        return true;
    }

    /**
     * Non-blocking: poll returns null when the queue is empty, which ends the drain loops in
     * updateProfileStatus and onServiceReady.
     */
    private ProfileUpdateInfo takeProfileInfo() {
        if (mProfileInfoQueue == null) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "ERROR : mProfileInfoQueue == null");
            return null;
        }

        logger.info(SUPER_DEVICE_MANAGER_TAG, "takeProfileInfo in, queue size is " + mProfileInfoQueue.size());
        return (ProfileUpdateInfo) mProfileInfoQueue.poll();
    }

    /**
     * Reads the four properties for the update's business ID from the default device, edits the
     * stored peer list according to operation, and writes status, list and both connect types back
     * in one setProperties call. Returns false when a precondition, a property or the String list
     * value is missing, or when anything throws. Otherwise returns true after the write and
     * read-back, or at once for a destroy whose update already had status 0.
     */
    private boolean updateBusinessProfileStatus(ProfileUpdateInfo updateInfo, int operation) {
        if (!CastUtils.isSuperDeviceCapable) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "updateBusinessProfileStatus failed, can not support super device.");
            return false;
        }
        if (mDeviceManager == null) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "updateBusinessProfileStatus, mDeviceManager is null.");
            return false;
        }
        if (updateInfo == null) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "updateBusinessProfileStatus, updateInfo is null.");
            return false;
        }
        String businessId = updateInfo.getBusinessId();

        try {
            // Profiles live on the default device; a null device returns false without logging.
            Device device = mDeviceManager.getDefaultDevice();
            if (device == null) {
                return false;
            }
            Property targetStatusProperty = device.getProperty(businessId, PROPERTY_STATUS);
            Property connectedDeviceListProperty = device.getProperty(businessId,
                    PROPERTY_CONNECTED_DEVICE_LIST);
            Property physicalConnectTypeProperty = device.getProperty(businessId,
                    PROPERTY_PHYSICAL_CONNECT_TYPE);
            Property businessConnectTypeProperty = device.getProperty(businessId,
                    PROPERTY_BUSINESS_CONNECT_TYPE);

            if (targetStatusProperty == null || connectedDeviceListProperty == null
                    || physicalConnectTypeProperty == null || businessConnectTypeProperty == null) {
                logger.error(SUPER_DEVICE_MANAGER_TAG,
                        "updateBusinessProfileStatus, some property does not exist， serviceId: " + businessId
                                + ", operation: " + operation);
                return false;
            }

            if (connectedDeviceListProperty.getPropertyValue() != null
                    && connectedDeviceListProperty.getPropertyValue() instanceof String) {
                String connectedDeviceList = (String) connectedDeviceListProperty.getPropertyValue();
                // Starts empty, so a stored value without the word "role" counts as no peers and
                // is replaced rather than parsed.
                HashMap deviceList = new HashMap();

                if (connectedDeviceList != null && connectedDeviceList.contains("role")) {
                    deviceList = parseConnectedDevices(connectedDeviceList);
                }

                int targetStatus = updateInfo.getTargetStatus();

                String remoteUdid = updateInfo.getRemoteUdid();

                if (operation == PROFILE_OPERATION_UPDATE) {
                    // Entries keyed by the 8-byte hash of this peer's UDID are dropped before the
                    // peer is added under its plain UDID, so the written list never holds both
                    // forms; a key equal to the plain UDID is simply overwritten by put.
                    Iterator iterator = deviceList.keySet().iterator();
                    while (iterator.hasNext()) {
                        String udidInProfile = (String) iterator.next();
                        if (matchesUdidHash(remoteUdid, udidInProfile)) {
                            iterator.remove();
                        }
                    }
                    // Each entry written here has role "sink" and the requested status as text, so
                    // status 2 becomes "2".
                    deviceList.put(remoteUdid, new ConnectedDevice(remoteUdid, String.valueOf(targetStatus), "sink"));
                } else if (operation == PROFILE_OPERATION_REMOVE) {
                    // Hashed entries are removed only when the plain UDID is also present; a list
                    // holding only the hashed form is written back unchanged apart from the
                    // status.
                    if (deviceList.containsKey(remoteUdid)) {
                        Iterator<String> iterator = deviceList.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (matchesUdidHash(remoteUdid, key)) {
                                iterator.remove();
                            }
                        }
                        deviceList.remove(remoteUdid);
                    }
                    // The business status becomes disconnected even if other peers remain in the
                    // list.
                    targetStatus = PROFILE_STATUS_DISCONNECTED;
                } else if (operation == PROFILE_OPERATION_DESTROY) {
                    // targetStatus here comes from the replayed update, so if the last accepted
                    // update was already a disconnect, the stored profile is left as it is.
                    if (targetStatus == PROFILE_STATUS_DISCONNECTED) {
                        logger.info(SUPER_DEVICE_MANAGER_TAG,
                                "updateBusinessProfileStatus, already disconnected.");
                        return true;
                    }
                    deviceList.clear();
                    targetStatus = PROFILE_STATUS_DISCONNECTED;
                } else {
                    logger.info(SUPER_DEVICE_MANAGER_TAG,
                            "updateBusinessProfileStatus, invalid operation.");
                    targetStatus = PROFILE_STATUS_DISCONNECTED;
                }

                // businessConnectType is always 2, set by the ProfileUpdateInfo constructor.
                int physicalConnectType = updateInfo.getPhysicalConnectType();
                int businessConnectType = updateInfo.getBusinessConnectType();

                // set
                connectedDeviceListProperty.setPropertyValue(serializeConnectedDevices(deviceList));
                targetStatusProperty.setPropertyValue(targetStatus);
                physicalConnectTypeProperty.setPropertyValue(physicalConnectType);
                businessConnectTypeProperty.setPropertyValue(businessConnectType);

                ArrayList propertyArray = new ArrayList();
                propertyArray.add(targetStatusProperty);
                propertyArray.add(connectedDeviceListProperty);
                propertyArray.add(physicalConnectTypeProperty);
                propertyArray.add(businessConnectTypeProperty);

                // All four properties go to the device in a single call for this business ID.
                device.setProperties(businessId, propertyArray);

                // get and log
                Property updatedStatus = device.getProperty(businessId, PROPERTY_STATUS);
                Property updatedDevices = device.getProperty(businessId, PROPERTY_CONNECTED_DEVICE_LIST);
                Property updatedPConType = device.getProperty(businessId, PROPERTY_PHYSICAL_CONNECT_TYPE);
                Property updatedBConType = device.getProperty(businessId, PROPERTY_BUSINESS_CONNECT_TYPE);
                logger.info(SUPER_DEVICE_MANAGER_TAG,
                        "updateBusinessProfileStatus, businessId: " + businessId + ", targetStatus: "
                                + updatedStatus.getPropertyValue() + ", remoteUdid: "
                                + CastUtils.maskDeviceId((String) updatedDevices.getPropertyValue()) + ", pConType: "
                                + updatedPConType.getPropertyValue() + ", bConType: "
                                + updatedBConType.getPropertyValue() + ", operation :" + operation);
                return true;
            } else {
                logger.error(SUPER_DEVICE_MANAGER_TAG,
                        "updateBusinessProfileStatus, property connectedDeviceList does not exist， serviceId: "
                                + businessId + ", operation: " + operation);
                return false;
            }
        } catch (Exception e) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "updateBusinessProfileStatus, occurs exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Teardown is posted to the profile thread rather than done here, so it runs after update
     * messages already queued. A second deInit before it runs replaces the pending destroy message
     * instead of adding another.
     */
    public final void deInit() {
        logger.info(SUPER_DEVICE_MANAGER_TAG, "deInit in.");
        if (!mIsInit) {
            logger.debug(SUPER_DEVICE_MANAGER_TAG, "not init, deInit ignored.");
            return;
        }
        if (!CastUtils.isSuperDeviceCapable) {
            logger.debug(SUPER_DEVICE_MANAGER_TAG, "deinit in, can not support super device.");
            return;
        }

        if (mProfileHandler == null) {
            return;
        }
        mProfileHandler.removeMessages(MSG_DESTROY_SUPER_DEVICE_MANAGER);
        mProfileHandler.sendMessage(mProfileHandler.obtainMessage(MSG_DESTROY_SUPER_DEVICE_MANAGER));
    }

    /**
     * Maps the remote device's product type to the reporting constant: PC and Pad map directly,
     * and Phone becomes FOLD_PHONE when its feature is FOLD_SCREEN. Every other case yields PHONE,
     * including an empty ID, an unusable service, no device found or a DeviceException.
     */
    public final int getDeviceType(String remoteUdid) {
        int deviceType = ApDfxConstants.DeviceType.PHONE.getValue();
        if (TextUtils.isEmpty(remoteUdid)) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "getDevTypeById deviceID is null.");
            return deviceType;
        }
        try {
            if (!isSuperDeviceManagerUsable()) {
                logger.error(SUPER_DEVICE_MANAGER_TAG, "getDevTypeById superDeviceManager is unusable.");
                return deviceType;
            }
            // Looks the device up by the given UDID through getFirstDevice, not the default device
            // used for profiles.
            Device defaultDevice = mDeviceManager.getFirstDevice(remoteUdid);
            if (defaultDevice == null) {
                logger.error(SUPER_DEVICE_MANAGER_TAG,
                        "getDevTypeById in, DeviceManager getDevice is null then return.");
                return deviceType;
            }
            DeviceProductType type = defaultDevice.getDeviceProductType();
            if (type == DeviceProductType.PC) {
                deviceType = ApDfxConstants.DeviceType.PC.getValue();
            } else if (type == DeviceProductType.Pad) {
                deviceType = ApDfxConstants.DeviceType.PAD.getValue();
            } else if (type == DeviceProductType.Phone) {
                deviceType = ApDfxConstants.DeviceType.PHONE.getValue();
                DeviceFeature deviceFeature = defaultDevice.getDeviceFeature();
                logger.info(SUPER_DEVICE_MANAGER_TAG,
                        "getDevTypeById in, deviceFeature: " + deviceFeature);
                if (deviceFeature.equals(DeviceFeature.FOLD_SCREEN)) {
                    deviceType = ApDfxConstants.DeviceType.FOLD_PHONE.getValue();
                }
            }
            logger.info(SUPER_DEVICE_MANAGER_TAG, "getDevTypeById in, getDevTypeById: " + deviceType);
        } catch (DeviceException e) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "getDevTypeById DeviceException:" + e);
        }
        return deviceType;
    }

    /**
     * Returns the device manager's name for the UDID. It returns an empty string when super device
     * is unsupported, the ID is empty, there is no manager, no device is found or the lookup
     * throws.
     */
    public final String getDeviceNameByUdid(String remoteUdid) {
        String deviceName = "";
        if (!CastUtils.isSuperDeviceCapable) {
            logger.debug(SUPER_DEVICE_MANAGER_TAG, "getDeviceNameByUdid, can not support super device.");
            return deviceName;
        }
        if (TextUtils.isEmpty(remoteUdid)) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "getDeviceNameByUdid, udid is empty.");
            return deviceName;
        }
        if (mDeviceManager == null) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "getDeviceNameByUdid, mDeviceManager is null.");
            return deviceName;
        }

        try {
            mDeviceManager.disableMainThreadCheck();
            Device dev = mDeviceManager.getDeviceById(remoteUdid);
            if (dev == null) {
                logger.error(SUPER_DEVICE_MANAGER_TAG, "getDeviceNameByUdid, dev is null.");
                return deviceName;
            }
            deviceName = dev.getDeviceName();
        } catch (DeviceException e) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "getDeviceNameByUdid occurs exception: " + e.getMessage());
        }

        return deviceName;
    }

    /**
     * Does nothing when already initialised, when super device is unsupported or when context is
     * null. Otherwise it builds the DeviceManager, connects with a service-ready callback and
     * starts the profile thread and handler, and only then marks the manager initialised.
     */
    public final void init(Context context) {
        logger.debug(SUPER_DEVICE_MANAGER_TAG, "init in isInit = " + mIsInit);
        if (mIsInit) {
            logger.debug(SUPER_DEVICE_MANAGER_TAG, "has init and return");
            return;
        }
        if (!CastUtils.isSuperDeviceCapable) {
            logger.debug(SUPER_DEVICE_MANAGER_TAG, "init in and return, can not support super device.");
            return;
        }

        if (context == null) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "init failed, context is null");
            return;
        }

        mDeviceManager = new DeviceManager(context);

        // When the service becomes ready, updates queued while it was unusable are drained in FIFO
        // order and sent to the profile thread; an update whose send returns false is not put
        // back.
        DeviceManager.OnDisconnectListener serviceReadyListener = new DeviceManager.OnDisconnectListener() {
            @Override
            public void onServiceReady() {
                logger.info(SUPER_DEVICE_MANAGER_TAG,
                        "init, connect device manager, service is already ready.");
                ProfileUpdateInfo takeInfo = takeProfileInfo();
                while (takeInfo != null) {
                    sendUpdateProfilesMsg(takeInfo);
                    takeInfo = takeProfileInfo();
                }
            };
        };
        // Disconnecting first drops any earlier connection before connect; the logged result is a
        // constant, not a value returned by disconnect.
        mDeviceManager.disconnect();
        logger.info(SUPER_DEVICE_MANAGER_TAG,
                "deviceManager disConnect before connect, disConnectResult: " + true);
        boolean result = mDeviceManager.connect(new DeviceManagerListener(), serviceReadyListener);
        logger.info(SUPER_DEVICE_MANAGER_TAG, "connectDeviceManager, result: " + result);
        // The thread must be started before getLooper is used to build ProfileHandler, because
        // getLooper waits until the thread's looper exists.
        mProfileThread = new HandlerThread("ZenraVikProfileThread");
        mProfileThread.start();

        // init handler
        mProfileHandler = new ProfileHandler(mProfileThread.getLooper());

        // The control centre's commands for the Cast+ business come in through the same super
        // device link, so its callbacks are registered here. The adapter's handler takes the looper
        // of the thread that inits it, so that is the main thread, whose looper runs.
        new Handler(Looper.getMainLooper()).post(() -> ControlCenterAdapter.getInstance().init(context));

        mIsInit = true;
        logger.info(SUPER_DEVICE_MANAGER_TAG, "init finish.");
    }

    /**
     * A missing manager and an exception from isServiceUsable both count as unusable.
     */
    public final boolean isSuperDeviceManagerUsable() {
        if (mDeviceManager == null) {
            logger.warn(SUPER_DEVICE_MANAGER_TAG, "isSuperDeviceManagerUsable, mDeviceManager null");
            return false;
        }
        boolean isSuperDeviceManagerUsable = false;
        try {
            isSuperDeviceManagerUsable = mDeviceManager.isServiceUsable();
        } catch (Exception e) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "check conflict service is not connect, " + e.getMessage());
        }
        return isSuperDeviceManagerUsable;
    }

    /**
     * Entry point for profile changes. Updates are skipped on TV devices, without super device
     * support or without a business ID; otherwise each update is queued first. With no manager
     * yet, init is started and the update waits for onServiceReady. With a usable service the
     * whole queue is drained now; otherwise it waits for a later call or the ready callback.
     */
    public final void updateProfileStatus(Context context, String businessId, int targetStatus, String remoteUdid,
            int physicalConnectType) {
        if (UtilTools.isTvDevice()) {
            logger.info(SUPER_DEVICE_MANAGER_TAG,
                     "current device is tv, no need to update profile.");
            return;
        }
        if (!CastUtils.isSuperDeviceCapable) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "updateProfileStatus return, can not support super device.");
            return;
        }
        if (TextUtils.isEmpty(businessId)) {
            logger.error(SUPER_DEVICE_MANAGER_TAG,
                    "updateProfileStatus return, businessId is empty");
            return;
        }

        logger.info(SUPER_DEVICE_MANAGER_TAG,
                "updateProfileStatus, businessId: " + businessId + ", targetStatus: " + targetStatus + ", remoteUdid: "
                        + CastUtils.maskDeviceId(remoteUdid) + ", pConType: " + physicalConnectType
                        + ", bConType: 2");

        ProfileUpdateInfo updateInfo = new ProfileUpdateInfo(businessId, targetStatus, remoteUdid,
                physicalConnectType);
        ProfileUpdateInfo takeInfo;
        if (mProfileInfoQueue == null) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "ERROR : mProfileInfoQueue == null");

        } else {
            // offer does not block; when 100 updates are already waiting, this one is dropped and
            // the logged size stays 100.
            mProfileInfoQueue.offer(updateInfo);
            logger.info(SUPER_DEVICE_MANAGER_TAG, "putProfileInfo done, queue size = "
                    + mProfileInfoQueue.size());
        }

        if (mDeviceManager == null) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "updateProfileStatus, mDeviceManager is null, do init.");
            // This method returns right after init, leaving the queued update to be sent from
            // onServiceReady.
            init(context);
            return;
        }
        try {
            if (mDeviceManager.isServiceUsable()) {
                logger.info(SUPER_DEVICE_MANAGER_TAG, "updateProfileStatus, service is usable.");
                takeInfo = takeProfileInfo();
                while (takeInfo != null) {
                    sendUpdateProfilesMsg(takeInfo);
                    takeInfo = takeProfileInfo();
                }

                logger.info(SUPER_DEVICE_MANAGER_TAG, "updateProfileStatus end.");
            } else {
                logger.info(SUPER_DEVICE_MANAGER_TAG,
                        "updateProfileStatus, device manager service is not usable, do it in next call.");
            }
        } catch (DeviceException e) {
            logger.error(SUPER_DEVICE_MANAGER_TAG, "updateProfileStatus occurs exception: " + e.getMessage());
        }
    }

    /**
     * One requested change, set once in the constructor and read on the profile thread. As an
     * inner class, each instance holds a reference to the manager that built it.
     */
    public final class ProfileUpdateInfo {
        private int businessConnectType;

        private String businessId;

        private int physicalConnectType;

        private String remoteUdid;

        private int targetStatus;

        public ProfileUpdateInfo(String businessId, int targetStatus, String udid, int physicalConnectType) {
            this.businessId = businessId;
            this.targetStatus = targetStatus;
            this.remoteUdid = udid;
            this.physicalConnectType = physicalConnectType;
            this.businessConnectType = 2;
        }

        public final int getBusinessConnectType() {
            return businessConnectType;
        }

        public final String getBusinessId() {
            return businessId;
        }

        public final int getPhysicalConnectType() {
            return physicalConnectType;
        }

        public final String getRemoteUdid() {
            return remoteUdid;
        }

        public final int getTargetStatus() {
            return targetStatus;
        }
    }

    /**
     * Runs on ZenraVikProfileThread, so profile writes and teardown never run concurrently with
     * each other.
     */
    public final class ProfileHandler extends Handler {
        /**
         * Built on the profile thread's looper, so handleMessage runs there; with a null callback,
         * messages go to handleMessage.
         */
        ProfileHandler(Looper loop) {
            super(loop, null);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Every message, including the destroy message, is ignored when super device is
            // unsupported, so stopAll does not run then.
            if (!CastUtils.isSuperDeviceCapable) {
                logger.error(SUPER_DEVICE_MANAGER_TAG, "profile handler return, can not support super device.");
                return;
            }
            logger.warn(SUPER_DEVICE_MANAGER_TAG, "profile handler, handleMessage msg.what = " + msg.what);
            switch (msg.what) {
                case MSG_UPDATE_BUSINESS_PROFILE_STATUS:
                    if (msg.obj instanceof ProfileUpdateInfo) {
                        ProfileUpdateInfo updateInfo = (ProfileUpdateInfo) msg.obj;
                        boolean result = false;
                        // Updates for other business IDs leave mCurrentUpdateInfo unchanged and
                        // write nothing.
                        boolean isSupportBusId = BUS_TYPE_MIRACAST.equals(updateInfo.getBusinessId())
                                || BUS_TYPE_CASTPLUS.equals(updateInfo.getBusinessId());
                        if (isSupportBusId) {
                            // Recorded before the write, so even an update whose write fails
                            // becomes the one that stopAll replays as a destroy.
                            mCurrentUpdateInfo = updateInfo;
                            result = handleProfileStatusUpdate(SuperDeviceManager.this, updateInfo);
                        } else {
                            logger.warn(SUPER_DEVICE_MANAGER_TAG, "resetProfileStatus, unknown businessid.");
                        }
                        logger.debug(SUPER_DEVICE_MANAGER_TAG, "handleUpdateBusinessProfileStatus, result: "
                                + result
                                + ", targetStatus: " + updateInfo.getTargetStatus() + ", businessId: "
                                + updateInfo.getBusinessId());
                        // The timeout is cancelled once any update is handled, so it fires only if
                        // no update is handled between the last send and 10 s later.
                        mProfileHandler.removeMessages(
                                MSG_UPDATE_BUSINESS_PROFILE_STATUS_TIMEOUT);

                    } else {
                        logger.warn(SUPER_DEVICE_MANAGER_TAG,
                                "profile status update failed, msg.obj is unknown. msg.what: " + msg.what);
                    }
                    break;
                case MSG_UPDATE_BUSINESS_PROFILE_STATUS_TIMEOUT:
                    // When the timeout fires, update messages not yet handled are discarded; they
                    // have already left mProfileInfoQueue, so they are not sent again.
                    if (mProfileHandler != null) {
                        mProfileHandler
                                .removeMessages(MSG_UPDATE_BUSINESS_PROFILE_STATUS);
                        logger.warn(SUPER_DEVICE_MANAGER_TAG,
                                "handleUpdateBusinessProfileStatusTimeout, remove MSG_UPDATE_BUSINESS_PROFILE_STATUS");
                    } else {
                        logger.warn(SUPER_DEVICE_MANAGER_TAG,
                                "handleUpdateBusinessProfileStatusTimeout, handler is null and nothing to do");
                    }
                    break;
                case MSG_DESTROY_SUPER_DEVICE_MANAGER:
                    stopAll(SuperDeviceManager.this);
                    break;
                default:
                    logger.error(SUPER_DEVICE_MANAGER_TAG,
                            "handle unknow message id. id=" + msg.what);
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * One peer entry of the stored list. deviceName holds the list key, a plain or hashed UDID,
     * and the outer class reads the fields directly because there are no getters.
     */
    public static final class ConnectedDevice {
        private String deviceName;

        private String role;

        private String status;

        public ConnectedDevice(String deviceName, String status, String role) {
            this.deviceName = deviceName;
            this.status = status;
            this.role = role;
        }

        /**
         * Used only for logging; the stored list format comes from serializeConnectedDevices.
         */
        @Override
        public final String toString() {
            return "ConnectedDeviceList{" + "deviceName='" + deviceName + '\'' + ", status='" + status + '\''
                    + ", role='" + role + '\'' + '}';
        }
    }
}
