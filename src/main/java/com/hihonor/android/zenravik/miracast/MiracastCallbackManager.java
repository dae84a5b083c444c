/*
 * Fans projection events out to two groups of receivers: per-process ProjectionCallback listeners
 * keyed by pid, and in-process HwMiracastStateCallback observers. Each pid carries a capability
 * value that decides which discovered devices it hears about, and before a device reaches a pid it
 * is rewritten by UtilTools.getClientProjectionDevice for that pid. Device updates are withheld
 * until setIsUserAgreeDisclaimer(true), except for the one pid set by setMsdpPid. The listeners
 * map's monitor guards the map, the capabilities, the disclaimer flag and the MSDP pid, while the
 * state-callback list has its own monitor; callbacks run with the matching monitor held.
 */
package com.hihonor.android.zenravik.miracast;

import android.content.Context;
import android.text.TextUtils;

import app.keys.HwReflectUtil;
import app.util.UtilTools;
import zenravik.util.Logger;

import com.hihonor.android.zenravik.api.AuthRequestEvent;
import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.api.Event;
import com.hihonor.android.zenravik.api.ProjectionCallback;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.player.RemoteDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MiracastCallbackManager {
    /**
     * Created eagerly at class load, so getInstance never returns null; the device conversions
     * read context, which stays null until setContext runs.
     */
    private static MiracastCallbackManager instance = new MiracastCallbackManager();

    /**
     * Volatile so dispatch threads holding the listeners monitor see a value written by
     * setContext, which locks on the manager instead.
     */
    private volatile Context context;

    private Logger status = Logger.getInstance();

    /**
     * Every notify method iterates this list while holding its monitor, so a callback that adds or
     * removes a state callback on the same thread alters the list mid-iteration and the for-each
     * throws ConcurrentModificationException.
     */
    private final ArrayList<HwMiracastStateCallback> stateCallbacks = new ArrayList<>(5);

    /**
     * A pid enters only through addListenerAndUsingCapability, which replaces any earlier callback
     * for that pid.
     */
    private final HashMap<Integer, ProjectionCallback> listeners = new HashMap<>();

    /**
     * Read by both device dispatchers; a pid without an entry receives no device updates even if
     * it has a listener.
     */
    private HashMap<Integer, Integer> capabilities = new HashMap<>();

    /**
     * While false, device updates go only to the MSDP pid, or to nobody when none is set.
     */
    private boolean isUserAgreeDisclaimer = false;

    /**
     * Zero means no MSDP pid; removeListenerAndUsingCapability resets it when that pid leaves.
     */
    private int miraCastPid = 0;

    private MiracastCallbackManager() {
    }

    /**
     * Delivers a RemoteDeviceInfo update only when the pid's capability value is one of the listed
     * cases. For 13 the device capability must share a bit with 13: device capability 4 gives 13 &
     * 4 = 4 and is delivered, 16 gives 0 and is dropped. For 16, 32 and 48 the device must also
     * report isCastPlus(). For 45 every device is delivered. Any other value is only logged, and a
     * pid with no capability entry is skipped silently.
     */
    private void notifyListenerByCapability(RemoteDeviceInfo deviceInfo, ProjectionCallback projectionCallback, int pid, int eventType) {
        if (projectionCallback == null) {
            return;
        }
        if (this.capabilities.containsKey(Integer.valueOf(pid))) {
            int mCapability = ((Integer)this.capabilities.get(Integer.valueOf(pid))).intValue();
            switch (mCapability) {
                case 13:
                    if ((mCapability & deviceInfo.getCapability()) != 0) projectionCallback.onDeviceChanged(eventType, UtilTools.getClientProjectionDevice(pid, this.context, deviceInfo.createProjectionDevice()));
                    return;
                case 16:
                case 32:
                case 48:
                    if (deviceInfo.isCastPlus() && (mCapability & deviceInfo.getCapability()) != 0)
                        projectionCallback.onDeviceChanged(eventType, UtilTools.getClientProjectionDevice(pid, this.context, deviceInfo.createProjectionDevice()));
                    return;
                case 45:
                    projectionCallback.onDeviceChanged(eventType, UtilTools.getClientProjectionDevice(pid, this.context, deviceInfo.createProjectionDevice()));

                    return;
            }
            this.status.info("CallBackMgr", pid + " not an avaiable capability type.");

            return;
        }
    }
    /**
     * Connection-status and auth-request events carry a device, which is swapped for the pid's
     * client view only for the call and then restored; dispatchEventToAll hands the same event
     * object to each listener in turn, so without the restore the next pid would get a device
     * already converted for the previous one.
     */
    private void dispatchEvent(ProjectionCallback callback, int projPid, Event event) {
        if (callback == null) {
            return;
        }
        if (event instanceof ConnectionStatusEvent) {
            ConnectionStatusEvent connectionStatus = (ConnectionStatusEvent) event;
            // The event's device is replaced in place with the client view for projPid before
            // delivery, and the original device is put back afterwards.
            ProjectionDevice originalDevice = connectionStatus.getDevice();
            connectionStatus.setDevice(UtilTools.getClientProjectionDevice(projPid, this.context, originalDevice));
            callback.onEvent((Event)connectionStatus);
            connectionStatus.setDevice(originalDevice);
        } else if (event instanceof AuthRequestEvent) {
            AuthRequestEvent authReq = (AuthRequestEvent) event;
            ProjectionDevice originalAuthDevice = authReq.getDevice();
            authReq.setDevice(UtilTools.getClientProjectionDevice(projPid, this.context, originalAuthDevice));
            callback.onEvent((Event)authReq);
            authReq.setDevice(originalAuthDevice);
        } else {
            callback.onEvent(event);
        }
    }
    public static MiracastCallbackManager getInstance() {
        return instance;
    }

    /**
     * A type 7 device with any bit of 0x30 in its capability is delivered only if the pid's value
     * holds every bit of 0x2d (45): 45 or 61 pass, while the default 13 gives 13 & 45 = 13 and is
     * refused with a log. Every other device reaches any pid that has a capability entry.
     */
    private void dispatchDevice(ProjectionDevice device, ProjectionCallback callback, int projPid, int eventType) {
        if (callback == null) {
            return;
        }
        if (this.capabilities.containsKey(Integer.valueOf(projPid))) {
            ProjectionDevice clientDevice = UtilTools.getClientProjectionDevice(projPid, this.context, device);
            if ((device.getCapability() & 0x30) != 0 && device.getDeviceType() == 7) {
                if ((0x2d & ((Integer) this.capabilities.get(Integer.valueOf(projPid))).intValue()) ==45) {
                    callback.onDeviceChanged(eventType, clientDevice);
                } else {
                    this.status.info("CallBackMgr", projPid + " not support cast mirror");
                }
            } else {
                callback.onDeviceChanged(eventType, clientDevice);
            }
        }
    }

    /**
     * Works even for a pid with no listener yet; the value applies from the next device dispatch.
     */
    public final void updateUsingCapability(int pid, int capability) {
        this.status.info("CallBackMgr", "updateUsingCapability pid = " + pid + ", capability = " + capability);
        synchronized (this.listeners) {
            this.capabilities.put(Integer.valueOf(pid), Integer.valueOf(capability));
        }
    }

    /**
     * Resets the capability to 13 and discards any value set earlier by updateUsingCapability, so
     * capability changes must come after this call.
     */
    public final void addListenerAndUsingCapability(int pid, ProjectionCallback cb) {
        this.status.debug("CallBackMgr", "addListenerAndUsingCapability pid = " + pid);
        synchronized (this.listeners) {
            this.listeners.put(Integer.valueOf(pid), cb);
            this.capabilities.put(Integer.valueOf(pid), Integer.valueOf(13));
        }
    }

    public final void addStateCallback(HwMiracastStateCallback callback) {
        synchronized (this.stateCallbacks) {
            this.stateCallbacks.add(callback);
            this.status.debug("CallBackMgr", "mCallbackList size =" + this.stateCallbacks.size());
        }
    }

    /**
     * Before disclaimer agreement only the MSDP pid's listener is tried, or none if no MSDP pid is
     * set; after it, every non-null listener is filtered through notifyListenerByCapability.
     */
    public final void onDeviceUpdateEvent(int eventType, RemoteDeviceInfo device) {
        if (device == null) {
            this.status.warn("CallBackMgr", "device is null");
            return;
        }
        this.status.info("CallBackMgr", "deviceUpdateEvent eventId = " + eventType + ", capability = " + device.getCapability());

        if (eventType == 3001) {

            this.status.info("CallBackMgr", "deviceUpdateEvent add device " + HwReflectUtil.maskMiddle(device.getDeviceName()) + ",and deviceId:" + HwReflectUtil
                    .maskMiddle(device.getDeviceId()));
        }

        synchronized (this.listeners) {

            if (!this.isUserAgreeDisclaimer) {
                if (this.miraCastPid != 0) {
                    this.status.debug("CallBackMgr", "In MSDP scene");
                    ProjectionCallback listener = (ProjectionCallback) this.listeners.get(Integer.valueOf(this.miraCastPid));
                    if (listener != null) {
                        notifyListenerByCapability(device, listener, this.miraCastPid, eventType);
                    }
                } else {
                    this.status.warn("CallBackMgr", "Need to agree disclaimer dialog first, do not report device");
                }

                return;
            }
            for (Map.Entry<Integer, ProjectionCallback> listenerItem : this.listeners.entrySet()) {
                if (listenerItem.getValue() != null) {
                    int projPid = ((Integer)listenerItem.getKey()).intValue();
                    notifyListenerByCapability(device, listenerItem.getValue(), projPid, eventType);
                }
            }
        }
    }
    public final boolean hasListeners() {
        synchronized (this.listeners) {
            return (this.listeners.size() != 0);
        }
    }
    /**
     * Pids on the trusted list receive params unchanged, all others get it through
     * UtilTools.convertToClientId; no capability or disclaimer check applies.
     */
    @Deprecated
    public final void onDisplayEventReport(int type, int errcode, String errstring, String params) {
        synchronized (this.listeners) {
            for (Map.Entry<Integer, ProjectionCallback> listenerItem : this.listeners.entrySet()) {
                int projPid = ((Integer)listenerItem.getKey()).intValue();
                String user_id = UtilTools.isBelongToTrustedList(this.context, projPid) ? params : UtilTools.convertToClientId(params);
                if (listenerItem.getValue() != null) {
                    ((ProjectionCallback)listenerItem.getValue()).onLegacyError(type, errcode, errstring, user_id);
                }
            }
        }
    }
    /**
     * Scans the whole map for the key, so a pid with no listener or a null callback gets nothing
     * and raises no error.
     */
    public final void dispatchEventToPid(int projPid, Event event) {
        synchronized (this.listeners) {

            for (Map.Entry<Integer, ProjectionCallback> listenerItem : this.listeners.entrySet()) {
                if (((Integer)listenerItem.getKey()).intValue() == projPid &&
                        listenerItem.getValue() != null)
                    dispatchEvent(listenerItem.getValue(), ((Integer)listenerItem.getKey()).intValue(), event);
            }
        }
    }
    /**
     * The same event object reaches each listener in HashMap iteration order, which is
     * unspecified.
     */
    public final void dispatchEventToAll(Event event) {
        synchronized (this.listeners) {
            for (Map.Entry<Integer, ProjectionCallback> listenerItem : this.listeners.entrySet()) {
                if (listenerItem.getValue() != null)
                    dispatchEvent(listenerItem.getValue(), ((Integer)listenerItem.getKey()).intValue(), event);
            }
        }
    }

    /**
     * Goes to every listener with no capability or disclaimer check.
     */
    public final void onEventUpdate(int eventType, String pkgName) {
        this.status.info("CallBackMgr", "onEventUpdate eventId=" + eventType + ", type=" + pkgName);
        synchronized (this.listeners) {
            for (Map.Entry<Integer, ProjectionCallback> listenerItem : this.listeners.entrySet()) {
                ProjectionCallback callback = listenerItem.getValue();
                if (callback != null) {
                    callback.onRequest(eventType, pkgName);
                }
            }
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a null ext also falls back to onRequest.
     */
    public final void onEventUpdateWithExt(String pkgName, int eventType, String ext) {
        this.status.info("CallBackMgr", "onEventUpdate eventId=" + eventType + ", type=" + pkgName + ", ExtInfo " + ext);

        synchronized (this.listeners) {
            for (Map.Entry<Integer, ProjectionCallback> listenerItem : this.listeners.entrySet()) {
                ProjectionCallback callback = listenerItem.getValue();
                if (callback != null)
                    if (!TextUtils.isEmpty(ext)) {
                        callback.onCheck(pkgName, eventType, ext);
                    } else {
                        callback.onRequest(eventType, pkgName);
                    }
            }
        }
    }
    /**
     * Reports info as legacy status 3003 with fixed trailing arguments 0 and false, converting
     * info per pid the same way onDisplayEventReport converts params.
     */
    @Deprecated
    public final void onDisplayInfoUpdate(String dev_id, String info) {
        synchronized (this.listeners) {

            for (Map.Entry<Integer, ProjectionCallback> listenerItem : this.listeners.entrySet()) {
                if (listenerItem.getValue() != null) {
                    int projPid = ((Integer)listenerItem.getKey()).intValue();
                    String user_id = UtilTools.isBelongToTrustedList(this.context, projPid) ? info : UtilTools.convertToClientId(info);
                    ((ProjectionCallback)listenerItem.getValue()).onLegacyStatus(3003, dev_id, user_id, 0, false);
                }
            }
        }
    }
    /**
     * Same gating as onDeviceUpdateEvent, with dispatchDevice doing the per-pid filtering; in the
     * gated case only the entry whose key equals the MSDP pid is passed on.
     */
    public final void onProjectionDeviceUpdate(int eventType, ProjectionDevice device) {
        if (device == null) {
            this.status.warn("CallBackMgr", "device is null");
            return;
        }

        this.status.info("CallBackMgr", "onProjectionDevUpdate eventId = " + eventType + ", capability = " + device.getCapability());

        synchronized (this.listeners) {

            if (!this.isUserAgreeDisclaimer) {
                if (this.miraCastPid != 0) {
                    this.status.debug("CallBackMgr", "In MSDP scene");
                    for (Map.Entry<Integer, ProjectionCallback> listenerItem : this.listeners.entrySet()) {
                        if (listenerItem.getValue() != null) {
                            int projPid = ((Integer) listenerItem.getKey()).intValue();
                            if (projPid == this.miraCastPid) {
                                dispatchDevice(device, listenerItem.getValue(), projPid, eventType);
                            }
                        }
                    }
                } else {
                    this.status.warn("CallBackMgr", "Need to agree disclaimer dialog first, do not report device");
                }
                return;
            }
            for (Map.Entry<Integer, ProjectionCallback> listenerItem : this.listeners.entrySet()) {
                if (listenerItem.getValue() != null) {
                    int projPid = ((Integer) listenerItem.getKey()).intValue();
                    dispatchDevice(device, listenerItem.getValue(), projPid, eventType);
                }
            }
        }
    }

    /**
     * A nonzero pid lets that one listener receive device updates before disclaimer agreement; 0
     * turns this off.
     */
    public final void setMsdpPid(int pid) {
        synchronized (this.listeners) {
            this.miraCastPid = pid;
        }
    }


    public final void clearStateCallbacks() {
        synchronized (this.stateCallbacks) {
            this.stateCallbacks.clear();
        }
    }

    public final void removeStateCallback(HwMiracastStateCallback callback) {
        synchronized (this.stateCallbacks) {
            this.stateCallbacks.remove(callback);
        }
    }

    /**
     * Drops listener and capability together and clears the MSDP pid if it was this one, so
     * reporting before agreement stops until setMsdpPid is called again.
     */
    public final void removeListenerAndUsingCapability(int pid) {
        this.status.debug("CallBackMgr", "removeListenerAndUsingCapability pid =" + pid);
        synchronized (this.listeners) {
            this.listeners.remove(Integer.valueOf(pid));
            if (this.miraCastPid == pid) {
                this.status.debug("CallBackMgr", "remove MSDP listener");
                this.miraCastPid = 0;
            }
            this.capabilities.remove(Integer.valueOf(pid));
        }
    }

    /**
     * This and the notify methods below call every state callback in registration order under the
     * list's monitor.
     */
    public final void notifyStateReset() {
        synchronized (this.stateCallbacks) {
            for (HwMiracastStateCallback callback : this.stateCallbacks) {
                callback.onStateReset();
            }
        }
    }

    public final void notifyStatusChanged(MiracastDisplay sink, HwMiracastStateCallback.EMiracastStatus status) {
        synchronized (this.stateCallbacks) {
            for (HwMiracastStateCallback callback : this.stateCallbacks) {
                callback.onStatusChanged(sink, status);
            }
        }
    }

    public final void notifyDeviceUpdate(MiracastDisplay sink, HwMiracastStateCallback.EDevUpdateType devUpdateType) {
        synchronized (this.stateCallbacks) {
            for (HwMiracastStateCallback callback : this.stateCallbacks) {
                callback.onDeviceUpdate(sink, devUpdateType);
            }
        }
    }

    public final void notifyDeviceListFlush(boolean isFlush) {
        this.status.debug("CallBackMgr", "sendDeviceListFlushToAll isMiracastDeviceFlush : " + isFlush);
        synchronized (this.stateCallbacks) {
            for (HwMiracastStateCallback callback : this.stateCallbacks) {
                callback.onDeviceListFlush(isFlush);
            }
        }
    }

    public final void notifyStartDlnaOverP2p() {
        this.status.debug("CallBackMgr", "sendStartDlnaOverP2pStackMsg in");
        synchronized (this.stateCallbacks) {
            for (HwMiracastStateCallback callback : this.stateCallbacks) {
                callback.onStartDlnaOverP2p();
            }
        }
    }

    public final void notifyStopDlnaOverP2p(boolean enabled) {
        this.status.debug("CallBackMgr", "onStopDlnaOverP2pStack in");
        synchronized (this.stateCallbacks) {
            for (HwMiracastStateCallback callback : this.stateCallbacks) {
                callback.onStopDlnaOverP2p();
            }
        }
    }

    /**
     * Locks the manager itself rather than the listeners map; readers rely on the volatile field.
     */
    public final synchronized void setContext(Context ctx) {
        this.context = ctx;
    }

    /**
     * Taking the listeners monitor makes a device dispatch already running finish under the old
     * gate value before the new one applies.
     */
    public final void setIsUserAgreeDisclaimer(boolean isAgree) {
        this.status.debug("CallBackMgr", "setIsUserAgreeDisclaimer " + isAgree);
        synchronized (this.listeners) {
            this.isUserAgreeDisclaimer = isAgree;
        }
    }
}
