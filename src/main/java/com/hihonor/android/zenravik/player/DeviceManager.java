/*
 * Keeps one merged list of cast targets found by the DLNA, Miracast, TorriNia and Welink discovery
 * engines, and reports changes to miracastHelper and to registered DeviceListeners. All four
 * engine listeners only post messages to DeviceHandler. Its switch turns each message into an add,
 * remove or clear step on devices, so list changes follow the order in which messages were posted.
 * Devices carrying a udid are rerouted as messages 18 and 19, so that their several sources merge
 * into one HonorDevice entry. isExistingDevice and removeReportDevice keep reportDevices in step
 * with the 3001 and 3002 events. refreshDevice starts the engines, and the target, pending-connect
 * and customized settings shape how later arrivals are ranked, connected or filtered.
 */
package com.hihonor.android.zenravik.player;

import android.content.Context;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.zenravik.R;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.miracast.HwMiracastStateCallback;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;
import com.hihonor.android.zenravik.miracast.MiracastDisplay;
import com.hihonor.android.zenravik.welink.HwWelinkManager;
import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.BaseRemoteDevice;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.DeviceChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.IRemoteDevice;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DLNAProtocolInfo;

import zenravik.util.CastUtils;
import zenravik.util.Logger;
import zenravik.util.LooperHandler;
import app.veltano.DeviceIeInfo;
import app.database.DataBaseManager;
import device.TorriNiaDevice;
import app.logging.LogMessages;
import app.keys.HwReflectUtil;
import projection.HonorDevice;
import app.torrinia.reporter.ReporterUtil;
import app.util.UtilTools;
import com.hihonor.android.zenravik.welink.CommandFrame;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Merges devices from DLNA, Miracast, TorriNia and Welink discovery into one list. devices holds
 * the merged entries. reportDevices holds what was already sent to miracastHelper as 3001, so a
 * device is not reported twice. 3002 is sent when an entry or one of its sources goes away.
 */
public final class DeviceManager
{
    private static Logger log = Logger.getInstance();

    // des: 保存包含所有信息的device集合
    private final CopyOnWriteArrayList<RemoteDeviceInfo> devices = new CopyOnWriteArrayList<>();

    // 上报过的device集合
    private final CopyOnWriteArrayList<RemoteDeviceInfo> reportDevices = new CopyOnWriteArrayList<>();

    /**
     * A plain ArrayList, so each access synchronizes on the list itself, notification loops
     * included. Listener callbacks therefore run while this lock is held, and addListener or
     * removeListener called from another thread waits until the loop ends.
     */
    private final ArrayList<DeviceListener> listeners = new ArrayList<>(10);

    /**
     * Created with the manager. The constructor registers the DLNA, Miracast and Welink listeners,
     * and setTorriNiaManager registers the TorriNia one. Each of them only turns engine callbacks
     * into handler messages.
     */
    private DlnaDeviceListener dlnaListener = new DlnaDeviceListener();

    private MiracastStateListener miracastListener = new MiracastStateListener();

    private WelinkStatusListener welinkListener = new WelinkStatusListener();

    private TorriNiaStatusListener torriNiaListener = new TorriNiaStatusListener();

    /**
     * Connection history. addMiracastDevice asks it whether an id has a record, and both add paths
     * compare ids against getLastIndication() to choose priority 1.
     */
    private DataBaseManager lastConnDevice = null;

    private DlnaControllerManager controller;

    private HwWelinkManager welinkManager;

    private TorriNiaManager torriNiaManager;

    private MiraCastEngine miracastController;

    /**
     * Receives the 3001, 3002 and 3008 device events, and the 3006 event when a scan finishes.
     */
    private MiracastCallbackManager miracastHelper = MiracastCallbackManager.getInstance();

    private Context context;

    // 主动查找选项
    private boolean activeScan = false;

    // 当前选定的device
    private RemoteDeviceInfo targetDevice;

    // 等待连接的device
    private RemoteDeviceInfo waitingConnectDevice;

    // 设备udid
    private String udid;

    // 定制设备
    private DeviceIeInfo customizedDevice = null;

    // 需要连接的设备
    private ProjectionDevice needConnectDevice = null;

    /**
     * Guards customizedDevice between setCustomizedDevice and handleMiracastUp, so a Miracast
     * arrival takes one consistent choice between the customized and the normal add path.
     */
    private final Object customizedLock = new Object();

    /**
     * Guards needConnectDevice. connectIfNeeded holds it while it calls listeners and then
     * re-enters it through setNeedConnectDevice, which Java's reentrant monitors allow.
     */
    private final Object needConnectLock = new Object();

    /**
     * Initialized as a field, before the constructor body runs, so the constructor can already
     * post message 9 to it.
     */
    private DeviceHandler handler = new DeviceHandler();

    // device列表刷新状态锁
    private final Object miracastLock = new Object();

    // device列表是否被刷新
    private boolean deviceListFlushed = false;

    // 搜索开始时间
    private long scanStartTime = 0;

    // 搜索耗时
    private long foundDuration = 0;

    // 设备搜索耗时开关
    private boolean timingEnabled = false;

    /**
     * Registers with the DLNA, Miracast and Welink engines; clear() removes these.
     * setTorriNiaManager has to run before a scan with the cast feature on. It must also run before
     * a LAN DLNA removal reaches its target check, since both use torriNiaManager.
     */
    public DeviceManager(Context context, DlnaControllerManager dlnaController,
        MiraCastEngine miracastEngine, HwWelinkManager welinkManager)
    {
        this.context = context;
        this.controller = dlnaController;
        this.miracastController = miracastEngine;
        this.welinkManager = welinkManager;
        // Registration happens here, so callbacks can arrive as soon as construction ends. clear()
        // undoes these three registrations.
        DlnaManager.getInstance().getDmcManager().addDeviceListener(this.dlnaListener);
        this.miracastController.addStateCallback(this.miracastListener);
        this.welinkManager.setStatusListener(this.welinkListener);
        // Fetched once and kept for the whole life of the manager. A null result disables the
        // priority lookups in addMiracastDevice, while addHonorDevice then leaves lastConnDeviceId
        // null.
        this.lastConnDevice = DataBaseManager.getInstance(this.context);

        MiracastDisplay miracastDisplay = miracastController.getActiveMiracastDevice();
        if (miracastDisplay != null) {
            log.debug("DeviceManager", "init target device");
            // A display that is already active enters the list through the same message 9 path as
            // a newly discovered one, so the current projection has an entry from the start.
            this.handler.obtainMessage(9, miracastDisplay).sendToTarget();
        }
    }

    // The hash id is the first 8 bytes of the SHA-256 digest of the id, taken as given, lower-cased or upper-cased.
    private static boolean isSameHashId(String deviceId, String hashId)
    {
        boolean isSameHashId = false;
        // Null or empty on either side gives false without hashing anything.
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(hashId)) {
            try {
                // Only deviceId is hashed and hashId is only compared. Callers that don't know
                // which side holds the hash therefore call this twice with the arguments swapped.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(deviceId.getBytes(StandardCharsets.UTF_8));
                String newHashId = UtilTools.bytesToHex(Arrays.copyOf(digest.digest(), 8));
                // The comparison ignores case, so a hash written in upper-case or lower-case hex
                // still matches.
                isSameHashId = hashId.equalsIgnoreCase(newHashId);
                if (isSameHashId) {
                    return true;
                }

                // digest() resets the MessageDigest, so this update starts a fresh hash of the
                // lower-cased id, and the upper-cased hash below likewise starts clean.
                digest.update(deviceId.toLowerCase(Locale.ENGLISH).getBytes(StandardCharsets.UTF_8));
                String lowerHashId = UtilTools.bytesToHex(Arrays.copyOf(digest.digest(), 8));
                digest.update(deviceId.toUpperCase(Locale.ENGLISH).getBytes(StandardCharsets.UTF_8));
                String upperHashId = UtilTools.bytesToHex(Arrays.copyOf(digest.digest(), 8));

                log.debug("DeviceManager", "id is " + HwReflectUtil.maskLastTwo(deviceId) + "hashId is " + HwReflectUtil.maskLastTwo(hashId) + ",newHashId is " + HwReflectUtil.maskLastTwo(newHashId));
                // A match on either case variant counts. An id that is already all lower-case
                // gives the same hash here as in the first attempt.
                if ((hashId.equalsIgnoreCase(lowerHashId)) || (hashId.equalsIgnoreCase(upperHashId)))
                    isSameHashId = true;
            } catch (NoSuchAlgorithmException e) {
                // SHA-256 is required on every Java platform, so this branch is a formality. It
                // reports no match rather than failing the caller.
                Log.e("DeviceManager", "NoSuchAlgorithmException:" + e.toString());
                isSameHashId = false;
            }
        }
        return isSameHashId;
    }

    /**
     * Fires onDeviceConnected once when an entry that just gained a source of kind type matches
     * the pending request from setNeedConnectDevice. The request's indication must equal the
     * device id, ignoring case, and its capability must share a bit with type.
     */
    private void connectIfNeeded(HonorDevice device, int type)
    {
        synchronized (this.needConnectLock)
        {
            if ((this.needConnectDevice == null) || (device == null) || (device.getDeviceId() == null)) {
                return;
            }
            // Example: a request with capability 9 passes for type 8 (9 & 8 = 8) and for type 1,
            // but not for type 2048 (9 & 2048 = 0), so a TorriNia arrival leaves the request
            // pending.
            if ((!device.getDeviceId().equalsIgnoreCase(this.needConnectDevice.getIndication()))
                || ((this.needConnectDevice.getCapability() & type) == 0)) {
                log.debug("DeviceManager", "now mNeedConnectDevice is " + this.needConnectDevice + " device type is " + type);
                return;
            }
            // Type 2048 needs a TorriNia source, 1 a Miracast display and 8 a DMR. Any other type
            // passes this check.
            if (((type == 2048) && (device.getCastPlusDevice() == null))
                || ((type == 1) && (device.getMiracastDevice() == null))
                || ((type == 8) && (device.getDmrDevice() == null))) {
                return;
            }

            log.debug("DeviceManager", "deviceConnect, device = " + device);
            // Copies the requested scene onto the entry before listeners see it, so the connection
            // starts in the scene that was asked for.
            device.setProjectionScene(this.needConnectDevice.getProjectionScene());

            // Lock order is needConnectLock, then listeners. notifyListenersUpdated reads the
            // request before it takes the listeners lock, so the two never wait on each other in
            // reverse order.
            synchronized (this.listeners) {
                for (DeviceListener listener : this.listeners) {
                    listener.onDeviceConnected(device, type);
                }
                // Clearing the request here lifts the block in notifyListenersUpdated, so list
                // updates flow to listeners again after the connection callback.
                setNeedConnectDevice(null);
            }
            return;
        }
    }

    /**
     * Does nothing at all while a connect request is pending. List-change notifications pause
     * until connectIfNeeded fulfils the request or someone passes null to setNeedConnectDevice.
     * notifyDeviceRemoved and setTargetDevice bypass this check.
     */
    private void notifyListenersUpdated(int what)
    {
        if (getNeedConnectDevice() != null) {
            log.warn("DeviceManager", "mNeedConnectDevice is not null, not need update devicelist");
            return;
        }

        synchronized (this.listeners) {
            for (DeviceListener listener : listeners) {
                listener.onDeviceUpdated(what);
            }
        }
    }

    private void addDlnaInfo(IRemoteDmrDevice dmrDevice, HonorDevice honorDevice)
    {
        // A DLNA-less update leaves the entry unchanged, so callers may pass getDmrDevice()
        // without checking it.
        if (dmrDevice == null) {
            return;
        }

        honorDevice.setDmrDevice(dmrDevice);

        // A P2P DMR replaces bit 4 with bit 8, so an entry carries only one of the two DLNA bits.
        // Only the P2P path may fulfil a pending type-8 connect request.
        if (dmrDevice.isDlnaOverP2p()) {
            honorDevice.addCapability(8);
            honorDevice.removeCapability(4);
            connectIfNeeded(honorDevice, 8);
        } else {
            honorDevice.addCapability(4);
        }
        // TV capability bits from the DMR are added on top. Together with the DLNA bit they go
        // into the capability value that isExistingDevice compares.
        honorDevice.addCapability(dmrDevice.getHwTvCapability());
        log.debug("DeviceManager", "after add dlna, device is " + honorDevice.toString());
    }

    /**
     * The target keeps its TorriNia source so a connection in progress is not cut short. Bit 32
     * survives while Miracast remains, and bit 16 while a DMR remains.
     */
    private void handleTorriniaDown(TorriNiaDevice device, HonorDevice honorDevice) {
        // A down event without a TorriNia device, or an entry that has no TorriNia source, changes
        // nothing.
        if ((device == null) || (honorDevice.getCastPlusDevice() == null)) {
            return;
        }

        log.debug("DeviceManager", "handleTorriniaDown new device " + device);
        log.debug("DeviceManager", "handleTorriniaDown old device " + honorDevice);
        if (honorDevice.equals(this.targetDevice)) {
            log.debug("DeviceManager",
                "handleTorriniaDown, the device is connecting, don't set the torrinia capability to null");
            return;
        }
        honorDevice.setCastPlusDevice(null);
        if (honorDevice.getMiracastDevice() == null) {
            honorDevice.removeCapability(32);
        }
        if (honorDevice.getDmrDevice() == null)
            honorDevice.removeCapability(16);
    }

    /**
     * The new TorriNia device replaces any old one; it must not be null. Its capability bits are
     * added to the entry, not reset.
     */
    private void handleTorriniaUp(TorriNiaDevice torriNiaDevice, HonorDevice honorDevice) {
        // Called for every TorriNia copy that addHonorDevice merges, including repeats of a source
        // the entry already has. The newest object always replaces the stored one.
        TorriNiaDevice oldDevice = honorDevice.getCastPlusDevice();
        log.info("DeviceManager",
            "handleTorriniaUp, old device " + oldDevice + ", new device " + torriNiaDevice);
        honorDevice.setCastPlusDevice(torriNiaDevice);
        honorDevice.addCapability(torriNiaDevice.getCapability());
        if (torriNiaDevice.getDeviceType() == 7)
            honorDevice.addCapability(2048);
        // The found time is reset on every merge, so it reflects the latest sighting rather than
        // the first.
        torriNiaDevice.setFoundTime(ReporterUtil.ElapsedTimer.getDiscoverElapsedTime());
        // A pending connect request with bit 2048 can be fulfilled here, once the entry now holds
        // the TorriNia source that connectIfNeeded demands for that type.
        connectIfNeeded(honorDevice, 2048);
        log.debug("DeviceManager", "torrinia device up, honor tv device is " + honorDevice);
    }

    private void addMiracastInfo(MiracastDisplay miracastDisplay, HonorDevice honorDevice)
    {
        // An entry keeps its first Miracast display. A later one for the same entry is ignored
        // until removeHonorDevice clears the first.
        if ((miracastDisplay == null) || (honorDevice.getMiracastDevice() != null)) {
            return;
        }
        honorDevice.setMiracastDevice(miracastDisplay);

        honorDevice.addCapability(1);
        honorDevice.addCapability(miracastDisplay.getCapability());
        // Runs after the capability bits are set, so a pending type-1 request sees the complete
        // entry.
        connectIfNeeded(honorDevice, 1);
        log.debug("DeviceManager", "after add miracast, device is " + honorDevice.toString());
    }

    /**
     * Returns true when deviceInfo already counts as reported, and records it in reportDevices
     * when it does not. Callers send 3001 only on false, so each device is announced once.
     */
    private boolean isExistingDevice(RemoteDeviceInfo deviceInfo)
    {
        log.info("DeviceManager", "isExistsDevice in, mReportDevices size:" + this.reportDevices.size());

        // The very first device is recorded without any comparison and reported as new.
        if (this.reportDevices.isEmpty()) {
            this.reportDevices.add(deviceInfo);
            return false;
        }
        String newDeviceId = deviceInfo.getDeviceId();
        String newDeviceName = deviceInfo.getDeviceName();
        String maskedDeviceName = HwReflectUtil.maskLastTwo(newDeviceName);
        boolean isExisted = false;
        // A name, an id or a hash-id match each mark the entry as existing. The loop returns at
        // the first report entry that matches, so only that entry's capability is compared.
        for (int j = 0; j < this.reportDevices.size(); j++) {
            RemoteDeviceInfo nextDevice = (RemoteDeviceInfo)this.reportDevices.get(j);
            if (newDeviceName.equals(nextDevice.getDeviceName())) {
                log.info("DeviceManager", "isExistsDevice in," + maskedDeviceName
                    + " has same name in the list and will not be updated.");
                isExisted = true;
            }

            String nextDeviceId = nextDevice.getDeviceId();
            if (newDeviceId.equalsIgnoreCase(((RemoteDeviceInfo)this.reportDevices.get(j)).getDeviceId())) {
                log.info("DeviceManager", "isExistsDevice in," + maskedDeviceName
                    + " has same ID in the list and will not be updated.");
                isExisted = true;
            }
            // Hash ids are tried in both directions because either the stored id or the new id may
            // be the 8-byte hash of the other.
            if ((isSameHashId(newDeviceId, nextDeviceId)) || (isSameHashId(nextDeviceId, newDeviceId))) {
                log.info("DeviceManager", "isExistsDevice in," + maskedDeviceName
                        + " checkHashId is same device and will not be updated.");
                isExisted = true;

            }
            if (isExisted) {
                // A richer device replaces the reported one. Example: stored capability 1 and new
                // capability 5 give 3002 for the old entry and 3001 for the new. With equal
                // capability nothing is sent, and true still tells the caller not to report.
                if (deviceInfo.getCapability() > nextDevice.getCapability()) {
                    log.info("DeviceManager", "isExistsDevice in," + maskedDeviceName
                            + "'s capability bigger and refresh.");
                    removeReportDevice(nextDevice);
                    this.miracastHelper.onDeviceUpdateEvent(3002, nextDevice);
                    this.reportDevices.add(deviceInfo);
                    this.miracastHelper.onDeviceUpdateEvent(3001, deviceInfo);
                }
                return isExisted;
            }
        }

        // Reached only when no entry matched, so the device is recorded and the caller reports it
        // with 3001.
        if (!isExisted) {
            this.reportDevices.add(deviceInfo);
        }

        log.info("DeviceManager", "isExistsDevice out, mReportDevices size:" + this.reportDevices.size()
            + ", isExisted:" + isExisted);
        return isExisted;
    }

    /**
     * Equal ids ignoring case always match. A hash-id match counts only when at least one side has
     * a TorriNia source.
     */
    private static boolean isSameDevice(HonorDevice localDevice, HonorDevice remoteDevice) {
        // An entry without an id never matches, even when the other side's id is empty too.
        if ((localDevice == null) || (remoteDevice == null) || (TextUtils.isEmpty(localDevice.getDeviceId()))) {
            return false;
        }
        if (localDevice.getDeviceId().equalsIgnoreCase(remoteDevice.getDeviceId())) {
            return true;
        }
        // Two entries without TorriNia sources match only on equal ids. This keeps hash matching
        // for devices seen through TorriNia.
        if ((localDevice.getCastPlusDevice() == null) && (remoteDevice.getCastPlusDevice() == null)) {
            return false;
        }

        return (isSameHashId(localDevice.getDeviceId(), remoteDevice.getDeviceId())) || (isSameHashId(remoteDevice.getDeviceId(), localDevice.getDeviceId()));
    }

    /**
     * Removes every entry, merged HonorDevice entries included, whose Miracast display has the
     * same id (case-sensitive). Each one gets a 3002 and leaves reportDevices. The result tells
     * whether anything matched.
     */
    private boolean removeMiracastDevice(MiracastDisplay miracastDevice)
    {
        if (miracastDevice == null) {
            log.warn("DeviceManager", "removeDevice MiraCastDisplay failed device is null");
            return false;
        }
        boolean result = false;

        boolean needNotifyChanged = false;
        RemoteDeviceInfo honorDevice;
        synchronized (this.devices) {
            // The CopyOnWriteArrayList iterator walks a snapshot, so removing entries from devices
            // inside this loop does not disturb the iteration.
            Iterator iterator = this.devices.listIterator();
            while (iterator.hasNext())
                try {
                    honorDevice = (RemoteDeviceInfo)iterator.next();
                    // Entries without a Miracast source are skipped, so pure DLNA, TorriNia and
                    // Welink entries survive.
                    if ((honorDevice.getMiracastDevice() == null) || (!miracastDevice.getDeviceId().equals(honorDevice.getMiracastDevice().getDeviceId())))
                        continue;
                    log.debug("DeviceManager", "removeDevice miracastDevice " + honorDevice);
                    result = true;
                    // Dropping the report record first lets the same device be reported as new
                    // when it comes back.
                    removeReportDevice(honorDevice);
                    ProjectionDevice projectionDevice = honorDevice.createProjectionDevice();
                    this.miracastHelper.onProjectionDeviceUpdate(3002, projectionDevice);
                    // Listeners hear of a lost target only once Miracast is already disconnected.
                    // A display that disappears while still connected doesn't end the session from
                    // here.
                    if ((honorDevice.equals(this.targetDevice))
                        && (this.miracastController.getMiraDeviceStatus() == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED))
                    {
                        needNotifyChanged = true;
                    }

                    this.devices.remove(honorDevice);
                } catch (Exception e) {
                    log.error("DeviceManager", "removeDevice miracastDevice Exception:" + e);
                }
        }
        // Called after the devices lock is released, so listener callbacks don't run under it.
        if (needNotifyChanged) {
            notifyDeviceRemoved();
        }
        return result;
    }

    /**
     * Only named displays of device type 2 are wrapped in a HonorDevice and reposted as
     * messageType (18 or 19). A true result tells the handler the event has been rerouted.
     */
    private boolean sendMiracastMessage(MiracastDisplay miracastDisplay, int messageType) {
        if ((miracastDisplay == null) || TextUtils.isEmpty(miracastDisplay.getName())
            || (miracastDisplay.getDeviceType() != 2))
        {
            return false;
        }
        log.debug("DeviceManager", "hono tv miracast device is online or offline");
        // A fresh HonorDevice per event. addHonorDevice either merges it into an existing entry or
        // adds it as a new one.
        HonorDevice spDevice = new HonorDevice(miracastDisplay);
        this.handler.obtainMessage(messageType, spDevice).sendToTarget();
        return true;
    }

    /**
     * Removes only the first record whose id matches ignoring case. Records matched only by name
     * or hash id stay.
     */
    private void removeReportDevice(RemoteDeviceInfo deviceInfo) {
        if (this.reportDevices.isEmpty()) {
            return;
        }
        log.info("DeviceManager", "removeReportDevices in, mReportDevices size:" + this.reportDevices.size());
        for (int i = 0; i < this.reportDevices.size(); i++) {
            if (deviceInfo.getDeviceId().equalsIgnoreCase(((RemoteDeviceInfo)this.reportDevices.get(i)).getDeviceId())) {
                this.reportDevices.remove(i);
                log.info("DeviceManager", "removeReportDevices out, mReportDevices size:" + this.reportDevices.size());
                break;
            }
        }
    }

    /**
     * Only TorriNia device types 156 and 14 are rerouted into the merged HonorDevice path. Others
     * become standalone entries through addTorriniaDevice.
     */
    private boolean sendTorriniaMessage(TorriNiaDevice torriniaDevice, int messageType) {
        if ((torriniaDevice == null)
                || ((torriniaDevice.getDeviceType() != 156) && (torriniaDevice.getDeviceType() != 14))) {
            return false;
        }
        HonorDevice spDevice = new HonorDevice(torriniaDevice);
        this.handler.obtainMessage(messageType, spDevice).sendToTarget();
        return true;
    }

    /**
     * Sends 11 to every listener. Unlike notifyListenersUpdated, a pending connect request doesn't
     * hold it back.
     */
    private void notifyDeviceRemoved() {
        synchronized (this.listeners) {
            for (DeviceListener listener : this.listeners) {
                listener.onDeviceUpdated(11);
            }
        }
    }

    private boolean sendDlnaMessage(IRemoteDmrDevice dmrDevice, int messageType) {
        // Needs a BaseRemoteDevice with a non-empty udid and device type 2. Anything else returns
        // false and is handled as a plain DMR entry.
        if (((dmrDevice instanceof BaseRemoteDevice)) && (!TextUtils.isEmpty(((BaseRemoteDevice)dmrDevice).getUdid())) && (((BaseRemoteDevice)dmrDevice).getDeviceType() == 2))
        {
            log.debug("DeviceManager", "honor tv dlna device is online or offline");
            HonorDevice localDevice = new HonorDevice(dmrDevice);
            this.handler.obtainMessage(messageType, localDevice).sendToTarget();
            return true;
        }
        return false;
    }

    /**
     * Reached only from handleMiracastUp with customizedLock held and customizedDevice non-null.
     * Displays whose id differs from the customized id are ignored outright.
     */
    private void addCustomizedDevice(MiracastDisplay miracastDevice) {
        if (miracastDevice == null) {
            log.warn("DeviceManager", "addCustomizedDevice failed device is null");
            return;
        }

        if (this.customizedDevice.getDeviceId() == null) {
            log.warn("DeviceManager", "addCustomizedDevice failed, getDeviceId is null");
            return;
        }

        if (!this.customizedDevice.getDeviceId().equals(miracastDevice.getDeviceId())) {
            return;
        }
        boolean isAddPoint = false;
        // An existing entry for the customized id is promoted in place. No new report or
        // notification is sent for it.
        synchronized (this.devices) {
            for (RemoteDeviceInfo honorDevice : this.devices) {
                if ((honorDevice.getMiracastDevice() == null) || (honorDevice.getMiracastDevice().getDeviceId() == null)
                    || (!honorDevice.getMiracastDevice().getDeviceId().equals(this.customizedDevice.getDeviceId())))
                    continue;
                // Priority 2 and the QR-code flag mark the customized device. Any earlier priority
                // from addMiracastDevice is overwritten.
                honorDevice.setPriority(2);
                honorDevice.setQrCodeDevice(true);
                isAddPoint = true;
                break;
            }
            log.debug("DeviceManager", "addDevice addCustomizedDevice in, has = " + isAddPoint);
            // Without an id the display cannot be matched later by removeMiracastDevice, so it is
            // not added.
            if (isAddPoint || (miracastDevice.getDeviceId() == null)) {
                return;
            }
            miracastDevice.getDisplayName();
            RemoteDeviceInfo newInfo = new RemoteDeviceInfo(miracastDevice);
            newInfo.setPriority(2);
            newInfo.setQrCodeDevice(true);
            this.devices.add(newInfo);
            // A brand-new customized entry is reported and listeners get 16. The promotion path
            // above returns before this step.
            if (!isExistingDevice(newInfo))
                this.miracastHelper.onDeviceUpdateEvent(3001, newInfo);
            notifyListenersUpdated(16);
        }
    }
    /**
     * Adds a plain Miracast entry unless one with the same display id (ignoring case) exists. Its
     * priority comes from connection history. If the engine says this display is the active one,
     * it becomes the target.
     */
    private void addMiracastDevice(MiracastDisplay miracastDevice) {
        if (miracastDevice == null) {
            log.warn("DeviceManager", "addDevice MiraCastDisplay failed device is null");
            return;
        }
        boolean isAddPoint = false;
        // Built before the lock so the target check after the lock can compare against the same
        // object that went into the list.
        RemoteDeviceInfo newInfo = new RemoteDeviceInfo(miracastDevice);

        synchronized (this.devices) {
            for (RemoteDeviceInfo honorDevice : this.devices) {
                if ((honorDevice.getMiracastDevice() == null) || (honorDevice.getMiracastDevice().getDeviceId() == null)
                    || (!miracastDevice.getDeviceId().equalsIgnoreCase(honorDevice.getMiracastDevice().getDeviceId())))
                    continue;
                isAddPoint = true;
                break;
            }
            log.debug("DeviceManager", "addDevice MiraCastDisplay , has = " + isAddPoint + ", " + miracastDevice);
            if (!isAddPoint) {
                // Example: a display with a connection record gets 4. If it is also the last
                // connected one it gets 1, and without any record it gets 6.
                if ((this.lastConnDevice != null) && (this.lastConnDevice.hasConnectionRecord(miracastDevice.getDeviceId()))) {
                    newInfo.setPriority(4);
                    String lastConnId = this.lastConnDevice.getLastIndication();
                    if ((lastConnId != null) && (lastConnId.equals(miracastDevice.getDeviceId()))) {
                        log.debug("DeviceManager", "lastConnDevice is " + miracastDevice);
                        newInfo.setPriority(1);
                    }
                } else {
                    newInfo.setPriority(6);
                }
                this.devices.add(newInfo);
                // Timing stays on from refreshDevice until setTargetDevice turns it off. Each
                // arrival until then overwrites foundDuration with its own delay.
                if (this.timingEnabled) {
                    this.foundDuration = (System.currentTimeMillis() - this.scanStartTime);
                    log.info("DeviceManager", "miracast device "
                        + HwReflectUtil.maskLastTwo(miracastDevice.getDisplayName()) + " is found, duration is "
                        + this.foundDuration + "ms.");
                }
                // The list entry and the report record are the same object here, so a later
                // removeReportDevice finds it by id.
                if (!isExistingDevice(newInfo)) {
                    this.miracastHelper.onDeviceUpdateEvent(3001, newInfo);
                }
            }
        }

        // Runs outside the devices lock because setTargetDevice calls listeners. It is skipped
        // when the display was already listed.
        if ((!isAddPoint) && (this.miracastController != null) && (this.miracastController.isSpecMiraDeviceActive(miracastDevice))
            && (!newInfo.equals(this.targetDevice)))
        {
            setTargetDevice(newInfo);
        }
    }

    /**
     * Duplicates are allowed; a listener added twice is notified twice.
     */
    public final void addListener(DeviceListener listener)
    {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    public final void clear()
    {
        log.debug("DeviceManager", "clear in");

        synchronized (this.listeners) {
            this.listeners.clear();
        }
        this.miracastController.removeStateCallback(this.miracastListener);
        DlnaManager.getInstance().getDmcManager().removeDeviceListener(this.dlnaListener);
        this.welinkManager.setStatusListener(null);
        // Called after the listeners are cleared, so messages handled from here on notify nobody.
        this.handler.quitLooper();
    }

    public final void clearAllDeviceExceptDlna() {
        log.debug("DeviceManager", "clearAllDeviceExceptDLNA in");

        // Posts message 14 rather than clearing directly, so the clearing runs in order with the
        // pending add and remove messages and sees the target at that point.
        this.handler.sendEmptyMessage(14);
    }

    /**
     * Keeps the current target and the waiting device. Entries without DLNA get 3002 and leave. A
     * merged DLNA entry loses Miracast and TorriNia and gets 3008. A plain DLNA entry stays
     * unchanged.
     */
    private static void clearDeviceExcludeDlna(DeviceManager deviceManager,
        RemoteDeviceInfo currentDevice) {
        log.debug("DeviceManager", "clearDeviceExcludeDLNA in");
        synchronized (deviceManager.devices) {
            // Entries to drop are collected first and removed together with removeAll once the
            // loop ends.
            CopyOnWriteArrayList needRemoveDevices = new CopyOnWriteArrayList();
            for (RemoteDeviceInfo device : deviceManager.devices)
                if ((!device.equals(currentDevice))
                    && (!device.equals(deviceManager.waitingConnectDevice)))
                {
                    if (!device.isDmr())
                    {
                        deviceManager.miracastHelper.onProjectionDeviceUpdate(3002, device.createProjectionDevice());
                        needRemoveDevices.add(device);
                    }
                    else if ((device instanceof HonorDevice))
                    {
                        // A DLNA entry that is kept loses its other sources. The 3008 then gives
                        // miracastHelper the reduced form of the device.
                        device.setMiracastDevice(null);
                        device.setCastPlusDevice(null);
                        log.debug("DeviceManager", "clearDeviceExcludeDLNA, dlna device: " + device);
                        deviceManager.miracastHelper.onProjectionDeviceUpdate(3008, device.createProjectionDevice());
                    }
                }
            deviceManager.devices.removeAll(needRemoveDevices);
            // With the report records cleared, the next notifyDevicesList reports every remaining
            // entry with 3001 again.
            deviceManager.reportDevices.clear();
        }
    }

    public final void clearDlnaDevice() {
        log.debug("DeviceManager", "clearDLNADevice in");

        // Posted as message 15, so the removal runs on the handler in order with discovery
        // messages.
        this.handler.sendEmptyMessage(15);
    }

    /**
     * Unlike clearDeviceExcludeDlna, only the target is spared here. The waiting device loses its
     * DLNA source like any other entry.
     */
    private static void clearDlnaDeviceInner(DeviceManager deviceManager,
        RemoteDeviceInfo currentDevice) {
        log.debug("DeviceManager", "clearDLNADeviceInner in");

        synchronized (deviceManager.devices) {
            CopyOnWriteArrayList needRemoveDevices = new CopyOnWriteArrayList();
            for (RemoteDeviceInfo localDevice : deviceManager.devices)
                if ((!localDevice.equals(currentDevice)) && (localDevice.isDmr()))
                    if ((localDevice instanceof HonorDevice)) {
                        HonorDevice spDevice = (HonorDevice)localDevice;

                        spDevice.setDmrDevice(null);
                        // Bit 4 always goes. Bit 8 stays while the entry still has Miracast,
                        // matching removeHonorDevice's rule for P2P DLNA.
                        spDevice.removeCapability(4);
                        if (spDevice.getMiracastDevice() == null) {
                            spDevice.removeCapability(8);
                        }
                        // An entry that still has another capability stays in the list and gets
                        // 3008. Otherwise 3002 withdraws it and it is removed.
                        if (localDevice.hasOtherCapability()) {
                            deviceManager.miracastHelper.onProjectionDeviceUpdate(3008, spDevice.createProjectionDevice());
                        } else {
                            deviceManager.miracastHelper.onProjectionDeviceUpdate(3002, spDevice.createProjectionDevice());
                            needRemoveDevices.add(localDevice);
                        }
                    } else {
                        // A plain DLNA entry has nothing left once DLNA is cleared, so it is
                        // always withdrawn and removed.
                        deviceManager.miracastHelper.onProjectionDeviceUpdate(3002, localDevice.createProjectionDevice());
                        needRemoveDevices.add(localDevice);
                    }
            deviceManager.devices.removeAll(needRemoveDevices);
            // Every report record is cleared, so later notifications report the surviving entries
            // again.
            deviceManager.reportDevices.clear();
        }
    }

    public final DeviceIeInfo getCustomizedDevice() {
        return this.customizedDevice;
    }

    public final RemoteDeviceInfo getDeviceById(String deviceId) {
        if (deviceId == null)
        {
            return null;
        }

        // Matches exact ids only, ignoring case. Hash ids are not tried, unlike in
        // getHonorDeviceByUdid.
        synchronized (this.devices) {
            for (RemoteDeviceInfo device : this.devices)
                if (deviceId.equalsIgnoreCase(device.getDeviceId())) {
                    log.debug("DeviceManager", "get target, device = " + device);
                    return device;
                }
        }
        return null;
    }

    public final CopyOnWriteArrayList getDevices() {
        // Returns a copy made under the lock, so callers can iterate or change it without
        // affecting the live list.
        CopyOnWriteArrayList devicesCopy = new CopyOnWriteArrayList();

        synchronized (this.devices) {
            devicesCopy.addAll(this.devices);
        }
        return devicesCopy;
    }

    public final RemoteDeviceInfo getHonorDeviceByUdid(String id)
    {
        RemoteDeviceInfo device = null;

        if ((id == null) || (id.isEmpty())) {
            log.debug("DeviceManager", "honor device udid is null");
            return null;
        }
        log.debug("DeviceManager", "getHonorDeviceByUdid");

        synchronized (this.devices) {
            // The first entry in list order that matches wins, by equal id or by hash id in either
            // direction.
            for (RemoteDeviceInfo target : this.devices) {
                if (id.equalsIgnoreCase(target.getDeviceId())) {
                    log.info("DeviceManager", "find device in device list,info=" + target);
                    device = target;
                    return device;
                }

                if ((isSameHashId(id, target.getDeviceId())) || (isSameHashId(target.getDeviceId(), id))) {
                    log.info("DeviceManager", "checkHashId find device in device list,info=" + target);
                    device = target;
                    return device;
                }
            }
        }
        log.debug("DeviceManager", "didn't find honor device return null");
        device = null;
        return device;
    }

    /**
     * Read under needConnectLock, the same lock connectIfNeeded holds while it clears the request.
     */
    public final ProjectionDevice getNeedConnectDevice() {
        log.debug("DeviceManager", "getNeedConnectDevice in");

        synchronized (this.needConnectLock) {
            return this.needConnectDevice;
        }
    }

    public final String getTargetDeviceId() {
        if (this.targetDevice == null) {
            // An empty string stands for no target, so callers can use the result without a null
            // check.
            return "";
        }
        return this.targetDevice.getDeviceId();
    }

    public final String getTargetDeviceName() {
        if (this.targetDevice == null) {
            return "";
        }
        return this.targetDevice.getDeviceName();
    }

    public final RemoteDeviceInfo getTargetDevice() {
        return this.targetDevice;
    }

    public final void removeListener(DeviceListener listener)
    {
        synchronized (this.listeners)
        {
            this.listeners.remove(listener);
        }
    }

    private static void addDlnaDevice(DeviceManager manager, IRemoteDmrDevice remoteDevice)
    {
        RemoteDeviceInfo deviceInfo;
        // Check and add happen under one lock, so two DMR arrivals for the same device cannot both
        // add an entry.
        synchronized (manager.devices)
        {
            boolean hasDevice = false;
            for (Iterator iterator = manager.devices.iterator(); iterator.hasNext();) {
                deviceInfo = (RemoteDeviceInfo)iterator.next();
                log.debug("DeviceManager", "addDevice IRemoteDmrDevice, device: " + remoteDevice);
                // Matching uses RemoteDeviceInfo.isSameDmrDevice, the same test removeDlnaDevice
                // uses, so an add and a remove for one DMR find the same entry.
                if (deviceInfo.isSameDmrDevice(remoteDevice)) {
                    hasDevice = true;
                    break;
                }
            }

            log.debug("DeviceManager", "addDevice IRemoteDmrDevice has = " + hasDevice + ", " + remoteDevice);
            if (!hasDevice) {
                deviceInfo = new RemoteDeviceInfo(remoteDevice);
                // Plain DMR entries get priority 10, after the Miracast values 1, 4 and 6, the
                // TorriNia 5 and the merged 1 or 2.
                deviceInfo.setPriority(10);
                manager.devices.add(deviceInfo);
                if (!manager.isExistingDevice(deviceInfo)) {
                    manager.miracastHelper.onDeviceUpdateEvent(3001, deviceInfo);
                }
            }
        }
    }

    /**
     * Deduplicated by TorriNia device equality and given priority 5. Version 7 times its discovery
     * since pause, others since resume.
     */
    private static void addTorriniaDevice(DeviceManager manager, TorriNiaDevice torriNiaDevice) {
        synchronized (manager.devices) {
            for (RemoteDeviceInfo deviceInfo : manager.devices) {
                TorriNiaDevice device = deviceInfo.getCastPlusDevice();
                // Any entry already holding an equal TorriNia device stops the add, merged
                // HonorDevice entries included.
                if (device != null && device.equals(torriNiaDevice)) {
                    return;
                }
            }

            RemoteDeviceInfo deviceInfo = new RemoteDeviceInfo(torriNiaDevice);
            log.debug("DeviceManager", "find new TorriNia device" + torriNiaDevice);
            deviceInfo.setPriority(5);
            if (torriNiaDevice.getDeviceType() == 7)
                torriNiaDevice.setFoundTime(ReporterUtil.ElapsedTimer.getDiscoverElapsedTime());
            else {
                torriNiaDevice.setFoundTime(ReporterUtil.ElapsedTimer.getConnectElapsedTime());
            }
            // The new entry is reported with 3001 unless isExistingDevice finds a reported device
            // with the same name, id or hash id.
            manager.devices.add(deviceInfo);
            if (!manager.isExistingDevice(deviceInfo))
                manager.miracastHelper.onDeviceUpdateEvent(3001, deviceInfo);
        }
    }

    /**
     * Merges one source (Miracast, DLNA or TorriNia) of a device that has a udid into a single list
     * entry. An existing entry matching by id or hash id gains the new source. Otherwise the
     * incoming object itself becomes the entry. Priority is 1 for the last connected id and 2
     * otherwise.
     */
    private static void addHonorDevice(DeviceManager manager, HonorDevice spDevice)
    {
        if (spDevice == null) {
            return;
        }
        // Stays null when there is no connection history. equalsIgnoreCase(null) then yields
        // false, so every entry gets priority 2.
        String lastConnDeviceId = null;
        if ((manager.lastConnDevice != null) && (manager.lastConnDevice != null)) {
            lastConnDeviceId = manager.lastConnDevice.getLastIndication();
        }
        synchronized (manager.devices) {
            for (RemoteDeviceInfo device : manager.devices) {

                // A plain Miracast entry for the same display is replaced by the merged
                // HonorDevice. removeMiracastDevice drops every entry with that display id and
                // sends 3002 for each.
                if (!(device instanceof HonorDevice)) {
                    if ((spDevice.getMiracastDevice() != null)
                        && (device.getMiracastDevice() != null)
                        && (Objects.equals(device.getMiracastDevice().getDeviceId(), spDevice.getMiracastDevice().getDeviceId()))) {
                        log.info("DeviceManager", "Take invalid wifiDisplay device offline");
                        manager.removeMiracastDevice(device.getMiracastDevice());
                    }

                }

                // Only the first HonorDevice entry matching by isSameDevice gets the merge, and
                // the method returns right after it.
                if ((device instanceof HonorDevice)
                    && (isSameDevice(spDevice, (HonorDevice)device))) {
                    // The old entry was listed under the hash of this udid. The 3002 withdraws the
                    // hash-named device, and the entry takes the incoming udid so it is reported
                    // under the real id below.
                    if (isSameHashId(spDevice.getDeviceId(), device.getDeviceId())) {
                        log.info("DeviceManager", "remove hash id device, and update id to udid");
                        manager.miracastHelper.onDeviceUpdateEvent(3002, device);
                        manager.removeReportDevice(device);
                        ((HonorDevice)device).setUdid(spDevice.getDeviceId());
                    }

                    // Each source in the incoming object is merged. TorriNia always replaces the
                    // old source, Miracast is added only when the entry has none, and DLNA follows
                    // addDlnaInfo.
                    if (spDevice.getCastPlusDevice() != null) {
                        manager.handleTorriniaUp(spDevice.getCastPlusDevice(), (HonorDevice)device);
                    }
                    if ((spDevice.getMiracastDevice() != null) && (device.getMiracastDevice() == null)) {
                        manager.addMiracastInfo(spDevice.getMiracastDevice(), (HonorDevice)device);
                    }
                    if (spDevice.getDmrDevice() != null) {
                        manager.addDlnaInfo(spDevice.getDmrDevice(), (HonorDevice)device);
                    }

                    // The udid passed to setUdid is copied onto the matching entry on every merge,
                    // not only when it is first created.
                    if ((!TextUtils.isEmpty(manager.udid)) && (manager.udid.equalsIgnoreCase(device.getDeviceId()))) {
                        log.debug("DeviceManager", "exist device set udid");
                        ((HonorDevice)device).setUdid(manager.udid);
                    }
                    // Priority is recomputed on each merge, so an entry becomes 1 once its id
                    // equals the last connected id.
                    device.setPriority(device.getDeviceId().equalsIgnoreCase(lastConnDeviceId) ? 1 : 2);
                    // isExistingDevice checks the incoming object, so spDevice is what goes into
                    // reportDevices, while the 3001 below carries the merged entry.
                    if (manager.isExistingDevice(spDevice))
                        return;
                    manager.miracastHelper.onDeviceUpdateEvent(3001,device);
                    log.debug("DeviceManager", "addDevice honorTV device=" + device);

                    return;
                }
            }

            // No match found, so the incoming object itself becomes the list entry. Later merges
            // for this device modify it in place.
            manager.devices.add(spDevice);
            if ((!TextUtils.isEmpty(manager.udid)) && (manager.udid.equalsIgnoreCase(spDevice.getDeviceId()))) {
                log.debug("DeviceManager", "new device set udid");
                spDevice.setUdid(manager.udid);
            }

            // record how long the scan took to find this device
            if (manager.timingEnabled) {
                manager.foundDuration = (System.currentTimeMillis() - manager.scanStartTime);
                log.debug("DeviceManager", "honor device:"
                    + HwReflectUtil.maskLastTwo(spDevice.getDeviceName()) + " is found, duration is "
                    + manager.foundDuration + "ms.");
            }
            // Only the first non-null source, in the order Miracast, DLNA, TorriNia, sets the
            // starting capability. The DLNA branch adds 5, that is bits 1 and 4 together.
            if (spDevice.getMiracastDevice() != null) {
                // Example: an incoming object with both Miracast and DLNA starts with bit 1 plus
                // the display's capability, and the DLNA branch adds nothing.
                spDevice.addCapability(1);
                spDevice.addCapability(spDevice.getMiracastDevice().getCapability());
                log.debug("DeviceManager", "add capability: " + spDevice.getMiracastDevice().getCapability());

                // Becomes the target when the engine reports this display as the active one, as in
                // addMiracastDevice. The setTargetDevice call here runs with the devices lock
                // held.
                if ((manager.miracastController != null) && (manager.miracastController.isSpecMiraDeviceActive(spDevice.getMiracastDevice()))
                    && (!spDevice.equals(manager.targetDevice))) {
                    manager.setTargetDevice(spDevice);
                }
            }
            else if (spDevice.getDmrDevice() != null) {
                spDevice.addCapability(5);
                spDevice.addCapability(spDevice.getDmrDevice().getHwTvCapability());
            }
            else if (spDevice.getCastPlusDevice() != null) {
                spDevice.addCapability(spDevice.getCastPlusDevice().getCapability());
                if (spDevice.getCastPlusDevice().getDeviceType() == 7)
                    spDevice.addCapability(2048);
            }

            // Checked with type 1 only. A new entry without Miracast fails the source check in
            // connectIfNeeded, so DLNA-only or TorriNia-only arrivals don't fulfil a request here.
            manager.connectIfNeeded(spDevice, 1);

            log.debug("DeviceManager", "find new honor device" + spDevice);
            spDevice.setPriority(spDevice.getDeviceId().equalsIgnoreCase(lastConnDeviceId) ? 1 : 2);

            if (manager.isExistingDevice(spDevice)) {
                return;
            }
            manager.miracastHelper.onDeviceUpdateEvent(3001, spDevice);
        }
    }

    /**
     * Accepts a display when scanning actively, when there is no target, or when the display is
     * the target's own Miracast source. Otherwise arrivals during a connection are ignored.
     */
    private static void handleMiracastUp(DeviceManager deviceManager,
            MiracastDisplay miracastDevice) {
        if (miracastDevice == null) {
            return;
        }

        synchronized (deviceManager.customizedLock) {
            if (deviceManager.activeScan || deviceManager.targetDevice == null
                || (deviceManager.targetDevice.getMiracastId().equals(miracastDevice.getDeviceId()))) {
                // A customized device diverts every accepted display to addCustomizedDevice. That
                // path notifies 16 only when it adds a new entry, and 9 is not sent.
                if (deviceManager.customizedDevice == null) {
                    deviceManager.addMiracastDevice(miracastDevice);
                    deviceManager.notifyListenersUpdated(9);
                } else {
                    deviceManager.addCustomizedDevice(miracastDevice);
                }
            }
        }
    }

    /**
     * For every entry with the same DMR, withdraws it with 3002 and clears its DLNA source. Only
     * entries left empty leave the list.
     */
    private static void removeDlnaDevice(DeviceManager deviceManager, IRemoteDmrDevice dmrDevice)
    {
        log.debug("DeviceManager", "removeDevice IRemoteDmrDevice in ");
        boolean result = false;
        synchronized (deviceManager.devices) {
            Iterator iterator = deviceManager.devices.listIterator();

            while (iterator.hasNext()) {
                try {
                    RemoteDeviceInfo device = (RemoteDeviceInfo)iterator.next();
                    if (!device.isSameDmrDevice(dmrDevice))
                        continue;
                    log.debug("DeviceManager", "removeDevice dmrDevice" + device);
                    deviceManager.removeReportDevice(device);
                    ProjectionDevice projectionDevice = device.createProjectionDevice();
                    // The 3002 goes out before the DLNA source is cleared, so the withdrawn device
                    // carries its DLNA capability.
                    deviceManager.miracastHelper.onProjectionDeviceUpdate(3002, projectionDevice);
                    device.setDmrDevice(null);
                    // An entry with other sources stays listed but no longer has a report record.
                    // The next notifyDevicesList reports it again with 3001.
                    if (device.isEmpty()) {
                        if (device.equals(deviceManager.targetDevice)) {
                            result = true;
                        }
                        deviceManager.devices.remove(device);
                    }
                } catch (Exception e) {
                    log.error("DeviceManager", "removeDevice dmrDevice Exception:" + e);
                }
            }
        }

        // Listeners are told only when the removed entry was the target, and only after the lock
        // is released.
        if (result)
            deviceManager.notifyDeviceRemoved();
    }

    private static void removeTorriniaDevice(DeviceManager deviceManager,
            TorriNiaDevice torriniaDevice) {
        synchronized (deviceManager.devices) {
            Iterator iterator = deviceManager.devices.listIterator();
            while (iterator.hasNext())
                try {
                    RemoteDeviceInfo device = (RemoteDeviceInfo)iterator.next();
                    TorriNiaDevice torriNiaDevice = device.getCastPlusDevice();
                    // Entries holding an equal TorriNia device are removed whole, whatever other
                    // sources they hold, each with a 3002.
                    if ((torriNiaDevice != null) && (torriNiaDevice.equals(torriniaDevice))) {
                        deviceManager.removeReportDevice(device);
                        ProjectionDevice projectionDevice = device.createProjectionDevice();
                        deviceManager.miracastHelper.onProjectionDeviceUpdate(3002, projectionDevice);
                        deviceManager.devices.remove(device);
                    }
                } catch (Exception e) {
                    log.error("DeviceManager", "removeDevice Exception:" + e);
                }
        }
    }

    /**
     * Undoes one source of a merged entry: whichever source the incoming object carries. The entry
     * leaves the list only when nothing remains. The first HonorDevice matching by isSameDevice is
     * the one changed.
     */
    private static void removeHonorDevice(DeviceManager deviceManager,
            HonorDevice spDevice) {
        if (spDevice == null) {
            return;
        }

        boolean needNotifyChanged = false;
        synchronized (deviceManager.devices) {
            HonorDevice honorDevice = null;
            for (RemoteDeviceInfo device : deviceManager.devices) {
                if ((!(device instanceof HonorDevice))
                    || (!isSameDevice(spDevice, (HonorDevice)device)))
                {
                    continue;
                }
                honorDevice = (HonorDevice)device;
                break;
            }

            if (honorDevice == null) {
                return;
            }

            // Captured before any source is cleared, so 3002 describes the device as it was
            // reported.
            ProjectionDevice projDevice = honorDevice.createProjectionDevice();
            if (spDevice.getMiracastDevice() != null) {
                honorDevice.setMiracastDevice(null);
                // When Miracast goes, a P2P DMR goes with it and bit 8 is cleared, while a LAN DMR
                // stays.
                if (honorDevice.isDlnaOverP2p()) {
                    honorDevice.setDmrDevice(null);
                    honorDevice.removeCapability(8);
                }
                log.debug("DeviceManager", "removeDevice in, device.isEmpty()=" + honorDevice.isEmpty() + ", " + honorDevice);
            }

            // A LAN DMR going down clears bit 4. The removal of the target is announced only when
            // Miracast is disconnected and TorriNia is disconnected or reports no status. This path
            // needs torriNiaManager set.
            if ((spDevice.getDmrDevice() != null) && (!honorDevice.isDlnaOverP2p())) {
                honorDevice.setDmrDevice(null);
                honorDevice.removeCapability(4);
                log.debug("DeviceManager", "removeDevice dlna over lan IRemoteDmrDevice, " + honorDevice);
                if ((honorDevice.equals(deviceManager.targetDevice))
                    && (deviceManager.miracastController.getMiraDeviceStatus() == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED)
                    && ((deviceManager.torriNiaManager.getDevStatus(Process.myPid()) == TorriNiaManager.EhiSightDevStatus.DISCONNECTED)
                        || (deviceManager.torriNiaManager.getDevStatus(Process.myPid()) == null))) {
                    needNotifyChanged = true;
                }
            }

            // A P2P DMR going down keeps bit 8 while Miracast is still present, the same rule
            // clearDlnaDeviceInner uses.
            if ((spDevice.getDmrDevice() != null) && (honorDevice.isDlnaOverP2p())) {
                honorDevice.setDmrDevice(null);
                if (honorDevice.getMiracastDevice() == null) {
                    honorDevice.removeCapability(8);
                }
                log.debug("DeviceManager", "removeDevice dlna over p2p IRemoteDmrDevice, " + honorDevice);
            }

            if (spDevice.getCastPlusDevice() != null) {
                deviceManager.handleTorriniaDown(spDevice.getCastPlusDevice(), honorDevice);
            }
            if (honorDevice.isEmpty()) {
                // An empty target's removal is announced unless Miracast is still connected.
                if ((honorDevice.equals(deviceManager.targetDevice))
                    && (deviceManager.miracastController.getMiraDeviceStatus() != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED))
                {
                    needNotifyChanged = true;
                }
                log.debug("DeviceManager", "empty device, remove device");
                deviceManager.devices.remove(honorDevice);
                deviceManager.removeReportDevice(honorDevice);

                deviceManager.miracastHelper.onProjectionDeviceUpdate(3002, projDevice);
            } else if (spDevice.getDmrDevice() != null) {
                int scene = 4;
                if (spDevice.getDmrDevice().isDlnaOverP2p())
                    scene = 8;
                ProjectionDevice projectionDevice = new ProjectionDevice(honorDevice.getDeviceName(), honorDevice.getDeviceId(), -1, scene, 2);

                deviceManager.removeReportDevice(honorDevice);
                deviceManager.miracastHelper.onProjectionDeviceUpdate(3002, projectionDevice);
            } else if (spDevice.getCastPlusDevice() != null) {
                log.info("DeviceManager", "remove torrinia device");
                deviceManager.removeReportDevice(honorDevice);
                deviceManager.miracastHelper.onProjectionDeviceUpdate(3002, projDevice);
            }
        }
        if (needNotifyChanged)
            deviceManager.notifyDeviceRemoved();
    }

    /**
     * Reports every entry not yet in reportDevices. isExistingDevice records each one as it goes,
     * so calling this twice reports nothing the second time.
     */
    public final void notifyDevicesList()
    {
        synchronized (this.devices) {
            log.debug("DeviceManager", "notifyDevicesList, size=" + this.devices.size());

            // Only a capability of exactly 64 is skipped. Example: 65 is still reported.
            for (RemoteDeviceInfo device : this.devices)
                if ((device.getCapability() == 64) || (isExistingDevice(device)))
                    continue;
                else
                    this.miracastHelper.onDeviceUpdateEvent(3001, device);
        }
    }

    public final void notifyMirrorDevicesList()
    {
        synchronized (this.devices) {
            log.debug("DeviceManager", "notifyMirrorDevicesList, size=" + this.devices.size());

            // Also skips entries whose capability is exactly 1. Example: a Miracast-only display
            // with no extra bits is left out, while one with capability 5 is reported.
            for (RemoteDeviceInfo device : this.devices)
                if ((device.getCapability() == 1) || (device.getCapability() == 64) || (isExistingDevice(device)))
                    continue;
                else
                    this.miracastHelper.onDeviceUpdateEvent(3001, device);
        }
    }

    /**
     * Keeps at most one app-stream entry in the list. Welink entries are never sent through
     * isExistingDevice or 3001 here.
     */
    private static void addWelinkDevice(DeviceManager deviceManager,
            HwWelinkManager.EWeLinkDevStatus status) {
        boolean hasWifiDevice = false;
        synchronized (deviceManager.devices) {
            for (RemoteDeviceInfo device : deviceManager.devices) {
                if (device.isAppStream()) {
                    hasWifiDevice = true;
                }
            }

            log.debug("DeviceManager", "addDevice welinkDevice has = " + hasWifiDevice);
            // A new entry is built on every status change, named from the string resource. It is
            // added only when no app-stream entry exists yet.
            CommandFrame frame = new CommandFrame(deviceManager.context.getResources().getString(R.string.welink_device_name));

            RemoteDeviceInfo weLinkDeviceInfo = new RemoteDeviceInfo(frame);

            weLinkDeviceInfo.setPriority(3);

            // A connection with no other target makes the Welink entry the target with priority 0.
            // Clearing the other entries is then posted as message 14 and runs after this message
            // ends.
            if ((status == HwWelinkManager.EWeLinkDevStatus.CONNECTED) && (deviceManager.targetDevice == null)) {
                weLinkDeviceInfo.setPriority(0);
                deviceManager.setTargetDevice(weLinkDeviceInfo);
                deviceManager.clearAllDeviceExceptDlna();
            }

            if (!hasWifiDevice)
                deviceManager.devices.add(weLinkDeviceInfo);
        }
    }

    private static void removeWelinkDevice(DeviceManager deviceManager) {
        synchronized (deviceManager.devices) {
            Iterator iterator = deviceManager.devices.listIterator();
            while (iterator.hasNext()) {
                try {
                    RemoteDeviceInfo deviceInfo = (RemoteDeviceInfo)iterator.next();
                    // Every app-stream entry is dropped, without a 3002 and without touching
                    // reportDevices.
                    if (deviceInfo.isAppStream()) {
                        log.debug("DeviceManager", "removeWelinkDevice in");
                        deviceManager.devices.remove(deviceInfo);
                    }
                } catch (Exception e) {
                    log.error("DeviceManager", "removeDevice WelinkDevice Exception:" + e);
                }
            }
        }
    }

    /**
     * The asynchronous variants post 21, 22 and 23, so they run in order after pending discovery
     * messages.
     */
    public final void notifyMirrorDevicesAsync() {
        this.handler.sendEmptyMessage(21);
    }

    public final void notifyDevicesListAsync() {
        this.handler.sendEmptyMessage(22);
    }

    public final void notifyScanFinished() {
        this.handler.sendEmptyMessage(23);
    }

    /**
     * Also registers the TorriNia callback. Before this call, found and lost events from TorriNia
     * cannot reach the handler.
     */
    final void setTorriNiaManager(TorriNiaManager manager) {
        this.torriNiaManager = manager;
        this.torriNiaManager.setDeviceUpdateCallback(this.torriNiaListener);
    }

    public final void refreshDevice(int deviceScanType, boolean isActiveScan)
    {
        boolean needRefreshDevice;
        synchronized (this.devices) {
            log.debug("DeviceManager", "refreshDeviceAsync in, isActiveScan=" + isActiveScan
                + ", mDevices=" + this.devices.size());
        }
        // Stored before the decision below. handleMiracastUp reads it for the rest of the scan.
        this.activeScan = isActiveScan;
        // With a target and a passive scan, the engines restart only for an app-stream target
        // while no external display is connected. Example: a Miracast target on a passive scan
        // gets only a 1001 notification.
        if ((this.targetDevice != null) && (!isActiveScan)) {
            needRefreshDevice = (this.targetDevice.isAppStream()) && (this.welinkManager != null)
                    && (!HwWelinkManager.isExtDisplayConnected());
        } else {
            // Without a target, or on an active scan, the only case that skips the scan is a
            // passive scan with an already active display. That display is reposted as message 9
            // so it gets an entry.
            MiracastDisplay miracastDisplay = this.miracastController.getActiveMiracastDevice();
            if ((miracastDisplay == null) || (isActiveScan)) {
                needRefreshDevice = true;
            } else {
                needRefreshDevice = false;
                log.debug("DeviceManager", "active display is not null, not need refresh device");
                this.handler.obtainMessage(9, miracastDisplay).sendToTarget();
            }
        }

        // A skipped scan still sends 1001 so listeners refresh their view of the current list.
        if (!needRefreshDevice) {
            notifyListenersUpdated(1001);
            return;
        }

        // A passive scan resets the disclaimer agreement held by miracastHelper. Active scans keep
        // it.
        if (!isActiveScan) {
            this.miracastHelper.setIsUserAgreeDisclaimer(false);
        }
        ReporterUtil.ElapsedTimer.startConnectTimer();

        // A customized device scans only through the channel-id scan. No timing is started and the
        // scan type is ignored.
        if (this.customizedDevice != null) {
            this.miracastController.startScanWithChannelId();
        }
        else {
            synchronized (this.devices) {
                this.scanStartTime = System.currentTimeMillis();
            }
            // From here each discovery logs its delay since scanStartTime, until setTargetDevice
            // turns timing off.
            this.timingEnabled = true;
            // Type 0 starts every engine. 16, 32 and 48 are read as flags: 0x20 starts Welink, and
            // Miracast only without a target. 0x10 starts DLNA. Any of them starts TorriNia when
            // the cast feature is on.
            if (deviceScanType == 0) {
                this.miracastController.startScan();
                this.controller.searchDevice();
                this.welinkManager.startDiscovery();
                if (CastUtils.isCastFeatureEnabled) {
                    this.torriNiaManager.startDiscovery();
                }
            }
            else if ((deviceScanType == 32) || (deviceScanType == 16) || (deviceScanType == 48)) {
                if (CastUtils.isCastFeatureEnabled) {
                    this.torriNiaManager.startDiscovery();
                }

                // Example: 48 sets both 0x20 and 0x10, so it starts Welink, DLNA, and Miracast
                // when no target exists. 16 starts DLNA only, apart from TorriNia.
                if ((deviceScanType & 0x20) != 0) {
                    if (this.targetDevice == null) {
                        this.miracastController.startScan();
                    }
                    this.welinkManager.startDiscovery();
                }

                if ((deviceScanType & 0x10) != 0)
                    this.controller.searchDevice();
            }
            else {
                LogMessages.errorConcatInt("refreshDevice error deviceScanType = ", deviceScanType, log, "DeviceManager");
            }
        }
    }

    /**
     * Passing null cancels a pending request and lets notifyListenersUpdated deliver updates
     * again.
     */
    public final void setNeedConnectDevice(ProjectionDevice projDevice) {
        log.debug("DeviceManager", "setNeedConnectDevice " + projDevice);

        synchronized (this.needConnectLock) {
            this.needConnectDevice = projDevice;
        }
    }

    /**
     * Accepts null, as the Welink disconnect handling does.
     */
    public final void setTargetDevice(RemoteDeviceInfo targetDevice)
    {
        this.targetDevice = targetDevice;

        log.debug("DeviceManager", "setTargetDevice " + targetDevice);
        // Any target ends discovery timing, so later arrivals no longer overwrite foundDuration.
        this.timingEnabled = false;

        // Sends 1001 directly rather than through notifyListenersUpdated, so a pending connect
        // request doesn't suppress it.
        synchronized (this.listeners) {
            for (DeviceListener listener : this.listeners) {
                listener.onDeviceUpdated(1001);
            }
        }
    }

    public final void setCustomizedDevice(DeviceIeInfo customizedDevice)
    {
        if (customizedDevice == null)
            log.debug("DeviceManager", "setCustomizedDevice = null");
        else {
            log.debug("DeviceManager", "setCustomizedDevice ");
        }
        synchronized (this.customizedLock) {
            this.customizedDevice = customizedDevice;
        }
    }

    /**
     * clearDeviceExcludeDlna spares this device along with the target. clearDlnaDeviceInner does
     * not.
     */
    public final void setWaitingConnectDevice(RemoteDeviceInfo deviceInfo)
    {
        if (deviceInfo == null) {
            log.info("DeviceManager", "clear waiting connect device.");
            this.waitingConnectDevice = null;
            return;
        }
        log.info("DeviceManager", "set waiting connect device Info is : " + deviceInfo);
        this.waitingConnectDevice = deviceInfo;
    }

    /**
     * Empty or null ids are rejected with false and leave the stored udid unchanged. The stored
     * value is copied onto matching entries in addHonorDevice.
     */
    public final boolean setUdid(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // Logs only whether the id is already lower-case, not the id itself.
        log.debug("DeviceManager", "id is lowerCase :" + id.toLowerCase(Locale.ENGLISH).equals(id));

        this.udid = id;
        return true;
    }

    /**
     * Every list change from the engines runs through handleMessage on this handler's looper, one
     * message at a time in the order posted.
     */
    private final class DeviceHandler extends LooperHandler
    {
        DeviceHandler()
        {
        }

        public final void handleMessage(Message message)
        {
            switch (message.what)
            {
            case 9:
                MiracastDisplay miracastDisplay = (MiracastDisplay)message.obj;
                // A named type-2 display is reposted as 18. Other displays, and type 2 without a
                // name, go to handleMiracastUp. Both branches return, so the notification at the
                // end of the switch is not sent for 9.
                if ((miracastDisplay != null) && (miracastDisplay.getDeviceType() == 2) && (DeviceManager.this.sendMiracastMessage(miracastDisplay, 18)))
                    return;
                log.debug("DeviceManager", "MSG_MIRACAST_DEVICE_UP in");
                // handleMiracastUp notifies 9 itself, but only on its plain add path.
                DeviceManager.handleMiracastUp(DeviceManager.this, miracastDisplay);
                return;
            case 10:
                log.debug("DeviceManager", "MSG_MIRACAST_DEVICE_DOWN in");
                miracastDisplay = (MiracastDisplay)message.obj;
                // A rerouted display returns here and is handled later as 19. Otherwise the plain
                // entry is removed and listeners get 10.
                if (DeviceManager.this.sendMiracastMessage(miracastDisplay, 19))
                    return;
                DeviceManager.this.removeMiracastDevice(miracastDisplay);
                break;
            // 18 and 19 come only from the send*Message helpers. Listeners are notified with 18 or
            // 19 after the merge or removal.
            case 18:
                HonorDevice honorDevice = (HonorDevice)message.obj;
                DeviceManager.addHonorDevice(DeviceManager.this, honorDevice);
                break;
            case 19:
                honorDevice = (HonorDevice)message.obj;
                DeviceManager.removeHonorDevice(DeviceManager.this, honorDevice);
                break;
            case 3:
                log.debug("DeviceManager", "MSG_DLNA_DEVICE_UP in");
                IRemoteDmrDevice dmrDevice = (IRemoteDmrDevice)message.obj;
                // The sink capability is set before the DMR is rerouted or added, so both paths
                // see it.
                DLNAProtocolInfo dlnaProtocolInfo = dmrDevice.getTransportController().getProtocolInfo();
                if (dlnaProtocolInfo != null) {
                    // Default 7 sets all three media bits. It applies when there is no protocol
                    // info, or when the sink names none of the media kinds.
                    int cap = 7;
                    String sink = dlnaProtocolInfo.getSink();
                    if (sink != null) {
                        int flag = UtilTools.flag;
                        // audio = 1, video = 2, image = 4; all of them when the sink names none
                        String normalizedSink = Normalizer.normalize(sink, Normalizer.Form.NFKC).toLowerCase(Locale.ENGLISH);
                        int sinkCap = 0;
                        // indexOf must be above 0, so a kind named at the very start of the sink
                        // is not counted. Example: a sink containing "audio/mpeg" and "video/mp4"
                        // after a prefix gives 1 | 2 = 3.
                        if (normalizedSink.indexOf("audio") > 0) {
                            sinkCap = 1;
                        }
                        if (normalizedSink.indexOf("video") > 0) {
                            sinkCap |= 2;
                        }
                        if (normalizedSink.indexOf("image") > 0) {
                            sinkCap |= 4;
                        }
                        if (sinkCap != 0) {
                            cap = sinkCap;
                        }
                    }
                    dmrDevice.setSinkCapability(cap);
                } else {
                    dmrDevice.setSinkCapability(7);
                }
                log.info("DeviceManager", "sink capability :" + dmrDevice.getSinkCapability());
                // A type-2 DMR with a udid goes to the merged path as 18 and returns. Anything
                // else becomes a plain entry, and listeners get 3.
                if ((dmrDevice.getDeviceType() == 2) && (DeviceManager.this.sendDlnaMessage(dmrDevice, 18))) {
                    return;
                }
                DeviceManager.addDlnaDevice(DeviceManager.this, dmrDevice);
                break;
            case 4:
                log.debug("DeviceManager", "MSG_DLNA_DEVICE_DOWN in");
                dmrDevice = (IRemoteDmrDevice)message.obj;
                // Rendering info is cleared first when the lost DMR is the target's, whichever
                // path then handles the removal.
                if ((DeviceManager.this.getTargetDevice() != null) && (DeviceManager.this.getTargetDevice().getDmrDevice() != null)
                    && (Objects.equals(DeviceManager.this.getTargetDevice().getDmrDevice().getDeviceId(), dmrDevice.getDeviceId()))) {
                    DeviceManager.this.controller.clearRenderingInfo();
                }
                if (DeviceManager.this.sendDlnaMessage(dmrDevice, 19))
                    return;
                DeviceManager.removeDlnaDevice(DeviceManager.this, dmrDevice);
                break;
            // TorriNia types 156 and 14 are rerouted as 18 and 19. Other types are added or
            // removed as standalone entries, and listeners get 24 or 25.
            case 24:
                TorriNiaDevice torriNiaDevice = (TorriNiaDevice)message.obj;
                if (DeviceManager.this.sendTorriniaMessage(torriNiaDevice, 18))
                    return;
                DeviceManager.addTorriniaDevice(DeviceManager.this, torriNiaDevice);
                break;
            case 25:
                torriNiaDevice = (TorriNiaDevice)message.obj;
                if (DeviceManager.this.sendTorriniaMessage(torriNiaDevice, 19))
                    return;
                DeviceManager.removeTorriniaDevice(DeviceManager.this, torriNiaDevice);
                break;
            // The target at the time this message runs is the one spared. For a Welink connection
            // that is the Welink entry set just before the message was posted.
            case 14:
                log.debug("DeviceManager", "MSG_CLEAR_DEVICE_EXCLUDE_DLNA in");
                DeviceManager.clearDeviceExcludeDlna(DeviceManager.this, DeviceManager.this.targetDevice);
                break;
            case 21:
                DeviceManager.this.notifyMirrorDevicesList();
                return;
            case 22:
                DeviceManager.this.notifyDevicesList();
                return;
            // Sends only the 3006 event to miracastHelper. Returning skips the listener
            // notification.
            case 23:
                log.debug("DeviceManager", "scan finish, send event");
                DeviceManager.this.miracastHelper.onEventUpdate(3006, "");
                return;
            case 17:
                HwWelinkManager.EWeLinkDevStatus status = (HwWelinkManager.EWeLinkDevStatus)message.obj;
                log.debug("DeviceManager", "MSG_WELINK_STATUS_CHANGED status=" + status);
                // INVALID removes the Welink entry and adds nothing. Any other status goes on to
                // addWelinkDevice.
                if (status == HwWelinkManager.EWeLinkDevStatus.INVALID) {
                    DeviceManager.removeWelinkDevice(DeviceManager.this);
                    break;
                }
                // A Welink disconnect drops an app-stream target before addWelinkDevice runs, so
                // that method cannot make it the target again on this status.
                if ((DeviceManager.this.targetDevice != null) && (DeviceManager.this.targetDevice.isAppStream())
                    && (status == HwWelinkManager.EWeLinkDevStatus.DISCONNECTED)) {
                    DeviceManager.this.setTargetDevice(null);
                }
                DeviceManager.addWelinkDevice(DeviceManager.this, status);
                break;
            case 15:
                DeviceManager.clearDlnaDeviceInner(DeviceManager.this, DeviceManager.this.targetDevice);
                break;
            default:
                break;
            }
            // Each message that leaves the switch through break, unknown codes included, ends with
            // its own code being sent to listeners, unless a connect request is pending.
            DeviceManager.this.notifyListenersUpdated(message.what);
        }
    }

    /**
     * Receives list-change codes through onDeviceUpdated: handler message codes, 9, 11, 16 and
     * 1001. It also receives fulfilled connect requests through onDeviceConnected.
     */
    public static abstract interface DeviceListener
    {
        public abstract void onDeviceUpdated(int what);

        /**
         * Optional callback; the capability argument is the source type that completed the
         * request, 1, 8 or 2048.
         */
        public default void onDeviceConnected(HonorDevice device, int capability) {
        }

    }

    private final class DlnaDeviceListener
            implements DeviceChangedListener
    {
        DlnaDeviceListener()
        {
        }

        public final void onDeviceDown(IRemoteDevice device)
        {
            log.debug("DeviceManager", "dlna onDeviceDown in");
            // Only objects that are both IRemoteDmrDevice and BaseRemoteDevice go through. Other
            // DLNA devices are logged and dropped.
            if ((device == null) || (!(device instanceof IRemoteDmrDevice))
                    || (!(device instanceof BaseRemoteDevice))) {
                if (device == null)
                    log.debug("DeviceManager", "arg0 = null , is not Dmr Device");
                else {
                    log.debug("DeviceManager", device.getName() + "is not Dmr Device");
                }
                return;
            }
            DeviceManager.this.handler.obtainMessage(4, (IRemoteDmrDevice)device).sendToTarget();
        }

        public final void onDeviceUp(IRemoteDevice device) {
            log.debug("DeviceManager", "dlna onDeviceUp in");
            if ((device == null) || (!(device instanceof IRemoteDmrDevice))
                    || (!(device instanceof BaseRemoteDevice))) {
                if (device == null)
                    log.debug("DeviceManager", "arg0 = null , is not Dmr Device");
                else {
                    log.debug("DeviceManager", device.getName() + "is not Dmr Device");
                }
            } else
                DeviceManager.this.handler.obtainMessage(3, (IRemoteDmrDevice)device).sendToTarget();
        }
    }

    /**
     * Found and lost TorriNia devices become messages 24 and 25 without any filtering here.
     */
    private final class TorriNiaStatusListener
            implements TorriNiaManager.DeviceUpdateCallback
    {
        TorriNiaStatusListener()
        {
        }

        @Override
        public final void onDeviceFound(TorriNiaDevice device) {
            DeviceManager.this.handler.obtainMessage(24, device).sendToTarget();
        }

        @Override
        public final void onDeviceLost(TorriNiaDevice device) {
            DeviceManager.this.handler.obtainMessage(25, device).sendToTarget();
        }
    }

    private final class MiracastStateListener
            implements HwMiracastStateCallback
    {
        MiracastStateListener()
        {
        }

        @Override
        public final void onStateReset()
        {
        }

        @Override
        public final void onDeviceUpdate(MiracastDisplay device, EDevUpdateType type)
        {
            // Updates are dropped until the engine reports a flushed list through
            // onDeviceListFlush(true), and again after it reports false.
            synchronized (DeviceManager.this.miracastLock) {
                if (!DeviceManager.this.deviceListFlushed)
                    return;
            }
            DeviceManager.log.debug("DeviceManager", "MiracastDeviceUpdateListener, type = " + type);
            // UP and DOWN become messages 9 and 10. Any other type is only logged.
            if (type == EDevUpdateType.EDEV_UPDATE_TYPE_UP)
                DeviceManager.this.handler.obtainMessage(9, device).sendToTarget();
            else if (type == EDevUpdateType.EDEV_UPDATE_TYPE_DOWN)
                DeviceManager.this.handler.obtainMessage(10, device).sendToTarget();
            else
                DeviceManager.log.warn("DeviceManager", "in Miracast Device update err, type not found");
        }

        @Override
        public final void onDeviceListFlush(boolean flushed) {
            // Written under the same lock onDeviceUpdate reads it with, so the flag seen there is
            // the engine's latest report.
            synchronized (DeviceManager.this.miracastLock) {
                DeviceManager.log.debug("DeviceManager", "onDeviceListFlush: " + flushed);
                DeviceManager.this.deviceListFlushed = flushed;
            }
        }

        @Override
        public final void onStatusChanged(MiracastDisplay device, EMiracastStatus status)
        {
        }
    }

    private final class WelinkStatusListener
            implements HwWelinkManager.DevStatusListener
    {
        WelinkStatusListener()
        {
        }

        @Override
        public final void onDevStatusChanged(HwWelinkManager.EWeLinkDevStatus status) {
            // Every status, INVALID included, is posted as message 17 and handled in the handler's
            // order.
            DeviceManager.this.handler.obtainMessage(17, status).sendToTarget();
        }
    }
}
