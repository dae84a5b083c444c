/*
 * Turns events from a projection source manager and its device manager into messages on a UI-side
 * Handler. Each message's what code names the event, and its Bundle carries details such as
 * device_name. init must run first: it takes the source manager from the ProjectionService and
 * adds the state and player listeners on the calling thread. A background thread then registers
 * the caller and fetches the device manager, so most methods that read deviceManager return false
 * or null until that thread finishes. The device list is a filtered snapshot, rebuilt on each
 * device-manager change, and most other methods forward to the source manager after a null check.
 * deinit detaches the three listeners that init adds.
 */
package com.hihonor.android.zenravik.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;

import com.hihonor.android.zenravik.api.ConnectInfo;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.miracast.HwMiracastStateCallback;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;

import app.veltano.DeviceIeInfo;
import com.hihonor.android.zenravik.player.DeviceRegistry;
import zenravik.util.Logger;
import com.hihonor.android.zenravik.player.ProjectionService;
import app.logging.LogMessages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceListManager {
    private static final Logger logger = Logger.create();

    /**
     * Assigned on the background thread started by init, from getProjectionConnector. It stays
     * null until then, and for good if registerCaller throws, so each method here that reads it
     * checks for null first.
     */
    public DeviceManager deviceManager;

    /**
     * Every listener below posts its messages here. It is set only by the constructor and is
     * dereferenced without checks, so it must be non-null.
     */
    private Handler handler = null;

    /**
     * Taken from ProjectionService.getSourceManager in init and null before that; most public
     * methods treat null as no session and return early or return false.
     */
    private PlayerSourceManager multiScreenManager;

    private DeviceUpdateCallback deviceUpdateCallback = new DeviceUpdateCallback();

    /**
     * Cached Miracast status, starting as disconnected. Some state callbacks refresh it, and
     * isMiracastConnected and isMiracastActive re-read it just before testing it.
     */
    private HwMiracastStateCallback.EMiracastStatus miracastStatus
            = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;

    private ProjectionService projectionService = null;

    /**
     * Filtered copy of the device manager's devices, rebuilt by updateDeviceList. getDeviceList
     * returns this same instance, so holders of it see later rebuilds.
     */
    private ArrayList deviceList = new ArrayList<>();

    /**
     * Only its null-ness is checked, in getDeviceById; the lookup itself goes through a static
     * method.
     */
    private DeviceRegistry deviceRegistry = new DeviceRegistry();

    /**
     * Maps connection-state callbacks to handler messages. Every callback except onDeviceIdChanged
     * returns silently when multiScreenManager is null. onConnectingDevice, onDeviceAdded,
     * onAllDisconnected and onConnectFailed also refresh miracastStatus before posting.
     */
    private PlayerSourceManager.ConnectionCallback stateListener = new PlayerSourceManager.ConnectionCallback() {
        @Override
        public void onConnectingDevice(RemoteDeviceInfo deviceInfo) {
            if (deviceInfo == null || DeviceListManager.this.multiScreenManager == null) {
                return;
            }
            DeviceListManager.this.miracastStatus
                    = DeviceListManager.this.multiScreenManager.getMiracastManager().getMiraDeviceStatus();
            Message msg = DeviceListManager.this.handler.obtainMessage();
            // Code 1 marks connecting; onDeviceConnected2 in connectListener also sends 1, with an
            // extra torrinia_connecting_type.
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("device_name", deviceInfo.getDeviceName());
            msg.setData(bundle);
            DeviceListManager.this.handler.sendMessage(msg);
        }

        @Override
        public void onDeviceAdded(String deviceId) {
            if (deviceId == null || DeviceListManager.this.multiScreenManager == null) {
                return;
            }
            DeviceListManager.this.miracastStatus
                    = DeviceListManager.this.multiScreenManager.getMiracastManager().getMiraDeviceStatus();
            Message msg = DeviceListManager.this.handler.obtainMessage();
            // Code 2 is shared by onDeviceAdded, onConnectFailed and onDeviceStateChanged, so the
            // receiver cannot tell them apart by what alone; here device_name holds the device id
            // rather than a device name.
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("device_name", deviceId);
            msg.setData(bundle);
            DeviceListManager.this.handler.sendMessage(msg);
        }

        @Override
        public void onConnecting(RemoteDeviceInfo deviceInfo) {
            if (deviceInfo == null || DeviceListManager.this.multiScreenManager == null) {
                return;
            }
            Message msg = DeviceListManager.this.handler.obtainMessage();
            // Code 6, carrying only device_name; this callback leaves miracastStatus as it was.
            msg.what = 6;
            Bundle bundle = new Bundle();
            bundle.putString("device_name", deviceInfo.getDeviceName());
            msg.setData(bundle);
            DeviceListManager.this.handler.sendMessage(msg);
        }

        @Override
        public void onAllDisconnected() {
            if (DeviceListManager.this.multiScreenManager == null) {
                return;
            }
            DeviceListManager.this.miracastStatus
                    = DeviceListManager.this.multiScreenManager.getMiracastManager().getMiraDeviceStatus();
            // Code 3 with no bundle; connectListener's onDeviceUpdated also sends 3, but with
            // device_name and device_type.
            DeviceListManager.this.handler.sendEmptyMessage(3);
        }

        @Override
        public void onConnectFailed(RemoteDeviceInfo deviceInfo) {
            if (deviceInfo == null || DeviceListManager.this.multiScreenManager == null) {
                return;
            }
            DeviceListManager.this.miracastStatus
                    = DeviceListManager.this.multiScreenManager.getMiracastManager().getMiraDeviceStatus();
            Message msg = DeviceListManager.this.handler.obtainMessage();
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("device_name", deviceInfo.getDeviceName());
            msg.setData(bundle);
            DeviceListManager.this.handler.sendMessage(msg);
        }

        @Override
        public void onDeviceError(RemoteDeviceInfo deviceInfo, String errorCode) {
            if (DeviceListManager.this.multiScreenManager == null) {
                return;
            }
            Message msg = DeviceListManager.this.handler.obtainMessage();
            // Code 14 puts the error code under the key verificationCode, next to device_name.
            msg.what = 14;
            Bundle bundle = new Bundle();
            bundle.putString("device_name", deviceInfo.getDeviceName());
            bundle.putString("verificationCode", errorCode);
            msg.setData(bundle);
            DeviceListManager.this.handler.sendMessage(msg);
        }

        @Override
        public void onConnectionChanged(boolean status) {
            // Only a change to true is forwarded, as code 9 with an empty bundle; a false status
            // posts nothing.
            if (DeviceListManager.this.multiScreenManager == null || !status) {
                return;
            }
            Message msg = DeviceListManager.this.handler.obtainMessage();
            msg.what = 9;
            msg.setData(new Bundle());
            DeviceListManager.this.handler.sendMessage(msg);
        }

        @Override
        public void onDeviceIdChanged(String deviceId) {
            // Posts even when multiScreenManager is null, as code 17 with the id under show_text,
            // the same code and key that onError uses.
            Message msg = DeviceListManager.this.handler.obtainMessage();
            msg.what = 17;
            Bundle bundle = new Bundle();
            bundle.putString("show_text", deviceId);
            msg.setData(bundle);
            DeviceListManager.this.handler.sendMessage(msg);
        }
    };

    /**
     * Maps player events to handler messages. Each callback except onError returns when
     * multiScreenManager is null and sets device_type to 7. Only onDeviceConnected2 checks
     * deviceInfo for null.
     */
    private PlayerSourceManager.PlayerEventListener connectListener = new PlayerSourceManager.PlayerEventListener() {
        @Override
        public void onConnected(int reason, RemoteDeviceInfo deviceInfo) {
            if (DeviceListManager.this.multiScreenManager == null) {
                return;
            }
            logger.info("DeviceListBussness", "onConnectStartWithKitNotCertified in");
            Message msg = DeviceListManager.this.handler.obtainMessage();
            msg.what = 16;
            Bundle bundle = new Bundle();
            bundle.putString("device_name", deviceInfo.getDeviceName());
            bundle.putInt("device_type", 7);
            // Code 16; the reason goes under input_kit_auth.
            bundle.putInt("input_kit_auth", reason);
            msg.setData(bundle);
            DeviceListManager.this.handler.sendMessage(msg);
        }

        @Override
        public void onDeviceUpdated(int reason, RemoteDeviceInfo deviceInfo) {
            if (DeviceListManager.this.multiScreenManager == null) {
                return;
            }
            logger.info("DeviceListBussness", "onConnectSuccess in");
            Message msg = DeviceListManager.this.handler.obtainMessage();
            // Code 3 with device_name and device_type 7.
            msg.what = 3;
            Bundle bundle = new Bundle();
            bundle.putString("device_name", deviceInfo.getDeviceName());
            bundle.putInt("device_type", 7);
            msg.setData(bundle);
            DeviceListManager.this.handler.sendMessage(msg);
        }

        @Override
        public void onDeviceConnecting(int reason, RemoteDeviceInfo deviceInfo) {
            if (DeviceListManager.this.multiScreenManager == null) {
                return;
            }
            logger.info("DeviceListBussness", "onConnectStartWithAuthCode in");
            Message msg = DeviceListManager.this.handler.obtainMessage();
            msg.what = 13;
            Bundle bundle = new Bundle();
            bundle.putString("device_name", deviceInfo.getDeviceName());
            bundle.putInt("device_type", 7);
            // Code 13; the reason goes under input_auth_code.
            bundle.putInt("input_auth_code", reason);
            msg.setData(bundle);
            DeviceListManager.this.handler.sendMessage(msg);
        }

        @Override
        public void onDeviceStateChanged(int reason, RemoteDeviceInfo deviceInfo) {
            if (DeviceListManager.this.multiScreenManager == null) {
                return;
            }
            LogMessages.debugConcatInt("onConnectFail in, reason = ", reason, logger, "DeviceListBussness");
            Message msg = DeviceListManager.this.handler.obtainMessage();
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("device_name", deviceInfo.getDeviceName());
            bundle.putInt("device_type", 7);
            // Code 2 again; this variant adds device_type and connect_fail_reason, which the
            // state-listener variants lack.
            bundle.putInt("connect_fail_reason", reason);
            msg.setData(bundle);
            DeviceListManager.this.handler.sendMessage(msg);
        }

        @Override
        public void onDeviceConnected2(int reason, RemoteDeviceInfo deviceInfo) {
            if (deviceInfo == null || DeviceListManager.this.multiScreenManager == null) {
                return;
            }
            logger.info("DeviceListBussness", "onConnecting in");
            Message msg = DeviceListManager.this.handler.obtainMessage();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("device_name", deviceInfo.getDeviceName());
            // Code 1 again, adding the reason as torrinia_connecting_type.
            bundle.putInt("torrinia_connecting_type", reason);
            bundle.putInt("device_type", 7);
            msg.setData(bundle);
            DeviceListManager.this.handler.sendMessage(msg);
        }

        @Override
        public void onError(String text) {
            Message msg = DeviceListManager.this.handler.obtainMessage();
            msg.what = 17;
            Bundle bundle = new Bundle();
            bundle.putString("show_text", text);
            msg.setData(bundle);
            DeviceListManager.this.handler.sendMessage(msg);
        }
    };

    public DeviceListManager(Handler handler) {
        this.handler = handler;
    }

    /**
     * Looks up HwPCUtils.isInSinkWindowsCastMode by reflection, calls it with no arguments and
     * returns its Boolean result. A missing class or method, any of the caught reflective
     * failures, or a non-Boolean result all give false.
     */
    public static boolean isInWindowsCastMode() {
        try {
            Class<?> cls = Class.forName("android.util.HwPCUtils");
            Object result = cls.getMethod("isInSinkWindowsCastMode", new Class[0]).invoke(cls, new Object[0]);
            if (result instanceof Boolean) {
                return ((Boolean) result).booleanValue();
            }
        } catch (ClassNotFoundException e) {
            logger.info("DeviceListBussness", "isInWindowsCastMode ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            logger.info("DeviceListBussness", "isInWindowsCastMode NoSuchMethodException");
        } catch (IllegalAccessException e) {
            logger.info("DeviceListBussness", "isInWindowsCastMode IllegalAccessException");
        } catch (InvocationTargetException e) {
            logger.info("DeviceListBussness", "isInWindowsCastMode InvocationTargetException");
        } catch (IllegalArgumentException e) {
            logger.info("DeviceListBussness", "isInWindowsCastMode IllegalArgumentException");
        }
        return false;
    }

    /**
     * Replaces deviceList with the device manager's current devices, then removes each DMR device
     * with sink capability 1 that isDeviceAllowed rejects. Example: three such DMR devices, one of
     * them connected, leave only the connected one, plus every other device and any null entry.
     * Removals are collected first and applied with removeAll, so the list is not changed while it
     * is being iterated. Nothing happens when deviceManager is null.
     */
    static void updateDeviceList(DeviceListManager deviceListManager) {
        if (deviceListManager.deviceManager != null) {
            CopyOnWriteArrayList<RemoteDeviceInfo> devices = deviceListManager.deviceManager.getDevices();
            deviceListManager.deviceList.clear();
            deviceListManager.deviceList.addAll(devices);
            ArrayList arrayList = new ArrayList();
            Iterator it = deviceListManager.deviceList.iterator();
            while (it.hasNext()) {
                RemoteDeviceInfo deviceInfo = (RemoteDeviceInfo) it.next();
                if (deviceInfo != null
                        && deviceInfo.isDmr()
                        && deviceInfo.getDmrDevice().getSinkCapability() == 1
                        && !deviceListManager.isDeviceAllowed(deviceInfo)) {
                    arrayList.add(deviceInfo);
                }
            }
            deviceListManager.deviceList.removeAll(arrayList);
            logger.info(
                    "DeviceListBussness",
                    "updateDevice out, device list size is " + deviceListManager.deviceList.size());
        }
    }

    /**
     * True when there is no source manager, or it reports no connected device.
     */
    public final boolean isNotCasting() {
        return this.multiScreenManager == null || !this.multiScreenManager.hasConnectedDevice();
    }

    /**
     * Gives the same result as isNotCasting, but first logs the connected and Miracast-running
     * flags.
     */
    public final boolean isNotCastingLogged() {
        if (this.multiScreenManager == null) {
            return true;
        }
        String str = "isCasting="
                + this.multiScreenManager.hasConnectedDevice()
                + ", hasCallbackReigister()="
                + this.multiScreenManager.isMiracastRunning();
        logger.info("DeviceListBussness", str);
        return !this.multiScreenManager.hasConnectedDevice();
    }

    /**
     * Needs a Miracast manager to exist, then defers to MiraCastEngine's static
     * isInWindowsCastMode, not the reflective method of this class.
     */
    public final boolean isMiracastAvailable() {
        PlayerSourceManager playerSourceManager = this.multiScreenManager;
        if (playerSourceManager == null || playerSourceManager.getMiracastManager() == null) {
            return false;
        }
        return MiraCastEngine.isInWindowsCastMode();
    }

    /**
     * Delegates to releaseTorriNiaProcess; with no source manager it only logs an error.
     */
    public final void continueKitAuth() {
        logger.info("DeviceListBussness", "kitAuthContinue in");
        PlayerSourceManager playerSourceManager = this.multiScreenManager;
        if (playerSourceManager != null) {
            playerSourceManager.releaseTorriNiaProcess();
        } else {
            logger.error("DeviceListBussness", "ERROR : kitAuthContinue in, but MultiScreenManager is null!");
        }
    }

    /**
     * The lookup goes through the static DeviceRegistry.getDeviceById, so its result does not
     * depend on this instance beyond the field being non-null.
     */
    public final DeviceIeInfo getDeviceById(String str) {
        if (deviceRegistry != null) {
            return DeviceRegistry.getDeviceById(str);
        }
        return null;
    }

    /**
     * Starts mirroring only when both managers exist and no target device is set yet; otherwise it
     * returns false without calling startMirror.
     */
    public final boolean startDeviceSession(String processId, String targetPlayer) {
        if (this.multiScreenManager != null && this.deviceManager != null && this.deviceManager.getTargetDevice() == null) {
            return this.multiScreenManager.startMirror(processId, targetPlayer);
        }
        return false;
    }

    /**
     * Returns false without scanning when either manager is missing. Otherwise it stores the
     * customized device, clears every device except DLNA ones, and then sends a scan request under
     * this process's pid.
     */
    public final boolean refreshDevice(DeviceIeInfo deviceInfo, int deviceScanType) {
        logger.info("DeviceListBussness", "refreshDevice in,mDeviceManager=" + this.deviceManager);
        if (this.deviceManager == null || this.multiScreenManager == null) {
            return false;
        }
        DeviceManager deviceManager = this.deviceManager;
        if (deviceManager != null) {
            deviceManager.setCustomizedDevice(deviceInfo);
        }
        this.deviceManager.clearAllDeviceExceptDlna();
        this.multiScreenManager.sendScanRequest(Process.myPid(), deviceScanType, false);
        return true;
    }

    /**
     * Forwards the status to the source manager; with none, only the log line runs.
     */
    public final void setDeviceStatus(int status) {
        logger.info("DeviceListBussness", LogMessages.concatWithInt("setDeviceStatus in, status=", status));
        if (this.multiScreenManager != null) {
            this.multiScreenManager.setDeviceStatus(status);
        }
    }

    /**
     * Its only effect is stopping TorriNia discovery, and only when the source manager and its
     * TorriNia manager both exist.
     */
    public final void stopPlayback() {
        if (this.multiScreenManager == null || this.multiScreenManager.getTorriNiaManager() == null) {
            return;
        }
        this.multiScreenManager.getTorriNiaManager().stopDiscovery();
    }

    /**
     * Stops the Miracast scan when a Miracast manager exists; otherwise it does nothing.
     */
    public final void stopMiracastMode() {
        if (this.multiScreenManager == null || this.multiScreenManager.getMiracastManager() == null) {
            return;
        }
        this.multiScreenManager.getMiracastManager().stopScan();
    }

    /**
     * Cancelling is done by calling sendAuthenticationInfo with no code; with no source manager it
     * only logs an error.
     */
    public final void cancelAuthCodeInput() {
        logger.info("DeviceListBussness", "authCodeInputCancel in");
        PlayerSourceManager playerSourceManager = this.multiScreenManager;
        if (playerSourceManager != null) {
            playerSourceManager.sendAuthenticationInfo();
        } else {
            logger.error("DeviceListBussness", "ERROR : authCodeInputCancel in, but MultiScreenManager is null!");
        }
    }

    /**
     * Passes the entered code to sendAuthCode; with no source manager it only logs an error.
     */
    public final void submitAuthCode(String authCode) {
        logger.info("DeviceListBussness", "authCodeInputResult in");
        PlayerSourceManager playerSourceManager = this.multiScreenManager;
        if (playerSourceManager != null) {
            playerSourceManager.sendAuthCode(authCode);
        } else {
            logger.error("DeviceListBussness", "ERROR : authCodeInputResult in, but MultiScreenManager is null!");
        }
    }

    /**
     * Null until the device manager exists; otherwise whatever refreshDevice last stored there.
     */
    public final DeviceIeInfo getCustomizedDevice() {
        return this.deviceManager == null ? null : this.deviceManager.getCustomizedDevice();
    }

    /** Answers the customized (IE) device's request to confirm the Miracast connection. */
    public final void confirmCustomizedDev(boolean confirmed) {
        MiraCastEngine.confirmVerificationResult(confirmed);
    }

    /**
     * Forwards the flag to setMiracastAudioEnabled when a source manager exists.
     */
    public final void setDeviceEnabled(boolean enabled) {
        if (this.multiScreenManager != null) {
            this.multiScreenManager.setMiracastAudioEnabled(enabled);
        }
    }

    /**
     * App-stream devices go straight to handleAppStreamDevice. Others become a ProjectionDevice
     * whose mode and pid depend on deviceScanType: 0 uses getProjectionMode with callingPid, bit
     * 0x20 forces MIRROR under this process's pid, and bit 0x10 forces MEDIA_RESOURCE with
     * callingPid. Bit 0x20 is tested first, so 0x30 connects as MIRROR; a nonzero value with
     * neither bit, such as 0x01, connects nothing. callerPackage is only logged, and deviceInfo is
     * dereferenced without a check.
     */
    public final void connectDevice(
            RemoteDeviceInfo deviceInfo,
            String callerPackage,
            int callingPid,
            int deviceScanType) {
        logger.debug(
                "DeviceListBussness",
                "connect device in, callerPackage = "
                        + callerPackage
                        + "; callingPid = "
                        + callingPid
                        + "; deviceScanType = "
                        + deviceScanType);
        if (this.multiScreenManager == null) {
            return;
        }
        if (deviceInfo.isAppStream()) {
            this.multiScreenManager.handleAppStreamDevice(deviceInfo);
            return;
        }

        ProjectionDevice projectionDevice = deviceInfo.createProjectionDevice();
        if (deviceScanType == 0) {
            PlayerSourceManager playerSourceManager = this.multiScreenManager;
            playerSourceManager.connectDevice(
                    callingPid,
                    new ConnectInfo(projectionDevice, PlayerSourceManager.getProjectionMode(projectionDevice)),
                    null);
        } else if ((deviceScanType & 0x20) != 0) {
            this.multiScreenManager.connectDevice(
                    Process.myPid(), new ConnectInfo(projectionDevice, EProjectionMode.MIRROR), null);
        } else if ((deviceScanType & 0x10) != 0) {
            this.multiScreenManager.connectDevice(
                    callingPid, new ConnectInfo(projectionDevice, EProjectionMode.MEDIA_RESOURCE), null);
        }
    }

    /**
     * Clears the list and removes the state, player and device-update listeners. The manager,
     * service and handler references are left as they are.
     */
    public final void deinit() {
        logger.info("DeviceListBussness", "deinit in");
        this.deviceList.clear();
        if (this.multiScreenManager != null) {
            this.multiScreenManager.removeStateListener(this.stateListener);
            this.multiScreenManager.removePlayerListener(this.connectListener);
        }
        if (this.deviceManager != null) {
            this.deviceManager.removeListener(this.deviceUpdateCallback);
        }
    }

    /**
     * Asks the source manager to disconnect the current process's session.
     */
    public final void disconnect() {
        logger.info("DeviceListBussness", "disconnect device in");
        if (this.multiScreenManager != null) {
            this.multiScreenManager.disconnectCurrentProcess();
        }
    }

    /**
     * Forwards to disconnectAsyncDelayed; with no source manager, only the log line runs.
     */
    public final void disconnectTargetDeviceDelayed() {
        logger.info("DeviceListBussness", "disconnectTargetDeviceDelayed in");
        if (this.multiScreenManager != null) {
            this.multiScreenManager.disconnectAsyncDelayed();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public final ArrayList getDeviceList() {
        return this.deviceList;
    }

    /**
     * Null when there is no source manager, which isPlayingOrConnected then treats as not playing.
     */
    public final TorriNiaManager.EhiSightDevStatus getTorriNiaStatus() {
        if (this.multiScreenManager != null) {
            return this.multiScreenManager.getTorriNiaDevStatus();
        }
        logger.info("DeviceListBussness", "mMultiScreenManager is null");
        return null;
    }

    public final RemoteDeviceInfo getConnectedDevice() {
        if (this.deviceManager != null) {
            return this.deviceManager.getTargetDevice();
        }
        return null;
    }

    /**
     * The tag comes from a static method; the instance is consulted only to return null before
     * init.
     */
    public final String getCurrentDeviceName() {
        if (this.multiScreenManager != null) {
            return PlayerSourceManager.getSessionTag();
        }
        return null;
    }

    /**
     * Returns early with a warning if either argument is null, leaving everything unset; context
     * is otherwise unused. The source manager is read and its listeners are added on the calling
     * thread, while caller registration and device-manager setup run on a new thread. So
     * deviceManager can still be null when init returns, and no device-list updates arrive until
     * that thread adds deviceUpdateCallback.
     */
    public final void init(Context context, ProjectionService service) {
        logger.info("DeviceListBussness", "init in");
        if (service == null || context == null) {
            logger.warn("DeviceListBussness", "in init binder is null of context is null");
            return;
        }
        this.projectionService = service;
        this.multiScreenManager = this.projectionService.getSourceManager();
        new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Registration comes before fetching the device manager, so a
                                    // RemoteException here skips both the fetch and the listener
                                    // registration.
                                    DeviceListManager.this.projectionService.registerCaller(
                                            Process.myPid(), "2561234");
                                    if (DeviceListManager.this.multiScreenManager != null) {
                                        DeviceListManager.this.deviceManager =
                                                DeviceListManager.this.multiScreenManager.getProjectionConnector();
                                        DeviceListManager.this.deviceManager.addListener(
                                                DeviceListManager.this.deviceUpdateCallback);
                                    }
                                } catch (RemoteException e) {
                                    DeviceListManager.logger.error(
                                            "DeviceListBussness", "init throws RemoteException");
                                }
                            }
                        })
                .start();
        if (this.multiScreenManager != null) {
            this.multiScreenManager.addStateListener(this.stateListener);
            this.multiScreenManager.addPlayerListener(this.connectListener);
        }
    }

    /**
     * Allowed here means the source manager reports being connected to the device. With no source
     * manager nothing is allowed, so updateDeviceList drops every DMR device with sink capability
     * 1.
     */
    public final boolean isDeviceAllowed(RemoteDeviceInfo deviceInfo) {
        if (this.multiScreenManager != null) {
            return this.multiScreenManager.isConnectedTo(deviceInfo);
        }
        return false;
    }

    /**
     * Returns the source manager's isWaitingConfirm, and false when there is none.
     */
    public final boolean isConnected() {
        return this.multiScreenManager != null && this.multiScreenManager.isWaitingConfirm();
    }

    /**
     * is TorriNia playing or connected
     *
     * @return boolean
     */
    public final boolean isPlayingOrConnected() {
        if (this.multiScreenManager == null) {
            return false;
        }
        TorriNiaManager.EhiSightDevStatus torriNiaDevStatus = getTorriNiaStatus();
        // Needs both a TorriNia status of CONNECTED, PAUSED or PLAYING and a target device. A null
        // status from getTorriNiaStatus fails every comparison.
        return (torriNiaDevStatus == TorriNiaManager.EhiSightDevStatus.CONNECTED
                        || torriNiaDevStatus == TorriNiaManager.EhiSightDevStatus.PAUSED
                        || torriNiaDevStatus == TorriNiaManager.EhiSightDevStatus.PLAYING)
                && this.deviceManager != null
                && this.deviceManager.getTargetDevice() != null;
    }

    /**
     * Needs a Miracast manager, then asks MiraCastEngine's static isInUsbWindowCastMode with the
     * given context.
     */
    public final boolean isMiracastReady(Context context) {
        if (this.multiScreenManager == null || this.multiScreenManager.getMiracastManager() == null) {
            return false;
        }
        return MiraCastEngine.isInUsbWindowCastMode(context);
    }

    /**
     * Refreshes miracastStatus, then needs CONNECTED status and a target device that is a Miracast
     * device; a missing manager or target gives false.
     */
    public final boolean isMiracastConnected() {
        if (this.multiScreenManager == null) {
            return false;
        }
        MiraCastEngine miracastManager = this.multiScreenManager.getMiracastManager();
        if (miracastManager == null) {
            return false;
        }
        this.miracastStatus = miracastManager.getMiraDeviceStatus();
        if (this.miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED
                || this.deviceManager == null) {
            return false;
        }
        RemoteDeviceInfo targetDevice = this.deviceManager.getTargetDevice();
        return targetDevice != null && targetDevice.isMiracast();
    }

    /**
     * A running worker on the source manager counts as active whatever the status; otherwise it
     * needs CONNECTING status and a Miracast target device. The status is refreshed before the
     * worker check, so the cache is updated even when true returns early.
     */
    public final boolean isMiracastActive() {
        if (this.multiScreenManager == null) {
            return false;
        }
        MiraCastEngine miracastManager = this.multiScreenManager.getMiracastManager();
        if (miracastManager == null) {
            return false;
        }
        this.miracastStatus = miracastManager.getMiraDeviceStatus();
        if (this.multiScreenManager.isWorkerRunning()) {
            return true;
        }
        if (this.miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING
                || this.deviceManager == null) {
            return false;
        }
        RemoteDeviceInfo targetDevice = this.deviceManager.getTargetDevice();
        return targetDevice != null && targetDevice.isMiracast();
    }

    /**
     * Registered with the device manager by init's background thread and removed by deinit.
     */
    private final class DeviceUpdateCallback implements DeviceManager.DeviceListener {
        DeviceUpdateCallback() {
        }

        @Override
        public void onDeviceUpdated(int changeType) {
            // Type 11 leaves both the list and the handler untouched; every other type rebuilds
            // the list before posting.
            if (changeType == 11) {
                return;
            }
            DeviceListManager.updateDeviceList(DeviceListManager.this);
            if (changeType == 16) {
                Message msg = DeviceListManager.this.handler.obtainMessage();
                // Type 16 posts code 15 with no bundle and does not remove earlier 15 messages.
                msg.what = 15;
                DeviceListManager.this.handler.sendMessage(msg);
            } else {
                LogMessages.debugConcatInt("onDeviceUpdate in, devType=", changeType, logger, "DeviceListBussness");
                // The message is obtained before removeMessages(4), which only drops messages
                // already queued, so this new one is still sent.
                Message msg = DeviceListManager.this.handler.obtainMessage();
                msg.what = 4;
                // Drop pending list updates so only the latest one is delivered
                DeviceListManager.this.handler.removeMessages(4);
                DeviceListManager.this.handler.sendMessage(msg);
            }
        }
    }
}
