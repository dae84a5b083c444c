package app.devicemanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import brarito.ConnectCallback;
import brarito.DeviceMonitorService;

import com.hihonor.hwddmp.deviceinfo.IVerifyCallback;
import com.hihonor.hwddmp.discover.ConnectInfo;
import com.hihonor.hwddmp.discover.DeviceInfo;

import zenravik.util.Logger;

/**
 * Client of the nearby device-monitor service: verifies a found device, connects a verified one
 * and looks up its bus node and node properties.
 */
public final class DeviceManager {
    /** Package of the nearby device-monitor service. */
    public static final String SERVICE_PACKAGE = "com.hihonor.nearby";
    /** Action the device-monitor service is bound by. */
    public static final String SERVICE_ACTION = "com.hihonor.hwddmp.service.IDeviceMonitorService";

    private static final String TAG = "DeviceManager";
    private static final String PACKAGE_NAME = "com.hihonor.android.zenravik";
    private static final Logger LOGGER = Logger.getInstance();

    /**
     * Told when the device-monitor service is bound and when it goes away.
     */
    public interface ServiceListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    private final Context mContext;
    private final ServiceListener mListener;
    private volatile DeviceMonitorService mService;

    /** A connect asked for before the service was bound, made once it is. */
    private Runnable mPendingConnect;

    /** Whether the service connection is currently bound. */
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Runnable pending;
            synchronized (DeviceManager.this) {
                mService = DeviceMonitorService.DeviceMonitorServiceStub.asInterface(service);
                pending = mPendingConnect;
                mPendingConnect = null;
            }
            mListener.onServiceConnected();
            if (pending != null) {
                pending.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mListener.onServiceDisconnected();
        }
    };

    public DeviceManager(Context context, ServiceListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void bindMonitorService() {
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        boolean bound = false;
        try {
            bound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            synchronized (this) {
                if (bound) {
                    mBound = true;
                }
            }
        } catch (SecurityException e) {
            LOGGER.error(TAG, "bind device monitor service failed: " + e.getMessage());
        }
        LOGGER.info(TAG, "bind device monitor service " + bound);
    }

    /**
     * Unbinds the device-monitor service bound by bindMonitorService; called before this client is
     * replaced.
     */
    public void unbindMonitorService() {
        synchronized (this) {
            if (!mBound) {
                return;
            }
            mBound = false;
            mService = null;
            mPendingConnect = null;
        }
        mContext.unbindService(mConnection);
        LOGGER.info(TAG, "unbind device monitor service");
    }

    /**
     * Asks the service to verify the device; the result comes to callback.
     */
    public void verifyDevice(DeviceInfo deviceInfo, IVerifyCallback callback) {
        DeviceMonitorService service = mService;
        if (service == null) {
            LOGGER.error(TAG, "verifyDevice: service not bound");
            return;
        }
        try {
            service.fetchDeviceInfo(deviceInfo, callback);
        } catch (RemoteException e) {
            LOGGER.error(TAG, "verifyDevice failed: " + e.getMessage());
        }
    }

    /**
     * Connects the verified device known under deviceId; the link comes to callback. Asked before the
     * service is bound (a connect right after the bind), it is made once the service is bound.
     */
    public void connectVerifiedDevice(String deviceId, ConnectCallback callback) {
        DeviceMonitorService service;
        synchronized (this) {
            service = mService;
            if (service == null) {
                LOGGER.info(TAG, "connectVerifiedDevice: service not bound yet");
                mPendingConnect = () -> connectVerifiedDevice(deviceId, callback);
                return;
            }
        }
        try {
            service.registerConnectCallback(PACKAGE_NAME, callback);
            service.startConnect(new ConnectInfo(null, null, deviceId));
        } catch (RemoteException e) {
            LOGGER.error(TAG, "connectVerifiedDevice failed: " + e.getMessage());
        }
    }

    /**
     * The bus node id of the device, or null.
     */
    public String getNodeIdByDeviceId(String deviceId) {
        DeviceMonitorService service = mService;
        if (service == null) {
            return null;
        }
        try {
            return service.queryDeviceInfo(deviceId);
        } catch (RemoteException e) {
            LOGGER.error(TAG, "getNodeIdByDeviceId failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The node's answer to the query in info (a JSON naming the properties wanted), or null.
     */
    public String getNodeInfo(String nodeId, String info) {
        DeviceMonitorService service = mService;
        if (service == null) {
            return null;
        }
        try {
            return service.getDeviceProperty(nodeId, info);
        } catch (RemoteException e) {
            LOGGER.error(TAG, "getNodeInfo failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The service's interface has no call to drop a link: the link set up by
     * connectVerifiedDevice stays with the service, which releases it itself.
     */
    public void disconnectDevice(ConnectInfo connectInfo) {
        LOGGER.info(TAG, "disconnectDevice " + connectInfo);
    }
}
