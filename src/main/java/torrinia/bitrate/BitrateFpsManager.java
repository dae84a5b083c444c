/*
 * Turns outside signals into bitrate, thermal, battery and app-scene decisions for a media sender,
 * doing the work on one private handler thread. Queue-congestion and QoE callbacks, foreground-app
 * switches, thermal reports from an SDK binder and a five-minute battery poll are each posted to
 * MsgHandler. MsgHandler sends each one to a solve or check method, which calls back into the
 * SenderCallback. play builds the bitrate ladder and starts the battery poll. pause stops polling
 * and clears congestion history. stop unregisters the notifiers and quits the thread. The ladder,
 * bitrateLevelIndex, thermalLevel and lastAppType are shared by the message handlers, and every
 * handler reads or writes them.
 */
package torrinia.bitrate;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.hihonor.android.zenravik.torrinia.TorriNiaSession;
import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.app.AppNotifierFilter;
import com.hihonor.android.app.IHwActivityNotifierEx;
import com.hihonor.android.iaware.IAwareSdkEx;
import com.hihonor.android.os.Build;

import zenravik.util.CastUtils;
import zenravik.util.Logger;
import app.ping.PingTool;
import app.reflect.ReflectTools;
import cast.CastCallback;
import cast.MediaManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bitrate Fps Manager.
 */
public final class BitrateFpsManager {
    private static final String TAG = "TorriNia-M-BitrateFpsManager";
    private static final Logger log = Logger.getInstance();
    /**
     * Null when the constructor got no Context; checkBatteryInfo then does nothing, so the battery
     * poll ends after its first message.
     */
    private final BatteryManager batteryManager;
    private final HandlerThread handlerThread;
    private final MsgHandler handler;
    /**
     * Ping helper aimed at the receiver address. Each congestion message restarts it with 1000,
     * pause pauses it and stop releases it.
     */
    private final PingTool throttler;
    private final SenderCallback listener;

    /**
     * One-minute sliding windows of congestion reports, one DelayTask per reported unit; see
     * solveSenderQueueFullEvent.
     */
    private final DelayQueue senderQueueFullEvents = new DelayQueue<>();
    private final DelayQueue vtpSenderQueueFullEvents = new DelayQueue<>();

    /**
     * Read only by sendActionByRtsp, which acts only when it is 7.
     */
    private final int mode;
    private ThermalCallbackStub thermalCallback = null;
    /**
     * Last thermal level passed to the listener; it starts at 0, so a first report of 0 is not
     * forwarded.
     */
    private int thermalLevel = 0;
    /**
     * App type of the last foreground package, or -1 when unknown or when the lookup failed;
     * getAppType fires enter and leave events only when this changes.
     */
    private int lastAppType = -1;

    private CastCallback pingCallback = null;

    /**
     * Bitrate ladder from highest to lowest. These defaults apply until play rebuilds it from the
     * listener's range.
     */
    private int[] bitrateLevels = new int[] { 10000000, 7000000, 5000000, 3000000 };

    // Current index into bitrateLevels
    private int bitrateLevelIndex = 0;

    private static final TimeUnit timeUnit = TimeUnit.MILLISECONDS;

    private final SenderQueueListener senderQueueListener;
    private final SenderQueueListener vtpQueueListener;

    /**
     * Receives foreground-app switches and hands the target package to the handler thread, so the
     * blocking binder lookup in getAppType runs there.
     */
    private final IHwActivityNotifierEx appSwitchNotifier = new IHwActivityNotifierEx() {
        @Override
        public void call(Bundle bundle) {
            if (bundle == null) {
                log.error(TAG, "AMS callback, extras is null");
                return;
            }

            // The package may be null; getAppType then logs it and treats the type as -1.
            String packageName = bundle.getString("toPackage");
            handler.sendMessage(handler.obtainMessage(MsgHandler.MSG_getAppInfo, packageName));
        }
    };

    /**
     * Order matters here: the handler must exist before registerThermalCallback, because the
     * thermal stub and its death handling post to it. At SDK level 40 or higher the switch
     * notifier is filtered to app types 8 and 9; lower levels use the unfiltered "appSwitch"
     * registration.
     */
    public BitrateFpsManager(Context context, String receiverIP, SenderCallback listener, int mode) {
        log.info(TAG, "BitrateFpsManager Constructor in");
        if (context != null) {
            batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        } else {
            batteryManager = null;
            log.error(TAG, "ERROR : BitrateFpsManager Constructor in, context is null");
        }

        this.listener = listener;
        this.mode = mode;

        handlerThread = new HandlerThread("BitrateFpsManager");
        handlerThread.start();

        if (Build.VERSION.MAGIC_SDK_INT >= 40) {
            AppNotifierFilter filter = new AppNotifierFilter();
            int[] types = { 8, 9 };
            filter.addAppTypes(types);
            if (!ActivityManagerEx.registerAppSwitchNotifier(appSwitchNotifier, filter)) {
                log.error(TAG, "registerHwActivityNotifier failed");
            }
        } else {
            ActivityManagerEx.registerHwActivityNotifier(appSwitchNotifier, "appSwitch");
        }

        senderQueueListener = new SenderQueueListenerImpl();
        vtpQueueListener = new VtpQueueListenerImpl();

        handler = new MsgHandler(handlerThread.getLooper());
        throttler = new PingTool(receiverIP);
        registerThermalCallback();
        log.info(TAG, "BitrateFpsManager Constructor out");
    }

    /**
     * Moves main sender-queue callbacks onto the handler thread, so congestion history and bitrate
     * state change on one thread. Congestion carries the level in arg1; the handler never reads
     * oooLevel in arg2. Empty-queue triggers a bitrate raise attempt, and error strings go to QoE
     * parsing.
     */
    private final class SenderQueueListenerImpl implements SenderQueueListener {
        @Override
        public void onCongestionLevel(int level, int oooLevel) {
            Message msg = handler.obtainMessage(MsgHandler.MSG_sendQueueFullEvent, level, oooLevel);
            handler.sendMessage(msg);
        }

        @Override
        public void onEmptyQueue() {
            Message msg = handler.obtainMessage(MsgHandler.MSG_sendQueueEmpyEvent, 0, 0);
            handler.sendMessage(msg);
        }

        @Override
        public void onError(String msgStr) {
            Message msg = handler.obtainMessage();
            msg.what = MsgHandler.MSG_qoeStateNotification;
            msg.obj = msgStr;
            handler.sendMessage(msg);
        }
    }

    /**
     * Routes the second queue the same way, except that empty-queue reports are dropped. Its error
     * strings use MSG_solveQoeStateNotification, which the handler treats like the main QoE
     * message, so both queues drive the same bitrateLevelIndex.
     */
    private final class VtpQueueListenerImpl implements SenderQueueListener {
        @Override
        public void onCongestionLevel(int level, int oooLevel) {
            Message msg = handler.obtainMessage(MsgHandler.MSG_VtpSendQueueFullEvent, level, oooLevel);
            handler.sendMessage(msg);

        }

        @Override
        public void onEmptyQueue() {
        }

        @Override
        public void onError(String msgStr) {
            Message msg = handler.obtainMessage();
            msg.what = MsgHandler.MSG_solveQoeStateNotification;
            msg.obj = msgStr;
            handler.sendMessage(msg);
        }
    }

    public final SenderQueueListener getSenderQueueListener() {
        log.info(TAG, "getSenderQueueListener in");
        return senderQueueListener;
    }

    public final SenderQueueListener getVtpSenderQueueListener() {
        log.info(TAG, "getVtpSendQueueManagerListener in");
        return vtpQueueListener;
    }

    /**
     * Stops pinging and the battery poll and forgets congestion history; the ladder, index and app
     * type are kept for the next play.
     */
    public final void pause() {
        log.debug(TAG, "pause in");
        throttler.pausePing();
        handler.removeMessages(MsgHandler.MSG_checkBatteryInfo);
        senderQueueFullEvents.clear();
        vtpSenderQueueFullEvents.clear();
    }

    /**
     * Rebuilds four evenly spaced levels, taking getState as the top and getCount as the bottom.
     * Example: 10,000,000 and 3,000,000 give a gap of 2,333,333 by integer division and levels
     * 10,000,000, 7,666,667, 5,333,334 and 3,000,001, so the lowest level can sit slightly above
     * the bottom. A null listener keeps the previous ladder.
     */
    public final void play() {
        log.debug(TAG, "play in");
        if (listener == null) {
            log.error(TAG, "initBitrateLevelTable, mBitrateFpsListener is null.");
        } else {
            int maxBitrate = listener.getState();
            int minBitrate = listener.getCount();
            int gap = (maxBitrate - minBitrate) / 3;
            for (int i = 0; i <= 3; i++) {
                bitrateLevels[i] = maxBitrate - i * gap;
                log.debug(TAG, "initBitrateLevelTable, maxBitrate: " + maxBitrate + ", minBitrate: " + minBitrate
                        + ", gap: " + gap + ", BITRAET_LEVELS: " + bitrateLevels[i]);
            }
        }
        // First battery check comes in five minutes; checkBatteryInfo reschedules itself with the
        // same period.
        handler.sendMessageDelayed(handler.obtainMessage(MsgHandler.MSG_checkBatteryInfo, 0, 0), 300000);
        senderQueueFullEvents.clear();
        vtpSenderQueueFullEvents.clear();
        // Resetting lastAppType to -1 makes getAppType re-send the enter action for the current
        // foreground app. Unlike switch notices, this lookup runs on the caller's thread, not the
        // handler thread.
        ActivityInfo lastResumedActivity = ActivityManagerEx.getLastResumedActivity();
        if (lastResumedActivity != null) {
            lastAppType = -1;
            getAppType(lastResumedActivity.packageName);
        }
    }

    /**
     * Stores the callback that sendActionByRtsp uses and hands it to the ping helper.
     */
    public final void setPingCallback(CastCallback callback) {
        log.info(TAG, "setPingCallback in");
        pingCallback = callback;
        throttler.setTorriNiaPingCallback(pingCallback);
    }

    /**
     * Quitting the looper makes later posts from callbacks fail. Removing all messages also drops
     * any scheduled battery check or SDK retry. Only bitrateLevelIndex is reset; the ladder,
     * thermal level and app type stay.
     */
    public final void stop() {
        log.info(TAG, "stop in");
        if (Build.VERSION.MAGIC_SDK_INT >= 40) {
            if (!ActivityManagerEx.unregisterAppSwitchNotifier(appSwitchNotifier)) {
                log.error(TAG, "unregisterHwActivityNotifier failed");
            }

        } else {
            ActivityManagerEx.unregisterHwActivityNotifier(appSwitchNotifier);
        }
        if (handlerThread != null) {
            log.info(TAG, "MsgThread quit returns : " + handlerThread.quit());
        } else {
            log.error(TAG, "ERROR : stop, but MsgThread is null");
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        } else {
            log.error(TAG, "ERROR : stop, but MsgThread is null");
        }

        bitrateLevelIndex = 0;

        throttler.release();

        if (senderQueueFullEvents != null) {
            senderQueueFullEvents.clear();
        } else {
            log.error(TAG, "ERROR : stop, but SenderQueueFullEventQueue is null");
        }

        if (vtpSenderQueueFullEvents != null) {
            vtpSenderQueueFullEvents.clear();
        } else {
            log.error(TAG, "ERROR : stop, but VtpSenderQueueFullEventQueue is null");
        }
    }

    /**
     * Reuses one stub across retries. linkToSdkService does nothing if a service is already held,
     * and the stub is then registered with the SDK under the fixed code and package name.
     */
    private void registerThermalCallback() {
        log.info(TAG, "registerThermalCallback in");
        if (thermalCallback == null) {
            thermalCallback = new ThermalCallbackStub();
        }
        thermalCallback.linkToSdkService();
        IAwareSdkEx.registerCallback(
                3034,
                "com.hihonor.android.zenravik.torrinia.media", thermalCallback
        );
    }

    /**
     * Forwards the action through the ping callback only in mode 7; in any other mode, changes to
     * or from app type 8 have no effect.
     */
    private void sendActionByRtsp(int action) {
        if (mode == 7) {
            log.debug(TAG, "sendActionByRtsp, action is " + action + " param ");
            pingCallback.setState(action);
        }
    }

    /**
     * Asks the system service for the package's app type over a raw binder transaction, reading an
     * int after the exception header. Any failure leaves appType at -1: a null name, a missing
     * service or a RemoteException. On a change it sends the enter action for the new type first,
     * then the leave action for the old one. Example: going from 9 to 8 sends action 10001, then
     * onEvent(1, "Game Scene out").
     */
    private void getAppType(Object packagedName) {
        String packageName = packagedName == null ? null : packagedName.toString();
        int appType = -1;

        if (packageName == null) {
            log.error(TAG, "getAppType fail, packageName is null");
        } else {
            // Both parcels are recycled in finally, after success and after a RemoteException
            // alike.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                IBinder iAwareService = ReflectTools.getService("IAwareCMSService");
                if (iAwareService == null) {
                    log.error(TAG, "getAppType fail, packageName = " + packageName);
                } else {
                    data.writeInterfaceToken("android.rms.iaware.ICMSManager");
                    data.writeString(packageName);
                    iAwareService.transact(25, data, reply, 0);
                    reply.readException();
                    appType = reply.readInt();
                    log.debug(TAG, "getAppType, pkgName = " + packageName + ", appType = " + appType);
                }
            } catch (RemoteException exc) {
                log.error(TAG, "getAppBasicType Exception: " + exc.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        if (lastAppType != appType) {
            if (appType == 8) {
                sendActionByRtsp(10001);
            } else if (appType == 9) {
                listener.onEvent(2, "Game Scene in");
            }

            if (lastAppType == 8) {
                sendActionByRtsp(10002);
            } else if (lastAppType == 9) {
                listener.onEvent(1, "Game Scene out");
            }

            // Stored even when it is -1, so a later successful lookup of the earlier type counts
            // as a change again.
            lastAppType = appType;
        }
    }

    /**
     * Runs on handlerThread, so every state change made through messages happens in sequence.
     * msg.what picks the method; the two congestion messages also restart the ping helper.
     */
    private final class MsgHandler extends Handler {
        static final int MSG_checkBatteryInfo = 106;
        static final int MSG_VtpSendQueueFullEvent = 108;
        static final int MSG_solveQoeStateNotification = 110;
        static final int MSG_qoeStateNotification = 109;
        static final int MSG_sendQueueFullEvent = 104;
        static final int MSG_sendQueueEmpyEvent = 105;
        static final int MSG_thermalNotification = 102;
        static final int MSG_getAppInfo = 107;
        static final int MSG_checkSdkService = 101;

        MsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_checkSdkService:
                    checkSdkService(msg.arg1);
                    break;
                case MSG_thermalNotification:
                    solveThermalNotification(msg.arg1);
                    break;
                case MSG_sendQueueFullEvent:
                    solveSenderQueueFullEvent(msg.arg1);
                    throttler.startPing(1000);
                    break;
                case MSG_sendQueueEmpyEvent:
                    solveSenderQueueEmptyEvent();
                    break;
                case MSG_checkBatteryInfo:
                    checkBatteryInfo(msg.arg1);
                    break;
                case MSG_getAppInfo:
                    getAppType(msg.obj);
                    break;
                case MSG_VtpSendQueueFullEvent:
                    solveVtpSenderQueueFullEvent(msg.arg1);
                    throttler.startPing(1000);
                    break;
                case MSG_solveQoeStateNotification:
                case MSG_qoeStateNotification:
                    solveQoeStateNotification(msg);
                    break;
                default:
                    log.error(TAG, "ERROR : unknown msg : " + msg.what);
                    break;
            }
        }
    }

    /**
     * Binder that the SDK calls with thermal levels, and that also watches the SDK service for
     * death.
     */
    private final class ThermalCallbackStub extends Binder implements IBinder.DeathRecipient {
        private IBinder sdkService;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.hihonor.iaware.sdk.ThermalCallback");
                    Message msg = handler.obtainMessage(MsgHandler.MSG_thermalNotification, data.readInt(), 0);
                    handler.sendMessageAtFrontOfQueue(msg);
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        ThermalCallbackStub() {
        }

        /**
         * Drops the dead link and starts the retry chain at attempt 1 after 5 seconds;
         * checkSdkService re-registers once the service is back.
         */
        @Override
        public void binderDied() {
            if (sdkService != null) {
                sdkService.unlinkToDeath(this, 0);
            }
            sdkService = null;
            log.error(TAG, "ERROR : IAwareSdkService died.");
            handler.sendMessageDelayed(handler.obtainMessage(MsgHandler.MSG_checkSdkService, 1, 0), 5000);
        }

        /**
         * Links only when no service is held, so a repeat call while linked does nothing; once
         * binderDied has cleared the field, a new link is made.
         */
        public void linkToSdkService() {
            log.info(TAG, "linkToSdkService in");
            if (sdkService != null) {
                log.error(TAG, "ERROR : linkToSdkService in, but sdkService is null!");
                return;
            }
            try {
                sdkService = ReflectTools.getService("IAwareSdkService");
                if (sdkService != null) {
                    sdkService.linkToDeath(this, 0);
                } else {
                    log.error(TAG, "ERROR : failed to get IAwareSdkService");
                }
            } catch (RemoteException e) {
                log.error(TAG, "ERROR : linkToSdkService RemoteException : " + e.toString());
            }
        }
    }

    /**
     * Queue entry that expires one minute after it is created.
     */
    private static final class DelayTask implements Delayed {
        DelayTask() {
            super();
        }

        /**
         * Uses uptime, which stops during deep sleep, so time spent asleep does not age an entry.
         */
        private final long expireTime = (SystemClock.uptimeMillis() + 60000);

        /**
         * Orders entries by remaining delay, so DelayQueue hands out the soonest-expiring one
         * first; getDelay goes negative once an entry has expired.
         */
        @Override
        public int compareTo(Delayed other) {
            long thisDelayTime = getDelay(timeUnit);
            long otherDelayTime = other.getDelay(timeUnit);
            return Long.compare(thisDelayTime, otherDelayTime);
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj);
        }

        @Override
        public long getDelay(TimeUnit unit) {
            long delayTime = (expireTime - SystemClock.uptimeMillis());
            return unit.convert(delayTime, timeUnit);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public String toString() {
            return "DelayTask : " + expireTime;
        }
    }

    /**
     * Retries every 5 seconds while the service is missing. binderDied starts the count at 1 and a
     * value above 3 ends the chain, so at most three lookups follow a death.
     */
    private void checkSdkService(int reTryTime) {
        log.error(TAG, "checkSdkService in, retry time : " + reTryTime);
        if (reTryTime > 3) {
            log.error(TAG, "ERROR : failed to get IAwareSdkService, count 3");
            return;
        }
        IBinder sdkService = ReflectTools.getService("IAwareSdkService");
        if (sdkService != null) {
            log.error(TAG, "IAwareSdkService on");
            registerThermalCallback();
        } else {
            Message msg = handler.obtainMessage(MsgHandler.MSG_checkSdkService, ++reTryTime, 0);
            handler.sendMessageDelayed(msg, 5000);
        }
    }

    /**
     * Forwards only changes of level; the flag passed to onChanged is true only for level 3.
     */
    private void solveThermalNotification(int event) {
        log.error(TAG, "Thermal notify level : " + event);
        if (thermalLevel != event) {
            thermalLevel = event;
            String reason = "we have got TRANSACTION_ASYNC_THERMAL_REPORT_CALLBACK from iAware, event is" + event;
            boolean isLevelLoq = (thermalLevel == 3);
            listener.onChanged(reason, isLevelLoq);
        }
    }

    /**
     * Adds num one-minute entries, drains those already expired, and reports once ten or more
     * remain. Example: reports of 3 at 0 s, 20 s, 40 s and 50 s leave 3, 6, 9 and then 12 live
     * entries, so the fourth calls onMessage with 12 and the window restarts empty. An
     * out-of-range num is only logged; zero or a negative value adds nothing.
     */
    private void solveSenderQueueFullEvent(int num) {
        if (num <= 0 || num > 5) {
            log.error(TAG, "ERROR : solveSenderQueueFullEvent, get illegal num : " + num);
        }

        // Entries expire after one minute; ten or more live entries are reported and the queue is reset.
        try {
            for (int i = 0; i < num; i++) {
                senderQueueFullEvents.put(new DelayTask());
            }

            // poll with a 1 ms wait returns only an expired entry, and the loop stops at the first
            // null, so size then counts entries younger than a minute.
            while (senderQueueFullEvents.size() > 0) {
                DelayTask task = (DelayTask) senderQueueFullEvents.poll(1, timeUnit);
                if (task == null) {
                    break;
                }
            }

            if (senderQueueFullEvents.size() >= 10) {
                listener.onMessage("we have got SenderQueueFullEvent " + senderQueueFullEvents.size() + " times");
                senderQueueFullEvents.clear();
            }
        } catch (InterruptedException e) {
            log.error(TAG, "ERROR : solveSenderQueueFullEvent Exception : " + e.toString());
        } catch (ClassCastException e) {
            log.error(TAG, "ERROR : solveSenderQueueFullEvent Exception : " + e.toString());
        } catch (IllegalArgumentException e) {
            log.error(TAG, "ERROR : solveSenderQueueFullEvent Exception : " + e.toString());
        }
    }

    /**
     * Same one-minute, ten-entry window as solveSenderQueueFullEvent, kept separately for the
     * second queue.
     */
    private void solveVtpSenderQueueFullEvent(int num) {
        if (num <= 0 || num > 5) {
            log.error(TAG, "ERROR : solveVtpSenderQueueFullEvent, get illegal num : " + num);
        }

        // Entries expire after one minute; ten or more live entries are reported and the queue is reset.
        try {
            for (int i = 0; i < num; i++) {
                vtpSenderQueueFullEvents.put(new DelayTask());
            }

            while (vtpSenderQueueFullEvents.size() > 0) {
                DelayTask task = (DelayTask) vtpSenderQueueFullEvents.poll(1, timeUnit);
                if (task == null) {
                    break;
                }
            }

            if (vtpSenderQueueFullEvents.size() >= 10) {
                listener.onMessage("we have got VtpSenderQueueFullEvent "
                        + vtpSenderQueueFullEvents.size() + " times");
                vtpSenderQueueFullEvents.clear();
            }
        } catch (InterruptedException e) {
            log.error(TAG, "ERROR : solveVtpSenderQueueFullEvent Exception : " + e.toString());
        } catch (ClassCastException e) {
            log.error(TAG, "ERROR : solveVtpSenderQueueFullEvent Exception : " + e.toString());
        } catch (IllegalArgumentException e) {
            log.error(TAG, "ERROR : solveVtpSenderQueueFullEvent Exception : " + e.toString());
        }
    }

    /**
     * Asks the listener to raise the bitrate by the 500,000 step shown in the log. With both flags
     * set, the raise is skipped when the current status plus 500,000 would pass the cap of the
     * current level. Example: a cap of 7,000,000 and a status of 6,800,000 give 7,300,000, so
     * nothing is sent; otherwise onStart is called.
     */
    private void solveSenderQueueEmptyEvent() {
        String info = "Notice : SenderQueueEmptyEvent trigger, Bitrate increase ";
        info += MediaManager.formatMbps(500000);
        log.debug(TAG, info);

        boolean ret = true;
        if (CastUtils.isSuperDeviceLevel12 && TorriNiaSession.isMagic) {
            if (listener.getStatus() + 500000
                    > bitrateLevels[bitrateLevelIndex]) {
                ret = false;
            }
        }

        if (ret) {
            listener.onStart();
        } else {
            log.error(TAG, "solveSenderQueueEmptyEvent, change bitrate operation is ignored.");
        }
    }

    /**
     * Parses a JSON QoE report in which missing keys read as 0; every field except unevenLevel is
     * only logged. unevenLevel must index the ladder (0 to 3). A level at or below the current
     * index only moves the index there. A higher level moves to that lower rung and sends its
     * bitrate. Example: index 0 and level 2 call startSend(bitrateLevels[2]); a later level 1 sets
     * the index to 1 and sends nothing, which raises the cap used by empty-queue raises.
     */
    private void solveQoeStateNotification(Message msg) {
        Object msgObj = msg.obj;
        if (!(msgObj instanceof String)) {
            log.error(TAG, "obj is invalid.");
            return;
        }
        String message = (String) msgObj;
        if (TextUtils.isEmpty(message)) {
            log.error(TAG, "solveQoeStateNotification, Qoe Event is null.");
            return;
        }

        long noDataSubmitTime;
        long severeNoDataSubmitTime;
        long recvUnevenCnt;
        long severeRecvUnevenCnt;
        long jitter;
        long transferLatency;
        int unevenLevel;
        int flag;

        try {
            JSONObject jsonObject = new JSONObject(message);
            noDataSubmitTime = jsonObject.optLong("noDataSubmitTime");
            recvUnevenCnt = jsonObject.optLong("recvUnevenCnt");
            severeNoDataSubmitTime = jsonObject.optLong("severeNoDataSubmitTime");
            severeRecvUnevenCnt = jsonObject.optLong("severeRecvUnevenCnt");
            jitter = jsonObject.optLong("jitter");
            transferLatency = jsonObject.optLong("transferLatency");
            unevenLevel = jsonObject.optInt("unevenLevel");
            flag = jsonObject.optInt("flag");
        } catch (JSONException exception) {
            log.error(TAG, "ERROR : solveQoeStateNotification, JSONException : " + exception.toString());
            return;
        }

        log.info(TAG, "QoeStateNotification, noDataTime:" + noDataSubmitTime + ", recvCnt:" + recvUnevenCnt
                + ", severeNoDataTime:" + severeNoDataSubmitTime + ", severeRecvCnt:" + severeRecvUnevenCnt
                + ", jitter:" + jitter + ", Latency:" + transferLatency + ", Level:" + unevenLevel
                + ", flag:" + flag);

        if (unevenLevel < 0 || unevenLevel > (bitrateLevels.length - 1)) {
            log.error(TAG, "solveQoeStateNotification, unevenLevel is invalid.");
            return;
        }
        if (unevenLevel <= bitrateLevelIndex) {
            log.error(TAG, "solveQoeStateNotification, not change bitrate here.");
            bitrateLevelIndex = unevenLevel;
            return;
        }
        bitrateLevelIndex = unevenLevel;
        int bitrate = bitrateLevels[unevenLevel];
        listener.startSend(bitrate);
    }

    /**
     * The argument is the capacity read by the previous check (0 on the first) and is only logged.
     * A capacity of 80 or more, or 40 or more while charging, reports 60. A capacity of 30 or less
     * reports 30. From 31 to 79 while not charging, or 31 to 39 while charging, nothing is
     * reported. Checks repeat every five minutes while a battery manager exists.
     */
    private void checkBatteryInfo(int currBattery) {
        if (batteryManager != null) {
            int lastBattery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            String msg = "checkBatteryInfo, currBattery is " + lastBattery + ", lastBattery is " + currBattery;
            log.debug(TAG, msg);
            if (lastBattery >= 80) {
                listener.onError(60,
                        "we have got GoodBattery Event, currBattery is " + lastBattery);
            } else if (batteryManager.isCharging() && lastBattery >= 40) {
                log.error(TAG, "checkBatteryInfo Battery isCharging");
                listener.onError(60, "we have got GoodBattery Event, Battery isCharging");
            } else if (lastBattery <= 30) {
                listener.onError(30,
                        "we have got BadBattery Event, currBattery is " + lastBattery);
            }

            handler.sendMessageDelayed(handler.obtainMessage(
                    MsgHandler.MSG_checkBatteryInfo, lastBattery, 0), 300000
            );
        }
    }
}
