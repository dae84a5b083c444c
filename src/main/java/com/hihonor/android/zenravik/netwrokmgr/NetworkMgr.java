/*
 * Tracks which of a Wi-Fi engine and a Wi-Fi P2P engine is the active network and relays its state
 * changes to registered listeners. A lazily created singleton builds one engine for each
 * configured level and picks the active engine on demand. Registering the first listener
 * subscribes a local broadcast receiver and each engine's receiver, and removing the last listener
 * undoes both. Each received broadcast is sorted into disconnect, connect or IP-change, or other.
 * The result is compared with the cached type and IP address, and listeners get the old and new
 * addresses. A Wi-Fi lock can also be re-created and held or released.
 */
package com.hihonor.android.zenravik.netwrokmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import zenravik.util.CastUtils;
import zenravik.util.Logger;
import app.logging.LogMessages;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.hihonor.android.zenravik.player.PlayerSourceManager;
import netstate.NetStateInfo;
import netstate.NetStateListener;

import java.util.ArrayList;
import java.util.Iterator;

public final class NetworkMgr {
    /**
     * Set once by getInstance and reused for every later call.
     */
    private static NetworkMgr sInstance = null;

    private static Logger sLogger = Logger.getInstance();

    private Context mContext = null;

    private NetworkMgrConfig mConfig = null;

    private ConnectivityReceiver mReceiver = null;

    private ArrayList mEngineList = new ArrayList(5);

    /**
     * Written by enableWifiP2pFirst/disableWifiP2pFirst without a lock and read in
     * getActiveEngine, so volatile makes a change visible to other threads on their next
     * selection.
     */
    private volatile boolean mWifiP2pEngineFirst = false;

    private ListenerList mListenerList = new ListenerList();

    private WifiManager.WifiLock mWifiLock = null;

    /**
     * Address cached at the last handled change and sent as the old address in the next
     * NetStateInfo; it is "" when disconnected and can become null, because getActiveIpAddress
     * returns null when no engine is available.
     */
    private String mLastIpAddress = "";

    /**
     * -1 means no active network; otherwise it holds the getType() of the engine that was active
     * at the last handled change.
     */
    private int mActiveNetType = -1;

    /**
     * Registration goes through LocalBroadcastManager, so only broadcasts sent within this app
     * process reach ConnectivityReceiver.
     */
    private LocalBroadcastManager mReceiverRegistry = null;

    private NetworkMgr(Context context) {
        // The singleton outlives any caller, so it keeps the application context instead of the
        // passed one.
        mContext = context.getApplicationContext();
        if (mEngineList.size() != 0) {
            mEngineList.clear();
        }
        mConfig = new NetworkMgrConfig();
        mConfig.addLevel(NetworkMgrConfig.NetworkMgrNetLevel.NETWORKMGR_NET_LEVEL_WIFI);
        mConfig.addLevel(NetworkMgrConfig.NetworkMgrNetLevel.NETWORKMGR_NET_LEVEL_WIFIP2P);
        // Creates and initialises one engine per level, in the order the config returns them; a
        // level that is neither WIFI nor WIFIP2P adds nothing. That order matters because
        // getActiveEngine scans the list by position.
        Iterator it = mConfig.getLevels().iterator();
        while (it.hasNext()) {
            NetworkMgrConfig.NetworkMgrNetLevel enumLevel =
                    (NetworkMgrConfig.NetworkMgrNetLevel)it.next();
            if (NetworkMgrConfig.NetworkMgrNetLevel.NETWORKMGR_NET_LEVEL_WIFI == enumLevel) {
                WifiEngine engine = new WifiEngine();
                engine.init(mContext);
                mEngineList.add(engine);
            } else if (NetworkMgrConfig.NetworkMgrNetLevel.NETWORKMGR_NET_LEVEL_WIFIP2P
                    == enumLevel) {
                P2pEngine engine = new P2pEngine();
                engine.init(mContext);
                mEngineList.add(engine);
            }
        }
        mLastIpAddress = "";
        boolean isAvailable = false;
        synchronized (this) {
            if (mEngineList != null) {
                NetworkEngine currentEngine = getActiveEngine();
                if (currentEngine != null && currentEngine.isAvailable()) {
                    isAvailable = true;
                }
            }
        }
        // Type and IP are seeded only when an engine is already available. Otherwise the type
        // stays -1 and the IP stays "", so the first connect broadcast takes the first branch of
        // dealConnectedMsg.
        if (isAvailable) {
            mActiveNetType = getActiveNetType();
            mLastIpAddress = getActiveIpAddress();
        }
        // Assigned last; registerListener and unregisterListener depend on it.
        mReceiverRegistry = LocalBroadcastManager.getInstance(mContext);
    }

    /**
     * Only the first call's context is used; contexts passed later are ignored once the instance
     * exists.
     */
    public static synchronized NetworkMgr getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkMgr(context);
        }
        return sInstance;
    }

    public final void registerListener(NetStateListener netListener) {
        // Locking the ListenerList keeps the count check and the add atomic against
        // unregisterListener; ListenerList's own synchronized methods take the same monitor
        // reentrantly.
        synchronized (mListenerList) {
            // Receivers are registered only on the transition from zero listeners, so one
            // broadcast receiver serves every listener.
            if (mListenerList.getListenerCount() == 0) {
                sLogger.debug("NetworkMgr", "registerRecv in");
                mReceiver = new ConnectivityReceiver();
                IntentFilter iFilter = new IntentFilter();
                iFilter.addAction("NETWORKMGR_NET_STATE_ACTIONFLAG");
                mReceiverRegistry.registerReceiver(mReceiver, iFilter);
                Iterator it = mEngineList.iterator();
                while (it.hasNext()) {
                    NetworkEngine engine = (NetworkEngine)it.next();
                    engine.registerReceiver();
                }
            }
            // A listener added twice is stored twice, because ListenerList keeps duplicates.
            mListenerList.addListener(netListener);
        }
    }

    public final void unregisterListener(NetStateListener netListener) {
        synchronized (mListenerList) {
            // Only one stored copy is removed, so a listener registered twice needs two calls
            // before the count reaches zero and the receivers are dropped.
            mListenerList.removeListener(netListener);
            if (mListenerList.getListenerCount() == 0) {
                sLogger.debug("NetworkMgr", "unregisterRecv in");
                mReceiverRegistry.unregisterReceiver(mReceiver);
                Iterator it = mEngineList.iterator();
                while (it.hasNext()) {
                    NetworkEngine engine = (NetworkEngine)it.next();
                    engine.unregisterReceiver();
                }
            }
        }
    }

    /**
     * Returns false when getActiveEngine finds no engine under the current P2P-first setting.
     */
    public final boolean isNetWorkActive() {
        NetworkEngine engine = getActiveEngine();
        boolean ret = false;
        ret = engine != null ? engine.isAvailable() : false;
        sLogger.debug("NetworkMgr", "isNetWorkActive" + ret);
        return ret;
    }

    /**
     * Returns -1 when no engine is active, which is the same value used for "no network" in
     * mActiveNetType.
     */
    public final int getActiveNetType() {
        NetworkEngine engine = getActiveEngine();
        int ret = -1;
        ret = engine != null ? engine.getType() : -1;
        LogMessages.debugAppendInt(new StringBuilder("getActiveNetType"), ret, sLogger, "NetworkMgr");
        return ret;
    }

    /**
     * Returns null, not "", when no engine is active; the change handlers rely on this in their
     * null comparisons.
     */
    public final String getActiveIpAddress() {
        NetworkEngine engine = getActiveEngine();
        String ret = null;
        if (engine != null) {
            ret = engine.getIpAddress2();
        }
        return ret;
    }

    /**
     * Returns the active engine's getInterfaceName(), or null when none is active.
     */
    public final String getActiveNetSsid() {
        NetworkEngine engine = getActiveEngine();
        String ret = null;
        if (engine != null) {
            ret = engine.getInterfaceName();
        }
        return ret;
    }

    public final String getActiveNetMac() {
        NetworkEngine engine = getActiveEngine();
        String ret = null;
        if (engine != null) {
            ret = engine.getMacAddress2();
        }
        return ret;
    }

    /**
     * Answers from the first engine in list order whose getType() equals iNetType, whether or not
     * it is active; it returns false when no engine has that type.
     */
    public final boolean isNetTypeEnabled(int iNetType) {
        NetworkEngine engine = null;
        if (mEngineList != null) {
            Iterator it = mEngineList.iterator();
            while (it.hasNext()) {
                engine = (NetworkEngine)it.next();
                if (engine.getType() == iNetType) {
                    return engine.isEnabled();
                }
            }
            return false;
        } else {
            sLogger.error("NetworkMgr",
                    "mNetworkEngineList error ! do you init the networkmgr?");
            return false;
        }
    }

    /**
     * Calls refreshNetworkInfo on every P2pEngine in the list; the outer loop runs only once,
     * because break follows the inner scan.
     */
    public final void refreshWifiP2pInfo() {
        sLogger.info("NetworkMgr", "init in.");
        Iterator it = mEngineList.iterator();
        while (true) {
            while (it.hasNext()) {
                NetworkEngine engine = (NetworkEngine)it.next();
                if (engine instanceof P2pEngine) {
                    sLogger.debug("NetworkMgr", "refresh NetWorkMgrEngineWIFIP2P Info.");
                    engine.refreshNetworkInfo();
                }
            }
            break;
        }
    }

    /**
     * Replaces the lock with a fresh one. If the old lock was held, it is released first and the
     * new one is acquired, so the held state carries over.
     */
    public final void resetWifiLock() {
        boolean needRePut = false;
        if (mWifiLock != null) {
            needRePut = mWifiLock.isHeld();
            if (needRePut) {
                mWifiLock.release();
            }
            mWifiLock = null;
        }
        WifiManager wifiManager = (WifiManager)mContext.getSystemService("wifi");
        mWifiLock = wifiManager.createWifiLock(3, String.valueOf(
                PlayerSourceManager.class));
        // With reference counting off, one release frees the lock however many acquires came
        // before, which matches setWifiLockHeld's simple held or not held toggle.
        mWifiLock.setReferenceCounted(false);
        if (needRePut) {
            mWifiLock.acquire();
        }
    }

    /**
     * Does nothing until resetWifiLock has created a lock. It acquires or releases only when the
     * requested state differs from the current one, so repeated calls with the same value are
     * no-ops.
     */
    public final void setWifiLockHeld(boolean isHeld) {
        if (mWifiLock != null) {
            if (isHeld && !mWifiLock.isHeld()) {
                mWifiLock.acquire();
            } else if (!isHeld && mWifiLock.isHeld()) {
                mWifiLock.release();
            }
        }
    }

    /**
     * Switches getActiveEngine to scanning from the end of the list, where any available engine
     * qualifies.
     */
    public final void enableWifiP2pFirst() {
        mWifiP2pEngineFirst = true;
    }

    public final void disableWifiP2pFirst() {
        mWifiP2pEngineFirst = false;
    }

    /**
     * Reports the first P2pEngine's isConnectedOrConnecting() whether or not P2P-first is enabled;
     * it returns false when the list has no P2pEngine.
     */
    public final boolean isWifiP2pActive() {
        boolean isConnectActive = false;
        Iterator it = mEngineList.iterator();
        while (it.hasNext()) {
            NetworkEngine engine = (NetworkEngine)it.next();
            if (engine instanceof P2pEngine) {
                isConnectActive = engine.isConnectedOrConnecting();
                break;
            }
        }
        return isConnectActive;
    }

    /**
     * The selection depends on mWifiP2pEngineFirst. With the default order [WifiEngine, P2pEngine]
     * and P2P-first on, it returns P2P if available, otherwise Wi-Fi. With P2P-first off, only an
     * available WifiEngine can be returned, so an available P2P engine alone gives null.
     */
    private NetworkEngine getActiveEngine() {
        sLogger.info("NetworkMgr", "wifiP2pEngineFirst = "
                + mWifiP2pEngineFirst + ", network engine list size = " + mEngineList.size());
        if (mWifiP2pEngineFirst) {
            // Search from the end so that the later-added P2P engine is preferred
            int i = mEngineList.size();
            i--;
            while (i >= 0) {
                if (((NetworkEngine)mEngineList.get(i)).isAvailable()) {
                    return (NetworkEngine)mEngineList.get(i);
                }
                i--;
            }
        } else {
            Iterator it = mEngineList.iterator();
            while (it.hasNext()) {
                NetworkEngine engine = (NetworkEngine)it.next();
                if (engine.isAvailable() && engine instanceof WifiEngine) {
                    return engine;
                }
            }
        }
        return null;
    }

    /**
     * Handles the state broadcasts the engines send locally. onReceive is synchronized on this
     * receiver, so broadcasts are handled one at a time.
     */
    private final class ConnectivityReceiver extends BroadcastReceiver {
        ConnectivityReceiver() {

        }

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (intent == null) {
                sLogger.debug("NetworkMgr", "intent is null");
                return;
            }
            String strAction = intent.getAction();
            if ("NETWORKMGR_NET_STATE_ACTIONFLAG".equals(strAction)) {
                // Missing extras default to -1, and a state of -1 falls through to the last branch
                // below.
                int iNetState = CastUtils.getIntExtraSafe(intent,
                        "NETWORKMGR_NET_EXTRA_INFO_STATE", -1);
                int iNetType = CastUtils.getIntExtraSafe(intent, "NET_TYPE", -1);
                sLogger.debug("NetworkMgr",
                        "NETWORKMGR_NET_STATE_ACTIONFLAG iNetState = " + iNetState
                        + " iNetType =" + iNetType);
                // State 3 with type 4 first sends a plain notifyNetState(403), and then still goes
                // through the disconnect handling below.
                if (iNetState == 3 && iNetType == 4) {
                    mListenerList.notifyNetState(403);
                }
                final int netDisconnected = 3;
                final int netDisconnecting = 6;
                final int ipChanged = 7;
                final int netConnected = 1;
                // States 3 and 6 go to disconnect handling; 1 and 7 go to connect handling; any
                // other state is forwarded unchanged.
                if ((iNetState == netDisconnected) || (iNetState == netDisconnecting)) {
                    dealDisconnectedMsg(NetworkMgr.this, iNetType);
                } else if ((iNetState == netConnected) || (iNetState == ipChanged)) {
                    dealConnectedMsg(NetworkMgr.this, iNetState, iNetType);
                } else {
                    // The info object here is only used to advance mLastIpAddress to the current
                    // address; listeners receive just the raw state through notifyNetState.
                    NetStateInfo netInfo = new NetStateInfo();
                    netInfo.setOldIpAddress(mLastIpAddress);
                    netInfo.setNewIpAddress(getActiveIpAddress());
                    netInfo.setNetType(iNetType);
                    mLastIpAddress = netInfo.getNewIpAddress();
                    mListenerList.notifyNetState(iNetState);
                }
            }
        }
    }

    /**
     * Compares the cached type with the current active type. Cached -1: caches the type and IP and
     * notifies 1 with old address "". Cached type differs: notifies 7. Same type: notifies 7 only
     * if the IP changed. Example: cached 5, current -1 (nothing available) notifies 7 with type -1
     * and new address null, then caches -1.
     */
    static void dealConnectedMsg(NetworkMgr networkMgr, int iNetState, int iNetType) {
        sLogger.debug("NetworkMgr", "dealConnectedMsg "
                + "iNetState = " + iNetState + " iNetType = " + iNetType);
        boolean isChanged = false;
        int oldType = networkMgr.mActiveNetType;
        int typeTmp = networkMgr.getActiveNetType();
        sLogger.debug("NetworkMgr", "dealConnectedMsg "
                + "mActiveNetType = " + oldType + " typeTmp = " + typeTmp);

        // This branch runs whenever the cached type is -1, even if getActiveNetType also returns
        // -1, in which case listeners get state 1 with type -1.
        if (oldType == -1) {
            int finalType;
            networkMgr.mActiveNetType = typeTmp;
            networkMgr.mLastIpAddress = networkMgr.getActiveIpAddress();
            NetStateInfo changeInfo = new NetStateInfo();
            changeInfo.setOldIpAddress("");
            changeInfo.setNewIpAddress(networkMgr.mLastIpAddress);
            finalType = networkMgr.mActiveNetType;
            changeInfo.setNetType(finalType);
            sLogger.debug("NetworkMgr", "dealConnectedMsg "
                    + "NETWORKMGR_NET_STATE_IPCHANGED case 1");
            networkMgr.mListenerList.notifyNetStateWithInfo(1, changeInfo);
        } else if (oldType != -1 && oldType != typeTmp) {
            NetStateInfo changeInfo = new NetStateInfo();
            changeInfo.setOldIpAddress(networkMgr.mLastIpAddress);
            changeInfo.setNewIpAddress(networkMgr.getActiveIpAddress());
            changeInfo.setNetType(typeTmp);
            networkMgr.mActiveNetType = typeTmp;
            networkMgr.mLastIpAddress = changeInfo.getNewIpAddress();
            sLogger.debug("NetworkMgr", "dealConnectedMsg "
                    + "NETWORKMGR_NET_STATE_IPCHANGED case 2");
            networkMgr.mListenerList.notifyNetStateWithInfo(7, changeInfo);
        } else if (oldType == typeTmp) {
            String lastIpAddress = networkMgr.mLastIpAddress;
            String activeIpAddress = networkMgr.getActiveIpAddress();

            // Detects a change when exactly one address is null, for example a cached "" against a
            // current null.
            if (((lastIpAddress != null) && (activeIpAddress == null))
                    || ((lastIpAddress == null) && (activeIpAddress != null))) {
                isChanged = true;
            }

            // Also a change when the cached address is non-null and differs; when both are null,
            // nothing is reported.
            if (lastIpAddress != null && !lastIpAddress.equals(activeIpAddress)) {
                isChanged = true;
            }
            if (isChanged) {
                NetStateInfo changeInfo = new NetStateInfo();
                changeInfo.setOldIpAddress(networkMgr.mLastIpAddress);
                changeInfo.setNewIpAddress(networkMgr.getActiveIpAddress());
                changeInfo.setNetType(typeTmp);
                networkMgr.mLastIpAddress = changeInfo.getNewIpAddress();
                networkMgr.mActiveNetType = typeTmp;
                sLogger.debug("NetworkMgr", "dealConnectedMsg "
                        + "NETWORKMGR_NET_STATE_IPCHANGED! case 3");
                networkMgr.mListenerList.notifyNetStateWithInfo(7, changeInfo);
            } else {
                sLogger.debug("NetworkMgr", "dealConnectedMsg case 4");
            }
        } else {
            sLogger.debug("NetworkMgr", "dealConnectedMsg case 4");
        }
    }

    /**
     * A disconnect may not end connectivity if another engine is still available. In that case a
     * type or IP difference is reported as 7. Otherwise, if a type was cached, it reports 3 with
     * an empty new address and the broadcast's type, then resets the type to -1. Repeated
     * disconnects after that report nothing.
     */
    static void dealDisconnectedMsg(NetworkMgr networkMgr, int iNetType) {
        LogMessages.debugAppendInt(new StringBuilder("dealDisconectedMsg mActiveNetType = "),
                networkMgr.mActiveNetType, sLogger, "NetworkMgr");
        boolean isCurrentNetworkActive = false;
        // Uses the same monitor as the constructor's availability check.
        synchronized (networkMgr) {
            if (networkMgr.mEngineList != null) {
                NetworkEngine currentEngine = networkMgr.getActiveEngine();
                if (currentEngine != null && currentEngine.isAvailable()) {
                    isCurrentNetworkActive = true;
                }
            }
        }

        if (isCurrentNetworkActive) {
            sLogger.debug("NetworkMgr", "dealDisconectedMsg isCurrentNetworkActive true");
            if (networkMgr.mActiveNetType != networkMgr.getActiveNetType()) {
                NetStateInfo changeInfo = new NetStateInfo();
                changeInfo.setOldIpAddress(networkMgr.mLastIpAddress);
                changeInfo.setNewIpAddress(networkMgr.getActiveIpAddress());
                changeInfo.setNetType(networkMgr.getActiveNetType());
                networkMgr.mLastIpAddress = changeInfo.getNewIpAddress();
                networkMgr.mActiveNetType = changeInfo.getNetType();
                sLogger.debug("NetworkMgr", "dealDisconectedMsg "
                        + "NETWORKMGR_NET_STATE_IPCHANGED case 1");
                networkMgr.mListenerList.notifyNetStateWithInfo(7,
                        changeInfo);
            } else if (networkMgr.mActiveNetType == networkMgr.getActiveNetType()
                    && (networkMgr.mLastIpAddress == null
                    || !networkMgr.mLastIpAddress.equals(networkMgr.getActiveIpAddress()))) {
                NetStateInfo changeInfo = new NetStateInfo();
                changeInfo.setOldIpAddress(networkMgr.mLastIpAddress);
                changeInfo.setNewIpAddress(networkMgr.getActiveIpAddress());
                changeInfo.setNetType(networkMgr.getActiveNetType());
                networkMgr.mLastIpAddress = changeInfo.getNewIpAddress();
                networkMgr.mActiveNetType = changeInfo.getNetType();
                sLogger.debug("NetworkMgr", "dealDisconectedMsg "
                        + "NETWORKMGR_NET_STATE_IPCHANGED case 2");
                networkMgr.mListenerList.notifyNetStateWithInfo(7,
                        changeInfo);
            }
        } else {
            sLogger.debug("NetworkMgr", "dealDisconectedMsg isCurrentNetworkActive false");
            if (networkMgr.mActiveNetType != -1) {
                NetStateInfo changeInfo = new NetStateInfo();
                changeInfo.setOldIpAddress(networkMgr.mLastIpAddress);
                // The disconnect reports its new address as "" rather than null, and that value
                // becomes the cached address.
                changeInfo.setNewIpAddress("");
                changeInfo.setNetType(iNetType);
                networkMgr.mLastIpAddress = changeInfo.getNewIpAddress();
                networkMgr.mActiveNetType = -1;
                sLogger.debug("NetworkMgr", "dealDisconectedMsg "
                        + "NETWORKMGR_NET_STATE_DISCONNECTED case 3");
                networkMgr.mListenerList.notifyNetStateWithInfo(3,
                        changeInfo);
            }
        }
    }

    /**
     * Holds listeners in insertion order and allows duplicates; every method synchronizes on this
     * object, which is also the monitor registerListener and unregisterListener lock.
     */
    private static final class ListenerList {
        private ArrayList mListeners = new ArrayList(5);

        ListenerList() {
        }

        public synchronized void addListener(NetStateListener newListener) {
            // A null listener is ignored, so it never counts toward the receiver registration
            // threshold.
            if (newListener != null) {
                mListeners.add(newListener);
                sLogger.debug("NetworkMgr", "addNewListener, size="
                        + mListeners.size());
            }
        }

        public synchronized void removeListener(NetStateListener newListener) {
            if (newListener != null) {
                // ArrayList.remove(Object) removes only the first equal entry.
                mListeners.remove(newListener);
                sLogger.debug("NetworkMgr", "removeNewListener, size="
                        + mListeners.size());
            }
        }

        public synchronized int getListenerCount() {
            return mListeners.size();
        }

        public synchronized void notifyNetState(int iNetState) {
            sLogger.debug("NetworkMgr", "sendNetWorkEngineStateChange in netState ="
                    + iNetState + " mListenerList.size=" + mListeners.size());
            // Iterates over a copy, so a listener that registers or unregisters from inside its
            // callback does not modify the list being looped over; the lock is reentrant for that
            // same thread.
            for (NetStateListener listener: new ArrayList<NetStateListener>(mListeners)) {
                listener.onNetEngineStateChange(iNetState);
            }
        }

        public synchronized void notifyNetStateWithInfo(int iNetState, NetStateInfo netStateInfo) {
            sLogger.debug("NetworkMgr", "sendNetWorkStateChange in netState "
                    + iNetState + " mListenerList.size=" + mListeners.size());
            // Every listener receives the same NetStateInfo instance.
            for (NetStateListener listener: new ArrayList<NetStateListener>(mListeners)) {
                listener.onNetStateChange(iNetState, netStateInfo);
            }
        }
    }
}
