package com.hihonor.android.zenravik.player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import com.hihonor.android.zenravik.api.ColorSet;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.ConnectInfo;
import com.hihonor.android.zenravik.api.ERepeatMode;
import com.hihonor.android.zenravik.api.HwMediaInfo;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.api.RemoteCtrlEventProcessor;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.miracast.HwMiracastStateCallback;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.reported.ApDfxConstants;
import com.hihonor.android.multiscreen.dlna.sdk.common.ETransportState;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;
import app.util.UtilTools;
import projection.HonorDevice;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.logging.LogMessages;
import app.reflect.ReflectDisplayManager;
import app.torrinia.reporter.DeviceStatistics;
import app.torrinia.reporter.PerformanceStats;
import app.torrinia.reporter.ProcessReportUtil;
import zenravik.util.CastUtils;
import zenravik.util.TorriNiaAuthLogger;
import zenravik.util.Logger;
import zenravik.util.TimeUtils;

/**
 * Receives DLNA player state, sync failures, Miracast state and device events. It routes calls for
 * a pid to TorriNia, DLNA or Miracast, depending on the target device.
 */
public final class PlayerSourceManager
    implements PlayerStateChangedListener, SyncFailedListener, HwMiracastStateCallback,
        DeviceManager.DeviceListener {
  static Logger logger = Logger.getInstance();
  private static boolean audioEnabled = true;
  private WifiP2pManager wifiP2pManager;
  private Context context;
  private ConfigInfo configInfo;
  DeviceManager deviceManager;
  private HwMediaInfo currentMediaInfo;
  private ReflectDisplayManager currentDevice = null;
  private List listeners = Collections.synchronizedList(new ArrayList<>(10));
  private final Map sessionMap = Collections.synchronizedMap(new HashMap<>(10));
  private PositionInfo positionInfo = new PositionInfo();
  private VolumeInfo volumeInfo = new VolumeInfo();
  boolean volumeChanged = false;
  private Handler serviceHandler = null;
  private boolean connected = false;
  /**
   * -1 until a position is known. A negative value never triggers the near-end teardown.
   */
  private int leftTime = -1;
  private ETransportState transportState = ETransportState.STOPPED;
  private int mediaType = 1;
  private boolean isScanning = false;
  private DelayConnectThread workerThread = null;
  private int retryCount = 0;
  private HwMiracastStateCallback.EMiracastStatus miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
  private int deviceFlag = 0;
  private EngineHandler messageHandler = new EngineHandler();
  private final PlayerMediaInfo mediaInfo = new PlayerMediaInfo();
  DlnaControllerManager dlnaManager = DlnaControllerManager.getInstance();
  MiraCastEngine miracastManager2 = MiraCastEngine.getInstance();
  private TorriNiaManager torriNiaManager = TorriNiaManager.getInstance();
  private AllConnectManager castNotifier = AllConnectManager.getInstance();
  private AuthCenter serviceManager = AuthCenter.getInstance();

  /**
   * Starts all engines off the main thread and clears the starting flag when done. The duration is
   * measured between the UI-thread callbacks.
   */
  private final class DlnaStartTask extends AsyncTask<Void, Void, Void> {
    private long startTime = 0L;

    DlnaStartTask() {}

    @Override
    protected final Void doInBackground(final Void... voids) {
      PlayerSourceManager manager = PlayerSourceManager.this;
      PlayerSourceManager.startAllEngines(manager);
      manager.isStarting = false;
      return null;
    }

    @Override
    protected final void onPostExecute(final Void result) {
      long duration = System.currentTimeMillis() - this.startTime;
      PlayerSourceManager.logger.debug("PlayerSourceManager", "dlna started, duration = " + duration);
    }

    @Override
    protected final void onPreExecute() {
      // The start time is taken here, on the UI thread before the background work, so the logged
      // duration covers the whole startup.
      this.startTime = System.currentTimeMillis();
    }
  }

  @Override
  public final void onTransportStateChanged(final TransportStateInfo transportStateInfo0) {
    if(transportStateInfo0 == null) {
      return;
    }
    this.transportState = transportStateInfo0.getTransportState();
    logger.info("PlayerSourceManager", "onTransportStateChanged = " + this.transportState);
    boolean needClear = true;
    String s;
    int v1;
    switch(this.transportState) {
      case STOPPED: {
        LogMessages.warnAppendInt(new StringBuilder("onTransportStateChanged state stop mLeftTime = "), this.leftTime, logger, "PlayerSourceManager");
        // A stop with more than 2 left counts as taken over by another source when the position is
        // nonzero or no track URI is set. Otherwise, or with 2 or less left, it is a normal play
        // finish.
        if(this.leftTime > 2) {
          int v2 = TimeUtils.parseSeconds(this.positionInfo.getRelTime());
          if(v2 != 0 || this.positionInfo.getTrackURI() == null) {
            LogMessages.debugConcatInt("onTransportStateChanged state mLeftTime, realTime =", v2, logger, "PlayerSourceManager");
            s = "EVENT_TYPE_PLAYER_MEDIA_STOP_GRABED";
          }
          else {
            logger.debug("PlayerSourceManager", "onTransportStateChanged state stop finish");
            s = "EVENT_TYPE_PLAYER_MEDIA_STOP_PLAYFINISH";
          }
        }
        else {
          LogMessages.debugAppendInt(new StringBuilder("onTransportStateChanged, trackDuration - realTime = "), this.leftTime, logger, "PlayerSourceManager");
          s = "EVENT_TYPE_PLAYER_MEDIA_STOP_PLAYFINISH";
        }
        v1 = 2002;
        break;
      }
      case PLAYING: {
        // A seek requested before playback started is replayed once PLAYING arrives. It is then
        // cleared so later PLAYING events do not seek again.
        if(this.dlnaManager.isNeedSeekAgain()) {
          logger.info("PlayerSourceManager", "seek when play state to PLAYING");
          this.seek(this.dlnaManager.getCurrentPid(), this.dlnaManager.getSeekPosition());
          this.dlnaManager.clearSeekInfo();
        }
        v1 = 2001;
        s = "EVENT_TYPE_PLAYER_MEDIA_PLAY_PLAYSTART";
        break;
      }
      case PAUSED_PLAYBACK: {
        s = null;
        v1 = 2003;
        break;
      }
      default: {
        s = null;
        logger.warn("PlayerSourceManager", "onTransportStateChanged unknow state=" + transportStateInfo0.getTransportState());
        v1 = 0;
        break;
      }
    }
    // Listeners get every state, including unknown ones. The event message below needs both a
    // known state (code above 0) and a current pid above 0.
    this.dlnaManager.dispatchTransportState(this.transportState);
    if(v1 > 0 && this.dlnaManager.getCurrentPid() > 0) {
      this.sendEventMessage(this.dlnaManager.getCurrentPid(), v1, s);
    }
    // BUFFERING and PAUSED_PLAYBACK never tear the session down. A null state never clears either.
    // STOPPED always clears.
    if(transportStateInfo0.getTransportState() != ETransportState.BUFFERING && transportStateInfo0.getTransportState() != ETransportState.PAUSED_PLAYBACK) {
      ETransportState eTransportState2 = transportStateInfo0.getTransportState();
      if(eTransportState2 != null) {
        // Playback also counts as finished when the remaining time is nearly zero.
        if(eTransportState2 != ETransportState.STOPPED) {
          int remaining = this.leftTime;
          // Outside STOPPED, only a leftTime of exactly 1 keeps needClear set. Zero, the initial
          // -1, and anything from 2 up leave the session in place.
          if(remaining <= 0 || remaining >= 2) {
            needClear = false;
          }
        }
      }
      else {
        needClear = false;
      }
      // Teardown order is disconnect the target, then stop syncing its DMR, then drop cached media
      // info for the pid the event carries.
      if(needClear) {
        DeviceManager deviceManager0 = this.deviceManager;
        if(deviceManager0 != null) {
          DeviceInfo2 deviceInfo20 = deviceManager0.getTargetDevice();
          if(deviceInfo20 != null) {
            this.handleDisconnect(deviceInfo20);
            IRemoteDmrDevice dmrDevice = deviceInfo20.getDmrDevice();
            DlnaControllerManager.stopSyncDevice(dmrDevice);
          }
        }
        this.clearAllInfo(transportStateInfo0.getPid());
      }
    }
  }

  @Override
  public final void onVolumeChanged(final VolumeInfo volumeInfo0) {
    if(volumeInfo0 == null) {
      return;
    }
    logger.debug("PlayerSourceManager", "onVolumeChanged in, volume = " + volumeInfo0.getCurrentVolume());
    this.volumeInfo = volumeInfo0;
    // The volume is stored and flagged even with no current pid. Only the event and dispatch need
    // a pid above 0.
    this.volumeChanged = true;
    if(this.dlnaManager.getCurrentPid() > 0) {
      this.sendEventMessage(this.dlnaManager.getCurrentPid(), 2008, null);
      this.dlnaManager.dispatchVolumeChange(volumeInfo0);
    }
  }

  /**
   * DLNA devices are kept. Every other device is cleared.
   */
  public final void releaseDevice() {
    DeviceManager deviceManager0 = this.deviceManager;
    if(deviceManager0 != null) {
      deviceManager0.clearAllDeviceExceptDlna();
    }
  }

  public final boolean hasConnectedDevice() {
    DeviceManager deviceManager0 = this.deviceManager;
    return deviceManager0 == null ? false : deviceManager0.getTargetDevice() != null;
  }

  public final boolean applyExtendInfo(final String key, final String value) {
    logger.info("PlayerSourceManager", "extend info key is " + key);
    // Only the UDID key is handled. Miracast gets the value too, but the result reflects the
    // device manager alone.
    if("UDID".equals(key)) {
      this.miracastManager2.setHwTvUdid(value);
      return this.deviceManager.setUdid(value);
    }
    return false;
  }

  public final void clearAllInfo(final int pid) {
    logger.debug("PlayerSourceManager", "clsAllInfo");
    // Media info is cleared only if it belongs to this pid, under its lock. Position and volume
    // are reset for any pid.
    synchronized(this.mediaInfo) {
      if(this.mediaInfo.getCurrClientPid() == pid) {
        this.mediaInfo.clsAllMediaInfo();
      }
    }
    this.positionInfo.setTrackURI(null);
    this.volumeInfo.setCurrentVolume(-1);
  }

  public final boolean isConnected(final int pid) {
    logger.debug("PlayerSourceManager", "isConnected in, mCurrentDisplayState = " + this.miracastStatus);
    if(this.miracastStatus == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED) {
      return true;
    }
    // Any connecting or waiting-confirm state reports not connected. Otherwise the answer depends
    // on the target. A Cast+ target needs a ready session. A DMR target reports false for the
    // com.hihonor.dmsdp caller. Any other target counts as connected.
    if(this.miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING && this.miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_RTSP_CONNECTING && this.miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_WAITING_CONFIRM) {
      if(this.deviceManager == null) {
        return false;
      }
      DeviceInfo2 deviceInfo20 = this.deviceManager.getTargetDevice();
      if(deviceInfo20 != null) {
        if(deviceInfo20.isCastPlus()) {
          return this.torriNiaManager.isSessionReady(Process.myPid());
        }
        if(deviceInfo20.isDmr()) {
          Context context0 = this.context;
          boolean isDesktopMode = CastUtils.isDesktopMode;
          if("com.hihonor.dmsdp".equals(UtilTools.getProcessName(context0, pid))) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  public final void forwardTorriNiaInfo(final int pid, final RemoteCtrlEventProcessor remoteCtrlEventProcessor0, final String pkgName) {
    if(this.torriNiaManager == null) {
      return;
    }
    this.torriNiaManager.setRemoteCtrlEventProcessor(pid, remoteCtrlEventProcessor0, pkgName);
  }

  public final void applyColorSet(final ColorSet colorSet0) {
    if(this.serviceManager != null) {
      this.serviceManager.applyColorSet(colorSet0);
    }
  }

  public final boolean isConnectedTo(final DeviceInfo2 deviceInfo20) {
    if(this.deviceManager == null) {
      return false;
    }
    DeviceInfo2 deviceInfo21 = this.deviceManager.getTargetDevice();
    if(deviceInfo21 == null) {
      return false;
    }
    // Devices that are not equal still match when both id and name are non-null and equal on each
    // side. Any null id or name means no match.
    if(!deviceInfo21.equals(deviceInfo20)) {
      boolean z = true;
      if(deviceInfo20.getDeviceId() != null && deviceInfo21.getDeviceId() != null) {
        if(deviceInfo20.getDeviceName() != null && deviceInfo21.getDeviceName() != null) {
          if(!deviceInfo20.getDeviceId().equals(deviceInfo21.getDeviceId()) || !deviceInfo20.getDeviceName().equals(deviceInfo21.getDeviceName())) {
            z = false;
          }
          if(!z) {
            return false;
          }
        }
        else {
          logger.info("PlayerSourceManager", "device name is null");
          return false;
        }
      }
      else {
        logger.info("PlayerSourceManager", "device indication is null");
        return false;
      }
    }
    logger.debug("PlayerSourceManager", "isConnected is true");
    return true;
  }

  public final boolean setRepeatMode(final int pid, final ERepeatMode eRepeatMode0) {
    // Repeat mode works only through an app-stream cast session. No DLNA fallback is used.
    if(this.isAppStreamCasting(pid)) {
      return this.torriNiaManager.setRepeatMode(pid, eRepeatMode0);
    }
    logger.error("PlayerSourceManager", "setRepeatMode failed because mTorriNiaManager is null or not connected");
    return false;
  }

  public final void setMiracastAudioEnabled(final boolean z) {
    if(this.miracastManager2 != null) {
      MiraCastEngine.setAudioEnabled(z);
      // The flag is static, so it is shared by all instances in the process. It is only updated
      // when the engine instance exists.
      PlayerSourceManager.audioEnabled = z;
    }
  }

  /**
   * True only while a customized device is set and Miracast waits for confirmation.
   */
  public final boolean isWaitingConfirm() {
    return this.deviceManager == null ? false : this.deviceManager.getCustomizedDevice() != null && this.miracastStatus == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_WAITING_CONFIRM;
  }

  public final void setServiceHandle(final Handler handler0) {
    logger.debug("PlayerSourceManager", "setServiceHandle in");
    this.serviceHandler = handler0;
  }

  public final boolean connectDevice(final int pid, final ConnectInfo connectInfo0, final String pkgName) {
    if(connectInfo0 != null && connectInfo0.getProjectionDevice() != null) {
      // The version name is only logged. It stays empty if the package lookup fails.
      String s = "";
      try {
        if(this.context.getPackageManager() != null) {
          s = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 16384).versionName;
        }
      }
      catch(PackageManager.NameNotFoundException unused_ex) {
        logger.warn("PlayerSourceManager", "getPackageInfo failed, no such application");
      }
      int v2 = connectInfo0.getProjectionDevice().getDeviceType();
      int v3 = connectInfo0.getProjectionDevice().getDeviceSubtype();
      // Only device type 5 turns on process reporting. Subtype 0 maps to PC collaboration with
      // mode 1, and 51 maps to pad collaboration with mode 0. Other subtypes keep the previous
      // business type but still stamp the start times.
      if(v2 == 5) {
        Logger logger0 = logger;
        StringBuilder stringBuilder0 = new StringBuilder("connectDevice deviceType:");
        stringBuilder0.append(v2);
        stringBuilder0.append(",deviceSubType:");
        stringBuilder0.append(v3);
        stringBuilder0.append(",and record process to report.");
        logger0.debug("PlayerSourceManager", stringBuilder0.toString());
        ProcessReportUtil.setEntryExist(true);
        if(v3 == 0) {
          ProcessReportUtil.getDfxEntry().setBusinessType(ApDfxConstants.BusinessType.PHONE_PC_COLLABORATION.getValue());
          PerformanceStats.getInstance().setMode(1);
          DeviceStatistics.getInstance().setMode(1);
        }
        else if(v3 == 51) {
          ProcessReportUtil.getDfxEntry().setBusinessType(ApDfxConstants.BusinessType.PHONE_PAD_COLLABORATION.getValue());
          PerformanceStats.getInstance().setMode(0);
          DeviceStatistics.getInstance().setMode(0);
        }
        ProcessReportUtil.getDfxEntry().setInitConnStartTime(System.currentTimeMillis());
        ProcessReportUtil.getDfxEntry().setE2eStartTime(System.currentTimeMillis());
        ProcessReportUtil.getDfxEntry().setLocalType(ApDfxConstants.LocalType.SOURCE.getValue());
      }
      else {
        Logger logger1 = logger;
        StringBuilder stringBuilder1 = new StringBuilder("connectDevice deviceType:");
        stringBuilder1.append(v2);
        stringBuilder1.append(",and noNeedReport.");
        logger1.debug("PlayerSourceManager", stringBuilder1.toString());
        ProcessReportUtil.setEntryExist(false);
      }
      Context context0 = this.context;
      boolean isDesktopMode = CastUtils.isDesktopMode;
      String s2 = UtilTools.getProcessName(context0, pid);
      logger.info("PlayerSourceManager", LogMessages.concatFour("ZenraVik ", s, " connectDevice, callerPackage: ", s2));
      TorriNiaAuthLogger.printCtaLog("PlayerSourceManager", "connectDevice", "WLAN\u7F51\u7EDC\u8FDE\u63A5\u4F20\u9001\u6570\u636E");
      ProjectionDevice projectionDevice0 = connectInfo0.getProjectionDevice();
      int v4 = (projectionDevice0.getDeviceType() == 101 ? 101 : 0);
      // deviceFlag is 101 only for type-101 devices, and capability 1 resets it to 0.
      this.deviceFlag = v4;
      if(v4 == 101) {
        // Capability 1 does not connect directly. It records the UDID, queues the device, releases
        // non-DLNA devices and rescans. The connection attempt is left to the scan, with a 30 s
        // timeout.
        if(projectionDevice0.getCapability() == 1) {
          this.deviceManager.setUdid(projectionDevice0.getIndication());
          this.miracastManager2.setHwTvUdid(projectionDevice0.getIndication());
          this.deviceFlag = 0;
          this.deviceManager.setNeedConnectDevice(projectionDevice0);
          this.releaseDevice();
          this.sendScanRequest(pid, 0, false);
          // Any pending timeout is dropped first so repeated calls never stack two timeouts.
          this.timeoutHandler.removeMessages(0);
          this.timeoutHandler.sendEmptyMessageDelayed(0, 30000L);
          return true;
        }
        // Devices with capability bits 0x30 show the privacy declaration first unless the
        // disclaimer is already agreed or bit 0x2000 is set. It returns true although no
        // connection has started yet.
        if((projectionDevice0.getCapability() & 0x30) != 0 && !UtilTools.isDisclaimerAgreed(this.context) && (projectionDevice0.getCapability() & 0x2000) == 0) {
          this.privacyDeclaration(false, pid, 0, connectInfo0);
          return true;
        }
      }
      // A null result is the only path of a valid request that returns false.
      DeviceInfo2 deviceInfo20 = this.findDevice(pid, projectionDevice0, pkgName);
      if(deviceInfo20 == null) {
        logger.error("PlayerSourceManager", "connectingDevice is null");
      }
      else {
        deviceInfo20.setProjectionScene(projectionDevice0.getProjectionScene());
        this.scheduleConnectDevice(pid, deviceInfo20, s2, connectInfo0.getProjectionMode());
        return true;
      }
    }
    else {
      logger.error("PlayerSourceManager", "connInfo or projectionDevice is null");
    }
    return false;
  }

  public final boolean isDisplayConnected() {
    logger.debug("PlayerSourceManager", "isDisplayConnected in, mCurrentDisplayState = " + this.miracastStatus);
    return this.miracastStatus == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED;
  }

  public final boolean isDisplayConnecting() {
    logger.debug("PlayerSourceManager", "isDisplayConnecting in, mCurrentDisplayState = " + this.miracastStatus);
    // Connecting states report true. Otherwise only a Cast+ target with an active cast session
    // counts as connecting.
    if(this.miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING && this.miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_RTSP_CONNECTING && this.miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_WAITING_CONFIRM) {
      if(this.deviceManager == null) {
        return false;
      }
      DeviceInfo2 deviceInfo20 = this.deviceManager.getTargetDevice();
      return deviceInfo20 != null && deviceInfo20.isCastPlus() ? this.torriNiaManager.isCastSession(Process.myPid()) : false;
    }
    return true;
  }

  public final void setUsingCapability(final int pid, final int usingCapability) {
    Integer integer0 = pid;
    // The first capability recorded for a pid wins, and later calls for the same pid are ignored.
    if(!this.sessionMap.containsKey(integer0)) {
      logger.info("PlayerSourceManager", LogMessages.concatIntPair("setUsingCapability pid = ", pid, ", usingCapability = ", usingCapability));
      this.sessionMap.put(integer0, usingCapability);
    }
  }

  public final boolean setVolume(final int pid, final int volume) {
    logger.info("PlayerSourceManager", "setVolume in " + volume);
    // When this process itself is app-stream casting and the caller is the current pid, the volume
    // goes through this process's own session. The caller's own TorriNia session comes next, and
    // DLNA is the fallback.
    if(this.isAppStreamCasting(Process.myPid()) && this.isCurrentPid(pid)) {
      return this.torriNiaManager.castSetVolume(Process.myPid(), volume);
    }
    if(this.isAppStreamCasting(pid)) {
      if(this.torriNiaManager.castSetVolume(pid, volume)) {
        logger.info("PlayerSourceManager", "setVolume TorriNiaDevice success");
        return true;
      }
      logger.error("PlayerSourceManager", "setVolume TorriNiaDevice failed");
      return false;
    }
    DlnaControllerManager dlnaControllerManager0 = this.dlnaManager;
    if(dlnaControllerManager0 != null) {
      return dlnaControllerManager0.setVolume2(pid, volume);
    }
    return false;
  }

  public final boolean isSpecialDevice() {
    DeviceInfo2 deviceInfo20 = this.deviceManager.getTargetDevice();
    return deviceInfo20 == null ? false : deviceInfo20 instanceof HonorDevice;
  }

  public final boolean setVolumeMute(final int pid, final boolean isMute) {
    logger.info("PlayerSourceManager", "setVolumeMute in, callingPid: " + pid + ", isMute: " + isMute);
    // Mute, like repeat mode, is handled only for app-stream casting.
    if(this.isAppStreamCasting(pid)) {
      return this.torriNiaManager.castSetVolumeMute(pid, isMute);
    }
    logger.error("PlayerSourceManager", "mTorriNiaManager is null or torrinia not connected");
    return false;
  }

  public final String getDlnaInfo(final String filePath) {
    DlnaControllerManager dlnaControllerManager0 = this.dlnaManager;
    if(dlnaControllerManager0 == null) {
      return null;
    }
    // The engine restarts unless it is both starting and started. Message 11 is removed first so
    // it does not fire against the new start.
    if(!dlnaControllerManager0.isStarting() || !this.dlnaManager.isDlnaStarted()) {
      logger.debug("PlayerSourceManager", "dlna stack is not start, restart engine now");
      this.connected = false;
      this.messageHandler.removeMessages(11);
      this.startEngine();
    }
    // Wait up to three seconds for the DLNA stack to come up.
    int v = 3;
    // This blocks the calling thread with 1 s sleeps. The URL is converted even when the stack is
    // still down after the last try.
    while(!this.dlnaManager.isDlnaStarted()) {
      SystemClock.sleep(1000L);
      --v;
      if(v <= 0) {
        break;
      }
    }
    this.dlnaManager.isDlnaStarted();
    return this.dlnaManager.convertFilePathToDmsUrl(filePath);
  }

  public final boolean isWorkerRunning() {
    DelayConnectThread delayConnectThread0 = this.workerThread;
    return delayConnectThread0 == null ? false : delayConnectThread0.isRunning();
  }

  public final void startDisclaimerActivity(final int scanDeviceType, final int callingPid, final ConnectInfo connectInfo) {
    Intent intent0 = new Intent(this.context, DisclaimerUniformActivity.class);
    // NEW_TASK is needed because the context may not be an activity. CLEAR_TOP reuses an existing
    // disclaimer screen.
    intent0.setFlags(0x14000000);
    intent0.putExtra("com.hihonor.zenravik.extra.SCAN_DEVICE_TYPE", scanDeviceType);
    intent0.putExtra("com.hihonor.zenravik.extra.EXTRA_CALLING_PID", callingPid);
    intent0.putExtra("com.hihonor.zenravik.extra.EXTRA_CONNECT_INFO", connectInfo);
    try {
      this.context.startActivity(intent0);
    }
    catch(ActivityNotFoundException unused_ex) {
      logger.error("PlayerSourceManager", "DisclaimerUniformActivityNotFoundException");
    }
  }
}
