/*
 * Provides one shared entry point that starts and stops the DLNA stack and tracks whether it runs
 * over LAN or P2P. A caller must call initContext and then setCurrentActiveNetwork with non-null
 * info before startDlna can succeed. startDlna reads the current network, prepares a databases
 * directory, disables DMC auto-browse and initialises the stack in the chosen mode. On success it
 * notifies listeners, sets the matching transport flag and starts a device search. stopDlna and
 * exitDlna undo this and clear the known devices.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dlnamanager;

import android.content.Context;
import android.util.Log;

import com.hihonor.android.multiscreen.dlna.sdk.dmc.DmcManager;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.IDmcManager;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.hihonor.android.multiscreen.dlna.sdk.networkmanager.DlnaNetworkInfo;
import com.hihonor.android.multiscreen.dlna.sdk.networkmanager.DlnaNetworkPolicy;
import com.hihonor.android.multiscreen.dlna.sdk.networkmanager.ENetworkType;
import com.hihonor.android.multiscreen.dlna.sdk.networkmanager.NetworkStateReceiverManager;
import com.hihonor.android.multiscreen.dlna.sdk.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DlnaManager implements IDlnaManager {
	private static final String TAG = "DlnaManager";
	/**
	 * This is created lazily in getInstance under the class lock, so every caller shares one set
	 * of flags, mode and listeners.
	 */
	private static IDlnaManager instance = null;
	private Context context = null;
	private DlnaNetworkPolicy netWorkPlocy = null;
	/**
	 * stopDlna casts this field to DmcManager to clear devices, so assigning any other IDmcManager
	 * implementation would throw a ClassCastException there.
	 */
	private IDmcManager dmcManager = new DmcManager();
	private EDlnaInitMode stackInitMode = null;
	/**
	 * The list is guarded by its own monitor and may hold null entries; notifySystemEventListener
	 * drops those the next time it runs.
	 */
	private final List systemEventListenerList = new ArrayList();
	/**
	 * Only startDlna sets these two flags, based on the network type. stopDlna clears both
	 * together, and isStarted reports true when either one is set.
	 */
	private boolean isDlnaOverLanStarted;
	private boolean isDlnaOverP2pStarted;
	private final Object startingLock = new Object();
	/**
	 * This is true only while startDlna runs; each return path after it is set resets it to false.
	 */
	private volatile boolean isStarting = false;
	/**
	 * This latches to true on the first non-null network and is never reset, so a later null
	 * network does not block startDlna.
	 */
	private boolean isNetworkSetted = false;
	
	private DlnaManager() {

	}

	public static synchronized IDlnaManager getInstance() {
		if (instance == null) {
			instance = new DlnaManager();
		}
		return instance;
	}

	private void clearDlnaStartMode() {
		stackInitMode = null;
	}

	private void notifySystemEventListener(ESystemEventType eventType,
			Object obj) {
		// Listeners run on the caller's thread while the lock is held. An add or remove from
		// inside onEvent re-enters the lock and takes effect from the next event.
		synchronized (systemEventListenerList) {
			// Iterating over a copy allows null entries to be removed from the real list, and
			// listeners to be added or removed, without a ConcurrentModificationException.
			for (Iterator iter = new ArrayList(systemEventListenerList).iterator(); iter
					.hasNext();) {
				DlnaSystemEventListener systemEventListener = (DlnaSystemEventListener) iter
						.next();
				if (systemEventListener == null) {
					systemEventListenerList.remove(systemEventListener);
				} else {
					systemEventListener.onEvent(eventType, obj);
				}
			}
		}
	}

	public void addDlnaSystemEventListener(DlnaSystemEventListener listener) {
		synchronized (systemEventListenerList) {
			systemEventListenerList.add(listener);
		}
	}

	public String convertFilePathToDmsUrl(String fileUrl) {
		String dmsURL = DlnaUniswitch.getInstance().dlnaApiDmsUrlConvertion(
				fileUrl);
		return dmsURL;
	}

	/**
	 * Returns true at once when nothing has started, without calling the stack. Otherwise it
	 * clears the init mode before stopping, so the mode stays cleared even if stopDlna returns
	 * false.
	 */
	public boolean exitDlna() {
		if (!this.isStarted()) {
			return true;
		}
		clearDlnaStartMode();
		return stopDlna();
	}

	public Context getContext() {
		return context;
	}

	public DlnaNetworkPolicy getDlnaNetworkPolicy() {
		return netWorkPlocy;
	}

	public IDmcManager getDmcManager() {
		return dmcManager;
	}

	public EDlnaInitMode getStackInitMode() {
		return stackInitMode;
	}

	public String getVersion() {
		return DlnaUniswitch.getInstance().dlnaApiGetVersion();
	}

	public void initContext(Context ctx) {
		context = ctx;
	}

	public boolean isDlnaOverLanStarted() {
		return isDlnaOverLanStarted;
	}

	public boolean isDlnaOverP2pStarted() {
		return isDlnaOverP2pStarted;
	}

	public boolean isStarted() {
		return isDlnaOverLanStarted || isDlnaOverP2pStarted;
	}

	public boolean isStarting() {
		boolean local = false;
		synchronized (startingLock) {
			local = isStarting;
		}
		return local;
	}

	public void removeDlnaSystemEventListener(DlnaSystemEventListener listener) {
		synchronized (systemEventListenerList) {
			systemEventListenerList.remove(listener);
		}
	}

	/**
	 * Any value is forwarded to the receiver manager, including null, but only a non-null value
	 * enables startDlna.
	 */
	public void setCurrentActiveNetwork(DlnaNetworkInfo dlnaNetworkInfo) {
		NetworkStateReceiverManager.getInstance().onReceiveNetworkInfo(
				dlnaNetworkInfo);
		if (dlnaNetworkInfo != null) {
			isNetworkSetted = true;
		}
	}

	public void setDlnaNetworkPolicy(DlnaNetworkPolicy policy) {
		netWorkPlocy = policy;
	}

	public void setLogLevel(ELogLevel eLogLevel) {
		if (eLogLevel == null) {
			return;
		}
		// Maps each level to an Android priority for local logging; for example, TRACE becomes
		// Log.VERBOSE.
		switch (eLogLevel) {
		case ERROR:
			DebugLog.setLogLevel(Log.ERROR);
			break;
		case WARNING:
			DebugLog.setLogLevel(Log.WARN);
			break;
		case INFO:
			DebugLog.setLogLevel(Log.INFO);
			break;
		case TRACE:
			DebugLog.setLogLevel(Log.VERBOSE);
			break;
		}
		// The stack gets the enum code, for example 1 for WARNING, and only while either transport
		// is marked started.
		if (isStarted()) {
			DlnaUniswitch.getInstance().dlnaApiSetLogLevel(
					eLogLevel.getValue());
		}
		return;
	}

	public boolean startDlna(EDlnaInitMode eDlnaInitMode) {
		// A null mode or a network that was never set rejects the call before isStarting is
		// touched.
		if ((eDlnaInitMode == null) || (!isNetworkSetted))  {
			return false;
		}
		
		isStarting = true;
		DlnaNetworkInfo dlnaNetworkInfo = NetworkStateReceiverManager
				.getInstance().getNetworkInfo();
		if ((dlnaNetworkInfo == null)
				|| (dlnaNetworkInfo.getNetworkType() == ENetworkType.NO_NETWORK)) {
			isStarting = false;
			return false;
		}
		stackInitMode = eDlnaInitMode;

		File file = context.getFilesDir();
		if (file == null) {
			isStarting = false;
			return false;
		}

		// The databases directory is a sibling of the files directory; for example,
		// /data/app/files gives /data/app/databases/ with a trailing slash.
		File dbPath = new File(file.getParentFile(), "databases");
		if (!dbPath.exists() && !dbPath.mkdir()) {
			isStarting = false;
			return false;
		}
		String path = "";
		try {
			path = dbPath.getCanonicalPath() + "/";
		} catch (IOException e) {
			Log.e(TAG, "get file path fail.");
		}
		// Auto-browse must be disabled successfully, with a return of 0, before the stack is
		// initialised; otherwise the start is aborted.
		if (DlnaUniswitch.getInstance().dlnaApiSetDmcAutoBrowseDisable(1) != 0) {
			isStarting = false;
			return false;
		}

		int ret = DlnaUniswitch.getInstance().dlnaApiStackInit(
				eDlnaInitMode.getValue(), path);
		Log.i(TAG, "startDlna ret = " + ret + ", networkType = "
				+ dlnaNetworkInfo.getNetworkType());
		if (ret == 0) {
			// Listeners are notified before the transport flags are set, so a listener that calls
			// isStarted during DlnaServiceUp sees false.
			notifySystemEventListener(ESystemEventType.DlnaServiceUp, null);
			// Network types other than WIFI and WIFI_DIRECT leave both flags false even after a
			// successful init.
			if (dlnaNetworkInfo.getNetworkType() == ENetworkType.WIFI) {
				isDlnaOverLanStarted = true;
			} else if (dlnaNetworkInfo.getNetworkType() == ENetworkType.WIFI_DIRECT) {
				isDlnaOverP2pStarted = true;
			}
			// This runs after the flags are set, so the WARNING level also reaches the stack
			// whenever a transport flag was set.
			setLogLevel(ELogLevel.WARNING);
			getDmcManager().searchDevice();
			isStarting = false;
			return true;
		}
		
		isStarting = false;
		return false;
	
	}

	public boolean stopDlna() {
		// Only a return of 0 from destroy clears the flags, notifies listeners and empties the
		// device list. On any other value the state stays as it was, and the stored init mode is
		// never touched here.
		if (DlnaUniswitch.getInstance().dlnaApiStackDestroy() == 0) {
			isDlnaOverLanStarted = false;
			isDlnaOverP2pStarted = false;
			notifySystemEventListener(ESystemEventType.DlnaServiceDown, null);
			((DmcManager)dmcManager).clearAllDevice();
			return true;
		}
		return false;
	}
}
