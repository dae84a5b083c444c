/*
 * Bound Android service that owns one shared PlayerManager and one ServiceHandler. Both are
 * created together in onCreate under a static lock and wrapped in the PlayerBinder handed to
 * clients. The handler receives player events as messages. A source connection puts the service in
 * the foreground with a notification, and a disconnection removes it and schedules a stop five
 * minutes later; other messages show or dismiss a WLAN-off dialog. Unbinding also schedules that
 * delayed stop, while a bind or MSG_REMOVE_STOP_SERVICE cancels it. When the stop message fires,
 * the service stops only if shouldStopService agrees.
 */
package com.hihonor.android.zenravik.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import bridge.PlayerBinder;
import app.player.bridge.PlayerManager;
import com.hihonor.android.zenravik.R;
import com.hihonor.android.zenravik.api.HwServer;
import com.hihonor.android.zenravik.player.NotificationHelper;
import app.logging.LogMessages;
import app.torrinia.reporter.ProcessBigDataReporter;
import app.torrinia.reporter.ProcessReportUtil;
import zenravik.util.Logger;

import java.lang.ref.WeakReference;

public class PlayerService extends Service {
    static Logger logger = Logger.getInstance();

    private static final int MSG_STOP_SERVICE = 1;
    private static final int MSG_SOURCE_DISCONNECT = 2;
    private static final int MSG_SOURCE_CONNECTTED = 3;
    private static final int MSG_SOURCE_DISCONNECTTED = 4;
    private static final int MSG_SHOW_DIALOG = 5;
    private static final int MSG_DISMISS_DIALOG = 6;
    private static final int MSG_LANGEUAGE_CHANGE = 7;
    private static final int MSG_STOP_DLNA_MIRROR_SERVICE = 8;
    private static final int MSG_REMOVE_STOP_SERVICE = 9;
    /**
     * Fixed id for the foreground notification; a later startForeground with the same id replaces
     * the shown notification instead of adding a second one.
     */
    private static final int NOTIFY_ID = 2131231056;
    /**
     * Delay before a scheduled auto-stop, in milliseconds: 300000 ms is five minutes.
     */
    private static final long TIMEOUT_FOR_AUTOSTOP = 300000L;

    private PlayerBinder binder;
    /**
     * True while the service is in the foreground with its notification; cleared on source
     * disconnect and in onDestroy, and checked by notifyLocaleChanged.
     */
    private static boolean isShowNotification = false;
    private LocaleChangeReceiver localeReceiver = null;
    private static PlayerManager playerManager;
    private static ServiceHandler serverHandler;
    /**
     * Set by notifyLocaleChanged just before it posts MSG_LANGEUAGE_CHANGE; showNotification
     * rebuilds an already shown notification only while this is true.
     */
    private static boolean localeChangePending = false;
    /**
     * Guards creation and clearing of the static manager and handler, and the send and remove
     * calls made through serverHandler from lifecycle methods.
     */
    private static final Object lock = new Object();
    
    /**
     * Last values received with MSG_SOURCE_CONNECTTED, kept so a locale change can rebuild the
     * notification with the same content.
     */
    private static String deviceName = null;
    private static boolean showDisconnectButton = false;
    private static boolean isDlnaDevice = false;
    
    /**
     * Created in onCreate, so it runs on that thread's looper. It holds the service only through a
     * WeakReference, and every use checks for null before touching it.
     */
    static final class ServiceHandler extends Handler {
        /**
         * The WLAN-off dialog currently kept, or null; cleared by MSG_DISMISS_DIALOG and by
         * DialogCancelListener.
         */
        AlertDialog dialog;
        private NotificationHelper notificationHelper;
        private WeakReference serviceRef;

        ServiceHandler(PlayerService service) {
            serviceRef = new WeakReference(service);
            Context context = (Context) serviceRef.get();
            if (context == null) {
                PlayerService.logger.error("PlayerService", "in ServiceHandler, service is null");
                return;
            }
            // The helper is built from the application context, so notifications don't hold the
            // service itself.
            notificationHelper = new NotificationHelper(context.getApplicationContext());
            PlayerService.logger.debug("PlayerService", "create ServiceHandler");
        }
        
        /**
         * The first call puts the service in the foreground. Later calls rebuild the notification
         * only when a locale change is pending. Otherwise they leave the current notification as
         * it is, even if the arguments differ.
         */
        private void showNotification(String deviceName, boolean showDisconnectButton, boolean isDlnaDevice) {
        	logger.info("PlayerService", "showNotification in");
        	
        	if (!PlayerService.isShowNotification) {
                Service mirrorService = (Service) serviceRef.get();
					
				if (mirrorService == null) {
					logger.error("PlayerService", "service is null. mIsShowNotification = " + isShowNotification);
					return;
				}
				mirrorService.startForeground(NOTIFY_ID, notificationHelper.buildNotification(deviceName,
						showDisconnectButton, isDlnaDevice));
				// Set only after startForeground has run, so a missing service leaves the flag
				// false and the next call tries again.
				PlayerService.isShowNotification = true;
                
            } else if (PlayerService.localeChangePending && PlayerService.isShowNotification) {
                // Cleared before the rebuild, so one locale event leads to one refresh.
                PlayerService.localeChangePending = false;
                
                Service mirrorService = (Service) serviceRef.get();
                if (mirrorService == null) {
                    logger.error("PlayerService", "service is null. mIsShowNotification = "
                            + PlayerService.isShowNotification);
                    return;
                }
				mirrorService.startForeground(NOTIFY_ID, notificationHelper.buildNotification(deviceName,
						showDisconnectButton, isDlnaDevice));
            }
        }
        
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_STOP_SERVICE:
                    logger.info("PlayerService", "MSG_STOP_SERVICE in");
                    // Stops only when shouldStopService agrees. Otherwise the message is consumed
                    // and no new stop is scheduled until the next unbind or disconnect.
                    boolean needStopService = PlayerService.shouldStopService();
                    if (needStopService) {
                        Service mirrorService = (Service) this.serviceRef.get();
                        if (mirrorService != null) {
                            logger.debug("PlayerService", "MSG_STOP_SERVICE called, stop self.");
                            mirrorService.stopSelf();
                            break;
                        }
                        return;
                    }
                    break;
                case MSG_SHOW_DIALOG:
                    logger.debug("PlayerService", "MSG_SHOW_DIALOG in");
                    // Stays empty when the bundle lacks the key; the dialog is still shown and the
                    // empty value is passed on to WifiEnableListener.
                    String reconnectDevice = "";
                    Bundle data = message.getData();
                    if ((data == null) || (!data.containsKey("reconDevAddress"))) {
                    	logger.error("PlayerService", "MSG_SHOW_DIALOG in, but unable to get Bundle");
					} else {
						reconnectDevice = data.getString("reconDevAddress");
					}
                    logger.debug("PlayerService", "msgShowDialog in");

                    Context context = (Context) this.serviceRef.get();
                    if (context == null) {
                        logger.error("PlayerService", "in msgShowDialog, service is null");
                        break;
                    }
                    Context applicationContext = context.getApplicationContext();

                    Resources rs = applicationContext.getResources();
                    // Resolves the dialog theme by name at runtime; getIdentifier returns 0 when
                    // the style is not present.
                    int theme = rs.getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext, theme);
                    WifiManager wifiManager = (WifiManager) applicationContext.getSystemService("wifi");

                    builder.setTitle(applicationContext.getString(R.string.wlan_off_title));
                    builder.setMessage(applicationContext.getString(R.string.wlan_off_message));
                    DialogInterface.OnClickListener enableListener = new WifiEnableListener(wifiManager, applicationContext, reconnectDevice);

                    builder.setPositiveButton(applicationContext.getString(R.string.wlan_turn_on), enableListener);
                    builder.setNegativeButton(applicationContext.getString(R.string.cancel), new DialogCancelListener(this));
                    // A new dialog is built only when none is showing, so repeated MSG_SHOW_DIALOG
                    // messages don't stack dialogs; in that case the builder above is simply
                    // dropped.
                    if ((this.dialog == null) || (!this.dialog.isShowing())) {
                        this.dialog = builder.create();
                        // Window types 2003 (system alert) and 2038 (application overlay) let the
                        // dialog appear from a service without an activity; the second call
                        // replaces the first.
                        this.dialog.getWindow().setType(2003);
                        this.dialog.getWindow().setType(2038);
                        this.dialog.show();
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    // A dialog that exists but is no longer showing is left in the field
                    // untouched.
                    if ((this.dialog != null) && (this.dialog.isShowing())) {
                        logger.debug("PlayerService", "mSetNetworkDialog isShowing");
                        this.dialog.dismiss();
                        this.dialog = null;
                    }
                    break;
                    
                case MSG_SOURCE_CONNECTTED:
					Bundle sinkData = message.getData();
					if (sinkData == null) {
						PlayerService.logger.error("PlayerService", "MSG_SOURCE_CONNECTTED in, but unable to get Bundle");
					} else {
						String targetDevName = null;
						// Defaults to showing the button when the key is absent.
						boolean outShowDisconnectButton = true;
						if (sinkData.containsKey("device_name")) {
							targetDevName = sinkData.getString("device_name");
						} else {
							PlayerService.logger.error("PlayerService",
									"MSG_SOURCE_CONNECTTED in, but unable to get targetDevName");
							// Leaves the switch without showing a notification or changing the
							// saved device values.
							break;
						}

						if (sinkData.containsKey("notification_show_disconnect_button")) {
							// The stored short is inverted: 0 means show and any other value
							// hides. For example, 1 gives false. A missing or mistyped value reads
							// as 0, so the button is shown.
							outShowDisconnectButton = (sinkData.getShort("notification_show_disconnect_button",
									(short) 0) == 0);
						}

						// Saved before the notification call so a later locale change rebuilds
						// with these values.
						deviceName = targetDevName;
						showDisconnectButton = outShowDisconnectButton;

						PlayerService.logger.info("PlayerService", "MSG_SOURCE_CONNECTTED in");
						// Reset on every connect, so a bundle without the key counts as a non-DLNA
						// device.
						isDlnaDevice = false;
						if (sinkData.containsKey("isDlnaDevice") && sinkData.getBoolean("isDlnaDevice")) {
							isDlnaDevice = true;
						}
						showNotification(targetDevName, outShowDisconnectButton, isDlnaDevice);
					}
					break;
				case MSG_LANGEUAGE_CHANGE:
					PlayerService.logger.debug("PlayerService", "MSG_LANGEUAGE_CHANGE in");
					// Uses the saved values; the rebuild happens only because notifyLocaleChanged
					// set localeChangePending before sending this message.
					showNotification(deviceName, showDisconnectButton, isDlnaDevice);
					break;

				case MSG_SOURCE_DISCONNECTTED:
					PlayerService.logger.info("PlayerService", "MSG_SOURCE_DISCONNECTTED in");
					PlayerService.logger.info("PlayerService", "hideNotification in");

					Service mirrorService = (Service) this.serviceRef.get();
					if (mirrorService != null) {
						PlayerService.logger.info("PlayerService", "stopForeground");
						// Passing true also removes the notification.
						mirrorService.stopForeground(true);
					}
					// Both flags are reset so the next connect calls startForeground afresh and no
					// stale locale refresh runs.
					isShowNotification = false;
					localeChangePending = false;

					synchronized (PlayerService.lock) {
						if (PlayerService.serverHandler != null) {
							// Schedules the auto-stop for five minutes later; a bind or
							// MSG_REMOVE_STOP_SERVICE before then cancels it.
							PlayerService.serverHandler.sendEmptyMessageDelayed(MSG_STOP_SERVICE,
									TIMEOUT_FOR_AUTOSTOP);
						} else {
							PlayerService.logger.error("PlayerService",
									"hideNotification in, but mServerHandler is null, unable to send MSG_STOP_DLNA_MIRROR_SERVICE");
						}
					}
					
					break;
                case MSG_SOURCE_DISCONNECT:
                    logger.debug("PlayerService", "MSG_SOURCE_DISCONNECT in, Network error. MirrorShare is disconnected.");
                    break;
                case MSG_REMOVE_STOP_SERVICE:
                    synchronized (PlayerService.lock) {
                        if (PlayerService.serverHandler != null) {
                            // Cancels both delayed stop messages, the same way onBind does.
                            PlayerService.serverHandler.removeMessages(PlayerService.MSG_STOP_SERVICE);
                            PlayerService.serverHandler.removeMessages(PlayerService.MSG_STOP_DLNA_MIRROR_SERVICE);
                        } else {
                            PlayerService.logger.error("PlayerService",
                                    "MSG_REMOVE_STOP_SERVICE in, but mServerHandler is null, unable to remove Messages");
                        }
                    }
                    break;
                case MSG_STOP_DLNA_MIRROR_SERVICE:
                    PlayerService.logger.debug("PlayerService", "MSG_STOP_DLNA_MIRROR_SERVICE received.");
                    if (PlayerService.playerManager != null) {
                        PlayerService.playerManager.getPlayer().stopDlnaMirror();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inner class so it can pass the enclosing service to notifyLocaleChanged; any action other
     * than LOCALE_CHANGED is ignored.
     */
    public final class LocaleChangeReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            if ((intent == null) || (intent.getAction() == null)) {
                return;
            }
            if (intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
                PlayerService.notifyLocaleChanged(PlayerService.this);
            }
        }
    }

    /**
     * A bind cancels any pending auto-stop. It also resets the reported start time.
     */
    public final IBinder onBind(Intent intent) {
        logger.info("PlayerService", "onBind in");
        synchronized (lock) {
            if (serverHandler != null) {
                serverHandler.removeMessages(MSG_STOP_SERVICE);
                serverHandler.removeMessages(MSG_STOP_DLNA_MIRROR_SERVICE);
            } else {
                logger.error("PlayerService", "onBind in, but mServerHandler is null, unable to remove Messages");
            }
            // Records the bind time as the end of service initialization and reports it, on every
            // bind.
            long nowTime = System.currentTimeMillis();
            ProcessReportUtil.getDfxEntry().setInitServiceEndTime(nowTime);
            ProcessReportUtil.reportInitService();
        }
        return binder;
    }

    public final void onCreate() {
        logger.debug("PlayerService", "onCreate in");
        ProcessBigDataReporter.getInstance().init(getApplicationContext());
        ProcessReportUtil.createApDfxEntry();
        // Manager, handler and binder are built together under the lock, so code that reads
        // serverHandler under the lock never sees a handler without its manager.
        synchronized (lock) {
            playerManager = new PlayerManager(getApplicationContext());
            serverHandler = new ServiceHandler(this);
            // Player events from the manager arrive as messages on this handler.
            playerManager.setEventHandler(serverHandler);
            binder = new PlayerBinder(getApplicationContext(), playerManager, serverHandler);
        }
        super.onCreate();

        // The receiver is registered once per instance and unregistered in onDestroy.
        if (localeReceiver == null) {
            localeReceiver = new LocaleChangeReceiver();
            IntentFilter localeFilter = new IntentFilter();
            localeFilter.addAction("android.intent.action.LOCALE_CHANGED");
            registerReceiver(localeReceiver, localeFilter, 2);
        }
    }

    public final void onDestroy() {
        logger.info("PlayerService", "onDestroy in");
        // Teardown runs only when shouldStopService agrees: it releases the player, clears queued
        // messages, drops the handler and unregisters the receiver. The notification flag is reset
        // in both cases.
        boolean needStopService = shouldStopService();
        if (needStopService) {
        	logger.info("PlayerService", "onDestroy in 2");
            binder = null;
            playerManager.releasePlayer();
            synchronized (lock) {
                if (serverHandler != null) {
                    // A null token removes every queued message and callback, including pending
                    // delayed stops.
                    serverHandler.removeCallbacksAndMessages(null);
                    serverHandler = null;
                } else {
                    logger.error("PlayerService", "onDestroy in, but mServerHandler is null");
                }
            }
            if (localeReceiver != null) {
                unregisterReceiver(localeReceiver);
                localeReceiver = null;
            }
            super.onDestroy();
        }
        isShowNotification = false;
    }

    public final void onLowMemory() {
        logger.debug("PlayerService", "onLowMemory()");
        super.onLowMemory();
    }

    public final void onRebind(Intent intent) {
        logger.debug("PlayerService", "onRebind in");
        super.onRebind(intent);
    }

    public final int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("PlayerService", "onStartCommand in");
        // The system won't recreate the service after killing it unless new start intents are
        // pending.
        return Service.START_NOT_STICKY;
    }

    public final void onTaskRemoved(Intent rootIntent) {
        // Closing the task stops the service only when a player exists and is not casting.
        if ((playerManager.getPlayer() != null) && (!playerManager.getPlayer().isCasting())) {
            logger.debug("PlayerService", "onTaskRemoved, is not casting,stopself");
            stopSelf();
        }
        super.onTaskRemoved(rootIntent);
    }

    public final boolean onUnbind(Intent intent) {
        logger.info("PlayerService", "onUnbind in");
        synchronized (lock) {
            if (serverHandler != null) {
                // Starts the five-minute auto-stop countdown; the default onUnbind returns false,
                // so a later bind goes through onBind, which cancels it.
                serverHandler.sendEmptyMessageDelayed(MSG_STOP_SERVICE, TIMEOUT_FOR_AUTOSTOP);
            } else {
                logger.error("PlayerService", "onUnbind in, but mServerHandler is null, unable to send MSG_STOP_SERVICE");
            }
        }
        return super.onUnbind(intent);
    }
    
    /**
     * Returns true when there is no rendering server, or when its getPoint() is 3 and isCastToHwTv
     * is false. Example: a server with getPoint() 3 while isCastToHwTv is true returns false, and
     * the service stays. Requires onCreate to have set playerManager.
     */
    static boolean shouldStopService() {
		HwServer server = playerManager.getRenderingServer();
		if (server == null || (server.getPoint() == 3 && !playerManager.isCastToHwTv())) {
			return true;
		}
		return false;
	}

	static void notifyLocaleChanged(PlayerService parents) {
		// Nothing needs rebuilding before any source has connected or while no notification is
		// shown.
		if (deviceName == null) {
			return;
		}
		
		if (!isShowNotification) {
			return;
		}
		
        synchronized (lock) {
            if (serverHandler != null) {
                // Must be set before the message is sent, because showNotification checks it when
                // handling MSG_LANGEUAGE_CHANGE.
                PlayerService.localeChangePending = true;
                Handler handler = PlayerService.serverHandler;
                Message langeuageChangeMsg = handler.obtainMessage();
                langeuageChangeMsg.what = MSG_LANGEUAGE_CHANGE;
                PlayerService.serverHandler.sendMessage(langeuageChangeMsg);
            } else {
                PlayerService.logger.error("PlayerService",
                        "recv LocaleChangeEvent, but mServerHandler is null, unable to send MSG_LANGEUAGE_CHANGE event");
            }
        }
    }

    /**
     * Static so callers can query without binding; returns false until onCreate has built the
     * manager or while it has no player.
     */
    public static boolean isBusinessInProcess() {
    	if (playerManager != null && playerManager.getPlayer() != null) {
    		boolean ret = playerManager.getPlayer().isBusinessInProcess();
    		
    		LogMessages.infoConcatBool("isBusinessInProcess, res ", ret, logger, "PlayerService");
			return ret;
		}

		logger.info("PlayerService", "isBusinessInProcess, mPlayerManager or PlayerSource is null.");
		return false;
	}
    
    /**
     * Same as isBusinessInProcess, but asks about the given source only, with the same false
     * fallback.
     */
    public static boolean isSpecificBusinessInProcess(int source) {
		if (playerManager != null && playerManager.getPlayer() != null) {
			boolean ret = playerManager.getPlayer().isSpecificBusinessInProcess(source);
			
			LogMessages.infoConcatBool("isSpecificBusinessInProcess, res ", ret, logger, "PlayerService");
			return ret;
		}

		logger.info("PlayerService", "isSpecificBusinessInProcess, mPlayerManager or PlayerSource is null.");
		return false;
	}
}
