/*
 * Binds to a remote Android service by resolving an action intent within a target package and
 * attaching extras. It reports connect and disconnect events to one ConnectionListener. bind
 * stores the listener and starts an asynchronous bind; the binder arrives later in
 * onServiceConnected, which saves it and forwards it to the listener. unbind releases the binding
 * and clears both the binder and the listener. A single lock guards the binder and listener
 * fields, which are shared between the callbacks and bind/unbind.
 */
package app.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.text.TextUtils;
import app.keys.HwReflectUtil;
import zenravik.util.Logger;

/**
 * 远程服务连接器，负责AIDL服务连接管理
 */
public final class RemoteServiceConnector {
    private static final Logger LOG = Logger.getInstance();

    /**
     * 连接状态监听器接口
     */
    public interface ConnectionListener {
        /**
         * 连接断开
         */
        void onDisconnected();

        /**
         * 连接成功
         */
        void onConnected(IBinder binder);
    }
    
    private final Context context;
    private final String packageName;
    /**
     * envFlag and countryCode are fixed values that bind sends to the service as intent extras.
     */
    private final int envFlag = 1;
    private final String countryCode = "";
    private final Object lock = new Object();
    private ConnectionListener listener;
    /**
     * service stays null until onServiceConnected runs, and becomes null again on disconnect or
     * unbind.
     */
    private IBinder service = null;
    
    /**
     * 服务连接回调
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LOG.info("RemoteServiceConnection", "service connected");
            // The listener is called while the lock is held, so onConnected must not call back
            // into bind or unbind from another thread waiting on the lock.
            synchronized (lock) {
                service = binder;
                if (listener != null) {
                    listener.onConnected(service);
                }
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            synchronized (lock) {
                // A disconnect is reported only when a binder was held, so it is skipped after
                // unbind has already cleared service.
                if (service != null) {
                    service = null;
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                    LOG.error("RemoteServiceConnection", "Connection to data service is disconnected unexpectedly.");
                }
            }
        }
    };
    
    /**
     * 构造函数
     * @param context 上下文
     * @param packageName 目标应用包名
     */
    public RemoteServiceConnector(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }
    
    /**
     * 绑定AIDL远程服务
     * @param listener 连接状态监听器
     * @return 是否成功开始绑定
     */
    public boolean bind(final ConnectionListener listener) {
        if (context == null) {
            LOG.error("RemoteServiceConnection", "open, context is null.");
            return false;
        }
        // The listener is stored before binding starts, so a connection arriving afterwards finds
        // it.
        synchronized (lock) {
            this.listener = listener;
        }
        
        // 确定目标包名
        final boolean isInnerDevice = TextUtils.equals("outDevice", "inDevice");
        String targetPackageName = packageName;
        if (isInnerDevice && (targetPackageName == null || targetPackageName.isEmpty())) {
            targetPackageName = HwReflectUtil.getCloudLinkPackageName(context, false);
        }
        
        // 解析服务Intent
        Intent intent = null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            intent = new Intent("com.hihonor.devicemanager.CLOUD_DEVICE_MANAGER_SERVICE");
            intent.setPackage(targetPackageName);
            // If no service matches, or PackageManager is null, intent ends up null and bind
            // returns false.
            final ResolveInfo serviceInfo = packageManager.resolveService(intent, PackageManager.MATCH_ALL);
            if (serviceInfo != null) {
                // Binding uses the resolved package and class name, so the connection targets that
                // exact component.
                intent.setComponent(new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name));
            } else {
                intent = null;
            }
        }
        
        if (intent == null) {
            LOG.error("RemoteServiceConnection", "Failed to find the target service.");
            return false;
        }
        
        LOG.info("RemoteServiceConnection", "begin to bind service:" + intent.getComponent().toString());
        
        // 绑定服务
        try {
            final String accountInfo = "";
            if (!TextUtils.isEmpty(accountInfo)) {
                intent.putExtra("accountInfo", accountInfo);
            }
            intent.putExtra("envFlag", envFlag);
            intent.putExtra("countryCode", countryCode);
            // A true result only means binding has started; the connection itself is delivered
            // later through serviceConnection.
            if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                return true;
            }
            LOG.error("RemoteServiceConnection", "Failed to bind to the target service.");
            return false;
        } catch (RuntimeException e) {
            LOG.error("RemoteServiceConnection", "Failed to bind service, error: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * 解除服务绑定
     */
    public void unbind() {
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound;
            // catching it lets unbind run after a failed bind.
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            LOG.info("RemoteServiceConnection", "unbind service catch an exception");
        }
        // Clearing service here makes any later onServiceDisconnected skip the listener call and
        // the error log.
        synchronized (lock) {
            service = null;
            listener = null;
        }
    }
}
