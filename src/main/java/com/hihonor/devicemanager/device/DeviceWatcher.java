/*
 * Client-side end of device change watching: start() hands a stub to the remote device manager,
 * and the static handle methods turn each incoming DeviceChangeNotification into observer
 * callbacks. Device-wide observers sit in three synchronized sets, and start() also indexes them
 * by NotificationMatchType. Per-device listeners live in a DeviceDetailWatcher per node ID, which
 * the register methods create on demand and the unregister notification removes. Callbacks run on
 * the executor from setExecutorService, so it should be set before start(); without it observer
 * fan-out is skipped. stop() clears all local state and unwatches with the same stub instance that
 * start() registered.
 */
package com.hihonor.devicemanager.device;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import app.listeners.BleObserver;
import app.listeners.DevicePropertyObserver;
import app.listeners.EventListener;
import app.listeners.StateListener;
import app.listeners.PlaybackListener;
import app.listeners.ProgressListener;
import zenravik.util.Logger;
import app.keys.HwReflectUtil;

import com.hihonor.devicemanager.Characteristic;
import com.hihonor.devicemanager.DeviceException;
import com.hihonor.devicemanager.ErrorCode;
import com.hihonor.devicemanager.DeviceManager.OnDisconnectListener;
import com.hihonor.devicemanager.notification.DeviceChangeNotification;
import com.hihonor.devicemanager.notification.OnlineStatusChangeInfo;
import com.hihonor.devicemanager.notification.ProfileChangeInfo;
import com.hihonor.devicemanager.notification.RegisterInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/**
 * Client for local watching device changes
 */
public final class DeviceWatcher {
    private static final Logger LOG = Logger.getInstance();

    /**
     * Guards serviceCallback and the remote unwatch in stop(), so setting, firing and tearing down
     * the ready callback do not interleave.
     */
    final Object lock = new Object();
    /**
     * Assigned in start() only after the usable check; nothing in this class reads it back.
     */
    private IDeviceManager remoteWatcher;
    /**
     * Created once in the constructor; the same instance goes into both the watch and the unwatch
     * request, which lets the remote pair the two calls.
     */
    private final RemoteWatcherStub watcherStub;
    /**
     * Each of these three sets is wrapped by Collections.synchronizedSet in the constructor; the
     * handlers read their sizes for logging and iterate them through forEach.
     */
    private final Set allObservers;
    private final Set cloudObservers;
    private final Set nearbyObservers;
    /**
     * Empty until start() maps MATCH_ALL, MATCH_CLOUD and MATCH_NEARBY to the three sets above;
     * the values are the same set objects, not copies, so changes to a set show through the map.
     */
    private final HashMap<OnlineStatusChangeInfo.NotificationMatchType, Set> observersByMatchType;

    /**
     * Package-visible and unset by the constructor; it is read at each dispatch, so replacing it
     * affects later notifications but not DeviceDetailWatchers already built with the older value.
     */
    ExecutorService executorService;
    /**
     * Keyed by node ID; entries are added lazily by the register methods, re-keyed on a local node
     * ID change, and removed on unregister notification or stop().
     */
    private final HashMap<String, DeviceDetailWatcher> nodeWatchers;
    private final String watchTag;
    private final int watchFlags;
    OnDisconnectListener serviceCallback;
    /**
     * Listener sets keyed by node ID, read only by notifyOtaListenersWithFilter and emptied by
     * stop().
     */
    private final HashMap<String, Set> otaListeners;

    /**
     * Wraps the consumer and its data in a DeviceChangeTask with code 2 and queues it on the
     * executor. It dereferences executorService directly, so the executor must already be set or
     * the call throws NullPointerException.
     */
    public static void safeNotify(DeviceWatcher deviceWatcher, Consumer consumer, StateListener notificationData) {
        deviceWatcher.executorService.execute(new DeviceChangeTask(consumer, notificationData, 2));
    }

    /**
     * Fires onServiceReady on the current listener under the same lock setServiceCallback uses; if
     * no listener was set, nothing happens.
     */
    public static void notifyServiceCallback(DeviceWatcher deviceWatcher) {
        synchronized (deviceWatcher.lock) {
            OnDisconnectListener onDisconnectListener = deviceWatcher.serviceCallback;
            if (onDisconnectListener != null) {
                onDisconnectListener.onServiceReady();
            }
        }
    }

    /**
     * Binder-side callback object; it keeps a reference to the owning watcher so incoming calls
     * can reach this instance's state.
     */
    final class RemoteWatcherStub extends DeviceWatcherStub {
        final DeviceWatcher watcher = DeviceWatcher.this;
    }

    /**
     * The tag and flags are stored as given and only sent later in start()'s DeviceWatchRequest;
     * the tag is also reused for the unwatch request.
     */
    public DeviceWatcher(String watchTag, int flags) {
        this.watchTag = watchTag;
        this.watchFlags = flags;

        allObservers = Collections.synchronizedSet(new HashSet<>());
        cloudObservers = Collections.synchronizedSet(new HashSet<>());
        nearbyObservers = Collections.synchronizedSet(new HashSet<>());

        // The maps and the stub are built here, but the match-type map stays empty until start()
        // runs.
        observersByMatchType = new HashMap<>();
        nodeWatchers = new HashMap<>();
        watcherStub = new RemoteWatcherStub();
        otaListeners = new HashMap<>();
    }

    /**
     * Forwards one characteristic update to the node's detail watcher, passing the cloud ID, the
     * Characteristic parcelable and the raw bytes from the bundle.
     */
    static void handleCharacteristicChange(DeviceWatcher deviceWatcher, DeviceChangeNotification deviceChangeNotification) {
        Bundle bundle = (Bundle) deviceChangeNotification.getNotificationInfo();
        if (bundle == null) {
            LOG.error("DeviceWatcher", "handleChrctChangeNotification: bundle is null.");
            return;
        }
        // The Bundle must know the Characteristic class loader before getParcelable unparcels it;
        // otherwise Android cannot rebuild the object.
        bundle.setClassLoader(Characteristic.class.getClassLoader());
        String nodeId = deviceChangeNotification.getNodeId();
        String cloudId = deviceChangeNotification.getCloudId();
        Characteristic characteristic = (Characteristic) bundle.getParcelable("characteristic");
        byte[] data = bundle.getByteArray("data");
        // No detail watcher is created here: if nobody registered for this node, the update is
        // logged and dropped.
        DeviceDetailWatcher deviceDetailWatcher = deviceWatcher.nodeWatchers.get(nodeId);
        if (deviceDetailWatcher == null) {
            LOG.error("DeviceWatcher", "handleChrctChangeNotification: not find detail watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
            return;
        }
        deviceDetailWatcher.dispatchCharacteristicChange(cloudId, characteristic, data);
    }

    /**
     * Both IDs must be non-empty; a notification missing either is rejected before any observer is
     * touched.
     */
    static void handleRegisterNotification(DeviceWatcher deviceWatcher, DeviceChangeNotification deviceChangeNotification) {
        Set cloudObservers = deviceWatcher.cloudObservers;
        Set allObservers = deviceWatcher.allObservers;
        if (!HwReflectUtil.isNonEmptyString(deviceChangeNotification.getCloudId()) || !HwReflectUtil.isNonEmptyString(deviceChangeNotification.getNodeId())) {
            LOG.error("DeviceWatcher", "handleRegisterNotification: notification is invalid");
            return;
        }
        String cloudId = deviceChangeNotification.getCloudId();
        String nodeId = deviceChangeNotification.getNodeId();
        RegisterInfo registerInfo = (RegisterInfo) deviceChangeNotification.getNotificationInfo();
        if (registerInfo == null) {
            LOG.error("DeviceWatcher", "handleRegisterNotification: registerInfo is null, return");
            return;
        }
        // The register ID taken from RegisterInfo is passed as the dispatcher's second value.
        String registerId = registerInfo.getRegisterId();
        try {
            // Nearby observers appear only in this count; the registration is dispatched to the
            // all and cloud sets alone.
            LOG.info("DeviceWatcher", "handleRegisterNotification: device registered, nodeId: " + HwReflectUtil.maskToken(nodeId) + ", observers count: [" + ("MATCH_ALL: " + allObservers.size() + ", MATCH_CLOUD: " + cloudObservers.size() + ", MATCH_NEARBY: " + deviceWatcher.nearbyObservers.size()) + "]");
            // Unlike the unregister path, the dispatcher here gets (cloudId, registerId) rather
            // than (nodeId, cloudId); the all set gets code 2 and the cloud set code 3.
            deviceWatcher.notifyDeviceObserversOnThread(allObservers, new ObserverCallbackDispatcher(cloudId, registerId, 2));
            deviceWatcher.notifyDeviceObserversOnThread(cloudObservers, new ObserverCallbackDispatcher(cloudId, registerId, 3));
        } catch (ClassCastException e) {
            LOG.error("DeviceWatcher", "handleRegisterNotification: " + e.getLocalizedMessage());
        }
    }

    /**
     * Tells the all and cloud observers, then lets the node's detail watcher react and drops it
     * from nodeWatchers.
     */
    static void handleUnregisterNotification(DeviceWatcher deviceWatcher, DeviceChangeNotification deviceChangeNotification) {
        Set cloudObservers = deviceWatcher.cloudObservers;
        Set allObservers = deviceWatcher.allObservers;
        if (!HwReflectUtil.isNonEmptyString(deviceChangeNotification.getCloudId()) || !HwReflectUtil.isNonEmptyString(deviceChangeNotification.getNodeId())) {
            LOG.error("DeviceWatcher", "handleUnregisterNotification: notification is invalid");
            return;
        }
        String cloudId = deviceChangeNotification.getCloudId();
        String nodeId = deviceChangeNotification.getNodeId();
        try {
            LOG.info("DeviceWatcher", "handleUnregisterNotification: device unregistered, nodeId: " + HwReflectUtil.maskToken(nodeId) + ", DeviceObservers count: [" + ("MATCH_ALL: " + allObservers.size() + ", MATCH_CLOUD: " + cloudObservers.size() + ", MATCH_NEARBY: " + deviceWatcher.nearbyObservers.size()) + "]");
            // The all set gets code 0 and the cloud set code 1, both with (nodeId, cloudId).
            deviceWatcher.notifyDeviceObserversOnThread(allObservers, new ObserverCallbackDispatcher(nodeId, cloudId, 0));
            deviceWatcher.notifyDeviceObserversOnThread(cloudObservers, new ObserverCallbackDispatcher(nodeId, cloudId, 1));
            HashMap<String, DeviceDetailWatcher> watchers = deviceWatcher.nodeWatchers;
            try {
                // A missing detail watcher is normal for nodes nobody registered per-device
                // listeners on, hence debug level only.
                DeviceDetailWatcher deviceDetailWatcher = watchers.get(nodeId);
                if (deviceDetailWatcher == null) {
                    LOG.debug("DeviceWatcher", "handleUnregisterNotification: can not find the target watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
                    return;
                }
                // The detail watcher is told first and only then removed, so it can still reach
                // its listeners; a later register call for this node builds a fresh one.
                deviceDetailWatcher.onDeviceUnregistered(cloudId);
                LOG.info("DeviceWatcher", "device unregistered, remove its detail watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
                watchers.remove(nodeId);
            } catch (ClassCastException e) {
                LOG.error("DeviceWatcher", "handleUnregisterNotification: " + e.getLocalizedMessage());
            }
        } catch (ClassCastException e) {
            LOG.error("DeviceWatcher", "handleUnregisterNotification: " + e.getLocalizedMessage());
        }
    }

    /**
     * Only the node ID is checked; the cloud ID is passed on even if it is empty or null.
     */
    static void handleOnlineStatusChanged(DeviceWatcher deviceWatcher, DeviceChangeNotification deviceChangeNotification) {
        if (!HwReflectUtil.isNonEmptyString(deviceChangeNotification.getNodeId())) {
            LOG.error("DeviceWatcher", "handleOnlineStatusChangedNotification: notification is invalid");
            return;
        }
        String nodeId = deviceChangeNotification.getNodeId();
        String cloudId = deviceChangeNotification.getCloudId();
        OnlineStatusChangeInfo onlineStatusChangeInfo = (OnlineStatusChangeInfo) deviceChangeNotification.getNotificationInfo();
        if (onlineStatusChangeInfo == null) {
            LOG.error("DeviceWatcher", "handleOnlineStatusChangedNotification: onlineStatusChangeInfo is null, return");
            return;
        }
        try {
            // The notification picks which set to notify. For example, MATCH_CLOUD resolves to
            // cloudObservers once start() has filled the map. Before start() every lookup returns
            // null.
            OnlineStatusChangeInfo.NotificationMatchType notificationMatchType = onlineStatusChangeInfo.getNotificationMatchType();
            HashMap<OnlineStatusChangeInfo.NotificationMatchType, Set> matchTypeObservers = deviceWatcher.observersByMatchType;
            Set set = matchTypeObservers.get(notificationMatchType);
            // When the chosen set is null or empty, the detail watcher below is not reached
            // either, so per-node online listeners depend on the device-wide set having members.
            if (set == null || set.isEmpty()) {
                LOG.debug("DeviceWatcher", "handleOnlineStatusChangedNotification: matchType: " + notificationMatchType.toString() + ", DeviceObservers is null or empty, no need to notify");
            } else {
                OnlineStatusChangeInfo.OnlineStatusChangeType onlineStatusChangeType = onlineStatusChangeInfo.getOnlineStatusChangeType();
                LOG.info("DeviceWatcher", "handleOnlineStatusChangedNotification: matchType: " + notificationMatchType.toString() + ", DeviceObservers count: " + set.size() + ", device " + onlineStatusChangeType.toString());
                // ONLINE maps to code 8, OFFLINE to 9 and UPDATE to 10; any other type notifies no
                // set observers but still reaches the detail watcher.
                switch (onlineStatusChangeType) {
                    case ONLINE:
                        deviceWatcher.notifyDeviceObserversOnThread(set, new ObserverCallbackDispatcher(nodeId, cloudId, 8));
                        break;
                    case OFFLINE:
                        deviceWatcher.notifyDeviceObserversOnThread(set, new ObserverCallbackDispatcher(nodeId, cloudId, 9));
                        break;
                    case UPDATE:
                        deviceWatcher.notifyDeviceObserversOnThread(set, new ObserverCallbackDispatcher(nodeId, cloudId, 10));
                        break;
                    default:
                        break;
                }
                DeviceDetailWatcher deviceDetailWatcher = deviceWatcher.nodeWatchers.get(nodeId);
                if (deviceDetailWatcher == null) {
                    LOG.debug("DeviceWatcher", "handleOnlineStatusChangedNotification: can not find the target watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
                    return;
                }
                // The whole OnlineStatusChangeInfo goes on, so the detail watcher sees both the
                // match type and the change type.
                deviceDetailWatcher.dispatchOnlineStatusChange(onlineStatusChangeInfo);
            }
        } catch (ClassCastException e) {
            LOG.error("DeviceWatcher", "handleOnlineStatusChangedNotification: " + e.getLocalizedMessage());
        }
    }

    /**
     * Requires a non-empty node ID and at least one changed entry; otherwise nothing is notified.
     */
    static void handleProfileChanged(DeviceWatcher deviceWatcher, DeviceChangeNotification deviceChangeNotification) {
        if (!HwReflectUtil.isNonEmptyString(deviceChangeNotification.getNodeId())) {
            LOG.error("DeviceWatcher", "handleProfileChangedNotification: notification is null or nodeId is invalid");
            return;
        }
        String nodeId = deviceChangeNotification.getNodeId();
        String cloudId = deviceChangeNotification.getCloudId();
        ProfileChangeInfo profileChangeInfo = (ProfileChangeInfo) deviceChangeNotification.getNotificationInfo();
        if (profileChangeInfo == null) {
            LOG.error("DeviceWatcher", "handleProfileChangedNotification: notificationInfo is null, return.");
        } else if (profileChangeInfo.getAllChangedInfo().isEmpty()) {
            LOG.error("DeviceWatcher", "handleProfileChangedNotification: changedInfoList is empty, do not notify, nodeId: " + HwReflectUtil.maskToken(nodeId));
        } else {
            String maskToken = HwReflectUtil.maskToken(nodeId);
            int allCount = deviceWatcher.allObservers.size();
            int cloudCount = deviceWatcher.cloudObservers.size();
            LOG.info("DeviceWatcher", "handleProfileChangedNotification: nodeId: " + maskToken + ", DeviceObservers count: [" + ("MATCH_ALL: " + allCount + ", MATCH_CLOUD: " + cloudCount + ", MATCH_NEARBY: " + deviceWatcher.nearbyObservers.size()) + "]");
            // The all set gets code 11 and the cloud set code 12; nearby observers are only
            // counted.
            deviceWatcher.notifyDeviceObserversOnThread(deviceWatcher.allObservers, new ObserverCallbackDispatcher(nodeId, cloudId, 11));
            deviceWatcher.notifyDeviceObserversOnThread(deviceWatcher.cloudObservers, new ObserverCallbackDispatcher(nodeId, cloudId, 12));
            DeviceDetailWatcher deviceDetailWatcher = deviceWatcher.nodeWatchers.get(nodeId);
            if (deviceDetailWatcher == null) {
                LOG.debug("DeviceWatcher", "handleProfileChangedNotification: can not find the target watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
            } else {
                // The detail watcher receives the full notification, not just the
                // ProfileChangeInfo, and reads the change list from it itself.
                deviceDetailWatcher.dispatchProfileChange(deviceChangeNotification);
            }
        }
    }

    /**
     * Runs the consumer for every OTA listener of one node; value is only null-checked here and is
     * not passed to the listeners.
     */
    static void notifyOtaListenersWithFilter(DeviceWatcher deviceWatcher, String nodeId, Object value, Consumer consumer) {
        if (value == null) {
            LOG.error("DeviceWatcher", "notifyOtaListenersWithFilter: nodeId: " + HwReflectUtil.maskToken(nodeId) + ", val is null, return");
            return;
        }
        Set set = deviceWatcher.otaListeners.get(nodeId);
        if (set == null || set.isEmpty()) {
            LOG.error("DeviceWatcher", "notifyOtaListenersWithFilter: nodeId: " + HwReflectUtil.maskToken(nodeId) + ",  ota listeners of this device is null or empty, return");
            return;
        }
        // Each listener is wrapped through DeviceTaskConsumer with code 2; the count is logged
        // after the loop, so it is the set size at that point.
        set.forEach(new DeviceTaskConsumer(2, consumer));
        int size = set.size();
        LOG.info("DeviceWatcher", "notifyOtaListenersWithFilter: nodeId: " + HwReflectUtil.maskToken(nodeId) + ",  notified ota listeners count: " + size);
    }

    /**
     * Moves a node's detail watcher from the old node ID to the one in the bundle under
     * "curNodeId", so later notifications that carry the new ID still find it.
     */
    static void handleLocalDeviceNodeIdChange(DeviceWatcher deviceWatcher, DeviceChangeNotification deviceChangeNotification) {
        String nodeId = deviceChangeNotification.getNodeId();
        Bundle bundle = (Bundle) deviceChangeNotification.getNotificationInfo();
        if (bundle == null) {
            LOG.error("DeviceWatcher", "handleLocalDeviceNodeIdChange: bundle is null.");
            return;
        }
        String curNodeId = bundle.getString("curNodeId");
        HashMap<String, DeviceDetailWatcher> watchers = deviceWatcher.nodeWatchers;
        DeviceDetailWatcher deviceDetailWatcher = watchers.get(nodeId);
        if (deviceDetailWatcher != null) {
            // The watcher is told its new ID before the map is re-keyed. The new key is put before
            // the old one is removed, so the entry is never absent from both keys.
            deviceDetailWatcher.updateNodeId(curNodeId);
            watchers.put(curNodeId, deviceDetailWatcher);
            watchers.remove(nodeId);
            LOG.info("DeviceWatcher", "handleLocalDeviceNodeIdChange: change all observers in old nodeId:" + HwReflectUtil.maskToken(nodeId) + " to new nodeId:" + HwReflectUtil.maskToken(curNodeId));
        }
    }

    /**
     * The new name from the bundle is only logged; observers get the node and cloud IDs with codes
     * 4 (all set) and 5 (cloud set) and must fetch the name themselves.
     */
    static void handleDeviceNameChange(DeviceWatcher deviceWatcher, DeviceChangeNotification deviceChangeNotification) {
        Bundle bundle = (Bundle) deviceChangeNotification.getNotificationInfo();
        // The node ID is not validated here, unlike the status and profile handlers.
        if (bundle == null) {
            LOG.error("DeviceWatcher", "handleDeviceNameChange: bundle is null.");
            return;
        }
        String name = bundle.getString("deviceName");
        String nodeId = deviceChangeNotification.getNodeId();
        String cloudId = deviceChangeNotification.getCloudId();
        String maskToken = HwReflectUtil.maskToken(nodeId);
        int allCount = deviceWatcher.allObservers.size();
        int cloudCount = deviceWatcher.cloudObservers.size();
        LOG.info("DeviceWatcher", "handleDeviceNameChange: nodeId: " + maskToken + ", newDeviceName: " + name + ", DeviceObservers count: [" + ("MATCH_ALL: " + allCount + ", MATCH_CLOUD: " + cloudCount + ", MATCH_NEARBY: " + deviceWatcher.nearbyObservers.size()) + "]");
        deviceWatcher.notifyDeviceObserversOnThread(deviceWatcher.allObservers, new ObserverCallbackDispatcher(nodeId, cloudId, 4));
        deviceWatcher.notifyDeviceObserversOnThread(deviceWatcher.cloudObservers, new ObserverCallbackDispatcher(nodeId, cloudId, 5));
    }

    /**
     * Requires a non-empty node ID, then notifies the all set with code 6 and the cloud set with
     * code 7. Detail watchers are not involved.
     */
    static void handleStatusChange(DeviceWatcher deviceWatcher, DeviceChangeNotification deviceChangeNotification) {
        if (!HwReflectUtil.isNonEmptyString(deviceChangeNotification.getNodeId())) {
            LOG.error("DeviceWatcher", "handleStatusChangeNotification: notification is null or nodeId is invalid");
            return;
        }
        String nodeId = deviceChangeNotification.getNodeId();
        String cloudId = deviceChangeNotification.getCloudId();
        String maskToken = HwReflectUtil.maskToken(nodeId);
        int allCount = deviceWatcher.allObservers.size();
        int cloudCount = deviceWatcher.cloudObservers.size();
        LOG.info("DeviceWatcher", "handleStatusChangeNotification: nodeId: " + maskToken + ", DeviceObservers count: [" + ("MATCH_ALL: " + allCount + ", MATCH_CLOUD: " + cloudCount + ", MATCH_NEARBY: " + deviceWatcher.nearbyObservers.size()) + "]");
        deviceWatcher.notifyDeviceObserversOnThread(deviceWatcher.allObservers, new ObserverCallbackDispatcher(nodeId, cloudId, 6));
        deviceWatcher.notifyDeviceObserversOnThread(deviceWatcher.cloudObservers, new ObserverCallbackDispatcher(nodeId, cloudId, 7));
    }

    /**
     * Hands each observer in the set, together with the dispatcher, to a DeviceCallbackConsumer.
     * A null or empty set is logged and skipped.
     */
    private void notifyDeviceObserversOnThread(Set set, ObserverCallbackDispatcher observerCallbackDispatcher) {
        // The executor is checked before the set, so with no live executor even an empty set logs
        // the executor message. The executor is not used directly here; DeviceCallbackConsumer
        // receives this watcher and code 4 for each observer.
        ExecutorService executor = this.executorService;
        if (executor != null) {
            if (!executor.isShutdown()) {
                if (set == null || set.isEmpty()) {
                    LOG.error("DeviceWatcher", "notifyDeviceObserversOnThread: invalid arguments, return.");
                    return;
                } else {
                    set.forEach(new DeviceCallbackConsumer(this, observerCallbackDispatcher, 4));
                    return;
                }
            }
        }
        LOG.error("DeviceWatcher", "notifyDeviceObserversOnThread: executorService is null or shutdown, return.");
    }

    /**
     * Unregister calls check their arguments the same way as the matching register call. An
     * unknown node is only logged and does not throw, so removing twice is harmless.
     */
    public final void unregisterDevicePropertyObserver(String nodeId, String serviceName, String propName, DevicePropertyObserver propObserver) throws DeviceException {
        if (!HwReflectUtil.isNonEmptyString(nodeId) || TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(propName) || propObserver == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT);
        }
        DeviceDetailWatcher deviceDetailWatcher = this.nodeWatchers.get(nodeId);
        if (deviceDetailWatcher == null) {
            LOG.error("DeviceWatcher", "unregisterDevicePropertyObserver: can not find the target watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
            return;
        }
        // The detail watcher stays in nodeWatchers even if this was its last listener; only an
        // unregister notification or stop() removes it.
        deviceDetailWatcher.unregisterDevicePropertyObserver(serviceName, propName, propObserver);
    }

    public final void unregisterDeviceServiceObserver(String nodeId, String serviceName, ProgressListener serviceObserver) throws DeviceException {
        if (!HwReflectUtil.isNonEmptyString(nodeId) || TextUtils.isEmpty(serviceName) || serviceObserver == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT);
        }
        DeviceDetailWatcher deviceDetailWatcher = this.nodeWatchers.get(nodeId);
        if (deviceDetailWatcher == null) {
            LOG.error("DeviceWatcher", "unregisterDeviceServiceObserver: can not find the target watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
            return;
        }
        deviceDetailWatcher.unregisterDeviceServiceObserver(serviceName, serviceObserver);
    }

    /**
     * This check throws with an explicit message, unlike the property and service variants, which
     * pass only the error code.
     */
    public final void unregisterTripartiteBleDevObserver(String nodeId, BleObserver bleObserver) throws DeviceException {
        if (!HwReflectUtil.isNonEmptyString(nodeId) || bleObserver == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        DeviceDetailWatcher deviceDetailWatcher = this.nodeWatchers.get(nodeId);
        if (deviceDetailWatcher == null) {
            LOG.error("DeviceWatcher", "unregisterTripartiteBleDevObserver: can not find the target watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
            return;
        }
        deviceDetailWatcher.unregisterTripartiteBleDevObserver(bleObserver);
    }

    /**
     * Each register method follows the same three steps: validate and throw INVALID_ARGUMENT,
     * create the node's detail watcher if absent, then delegate. The match type is passed to the
     * detail watcher unchecked and may be null.
     */
    public final void registerDeviceOnlineStatusObserver(String nodeId, EventListener eventListener, OnlineStatusChangeInfo.NotificationMatchType notificationMatchType) throws DeviceException {
        if (!HwReflectUtil.isNonEmptyString(nodeId) || eventListener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "nodeId or observer is invalid");
        }
        if (!this.nodeWatchers.containsKey(nodeId)) {
            // The new detail watcher captures the executor set at this moment; a later
            // setExecutorService call changes only this class's field, not the detail watchers
            // already created.
            this.nodeWatchers.put(nodeId, new DeviceDetailWatcher(nodeId, this.executorService));
        }
        DeviceDetailWatcher deviceDetailWatcher = this.nodeWatchers.get(nodeId);
        if (deviceDetailWatcher == null) {
            LOG.error("DeviceWatcher", "registerDeviceOnlineStatusObserver: can not find the target watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
            return;
        }
        deviceDetailWatcher.registerDeviceOnlineStatusObserver(eventListener, notificationMatchType);
    }

    /**
     * Same lazy-create-then-delegate path as the online status variant, for profile listeners.
     */
    public final void registerDeviceProfileObserver(String nodeId, PlaybackListener playbackListener) throws DeviceException {
        if (!HwReflectUtil.isNonEmptyString(nodeId) || playbackListener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "nodeId or observer is invalid");
        }
        if (!this.nodeWatchers.containsKey(nodeId)) {
            this.nodeWatchers.put(nodeId, new DeviceDetailWatcher(nodeId, this.executorService));
        }
        DeviceDetailWatcher deviceDetailWatcher = this.nodeWatchers.get(nodeId);
        if (deviceDetailWatcher == null) {
            LOG.error("DeviceWatcher", "registerDeviceProfileObserver: can not find the target watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
            return;
        }
        deviceDetailWatcher.registerDeviceProfileObserver(playbackListener);
    }

    /**
     * Service and property names must be non-empty (null counts as empty under TextUtils), as well
     * as the node ID.
     */
    public final void registerDevicePropertyObserver(String nodeId, String serviceName, String propName, DevicePropertyObserver propObserver) throws DeviceException {
        if (!HwReflectUtil.isNonEmptyString(nodeId) || TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(propName) || propObserver == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT);
        }
        if (!this.nodeWatchers.containsKey(nodeId)) {
            this.nodeWatchers.put(nodeId, new DeviceDetailWatcher(nodeId, this.executorService));
        }
        DeviceDetailWatcher deviceDetailWatcher = this.nodeWatchers.get(nodeId);
        if (deviceDetailWatcher == null) {
            LOG.error("DeviceWatcher", "registerDevicePropertyObserver: can not find the target watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
            return;
        }
        deviceDetailWatcher.registerDevicePropertyObserver(serviceName, propName, propObserver);
    }

    /**
     * Same lazy-create-then-delegate path; only the service name is needed here.
     */
    public final void registerDeviceServiceObserver(String nodeId, String serviceName, ProgressListener serviceObserver) throws DeviceException {
        if (!HwReflectUtil.isNonEmptyString(nodeId) || TextUtils.isEmpty(serviceName) || serviceObserver == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT);
        }
        if (!this.nodeWatchers.containsKey(nodeId)) {
            this.nodeWatchers.put(nodeId, new DeviceDetailWatcher(nodeId, this.executorService));
        }
        DeviceDetailWatcher deviceDetailWatcher = this.nodeWatchers.get(nodeId);
        if (deviceDetailWatcher == null) {
            LOG.error("DeviceWatcher", "registerDeviceServiceObserver: can not find the target watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
            return;
        }
        deviceDetailWatcher.registerDeviceServiceObserver(serviceName, serviceObserver);
    }

    /**
     * Same lazy-create-then-delegate path as the other register methods, for third-party BLE
     * observers.
     */
    public final void registerTripartiteBleDevObserver(String nodeId, BleObserver bleObserver) throws DeviceException {
        if (!HwReflectUtil.isNonEmptyString(nodeId) || bleObserver == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        if (!this.nodeWatchers.containsKey(nodeId)) {
            this.nodeWatchers.put(nodeId, new DeviceDetailWatcher(nodeId, this.executorService));
        }
        DeviceDetailWatcher deviceDetailWatcher = this.nodeWatchers.get(nodeId);
        if (deviceDetailWatcher == null) {
            LOG.error("DeviceWatcher", "registerTripartiteBleDevObserver: can not find the target watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
            return;
        }
        deviceDetailWatcher.registerTripartiteBleDevObserver(bleObserver);
    }

    /**
     * Not synchronized and may be null; notifyDeviceObserversOnThread and start() then skip their
     * callbacks, while safeNotify would throw.
     */
    public final void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * Taken under the lock so it cannot change while notifyServiceCallback is firing the previous
     * listener.
     */
    public final void setServiceCallback(OnDisconnectListener onDisconnectListener) {
        synchronized (this.lock) {
            this.serviceCallback = onDisconnectListener;
        }
    }

    /**
     * A null remote returns before any state is touched, so the match-type map stays empty and
     * online-status notifications reach no one.
     */
    public final void start(IDeviceManager remote) {
        if (remote == null) {
            LOG.warn("DeviceWatcher", "start: remote null");
            return;
        }
        // ask the remote service whether it is already usable
        boolean serviceUsable = false;
        try {
            Bundle bundle = new Bundle();
            // The key is pre-set to false and read back after queryBundle, so a remote that leaves
            // it unset or throws RemoteException counts as not usable.
            bundle.putBoolean("checkServiceUsableKey", false);
            remote.queryBundle(bundle);
            serviceUsable = bundle.getBoolean("checkServiceUsableKey");
        } catch (RemoteException e) {
            LOG.warn("DeviceWatcher", "checkServiceUsable: check service usable catch a remote exception");
        }
        if (serviceUsable) {
            LOG.info("DeviceWatcher", "service has been ready. do callback right now");
            ExecutorService executor = this.executorService;
            if (executor == null || executor.isShutdown()) {
                LOG.error("DeviceWatcher", "executorService is null or shutdown, skip callback.");
            } else {
                // Task code 1 with this watcher runs on the executor, not on the caller's thread,
                // so the ready callback arrives asynchronously.
                executor.execute(new WatcherCallbackTask(1, this));
            }
        }
        // The remote, the match-type map and the watch request are set up only after the usable
        // check. If the service is already usable but no live executor is set, only the ready
        // callback is skipped; this setup still happens.
        this.remoteWatcher = remote;
        this.observersByMatchType.put(OnlineStatusChangeInfo.NotificationMatchType.MATCH_ALL, this.allObservers);
        this.observersByMatchType.put(OnlineStatusChangeInfo.NotificationMatchType.MATCH_CLOUD, this.cloudObservers);
        this.observersByMatchType.put(OnlineStatusChangeInfo.NotificationMatchType.MATCH_NEARBY, this.nearbyObservers);
        try {
            // A RemoteException here is only logged; local state is already set up, but no
            // notifications will arrive from the remote.
            remote.watchDevice(new DeviceWatchRequest(this.watchTag, this.watcherStub, this.watchFlags));
        } catch (RemoteException e) {
            LOG.error("DeviceWatcher", "Failed to add watcher to remote");
        }
    }

    /**
     * Local sets and maps are cleared first and outside the lock, even when remote is null, so all
     * registrations are lost either way.
     */
    public final void stop(IDeviceManager remote) {
        this.allObservers.clear();
        this.cloudObservers.clear();
        this.nearbyObservers.clear();
        this.nodeWatchers.clear();
        this.otaListeners.clear();
        LOG.info("DeviceWatcher", "stop: clear observers done");
        synchronized (this.lock) {
            if (remote != null) {
                try {
                    // Sends the same tag and stub as the watch request, with flags 0 rather than
                    // the construction flags.
                    remote.unwatchDevice(new DeviceUnwatchRequest(this.watchTag, this.watcherStub, 0));
                } catch (RemoteException e) {
                    LOG.error("DeviceWatcher", "Failed to delete watcher to remote");
                }
            }
        }
    }

    /**
     * Looks up the node's detail watcher and delegates; an unknown node is logged, not thrown.
     */
    public final void unregisterDeviceOnlineStatusObserver(String nodeId, EventListener eventListener) throws DeviceException {
        if (!HwReflectUtil.isNonEmptyString(nodeId) || eventListener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "nodeId or observer is invalid");
        }
        LOG.info("DeviceWatcher", "unregisterDeviceOnlineStatusObserver");
        DeviceDetailWatcher deviceDetailWatcher = this.nodeWatchers.get(nodeId);
        if (deviceDetailWatcher == null) {
            LOG.error("DeviceWatcher", "unregisterDeviceOnlineStatusObserver: can not find the target watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
            return;
        }
        deviceDetailWatcher.unregisterDeviceOnlineStatusObserver(eventListener);
    }

    /**
     * Same lookup and delegation as the other unregister methods; the detail watcher stays in the
     * map afterwards.
     */
    public final void unregisterDeviceProfileObserver(String nodeId, PlaybackListener playbackListener) throws DeviceException {
        if (!HwReflectUtil.isNonEmptyString(nodeId) || playbackListener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "nodeId or observer is invalid");
        }
        DeviceDetailWatcher deviceDetailWatcher = this.nodeWatchers.get(nodeId);
        if (deviceDetailWatcher == null) {
            LOG.error("DeviceWatcher", "unregisterDeviceProfileObserver: can not find the target watcher, nodeId: " + HwReflectUtil.maskToken(nodeId));
            return;
        }
        deviceDetailWatcher.unregisterDeviceProfileObserver(playbackListener);
    }
}
