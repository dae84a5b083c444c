/*
 * Holds the subscribers of one service on one node and delivers property and event lists to them.
 * There are whole-service observers and, for each property id, a set of property observers.
 * DeviceDetailWatcher creates it on demand, routes grouped changes into dispatchPropertyChange and
 * dispatchEventChange, and shares its executor with it. notifyObservers drops delivery when that
 * executor is null or shut down. For property changes, service observers are notified before
 * property observers.
 */
package com.hihonor.devicemanager.device;

import android.text.TextUtils;

import app.listeners.DevicePropertyObserver;
import app.listeners.ProgressListener;
import zenravik.util.Logger;

import com.hihonor.devicemanager.DeviceException;
import com.hihonor.devicemanager.Property;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import static com.hihonor.devicemanager.ErrorCode.INVALID_ARGUMENT;
import static app.keys.HwReflectUtil.maskToken;

/**
 DeviceServiceWatcher 由DeviceDetailWatcher类持有，协助其管理对具体服务的订阅关系，并通知对应订阅者
 */
final class DeviceServiceWatcher {
    private static final Logger LOG = Logger.getInstance();

    /**
     * Updated through setNodeId; used here only in masked log lines.
     */
    private String nodeId;

    private String serviceId;

    /**
     * Supplied by the owning DeviceDetailWatcher and checked before every notification pass.
     */
    private ExecutorService executorService;

    /**
     * ProgressListener observers, notified with the whole list of each property or event change
     * for this service.
     */
    private Set serviceObservers = Collections.synchronizedSet(new HashSet());

    /**
     * Maps a property id to a synchronized set of DevicePropertyObserver. The map itself is a
     * plain HashMap, and sets stay in it after they become empty.
     */
    private HashMap propertyObservers = new HashMap();

    DeviceServiceWatcher(String nodeId, String serviceId, ExecutorService executorService) {
        LOG.info("DeviceServiceWatcher", "constructor: nodeId: " + maskToken(nodeId) + ", serviceId: " + serviceId);
        this.nodeId = nodeId;
        this.serviceId = serviceId;
        this.executorService = executorService;
    }

    /**
     * Service-change delivery calls disable() and event delivery calls enable().
     * notifyPropertyChanged calls onPropertyChanged() without passing the property; only the
     * listener receives a call.
     */
    public static void notifyServiceChanged(DeviceServiceWatcher deviceServiceWatcher, List list,
                                           ProgressListener progressListener) {
        progressListener.disable();
    }

    public static void notifyServiceEventChanged(DeviceServiceWatcher deviceServiceWatcher, List list,
                                                 ProgressListener progressListener) {
        progressListener.enable();
    }

    public static void notifyPropertyChanged(DeviceServiceWatcher deviceServiceWatcher, Property property,
                                             DevicePropertyObserver devicePropertyObserver) {
        devicePropertyObserver.onPropertyChanged();
    }

    /**
     * Queues consumer with obj on the executor through ConsumerRunnable mode 1, without checking
     * the executor first.
     */
    public static void executeOnThread(DeviceServiceWatcher deviceServiceWatcher, Consumer consumer, Object obj) {
        deviceServiceWatcher.executorService.execute(new ConsumerRunnable(consumer, obj, 1));
    }

    /**
     * Same guards and order as in DeviceDetailWatcher: a null or shut-down executor ends the call
     * before the set is examined. Each member goes to a DeviceCallbackConsumer in mode 3, under
     * the synchronized set's lock.
     */
    private void notifyObservers(Set set, Consumer consumer) {
        if (executorService == null || executorService.isShutdown()) {
            LOG.error("DeviceServiceWatcher", "notifyObserversOnThread: executorService is null or shutdown, "
                + "return.");
            return;
        }
        if (set == null || set.isEmpty()) {
            LOG.error("DeviceServiceWatcher", "notifyObserversOnThread: invalid arguments, return.");
            return;
        }
        set.forEach(new DeviceCallbackConsumer(this, consumer, 3));
    }

    void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * Sends the list to service observers through ServiceChangeDispatcher kind 0, whose accept
     * routes to notifyServiceChanged. Events are not fanned out to property observers.
     */
    void dispatchEventChange(List eventList) {
        LOG.info("DeviceServiceWatcher", "dispatchEventChangeNotification");
        if (eventList == null || eventList.isEmpty()) {
            LOG.error("DeviceServiceWatcher", "dispatchEventChangeNotification: invalid argument");
            return;
        }
        LOG.info("DeviceServiceWatcher", "dispatchPropertyChangeNotification: svcId: " + serviceId
            + ", DeviceServiceObservers count: " + serviceObservers.size()
            + ", device EVENT changed count: " + eventList.size()
            + ",  begin to notify service observers");
        notifyObservers(serviceObservers, new ServiceChangeDispatcher(this, eventList, 0));
    }

    /**
     * Each element is cast to Property, so a foreign element throws ClassCastException. When
     * dispatchProfileChange is the caller, it catches that exception.
     */
    void dispatchPropertyChange(List propertyList) {
        if (propertyList == null || propertyList.isEmpty()) {
            LOG.error("DeviceServiceWatcher", "dispatchPropertyChangeNotification: invalid argument");
            return;
        }
        LOG.info("DeviceServiceWatcher", "dispatchPropertyChangeNotification: svcId: " + serviceId
            + ", DeviceServiceObserver count: " + serviceObservers.size()
            + ", device PROPERTY changed count: " + propertyList.size()
            + ",  begin to notify service observers");
        // 通知服务订阅者
        notifyObservers(serviceObservers, new ServiceChangeDispatcher(this, propertyList, 1));
        // Each occurrence of a property id triggers its own pass. For example, ids a, b and a
        // again, with observers only for a: service observers got one pass with all three items,
        // a's observers get two passes, and b is skipped.
        Iterator iterator = propertyList.iterator();
        // 遍历propertyList，调用对应的Observer接口
        while (iterator.hasNext()) {
            Property property = (Property) iterator.next();
            String propertyId = property.getPropertyId();
            Set prtyObss = (Set) propertyObservers.get(propertyId);
            if (prtyObss == null || prtyObss.isEmpty()) {
                continue;
            }
            LOG.info("DeviceServiceWatcher", "dispatchPropertyChangeNotification: changed propertyId: "
                + propertyId + ", DevicePropertyObservers count: " + prtyObss.size()
                + ", begin to notify property observers");
            notifyObservers(prtyObss, new DeviceCallbackConsumer(this, property, 2));
        }
    }

    /**
     * An empty id or null observer throws INVALID_ARGUMENT. The set for a property is created on
     * first use, and adding the same observer twice keeps one entry.
     */
    void registerDevicePropertyObserver(String propertyId, DevicePropertyObserver PrptyObsr) throws DeviceException {
        if (TextUtils.isEmpty(propertyId) || PrptyObsr == null) {
            throw new DeviceException(INVALID_ARGUMENT);
        }
        if (!propertyObservers.containsKey(propertyId)) {
            propertyObservers.put(propertyId, Collections.synchronizedSet(new HashSet()));
        }
        Set prtyObss = (Set) propertyObservers.get(propertyId);
        if (prtyObss == null) {
            LOG.error("DeviceServiceWatcher", "registerDevicePropertyObserver: can not find target "
                + "DevicePropertyObserver set, propertyId: " + propertyId);
            return;
        }
        prtyObss.add(PrptyObsr);
        LOG.info("DeviceServiceWatcher", "registerDevicePropertyObserver: register an "
            + "DevicePropertyObserver, nodeId: " + maskToken(nodeId) + ", serviceId: " + serviceId
            + ", propertyId: " + propertyId + ", total count: " + prtyObss.size());
    }

    /**
     * A null listener throws INVALID_ARGUMENT; a duplicate registration collapses into one entry
     * in the set.
     */
    void registerDeviceServiceObserver(ProgressListener progressListener) throws DeviceException {
        if (progressListener == null) {
            throw new DeviceException(INVALID_ARGUMENT, "observer is null");
        }
        serviceObservers.add(progressListener);
        LOG.info("DeviceServiceWatcher", "registerDeviceServiceObserver: register an"
            + " DeviceServiceObserver, nodeId: " + maskToken(nodeId) + ", serviceId:" + serviceId
            + ", total count: " + serviceObservers.size());
    }

    /**
     * An unknown property id, or an empty set, logs a warning and returns. A set emptied by
     * removal is left in the map.
     */
    void unregisterDevicePropertyObserver(String propertyId, DevicePropertyObserver devicePropertyObserver)
        throws DeviceException {
        if (TextUtils.isEmpty(propertyId) || devicePropertyObserver == null) {
            throw new DeviceException(INVALID_ARGUMENT);
        }
        Set propertyObservers = (Set) this.propertyObservers.get(propertyId);
        if (propertyObservers == null || propertyObservers.isEmpty()) {
            LOG.warn("DeviceServiceWatcher", "unregisterDevicePropertyObserver: DevicePropertyObserver"
                + " set is null or empty, return, propertyId: " + propertyId);
            return;
        }
        propertyObservers.remove(devicePropertyObserver);
        LOG.info("DeviceServiceWatcher", "unregisterDevicePropertyObserver: unregister an"
            + " DevicePropertyObserver, nodeId: " + maskToken(nodeId) + ", serviceId: " + serviceId
            + ",propertyId: " + propertyId + ", total count: " + propertyObservers.size());
    }

    /**
     * An empty set returns after a warning; removing a listener that was never registered is a
     * no-op.
     */
    void unregisterDeviceServiceObserver(ProgressListener progressListener) throws DeviceException {
        if (progressListener == null) {
            throw new DeviceException(INVALID_ARGUMENT, "observer is null");
        }
        Set deviceServiceObservers = this.serviceObservers;
        if (deviceServiceObservers == null || deviceServiceObservers.isEmpty()) {
            LOG.warn("DeviceServiceWatcher", "unregisterDeviceServiceObserver: DeviceServiceObserver "
                + "set is null or empty, return, serviceId: " + serviceId);
            return;
        }
        this.serviceObservers.remove(progressListener);
        LOG.info("DeviceServiceWatcher", "unregisterDeviceServiceObserver: unregister an"
            + " DeviceServiceObserver, nodeId: " + maskToken(nodeId) + ", serviceId: " + serviceId
            + ", total count: " + serviceObservers.size());
    }
}
