package app.devicemanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.hwddmp.discover.IDiscoverService;
import com.hihonor.hwddmp.discover.IDiscoveryCallback;
import com.hihonor.hwddmp.discover.SubscribeInfo;

import zenravik.util.Logger;

/**
 * Client of the nearby discovery service: binds it, subscribes for devices and tells the listener
 * when the service comes and goes.
 */
public final class DiscoverManager {
    /** Package of the nearby discovery service. */
    public static final String SERVICE_PACKAGE = "com.hihonor.nearby";
    /** Action the discovery service is bound by. */
    public static final String SERVICE_ACTION = "com.hihonor.hwddmp.discover.IDiscoverService";

    private static final String TAG = "DiscoverManager";
    private static final Logger LOGGER = Logger.getInstance();

    /**
     * Told when the discovery service is bound and when it goes away.
     */
    public interface DiscoverListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    private final Context mContext;
    private final DiscoverListener mListener;
    private volatile IDiscoverService mService;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IDiscoverService.DiscoverServiceStub.asInterface(service);
            mListener.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mListener.onServiceDisconnected();
        }
    };

    public DiscoverManager(Context context, DiscoverListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void bindDiscoverService() {
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        try {
            mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            LOGGER.error(TAG, "bind discovery service failed: " + e.getMessage());
        }
        LOGGER.info(TAG, "bind discovery service " + mBound);
    }

    public void unbindDiscoverService() {
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        mService = null;
    }

    /**
     * Subscribes for devices; the service reports each found device to callback.
     */
    public void startDiscovery(SubscribeInfo info, IDiscoveryCallback callback) {
        IDiscoverService service = mService;
        if (service == null) {
            LOGGER.warn(TAG, "startDiscovery: discovery service not bound");
            return;
        }
        try {
            int ret = service.subscribe(info, callback);
            LOGGER.info(TAG, "subscribe " + info.getSubscribeId() + " result " + ret);
        } catch (RemoteException e) {
            LOGGER.error(TAG, "subscribe failed: " + e.getMessage());
        }
    }

    /**
     * The service's interface has no call to end a subscription: results that still arrive are
     * dropped by the caller, which has stopped listening.
     */
    public void stopDiscovery() {
        LOGGER.info(TAG, "stopDiscovery");
    }
}
