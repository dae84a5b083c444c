/*
 * Runnable that carries out one deferred piece of device-watcher work chosen by kind: either
 * dispatching a received DeviceChangeNotification to the watcher, or applying a Consumer to a
 * single OTA or state listener. For a notification it drops the work when the change type is
 * missing or the watcher's executor is absent or shut down. Service-ready is handed to a
 * WatcherCallbackTask on that executor, and every other known type is handled directly on the
 * running thread through DeviceWatcher's static handlers. OTA types unwrap the notification info,
 * check its Parcelable type, and pass it to DeviceWatcher.notifyOtaListenersWithFilter with the
 * node id and an OtaEventConsumer or OtaVersionConsumer.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcelable;

import app.keys.HwReflectUtil;
import app.listeners.StateListener;
import zenravik.util.Logger;
import com.hihonor.devicemanager.notification.DeviceChangeNotification;
import com.hihonor.devicemanager.ota.DeviceVersion;
import com.hihonor.devicemanager.ota.OtaListener;
import com.hihonor.devicemanager.parcelabledata.ParcelableInteger;

import java.util.function.Consumer;

public final class DeviceChangeTask implements Runnable {
    private static final Logger LOG = Logger.getInstance();
    /**
     * Fixed at construction and decides how run() casts target and payload, so a kind that does
     * not match their actual types fails with ClassCastException only when the task runs.
     */
    public final int kind;
    public final Object target;
    /**
     * For kind 0 a DeviceChangeNotification with a RemoteWatcherStub as target, for kind 1 an
     * OtaListener, and otherwise a StateListener, with a Consumer as target in both listener
     * kinds.
     */
    public final Object payload;

    /**
     * Argument order is target, payload, kind; DeviceWatcherStub builds one as (stub,
     * notification, 0).
     */
    public DeviceChangeTask(Object obj, Object notification, int kind) {
        this.kind = kind;
        this.target = obj;
        this.payload = notification;
    }

    @Override
    public final void run() {
        Consumer consumer;
        // 0: dispatch a device change notification; 1: pass an OTA listener to a consumer; else: pass a state listener
        switch (kind) {
            case 0:
                DeviceWatcher.RemoteWatcherStub remoteStub = (DeviceWatcher.RemoteWatcherStub) target;
                DeviceChangeNotification notification = (DeviceChangeNotification) payload;
                DeviceChangeNotification.DeviceChangeType changeType = notification.getChangeType();
                // A notification without a change type is logged and dropped before the watcher or
                // its executor is touched.
                if (changeType == null) {
                    LOG.warn("DeviceWatcher", "changType is null, no need to notify.");
                    break;
                }
                // The node id goes through HwReflectUtil.maskToken before it reaches the log,
                // while the change type is logged as is.
                LOG.info("DeviceWatcher",
                        "dispatch: received device change notification, nodeId: "
                                + HwReflectUtil.maskToken(notification.getNodeId())
                                + ", changeType: " + changeType);
                DeviceWatcher watcher = remoteStub.watcher;
                // Checked before any dispatch: once the watcher has no executor or it is shut
                // down, no handler runs for this notification, including the types that would
                // otherwise run inline on this thread.
                if (watcher.executorService == null || watcher.executorService.isShutdown()) {
                    LOG.warn("DeviceWatcher", "executorService is null or shutdown, return.");
                    break;
                }
                // Service-ready is the only type sent through the executor, as a
                // WatcherCallbackTask of kind 0 that calls serviceCallback.onServiceReady under
                // the watcher's lock; all other types run on the current thread.
                if (changeType == DeviceChangeNotification.DeviceChangeType.ServiceReady) {
                    WatcherCallbackTask task =
                            new WatcherCallbackTask(0, remoteStub);
                    watcher.executorService.execute(task);
                } else {
                    // Change types without a case fall to default and only reach the log line
                    // after this switch.
                    switch (notification.getChangeType()) {
                        case DeviceRegisterChange:
                            DeviceWatcher.handleRegisterNotification(watcher, notification);
                            break;
                        case DeviceUnregisterChange:
                            DeviceWatcher.handleUnregisterNotification(watcher, notification);
                            break;
                        case DeviceOnlineStatusChange:
                            DeviceWatcher.handleOnlineStatusChanged(watcher, notification);
                            break;
                        case DeviceProfileChange:
                            DeviceWatcher.handleProfileChanged(watcher, notification);
                            break;
                        case DeviceOtaStatusChanged: {
                            // The OTA cases share one pattern: the info must be the expected
                            // Parcelable subtype, otherwise nothing reaches the listeners. A
                            // ParcelableInteger holding 5 here gives OtaEventConsumer(5, 0), whose
                            // event 0 calls onStatusChanged.
                            Parcelable info = notification.getNotificationInfo();
                            if (info instanceof ParcelableInteger) {
                                int ota_status = ((ParcelableInteger) info).getVal();
                                OtaEventConsumer eventConsumer = new OtaEventConsumer( ota_status, 0);
                                DeviceWatcher.notifyOtaListenersWithFilter(watcher, notification.getNodeId(), ota_status, eventConsumer);
                            }
                            break;
                        }
                        case DeviceOtaNewVersionChanged: {
                            Parcelable info = notification.getNotificationInfo();
                            if (info instanceof DeviceVersion) {
                                // Event 0 selects onNewVersion in OtaVersionConsumer; the MCU case
                                // below passes 1 to select onMcuNewVersion.
                                OtaVersionConsumer versionConsumer = new OtaVersionConsumer(0, info);
                                DeviceWatcher.notifyOtaListenersWithFilter(watcher, notification.getNodeId(), info, versionConsumer);
                            }
                            break;
                        }
                        case DeviceOtaMCUNewVersionChanged: {
                            Parcelable info = notification.getNotificationInfo();
                            if (info instanceof DeviceVersion) {
                                OtaVersionConsumer versionConsumer = new OtaVersionConsumer( 1, info);
                                DeviceWatcher.notifyOtaListenersWithFilter(watcher, notification.getNodeId(), info, versionConsumer);
                            }
                            break;
                        }
                        case DeviceOtaDownloadTimeoutChanged: {
                            Parcelable info = notification.getNotificationInfo();
                            if (info instanceof ParcelableInteger) {
                                int download_timeout = ((ParcelableInteger) info).getVal();
                                // Event codes 1, 2 and 3 in this case and the next two select
                                // onDownloadTimeoutChanged, onProgressChanged and
                                // onAutoSwitchChanged in OtaEventConsumer.
                                OtaEventConsumer eventConsumer = new OtaEventConsumer( download_timeout, 1);
                                DeviceWatcher.notifyOtaListenersWithFilter(watcher, notification.getNodeId(), download_timeout, eventConsumer);
                            }
                            break;
                        }
                        case DeviceOtaProgressChanged: {
                            Parcelable info = notification.getNotificationInfo();
                            if (info instanceof ParcelableInteger) {
                                int progress = ((ParcelableInteger) info).getVal();
                                OtaEventConsumer eventConsumer = new OtaEventConsumer( progress, 2);
                                DeviceWatcher.notifyOtaListenersWithFilter(watcher, notification.getNodeId(), progress, eventConsumer);
                            }
                            break;
                        }
                        case DeviceOtaAutoSwitchChanged: {
                            Parcelable info = notification.getNotificationInfo();
                            if (info instanceof ParcelableInteger) {
                                int auto_switch = ((ParcelableInteger) info).getVal();
                                OtaEventConsumer eventConsumer = new OtaEventConsumer( auto_switch, 3);
                                DeviceWatcher.notifyOtaListenersWithFilter(watcher, notification.getNodeId(), auto_switch, eventConsumer);
                            }
                            break;
                        }
                        case LocalDeviceNodeIdChange:
                            DeviceWatcher.handleLocalDeviceNodeIdChange(watcher, notification);
                            break;
                        case DeviceNameChanged:
                            DeviceWatcher.handleDeviceNameChange(watcher, notification);
                            break;
                        case DeviceStatusChanged:
                            DeviceWatcher.handleStatusChange(watcher, notification);
                            break;
                        case DeviceCharacteristicChange:
                            DeviceWatcher.handleCharacteristicChange(watcher, notification);
                            break;
                        default:
                            break;
                    }
                    // Printed for every type except service-ready, including when an OTA payload
                    // had the wrong type or the type hit default, so it does not show that a
                    // listener was called.
                    LOG.info("DeviceWatcher", "on" + notification.getChangeType() + ", msg send to observers done");
                }
                break;
            // Kind 1 and the default kind both apply target as a Consumer to the payload; they
            // differ only in the cast, which throws before accept if the payload is not the
            // expected listener type.
            case 1:
                OtaListener otaListener = (OtaListener) payload;
                consumer = (Consumer) target;
                consumer.accept(otaListener);
                break;
            default:
                StateListener stateListener = (StateListener) payload;
                consumer = (Consumer) target;
                consumer.accept(stateListener);
                break;
        }
    }
}
