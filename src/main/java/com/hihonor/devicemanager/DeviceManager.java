/*
 * Wraps a remote IDeviceManager service for one client, identified by a random clientId. connect
 * checks that the user is unlocked and then binds through RemoteServiceConnector. disconnect
 * detaches the watcher callback, releases the watcher, unbinds, and clears the service reference.
 * Most queries check their arguments and then run a static helper while holding the read lock.
 * Each helper reads manager.service, throws SERVICE_NOT_CONNECT if it is null, calls the service,
 * and reads the reply out of the request object or Bundle it passed. Listener registration goes to
 * the shared DeviceWatcher. A RemoteException is rethrown as a DeviceException with
 * REMOTE_EXCEPTION.
 */
package com.hihonor.devicemanager;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import com.hihonor.devicemanager.device.CharacteristicReadRequest;
import com.hihonor.devicemanager.device.CharacteristicWriteRequest;
import com.hihonor.devicemanager.device.DeviceControlRequest;
import com.hihonor.devicemanager.device.DeviceGetRequest;
import com.hihonor.devicemanager.device.DeviceUpdateRequest;
import com.hihonor.devicemanager.device.DeviceWakeUpRequest;
import com.hihonor.devicemanager.device.DeviceWatcher;
import com.hihonor.devicemanager.device.EventGetRequest;
import com.hihonor.devicemanager.device.IDeviceManager;
import com.hihonor.devicemanager.device.PropertyGetRequest;
import com.hihonor.devicemanager.notification.OnlineStatusChangeInfo;

import app.listeners.BleObserver;
import app.listeners.DevicePropertyObserver;
import app.listeners.EventListener;
import app.listeners.PlaybackListener;
import app.listeners.ProgressListener;
import zenravik.util.Logger;
import log.DebugSwitch;
import lombok.SneakyThrows;
import app.remote.RemoteServiceConnector;
import app.keys.HwReflectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

/**
 * DeviceManager
 */
public final class DeviceManager {
    /**
     * Shared logger; every message in this class is tagged with TAG.
     */
    private static final Logger LOG = Logger.getInstance();
    private static final String TAG = "DeviceManager";

    /**
     * Remote interface that every static helper reads. reset sets it to null under the write lock,
     * and each helper checks it for null before calling, so a call after disconnect fails with
     * SERVICE_NOT_CONNECT instead of a NullPointerException.
     */
    IDeviceManager service;

    /**
     * Created anew on each successful unlock check in connect and shut down at the end of
     * disconnect. It stays null if connect never got that far.
     */
    ExecutorService executorService;
    // 调用服务接口时持读锁，重置服务引用时持写锁
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    // 标识本客户端，随部分请求传给服务
    private final String clientId = UUID.randomUUID().toString();

    /**
     * Starts true, and only disableMainThreadCheck sets it to false. While it is true and
     * DebugSwitch is enabled, the guarded calls throw NOT_ALLOW_IN_MAIN_THREAD_ERROR on whatever
     * thread they run.
     */
    private AtomicBoolean mainThreadCheckStatus;

    /**
     * Zero means unknown. getServiceVersion fills it in and reset sets it back to zero.
     */
    int serviceVersion;

    private final Context context;
    /**
     * Binds to and unbinds from the remote service; connect and disconnect use it.
     */
    private final RemoteServiceConnector cache;
    /**
     * Holds observer registrations. The register and unregister methods below delegate to it, and
     * release stops it.
     */
    final DeviceWatcher sessionManager;

    /**
     * Only builds local state; no remote call happens until connect.
     */
    public DeviceManager(Context context) {
        new AtomicBoolean(false);
        mainThreadCheckStatus = new AtomicBoolean(true);
        serviceVersion = 0;
        LOG.info(TAG, "set flags:1, countryCode: ");
        this.context = context;
        // The value returned by HwReflectUtil.getCloudLinkPackageName is handed to
        // RemoteServiceConnector, which decides what to bind to.
        String countryCode = HwReflectUtil.getCloudLinkPackageName(context, true);
        cache = new RemoteServiceConnector(context, countryCode);
        sessionManager = new DeviceWatcher(clientId, 0);
    }

    /**
     * 建立和dms的连接
     *
     * @param connectionListener   设备连接监听器
     * @param onDisconnectListener 设备断开监听器
     * @return 是否成功发起连接
     */
    public final boolean connect(ConnectionListener connectionListener,
                                 OnDisconnectListener onDisconnectListener) {
        // The connection is refused unless the calling user is unlocked, so the service is never
        // bound while the user is locked.
        UserManager manager = context.getSystemService(UserManager.class);
        boolean isUnlock;
        // A missing UserManager is treated the same as a locked user, and connect returns false.
        if (manager == null) {
            LOG.error("UserUtils", "UserManager service is null, "
                    + "cannot get status for user. return false");
            isUnlock = false;
        } else {
            // The UserHandle comes from this process's uid, so the unlock check applies to the
            // user the app runs as.
            int currentUid = android.os.Process.myUid();
            UserHandle userHandle = UserHandle.getUserHandleForUid(currentUid);
            isUnlock = manager.isUserUnlocked(userHandle);
        }
        if (!isUnlock) {
            LOG.error(TAG, "user not unlock. this connection will be rejected");
            return false;
        }
        // A fresh cached pool is created for every connect that passes the unlock check;
        // disconnect shuts it down.
        executorService = Executors.newCachedThreadPool();
        // The adapter gets this manager and both listeners, so connection events can reach the
        // caller's callbacks.
        ConnectionCallbackAdapter callback =
                new ConnectionCallbackAdapter(this, onDisconnectListener, connectionListener);
        // Returns whatever bind reports, meaning whether binding was started, not whether the
        // service is already connected.
        return cache.bind(callback);
    }

    /**
     * 断开和dms的连接
     */
    public final void disconnect() {
        // Order matters: detach the callback, release the watcher while the service is still set,
        // unbind, then clear state under the write lock.
        LOG.info(TAG, "begin to disconnect device manager.");
        try {
            // Clearing the callback first keeps the watcher from handing service events to the
            // caller during teardown.
            sessionManager.setServiceCallback(null);
            // The DeviceException is caught here so that a failed release still lets unbind and
            // reset run.
            runReadLockedAction(() -> release(this));
        } catch (DeviceException ex) {
            LOG.error(TAG, "disconnect:catch a device exception:" + ex.getMessage());
        }
        cache.unbind();
        // The write lock waits for every in-flight read-locked call to finish before service is
        // set to null.
        runWriteLocked(() -> reset(this));
        // executorService is null when connect was refused before the pool was created, so there
        // is nothing to shut down.
        if (executorService == null) {
            LOG.warn(TAG, "executorService is null, return.");
            return;
        }
        executorService.shutdown();
    }

    /**
     * 服务版本未知时向服务查询版本
     */
    public final void getInitStatus() throws DeviceException {
        // The version is queried at most once per connection; reset sets it back to zero so it is
        // queried again after reconnecting.
        if (serviceVersion != 0) {
            return;
        }
        // getServiceVersion stores the reply in serviceVersion as a side effect.
        int status = (Integer) runReadLockedSupplier(() -> getServiceVersion(this));
    }

    /**
     * 检查服务是否可用
     *
     * @return 返回服务是否ready的结果
     */
    public final boolean isServiceUsable() throws DeviceException {
        // A null reply counts as not usable, so the unboxing cannot throw.
        Boolean usable = (Boolean) runReadLockedSupplier(() -> checkServiceUsable(this));
        return usable != null && usable;
    }

    /**
     * 获取Device实现类对象
     *
     * @return 返回Device实现类对象，此设备对象是默认设备
     * @throws DeviceException 当获取默认设备接口失败时抛出该异常
     */
    public final Device getDefaultDevice() throws DeviceException {
        // The returned device, if any, has its manager field pointed at this instance by
        // getCurrentDevice.
        return (Device) runReadLockedSupplier(() -> getCurrentDevice(this));
    }

    /**
     * 获取Device实现类对象
     *
     * @param deviceId 设备ID
     * @return 返回Device实现类对象，此设备对象是deviceId对应的设备
     * @throws DeviceException 当获取设备接口失败时抛出该异常
     */
    public final Device getDeviceById(String deviceId) throws DeviceException {
        // Rejects the id before taking the lock, so an invalid argument never reaches the service.
        if (!HwReflectUtil.isNonEmptyString(deviceId)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        // Sent as a Bundle query; the device comes back as a Parcelable under its own key.
        return (Device) runReadLockedSupplier(() -> getDeviceByUdid(this, deviceId));
    }

    /**
     * 按设备ID过滤，返回第一个匹配的设备
     *
     * @param udid 设备ID
     * @return 匹配的设备，没有时返回null
     * @throws DeviceException 当获取设备接口失败时抛出该异常
     */
    public final Device getFirstDevice(String udid) throws DeviceException {
        if (!HwReflectUtil.isNonEmptyString(udid)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        // The filter matches only on the device id.
        DeviceFilter.Builder builder = new DeviceFilter.Builder();
        builder.setDevId(udid);
        DeviceFilter deviceFilter = builder.getFilter();
        List<Device> devices =
                (List<Device>) runReadLockedSupplier(() -> getDevices(this, deviceFilter));
        // Returns null both when the service gives no list and when the list is empty; otherwise
        // it returns the first entry.
        return devices != null && !devices.isEmpty() ? devices.get(0) : null;
    }

    /**
     * 注册设备profile变化监听
     *
     * @param deviceId 设备ID
     * @param observer 监听器
     * @throws DeviceException 参数不合法时抛出该异常
     */
    final void registerPropertyChangeListener(String deviceId, PlaybackListener observer)
            throws DeviceException {
        // Needs a non-empty id and an observer; nothing is sent to the service here, the watcher
        // only records the pair.
        if (!HwReflectUtil.isNonEmptyString(deviceId) || observer == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        sessionManager.registerDeviceProfileObserver(deviceId, observer);
    }

    /**
     * 注销设备profile变化监听
     *
     * @param deviceId 设备ID
     * @param observer 监听器
     * @throws DeviceException 参数不合法时抛出该异常
     */
    final void unregisterPropertyChangeListener(String deviceId, PlaybackListener observer)
            throws DeviceException {
        // Uses the same argument rules as registration, so an unregister call with a bad argument
        // throws instead of being silently ignored.
        if (!HwReflectUtil.isNonEmptyString(deviceId) || observer == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        sessionManager.unregisterDeviceProfileObserver(deviceId, observer);
    }

    /**
     * 获取本机设备
     *
     * @return 本机设备，并关联到manager
     */
    @SneakyThrows
    public static Device getCurrentDevice(DeviceManager manager) {
        // Copying service into a local variable means the null check and the call use the same
        // reference.
        IDeviceManager service = manager.service;
        if (service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        Device device = service.getLocalDevice();
        if (device != null) {
            // The device gets a back reference to this manager, which is set only when the service
            // returns a device.
            device.manager = manager;
        }
        return device;
    }

    /**
     * 读取设备特征值
     *
     * @param nodeId         设备ID
     * @param characteristic 特征值实例
     * @return 异步读取结果
     */
    @SneakyThrows
    public static RemoteFuture readCharacteristic(DeviceManager manager,
                                                          String nodeId,
                                                          Characteristic characteristic) {
        // This static helper takes no lock itself; callers wrap it in runReadLockedSupplier.
        if (manager.service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        // The id is logged only in masked form.
        LOG.info(TAG, "readCharacteristic: " + HwReflectUtil.maskToken(nodeId));
        // The future travels inside the request so the service side can complete it. This method
        // returns it without waiting.
        RemoteFuture result = new RemoteFuture();
        CharacteristicReadRequest request =
                new CharacteristicReadRequest(nodeId, characteristic, result);
        manager.service.readCharacteristic(request);
        return result;
    }

    /**
     * 根据设备ID写入相关特征值
     *
     * @param nodeId         设备ID
     * @param characteristic 特征值实例
     * @param data           写入特征值实例的数据
     * @return 写入结果错误码，未返回结果时为FAIL
     * @throws DeviceException 服务未连接或调用失败时抛出该异常
     */
    final ErrorCode writeCharacteristic(String nodeId, Characteristic characteristic, byte[] data)
            throws DeviceException {
        // The lambda reads this.service directly while the read lock is held, so reset cannot
        // clear it partway through the call.
        return (ErrorCode) runReadLockedSupplier(
                () -> {
                    if (service == null) {
                        throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT,
                                "service not connect");
                    }
                    LOG.info(TAG, "writeCharacteristic: " + HwReflectUtil.maskToken(nodeId));
                    CharacteristicWriteRequest request =
                            new CharacteristicWriteRequest(nodeId, characteristic, data);
                    service.writeCharacteristic(request);
                    // The service reports its outcome through the request object. If it never sets
                    // a result, the write counts as FAIL.
                    return request.isResultSet() ? request.getWriteResult() : ErrorCode.FAIL;
                });
    }

    /**
     * 读取设备特征值
     *
     * @param nodeId         设备ID
     * @param characteristic 特征值实例
     * @return 异步读取结果
     * @throws DeviceException 服务未连接或调用失败时抛出该异常
     */
    final RemoteFuture readCharacteristicValue(String nodeId, Characteristic characteristic)
            throws DeviceException {
        // Runs the static readCharacteristic under the read lock and converts a RemoteException
        // into a DeviceException.
        return (RemoteFuture) runReadLockedSupplier(
                () -> readCharacteristic(this, nodeId, characteristic));
    }

    /**
     * 通知设备唤醒
     *
     * @param nodeId 设备ID
     * @return 异步唤醒结果
     */
    @SneakyThrows
    public static RemoteFuture wakeUpDevice(DeviceManager manager, String nodeId) {
        // Like readCharacteristic, it returns the future that was passed to the service, without
        // blocking.
        if (manager.service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        RemoteFuture result = new RemoteFuture();
        LOG.info(TAG, "begin to wake up device.");
        manager.service.wakeUpDevice(new DeviceWakeUpRequest(nodeId, result));
        return result;
    }

    /**
     * 通知设备唤醒
     *
     * @param nodeId 设备ID
     * @return 异步唤醒结果
     * @throws DeviceException 服务未连接或调用失败时抛出该异常
     */
    protected final Future wakeUp(String nodeId) throws DeviceException {
        // The RemoteFuture from wakeUpDevice is returned as a Future.
        return (Future) runReadLockedSupplier(() -> wakeUpDevice(this, nodeId));
    }

    /**
     * Get Account Hash Values
     *
     * @param nodeId 设备ID
     * @return 结果，失败时为空字符串
     */
    final String getAccountHash(String nodeId) {
        // An empty node id gives an empty string without contacting the service.
        if (TextUtils.isEmpty(nodeId)) {
            LOG.error(TAG, "isFoldScreen: node id is empty");
            return "";
        }
        String accountHash = "";
        Bundle bundle = new Bundle();
        // The request and the reply share one Bundle: the id goes in under one key, and the hash
        // is read back under another.
        bundle.putString("getAccountHashKey", nodeId);

        // A remote failure is only logged. The method then reads the Bundle anyway and gets the
        // empty default.
        try {
            runReadLockedAction(() -> queryAccountHash(this, bundle));
        } catch (DeviceException ex) {
            LOG.warn(TAG, "getAccountHash: remote exception: " + ex.getMessage());
        }
        // Falls back to an empty string when the service left no value.
        accountHash = bundle.getString("getAccountHashValue", "");
        return accountHash;
    }

    /**
     * Sends both ids in a nested Bundle and returns the DeviceFeature the service writes back, or
     * DeviceFeature.NONE on failure or no reply.
     */
    final DeviceFeature getDeviceFeature(String nodeId, String profileId) {
        // The request goes ahead when at least one id is non-empty. For example, an empty nodeId
        // with profileId "p1" is still sent; only two empty ids are rejected.
        if (!TextUtils.isEmpty(nodeId) || !TextUtils.isEmpty(profileId)) {
            Bundle bundle = new Bundle();
            // The class loader is set so getParcelable can unmarshal DeviceFeature from the reply.
            bundle.setClassLoader(DeviceManager.class.getClassLoader());

            Bundle data = new Bundle();
            data.putString("nodeId", nodeId);
            data.putString("cloudIdDataKey", profileId);
            bundle.putBundle("getDeviceFeatureKey", data);

            try {
                runReadLockedAction(() -> queryDeviceFeature(this, bundle));
            } catch (DeviceException exception) {
                LOG.warn(TAG, "getDeviceFeature: remote exception: " + exception.getMessage());
            }

            // Still read after a caught remote failure; the Bundle then lacks the key and the
            // result is null.
            DeviceFeature deviceFeature = bundle.getParcelable("getDeviceFeatureValue");
            return deviceFeature == null ? DeviceFeature.NONE : deviceFeature;
        }
        LOG.error(TAG, "getDeviceFeature: node id and cloud id are empty");
        return DeviceFeature.NONE;
    }

    /**
     * No lock here; getDeviceFeature calls it inside runReadLockedAction.
     */
    @SneakyThrows
    public static void queryDeviceFeature(DeviceManager manager, Bundle bundle) {
        if (manager.service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        manager.service.queryBundle(bundle);
    }

    /**
     * Same body as queryDeviceFeature. Which reply the service writes depends only on the keys the
     * caller put in the Bundle.
     */
    @SneakyThrows
    public static void queryAccountHash(DeviceManager manager, Bundle bundle) {
        if (manager.service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        manager.service.queryBundle(bundle);
    }

    /**
     * 根据设备ID同步获取多个事件值
     *
     * @param nodeId                   设备ID
     * @param serviceId                服务ID
     * @param characteristicInstanceId 事件ID列表
     * @return 返回该服务的事件值列表
     * @throws DeviceException 当serviceId不合法时抛出该异常
     */
    final List getCharacteristicValues(String nodeId, String serviceId,
                                       List characteristicInstanceId)
            throws DeviceException {
        // Only serviceId is checked here; nodeId and the id list are passed on unchecked.
        if (!HwReflectUtil.isAlphanumeric(serviceId)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        Map<String, List> serviceToCharacteristic = new HashMap<>();
        serviceToCharacteristic.put(serviceId, characteristicInstanceId);
        // Wraps the single service into a one-entry map. It returns null when the reply has no
        // entry for serviceId, including the empty-map fallback from getEvents.
        return (List) getEventValues(nodeId, serviceToCharacteristic).get(serviceId);
    }

    /**
     * 根据设备ID同步获取多个事件值
     *
     * @param nodeId                  设备ID
     * @param serviceToCharacteristic key是服务ID，value是事件ID的列表
     * @return key是服务ID，value是对应的事件值列表
     * @throws DeviceException 调用失败时抛出该异常
     */
    final Map getEventValues(String nodeId, Map serviceToCharacteristic) throws DeviceException {
        // The request carries the service-to-event-id map, and getEvents reads the reply back out
        // of the same request.
        EventGetRequest request = new EventGetRequest(nodeId);
        request.setServiceIdEventIdsMap(serviceToCharacteristic);
        return (Map) runReadLockedSupplier(() -> getEvents(this, request));
    }

    /**
     * Needs the read lock held by the caller. It returns the map the service wrote into the
     * request.
     */
    @SneakyThrows
    public static Map getEvents(DeviceManager manager, EventGetRequest request) {
        IDeviceManager service = manager.service;
        if (service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        service.getEvents(request);
        Map result;
        // When the service writes no map, an empty map is returned so callers can call get on the
        // result without a null check.
        if (request.getServiceIdEventsMap() == null) {
            LOG.warn(TAG, "result is null.");
            result = Collections.emptyMap();
        } else {
            result = request.getServiceIdEventsMap();
        }
        return result;
    }

    /**
     * 根据事件监听器注册设备事件上报接口
     *
     * @param deviceId         表示需要监听的设备id
     * @param profileId        表示需要监听的设备子服务id
     * @param characteristicId 表示需要监听的事件id
     * @param observer         表示处理事件的监听器
     * @throws DeviceException 当注册设备事件上报参数不合法时抛出该异常
     */
    final void registerPropertyListener(
            String deviceId, String profileId, String characteristicId, DevicePropertyObserver observer)
            throws DeviceException {
        // Each of the four arguments must be present; profileId and characteristicId only need to
        // be non-empty.
        if (!HwReflectUtil.isNonEmptyString(deviceId)
                || TextUtils.isEmpty(profileId)
                || TextUtils.isEmpty(characteristicId)
                || observer == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        sessionManager.registerDevicePropertyObserver(
                deviceId, profileId, characteristicId, observer);
    }

    /**
     * 根据事件监听器取消注册设备事件上报接口
     *
     * @param deviceId         表示注册事件监听接口的设备id
     * @param profileId        表示需要监听的设备子服务id
     * @param characteristicId 表示需要监听的事件id
     * @param observer         表示处理事件的监听器
     * @throws DeviceException 当注销事件上报接口参数不合法时抛出该异常
     */
    final void unregisterPropertyListener(
            String deviceId, String profileId, String characteristicId, DevicePropertyObserver observer)
            throws DeviceException {
        // Uses the same checks as registerPropertyListener, so a call with the same arguments that
        // passed registration also passes here.
        if (!HwReflectUtil.isNonEmptyString(deviceId)
                || TextUtils.isEmpty(profileId)
                || TextUtils.isEmpty(characteristicId)
                || observer == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        sessionManager.unregisterDevicePropertyObserver(
                deviceId, profileId, characteristicId, observer);
    }

    /**
     * 同步获取设备集合
     *
     * @param filter 设备过滤条件
     * @return 返回所有设备的列表
     */
    @SneakyThrows
    public static List<Device> getDevices(DeviceManager manager, DeviceFilter filter) {
        // Uses a local copy of service so the null check and the call see one reference.
        IDeviceManager service = manager.service;
        if (service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        // The request tells the service who is asking: the caller's filter, this app's package
        // name, and this manager's clientId.
        List<Device> devices = service.getDevices(new DeviceGetRequest(
                filter,
                manager.context.getPackageName(),
                manager.clientId));
        // Null entries are skipped when attaching the manager. A null list is returned as null
        // rather than replaced with an empty list.
        if (devices != null) {
            devices.stream()
                    .filter(Objects::nonNull)
                    .forEach(device -> device.manager = manager);
        }
        return devices;
    }

    /**
     * Passes nodeId and leaves the product id null, so the service looks the model up by node
     * only.
     */
    @SneakyThrows
    public static ProductModel queryProductModelByNodeId(DeviceManager manager, String nodeId) {
        IDeviceManager service = manager.service;
        if (service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        return service.getProductModel(nodeId, null);
    }

    /**
     * The reverse of queryProductModelByNodeId: the node id is null and only prodId is given.
     */
    @SneakyThrows
    public static ProductModel queryProductModelByProdId(DeviceManager manager, String prodId) {
        IDeviceManager service = manager.service;
        if (service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        return service.getProductModel(null, prodId);
    }

    /**
     * 根据设备ID获取产品model
     *
     * @param nodeId 设备ID
     * @return 产品model
     * @throws DeviceException 在主线程调用或设备ID不合法时抛出该异常
     */
    public final ProductModel getProductModelByNodeId(String nodeId) throws DeviceException {
        // This guard only looks at DebugSwitch and the flag, not at the current thread. It runs
        // before the id check.
        if (DebugSwitch.isEnabled() && mainThreadCheckStatus.get()) {
            throw new DeviceException(ErrorCode.NOT_ALLOW_IN_MAIN_THREAD_ERROR,
                    "NOT_ALLOW_IN_MAIN_THREAD_ERROR");
        }
        if (!HwReflectUtil.isNonEmptyString(nodeId)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "devId invalid");
        }
        // Any exception thrown by the helper propagates after the read lock is released.
        return (ProductModel) runReadLockedSupplier(() -> queryProductModelByNodeId(this, nodeId));
    }

    /**
     * 根据产品id获取产品model
     *
     * @param prodId 表示产品id，最多4位字母或数字
     * @return 和产品id匹配的产品model
     * @throws DeviceException 当prodId不合法时抛出该异常
     */
    public final ProductModel getProductModelByProdId(String prodId) throws DeviceException {
        // prodId must be 1 to 4 ASCII letters or digits. For example, "A1b2" passes, "A1B2C" fails
        // on length, and "A-1" fails the pattern.
        if (TextUtils.isEmpty(prodId) || prodId.length() > 4
                || !Pattern.matches("[A-Za-z0-9]*", prodId)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "productId invalid");
        }
        return (ProductModel) runReadLockedSupplier(() -> queryProductModelByProdId(this, prodId));
    }

    /**
     * 获取某个服务的属性值
     *
     * @param nodeId      设备实例ID
     * @param profileId   服务ID
     * @param serivceList 属性ID列表
     * @return 返回该服务对应的属性值
     * @throws DeviceException 调用失败时抛出该异常
     */
    final List getCharacteristicInstanceList(
            String nodeId, String profileId, List serivceList)
            throws DeviceException {
        // Builds a one-entry map and always uses operator 0. Returns null if the reply has no
        // entry for profileId.
        Map<String, List> proMap = new HashMap<>();
        proMap.put(profileId, serivceList);
        return (List) getIProfileValues(nodeId, proMap, 0).get(profileId);
    }

    /**
     * 同步获取属性值
     *
     * @param nodeId                   设备ID
     * @param serviceToCharacteristics 子能力ID到属性ID列表的映射
     * @param operator                 操作类型
     * @return 子能力ID到属性值的映射
     * @throws DeviceException 在主线程调用或调用失败时抛出该异常
     */
    final Map getIProfileValues(
            String nodeId, Map serviceToCharacteristics, int operator)
            throws DeviceException {
        // The request is fully built, including the calling package and operator, before the debug
        // guard runs; if the guard throws, the request is discarded.
        PropertyGetRequest request = new PropertyGetRequest(nodeId);
        request.setRequestParams(serviceToCharacteristics);
        request.setCallingPkgName(context.getPackageName());
        request.setOperator(operator);

        // Same flag-based guard as the other guarded calls. It fires before the read lock is
        // taken.
        if (DebugSwitch.isEnabled() && mainThreadCheckStatus.get()) {
            throw new DeviceException(ErrorCode.NOT_ALLOW_IN_MAIN_THREAD_ERROR,
                    "NOT_ALLOW_IN_MAIN_THREAD_ERROR");
        }

        // Starts as an empty map, so the result is never null even if the service leaves no map.
        // An exception, however, propagates instead.
        AtomicReference result = new AtomicReference<>(Collections.emptyMap());
        runReadLockedAction(() -> fetchProperties(this, request, result));
        return (Map) result.get();
    }

    /**
     * Reports its result through the AtomicReference, because runReadLockedAction does not return
     * a value.
     */
    @SneakyThrows
    public static void fetchProperties(DeviceManager manager, PropertyGetRequest request,
                                       AtomicReference reference) {
        IDeviceManager service = manager.service;
        if (service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        if (request == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "request is null");
        }
        service.getProperty(request);
        // Whatever the service left in the request is stored. A null map is stored as an empty map.
        reference.set(request.getServiceIdToProperties() == null
                ? Collections.emptyMap() : request.getServiceIdToProperties());
    }

    /**
     * Only disconnect uses the write lock, to reset state while no read-locked call is running.
     */
    final void runWriteLocked(Runnable runnable) {
        lock.writeLock().lock();
        try {
            runnable.run();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Get Service Version
     *
     * @return int
     */
    @SneakyThrows
    public static Integer getServiceVersion(DeviceManager manager) {
        // The query carries a fixed SDK version of 1 and this client's id under serviceVersionKey,
        // and the reply comes back under the same key.
        if (manager.service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        Bundle bundle = new Bundle();
        Bundle data = new Bundle();
        data.putInt("sdkVersionValue", 1);
        data.putString("clientId", manager.clientId);
        bundle.putBundle("serviceVersionKey", data);
        manager.service.queryBundle(bundle);
        Bundle retData = bundle.getBundle("serviceVersionKey");
        // Without a reply Bundle, serviceVersion keeps its old value. If that is zero, the next
        // getInitStatus will query again.
        if (retData != null) {
            manager.serviceVersion = retData.getInt("serviceVersionValue");
        }
        LOG.info(TAG, "service version is: " + manager.serviceVersion);
        return manager.serviceVersion;
    }

    @SneakyThrows
    public static Boolean checkServiceUsable(DeviceManager manager) {
        if (manager.service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        Bundle bundle = new Bundle();
        // The key is seeded with false, so a service that writes nothing reads back as not usable.
        bundle.putBoolean("checkServiceUsableKey", false);
        manager.service.queryBundle(bundle);
        return bundle.getBoolean("checkServiceUsableKey");
    }

    @SneakyThrows
    public static Device getDeviceByUdid(DeviceManager manager, String udid) {
        if (manager.service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        Bundle bundle = new Bundle();
        // The class loader is needed so the Device Parcelable in the reply can be unmarshalled.
        bundle.setClassLoader(DeviceManager.class.getClassLoader());
        bundle.putString("getDeviceByUdidKey", udid);
        manager.service.queryBundle(bundle);
        Device device = bundle.getParcelable("getDeviceByUdidValue");
        // A device found by udid gets the same back reference as those returned by getDevices.
        if (device != null) {
            device.manager = manager;
        }
        return device;
    }

    /**
     * Sends the control request and returns the action map the service wrote back into it, which
     * may be null.
     */
    @SneakyThrows
    public static Map executeControl(DeviceManager manager, DeviceControlRequest deviceControlRequest) {
        IDeviceManager service = manager.service;
        if (service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        if (deviceControlRequest == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "request is null");
        }
        service.controlDevice(deviceControlRequest);
        return deviceControlRequest.getActionMap();
    }

    /**
     * Unlike the other helpers, this one converts a RemoteException itself and always rethrows a
     * DeviceException.
     */
    @SneakyThrows
    public static void updateDevice(DeviceManager manager, DeviceUpdateRequest request) {
        try {
            IDeviceManager service = manager.service;
            if (service == null) {
                throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
            }
            if (request == null) {
                throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "request is null");
            }
            service.updateDevice(request);
            // A null error code is treated as success. Any code other than SUCCESS is rethrown
            // with that code's own message.
            ErrorCode errorCode = request.getErrorCode();
            if (errorCode != null && errorCode != ErrorCode.SUCCESS) {
                LOG.warn(TAG, "setDeviceProperty failed.");
                throw new DeviceException(errorCode, errorCode.getErrorMsg());
            }
            LOG.info(TAG, "setDeviceProperty succeed.");
        } catch (RemoteException ex) {
            LOG.warn(TAG, "setDeviceProperty, error: " + ex.getLocalizedMessage());
            throw new DeviceException(ErrorCode.REMOTE_EXCEPTION, "remote exception");
        }
    }

    /**
     * ControlDeviceByService
     *
     * @param nodeId    deviceID
     * @param serviceId serviceID
     * @param action    action
     * @return Action
     * @throws DeviceException DeviceException
     */
    final Action executeAction(String nodeId, String serviceId, Action action)
            throws DeviceException {
        // All three arguments are required before a one-action request is built for the calling
        // package.
        if (TextUtils.isEmpty(nodeId)
                || TextUtils.isEmpty(serviceId)
                || action == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        DeviceControlRequest.Builder requestBuilder =
                new DeviceControlRequest.Builder(nodeId, context.getPackageName());
        requestBuilder.addAction(serviceId, action);

        Map<String, List<Action>> actionMap =
                sendControlRequest(requestBuilder.build());
        Action resp = null;
        // Returns the first action in the reply for serviceId. It returns null when the map, its
        // entry, or the entry's list is missing or empty.
        if (actionMap != null && !actionMap.isEmpty() && actionMap.get(serviceId) != null
                && !actionMap.get(serviceId).isEmpty()) {
            resp = actionMap.get(serviceId).get(0);
        }
        return resp;
    }

    /**
     * 同步调用, 根据服务批量发送RPC控制命令
     *
     * @param nodeId    表示执行rpc命令的设备id
     * @param serviceId 表示执行rpc命令的子服务id
     * @param actions   表示需要执行的rpc命令参数列表
     * @return 表示执行rpc命令的执行结果，异常情况为空列表
     * @throws DeviceException 当请求参数不合法时抛出该异常
     */
    final List<Action> executeListControl(String nodeId, String serviceId, List<Action> actions)
            throws DeviceException {
        // Needs a non-empty action list, so a request is never sent with nothing to do.
        if (TextUtils.isEmpty(nodeId)
                || TextUtils.isEmpty(serviceId)
                || actions == null
                || actions.isEmpty()) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        DeviceControlRequest.Builder requestBuilder =
                new DeviceControlRequest.Builder(nodeId, context.getPackageName());
        requestBuilder.setActions(serviceId, actions);

        Map<String, List<Action>> actionMap =
                sendControlRequest(requestBuilder.build());
        // A null or empty reply gives an empty list. A non-empty reply without serviceId gives
        // null: for example, a reply keyed only by "s2" when "s1" was sent returns null.
        return actionMap == null || actionMap.isEmpty() ? Collections.emptyList() : actionMap.get(serviceId);
    }

    /**
     * 同步调用, 根据不同的服务批量发送RPC控制命令
     *
     * @param nodeId      表示执行rpc命令的设备id
     * @param actionLists 表示需要执行的rpc命令参数列表map，key表示需要执行的rpc命令参数列表的子服务id
     * @return 表示执行rpc命令的执行结果
     * @throws DeviceException 当请求参数不合法时抛出该异常
     */
    final Map executeMapControl(String nodeId, Map actionLists) throws DeviceException {
        // Every entry in the map becomes part of one request, and the raw reply map is returned.
        if (TextUtils.isEmpty(nodeId) || actionLists == null || actionLists.isEmpty()) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        DeviceControlRequest.Builder requestBuilder =
                new DeviceControlRequest.Builder(nodeId, context.getPackageName());
        requestBuilder.addActions(actionLists);
        return sendControlRequest(requestBuilder.build());
    }

    /**
     * 注册设备在线状态监听
     *
     * @param deviceId  表示需要监听的设备id
     * @param observer  表示监听的客户端实例
     * @param matchType 表示注册在线状态变化通知的方式
     * @throws DeviceException 当注册设备在线状态变化通知参数不合法时抛出该异常
     */
    final void registerOnlineStatusListener(
            String deviceId, EventListener observer, OnlineStatusChangeInfo.NotificationMatchType matchType)
            throws DeviceException {
        // matchType is passed to the watcher as given; only the id and observer are checked.
        if (!HwReflectUtil.isNonEmptyString(deviceId) || observer == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        sessionManager.registerDeviceOnlineStatusObserver(deviceId, observer, matchType);
    }

    /**
     * 取消设备在线状态变化通知
     *
     * @param deviceId 表示需要监听的设备id
     * @param observer 表示监听的客户端实例
     * @throws DeviceException 当注销设备在线状态变化参数不合法时抛出该异常
     */
    final void unregisterOnlineStatusListener(String deviceId, EventListener observer)
            throws DeviceException {
        // Unregistration needs no match type, only the id and observer pair.
        if (!HwReflectUtil.isNonEmptyString(deviceId) || observer == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        sessionManager.unregisterDeviceOnlineStatusObserver(deviceId, observer);
    }

    /**
     * 根据设备ID，子能力ID，注册事件监听接口。
     *
     * @param nodeId    设备ID
     * @param profileId 子能力ID
     * @param observer  接受事件的回调接口
     * @throws DeviceException 当参数不合法时抛出该异常
     */
    final void registerActionListener(String nodeId, String profileId, ProgressListener observer)
            throws DeviceException {
        // nodeId needs a non-empty string and profileId only has to be non-empty.
        if (!HwReflectUtil.isNonEmptyString(nodeId) || TextUtils.isEmpty(profileId) || observer == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        sessionManager.registerDeviceServiceObserver(nodeId, profileId, observer);
    }

    /**
     * 根据设备ID，子能力ID，取消注册事件监听接口。
     *
     * @param deviceId  设备ID
     * @param profileId 子能力ID
     * @param observer  接受事件的回调接口
     * @throws DeviceException 当参数不合法时抛出该异常
     */
    final void unregisterActionListener(String deviceId, String profileId, ProgressListener observer)
            throws DeviceException {
        // Same checks as registerActionListener.
        if (!HwReflectUtil.isNonEmptyString(deviceId)
                || TextUtils.isEmpty(profileId)
                || observer == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        sessionManager.unregisterDeviceServiceObserver(deviceId, profileId, observer);
    }

    /**
     * 根据事件监听器注册三方设备自定义蓝牙能力上报接口
     *
     * @param deviceId 表示需要监听的设备id
     * @param observer 表示处理事件的监听器
     * @throws DeviceException 当注册命令上报参数不合法时抛出该异常
     */
    final void registerCharacteristicListener(String deviceId, BleObserver observer)
            throws DeviceException {
        // The watcher keeps BLE observers separately from the other observer types.
        if (!HwReflectUtil.isNonEmptyString(deviceId) || observer == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        sessionManager.registerTripartiteBleDevObserver(deviceId, observer);
    }

    /**
     * 根据事件监听器取消注册三方设备自定义蓝牙能力上报接口
     *
     * @param deviceId 表示注册事件监听接口的设备id
     * @param observer 表示处理事件的监听器
     * @throws DeviceException 当注销事件上报接口参数不合法时抛出该异常
     */
    final void unregisterCharacteristicListener(String deviceId, BleObserver observer)
            throws DeviceException {
        // Rejects the same bad arguments as registration before asking the watcher to remove
        // anything.
        if (!HwReflectUtil.isNonEmptyString(deviceId) || observer == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        sessionManager.unregisterTripartiteBleDevObserver(deviceId, observer);
    }

    /**
     * 根据设备NodeId获取设备udid
     *
     * @param nodeId 设备Id
     * @return 设备udid
     * @throws DeviceException DeviceException
     */
    public final String getUdidByNodeId(String nodeId) throws DeviceException {
        // This method holds the lock itself instead of using runReadLockedSupplier, so it catches
        // RemoteException in its own code.
        if (TextUtils.isEmpty(nodeId)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        lock.readLock().lock();
        try {
            if (service == null) {
                throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
            }
            Bundle bundle = new Bundle();
            Bundle data = new Bundle();
            // The node id is sent under both nodeId and udid, and the reply is read back from udid
            // in the same nested Bundle.
            data.putString("nodeId", nodeId);
            data.putString("udid", nodeId);
            bundle.putBundle("getUdid", data);
            service.queryBundle(bundle);
            Bundle retData = bundle.getBundle("getUdid");
            // Returns "" when there is no reply Bundle; a reply without the udid key still gives
            // getString's null.
            return retData == null ? "" : retData.getString("udid");
        } catch (RemoteException ex) {
            LOG.warn(TAG, "getUdidByNodeId: remote exception: " + ex.getLocalizedMessage());
            // The read lock is released in finally on both the normal path and this path.
            throw new DeviceException(ErrorCode.REMOTE_EXCEPTION, "remote exception");
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 查询设备是否亮屏
     *
     * @param nodeId 设备Id
     * @return 是否亮屏，服务未返回数据时为false
     */
    @SneakyThrows
    public static Boolean isScreenOn(DeviceManager manager, String nodeId) {
        // Needs the caller to hold the read lock; isDeviceScreenOn provides it.
        if (manager.service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        // Defaults to false and stays false when the service writes no reply Bundle.
        Boolean ret = Boolean.FALSE;
        Bundle bundle = new Bundle();
        Bundle data = new Bundle();
        data.putString("nodeId", nodeId);
        bundle.putBundle("getScreenStatusKey", data);
        manager.service.queryBundle(bundle);
        Bundle resData = bundle.getBundle("getScreenStatusKey");
        if (resData == null) {
            LOG.info(TAG, "isScreenOn: retData is null");
        } else {
            // Logs hash codes of the request and reply Bundles rather than their contents.
            LOG.info(TAG, "isScreenOn:" + data.hashCode() + " " + resData.hashCode());
            ret = resData.getBoolean("screenStatus");
        }
        return ret;
    }

    /**
     * Unboxes the helper's Boolean. The helper never returns null, so the cast cannot throw.
     */
    protected final boolean isDeviceScreenOn(String nodeId) throws DeviceException {
        return (Boolean) runReadLockedSupplier(() -> isScreenOn(this, nodeId));
    }

    /**
     * 查询设备的闪连状态
     *
     * @param nodeId 设备Id
     * @return 闪连状态，服务未返回数据时为FAIL
     */
    @SneakyThrows
    public static ErrorCode checkCloudLinkStatus(DeviceManager manager, String nodeId) {
        // Needs the read lock held by the caller; getCloudLinkStatus provides it.
        if (manager.service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        ErrorCode result;
        Bundle bundle = new Bundle();
        Bundle data = new Bundle();
        data.putString("nodeId", nodeId);
        bundle.putBundle("checkCloudLinkStatusKey", data);
        manager.service.queryBundle(bundle);
        Bundle retData = bundle.getBundle("checkCloudLinkStatusKey");
        if (retData == null) {
            LOG.info(TAG, "checkCloudLinkStatus: retData is null");
            result = ErrorCode.FAIL;
        } else {
            // A missing status key falls back to FAIL's numeric code, which ErrorCode.getStatus
            // maps back to an ErrorCode.
            result = ErrorCode.getStatus(retData.getInt("cloudLinkStatusKey", ErrorCode.FAIL.getErrorCode()));
        }
        return result;
    }

    protected final ErrorCode getCloudLinkStatus(String nodeId) throws DeviceException {
        return (ErrorCode) runReadLockedSupplier(() -> checkCloudLinkStatus(this, nodeId));
    }

    /**
     * 建立蓝牙连接
     *
     * @return 建立是否成功结果
     */
    @SneakyThrows
    public static Boolean createBleConnection(DeviceManager manager, String nodeId, List<Characteristic> characteristics) {
        // Uses sendBundle rather than queryBundle, and reads the outcome from a result key in the
        // outer Bundle.
        if (manager.service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        LOG.info(TAG, "createBleConnection: " + HwReflectUtil.maskToken(nodeId));
        Bundle bundle = new Bundle();
        Bundle data = new Bundle();
        // The class loader is set on the nested Bundle that carries the Characteristic
        // Parcelables.
        data.setClassLoader(Characteristic.class.getClassLoader());
        data.putString("nodeId", nodeId);
        // The list is copied into an ArrayList because putParcelableArrayList takes only that
        // type. A null list throws here.
        data.putParcelableArrayList("characteristics", new ArrayList<>(characteristics));
        bundle.putBundle("createBleConnection", data);
        manager.service.sendBundle(bundle);
        // Reads false when the service writes no result key.
        return bundle.getBoolean("createBleConnectionResult");
    }

    /**
     * Unboxes the Boolean from createBleConnection under the read lock.
     */
    final boolean connectBle(String nodeId, List<Characteristic> characteristics) throws DeviceException {
        return (Boolean) runReadLockedSupplier(() -> createBleConnection(this, nodeId, characteristics));
    }

    /**
     * close Ble Connection for nodeId
     *
     * @param nodeId 连接ID
     * @return 关闭是否成功结果
     */
    @SneakyThrows
    public static Boolean closeBleConnection(DeviceManager manager, String nodeId) {
        // Needs the read lock held by the caller; disconnectBle provides it.
        if (manager.service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        LOG.info(TAG, "closeBleConnection: " + HwReflectUtil.maskToken(nodeId));
        Bundle bundle = new Bundle();
        // The node id is the value of the request key, with no nested Bundle, unlike
        // createBleConnection.
        bundle.putString("closeBleConnection", nodeId);
        manager.service.sendBundle(bundle);
        return bundle.getBoolean("closeBleConnectionResult");
    }

    /**
     * Unboxes the result of closeBleConnection under the read lock.
     */
    final boolean disconnectBle(String nodeId) throws DeviceException {
        return (Boolean) runReadLockedSupplier(() -> closeBleConnection(this, nodeId));
    }

    /**
     * A DeviceException thrown by the action passes through unchanged. A RemoteException becomes
     * REMOTE_EXCEPTION, and the lock is released either way.
     */
    private void runReadLockedAction(RemoteAction action) throws DeviceException {
        lock.readLock().lock();
        try {
            action.run();
        } catch (RemoteException ex) {
            // 此处将dms抛RemoteException下抛
            LOG.error(TAG, "catch a remote Exception:" + ex.getMessage());
            throw new DeviceException(ErrorCode.REMOTE_EXCEPTION, "remote exception");
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Clearing serviceVersion along with service makes getInitStatus query the version again after
     * a reconnect.
     */
    public static void reset(DeviceManager manager) {
        manager.service = null;
        manager.serviceVersion = 0;
    }

    /**
     * All three executeXxxControl methods go through here, so each one is subject to the debug
     * guard.
     */
    private Map sendControlRequest(DeviceControlRequest request) throws DeviceException {
        if (DebugSwitch.isEnabled() && mainThreadCheckStatus.get()) {
            throw new DeviceException(ErrorCode.NOT_ALLOW_IN_MAIN_THREAD_ERROR,
                    "NOT_ALLOW_IN_MAIN_THREAD_ERROR");
        }
        // The cast trusts that executeControl returns the service's action map.
        return (Map) runReadLockedSupplier(() -> executeControl(this, request));
    }

    /**
     * Same conversion and lock rules as runReadLockedAction, but it returns the supplier's value
     * as an Object for the caller to cast.
     */
    private Object runReadLockedSupplier(RemoteSupplier supplier) throws DeviceException {
        lock.readLock().lock();
        try {
            return supplier.get();
        } catch (RemoteException ex) {
            // 此处将dms抛RemoteException下抛
            LOG.error(TAG, "catch a remote Exception:" + ex.getMessage());
            throw new DeviceException(ErrorCode.REMOTE_EXCEPTION, "remote exception");
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Used by the three updateProperty methods. The guard runs before the lock, and updateDevice
     * has already turned remote failures into DeviceException.
     */
    private void executeUpdate(DeviceUpdateRequest updateRequest) throws DeviceException {
        if (DebugSwitch.isEnabled() && mainThreadCheckStatus.get()) {
            throw new DeviceException(ErrorCode.NOT_ALLOW_IN_MAIN_THREAD_ERROR,
                    "NOT_ALLOW_IN_MAIN_THREAD_ERROR");
        }

        runReadLockedAction(() -> updateDevice(this, updateRequest));
    }

    /**
     * Every argument must be present and the list non-empty; the properties are added under one
     * service instance id.
     */
    final void updatePropertyList(String nodeId,
                                  String instanceId,
                                  List<Property> properties)
            throws DeviceException {
        if (TextUtils.isEmpty(nodeId)
                || TextUtils.isEmpty(instanceId)
                || properties == null
                || properties.isEmpty()) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        DeviceUpdateRequest.UpdateRequestBuilder builder =
                new DeviceUpdateRequest.UpdateRequestBuilder(nodeId, context.getPackageName());
        builder.addProperties(instanceId, properties);
        executeUpdate(builder.build());
    }

    /**
     * The map is copied into the request as a whole, with no check on individual entries.
     */
    final void updatePropertyMap(String nodeId, Map propertyMap)
            throws DeviceException {
        if (TextUtils.isEmpty(nodeId)
                || propertyMap == null
                || propertyMap.isEmpty()) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        DeviceUpdateRequest.UpdateRequestBuilder builder =
                new DeviceUpdateRequest.UpdateRequestBuilder(nodeId, context.getPackageName());
        builder.putAllProperties(propertyMap);
        executeUpdate(builder.build());
    }

    /**
     * Builds a request holding a single property for one service instance.
     */
    final void updateProperty(String nodeId,
                              String serviceInstanceId,
                              Property property)
            throws DeviceException {
        if (TextUtils.isEmpty(nodeId)
                || TextUtils.isEmpty(serviceInstanceId)
                || property == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        DeviceUpdateRequest.UpdateRequestBuilder builder =
                new DeviceUpdateRequest.UpdateRequestBuilder(nodeId, context.getPackageName());
        builder.addProperty(serviceInstanceId, property);
        executeUpdate(builder.build());
    }

    /**
     * Turns the debug guard off for this manager for good; nothing sets the flag back to true
     * after construction.
     */
    public final void disableMainThreadCheck() {
        mainThreadCheckStatus.set(false);
        LOG.info(TAG, "MainThreadCheckStatus Changed to false");
    }

    /**
     * 释放
     */
    public static void release(DeviceManager manager) {
        // Clears the watcher's executor and then stops it with the current service reference,
        // which may already be null.
        DeviceWatcher watcher = manager.sessionManager;
        watcher.setExecutorService(null);
        watcher.stop(manager.service);
    }

    /**
     * 查询产品的编码类型
     *
     * @param prodId 产品Id
     * @return 编码类型
     */
    @SneakyThrows
    public static Integer getEncodeType(DeviceManager manager, String prodId) {
        // This is the only static helper that checks the debug guard itself, so the check runs
        // while the read lock is held.
        if (DebugSwitch.isEnabled() && manager.mainThreadCheckStatus.get()) {
            throw new DeviceException(ErrorCode.NOT_ALLOW_IN_MAIN_THREAD_ERROR,
                    "NOT_ALLOW_IN_MAIN_THREAD_ERROR");
        }
        if (manager.service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        Bundle bundle = new Bundle();
        // The product id is sent under one key, and the integer reply is read under a second key.
        bundle.putString("getEncodeTypeValue", prodId);
        manager.service.queryBundle(bundle);
        // Reads 0 when the service writes no result.
        int result = bundle.getInt("getEncodeTypeValueResult");
        LOG.info(TAG, "getEncodeTypeValue: prodId: " + prodId + ", result: " + result);
        return result;
    }

    /**
     * Unboxes the helper's Integer, which is never null because it comes from getInt.
     */
    final int queryEncodeType(String prodId) throws DeviceException {
        return (Integer) runReadLockedSupplier(() -> getEncodeType(this, prodId));
    }

    /**
     * Lets the lambdas passed to runReadLockedAction throw both checked exceptions, so the wrapper
     * can catch RemoteException.
     */
    interface RemoteAction {
        void run() throws RemoteException, DeviceException;
    }

    /**
     * Value-returning counterpart of RemoteAction, used by runReadLockedSupplier.
     */
    interface RemoteSupplier {
        Object get() throws RemoteException, DeviceException;
    }

    /**
     * 平台连接状态
     */
    public interface ConnectionListener {
        /**
         * 回调函数 连接状态
         */
        void onConnected();

        /**
         * 回调函数 断开连接状态
         */
        void onDisconnected();
    }

    /**
     * 回调函数
     */
    public interface OnDisconnectListener {
        /**
         * 回调函数
         */
        void onServiceReady();
    }
}
