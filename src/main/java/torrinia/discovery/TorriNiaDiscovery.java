/*
 * Tracks remote devices reported by a bound discovery service through a COAP subscription and a
 * BLE subscription. Sightings of the same device over LAN/COAP and BLE are merged into one
 * TorriNiaDevice, and found and lost devices are reported to the manager. Discovery is round
 * based: every sighting stamps its entry with the current round, and startDiscovery ages out
 * entries not seen during the round that is ending before it advances the counter. Binding starts
 * in the constructor and completes asynchronously, so a start requested before the service
 * connects is replayed from onServiceConnected. The three device maps and the round counter are
 * guarded by a static lock.
 */
package torrinia.discovery;

import app.devicemanager.DiscoverManager;
import app.torrinia.reporter.CastPlusReportUtil;
import app.torrinia.reporter.ReporterUtil;
import app.keys.HwReflectUtil;
import app.logging.LogMessages;
import app.util.UtilTools;
import device.TorriNiaDevice;

import zenravik.util.CastUtils;
import zenravik.util.Logger;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.hwddmp.discover.Capability;
import com.hihonor.hwddmp.discover.ConnectAddr;
import com.hihonor.hwddmp.discover.ConnectType;
import com.hihonor.hwddmp.discover.DeviceInfo;
import com.hihonor.hwddmp.discover.ExchangeFreq;
import com.hihonor.hwddmp.discover.ExchangeMedium;
import com.hihonor.hwddmp.discover.IDiscoveryCallback;
import com.hihonor.hwddmp.discover.SubscribeInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TorriNiaDiscovery {

    private static Logger mLogger = Logger.getInstance();
    private static final String TAG = "TorriNia-Discovery";
    /**
     * Merged devices already reported to the manager, each mapped to the last round in which a
     * matching sighting arrived.
     */
    private final HashMap<TorriNiaDevice, Integer> mFoundDevices = new HashMap<>();
    /**
     * Raw LAN or COAP sightings with their last-seen round; when a new key arrives, an older key
     * with the same devIdHash is dropped.
     */
    private final HashMap<DeviceInfo, Integer> mLanDevices = new HashMap<>();
    /**
     * Raw BLE sightings, kept by the same rules as mLanDevices.
     */
    private final HashMap<DeviceInfo, Integer> mBleDevices = new HashMap<>();
    /**
     * Static, so it serializes map access across every instance, not only this one.
     */
    private static final Object lock = new Object();
    /**
     * Reset to 0 by stopDiscovery and incremented by each startDiscovery; a map value below it
     * means the entry was not seen in the current round.
     */
    private int mDiscoverRound = 0;
    private int mUserId;
    private Context mContext;
    private TorriNiaManager torriNiaManager;
    private WifiManager mWifiManager;
    /**
     * Together with mScanStart, reports the time to the first found device once per start/stop
     * cycle.
     */
    private boolean mFirstScan = true;
    private long mScanStart = 0;
    /**
     * True until startDiscoveryImpl first runs after construction or after stopDiscovery, so
     * mScanStart marks only the first start of a cycle.
     */
    private boolean mIfInit = true;
    /**
     * Volatile because service callbacks and callers can run on different threads; this flag gates
     * calls to the client.
     */
    private volatile boolean mBindService = false;
    /**
     * Lets a late service connection replay a start, and makes the device callback drop sightings
     * after a stop.
     */
    private volatile boolean mStartDiscover = false;

    private DiscoverManager mDiscoverClient;

    private DiscoverManager.DiscoverListener mServiceListener = new DiscoverManager.DiscoverListener() {
        @Override
        public void onServiceConnected() {
            mLogger.info(TAG, "bind nearby discovery service success, startDiscovery:" + mStartDiscover +
                    ",bindService:" + mBindService);
            // Set before the check so that the replayed startDiscoveryImpl really calls the
            // client; an earlier startDiscovery had only set mStartDiscover.
            mBindService = true;
            if (mStartDiscover) {
                startDiscoveryImpl();
            }
        }

        @Override
        public void onServiceDisconnected() {
            mLogger.debug(TAG, "unbind nearby discovery service");
            mBindService = false;
        }
    };

    private IDiscoveryCallback mDeviceCallback = new IDiscoveryCallback.DiscoveryCallbackStub() {
        @Override
        public void onDeviceFound(DeviceInfo deviceInfo) throws RemoteException {
            // Callbacks that arrive after stopDiscovery are dropped so the cleared maps are not
            // filled again.
            if (!mStartDiscover) {
                mLogger.warn(TAG, "a device is found, but we did not start discovery.");
                return;
            }
            if (mFirstScan) {
                long scanEnd = System.currentTimeMillis();
                // Converts milliseconds to seconds; for example, 1500 ms gives 1.5.
                double timeCost = (double) (scanEnd - mScanStart) / 1000.0D;
                mLogger.info(TAG, "first find device time cost " + timeCost + "s");
                CastPlusReportUtil.getEntry()
                        .setScan1stDevTime(timeCost);
                mFirstScan = false;
            }
            onDeviceInfoFound(deviceInfo);
        }

        @Override
        public void onDiscoveryFailed() throws RemoteException {
            mLogger.debug(TAG, "onDiscoverFailed");
        }

    };

    public TorriNiaDiscovery(Context context, int userId, TorriNiaManager TorriNiaManager) {
        mContext = context;
        mUserId = userId;
        // A non-null manager is needed once devices are found or lost, because it is then called
        // without a null check.
        if (null != TorriNiaManager) {
            torriNiaManager = TorriNiaManager;
        }
        mWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        mDiscoverClient = new DiscoverManager(mContext, mServiceListener);
        // The bind completes asynchronously; mBindService becomes true only in onServiceConnected.
        mDiscoverClient.bindDiscoverService();

    }

    private void onDeviceInfoFound(DeviceInfo deviceInfo) {
        if (null != deviceInfo) {
            List<ConnectAddr> connectAddrs = deviceInfo.getConnectAddrs();
            if (deviceInfo.getConnectAddrs() == null || deviceInfo.getConnectAddrs().isEmpty()) {
                mLogger.warn(TAG, "onDeviceInfoFound: connectAddrs list is empty");
                return;
            }
            // LAN and BLE addresses are pulled out and put back at the head, with each LAN address
            // inserted first and each BLE address after them. Several LAN entries therefore end up
            // reversed, and any other types follow in their old order. For example, [BLE, LAN]
            // becomes [LAN, BLE], and the sighting counts as LAN.
            Iterator<ConnectAddr> iterator = connectAddrs.iterator();
            List<ConnectAddr> list = new ArrayList<>();
            while (iterator.hasNext()) {
                ConnectAddr connectAddr = iterator.next();
                if (connectAddr.getConnectType() == ConnectType.LAN) {
                    iterator.remove();
                    list.add(0, connectAddr);
                }
                if (connectAddr.getConnectType() == ConnectType.BLE) {
                    iterator.remove();
                    list.add(connectAddr);
                }
            }
            connectAddrs.addAll(0, list);
            // The first address picks the map; a list holding only COAP addresses keeps COAP first
            // and is filed with LAN.
            ConnectType connectType = connectAddrs.get(0)
                    .getConnectType();
            synchronized (lock) {
                HashMap<DeviceInfo, Integer> devicesMap;
                // 按 ConnectType 选择设备表
                switch (connectType) {
                    case LAN:
                    case COAP:
                        devicesMap = mLanDevices;
                        break;
                    case BLE:
                        devicesMap = mBleDevices;
                        break;
                    default:
                        mLogger.error(TAG,
                                "onDeviceInfoFound, Device type is not supported, deviceType:" + connectType);
                        return;
                }

                // Only a DeviceInfo that is not already a key creates or merges a device; a
                // repeated equal sighting only refreshes its round below.
                if (!devicesMap.containsKey(deviceInfo)) {
                    mLogger.debug(TAG,
                            "DeviceFound:" + HwReflectUtil.maskLastTwo(deviceInfo.getPublishName()) + " ConnectType:"
                                    + Arrays.toString(deviceInfo.getConnectAddrs()
                                    .toArray()));

                    Iterator<Map.Entry<DeviceInfo, Integer>> it =
                            devicesMap.entrySet()
                                    .iterator();
                    while (it.hasNext()) {
                        Map.Entry<DeviceInfo, Integer> entry = it.next();
                        if (entry.getKey()
                                .getDevIdHash()
                                .equals(deviceInfo.getDevIdHash())) {
                            it.remove();
                            break;
                        }
                    }
                    notifyDeviceFoundLocked(deviceInfo, connectType);
                }
                // Runs for new and repeated sightings alike, stamping the current round.
                devicesMap.put(deviceInfo, mDiscoverRound);
                // Re-stamps every merged device that matches this sighting so that
                // removeLostDevices keeps it. The inner do/while skips devices that do not match,
                // and the method returns and releases the lock when the iterator is exhausted.
                Iterator foundIterator = this.mFoundDevices.keySet().iterator();
                while (true) {
                    TorriNiaDevice hd;
                    do {
                        if (!foundIterator.hasNext()) {
                            return;
                        }

                        hd = (TorriNiaDevice) foundIterator.next();
                    } while (!isSameDevice(hd, deviceInfo));

                    this.mFoundDevices.put(hd, mDiscoverRound);
                }
            }
        }
    }

    /**
     * Matches when the devIdHash equals the device uuid ignoring case, or when the truncated
     * SHA-256 of either string equals the other, so a full id and its short hash identify the same
     * device. A device with no DeviceInfo entries never matches.
     */
    private static boolean isSameDevice(TorriNiaDevice srcDev, DeviceInfo dstDev) {
        boolean ret;
        if (dstDev != null && null != srcDev
                && !srcDev.getDeviceInfo()
                .isEmpty() && !TextUtils.isEmpty(dstDev.getDevIdHash())) {
            ret = false;
            if (dstDev.getDevIdHash()
                    .equalsIgnoreCase(srcDev.getUuid())) {
                ret = true;
            } else {
                boolean ret1 = verifyDevIdHash(dstDev.getDevIdHash(), srcDev.getUuid());
                if (ret1 || verifyDevIdHash(srcDev.getUuid(), dstDev.getDevIdHash())) {
                    ret = true;
                }
            }

            return ret;
        } else {
            return false;
        }
    }

    private static boolean verifyDevIdHash(String deviceId, String devIdHash) {
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(devIdHash)) {
            try {
                MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
                mDigest.update(deviceId.getBytes(StandardCharsets.UTF_8));
                // Hashes the UTF-8 id and keeps only the first 8 digest bytes, so the comparison
                // is against the hex text of those 8 bytes.
                String localDevIdHash =
                        UtilTools.bytesToHex(Arrays.copyOf(mDigest.digest(), 8));
                if (devIdHash.equalsIgnoreCase(localDevIdHash)) {
                    return true;
                }
            } catch (NoSuchAlgorithmException e) {
                Log.e("TorriNia-Discovery", "NoSuchAlgorithmException:" + e.toString());
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Called from onDeviceInfoFound while the lock is held, so the maps can be read and changed
     * here.
     */
    private void notifyDeviceFoundLocked(DeviceInfo deviceInfo, ConnectType connectType) {
        mLogger.info(TAG, "notifyDeviceFoundLocked, deviceInfo " +
                HwReflectUtil.maskLastTwo(deviceInfo.getDevIdHash())
                + ", name" + HwReflectUtil.maskLastTwo(deviceInfo.getPublishName()));
        TorriNiaDevice device;
        mLogger.debug(TAG, "createDevice ConnectType: " + connectType);
        // A BLE sighting stores its devIdHash as the address and passes no IP. Other types pass
        // the local Wi-Fi IP, which the merge path below writes with setModel, and use the first
        // connect address as the serial.
        if (connectType == ConnectType.BLE) {
            device = new TorriNiaDevice(
                    7,
                    mUserId,
                    deviceInfo.getPublishName(),
                    deviceInfo.getDevIdHash(),
                    null);
            device.setAddress(deviceInfo.getDevIdHash());
        } else {
            device = new TorriNiaDevice(
                    7,
                    mUserId,
                    deviceInfo.getPublishName(),
                    deviceInfo.getDevIdHash(),
                    getWifiIpAddress());
            device.setSerial(deviceInfo.getConnectAddrs()
                    .get(0)
                    .getAddress());
        }
        device.getDeviceInfo()
                .put(connectType, deviceInfo);
        if (deviceInfo.getDeviceType() != null) {
            try {
                // Parsed in base 16, so "1A" gives 26; an unparsable code only logs and leaves the
                // sub-type unset.
                device.setSubDeviceType(Integer.parseInt(deviceInfo.getDeviceType()
                        .getHexCode(), 16));
            } catch (NumberFormatException e) {
                mLogger.warn(TAG, "Exception: getDeviceType fail, type " + deviceInfo.getDeviceType()
                        .getHexCode());
            }
        }

        boolean parseCast = parseCustData(device, deviceInfo);
        // Without readable cust data the device still gets bit 32, the same bit that parseCustData
        // sets for flag 8.
        if (!parseCast) {
            // 无法解析cust data时，默认赋予投屏能力
            mLogger.warn(TAG, "parse cust data fail, add set device capability hw mirror");
            device.setCapability(32);
        }
        HashMap<TorriNiaDevice, Integer> map = mFoundDevices;
        // 与已发现的同一设备合并
        for (Map.Entry<TorriNiaDevice, Integer> entry : map.entrySet()) {
            if (isSameDevice(entry.getKey(), deviceInfo)) {
                map.remove(entry.getKey());
                TorriNiaDevice tmp = entry.getKey();
                Map<ConnectType, DeviceInfo> curMap = tmp.getDeviceInfo();
                DeviceInfo curInfo = device.getDeviceInfo()
                        .get(connectType);
                if (null == curInfo) {
                    mLogger.warn(TAG, "the new device info is null");
                } else {
                    // 按 ConnectType 合并设备信息
                    switch (connectType) {
                        // BLE keeps an existing COAP or LAN name and only replaces the address;
                        // LAN and COAP overwrite uuid, name, local IP model and serial.
                        case BLE:
                            if (!curMap.containsKey(ConnectType.COAP) && !curMap.containsKey(ConnectType.LAN)) {
                                tmp.setName(curInfo.getPublishName());
                            }
                            tmp.setAddress(curInfo.getDevIdHash());
                            break;
                        case LAN:
                        case COAP:
                            tmp.setUuid(curInfo.getDevIdHash());
                            tmp.setName(curInfo.getPublishName());
                            tmp.setModel(getWifiIpAddress());
                            tmp.setSerial(curInfo.getConnectAddrs()
                                    .get(0)
                                    .getAddress());
                            break;
                        default:
                            mLogger.error(TAG,
                                    "Device type is not supported, deviceType:" + connectType);
                            break;
                    }
                    // Capabilities accumulate by OR across connect types, while the sub-type is
                    // taken from the newest sighting.
                    tmp.setCapability(tmp.getCapability() | device.getCapability());
                    tmp.setSubDeviceType(device.getSubDeviceType());
                    curMap.put(connectType, curInfo);
                }
                // From here on, the existing object is the one re-stamped and reported, so the
                // manager receives the same instance again.
                device = entry.getKey();
                break;
            }
        }
        // Every call, whether the device is new or merged, reports onDeviceFound.
        mFoundDevices.put(device, mDiscoverRound);
        torriNiaManager.onDeviceFound(device);
    }

    /**
     * Returns false when there is no CAST_PLUS entry of at least 2 bytes. Otherwise it ORs
     * capability bits into the device and returns true, even when no flag is set.
     */
    private static boolean parseCustData(TorriNiaDevice dev, DeviceInfo info) {
        if (null == info || null == info.getCustDataMap()) {
            mLogger.warn(TAG, "parseCustData fail, cust data map is null");
            return false;
        }
        byte[] custData = info.getCustDataMap()
                .get(Capability.CAST_PLUS);

        // cust data长度至少为2：第一byte为能力位及版本号（高4位），第二byte为扩展能力位，第三byte起为productId
        if (custData == null || custData.length < 2) {
            mLogger.warn(TAG, "parseCustData fail, " + Arrays.toString(custData));
            return false;
        }
        mLogger.debug(TAG, "custData is " + Arrays.toString(custData));
        // Flag bits of byte 0 map to device bits as 8 to 0x20, 4 to 0x10 and 1 to 8; for example,
        // byte 0x0D sets all three.
        if ((custData[0] & 8) != 0) {
            mLogger.info(TAG, "torrinia device add HW_CAST_MIRROR");
            dev.setCapability(dev.getCapability() | 0x20);
        }
        if ((custData[0] & 4) != 0) {
            mLogger.info(TAG, "torrinia device add HW_CAST_APP_STREAM");
            dev.setCapability(dev.getCapability() | 0x10);
        }
        if ((custData[0] & 1) != 0) {
            mLogger.info(TAG, "torrinia device add DLNA_OVER_P2P");
            dev.setCapability(dev.getCapability() | 8);
        }
        // This bit needs the global switch, the top bit of byte 0 clear and the lowest bit of byte
        // 1 set.
        if (CastUtils.isDcsEnabled && (custData[0] & 128) == 0 && (custData[1] & 1) != 0) {
            mLogger.info(TAG, "torrinia device add CAST_DISTRIBUTION");
            dev.setCapability(dev.getCapability() | 0x2000);
        }
        LogMessages.debugAppendInt(new StringBuilder("torrinia device version number:")
                        .append(custData[0] >> 4)
                        .append(",custData length ")
                , custData.length, mLogger, TAG);
        // Bytes from index 2 onward are the product id and are used only when 1 to 4 bytes long;
        // for example, a length of 6 gives 4 bytes, while longer data leaves the pairing code
        // unchanged.
        int productIdLen = custData.length - 2;
        if (productIdLen > 0 && productIdLen <= 4) {
            byte[] productId = new byte[productIdLen];
            System.arraycopy(custData, 2, productId, 0, productIdLen);
            dev.setPairingCode(new String(productId, StandardCharsets.UTF_8));
            mLogger.info(TAG,
                    LogMessages.buildWithInt("torrinia device productId length ",
                            productIdLen,
                            ",productId ")
                            .append(dev.getPairingCode())
                            .toString());
        }
        return true;
    }

    public final void destroy() {
        mLogger.debug(TAG, "discovery destroy");
        // Stops discovery first so that the client stop call runs while the service is still
        // bound.
        stopDiscovery();
        mDiscoverClient.unbindDiscoverService();
        mBindService = false;
        mLogger.debug(TAG, "discovery destroy out");
    }

    public final void startDiscovery() {
        mLogger.info(TAG, "startDiscovery in, startDiscovery:" + mStartDiscover + ",bindService:" + mBindService);
        ReporterUtil.ElapsedTimer.startDiscoverTimer();
        synchronized (lock) {
            // Merged devices are checked for loss before the raw maps are aged, and the counter
            // advances last, so every entry not stamped during the ending round is removed before
            // a new round begins.
            removeLostDevices();
            removeExpiredDevices(mLanDevices);
            removeExpiredDevices(mBleDevices);
            ++mDiscoverRound;
        }
        // If the service is not bound yet, this only records the request, and onServiceConnected
        // replays it.
        startDiscoveryImpl();
        mLogger.info(TAG, "startDiscovery out");
    }

    public final void stopDiscovery() {
        mLogger.debug(TAG, "stopDiscovery in, startDiscovery:" + mStartDiscover + ",bindService:" + mBindService);
        synchronized (lock) {
            // Clears every map without reporting any loss to the manager.
            this.mFoundDevices.clear();
            this.mBleDevices.clear();
            this.mLanDevices.clear();
            this.mDiscoverRound = 0;
        }
        if (mBindService) {
            mDiscoverClient.stopDiscovery();
        }
        mStartDiscover = false;
        mIfInit = true;
        mFirstScan = true;
        mLogger.debug(TAG, "stopDiscovery out, startDiscovery:" + mStartDiscover + ",bindService:" + mBindService);
    }

    private void startDiscoveryImpl() {
        SubscribeInfo.SubscribeInfoBuilder discoveryBuilder = new SubscribeInfo.SubscribeInfoBuilder();
        // Two subscriptions share one callback: id 0 over COAP at SUPER_HIGH frequency and id 1
        // over BLE at VERY_HIGH.
        discoveryBuilder.setSubscribeId(0);
        discoveryBuilder.setActiveDiscoverMode();
        discoveryBuilder.clearSameAccount();
        discoveryBuilder.clearWakeRemote();
        discoveryBuilder.setExchangeMedium(ExchangeMedium.COAP);
        discoveryBuilder.setExchangeFreq(ExchangeFreq.SUPER_HIGH);
        discoveryBuilder.setCastPlusCapability();
        SubscribeInfo discoveryInfo = discoveryBuilder.build();

        SubscribeInfo.SubscribeInfoBuilder bleDiscoveryBuilder = new SubscribeInfo.SubscribeInfoBuilder();
        bleDiscoveryBuilder.setSubscribeId(1);
        bleDiscoveryBuilder.setActiveDiscoverMode();
        bleDiscoveryBuilder.clearSameAccount();
        bleDiscoveryBuilder.clearWakeRemote();
        bleDiscoveryBuilder.setExchangeMedium(ExchangeMedium.BLE);
        bleDiscoveryBuilder.setExchangeFreq(ExchangeFreq.VERY_HIGH);
        bleDiscoveryBuilder.setCastPlusCapability();
        SubscribeInfo bleDiscoveryInfo = bleDiscoveryBuilder.build();

        if (mIfInit) {
            mIfInit = false;
            mScanStart = System.currentTimeMillis();
        }
        mStartDiscover = true;
        if (mBindService) {
            mDiscoverClient.startDiscovery(discoveryInfo, mDeviceCallback);
            mDiscoverClient.startDiscovery(bleDiscoveryInfo, mDeviceCallback);
        }
        mLogger.info(TAG, "startDiscoveryImpl out, startDiscovery:" + mStartDiscover + ",bindService:" + mBindService);
    }

    private void removeExpiredDevices(HashMap<DeviceInfo, Integer> devices) {
        Iterator<Map.Entry<DeviceInfo, Integer>> iterator = devices.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<DeviceInfo, Integer> entry = iterator.next();
            // Entries stamped before the current round are dropped; for example, round 3 with
            // value 2 gives 1, so the entry is removed.
            if (mDiscoverRound - entry.getValue() >= 1) {
                iterator.remove();
                DeviceInfo devInfo = entry.getKey();
                if (devInfo.getConnectAddrs() == null || devInfo.getConnectAddrs()
                        .isEmpty()) {
                    mLogger.warn(TAG, "onDeviceInfoFound: connectAddrs list is empty");
                    continue;
                }
                ConnectType connectType = devInfo.getConnectAddrs()
                        .get(0)
                        .getConnectType();

                Iterator<Map.Entry<TorriNiaDevice, Integer>> it =
                        this.mFoundDevices.entrySet()
                                .iterator();
                Map.Entry<TorriNiaDevice, Integer> ele;
                while (it.hasNext()) {
                    ele = it.next();
                    if (!isSameDevice(ele.getKey(), devInfo)) {
                        continue;
                    }
                    mLogger.info(TAG,
                            connectType + " capability has been removed from " + HwReflectUtil.maskLastTwo(ele.getKey()
                                    .getName()));
                    TorriNiaDevice device = ele.getKey();
                    // Strips the expired connect type from each matching merged device and
                    // rebuilds its capability from the remaining sightings, where a sighting
                    // without usable cust data adds bit 32. A device left with no entries keeps
                    // capability 0 and no longer matches in isSameDevice.
                    device.getDeviceInfo()
                            .remove(connectType);
                    device.setCapability(0);
                    for (DeviceInfo remoteDevInfo : device.getDeviceInfo()
                            .values()) {
                        if (!parseCustData(device, remoteDevInfo)) {
                            device.setCapability(device.getCapability() | 32);
                        }
                    }
                }
            }
        }
    }

    private void removeLostDevices() {
        Iterator<Map.Entry<TorriNiaDevice, Integer>> it =
                this.mFoundDevices.entrySet()
                        .iterator();
        while (it.hasNext()) {
            Map.Entry<TorriNiaDevice, Integer> entry;
            entry = it.next();
            // Merged devices not stamped during the ending round are reported lost and removed.
            if (this.mDiscoverRound - entry.getValue() >= 1) {
                mLogger.info(TAG, "one device lost " + HwReflectUtil.maskLastTwo(entry.getKey()
                        .getName()));
                this.torriNiaManager.onDeviceLost(entry.getKey());
                it.remove();
            }
        }
    }

    private String getWifiIpAddress() {
        if (mWifiManager != null) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // The lowest byte is printed first, so shifts of 0, 8, 16 and 24 give dotted
                // order; for example, 0x0100A8C0 gives 192.168.0.1.
                int ipAddr = wifiInfo.getIpAddress();
                String ip =
                        (ipAddr & 0xFF) + "." + ((ipAddr >> 8) & 0xFF) + "." + ((ipAddr >> 16) & 0xFF) + "."
                                + ((ipAddr >> 24) & 0xFF);
                mLogger.debug(TAG, "get Wifi Ip Address succeed. ");
                return ip;
            }
        }
        mLogger.debug(TAG, "get Wifi Ip Address failed!!!!!!");
        return "";
    }
}
