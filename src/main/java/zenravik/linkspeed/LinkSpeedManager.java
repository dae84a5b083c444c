/*
 * Watches P2P link-speed broadcasts and, after repeated slow readings, pauses its own monitoring
 * for a while. register hooks a receiver that forwards each reading to mHandler, where
 * handleLinkSpeed counts consecutive low values and, past the limit, may start a ping before
 * posting MSG_NETWORK_WEAK. That message switches the state off, so the receiver drops readings,
 * and schedules a re-register one minute later. The listener handed to the ping forwards
 * onP2pNetworkWeak through EventHandler to MiracastCallbackManager, and onP2pNetworkGood re-arms
 * monitoring at once. register must run before unregister, which quits both loopers; the next
 * register then builds new handlers.
 */
package zenravik.linkspeed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.hihonor.android.zenravik.player.DeviceManager;
import com.hihonor.android.zenravik.player.RemoteDeviceInfo;

import connection.BundleUtils;
import app.ping.PingTool;
import projection.HonorDevice;
import zenravik.util.CastUtils;
import zenravik.util.Logger;
import zenravik.util.LooperHandler;

/**
 * linkspeed manager
 *
 */
public final class LinkSpeedManager {
    private static final String TAG = "LinkSpeedManager";

    /**
     * While mState holds this, the receiver ignores every broadcast; MSG_NETWORK_WEAK sets it, and
     * register or MSG_REGISTER replaces it with STATE_REGISTER.
     */
    private static final int STATE_UNREGISTER = 0;

    private static final int STATE_REGISTER = 1;

    private static final int PING_MAX = 2;

    /**
     * Readings below this count as low while mIsP2p5GBand is true; LINK_SPEED_THRESHOLD_80M is
     * used when it is false.
     */
    private static final int LINK_SPEED_THRESHOLD = 200;

    private static final int LINK_SPEED_THRESHOLD_80M = 50;

    /**
     * Also the code EventHandler dispatches on, which is why the weak-network message built by
     * mListener reaches onEventUpdate.
     */
    private static final int MSG_NETWORK_WEAK = 0;

    private static final int MSG_REGISTER = 1;

    private static final int MSG_HNADLE_PING = 2;

    /**
     * Milliseconds monitoring stays paused after a weak detection before MSG_REGISTER re-arms it,
     * unless onP2pNetworkGood re-arms sooner.
     */
    private static final int DELAY_TIME = 60000;

    private static volatile LinkSpeedManager sInstance;

    private Context mContext = null;

    private DeviceManager mPlayer = null;

    /**
     * Defaults to true, so before setP2pLinkInfo is called the threshold of 200 applies.
     */
    private boolean mIsP2p5GBand = true;

    private String mP2pAddress = null;

    private int mState = STATE_UNREGISTER;

    /**
     * Number of consecutive low readings; reset by any reading at or above the threshold and by
     * both state messages.
     */
    private int mCounter = 0;

    /**
     * Set by unregister once both loopers are quit, so the next register creates fresh handlers
     * instead of reusing the quit ones.
     */
    private boolean mIsLooperQuit = false;

    private LooperHandler mHandler = createHandler();

    private LooperHandler createHandler() {
        return new LooperHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_NETWORK_WEAK:
                        mCounter = 0;
                        mState = STATE_UNREGISTER;
                        mHandler.sendEmptyMessageDelayed(MSG_REGISTER, DELAY_TIME);
                        break;
                    case MSG_REGISTER:
                        mCounter = 0;
                        mState = STATE_REGISTER;
                        break;
                    case MSG_HNADLE_PING:
                        // A missing linkSpeed becomes -1, which is below both thresholds and so
                        // counts as a low reading.
                        handleLinkSpeed(LinkSpeedManager.this,
                                BundleUtils.getInt(msg.getData(), "linkSpeed", -1));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private LinkSpeedListener mListener = new LinkSpeedListener() {
        @Override
        public void onP2pNetworkWeak(String eventType) {
            Logger.getInstance().debug(TAG, "onP2pNetworkWeak");
            // Goes to mEventHandler rather than mHandler; the field is read at call time, so after
            // register recreates the handlers the new one receives it.
            Message msg = mEventHandler.obtainMessage(MSG_NETWORK_WEAK);
            msg.getData().putInt("eventId", 3400);
            msg.getData().putString("eventType", eventType);
            msg.sendToTarget();
        }

        @Override
        public void onP2pNetworkGood() {
            Logger.getInstance().debug(TAG, "onP2pNetworkGood");
            // Dropping the delayed MSG_REGISTER first means monitoring is re-armed once, now, and
            // the counter is not reset again when the minute would have ended.
            mHandler.removeMessages(MSG_REGISTER);
            mHandler.obtainMessage(MSG_REGISTER).sendToTarget();
        }
    };

    private LooperHandler mEventHandler = new EventHandler();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (mState == STATE_UNREGISTER) {
                return;
            }

            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if ("com.hihonor.net.wifi.p2p.LINK_SPEED".equals(action)) {
                int linkSpeed = CastUtils.getIntExtraSafe(intent, "linkSpeed", -1);
                Message msg = mHandler.obtainMessage(MSG_HNADLE_PING);
                msg.getData().putInt("linkSpeed", linkSpeed);
                msg.sendToTarget();
            }
        }
    };

    private LinkSpeedManager() {

    }

    /**
     * get instance
     *
     * @return LinkSpeedManager
     */
    public static LinkSpeedManager getInstance() {
        if (sInstance == null) {
            synchronized (LinkSpeedManager.class) {
                if (sInstance == null) {
                    sInstance = new LinkSpeedManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Example with mIsP2p5GBand true: readings 150, 180, 120 give counts 1, 2, 3, and 3 exceeds
     * PING_MAX so the weak path runs; a 250 in between would reset the count to 0.
     */
    private static void handleLinkSpeed(LinkSpeedManager manager, int linkSpeed) {
        if (manager.mIsP2p5GBand) {
            if (linkSpeed < LINK_SPEED_THRESHOLD) {
                ++manager.mCounter;
            } else {
                manager.mCounter = 0;
            }
        } else {
            if (linkSpeed < LINK_SPEED_THRESHOLD_80M) {
                ++manager.mCounter;
            } else {
                manager.mCounter = 0;
            }
        }

        Logger.getInstance().debug(TAG,
                "handleCurrentLinkSpeed linkSpeed is " + linkSpeed + " mCounter is " + manager.mCounter);

        if (manager.mCounter > PING_MAX) {
            if (manager.mPlayer != null && manager.mP2pAddress != null) {
                RemoteDeviceInfo deviceInfo = manager.mPlayer.getTargetDevice();
                Logger.getInstance().debug(TAG,
                        "handlePing " + deviceInfo);
                // The ping is started only for an HonorDevice target whose projection scene is 2,
                // and only when both the player and the P2P address are set.
                if (deviceInfo instanceof HonorDevice) {
                    HonorDevice device = (HonorDevice) deviceInfo;
                    if (device.getProjectionScene() == 2) {
                        PingTool pingTool = new PingTool(manager.mP2pAddress);
                        pingTool.setLinkSpeedHandleCallback(manager.mListener);
                        pingTool.startPing(500);
                    }
                }
            }
            // Sent whether or not a ping was started, so every trigger pauses monitoring and
            // schedules a re-register.
            manager.mHandler.sendEmptyMessage(MSG_NETWORK_WEAK);
        }
    }

    /**
     * set p2p link info
     *
     * @param p2pAddress p2p address
     * @param isP2p5GBand 5G
     */
    public void setP2pLinkInfo(String p2pAddress, boolean isP2p5GBand) {
        Logger.getInstance().debug(TAG, "setP2pLinkInformation isP2p5GBand " + isP2p5GBand);
        mP2pAddress = p2pAddress;
        mIsP2p5GBand = isP2p5GBand;
    }

    /**
     * register link speed broadcast
     *
     * @param context context
     * @param player player
     */
    public void register(Context context, DeviceManager player) {
        if (mIsLooperQuit) {
            mHandler = createHandler();
            mEventHandler = new EventHandler();
            mIsLooperQuit = false;
        }
        mContext = context.getApplicationContext();
        mPlayer = player;
        Logger.getInstance().debug(TAG, "registerLinkSpeedBroadCast");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hihonor.net.wifi.p2p.LINK_SPEED");
        // Only senders holding the given permission string are accepted; the receiver is
        // registered as exported.
        mContext.registerReceiver(mReceiver, filter, "com.hihonor.wfd.permission.ACCESS_P2P_LINKSPEED",
                null, Context.RECEIVER_EXPORTED);
        mState = STATE_REGISTER;
    }

    /**
     * unregister link speed broadcast
     */
    public void unregister() {
        Logger.getInstance().debug(TAG, "unregisterLinkSpeedBroadCast");
        // mContext is set only by register, so calling this first fails; unregisterReceiver also
        // throws if the receiver is not currently registered.
        mContext.unregisterReceiver(mReceiver);
        mHandler.quitLooper();
        mEventHandler.quitLooper();
        mIsLooperQuit = true;
    }

    /**
     * interface to manage listener about linkSpeed
     */
    public interface LinkSpeedListener {
        /**
         * called when the p2p network is weak
         *
         * @param eventType event type
         */
        void onP2pNetworkWeak(String eventType);

        /**
         * called when the p2p network is good again
         */
        void onP2pNetworkGood();
    }
}
