// Stand-in for the device-manager service (DMS) of the phone's connect app (package com.hihonor.iconnect,
// bound by action com.hihonor.devicemanager.CLOUD_DEVICE_MANAGER_SERVICE). A run registers it as that
// service. It lives in the client's process, so asInterface hands it out as is and it answers each request
// by writing into it. It keeps the devices and profile properties it is given or sent, and the service profiles
// an app's profile service hands it, with the connection properties the DMS keeps for each business.
package com.hihonor.devicemanager;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.devicemanager.device.CharacteristicReadRequest;
import com.hihonor.devicemanager.device.CharacteristicWriteRequest;
import com.hihonor.devicemanager.device.DeviceControlRequest;
import com.hihonor.devicemanager.device.DeviceGetRequest;
import com.hihonor.devicemanager.device.DeviceUnwatchRequest;
import com.hihonor.devicemanager.device.DeviceUpdateRequest;
import com.hihonor.devicemanager.device.DeviceWakeUpRequest;
import com.hihonor.devicemanager.device.DeviceWatchRequest;
import com.hihonor.devicemanager.device.EventGetRequest;
import com.hihonor.devicemanager.device.IDeviceManager;
import com.hihonor.devicemanager.device.PropertyGetRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManagerServiceStandIn extends Binder implements IDeviceManager {
    public static final String PACKAGE_NAME = "com.hihonor.iconnect";
    public static final String ACTION = "com.hihonor.devicemanager.CLOUD_DEVICE_MANAGER_SERVICE";

    private final String localNodeId;
    /** Devices by udid. */
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** nodeId, then service id, then property id. */
    private final Map<String, Map<String, Map<String, Property>>> properties = new ConcurrentHashMap<>();
    private final Set<IBinder> watchers = ConcurrentHashMap.newKeySet();

    public DeviceManagerServiceStandIn(String localNodeId) {
        this.localNodeId = localNodeId;
        attachInterface(this, "com.hihonor.devicemanager.device.IDeviceManager");
    }

    /** Adds a remote device known under udid, with its name as its deviceInfo/devName property. */
    public void addDevice(String udid, String nodeId, String name, DeviceProductType type) {
        Device device = new Device(nodeId);
        device.deviceName = name;
        device.deviceProductType = type;
        devices.put(udid, device);
        putProperty(nodeId, "deviceInfo", new Property("devName", name));
    }

    public void putProperty(String nodeId, String serviceId, Property property) {
        properties.computeIfAbsent(nodeId, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(serviceId, k -> new ConcurrentHashMap<>())
                .put(property.getPropertyId(), property);
    }

    /** The value a property of the local device holds, or null. */
    public Object getLocalPropertyValue(String serviceId, String propertyId) {
        Map<String, Property> service = properties.getOrDefault(localNodeId, Map.of()).get(serviceId);
        Property property = service == null ? null : service.get(propertyId);
        return property == null ? null : property.getPropertyValue();
    }

    /**
     * Asks an app's profile service (IServiceProvider, code 1) for its default service profiles and keeps them as the
     * local device's. A business profile also holds what the DMS's business model keeps beside the app's properties
     * (the control centre's ServiceInfo and HnBusinessInfo read them): the connection's physical and business connect
     * types, 0 until the app writes them.
     */
    public List<Service> fetchDefaultServices(IBinder provider) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.hihonor.devicemanager.device.IServiceProvider");
            data.writeTypedList(new ArrayList<Service>());
            provider.transact(1, data, reply, 0);
            reply.readException();
            List<Service> services = reply.createTypedArrayList(Service.CREATOR);
            for (Service service : services) {
                putProperty(localNodeId, service.getServiceId(), new Property("physicalConnectType", 0));
                putProperty(localNodeId, service.getServiceId(), new Property("businessConnectType", 0));
                for (Property property : service.getProperties().values()) {
                    putProperty(localNodeId, service.getServiceId(), property);
                }
            }
            return services;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public boolean isWatched() {
        return !watchers.isEmpty();
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public Device getLocalDevice() {
        return new Device(localNodeId);
    }

    @Override
    public ArrayList getDevices(DeviceGetRequest request) {
        ArrayList<Device> result = new ArrayList<>();
        String devId = request.getFilter() == null ? null : request.getFilter().getDevId();
        for (Map.Entry<String, Device> entry : devices.entrySet()) {
            if (devId == null || devId.equals(entry.getKey())) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    @Override
    public void getProperty(PropertyGetRequest request) {
        Map<String, Map<String, Property>> node = properties.getOrDefault(request.getNodeId(), Map.of());
        Map<String, List<Property>> result = new ConcurrentHashMap<>();
        for (Object item : request.getRequestParams().entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Map<String, Property> service = node.get((String) entry.getKey());
            if (service == null) {
                continue;
            }
            List<Property> found = new ArrayList<>();
            List wanted = (List) entry.getValue();
            for (Property property : service.values()) {
                if (wanted == null || wanted.isEmpty() || wanted.contains(property.getPropertyId())) {
                    found.add(new Property(property.getPropertyId(), property.getPropertyValue()));
                }
            }
            result.put((String) entry.getKey(), found);
        }
        request.setGetResult(result);
    }

    @Override
    public void updateDevice(DeviceUpdateRequest request) {
        for (Object item : request.getSvcIdProperties().entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            for (Object property : (List) entry.getValue()) {
                Property given = (Property) property;
                putProperty(request.getNodeId(), (String) entry.getKey(),
                        new Property(given.getPropertyId(), given.getPropertyValue()));
            }
        }
        request.setErrorCode(ErrorCode.SUCCESS);
    }

    @Override
    public void watchDevice(DeviceWatchRequest request) {
        watchers.add(request.getCallback());
    }

    @Override
    public void unwatchDevice(DeviceUnwatchRequest request) {
        watchers.remove(request.getCallback());
    }

    @Override
    public void queryBundle(Bundle bundle) {
        if (bundle.containsKey("checkServiceUsableKey")) {
            bundle.putBoolean("checkServiceUsableKey", true);
        }
        if (bundle.containsKey("serviceVersionKey")) {
            Bundle version = new Bundle();
            version.putInt("serviceVersionValue", 1);
            bundle.putBundle("serviceVersionKey", version);
        }
        String udid = bundle.getString("getDeviceByUdidKey");
        if (udid != null && devices.containsKey(udid)) {
            bundle.putParcelable("getDeviceByUdidValue", devices.get(udid));
        }
    }

    @Override
    public void sendBundle(Bundle bundle) {
    }

    @Override
    public void controlDevice(DeviceControlRequest request) {
    }

    @Override
    public void wakeUpDevice(DeviceWakeUpRequest request) {
    }

    @Override
    public ProductModel getProductModel(String deviceType, String deviceModel) {
        return null;
    }

    @Override
    public void getEvents(EventGetRequest request) {
    }

    @Override
    public void writeCharacteristic(CharacteristicWriteRequest request) {
    }

    @Override
    public void readCharacteristic(CharacteristicReadRequest request) {
    }
}
