/*
 * Keeps, for one device node, the subscribers to that node's online status, profile changes,
 * per-service and per-property changes, and BLE characteristic changes, and fans incoming
 * notifications out to them. Online-status observers are split into three sets keyed by match type
 * in onlineObserverMap. Service and property subscriptions are delegated to a DeviceServiceWatcher
 * created on demand for each service id; it shares this watcher's executor and receives the node
 * id current at its creation. dispatchProfileChange groups a batch of changed items by service,
 * notifies the profile observers and then hands each group to its service watcher. The observer
 * sets are synchronized sets, while serviceWatchers and onlineObserverMap are plain HashMaps.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcelable;
import android.text.TextUtils;

import com.hihonor.devicemanager.Characteristic;
import com.hihonor.devicemanager.DeviceException;
import com.hihonor.devicemanager.Event;
import com.hihonor.devicemanager.Property;
import com.hihonor.devicemanager.notification.DeviceChangeNotification;
import com.hihonor.devicemanager.notification.DeviceChangedInfo;
import com.hihonor.devicemanager.notification.OnlineStatusChangeInfo;
import com.hihonor.devicemanager.notification.OnlineStatusChangeInfo.NotificationMatchType;
import com.hihonor.devicemanager.notification.OnlineStatusChangeInfo.OnlineStatusChangeType;
import com.hihonor.devicemanager.notification.ProfileChangeInfo;

import app.listeners.BleObserver;
import app.listeners.DevicePropertyObserver;
import app.listeners.EventListener;
import app.listeners.PlaybackListener;
import app.listeners.ProgressListener;
import zenravik.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import static com.hihonor.devicemanager.ErrorCode.INVALID_ARGUMENT;
import static app.keys.HwReflectUtil.maskToken;

/**
 * 管理对特定nodeId的订阅关系，包括特性、profile、服务、属性以及设备在线状态，并通知给对应订阅者
 */
final class DeviceDetailWatcher {
    private static final Logger LOG = Logger.getInstance();

    /**
     * Current node id. updateNodeId replaces it; it appears masked in log lines and is passed to
     * each DeviceServiceWatcher created afterwards.
     */
    private String nodeId;

    /**
     * Shared with every DeviceServiceWatcher created here. When it is null or shut down,
     * notifyObservers drops notifications instead of delivering them.
     */
    private ExecutorService executorService;

    /**
     * Maps a service id to its DeviceServiceWatcher. An entry is created on the first property or
     * service registration for that id, and the unregister methods here leave the entry in place
     * even when it no longer has observers.
     */
    private final HashMap serviceWatchers = new HashMap();

    /**
     * PlaybackListener subscribers that receive both the property groups and the event groups from
     * dispatchProfileChange; registering the same listener twice keeps one entry.
     */
    private final Set profileObservers = Collections.synchronizedSet(new HashSet());

    /**
     * Online-status observers registered with MATCH_ALL; onDeviceUnregistered also notifies this
     * set.
     */
    private final Set onlineObserversAll = Collections.synchronizedSet(new HashSet());

    /**
     * Observers registered with MATCH_CLOUD; onDeviceUnregistered notifies this set with a
     * different consumer mode than the MATCH_ALL set.
     */
    private final Set onlineObserversCloud = Collections.synchronizedSet(new HashSet());

    /**
     * Observers registered with MATCH_NEARBY; onDeviceUnregistered counts them in its log but does
     * not notify them.
     */
    private final Set onlineObserversNearby = Collections.synchronizedSet(new HashSet());

    /**
     * Routes a NotificationMatchType to one of the three sets above. It holds the same Set
     * instances, so removals through the fields are seen by lookups here. A match type without an
     * entry is rejected at registration and ignored at dispatch.
     */
    private final HashMap onlineObserverMap = new HashMap();

    /**
     * BleObserver subscribers for characteristic changes; unlike the other sets, they are called
     * synchronously by dispatchCharacteristicChange.
     */
    private final Set bleObservers = Collections.synchronizedSet(new HashSet());

    /**
     * registerDeviceOnlineStatusObserver and dispatchOnlineStatusChange find sets only through
     * onlineObserverMap, so these three puts are what make each match type usable.
     */
    DeviceDetailWatcher(String nodeId, ExecutorService executorService) {
        LOG.info("DeviceDetailWatcher", "constructor: nodeId: " + maskToken(nodeId));
        this.nodeId = nodeId;
        onlineObserverMap.put(NotificationMatchType.MATCH_ALL, onlineObserversAll);
        onlineObserverMap.put(NotificationMatchType.MATCH_CLOUD, onlineObserversCloud);
        onlineObserverMap.put(NotificationMatchType.MATCH_NEARBY, onlineObserversNearby);
        this.executorService = executorService;
    }

    /**
     * Each static helper below calls exactly one method on the given listener. Online maps to
     * open(), online-status to activate(), offline and removal both to close(), update to
     * release(), profile property change to begin() and profile event change to end(). The id,
     * list or map arguments are not forwarded to the listener.
     */
    public static void notifyDeviceOnline(DeviceDetailWatcher deviceDetailWatcher, EventListener eventListener) {
        eventListener.open();
    }

    public static void notifyDeviceOnlineStatus(DeviceDetailWatcher deviceDetailWatcher, EventListener eventListener) {
        eventListener.activate();
    }

    public static void notifyDeviceOffline(DeviceDetailWatcher deviceDetailWatcher, String deviceId,
                                           EventListener eventListener) {
        eventListener.close();
    }

    public static void notifyDeviceRemoved(DeviceDetailWatcher deviceDetailWatcher, String deviceId,
                                           EventListener eventListener) {
        eventListener.close();
    }

    public static void notifyDeviceUpdated(DeviceDetailWatcher deviceDetailWatcher, List list,
                                           EventListener eventListener) {
        eventListener.release();
    }

    public static void notifyProfilePropertyChanged(DeviceDetailWatcher deviceDetailWatcher, Map map,
                                                    PlaybackListener playbackListener) {
        playbackListener.begin();
    }

    public static void notifyProfileEventChanged(DeviceDetailWatcher deviceDetailWatcher, Map map,
                                                 PlaybackListener playbackListener) {
        playbackListener.end();
    }

    /**
     * Runs consumer with obj on this watcher's executor through a ConsumerRunnable built with mode
     * 0 (DeviceServiceWatcher uses mode 1). Unlike notifyObservers, it does not first check
     * whether the executor is null or shut down.
     */
    public static void executeOnThread(DeviceDetailWatcher deviceDetailWatcher, Consumer consumer, Object obj) {
        deviceDetailWatcher.executorService.execute(new ConsumerRunnable(consumer, obj, 0));
    }

    /**
     * Both guards log and return quietly, and the executor check comes first, so with a shut-down
     * executor no observer is reached even when the set is non-empty. Otherwise every member is
     * passed to a DeviceCallbackConsumer built with this watcher, the given consumer and mode 1; a
     * synchronized set's forEach holds the set's lock for the whole pass.
     */
    private void notifyObservers(Set set, Consumer consumer) {
        if (executorService == null || executorService.isShutdown()) {
            LOG.error("DeviceDetailWatcher", "notifyObserversOnThread: executorService is null or shutdown,"
                + " return.");
            return;
        }
        if (set == null || set.isEmpty()) {
            LOG.error("DeviceDetailWatcher", "notifyObserversOnThread: invalid arguments, return.");
            return;
        }
        set.forEach(new DeviceCallbackConsumer(this, consumer, 1));
    }

    /**
     * Looks up each service id in the batch and hands its list to the matching watcher's
     * dispatchPropertyChange. Ids with no registered watcher are skipped, so a change for a
     * service nobody subscribed to reaches only the profile observers. Values must be Lists keyed
     * by String, as built in dispatchProfileChange.
     */
    private void notifyServicePropertyChange(HashMap svcIdPropertyMap) {
        if (svcIdPropertyMap.isEmpty()) {
            LOG.error("DeviceDetailWatcher", "notifyServiceWatcherPropertyChange: invalid argument");
            return;
        }
        for (String svcId : (Set<String>) svcIdPropertyMap.keySet()) {
            DeviceServiceWatcher serviceWatcher = (DeviceServiceWatcher) serviceWatchers.get(svcId);
            if (serviceWatcher == null) {
                continue;
            }
            serviceWatcher.dispatchPropertyChange((List) svcIdPropertyMap.get(svcId));
        }
    }

    /**
     * Same routing as notifyServicePropertyChange, applied to event lists, which are sent to each
     * watcher's dispatchEventChange.
     */
    private void notifyServiceEventChange(HashMap svcIdEventMap) {
        LOG.info("DeviceDetailWatcher", "notifyServiceWatcherEventChange");
        if (svcIdEventMap.isEmpty()) {
            LOG.error("DeviceDetailWatcher", "notifyServiceWatcherEventChange: invalid argument");
            return;
        }
        for (String svcId : (Set<String>) svcIdEventMap.keySet()) {
            DeviceServiceWatcher serviceWatcher = (DeviceServiceWatcher) serviceWatchers.get(svcId);
            if (serviceWatcher == null) {
                continue;
            }
            serviceWatcher.dispatchEventChange((List) svcIdEventMap.get(svcId));
        }
    }

    /**
     * Service watchers created after this call take the new id from the field. For existing
     * watchers, each (service id, watcher) entry is passed, together with the new id, to a
     * NodeIdBiConsumer.
     */
    void updateNodeId(String nodeId) {
        this.nodeId = nodeId;
        serviceWatchers.forEach(new NodeIdBiConsumer(nodeId));
    }

    /**
     * Accepts only a non-null characteristic whose uuidType is TYPE_NOTIFY or TYPE_INDICATE,
     * together with a non-null value. Any other uuidType, or a null array, is logged and dropped;
     * an empty array passes.
     */
    void dispatchCharacteristicChange(final String deviceId, Characteristic characteristic, final byte[] bArr) {
        boolean isVaildInfos = false;
        if (characteristic != null) {
            int uuidType = characteristic.uuidType;
            isVaildInfos = uuidType == Characteristic.TYPE_NOTIFY || uuidType == Characteristic.TYPE_INDICATE;
        }
        if (!isVaildInfos || bArr == null) {
            LOG.error("DeviceDetailWatcher", "dispatchChrctChangeNotification: invalid argument");
            return;
        }
        // Because delivery is synchronous, an exception thrown by one observer propagates to the
        // caller, and observers later in iteration order are not called.
        Set set = this.bleObservers;
        LOG.info("DeviceDetailWatcher", "dispatchChrctChangeNotification: begin notify characteristic observers, "
            + "count: " + set.size());
        // Observers are called directly on the caller's thread, not through the executor, while
        // the set's lock is held.
        set.forEach(observer -> ((BleObserver) observer).onCharacteristicChanged(deviceId, characteristic, bArr));
    }

    /**
     * Only the set registered for the notification's own match type is notified, so a MATCH_CLOUD
     * change does not reach MATCH_ALL observers through this method. An empty or missing set ends
     * the call with a debug log.
     */
    void dispatchOnlineStatusChange(OnlineStatusChangeInfo onlineStatusChangeInfo) {
        NotificationMatchType matchType = onlineStatusChangeInfo.getNotificationMatchType();
        Set deviceOnlineStatusObservers = (Set) onlineObserverMap.get(matchType);
        // 回调集合为空，无需通知
        if (deviceOnlineStatusObservers == null || deviceOnlineStatusObservers.isEmpty()) {
            LOG.debug("DeviceDetailWatcher", "dispatchOnlineStatusChangeNotification: matchType: "
                + matchType.toString() + ", DeviceOnlineStatusObservers is null or empty, no need to notify");
            return;
        }
        OnlineStatusChangeType onlineStatusChangeType = onlineStatusChangeInfo.getOnlineStatusChangeType();
        // 回调集合非空，需进行设备上下线状态通知
        LOG.info("DeviceDetailWatcher", "dispatchOnlineStatusChangeNotification: matchType: "
            + matchType.toString() + ", DeviceOnlineStatusObservers count: " + deviceOnlineStatusObservers.size()
            + ", device " + onlineStatusChangeType.toString());
        // ONLINE and OFFLINE use DeviceTaskConsumer modes 0 and 1. UPDATE passes the current
        // online-type list to a DeviceCallbackConsumer in mode 0. Any other change type falls to
        // default and notifies nobody.
        switch (onlineStatusChangeType) {
            case ONLINE:
                notifyObservers(deviceOnlineStatusObservers, new DeviceTaskConsumer(0, this));
                break;
            case OFFLINE:
                notifyObservers(deviceOnlineStatusObservers, new DeviceTaskConsumer(1, this));
                break;
            case UPDATE:
                List curOnlineType = onlineStatusChangeInfo.getCurOnlineType();
                notifyObservers(deviceOnlineStatusObservers, new DeviceCallbackConsumer(this, curOnlineType, 0));
                break;
            default:
                break;
        }
    }

    /**
     * The node id read here comes from the notification and is used only for logging; it is not
     * compared with this watcher's nodeId. Any ClassCastException thrown synchronously inside the
     * try is logged and ends the call. That covers casts from the notification-info cast through
     * to the casts in the service routing, so a failure in the property phase also skips the event
     * phase.
     */
    void dispatchProfileChange(DeviceChangeNotification deviceChangeNotification) {
        try {
            String nodeId = deviceChangeNotification.getNodeId();
            HashMap svcPrptyMap = new HashMap<>();
            HashMap svcEvntMap = new HashMap<>();
            ProfileChangeInfo info = (ProfileChangeInfo) deviceChangeNotification.getNotificationInfo();
            if (info == null) {
                LOG.error("DeviceDetailWatcher", "dispatchProfileChangeNotification: ProfileChangeInfo is null,"
                    + " return. nodeId: " + maskToken(nodeId));
                return;
            }
            List infos = info.getAllChangedInfo();
            if (infos == null || infos.isEmpty()) {
                LOG.error("DeviceDetailWatcher", "dispatchProfileChangeNotification: changedInfoList is null or"
                    + " empty, return. nodeId: " + maskToken(nodeId));
                return;
            }
            LOG.info("DeviceDetailWatcher", "dispatchProfileChangeNotification: changed profile info "
                + "count: " + infos.size());
            // Groups the batch by service id. For example, changes [property P1 of svcA, event E1
            // of svcA, property P2 of svcB] give a property map with keys svcA and svcB and an
            // event map with key svcA. Null elements and non-DeviceChangedInfo elements fail the
            // instanceof test and are skipped with a log; payloads that are neither Property nor
            // Event are dropped silently.
            for (Object obj : infos) {
                if (!(obj instanceof DeviceChangedInfo)) {
                    LOG.error("DeviceDetailWatcher",
                        "dispatchProfileChangeNotification: changedInfo class error, continue");
                    continue;
                }
                DeviceChangedInfo changedInfo = (DeviceChangedInfo) obj;
                String svcId = changedInfo.getServiceId();
                Parcelable obj2 = changedInfo.getObj();
                if (obj2 instanceof Property) {
                    Property property = (Property) obj2;
                    // putIfAbsent guarantees a list exists for svcId, so computeIfPresent always
                    // runs CollectListFunction (mode 0 for properties) for this key.
                    svcPrptyMap.putIfAbsent(svcId, new ArrayList());
                    svcPrptyMap.computeIfPresent(svcId, new CollectListFunction(property, 0));
                } else if (obj2 instanceof Event) {
                    Event event = (Event) obj2;
                    // Same two-step pattern for events, using CollectListFunction mode 1.
                    svcEvntMap.putIfAbsent(svcId, new ArrayList());
                    svcEvntMap.computeIfPresent(svcId, new CollectListFunction(event, 1));
                }
            }
            // Properties are dispatched before events. Within each kind, the profile observers are
            // notified before the per-service watchers.
            boolean dsPrptytmapIsEmpty = svcPrptyMap.isEmpty();
            Set deviceProfileObservers = this.profileObservers;
            if (!dsPrptytmapIsEmpty) {
                LOG.info("DeviceDetailWatcher",
                    "dispatchProfileChangeNotification: device PROPERTY change, DeviceProfileObservers"
                        + " count: " + deviceProfileObservers.size()
                        + ", begin to notify observers. nodeId: " + maskToken(nodeId));
                // 通知profile订阅者属性变化
                notifyObservers(deviceProfileObservers, new DeviceMapConsumer(this,
                    svcPrptyMap, 0));
                // 分发到对应service订阅中
                notifyServicePropertyChange(svcPrptyMap);
            }
            if (!svcEvntMap.isEmpty()) {
                LOG.info("DeviceDetailWatcher",
                    "dispatchProfileChangeNotification: device EVENT change, DeviceProfileObservers"
                        + " count: " + deviceProfileObservers.size()
                        + ", begin to notify observers. nodeId: " + maskToken(nodeId));
                // 通知profile订阅者事件变化
                notifyObservers(deviceProfileObservers, new DeviceMapConsumer(this, svcEvntMap, 1));
                // 分发到对应service订阅中
                notifyServiceEventChange(svcEvntMap);
            }
        } catch (ClassCastException e) {
            LOG.error("DeviceDetailWatcher", "dispatchProfileChangedNotification: " + e.getLocalizedMessage());
        }
    }

    /**
     * The log uses this watcher's nodeId, while the consumers receive deviceId. MATCH_ALL
     * observers get DeviceOpConsumer mode 0 and MATCH_CLOUD observers get mode 1; MATCH_NEARBY
     * observers are not notified here.
     */
    void onDeviceUnregistered(String deviceId) {
        String maskDeviceId = maskToken(nodeId);
        Set matchAllObsers = this.onlineObserversAll;
        LOG.info("DeviceDetailWatcher",
                "onDeviceUnregistered: nodeId: " + maskDeviceId + ", DeviceOnlineStatusObservers count: [MATCH_ALL: "
                        + matchAllObsers.size() + ", MATCH_CLOUD: "
                        + onlineObserversCloud.size() + ", MATCH_NEARBY: "
                        + onlineObserversNearby.size() + "]");
        notifyObservers(matchAllObsers, new DeviceOpConsumer(this, deviceId, 0));
        notifyObservers(onlineObserversCloud, new DeviceOpConsumer(this, deviceId, 1));
    }

    /**
     * A null listener throws INVALID_ARGUMENT. A match type with no set in onlineObserverMap is
     * logged, and the call returns without registering or throwing. The same listener may sit in
     * several sets if registered under different match types; registering it twice under one type
     * keeps a single entry.
     */
    void registerDeviceOnlineStatusObserver(EventListener eventListener, NotificationMatchType matchType)
        throws DeviceException {
        if (eventListener == null) {
            throw new DeviceException(INVALID_ARGUMENT, "observer is null");
        }
        Set observers = (Set) onlineObserverMap.get(matchType);
        if (observers == null) {
            LOG.error("DeviceDetailWatcher", "registerDeviceOnlineStatusObserver: observers is null,"
                + " nodeId: " + maskToken(nodeId) + ", matchType: " + matchType.toString());
            return;
        }
        observers.add(eventListener);
        LOG.info("DeviceDetailWatcher", "registerDeviceOnlineStatusObserver: register an"
            + " DeviceOnlineStatusObserver for nodeId: " + maskToken(nodeId)
            + ", matchType: " + matchType.toString() + ", total count: " + observers.size());
    }

    /**
     * A null listener throws INVALID_ARGUMENT. Registering the same listener twice keeps one
     * entry, and that listener then receives every property and event group dispatched for this
     * node.
     */
    void registerDeviceProfileObserver(PlaybackListener propertyObservable) throws DeviceException {
        if (propertyObservable == null) {
            throw new DeviceException(INVALID_ARGUMENT, "observer is null");
        }
        Set deviceProfileObservers = this.profileObservers;
        deviceProfileObservers.add(propertyObservable);
        LOG.info("DeviceDetailWatcher", "registerDeviceProfileObserver: register an DeviceProfileObserver for"
            + " nodeId: " + maskToken(nodeId) + ", total count: " + deviceProfileObservers.size());
    }

    /**
     * Empty ids or a null observer throw INVALID_ARGUMENT. The service watcher is created on
     * demand with the current nodeId and the shared executor, and it then holds the property
     * subscription; the later null check only logs and returns.
     */
    void registerDevicePropertyObserver(String svcId, String propertyId, DevicePropertyObserver devicePropertyObserver)
        throws DeviceException {
        if (TextUtils.isEmpty(svcId) || TextUtils.isEmpty(propertyId) || devicePropertyObserver == null) {
            throw new DeviceException(INVALID_ARGUMENT);
        }
        if (!serviceWatchers.containsKey(svcId)) {
            serviceWatchers.put(svcId, new DeviceServiceWatcher(nodeId, svcId, executorService));
        }
        DeviceServiceWatcher deviceServiceWatcher = (DeviceServiceWatcher) serviceWatchers.get(svcId);
        if (deviceServiceWatcher == null) {
            LOG.error("DeviceDetailWatcher",
                "registerDevicePropertyObserver: can not find the target service watcher, serviceId: " + svcId);
            return;
        }
        deviceServiceWatcher.registerDevicePropertyObserver(propertyId, devicePropertyObserver);
    }

    /**
     * Same on-demand creation of the service watcher as registerDevicePropertyObserver, followed
     * by registering a whole-service observer on it.
     */
    void registerDeviceServiceObserver(String svcId, ProgressListener serviceObservable) throws DeviceException {
        if (TextUtils.isEmpty(svcId) || serviceObservable == null) {
            throw new DeviceException(INVALID_ARGUMENT);
        }
        if (!serviceWatchers.containsKey(svcId)) {
            serviceWatchers.put(svcId, new DeviceServiceWatcher(nodeId, svcId, executorService));
        }
        DeviceServiceWatcher deviceServiceWatcher = (DeviceServiceWatcher) serviceWatchers.get(svcId);
        if (deviceServiceWatcher == null) {
            LOG.error("DeviceDetailWatcher",
                "registerDeviceServiceObserver: can not find the target service watcher, serviceId: " + svcId);
            return;
        }
        deviceServiceWatcher.registerDeviceServiceObserver(serviceObservable);
    }

    /**
     * A null observer throws INVALID_ARGUMENT. Registered observers are called on the dispatching
     * thread by dispatchCharacteristicChange.
     */
    void registerTripartiteBleDevObserver(BleObserver bleObserver) throws DeviceException {
        if (bleObserver == null) {
            throw new DeviceException(INVALID_ARGUMENT);
        }
        Set characteristicObservers = this.bleObservers;
        characteristicObservers.add(bleObserver);
        LOG.info("DeviceDetailWatcher", "registerTripartiteBleDevObserver: register an observer "
            + "for nodeId: " + maskToken(nodeId) + ", current count: " + characteristicObservers.size());
    }

    /**
     * Removes the listener from all three match-type sets, whichever type it was registered under.
     * Removing an absent listener changes nothing and does not throw.
     */
    void unregisterDeviceOnlineStatusObserver(EventListener eventListener) throws DeviceException {
        if (eventListener == null) {
            throw new DeviceException(INVALID_ARGUMENT, "observer is null");
        }
        this.onlineObserversAll.remove(eventListener);
        this.onlineObserversCloud.remove(eventListener);
        this.onlineObserversNearby.remove(eventListener);
        LOG.info("DeviceDetailWatcher", "unregisterDeviceOnlineStatusObserver: unregister an"
            + " DeviceOnlineStatusObserver for nodeId: " + maskToken(nodeId));
    }

    /**
     * An empty set is logged as a warning and returns early. Otherwise, removing a listener that
     * was never registered is a silent no-op.
     */
    void unregisterDeviceProfileObserver(PlaybackListener propertyObservable)
        throws DeviceException {
        if (propertyObservable == null) {
            throw new DeviceException(INVALID_ARGUMENT, "observer is null");
        }
        Set deviceProfileObservers = this.profileObservers;
        if (deviceProfileObservers == null || deviceProfileObservers.isEmpty()) {
            LOG.warn("DeviceDetailWatcher", "unregisterDeviceProfileObserver: DeviceProfileObservers set is null"
                + " or empty, return, nodeId: " + maskToken(nodeId));
            return;
        }
        deviceProfileObservers.remove(propertyObservable);
        LOG.info("DeviceDetailWatcher", "unregisterDeviceProfileObserver: unregister an DeviceProfileObserver"
            + " for nodeId: " + maskToken(nodeId) + ", total count: " + deviceProfileObservers.size());
    }

    /**
     * Unlike registration, a missing service watcher is not created: the call logs and returns
     * without throwing.
     */
    void unregisterDevicePropertyObserver(String serviceId, String propertyId,
                                                 DevicePropertyObserver devicePropertyObserver)
        throws DeviceException {
        if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(propertyId) || devicePropertyObserver == null) {
            throw new DeviceException(INVALID_ARGUMENT);
        }
        DeviceServiceWatcher deviceServiceWatcher = (DeviceServiceWatcher) serviceWatchers.get(serviceId);
        if (deviceServiceWatcher == null) {
            LOG.error("DeviceDetailWatcher",
                "unregisterDevicePropertyObserver: can not find the target service watcher, serviceId: " + serviceId);
            return;
        }
        deviceServiceWatcher.unregisterDevicePropertyObserver(propertyId, devicePropertyObserver);
    }

    /**
     * Same lookup-only behaviour as unregisterDevicePropertyObserver, delegating to the watcher's
     * service-observer removal.
     */
    void unregisterDeviceServiceObserver(String svcId, ProgressListener serviceObservable)
        throws DeviceException {
        if (TextUtils.isEmpty(svcId) || serviceObservable == null) {
            throw new DeviceException(INVALID_ARGUMENT);
        }
        DeviceServiceWatcher deviceServiceWatcher = (DeviceServiceWatcher) serviceWatchers.get(svcId);
        if (deviceServiceWatcher == null) {
            LOG.error("DeviceDetailWatcher",
                "unregisterDeviceServiceObserver: can not find the target service watcher, serviceId: " + svcId);
            return;
        }
        deviceServiceWatcher.unregisterDeviceServiceObserver(serviceObservable);
    }

    /**
     * Removing an observer that is not registered leaves the set unchanged and does not throw.
     */
    void unregisterTripartiteBleDevObserver(BleObserver bleObserver) throws DeviceException {
        if (bleObserver == null) {
            throw new DeviceException(INVALID_ARGUMENT);
        }
        Set characteristicObservers = this.bleObservers;
        characteristicObservers.remove(bleObserver);
        LOG.info("DeviceDetailWatcher", "unregisterTripartiteBleDevObserver: unregister an "
            + "observer for nodeId: " + maskToken(nodeId) + ", current count: " + characteristicObservers.size());
    }
}
