package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.listeners.BleObserver;
import app.listeners.DevicePropertyObserver;
import app.listeners.EventListener;
import app.listeners.PlaybackListener;
import app.listeners.ProgressListener;
import zenravik.util.Logger;
import app.keys.HwReflectUtil;

import com.hihonor.devicemanager.notification.OnlineStatusChangeInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A parcelable handle on one remote device, keyed by nodeId. Almost every operation forwards to
 * the manager with that nodeId. The manager is never parceled, so a Device rebuilt from a Parcel
 * or made with Device(String) has a null manager. Only getAllReportedServices and getDeviceName
 * check for that.
 */
public class Device implements Parcelable {
    private static final Logger LOG = Logger.getInstance();

    public enum CmdEncodeType {
        PROFILE_JSON,
        PROFILE_TLV,
        BLE_RAW,
        UNKNOWN
    }

    private static final String TAG = "Device";

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    DeviceManager manager;

    DeviceProductType deviceProductType;

    /**
     * Resolved lazily from the product index by getCmdEncodeType and isStandardProfileDev. UNKNOWN
     * means not resolved yet, or the lookup failed, so the next call tries again. It is not
     * parceled and must be resolved again after unparceling.
     */
    CmdEncodeType cmdEncodeType = CmdEncodeType.UNKNOWN;

    String nodeId;

    String cloudId;

    int devType;

    String prodId;

    String deviceName;

    List onlineTypes;

    String partnerId;

    OnlineStatus onlineStatus;

    String blePairInfo;

    SecurityLevel securityLevel;

    int role;

    /**
     * Defaults use empty strings rather than null, so string getters return "" until set. Status
     * starts Offline, security level SL3 and role 0.
     */
    Device() {
        nodeId = "";
        cloudId = "";
        prodId = "";
        partnerId = "";
        deviceName = "";
        devType = 0;
        onlineTypes = new ArrayList();
        onlineStatus = OnlineStatus.Offline;
        blePairInfo = "";
        securityLevel = SecurityLevel.SL3;
        role = 0;
    }

    /**
     * Maps the product's encode value to the command encode type; other values leave it unchanged.
     */
    private void changeCmdTypeByEncodeValue(int profileEncodeValue) {
        // Maps 0 to JSON, 1 to TLV, 2 to BLE_RAW and -1 to UNKNOWN. Only 1 and 2 also set
        // deviceProductType. Case 0, case -1 and any other value leave the product type as it was.
        switch (profileEncodeValue) {
            case 0:
                cmdEncodeType = CmdEncodeType.PROFILE_JSON;
                break;
            case 1:
                cmdEncodeType = CmdEncodeType.PROFILE_TLV;
                deviceProductType = DeviceProductType.SelfProducedBleDevice;
                break;
            case 2:
                cmdEncodeType = CmdEncodeType.BLE_RAW;
                deviceProductType = DeviceProductType.TripartiteBleDevice;
                break;
            case -1:
                cmdEncodeType = CmdEncodeType.UNKNOWN;
                break;
        }
    }

    Device(DeviceManager manager, String nodeId) {
        this();
        this.manager = manager;
        this.nodeId = nodeId;
    }

    public Device(String nodeId) {
        this();
        this.nodeId = nodeId;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so both methods must change
     * together. Role, cmdEncodeType and manager are not in the parcel and keep their constructor
     * defaults.
     */
    protected Device(Parcel in) {
        this();
        nodeId = in.readString();
        cloudId = in.readString();
        devType = in.readInt();
        prodId = in.readString();
        deviceName = in.readString();
        deviceProductType = in.readParcelable(getClass().getClassLoader());
        onlineTypes = in.readArrayList(getClass().getClassLoader());
        onlineStatus = in.readParcelable(getClass().getClassLoader());
        blePairInfo = in.readString();
        securityLevel = in.readParcelable(getClass().getClassLoader());
        partnerId = in.readString();
    }

    /**
     * Checks the link status of the device to the cloud.
     * 
     * @return {@link ErrorCode} indicates the cloud connection status.
     */
    public ErrorCode checkCloudLinkStatus() throws DeviceException {
        return manager.getCloudLinkStatus(nodeId);
    }

    /**
     * Triggers devices to disconnect from BLE.
     * 
     * @return true if the operation succeeded, otherwise false.
     * 
     * @throws DeviceException if the device is standard profile device or disconnect fails.
     */
    @Deprecated
    public boolean closeBleConnection() throws DeviceException {
        // BLE calls are allowed only for BLE_RAW devices. An UNKNOWN type also counts as standard
        // profile here, so a device whose product lookup failed is rejected too.
        if (isStandardProfileDev()) {
            throw new DeviceException(ErrorCode.UNSUPPORT_ERROR, "device is not tripartite ble device.");
        }
        // Returns whatever the manager reports and logs it. This method never throws on a false
        // result.
        boolean zero = manager.disconnectBle(nodeId);
        LOG.info(TAG, "closeBleConnection: result: " + zero);
        return zero;
    }

    /**
     * Triggers devices to disconnect.
     * 
     * @return true if the operation succeeded, otherwise false.
     * 
     * @throws DeviceException if disconnect fails.
     */
    public boolean closeDeviceConnection() throws DeviceException {
        boolean zero = manager.disconnectBle(nodeId);
        LOG.info(TAG, "closeDeviceConnection: result: " + zero);
        return zero;
    }

    @Deprecated
    public boolean createBleConnection(List list) throws DeviceException {
        if (isStandardProfileDev()) {
            throw new DeviceException(ErrorCode.UNSUPPORT_ERROR, "device is not tripartite ble device.");
        }
        // A null list passes validation and is forwarded as null. An empty list also passes,
        // because there is nothing to reject.
        if (!isNotifyCharacteristicsValid(list)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        boolean zero = manager.connectBle(nodeId, list);
        LOG.info(TAG, "createBleConnection: result: " + zero);
        return zero;
    }

    /**
     * Triggers devices to establish connection.
     */
    public boolean createDeviceConnection(List list) throws DeviceException {
        // Same guards and call as createBleConnection. The no-argument overload does the opposite
        // and is allowed only for standard profile devices.
        if (isStandardProfileDev()) {
            throw new DeviceException(ErrorCode.UNSUPPORT_ERROR, "device is not tripartite ble device.");
        }
        if (!isNotifyCharacteristicsValid(list)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        boolean zero = manager.connectBle(nodeId, list);
        LOG.info(TAG, "createDeviceConnection: result: " + zero);
        return zero;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Controls a service on a device.
     * 
     * @exception DeviceException thrown when fail
     */
    public Action doAction(String serviceId, Action action) throws DeviceException {
        if (TextUtils.isEmpty(serviceId) || action == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        return manager.executeAction(nodeId, serviceId, action);
    }

    /**
     * Controls multiple actions on a service.
     * 
     * @exception DeviceException thrown when fail
     */
    public List doActions(String serviceId, List actionList) throws DeviceException {
        // A null or empty action list is rejected here, before the manager is called.
        if (TextUtils.isEmpty(serviceId) || actionList == null || actionList.isEmpty()) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        return manager.executeListControl(nodeId, serviceId, actionList);
    }

    /**
     * 获取设备所属用户账号哈希
     * 
     * @return account hash
     */
    public String getAccountHash() {
        return manager.getAccountHash(nodeId);
    }

    /**
     * 获取设备的上报属性（服务质量）
     * 
     * @return service quality list
     * @exception DeviceException thrown when fail
     */
    public List getAllReportedServices() throws DeviceException {
        DeviceManager manager = this.manager;
        // With no manager this returns an empty list instead of throwing, unlike getAllService.
        if (manager == null) {
            return new ArrayList();
        }
        // The last argument of fetchPropertyMap and the DeviceListUpdater mode are the only
        // differences from getAllService.
        Map propertyMap = manager.getIProfileValues(nodeId, Collections.emptyMap(), 1);
        ArrayList srvQuality = new ArrayList();
        // Each map entry is turned into a list element by DeviceListUpdater. An empty map gives an
        // empty list.
        propertyMap.forEach(new DeviceListUpdater(1, srvQuality));
        return srvQuality;
    }

    /**
     * 获取设备中可控制的属性
     * 
     * @return service list
     * @exception DeviceException thrown when fail
     */
    public List getAllService() throws DeviceException {
        Map propertyMap = manager.getIProfileValues(nodeId, Collections.emptyMap(), 0);
        ArrayList srv = new ArrayList();
        propertyMap.forEach(new DeviceListUpdater(0, srv));
        return srv;
    }

    /**
     * 获取端侧BLE设备的pairInfo
     */
    public String getBlePairInfo() {
        return blePairInfo;
    }

    /**
     * 获取Device所属的CloudId
     */
    public String getCloudId() {
        return cloudId;
    }

    /**
     * Get device cmd encode type.
     */
    public CmdEncodeType getCmdEncodeType() {
        // On a failed lookup the error is logged and UNKNOWN is returned. No exception reaches the
        // caller.
        if (cmdEncodeType == CmdEncodeType.UNKNOWN) {
            try {
                int productIndex = manager.queryEncodeType(prodId);
                changeCmdTypeByEncodeValue(productIndex);
            } catch (DeviceException e) {
                LOG.error(TAG, "isBleTlvDev: catch exception: " + e.getMessage());
            }
        }
        LOG.info(TAG, "getCmdEncodeType: cmdEncodeType: " + cmdEncodeType + ", productType: " + deviceProductType
            );
        return cmdEncodeType;
    }

    /**
     * 获取Device类型
     */
    public int getDevType() {
        return devType;
    }

    /**
     * Obtain the device feature
     */
    public DeviceFeature getDeviceFeature() {
        DeviceManager manager = this.manager;
        String str = nodeId;
        String str2 = cloudId;
        return manager.getDeviceFeature(str, str2);
    }

    /**
     * Get the device name.
     */
    public String getDeviceName() {
        // Only a Device without a nodeId returns the locally stored name. Every other path reads
        // devName from the deviceInfo service.
        if (TextUtils.isEmpty(nodeId)) {
            LOG.info(TAG, "getDeviceName: nodeId is empty, return deviceName directly.");
            return deviceName;
        }
        DeviceManager deviceManager = manager;
        // An unbound Device returns "" here, not the stored deviceName.
        if (deviceManager == null) {
            return "";
        }
        String nodeId = this.nodeId;
        try {
            String str2 = "getDeviceName: nodeId: " + HwReflectUtil.maskToken(nodeId);
            LOG.info("DeviceManager", str2);
            List<Property> property = deviceManager.getCharacteristicInstanceList(nodeId, "deviceInfo", Collections.singletonList("devName"));
            boolean z = false;
            // Only the first returned property is used. A missing property or a non-String value
            // falls through to "".
            Property property2 = (property == null || property.isEmpty()) ? null : property.get(0);
            if (property2 != null && property2.getPropertyValue() instanceof String) {
                z = true;
            }
            if (z) {
                return (String) property2.getPropertyValue();
            }
            LOG.error("DeviceManager", "getDeviceName: invalid device name property");
        } catch (DeviceException e) {
            String str3 = "getDeviceName: catch exception: " + e.getLocalizedMessage();
            LOG.error("DeviceManager", str3);
        }
        return "";
    }

    /**
     * Obtain the product type
     */
    public DeviceProductType getDeviceProductType() {
        return deviceProductType;
    }

    /**
     * Get event
     * 
     * @exception DeviceException thrown when fail
     */
    public Event getEvent(String serviceId, String eventId) throws DeviceException {
        DeviceManager manager = this.manager;
        String str = nodeId;
        String str2 = "getEvent, invalid argument.";
        // Only serviceId is validated here. eventId is passed through to the manager unchecked.
        if (!HwReflectUtil.isAlphanumeric(serviceId)) {
            LOG.error("DeviceManager", str2);
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        List<Object> characteristicValues = manager.getCharacteristicValues(str, serviceId, Collections.singletonList(eventId));
        // No values gives null, not an exception. The first value is cast to Event, so any other
        // type throws ClassCastException.
        if (characteristicValues == null || characteristicValues.size() <= 0) {
            return null;
        }
        return (Event) characteristicValues.get(0);
    }

    /**
     * Obtains the service event value.
     * 
     * @param serviceId specifies the service ID.
     * @param eventList Obtains the list of service event values.
     * @return List Obtains the service event value.
     * @exception DeviceException thrown when fail
     */
    public List getEvents(String serviceId, List eventList) throws DeviceException {
        DeviceManager manager = this.manager;
        String str = nodeId;
        return manager.getCharacteristicValues(str, serviceId, eventList);
    }

    /**
     * Obtains the current device node ID.
     * 
     * @return Node ID of the current device
     */
    public String getNodeId() {
        return nodeId;
    }

    /**
     * 获取设备在线状态
     * 
     * @return 设备是否在线
     */
    public OnlineStatus getOnlineStatus() {
        return onlineStatus;
    }

    /**
     * 获取设备的在线类型
     * 
     * @return 设备的在线类型列表
     */
    public List getOnlineType() {
        return onlineTypes;
    }

    /**
     * 获取partnerId
     */
    public String getPartnerId() {
        return partnerId;
    }

    /**
     * 获取Device所属的ProdId
     */
    public String getProdId() {
        return prodId;
    }

    /**
     * 获取设备对应的ProductModel
     */
    public ProductModel getProductModel() throws DeviceException {
        return manager.getProductModelByNodeId(nodeId);
    }

    /**
     * Obtains the value of a device property (service feature).
     * 
     * @param serviceId The specific service ID information is provided in the device product model.
     * @param propertyId The specific property ID information is provided in the device product model.
     * @return Service feature.
     * @exception DeviceException thrown when fail
     */
    public Property getProperty(String serviceId, String propertyId) throws DeviceException {
        boolean valid;
        DeviceManager manager;
        String nodeId;
        String errMsg = "getProperty, invalid argument.";
        if (TextUtils.isEmpty(this.nodeId) || !HwReflectUtil.isAlphanumeric(serviceId)) {
            LOG.error("Device", errMsg);
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        // propertyId must be non-empty, at most 64 characters and only ASCII letters and digits.
        // For example "power1" passes, while "power-1" and a 65-character id fail.
        if (TextUtils.isEmpty(propertyId) || propertyId.length() > 64 || !Pattern.matches("[A-Za-z0-9]*", propertyId)) {
            valid = false;
        } else {
            valid = true;
        }
        if (!valid) {
            LOG.error("Device", errMsg);
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        manager = this.manager;
        nodeId = this.nodeId;
        List<Property> property = manager.getCharacteristicInstanceList(nodeId, serviceId, Collections.singletonList(propertyId));
        // Returns the first value, or null if the manager returns null or an empty list.
        return (property == null || property.isEmpty()) ? null : property.get(0);
    }

    /**
     * 获取设备上报属性（服务质量）
     * 
     * @return service quality map
     * @exception DeviceException thrown when fail
     */
    public Map getReportedServices() throws DeviceException {
        // Collects the reported list into a map. Because a merge function is supplied, a duplicate
        // key is merged instead of making toMap throw IllegalStateException.
        return (Map) getAllReportedServices().stream().collect(Collectors.toMap(new SwitchFunction(5),
            new SwitchFunction(6), new MergeFunction(1)));
    }

    /**
     * 返回设备角色
     */
    public int getRole() {
        return role;
    }

    /**
     *  Obtains the security level.
     * 
     * @return Security Level
     */
    public SecurityLevel getSecurityLevel() {
        return securityLevel;
    }

    /**
     * Get the device service with all property.
     * 
     * @exception DeviceException thrown when fail
     */
    public Service getService(String serviceId) throws DeviceException {
        // An empty property-id list is passed here. A null result from the manager gives a null
        // Service, while an empty list gives a Service with no properties.
        List<Property> property = manager.getCharacteristicInstanceList(nodeId, serviceId, new ArrayList());
        if (property == null) {
            return null;
        }
        Service service = new Service(serviceId);
        service.setProperties(property);
        return service;
    }

    /**
     * 获取所有可控制的属性
     * 
     * @return Controllable attribute
     * @exception DeviceException thrown when fail
     */
    public Map getServices() throws DeviceException {
        // Like getReportedServices, a merge function is supplied so duplicate keys do not throw.
        return (Map) getAllService().stream().collect(Collectors.toMap(new SwitchFunction(3),
            new SwitchFunction(4), new MergeFunction(0)));
    }

    /**
     * Obtains the UDID of a device
     * 
     * @return UDID
     */
    public String getUdid() throws DeviceException {
        return manager.getUdidByNodeId(nodeId);
    }

    /**
     * 是否亮屏
     * 
     * @return boolean
     */
    public boolean isScreenOn() throws DeviceException {
        return manager.isDeviceScreenOn(nodeId);
    }

    /**
     * 判断是否是标准profile设备
     */
    public boolean isStandardProfileDev() {
        // Resolves the encode type lazily, the same way getCmdEncodeType does. Errors are logged,
        // not thrown.
        if (cmdEncodeType == CmdEncodeType.UNKNOWN) {
            try {
                int productIndex = manager.queryEncodeType(prodId);
                changeCmdTypeByEncodeValue(productIndex);
            } catch (DeviceException e) {
                LOG.error(TAG, "isStandardProfileDev: catch exception: " + e.getMessage());
            }
        }
        LOG.info(TAG, "isStandardProfileDev: cmdEncodeType: " + cmdEncodeType + ", productType: " + deviceProductType
            );
        // Anything other than BLE_RAW, including UNKNOWN, is treated as standard profile.
        return cmdEncodeType != CmdEncodeType.BLE_RAW;
    }

    /**
     * 读取端侧BLE设备单个特征值。
     * 
     * @param characteristic Characteristic.
     * @return RemoteFuture
     */
    public RemoteFuture readCharacteristic(Characteristic characteristic) throws DeviceException {
        if (isStandardProfileDev()) {
            throw new DeviceException(ErrorCode.UNSUPPORT_ERROR, "device is not tripartite ble device.");
        }
        // Reads are allowed only on characteristics of TYPE_READ. Notify, indicate and write types
        // are rejected.
        if (characteristic == null || characteristic.uuidType != Characteristic.TYPE_READ) {
            LOG.error(TAG, "readCharacteristic: invalid argument");
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        return manager.readCharacteristicValue(nodeId, characteristic);
    }

    /**
     * Registers the BLE observer.
     * 
     * @exception DeviceException Thrown when fail
     */
    public void registerBleObserver(BleObserver listener) throws DeviceException {
        // BLE observers need a BLE_RAW device. The type check runs before the null-listener check,
        // so a standard profile device gets UNSUPPORT_ERROR even for a null listener.
        if (isStandardProfileDev()) {
            throw new DeviceException(ErrorCode.UNSUPPORT_ERROR, "device is not tripartite ble device.");
        }
        if (listener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        manager.registerCharacteristicListener(nodeId, listener);
    }

    /**
     * 注册监听Device的在线状态
     */
    public void registerDeviceOnlineStatusObserver(EventListener listener,
        OnlineStatusChangeInfo.NotificationMatchType matchType) throws DeviceException {
        if (listener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        manager.registerOnlineStatusListener(nodeId, listener, matchType);
    }

    /**
     * Register the callback listener for device Base Model property change.
     */
    public void registerDeviceProfileObserver(PlaybackListener listener) throws DeviceException {
        if (listener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        manager.registerPropertyChangeListener(nodeId, listener);
    }

    /**
     * Subscribe to data changes of a service of the device with specified property.
     * 
     * @param serviceId The service id information is provided in the device product model.
     * @exception DeviceException thrown when fail.
     */
    public void registerDevicePropertyObserver(String serviceId, String propertyId,
        DevicePropertyObserver listener) throws DeviceException {
        if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(propertyId) || listener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        manager.registerPropertyListener(nodeId, serviceId, propertyId, listener);
    }

    /**
     * Subscribe to data changes of a service of the device.
     * 
     * @param serviceId The service id information is provided in the device product model.
     * @exception DeviceException thrown when fail.
     */
    public void registerDeviceServiceObserver(String serviceId, ProgressListener listener) throws DeviceException {
        if (TextUtils.isEmpty(serviceId) || listener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        manager.registerActionListener(nodeId, serviceId, listener);
    }

    /**
     * Modifies the device name
     * 
     * @param deviceName Device name
     * @return true if set device name succeeded
     */
    public boolean setDeviceName(String deviceName) throws DeviceException {
        boolean result;
        // The limit is 31 bytes in UTF-8, not 31 characters. Ten CJK characters at 3 bytes each
        // make 30 bytes and pass, eleven make 33 and fail. "abc" is 3 bytes.
        if (TextUtils.isEmpty(deviceName) || deviceName.getBytes(StandardCharsets.UTF_8).length > 31) {
            result = false;
        } else {
            result = true;
        }
        if (result) {
            Property property = new Property("devName", deviceName);
            // Writes devName to the deviceInfo service, the same place getDeviceName reads from.
            // The locally stored deviceName field is not updated.
            manager.updateProperty(nodeId, "deviceInfo", property);
            return true;
        } else {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "devName invalid");
        }
    }

    /**
     * 修改指定服务的多项属性
     * 
     * @param serviceId Service ID
     * @param propertyList Service attribute list
     */
    public void setProperties(String serviceId, List propertyList) throws DeviceException {
        // An empty property list is rejected rather than sent as a no-op update.
        if (TextUtils.isEmpty(serviceId) || propertyList == null || propertyList.isEmpty()) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        manager.updatePropertyList(nodeId, serviceId, propertyList);
    }

    /**
     * Modifies the service attribute.
     * 
     * @param serviceId Service ID
     * @param property Service attribute
     */
    public void setProperty(String serviceId, Property property) throws DeviceException {
        if (TextUtils.isEmpty(serviceId) || property == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        manager.updateProperty(nodeId, serviceId, property);
    }

    /**
     * Cancels the BLE observer.
     * 
     * @exception DeviceException thrown when fail
     */
    public void unregisterBleObserver(BleObserver listener) throws DeviceException {
        if (isStandardProfileDev()) {
            throw new DeviceException(ErrorCode.UNSUPPORT_ERROR, "device is not tripartite ble device.");
        }
        if (listener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        manager.unregisterCharacteristicListener(nodeId, listener);
    }

    /**
     * 取消监听Device的在线状态
     */
    public void unregisterDeviceOnlineStatusObserver(EventListener listener) throws DeviceException {
        if (listener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        manager.unregisterOnlineStatusListener(nodeId, listener);
    }

    /**
     * Cancel the callback listener for device base model property change.
     */
    public void unregisterDeviceProfileObserver(PlaybackListener listener) throws DeviceException {
        if (listener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        manager.unregisterPropertyChangeListener(nodeId, listener);
    }

    /**
     * Unsubscribe to data changes of a service of the device with specified property.
     * 
     * @param serviceId The service id information is provided in the device product model.
     * @exception DeviceException thrown when fail.
     */
    public void unregisterDevicePropertyObserver(String serviceId, String propertyId,
        DevicePropertyObserver listener) throws DeviceException {
        if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(propertyId) || listener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        manager.unregisterPropertyListener(nodeId, serviceId, propertyId, listener);
    }

    /**
     * Unsubscribe to data changes of a service of the device.
     * 
     * @param serviceId The service id information is provided in the device product model.
     * @exception DeviceException thrown when fail.
     */
    public void unregisterDeviceServiceObserver(String serviceId, ProgressListener listener) throws DeviceException {
        if (TextUtils.isEmpty(serviceId) || listener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        manager.unregisterActionListener(nodeId, serviceId, listener);
    }

    /**
     * 唤醒指定设备
     */
    public Future wakeUp() throws DeviceException {
        return manager.wakeUp(nodeId);
    }

    /**
     * Write the specified characteristic of BLE.
     * 
     * @param value value is cmd data.
     * @return ErrorCode wraps error code.
     * @exception DeviceException thrown when fail
     */
    public ErrorCode writeCharacteristic(Characteristic characteristic, byte[] value) throws DeviceException {
        if (isStandardProfileDev()) {
            throw new DeviceException(ErrorCode.UNSUPPORT_ERROR, "device is not tripartite ble device.");
        }
        // Writes need a characteristic of TYPE_WRITE or TYPE_WRITE_NO_RESP and a non-empty
        // payload. A null or zero-length value is rejected.
        if (characteristic == null || (characteristic.uuidType != Characteristic.TYPE_WRITE && characteristic.uuidType != Characteristic.TYPE_WRITE_NO_RESP) || value == null || value.length == 0) {
            LOG.error(TAG, "writeCharacteristic: invalid argument");
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        return manager.writeCharacteristic(nodeId, characteristic, value);
    }

    /**
     * The write order must match the Parcel constructor. Role, cmdEncodeType and manager are not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nodeId);
        dest.writeString(cloudId);
        dest.writeInt(devType);
        dest.writeString(prodId);
        dest.writeString(deviceName);
        dest.writeParcelable(deviceProductType, 0);
        // writeList is paired with readArrayList on the reading side, so the element types must be
        // parcelable values.
        dest.writeList(onlineTypes);
        dest.writeParcelable(onlineStatus, 0);
        dest.writeString(blePairInfo);
        dest.writeParcelable(securityLevel, 0);
        dest.writeString(partnerId);
    }

    /**
     * Get the event value of some serviceId.
     * 
     * @return serviceId to event map
     * @exception DeviceException thrown when fail
     */
    public Map getEvents(Map events) throws DeviceException {
        return manager.getEventValues(nodeId, events);
    }

    /**
     * Obtains services of devices with specified IDs.
     * 
     * @return List of services
     * @exception DeviceException thrown when fail.
     */
    public List getServices(List serviceIdList) throws DeviceException {
        if (serviceIdList == null || serviceIdList.isEmpty()) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "service id list cannot be null or empty.");
        }
        // Each requested serviceId maps to an empty property list. Duplicate ids collapse to one
        // HashMap key.
        HashMap deviceInfo = new HashMap();
        // This is an unchecked cast, so a non-String element throws ClassCastException while
        // iterating.
        for (String serviceId : (List<String>) serviceIdList) {
            deviceInfo.put(serviceId, new ArrayList());
        }
        Map recv = manager.getIProfileValues(nodeId, deviceInfo, 0);
        ArrayList service = new ArrayList();
        recv.forEach(new DeviceListUpdater(2, service));
        return service;
    }

    /**
     * Controls multiple actions on multiple services.
     * 
     * @return action & remote entity map
     * @exception DeviceException thrown when fail
     */
    public Map doActions(Map serviceMap) throws DeviceException {
        // A null map is rejected, but an empty map is passed on to the manager, unlike
        // setProperties(Map).
        if (serviceMap == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        return manager.executeMapControl(nodeId, serviceMap);
    }

    /**
     * Modifies multiple property for multiple serviceId
     */
    public void setProperties(Map profileInfo) throws DeviceException {
        if (profileInfo == null || profileInfo.isEmpty()) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        manager.updatePropertyMap(nodeId, profileInfo);
    }

    public boolean createDeviceConnection() throws DeviceException {
        // This overload is allowed only for standard profile devices. It passes a null
        // characteristic list, which is the reverse of the list overload.
        if (!isStandardProfileDev()) {
            throw new DeviceException(ErrorCode.UNSUPPORT_ERROR, "device is not standard profile device.");
        }
        boolean zero = manager.connectBle(nodeId, null);
        LOG.info(TAG, "createDeviceConnection: result: " + zero);
        return zero;
    }

    /**
     * Obtains the value of a device property (service feature).
     * 
     * @param serviceId The specific service ID information is provided in the device product model.
     * @param propertyList The specific property ID information is provided in the device product model.
     * @return List Obtains the value of a device property.
     * @exception DeviceException thrown when fail
     */
    public List getProperty(String serviceId, List propertyList) throws DeviceException {
        // Validates nodeId, serviceId and a non-empty list, but not each property id in it. The
        // single-id overload applies the 64-character alphanumeric rule to its id.
        if (TextUtils.isEmpty(nodeId) || !HwReflectUtil.isAlphanumeric(serviceId) || propertyList == null || propertyList.isEmpty()) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        return manager.getCharacteristicInstanceList(nodeId, serviceId, propertyList);
    }

    /**
     * Valid only when the map is non-empty and every value is a non-empty list. A single empty or
     * null list fails the whole map.
     */
    private boolean isSvcIdToPropertyIdMapValid(Map map) {
        if (map == null || map.isEmpty()) {
            return false;
        }
        boolean valid = true;
        // Values are cast to List, so a value of any other type throws ClassCastException.
        for (List list : (Collection<List>) map.values()) {
            if (list == null || list.isEmpty()) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * Get the property information of some serviceId, then you can show them to user. 
     * 
     * @param propertyMap serviceId to property list.
     * @return serviceId to property list
     * @exception DeviceException thrown when fail.
     */
    public Map getProperty(Map propertyMap) throws DeviceException {
        // The same fetchPropertyMap call as getAllService, but limited to the requested ids
        // instead of an empty map.
        if (TextUtils.isEmpty(nodeId) || !isSvcIdToPropertyIdMapValid(propertyMap)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "getProperty invalid argument");
        }
        return manager.getIProfileValues(nodeId, propertyMap, 0);
    }

    /**
     * A null list counts as valid and means no characteristics are given. An empty list is also
     * valid. Every element must be a notify or indicate characteristic, and a non-Characteristic
     * element throws ClassCastException.
     */
    private boolean isNotifyCharacteristicsValid(List list) {
        if (list == null) {
            return true;
        }
        for (Object obj : list) {
            int type = ((Characteristic) obj).uuidType;
            if (type != Characteristic.TYPE_NOTIFY && type != Characteristic.TYPE_INDICATE) {
                LOG.error(TAG, "isNotifyCharacteristicsValid: invalid characteristic type");
                return false;
            }
        }
        return true;
    }

    /**
     * Public static identity and keep-first helpers, shaped to fit Function and BinaryOperator
     * signatures. Each one forwards to a private body.
     */
    public static ServiceModel serviceModelIdentity(ServiceModel source) {
        return serviceModelIdentityBody(source);
    }

    public static Service reportedServiceIdentity(Service source) {
        return reportedServiceIdentityBody(source);
    }

    /**
     * Returns an empty map when the product model is not found. This toMap has no merge function,
     * so two service models with the same key throw IllegalStateException.
     */
    private Map getAllServiceModels() throws DeviceException {
        DeviceManager manager = this.manager;
        String str = prodId;
        ProductModel productModelById = manager.getProductModelByProdId(str);
        if (productModelById == null) {
            return Collections.emptyMap();
        }
        List serviceModelList = productModelById.getServiceModelList();
        return (Map) serviceModelList.stream().collect(Collectors.toMap(
            new SwitchFunction(1), new SwitchFunction(2)));
    }

    /**
     * Returns the first argument, so a merge keeps the entry seen first and drops the later one.
     */
    public static Service keepFirstReportedService(Service existing, Service ignored) {
        return keepFirstReportedServiceBody(existing, ignored);
    }

    public static Service serviceIdentity(Service source) {
        return serviceIdentityBody(source);
    }

    public static Service keepFirstService(Service existing, Service ignored) {
        return keepFirstServiceBody(existing, ignored);
    }

    private static ServiceModel serviceModelIdentityBody(ServiceModel source) {
        return source;
    }

    private static Service reportedServiceIdentityBody(Service source) {
        return source;
    }

    private static Service keepFirstReportedServiceBody(Service existing, Service ignored) {
        return existing;
    }

    private static Service serviceIdentityBody(Service source) {
        return source;
    }

    private static Service keepFirstServiceBody(Service existing, Service ignored) {
        return existing;
    }

    /**
     * Each add helper wraps a serviceId and its properties in a new Service and appends it to
     * target. All three bodies do the same thing.
     */
    public static void addReportedServiceEntry(List target, String serviceId, List properties) {
        addReportedServiceEntryBody(target, serviceId, properties);
    }

    public static void addServiceEntry(List target, String serviceId, List properties) {
        addServiceEntryBody(target, serviceId, properties);
    }

    public static void addServiceEntryFromList(List target, String serviceId, List properties) {
        addServiceEntryFromListBody(target, serviceId, properties);
    }

    private static void addReportedServiceEntryBody(List target, String serviceId, List properties) {
        Service service = new Service(serviceId);
        service.setProperties(properties);
        target.add(service);
    }

    private static void addServiceEntryBody(List target, String serviceId, List properties) {
        Service service = new Service(serviceId);
        service.setProperties(properties);
        target.add(service);
    }

    private static void addServiceEntryFromListBody(List target, String serviceId, List properties) {
        Service service = new Service(serviceId);
        service.setProperties(properties);
        target.add(service);
    }
}
