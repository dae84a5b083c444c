/*
 * Runs a device-picker dialog that lists nearby cast receivers and takes the user through
 * connecting to one. onCreate builds the dialog and a DeviceListManager that reports back through
 * messageHandler, then binds PlayerService. ZenraVikServiceConnection initialises that manager
 * once the service arrives and starts the first scan. messageHandler turns connect start, success,
 * failure, auth-code, confirm and list-update messages into switches between the list, searching,
 * connecting, confirm and error layouts. Shared flags such as connectionFailed,
 * connectFailedShown, rtspConnecting and torriniaConnecting decide which switch applies.
 * refreshHandler restarts scanning every two minutes, hintHandler shows a search-complete tip, and
 * the lifecycle callbacks publish the open state, stop scanning and release receivers and the
 * binding.
 */
package com.hihonor.android.zenravik.player;

import com.hihonor.android.zenravik.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hihonor.android.zenravik.player.ProjectionService;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.netwrokmgr.NetworkMgr;
import com.hihonor.android.zenravik.service.PlayerService;
import com.hihonor.android.app.StatusBarManagerEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.widget.ListView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwedittext.widget.HnPinEditText;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;
import app.logging.LogMessages;
import helper.ContextHelper;
import app.veltano.DeviceIeInfo;
import app.reflect.ReflectActivityManager;
import projection.HonorDevice;
import app.keys.HwReflectUtil;
import executor.TaskExecutor;
import app.util.UtilTools;
import zenravik.util.CastUtils;
import zenravik.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class DeviceListActivity extends Activity {
    static final Logger logger = Logger.getInstance();

    /**
     * Milliseconds timestamp shared by every instance. It is set when a tap starts a connection or
     * a customized search begins, and is reset at each later milestone (device found, confirm
     * shown). Each logged duration therefore covers only the step since the previous milestone.
     */
    static long connectStartTime = 0L;

    static String desktopPackage = "com.hihonor.desktop.explorer";

    static String helpActivityName = "com.hihonor.filemanager.desktopinstruction.PCHelpHowToConnectWirelessActivity";

    /**
     * Device looked up from the MULTISCREEN_IE extra in onCreate. While it is set, scans pass it
     * to refreshDevice, and message 15 connects the matching list entry automatically. It is
     * static, so onDestroy and clearPendingState must null it or it would carry over to the next
     * instance.
     */
    static DeviceIeInfo customizedDevice;

    /**
     * True from onServiceConnected until onServiceDisconnected or onDestroy. onDestroy
     * deinitialises and unbinds only while it is true, and onNewIntent requests a disconnect only
     * while it is true.
     */
    boolean serviceBound = false;

    /**
     * Set once onCreate has built deviceBusiness. onDestroy calls stopMiracastScan only when it is
     * true, so an activity that finished early in onCreate skips it.
     */
    private boolean businessReady = false;

    private ThemeHelper helper = ThemeHelper.getInstance();

    /**
     * Assigned this in onCreate. The receivers, network checks, toasts and broadcasts all go
     * through it, so none of them may run before onCreate.
     */
    DeviceListActivity context = null;

    ProjectionService serviceBinder = null;

    /**
     * Read from the start intent and again from each new intent, defaulting to true. When it is
     * false, onResume reports the picker closed and removes the task, and onDestroy and
     * onNewIntent ask the manager to disconnect the target device. When it is true, dismissing the
     * dialog removes the task.
     */
    boolean openWirelessProjection = true;

    /**
     * Device named by the reconnection extra. After message 9 sets reconnecting, each list update
     * tries startDeviceSession with this name until one returns true. resetConnectState clears
     * both fields.
     */
    String reconnectDevice;

    private BroadcastReceiver screenReceiver = null;

    private BroadcastReceiver homePressReceiver = null;

    /**
     * Caller taken from the selector-caller extra, or else from the referrer's authority. It is
     * passed to each connectDevice and startDeviceSession call.
     */
    private String callerPackage;

    /**
     * True only when the ro.connectivity.sta_p2p_coex property reads exactly "false". It gates
     * every use of hintHandler and its search-complete tip.
     */
    private boolean isStaP2pCoex = false;

    /**
     * The single dialog that hosts every layout. It is created in onCreate, and most handlers call
     * dialog.getButton without a null check, so they rely on onCreate having got that far.
     */
    AlertDialog dialog;

    /**
     * Device that was connected when showConnecting last ran. getView marks its row with the
     * failed status until a connect success or onDestroy clears it.
     */
    RemoteDeviceInfo connectFailedDevice = null;

    /**
     * Loading animation started by the connecting views. Success, failure and the confirm screen
     * stop it, and onDestroy drops it.
     */
    AnimationDrawable connectingAnimation = null;

    /**
     * Set by message 6 and cleared by messages 1 and 2 and by onDestroy. While it is set, list
     * updates keep the connecting_message hint instead of the mirror or extended-screen hint.
     */
    private boolean rtspConnecting = false;

    private boolean reconnecting = false;

    private ListView deviceListView;

    private DeviceListAdapter deviceAdapter;

    private View tipLayout;

    private HwProgressBar progressBar;

    RelativeLayout connectingLayout;

    private RelativeLayout confirmLayout;

    /**
     * Text appearances for list rows: getView applies itemStyle to every row first, then
     * titleStyle to the connected row.
     */
    private int titleStyle;

    private int itemStyle;

    /**
     * hintLayout and statusLayout are resized by showDeviceHints and collapsed by
     * adjustDeviceHints. Their heights are how the dialog switches between list-sized and
     * message-sized layouts.
     */
    private RelativeLayout hintLayout;

    private RelativeLayout statusLayout;

    private HwTextView buttonHintText;

    /**
     * Attached to the dialog in onResume only when openWirelessProjection is true.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Code field that stays hidden until message 13 shows it. Its visibility also serves as the
     * "entering a code" state that list updates, failure handling and onStop check.
     */
    HnPinEditText authCodeEdit;

    private HwTextView subHintText;

    private View dialogView;

    private AlertDialog.Builder dialogBuilder;

    private HwTextView tipText;

    private HwImageView loadingImage;

    private HwTextView connectingText;

    private HwTextView messageText;

    private HwTextView actionText;

    private HwTextView codeText;

    private HwTextView nameText;

    /**
     * Scan type and calling pid from the launch extras (defaults 0 and this process's pid). They
     * are passed on to refreshDevice and connectDevice.
     */
    private int scanDeviceType;

    private int callingPid;

    /**
     * Launch extra saying WLAN was already opened. It lets the service connection initialise even
     * with the network or Bluetooth off, and makes message 10 skip the network-disabled path.
     * onServiceConnected and message 11 clear it after use.
     */
    boolean alreadyOpenWlan = false;

    /**
     * Copy of the last auth-code message bundle, kept after that message has been handled.
     */
    Bundle pendingData = null;

    boolean kitAuthShowing = false;

    /**
     * Posted on the TaskExecutor handler when the code field appears; it focuses the field and
     * forces the soft keyboard open. Posters remove any queued copy first. The failure path and
     * onDestroy also remove it, so it cannot fire after the field is hidden.
     */
    Runnable keyboardRunnable = new Runnable() {
        @Override
        public final void run() {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
            if (inputMethodManager != null && dialog != null) {
                logger.info("DeviceListActivity", "show soft input");
                authCodeEdit.requestFocus();
                inputMethodManager.showSoftInput(dialog.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            }

        }
    };

    /**
     * Set when the retry-style failure screen or the kit-auth error is shown. While set,
     * connect-start and further failure messages are ignored, continueRefresh will not scan and
     * shouldShowList is false. Message 12 and showTorriNiaAuthCode clear it.
     */
    boolean connectionFailed = false;

    /**
     * Set by failure screens that offer no retry. While set, list updates do not redraw the screen
     * over the message, and onStop disconnects. Message 12 clears it.
     */
    boolean connectFailedShown = false;

    /**
     * True after a type-7 connect start with connecting type 1, and false after other starts and
     * auth-code prompts. It selects the extended-screen connecting hint and makes onStop
     * disconnect.
     */
    boolean torriniaConnecting = false;

    int unusedCount = 0;

    /**
     * Keeps the confirm button enabled only while the code has exactly six characters. Typing the
     * sixth character enables it, and deleting back to five disables it.
     */
    private TextWatcher authCodeWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable editable) {
            // Erasing the field completely returns here and leaves the button as it was.
            // showTorriNiaAuthCode disables the button before the field appears, so a fresh field
            // starts disabled.
            if (TextUtils.isEmpty(editable)) {
                logger.warning("DeviceListActivity", "afterTextChanged s is isEmpty");
                return;
            }

            if (TextUtils.isEmpty(authCodeEdit.getText().toString())) {
                logger.warning("DeviceListActivity", "mAuthCodedEdit is empty");
                return;
            }

            View positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // The button changes only on a transition. Lengths above six, or a length whose state
            // already matches, reach the warning branch and change nothing.
            if (authCodeEdit.getText().toString().length() == 6 && !positiveButton.isEnabled()) {
                positiveButton.setEnabled(true);
            } else if (authCodeEdit.getText().toString().length() < 6 && positiveButton.isEnabled()) {
                positiveButton.setEnabled(false);
            } else {
                logger.warning("DeviceListActivity", "mAuthCodedEdit length is error");
            }

        }
    };

    /**
     * Receives DeviceListManager callbacks and the activity's own queued messages on the main
     * thread. Each what value selects one screen transition, and the cases read and write the
     * shared state flags above.
     */
    Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            super.handleMessage(msg);
            Bundle data = null;
            String deviceName = null;
            NetworkMgr networkMgr = NetworkMgr.getInstance(context);
            // 24 dp converted to pixels and rounded. At density 3.0 this is 24 * 3 + 0.5 = 72.5,
            // which truncates to 72 px. Several failure layouts use it as their side margin.
            int margin = (int) (getResources().getDisplayMetrics().density * 24.0F + 0.5F);
            switch (msg.what) {
                // Connect success: clears the failed-device mark and any pending reconnect, stops
                // the animation, and closes both the dialog and the activity.
                case 3:
                    long connectTime = System.currentTimeMillis() - connectStartTime;
                    logger.info("DeviceListActivity", "connectCustomizedDeviceTime2 = " + connectTime);
                    connectFailedDevice = null;
                    resetConnectState(DeviceListActivity.this);
                    logger.info("DeviceListActivity", "handle msg_connect_success in");
                    if (connectingAnimation != null) {
                        connectingAnimation.stop();
                    }

                    data = msg.getData();
                    if (data != null) {
                        logger.info("DeviceListActivity", "MSG_CONNECT_SUCCESS with TorriNia device");
                    }

                    messageText.setVisibility(View.GONE);
                    actionText.setVisibility(View.GONE);
                    connectingLayout.setVisibility(View.GONE);
                    dialog.dismiss();
                    DeviceListActivity.this.finish();
                    break;
                // Connect start. It is ignored while a retry failure screen is up, so a late start
                // cannot cover the failure message.
                case 1:
                    logger.info("DeviceListActivity", "handle msg_connect_start in, isConnectionFailed=" + connectionFailed);
                    rtspConnecting = false;
                    if (connectionFailed) {
                        break;
                    }

                    resetConnectState(DeviceListActivity.this);
                    data = msg.getData();
                    if (data == null) {
                        logger.error("DeviceListActivity", "ERROR : MSG_CONNECT_START in, but bundle is null");
                        break;
                    }

                    if (data.containsKey("device_name")) {
                        deviceName = data.getString("device_name");
                    }

                    // For device type 7, the connecting view appears only if
                    // torrinia_connecting_type is present. Without it nothing changes on screen.
                    if (data.containsKey("device_type") && data.getInt("device_type") == 7) {
                        if (data.containsKey("torrinia_connecting_type")) {
                            if (data.getInt("torrinia_connecting_type") == 1) {
                                showConnecting(DeviceListActivity.this, getResources().getString(R.string.android_extend_screen_connecting));
                                torriniaConnecting = true;
                            } else {
                                showConnecting(DeviceListActivity.this, getResources().getString(R.string.mirror_connecting_hint));
                                torriniaConnecting = false;
                            }
                        }
                    } else {
                        showConnecting(DeviceListActivity.this, getResources().getString(R.string.mirror_connecting_hint));
                    }
                    break;
                // List update, the main sync point. If neither network type 2 nor type 4 is
                // enabled and the activity is not in front, the picker closes and the rest of the
                // update is skipped.
                case 4:
                    logger.info("DeviceListActivity", "handle MSG_DEVICE_UPDATE in");
                    if (!networkMgr.isNetTypeEnabled(2) && !networkMgr.isNetTypeEnabled(4)
                        && !CastUtils.isDeviceListActivityForeground(context)) {
                        dialog.dismiss();
                        DeviceListActivity.this.finish();
                        break;
                    }

                    // Refreshes the connecting view while it is visible and no auth code is being
                    // entered. The hint depends on rtspConnecting first, then torriniaConnecting.
                    if (deviceBusiness != null && shouldShowList(DeviceListActivity.this) && connectingLayout.getVisibility() == View.VISIBLE
                        && authCodeEdit.getVisibility() == View.GONE) {
                        logger.info("DeviceListActivity", "isShouldShowList in");
                        RemoteDeviceInfo connectedDevice = deviceBusiness.getConnectedDevice();
                        if (connectedDevice != null) {
                            String connectingHint;
                            if (rtspConnecting) {
                                connectingHint = getResources().getString(R.string.connecting_message);
                            } else if (torriniaConnecting) {
                                connectingHint = getResources().getString(R.string.android_extend_screen_connecting);
                            } else {
                                connectingHint = getResources().getString(R.string.mirror_connecting_hint);
                            }

                            connectingText.setText(connectingHint);
                            LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.cancel, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
                            LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.refresh, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                            buttonHintText.setVisibility(View.GONE);
                            subHintText.setVisibility(View.GONE);
                            loadingImage.setImageResource(R.drawable.icon_list_loading);
                            adjustDeviceHints();
                            // The drawable is fetched after setImageResource so the animation that
                            // is started is the one now displayed.
                            connectingAnimation = (AnimationDrawable) loadingImage.getDrawable();
                            connectingAnimation.start();
                        } else {
                            connectingLayout.setVisibility(View.GONE);
                            showDeviceHints(true, false);
                            LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.cancel, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
                            LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.refresh, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                        }
                    }

                    // Rebuilds a screen when nothing is shown yet: no failure screen, no
                    // connecting view and no code field. The log describes this as the case of the
                    // process having been killed, letting the connecting state reappear quickly.
                    if (deviceBusiness != null && !connectionFailed && !connectFailedShown && connectingLayout.getVisibility() == View.GONE
                        && authCodeEdit.getVisibility() == View.GONE) {
                        logger.info("DeviceListActivity", "kill掉的特殊情况下，让界面快速的显示连接中的状态");
                        RemoteDeviceInfo targetDevice = deviceBusiness.getConnectedDevice();
                        if (targetDevice != null) {
                            logger.info("DeviceListActivity", "mTargetDeviceInfo != null");
                            // An established session reopens the confirm layout, with the current
                            // device name passed in the verification-code argument.
                            if (deviceBusiness.isConnected()) {
                                String currentDeviceName = deviceBusiness.getCurrentDeviceName();
                                showWaitingConfirm(DeviceListActivity.this, targetDevice.getDeviceName(), currentDeviceName);
                            } else if (deviceBusiness.isMiracastConnected() || deviceBusiness.isPlayingOrConnected() || targetDevice.isDmr()) {
                                logger.info("DeviceListActivity", "MiracastDevice or TorriNiaDevice is connected");
                                messageText.setVisibility(View.GONE);
                                actionText.setVisibility(View.GONE);
                                confirmLayout.setVisibility(View.GONE);
                                showDeviceHints(true, false);
                                LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.disconnect, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                                LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.cancel, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
                            } else {
                                logger.info("DeviceListActivity", "MiracastDevice or TorriNiaDevice is connecting");
                                targetDevice.getDeviceName();
                                showConnecting(DeviceListActivity.this, getResources().getString(R.string.mirror_connecting_hint));
                            }
                        } else {
                            logger.info("DeviceListActivity", "mTargetDeviceInfo == null");
                            // Without a target, a non-empty list is shown and any queued searching
                            // screen is cancelled. An empty list queues message 12 unless one is
                            // already pending, so repeated updates never stack several searching
                            // screens.
                            ArrayList<RemoteDeviceInfo> deviceList = deviceBusiness.getDeviceList();
                            if (deviceList != null && deviceList.size() != 0) {
                                messageText.setVisibility(View.GONE);
                                actionText.setVisibility(View.GONE);
                                showDeviceHints(true, false);
                                messageHandler.removeMessages(12);
                            } else if (!messageHandler.hasMessages(12)) {
                                messageHandler.sendEmptyMessage(12);
                            }
                        }
                    }

                    // Applies only with the coexistence flag. More than one device hides the tip
                    // immediately. Exactly one device restarts the 15-second timer after which the
                    // tip may appear. Zero devices leaves the timers as they are.
                    int deviceCount = deviceAdapter.getCount();
                    if (isStaP2pCoex) {
                        if (deviceCount > 1) {
                            hintHandler.removeMessages(0);
                            hintHandler.sendEmptyMessage(1);
                        } else if (deviceCount == 1) {
                            hintHandler.removeMessages(0);
                            hintHandler.sendEmptyMessageDelayed(0, 15000L);
                        }
                    }

                    if (deviceBusiness != null) {
                        // Copies the manager's list into the adapter's own list and sorts it by
                        // priority, before notifyDataSetChanged redraws the rows.
                        refreshDeviceList(DeviceListActivity.this, deviceAdapter.devices, deviceBusiness.getDeviceList());
                    }

                    deviceAdapter.notifyDataSetChanged();
                    // A reconnect is tried on every update after a flush. resetConnectState runs
                    // only when startDeviceSession returns true, so a refused attempt is retried
                    // on the next update.
                    if (!TextUtils.isEmpty(reconnectDevice) && (reconnecting)
                        && deviceBusiness.startDeviceSession(reconnectDevice, callerPackage)) {
                        logger.info("DeviceListActivity", "reconnect start");
                        resetConnectState(DeviceListActivity.this);
                    }
                    break;
                // Connect failure. Only the first failure after a refresh is drawn, because the
                // guard below skips all work once connectionFailed is set. The retry paths set
                // that flag, while the other reasons set connectFailedShown instead.
                case 2:
                    logger.info("DeviceListActivity", "handle msg_connect_failed in, isConnectionFailed=" + connectionFailed);
                    long connectFailedTime = System.currentTimeMillis() - connectStartTime;
                    logger.info("DeviceListActivity", "connectFailedTime = " + connectFailedTime);
                    rtspConnecting = false;
                    // A queued searching screen would otherwise replace the failure text when it
                    // fires.
                    messageHandler.removeMessages(12);
                    if (!connectionFailed) {
                        resetConnectState(DeviceListActivity.this);
                        if (connectingAnimation != null) {
                            connectingAnimation.stop();
                        }

                        logger.info("DeviceListActivity", "handle MSG_CONNECT_FAILED in");
                        data = msg.getData();
                        if (data != null) {
                            // Stays -1 when the bundle lacks the name or the reason. -1 is none of
                            // 2 to 6, so it takes the retry branch below.
                            int failReason = -1;
                            if (data.containsKey("device_type") && data.getInt("device_type") == 7) {
                                if (data.containsKey("device_name") && data.containsKey("connect_fail_reason")) {
                                    deviceName = data.getString("device_name");
                                    failReason = data.getInt("connect_fail_reason");
                                }

                                // Reason 4 stops scanning, leaves only Got it, and formats
                                // teacherconnect_reject with the device name.
                                if (failReason == 4) {
                                    stopMiracastScan();
                                    LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.got_it, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                                    adjustDeviceHints();
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.ALIGN_PARENT_START);
                                    params.setMargins(margin, 0, margin, 0);
                                    messageText.setLayoutParams(params);
                                    messageText.setVisibility(View.VISIBLE);
                                    String rejectText = getResources().getString(R.string.teacherconnect_reject);
                                    messageText.setText(String.format(rejectText, deviceName));
                                    connectFailedShown = true;
                                } else if (failReason == 3) {
                                    LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.cancel, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
                                    LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.help, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                                    adjustDeviceHints();
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    params.setMargins(margin, 0, margin, 0);
                                    messageText.setLayoutParams(params);
                                    messageText.setVisibility(View.VISIBLE);
                                    messageText.setText(getResources().getString(R.string.android_kit_protect_exit_message));
                                    connectFailedShown = true;
                                } else if (failReason == 2) {
                                    LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.cancel, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
                                    LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.help, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                                    adjustDeviceHints();
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    messageText.setLayoutParams(params);
                                    messageText.setVisibility(View.VISIBLE);
                                    messageText.setText(getResources().getString(R.string.android_kit_in_control));
                                    connectFailedShown = true;
                                } else if (failReason != 5 && failReason != 6) {
                                    logger.info("DeviceListActivity", "connect failed, reason is timeout or unknow reason");
                                    if (authCodeEdit.getVisibility() == View.VISIBLE) {
                                        TaskExecutor.getInstance().getHandler().removeCallbacks(keyboardRunnable);
                                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
                                        if (inputMethodManager != null) {
                                            View currentFocus = dialog.getCurrentFocus();
                                            if (currentFocus != null && currentFocus.getWindowToken() != null) {
                                                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                                            }

                                        }

                                        authCodeEdit.setVisibility(View.GONE);
                                    }

                                    LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.help, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
                                    LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.refresh, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                                    buttonHintText.setText(getResources().getString(R.string.reconnect_hint));
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.ALIGN_PARENT_START);
                                    params.setMargins(margin, 0, margin, 0);
                                    messageText.setLayoutParams(params);
                                    messageText.setVisibility(View.VISIBLE);
                                    messageText.setText(getResources().getString(R.string.connect_fail_title));
                                    connectionFailed = true;
                                    showDeviceHints(false, false);
                                } else {
                                    stopMiracastScan();
                                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(getResources().getString(R.string.got_it));
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    params.setMargins(margin, 0, margin, 0);
                                    messageText.setLayoutParams(params);
                                    messageText.setVisibility(View.VISIBLE);
                                    if (failReason == 5) {
                                        messageText.setText(getResources().getString(R.string.incapable_connect_fail_hint));
                                    } else {
                                        messageText.setText(getResources().getString(R.string.version_low_connect_fail_hint));
                                    }

                                    buttonHintText.setVisibility(View.GONE);
                                    adjustDeviceHints();
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                                    connectFailedShown = true;
                                }
                            } else {
                                LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.help, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
                                LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.refresh, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                buttonHintText.setText(getResources().getString(R.string.reconnect_hint));
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_START);
                                params.setMargins(margin, 0, margin, 0);
                                messageText.setLayoutParams(params);
                                messageText.setVisibility(View.VISIBLE);
                                messageText.setText(getResources().getString(R.string.connect_fail_title));
                                connectionFailed = true;
                                showDeviceHints(false, false);
                            }
                        }

                        // These run whenever the guard passed, even when the message carried no
                        // bundle, so the connecting and confirm views close on every handled
                        // failure.
                        actionText.setVisibility(View.GONE);
                        confirmLayout.setVisibility(View.GONE);
                        connectingLayout.setVisibility(View.GONE);
                    }
                    break;
                // Waiting for confirmation on the receiver. When a customized device is pending,
                // the search time is logged and the timer restarts so the success log measures
                // from this point.
                case 14:
                    logger.info("DeviceListActivity", "handle msg_waiting_confirm in");
                    if (customizedDevice != null) {
                        long searchTime = System.currentTimeMillis() - connectStartTime;
                        connectStartTime = System.currentTimeMillis();
                        logger.info("DeviceListActivity", "connectCustomizedDeviceTime1 = " + searchTime);
                    }

                    data = msg.getData();
                    if (data.containsKey("device_name")) {
                        deviceName = data.getString("device_name");
                    } else {
                        deviceName = null;
                    }

                    String verificationCode;
                    if (data.containsKey("verificationCode")) {
                        verificationCode = data.getString("verificationCode");
                    } else {
                        verificationCode = null;
                    }

                    // A missing verificationCode key passes null, and showWaitingConfirm then only
                    // stops the animation.
                    showWaitingConfirm(DeviceListActivity.this, deviceName, verificationCode);
                    break;
                // RTSP phase of a connection: its own flag keeps list updates showing
                // connecting_message.
                case 6:
                    rtspConnecting = true;
                    String connectingMessage = getResources().getString(R.string.connecting_message);
                    logger.info("DeviceListActivity", "handle msg_rtsp_connecting in");
                    showConnecting(DeviceListActivity.this, connectingMessage);
                    break;
                // List flush: arms the reconnect that the next list updates attempt.
                case 9:
                    logger.info("DeviceListActivity", "handle msg_devicelist_flush in");
                    reconnecting = true;
                    break;
                // Queued one second after every resume but the first. If network type 2 or
                // Bluetooth is off, the activity is in front, WLAN was not already opened and the
                // picker was opened normally, the service's network-disabled handling takes over
                // and this activity finishes.
                case 10:
                    logger.info("DeviceListActivity", "show dialog.");
                    if (!networkMgr.isNetTypeEnabled(2) || !UtilTools.isBluetoothEnabled()) {
                        if (CastUtils.isDeviceListActivityForeground(DeviceListActivity.this.context)) {
                            if (!alreadyOpenWlan && openWirelessProjection) {
                                logger.info("DeviceListActivity", "network is not Enable");
                                if (serviceBinder != null) {
                                    serviceBinder.handleNetworkDisabled(reconnectDevice);
                                    finish();
                                }

                            }
                        }

                    }
                    break;
                // Sent at once on the first resume. When network type 2 and Bluetooth are both on,
                // the service is told to close its dialog and alreadyOpenWlan is cleared.
                case 11:
                    logger.info("DeviceListActivity", "close dialog.");
                    if (networkMgr.isNetTypeEnabled(2) && UtilTools.isBluetoothEnabled()) {
                        if (serviceBinder != null) {
                            serviceBinder.closeDialog();
                        }

                        alreadyOpenWlan = false;
                    }
                    break;
                // Searching screen. Clearing both failure flags lets continueRefresh scan again
                // and list updates redraw.
                case 12:
                    logger.info("DeviceListActivity", "handle msg_refresh in");
                    connectionFailed = false;
                    connectFailedShown = false;
                    LogMessages.setButtonTextFromResource(DeviceListActivity.this, R.string.cancel, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(getResources().getString(R.string.refresh));
                    RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    refreshParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    refreshParams.setMargins(margin, 0, margin, 0);
                    messageText.setLayoutParams(refreshParams);
                    messageText.setText(getResources().getString(R.string.searching_hint));
                    buttonHintText.setText(getResources().getString(R.string.search_hint));
                    messageText.setVisibility(View.VISIBLE);
                    actionText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    confirmLayout.setVisibility(View.GONE);
                    showDeviceHints(false, false);
                    authCodeEdit.setVisibility(View.GONE);
                    break;
                // The customized device appeared in the list. The first entry whose Miracast id
                // equals its device id is marked ready and connected, and the loop stops there.
                case 15:
                    logger.info("DeviceListActivity", "handle msg_customized_device_add in");
                    if (customizedDevice != null) {
                        long findTime = System.currentTimeMillis() - connectStartTime;
                        connectStartTime = System.currentTimeMillis();
                        logger.info("DeviceListActivity", "findCustomizedDeviceTime = " + findTime);
                        for (Object item : deviceBusiness.getDeviceList()) {
                            RemoteDeviceInfo device = (RemoteDeviceInfo) item;
                            if (customizedDevice.getDeviceId().equals(device.getMiracastId())) {
                                device.markReady();
                                deviceBusiness.connectDevice(device, callerPackage, callingPid, scanDeviceType);
                                break;
                            }

                        }

                    }
                    break;
                // Code entry for a type-7 device. A copy of the bundle is kept in pendingData
                // before the field is shown.
                case 13:
                    logger.info("DeviceListActivity", "handle MSG_SHOW_AUTH_CODE_INPUT_LAYOUT in");
                    torriniaConnecting = false;
                    data = msg.getData();
                    if (data == null) {
                        logger.error("DeviceListActivity", "ERROR : MSG_SHOW_AUTH_CODE_INPUT_LAYOUT in, but bundle is null");
                        break;
                    }

                    if (data.containsKey("device_name")) {
                        deviceName = data.getString("device_name");
                        if (data.containsKey("device_type") && data.getInt("device_type") == 7
                            && data.containsKey("input_auth_code")) {
                            int authType = data.getInt("input_auth_code");
                            pendingData = (Bundle) data.clone();
                            showTorriNiaAuthCode(DeviceListActivity.this, deviceName, authType);
                        }
                    }
                    break;
                // Connect conflict: shows the supplied text as a short toast, or only logs when
                // the text or context is missing.
                case 17:
                    logger.info("DeviceListActivity", "handle MSG_CONNECT_CONFLICT in");
                    data = msg.getData();
                    if (context != null && data != null && data.containsKey("show_text")) {
                        String showText = data.getString("show_text");
                        Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                    } else {
                        logger.info("DeviceListActivity", "show conflict toast error");
                    }
                    break;
                // Kit authorization prompt for a type-7 device, passing the reason to
                // showKitAuthDialog.
                case 16:
                    logger.info("DeviceListActivity", "handle MSG_SHOW_AUTH_CODE_INPUT_LAYOUT in");
                    data = msg.getData();
                    if (data == null) {
                        logger.error("DeviceListActivity", "ERROR : MSG_SHOW_AUTH_CODE_INPUT_LAYOUT in, but bundle is null");
                        break;
                    }

                    if (data.containsKey("device_name")) {
                        deviceName = data.getString("device_name");
                        if (data.containsKey("device_type") && data.getInt("device_type") == 7
                            && data.containsKey("input_kit_auth")) {
                            int kitAuthReason = data.getInt("input_kit_auth");
                            showKitAuthDialog(DeviceListActivity.this, deviceName, kitAuthReason);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created in onCreate with messageHandler as its callback target. It is initialised only once
     * the service connects, and stays null if onCreate returned early, which is why so many paths
     * check it.
     */
    DeviceListManager deviceBusiness = null;

    /**
     * True from onCreate until the first onResume, which uses it to choose message 11 over the
     * delayed message 10.
     */
    private boolean firstResume = false;

    /**
     * Message 0 shows the progress bar, 1 hides it and 2 runs continueRefresh. stopMiracastScan
     * removes all three and hides the bar.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    continueRefresh();
                    break;
                case 1:
                    progressBar.setVisibility(View.GONE);
                    break;
                case 0:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }
    };

    private ServiceConnection serviceConnection = new ZenraVikServiceConnection(this);

    /**
     * Restarts scanning only while the dialog is showing, no retry failure screen is up and
     * nothing is connected. A successful refreshDevice shows the bar and replaces any pending
     * restart with one two minutes out. Every other outcome hides the bar and, because no message
     * 2 is queued, ends the two-minute cycle.
     */
    final void continueRefresh() {
        Dialog currentDialog = dialog;
        if (currentDialog == null || deviceBusiness == null) {
            logger.warning("DeviceListActivity", "continueRefresh out, mActivityContentDialog is " + dialog + ", mDeviceListBussness is "
                + deviceBusiness);
            refreshHandler.sendEmptyMessage(1);
        } else {
            if (currentDialog.isShowing() && (!(connectionFailed)) && !deviceBusiness.isConnected()) {
                if (deviceBusiness.refreshDevice(customizedDevice, scanDeviceType)) {
                    logger.debug("DeviceListActivity", "continueRefresh in");
                    refreshHandler.removeMessages(0);
                    refreshHandler.removeMessages(2);
                    refreshHandler.sendEmptyMessage(0);
                    // Scanning is restarted every two minutes while the dialog stays open.
                    refreshHandler.sendEmptyMessageDelayed(2, 120000L);
                    return;
                }
            }

            // The dialog is known to be non-null here, since the null case took the other branch.
            logger.debug("DeviceListActivity", "not need refresh, dialog isShowing " + (dialog.isShowing()) + ", isConnectionFailed is "
                + (connectionFailed));
            refreshHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Publishes whether the picker is open. The global setting (1 or 0) is written before the
     * broadcast so receivers that read it see the new value. The broadcast goes to all users and
     * only to holders of the zenravik permission.
     */
    final void notifyUIStatusChanged(boolean isOpen) {
        String statusMessage = "notifyUIStatusChanged, isOpen=" + isOpen;
        logger.info("DeviceListActivity", statusMessage);
        Intent intent = new Intent("com.android.tv.settings.action.WIRELESS_VOTING_SCREEN");
        intent.putExtra("isOpen", isOpen);
        Settings.Global.putInt(context.getContentResolver(), "wireless_projection_state", isOpen ? 1 : 0);
        context.sendBroadcastAsUser(intent, UserHandleEx.ALL, "com.android.permission.zenravik_play_interface");
    }

    /**
     * Stops scanning when the screen turns off and resumes it on screen-on or unlock, in each case
     * only while isNotCasting is true.
     */
    private final class ScreenStateReceiver extends BroadcastReceiver {
        ScreenStateReceiver() {

        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && context != null) {
                if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                    logger.info("DeviceListActivity", "ScreenBroadcastReceiver onReceive ACTION_SCREEN_ON");
                    if (deviceBusiness != null && deviceBusiness.isNotCasting()) {
                        continueRefresh();
                    }

                } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                    logger.info("DeviceListActivity", "ScreenBroadcastReceiver onReceive ACTION_SCREEN_OFF");
                    if (deviceBusiness != null && deviceBusiness.isNotCasting()) {
                        stopMiracastScan();
                    }

                } else if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                    logger.info("DeviceListActivity", "ScreenBroadcastReceiver onReceive ACTION_USER_PRESENT");
                    if (deviceBusiness != null && deviceBusiness.isNotCasting()) {
                        continueRefresh();
                    }

                }

            } else {
                logger.warning("DeviceListActivity", "ScreenBroadcastReceiver onReceive error");
            }

        }
    }

    /**
     * Sizes the status and hint rows and toggles the list. With enableHints, both rows become 72
     * dp and the auth hint and list show. Otherwise the list hides, and the rows are 72 dp when
     * oneHint is true, else 56 dp. At density 2.0 that is 144 px or 112 px. It always re-shows the
     * positive button and button hint, so callers hide them afterwards.
     */
    private void showDeviceHints(boolean enableHints, boolean oneHint) {
        logger.info("DeviceListActivity", "showDeviceHints in");
        ViewGroup.LayoutParams statusParams = statusLayout.getLayoutParams();
        ViewGroup.LayoutParams hintParams = hintLayout.getLayoutParams();
        if (statusParams != null && hintParams != null) {
            float density = getResources().getDisplayMetrics().density;
            int tallHeight = (int) (72.0F * density + 0.5F);
            int shortHeight = (int) (density * 56.0F + 0.5F);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            buttonHintText.setVisibility(View.VISIBLE);
            if (enableHints) {
                statusParams.height = tallHeight;
                hintParams.height = tallHeight;
                statusLayout.setLayoutParams(statusParams);
                hintLayout.setLayoutParams(hintParams);
                subHintText.setText(getResources().getString(R.string.input_auto_code_hint));
                subHintText.setVisibility(View.VISIBLE);
                deviceListView.setVisibility(View.VISIBLE);

            } else {
                if (oneHint) {
                    statusParams.height = tallHeight;
                    hintParams.height = tallHeight;
                } else {
                    statusParams.height = shortHeight;
                    hintParams.height = shortHeight;
                }

                statusLayout.setLayoutParams(statusParams);
                hintLayout.setLayoutParams(hintParams);
                subHintText.setVisibility(View.GONE);
                deviceListView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Handles a tap on a row. If something is casting (or Windows cast mode is on) and Miracast is
     * not ready, a disconnect prompt appears instead, gated by dialogShown. Otherwise an allowed
     * device just closes the picker, and any other device starts a connection. The picker closes
     * at once unless the device is Miracast, a HonorDevice or Cast+, which continue in this
     * dialog.
     */
    final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
        private AlertDialog connectDialog;

        boolean dialogShown;

        final DeviceListActivity activity = DeviceListActivity.this;

        DeviceItemClickListener() {
            dialogShown = false;

        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions outside the adapter's current list are ignored.
            if (position >= 0 && position < deviceAdapter.getCount()) {
                RemoteDeviceInfo device = deviceAdapter.devices.get(position);
                if ((!deviceBusiness.isNotCasting() || DeviceListManager.isInWindowsCastMode())
                    && !deviceBusiness.isMiracastReady(context) && !dialogShown) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context,
                        context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null));
                    builder.setTitle(context.getString(R.string.disconnect));
                    builder.setMessage(context.getString(R.string.cast_switch_hint));
                    builder.setPositiveButton(context.getString(R.string.disconnect), new DisconnectConfirmListener(this));
                    builder.setNegativeButton(context.getString(R.string.cancel), new DisconnectCancelListener(this));
                    connectDialog = builder.create();
                    // Shown as a system-alert window.
                    connectDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    connectDialog.show();
                    return;
                }

                if (device != null) {
                    // isDeviceAllowed returning true is logged as already connected and only
                    // closes the picker.
                    if (deviceBusiness.isDeviceAllowed(device)) {
                        logger.info("DeviceListActivity", "click device dev is connected");
                        dialog.dismiss();
                        DeviceListActivity.this.finish();
                    } else {
                        resetConnectState(DeviceListActivity.this);
                        // The timer starts before connectDevice so the later success or failure
                        // logs measure from the tap.
                        connectStartTime = System.currentTimeMillis();
                        deviceBusiness.connectDevice(device, callerPackage, callingPid, scanDeviceType);
                        if ((!device.isMiracast()) && !(device instanceof HonorDevice) && !device.isCastPlus()) {
                            dialog.dismiss();
                            DeviceListActivity.this.finish();
                            return;
                        }

                    }

                }

            }

        }
    }

    /**
     * Collapses the hint row to 24 dp and hides both hints and the list. Connecting and failure
     * screens call it after showDeviceHints so this smaller size wins.
     */
    private void adjustDeviceHints() {
        logger.info("DeviceListActivity", "adjustDeviceHints in");
        ViewGroup.LayoutParams hintParams = hintLayout.getLayoutParams();
        int height = (int) (getResources().getDisplayMetrics().density * 24.0F + 0.5F);
        if (hintParams != null) {
            hintParams.height = height;
            buttonHintText.setVisibility(View.GONE);
            subHintText.setVisibility(View.GONE);
            hintLayout.setLayoutParams(hintParams);
            deviceListView.setVisibility(View.GONE);
        }

    }

    /**
     * Requires deviceBusiness to be set: no retry failure screen may be up and nothing may be
     * connected.
     */
    static boolean shouldShowList(DeviceListActivity activity) {
        return !activity.connectionFailed && !activity.deviceBusiness.isConnected();
    }

    /**
     * Turns the dialog into a code-entry screen. Type 2 takes digits only, as a masked password.
     * Type 1 takes visible text, with a hint naming the device. Any other type only logs and
     * leaves the screen as it was. The confirm button starts disabled until authCodeWatcher sees
     * six characters.
     */
    static void showTorriNiaAuthCode(DeviceListActivity activity, String deviceName, int authType) {
        if (authType == 2) {
            activity.authCodeEdit.setIsShowPassword(true);
            activity.authCodeEdit.setVisibility(View.VISIBLE);
            activity.subHintText.setText(activity.getResources().getString(R.string.android_hi_sight_auth_code_input_hint));
            activity.authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else if (authType == 1) {
            activity.authCodeEdit.setIsShowPassword(false);
            activity.authCodeEdit.setVisibility(View.VISIBLE);
            String pinHint = activity.getResources().getString(R.string.android_hi_sight_auth_pin_hint);
            activity.subHintText.setText(String.format(pinHint, deviceName));
            activity.authCodeEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            String errorMessage = "ERROR : showTorriNiaAuthCode in, but type is ";
            logger.error("DeviceListActivity", errorMessage + authType);
            return;
        }

        // Clears any code left over from an earlier prompt.
        activity.authCodeEdit.clearWithAnimation();
        activity.showDeviceHints(false, true);
        activity.connectionFailed = false;
        activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        LogMessages.setButtonTextFromResource(activity, R.string.cancel, activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        LogMessages.setButtonTextFromResource(activity, R.string.android_hi_sight_auth_code_positive_button_text,
            activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        activity.connectingLayout.setVisibility(View.GONE);
        activity.subHintText.setVisibility(View.VISIBLE);
        activity.buttonHintText.setText(activity.getResources().getString(R.string.search_hint));
        activity.buttonHintText.setVisibility(View.VISIBLE);
        activity.actionText.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.GONE);
        activity.messageText.setVisibility(View.GONE);
        activity.deviceListView.setVisibility(View.GONE);
        activity.confirmLayout.setVisibility(View.GONE);
        // Removing before posting keeps at most one keyboard request queued.
        TaskExecutor.getInstance().getHandler().removeCallbacks(activity.keyboardRunnable);
        TaskExecutor.getInstance().getHandler().post(activity.keyboardRunnable);
        // FLAG_SECURE keeps the code out of screenshots and screen recordings while the field is
        // shown.
        activity.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Shows the kit-authorization error. It sets connectionFailed and kitAuthShowing, so scanning
     * and list redraws stay off. Reason 12 leaves only Got it with the protect-mode text, and
     * reason 11 offers Retry and Cancel with the out-of-control text. Any other reason only logs,
     * leaving the message text unchanged. Texts are formatted with Locale.ROOT.
     */
    static void showKitAuthDialog(DeviceListActivity activity, String deviceName, int reason) {
        String logMessage = "showKitAuthDialog in, reason is ";
        logger.error("DeviceListActivity", logMessage + reason);
        int margin = (int) (activity.getResources().getDisplayMetrics().density * 24.0F + 0.5F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.setMargins(margin, 0, margin, 0);
        activity.buttonHintText.setText(activity.getResources().getString(R.string.kit_toast_title_protect));
        activity.buttonHintText.setVisibility(View.VISIBLE);
        activity.messageText.setLayoutParams(params);
        activity.messageText.setVisibility(View.VISIBLE);
        activity.connectionFailed = true;
        activity.showDeviceHints(false, false);
        activity.actionText.setVisibility(View.GONE);
        activity.confirmLayout.setVisibility(View.GONE);
        activity.connectingLayout.setVisibility(View.GONE);
        activity.kitAuthShowing = true;
        if (reason == 12) {
            activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
            LogMessages.setButtonTextFromResource(activity, R.string.got_it, activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
            activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
            String protectText = activity.getResources().getString(R.string.kit_auth_error_protect_mode);
            activity.messageText.setText(String.format(Locale.ROOT, protectText, deviceName));
        } else if (reason == 11) {
            activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
            activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            LogMessages.setButtonTextFromResource(activity, R.string.retry, activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(activity.getResources().getString(R.string.cancel));
            String controlText = activity.getResources().getString(R.string.kit_auth_error_out_of_control);
            activity.messageText.setText(String.format(Locale.ROOT, controlText, deviceName));
        } else {
            LogMessages.errorConcatInt("ERROR : showKitAuthDialog in, but reason is ", reason, logger, "DeviceListActivity");
        }

    }

    /**
     * Shows the devices list. That list is owned here and refilled in place by refreshDeviceList,
     * so the adapter and the handler share one instance.
     */
    private final class DeviceListAdapter extends BaseAdapter {
        ArrayList<RemoteDeviceInfo> devices = new ArrayList<>();

        DeviceListAdapter() {

        }

        @Override
        public final int getCount() {
            return devices.size();
        }

        @Override
        public final Object getItem(int position) {
            if (position >= 0 && position < devices.size()) {
                return devices.get(position);
            }
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0L;
        }

        /**
         * Rows are inflated once and reused through a ViewHolder tag. The status line shows the
         * title only in WFD PC mode, but a row matching the failed or the connected device always
         * shows its status. The connected row also takes titleStyle and hides the shared progress
         * bar.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            if (convertView == null) {
                itemView = getLayoutInflater().inflate(R.layout.dialog_content_device_item, null);
                ViewHolder holder = new ViewHolder();
                holder.icon = itemView.findViewById(R.id.profile_image);
                holder.nameView = itemView.findViewById(R.id.device_name);
                holder.statusView = itemView.findViewById(R.id.tv_device_status);
                holder.divider = itemView.findViewById(R.id.tropical_dialog_scroll_view_divider);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
            }

            if (position >= 0 && position < devices.size()) {
                ViewHolder holder = (ViewHolder) itemView.getTag();
                HwImageView iconView = holder.icon;
                HwTextView nameView = holder.nameView;
                HwTextView statusView = holder.statusView;
                View divider = holder.divider;
                RemoteDeviceInfo device = devices.get(position);
                if (device != null) {
                    nameView.setText(device.getDeviceName());
                    int iconRes = device.getIconRes();
                    // A value of -1 leaves the icon view untouched.
                    if (iconRes != -1) {
                        iconView.setImageResource(iconRes);
                    }

                    statusView.setText(device.getTitleRes());
                    if (!CastUtils.isWfdPcMode) {
                        statusView.setVisibility(View.GONE);
                    } else {
                        statusView.setVisibility(View.VISIBLE);
                    }

                    nameView.setTextAppearance(itemStyle);
                }

                if (connectFailedDevice != null && device != null && device.isSameMiracastDevice(connectFailedDevice.getMiracastDevice())) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(getResources().getString(R.string.conn_disconn_fail));
                }

                RemoteDeviceInfo connectedDevice = deviceBusiness.getConnectedDevice();
                if (connectedDevice != null && device != null && device.equals(connectedDevice)) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(getResources().getString(R.string.conn_succ_subtitle));
                    nameView.setTextAppearance(context, titleStyle);
                    progressBar.setVisibility(View.GONE);
                }

                // The last row hides its divider: with three devices, position 2 hides it and
                // positions 0 and 1 show it.
                if (position == devices.size() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

            } else {
                // An out-of-range position hides the icon and name rather than binding data.
                logger.error("DeviceListActivity", "position is out Of Bounds");
                ViewHolder holder = (ViewHolder) itemView.getTag();
                holder.icon.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.GONE);
            }

            return itemView;
        }
    }

    /**
     * Switches to the connecting view with the given hint. A currently connected device is
     * recorded as connectFailedDevice, so its row keeps the failed status until a success clears
     * it. Cancel stays and the positive button hides. adjustDeviceHints runs last to collapse the
     * rows that showDeviceHints just sized.
     */
    static void showConnecting(DeviceListActivity activity, String hint) {
        if (activity.deviceBusiness.getConnectedDevice() != null) {
            activity.connectFailedDevice = activity.deviceBusiness.getConnectedDevice();
            String tagMessage = "mConnectFailedTag = " + activity.connectFailedDevice.getDeviceName();
            logger.info("DeviceListActivity", tagMessage);
        }

        activity.authCodeEdit.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.GONE);
        activity.connectingLayout.setVisibility(View.VISIBLE);
        activity.connectingText.setText(hint);
        activity.messageText.setVisibility(View.GONE);
        activity.actionText.setVisibility(View.GONE);
        activity.showDeviceHints(false, false);
        activity.loadingImage.setImageResource(R.drawable.icon_list_loading);
        activity.connectingAnimation = (AnimationDrawable) activity.loadingImage.getDrawable();
        activity.connectingAnimation.start();
        activity.confirmLayout.setVisibility(View.GONE);
        LogMessages.setButtonTextFromResource(activity, R.string.cancel, activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        LogMessages.setButtonTextFromResource(activity, R.string.refresh, activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        activity.buttonHintText.setVisibility(View.GONE);
        activity.subHintText.setVisibility(View.GONE);
        activity.adjustDeviceHints();
    }

    static void clearKitAuthState(DeviceListActivity activity) {
        activity.kitAuthShowing = false;
    }

    /**
     * Clearing the static customized device stops later scans from targeting it and stops message
     * 15 from auto-connecting.
     */
    static void clearPendingState() {
        customizedDevice = null;
    }

    /**
     * Cancels any pending reconnect; called on start, success, failure and user-started
     * connections.
     */
    static void resetConnectState(DeviceListActivity activity) {
        activity.reconnectDevice = null;
        activity.reconnecting = false;
    }

    static void showToast(DeviceListActivity activity, String text) {
        ContextHelper.handle(activity.context, text);
    }

    /**
     * Replaces target's contents with source's and sorts them by priority. source must be non-null
     * whenever target is, because addAll throws on null.
     */
    static void refreshDeviceList(DeviceListActivity activity, ArrayList<RemoteDeviceInfo> target, ArrayList<RemoteDeviceInfo> source) {
        if (target != null) {
            target.clear();
            target.addAll(source);
            Collections.sort(target, activity.deviceComparator);
        }

    }

    /**
     * Registers the screen receiver once; later calls find it set and do nothing. onDestroy
     * unregisters it.
     */
    static void registerScreenReceiver(DeviceListActivity activity) {
        if (activity.screenReceiver == null) {
            activity.screenReceiver = activity.new ScreenStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.USER_PRESENT");
            activity.context.registerReceiver(activity.screenReceiver, filter, RECEIVER_EXPORTED);
        }

    }

    /**
     * Stops Miracast mode and playback, cancels the queued progress and two-minute refresh
     * messages, and hides the progress bar. A later continueRefresh starts scanning again.
     */
    private void stopMiracastScan() {
        logger.info("DeviceListActivity", "stopMiracastScan in");
        if (deviceBusiness != null) {
            deviceBusiness.stopMiracastMode();
            deviceBusiness.stopPlayback();
            refreshHandler.removeMessages(0);
            refreshHandler.removeMessages(1);
            refreshHandler.removeMessages(2);
            refreshHandler.sendEmptyMessage(1);
        }

    }

    /**
     * Shows the receiver's name and verification code and switches the buttons to OK and Cancel.
     * With a null code it only stops the connecting animation.
     */
    static void showWaitingConfirm(DeviceListActivity activity, String deviceName, String verificationCode) {
        if (activity.connectingAnimation != null) {
            activity.connectingAnimation.stop();
        }

        if (verificationCode != null) {
            String codeFormat = activity.getResources().getString(R.string.android_hi_show_mirror_code_text);
            String nameFormat = activity.getResources().getString(R.string.android_hi_show_mirror_device_name_text);
            String logMessage = "waitingConfirm, name=" + deviceName + ", verificationCode=" + verificationCode;
            logger.info("DeviceListActivity", logMessage);
            activity.buttonHintText.setText(activity.getResources().getString(R.string.third_party_confirm_hint));
            activity.confirmLayout.setVisibility(View.VISIBLE);
            activity.codeText.setText(String.format(codeFormat, verificationCode));
            activity.nameText.setText(String.format(nameFormat, deviceName));
            activity.messageText.setVisibility(View.GONE);
            activity.actionText.setVisibility(View.GONE);
            activity.connectingLayout.setVisibility(View.GONE);
            activity.progressBar.setVisibility(View.GONE);
            activity.showDeviceHints(false, false);
            activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(android.R.string.ok);
            LogMessages.setButtonTextFromResource(activity, R.string.cancel, activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        }

    }

    private static class ViewHolder {
        HwImageView icon;

        HwTextView nameView;

        HwTextView statusView;

        View divider;
    }

    private Comparator deviceComparator = new DeviceComparator();

    /**
     * Acts only with the coexistence flag. Message 0, fired 15 seconds after a start or a
     * single-device update, shows the tip when at most one device is listed, using the text for
     * network type 2, or else type 4. Message 1 hides the tip.
     */
    private Handler hintHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isStaP2pCoex) {
                switch (msg.what) {
                    case 0:
                        if (deviceAdapter.getCount() <= 1) {
                            tipLayout.setVisibility(View.VISIBLE);
                            NetworkMgr networkMgr = NetworkMgr.getInstance(context);
                            if (networkMgr.isNetTypeEnabled(2)) {
                                tipText.setText(R.string.searching_complete_hint);
                            } else if (NetworkMgr.getInstance(context).isNetTypeEnabled(4)) {
                                tipText.setText(R.string.ethernet_searching_complete_hint);
                            }

                        }
                        break;
                    case 1:
                        tipLayout.setVisibility(View.GONE);
                        break;
                    default:
                        logger.info("DeviceListActivity", "unknown state");
                        break;
                }
            }

        }
    };

    /**
     * Applies full screen in landscape and removes it otherwise, matching what onCreate sets at
     * launch.
     */
    @Override

    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * Rejects users other than user 0 and users who have not agreed to the disclaimer, finishing
     * at once. It then reads the launch extras, builds the dialog and looks up every view, creates
     * deviceBusiness with messageHandler, and binds and starts PlayerService. The rest of setup
     * waits for onServiceConnected.
     */
    @SuppressLint("ShowToast")
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        logger.info("DeviceListActivity", "onCreate in");
        super.onCreate(savedInstanceState);
        context = this;
        if (ReflectActivityManager.getCurrentUser() != 0) {
            Toast.makeText(context, R.string.only_owner_user_is_supported, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (!UtilTools.isDisclaimerAgreed(context)) {
            Intent disclaimerIntent = new Intent(this, DisclaimerActivity.class);
            disclaimerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(disclaimerIntent);
            } catch (ActivityNotFoundException e) {
                logger.error("DeviceListActivity", "DisclaimerActivityNotFoundException");
            }

            finish();
            return;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            logger.debug("DeviceListActivity", "onCreate ORIENTATION_LANDSCAPE");
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent startIntent = getIntent();
        if (startIntent == null) {
            logger.error("DeviceListActivity", "in onCreate, intent is null");
            return;
        }

        openWirelessProjection = CastUtils.getBooleanExtraSafe(startIntent, "isOpenWirelessProjection", true);
        reconnectDevice = CastUtils.getStringExtraSafe(startIntent, "com.hihonor.zenravik.extra.EXTRA_RECONNECTION_DEVICE");
        scanDeviceType = CastUtils.getIntExtraSafe(startIntent, "com.hihonor.zenravik.extra.SCAN_DEVICE_TYPE", 0);
        // Falls back to this process's pid when the caller sends none.
        callingPid = CastUtils.getIntExtraSafe(startIntent, "com.hihonor.zenravik.extra.EXTRA_CALLING_PID", android.os.Process.myPid());
        LogMessages.debugAppendInt(new StringBuilder("mDeviceScanType = ").append(scanDeviceType).append("; mCallingPid ="), callingPid, logger,
            "DeviceListActivity");
        callerPackage = CastUtils.getStringExtraSafe(startIntent, "com.hihonor.android.zenravik.DEVICE_SELECTOR_CALLER");
        // Without the caller extra, the referrer's authority names the caller, and it may be null.
        if (TextUtils.isEmpty(callerPackage)) {
            Uri referrer = getReferrer();
            String authority;
            if (referrer != null) {
                authority = referrer.getAuthority();
            } else {
                authority = null;
            }
            logger.info("DeviceListActivity", "getCallerPackageName:" + authority);
            callerPackage = authority;
        }

        alreadyOpenWlan = CastUtils.getBooleanExtraSafe(startIntent, "com.hihonor.zenravik.extra.EXTRA_ALREADY_OPEN_WLAN", false);
        logger.info("DeviceListActivity", "isOpenWirelessProjection=" + openWirelessProjection + ", " + "isAlreadyOpenWlan="
            + alreadyOpenWlan + ", " + "callerPackage=" + callerPackage);
        StatusBarManagerEx.collapsePanels(this);
        helper.loadMagicTheme(this);
        int themeId = getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
        dialogBuilder = new AlertDialog.Builder(context, themeId);
        dialogView = getLayoutInflater().inflate(R.layout.activity_content_dialog, null);
        dialogBuilder.setView(dialogView);
        // Both buttons get null listeners here. onResume attaches its own click listeners after
        // show, since getButton returns null before the dialog is shown.
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.refresh), null);
        // Back during a failed connect or a PIN request disconnects and dismisses. Otherwise the
        // key is left to the dialog's default handling.
        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && deviceBusiness != null) {
                    TorriNiaManager.EhiSightDevStatus status = deviceBusiness.getTorriNiaStatus();
                    if (status == TorriNiaManager.EhiSightDevStatus.CONNECTFAILED || status == TorriNiaManager.EhiSightDevStatus.CONNECTING_PIN_REQ) {
                        deviceBusiness.disconnect();
                        dialogInterface.dismiss();
                        return true;
                    }

                }

                return false;

            }
        });
        dialog = dialogBuilder.create();
        deviceAdapter = new DeviceListAdapter();
        deviceListView = dialogView.findViewById(R.id.device_list_view);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new DeviceItemClickListener());
        HwScrollbarView scrollbarView = dialogView.findViewById(R.id.scroll_bar);
        com.hihonor.uikit.hwscrollbarview.widget.h_2.a(deviceListView, scrollbarView);
        titleStyle = R.style.TextAppearance_EMUI_list_primary;
        itemStyle = R.style.TextAppearance_EMUI_NoticeContentText;
        tipLayout = dialogView.findViewById(R.id.tip_layout);
        tipText = dialogView.findViewById(R.id.tip_text);
        progressBar = dialogView.findViewById(R.id.widget_progress_bar);
        loadingImage = dialogView.findViewById(R.id.loading_icon);
        connectingLayout = dialogView.findViewById(R.id.connecting_layout);
        hintLayout = dialogView.findViewById(R.id.hint_layout);
        confirmLayout = dialogView.findViewById(R.id.confirm_layout);
        statusLayout = dialogView.findViewById(R.id.status_layout);
        codeText = dialogView.findViewById(R.id.pin_text);
        nameText = dialogView.findViewById(R.id.device_name_text);
        HwCheckBox mirrorCheckBox = dialogView.findViewById(R.id.mirrorcheckbox);
        mirrorCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this));
        connectingText = dialogView.findViewById(R.id.connecting_text);
        buttonHintText = dialogView.findViewById(R.id.search_hint_text);
        subHintText = dialogView.findViewById(R.id.enter_auto_code_hint_text);
        buttonHintText.setText(getResources().getString(R.string.search_hint));
        messageText = dialogView.findViewById(R.id.message_text);
        actionText = dialogView.findViewById(R.id.action_text);
        authCodeEdit = dialogView.findViewById(R.id.input_auto_code);
        authCodeEdit.addTextChangedListener(authCodeWatcher);
        authCodeEdit.setVisibility(View.GONE);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            logger.error("DeviceListActivity", "alertDialog window is null");
        } else {
            // The dialog window is made full screen; a null window is only logged.
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        deviceBusiness = new DeviceListManager(messageHandler);
        businessReady = true;
        // A multiscreen extra selects a customized device and starts the search timer that message
        // 15 reads.
        String multiscreenIe = CastUtils.getStringExtraSafe(startIntent, "extra.MULTISCREEN_IE_EXTRA");
        if (multiscreenIe != null) {
            customizedDevice = deviceBusiness.getDeviceById(multiscreenIe);
            connectStartTime = System.currentTimeMillis();
            logger.info("DeviceListActivity", "searchbeginTime = " + connectStartTime);
        }

        isStaP2pCoex = "false".equals(HwReflectUtil.getSystemProperty("ro.connectivity.sta_p2p_coex"));
        // Reports the picker closed only when isNotCastingLogged is true. It also removes the task
        // when the picker was opened normally, so dismissing the dialog, including the dismiss in
        // onStop, can end the activity.
        dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                if (deviceBusiness != null && deviceBusiness.isNotCastingLogged()) {
                    notifyUIStatusChanged(false);
                }

                if (openWirelessProjection) {
                    finishAndRemoveTask();
                }

            }
        };
        firstResume = true;
        Intent intent = new Intent();
        intent.setClass(this, PlayerService.class);
        this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Started as well as bound, so the service keeps running after onDestroy unbinds.
        this.startService(intent);
        logger.info("DeviceListActivity", "onCreate out");
    }

    /**
     * Releases everything onCreate and the service connection set up. The manager is deinitialised
     * before unbinding, and both receivers are unregistered. Any pending keyboard request is
     * removed, the code field's keyboard is hidden and FLAG_SECURE is cleared, all before
     * super.onDestroy.
     */
    @Override
    protected final void onDestroy() {
        String destroyMessage = "onDestroy in, isOpenWirelessProjection=" + openWirelessProjection;
        logger.info("DeviceListActivity", destroyMessage);
        if(!openWirelessProjection && deviceBusiness != null) {
            deviceBusiness.disconnectTargetDeviceDelayed();
        }

        if (businessReady) {
            stopMiracastScan();
        }

        refreshHandler.removeMessages(0);
        refreshHandler.removeMessages(1);
        rtspConnecting = false;
        connectFailedDevice = null;
        connectingAnimation = null;
        // The static customized device must be cleared, or the next instance would inherit it.
        customizedDevice = null;
        logger.info("DeviceListActivity", "unBindService().");
        if (serviceBound && deviceBusiness != null) {
            deviceBusiness.deinit();
            this.unbindService(serviceConnection);
            serviceBound = false;
        }

        if (homePressReceiver != null) {
            context.unregisterReceiver(homePressReceiver);
            homePressReceiver = null;
        }

        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }

        TaskExecutor.getInstance().getHandler().removeCallbacks(keyboardRunnable);
        if (dialog != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
            if (inputMethodManager != null) {
                View currentFocus = dialog.getCurrentFocus();
                if (currentFocus != null && currentFocus.getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        }

        super.onDestroy();
    }

    /**
     * Only re-reads openWirelessProjection; the other launch extras keep their onCreate values.
     */
    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openWirelessProjection = CastUtils.getBooleanExtraSafe(intent, "isOpenWirelessProjection", true);
        StatusBarManagerEx.collapsePanels(this);
        String newIntentMessage = "onNewIntent in, isOpenWirelessProjection=" + openWirelessProjection;
        logger.info("DeviceListActivity", newIntentMessage);
        if (!openWirelessProjection && serviceBound && deviceBusiness != null) {
            deviceBusiness.disconnectTargetDeviceDelayed();
        }

    }

    /**
     * Each resume for user 0 reports the picker state and shows the dialog, then reattaches the
     * button listeners. The first resume sends message 11 immediately, and later resumes queue
     * message 10 one second out to re-check the network.
     */
    @Override
    protected final void onResume() {
        super.onResume();
        logger.info("DeviceListActivity", "onResume in");
        if (ReflectActivityManager.getCurrentUser() != 0) {
            return;
        }

        if (!openWirelessProjection) {
            notifyUIStatusChanged(false);
            finishAndRemoveTask();
        } else {
            notifyUIStatusChanged(true);
            dialog.setOnDismissListener(dismissListener);
        }

        dialog.show();
        // Setting the buttons' own click listeners after show means a tap does not dismiss the
        // dialog by itself; the listeners decide.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DeviceListNegativeClickListener(DeviceListActivity.this));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PositiveClickListener(this));
        Message message = messageHandler.obtainMessage();
        if (!firstResume) {
            message.what = 10;
            messageHandler.sendEmptyMessageDelayed(10, 1000L);
        } else {
            message.what = 11;
            messageHandler.sendMessage(message);
        }

        firstResume = false;
        logger.info("DeviceListActivity", "onResume() end");
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (ReflectActivityManager.getCurrentUser() != 0) {
            return;
        }

        // Scanning resumes whenever the activity becomes visible and nothing is being cast.
        if (deviceBusiness != null && deviceBusiness.isNotCasting()) {
            logger.info("DeviceListActivity", "onStart refreshDevice()");
            continueRefresh();
        }

        if (isStaP2pCoex && deviceBusiness != null &&
                (!deviceBusiness.isNotCasting()) && !deviceBusiness.isMiracastActive()) {
            // With the coexistence flag, while casting but not in Miracast, the 15-second tip
            // timer restarts.
            hintHandler.removeMessages(0);
            hintHandler.sendEmptyMessageDelayed(0, 15000L);
        }

    }

    @Override
    protected final void onStop() {
        super.onStop();
        if (ReflectActivityManager.getCurrentUser() != 0) {
            return;
        }

        logger.info("DeviceListActivity", "onStop in");
        // Leaving during code entry, on a failure screen, or while a TorriNia extended screen
        // connects drops that pending connection.
        if (deviceBusiness != null && (authCodeEdit.getVisibility() == View.VISIBLE || connectFailedShown || torriniaConnecting)) {
            logger.info("DeviceListActivity", "disconnect when Activity is stopped during Authorization.");
            deviceBusiness.disconnect();
        }

        // The dialog is always dismissed and scanning always stopped on stop, even when the
        // activity will return.
        dialog.dismiss();
        stopMiracastScan();
        if (isStaP2pCoex) {
            hintHandler.removeMessages(0);
            hintHandler.removeMessages(1);
        }

    }

    /**
     * Listens for CLOSE_SYSTEM_DIALOGS, which the system sends on a home press. A failed connect
     * or a pending PIN request is disconnected then. The receiver is registered once and
     * unregistered in onDestroy.
     */
    public final void registerHomePressReceiver() {
        if (homePressReceiver != null) {
            return;
        }
        homePressReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (intent != null && context != null) {
                    if (deviceBusiness != null && "android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction())) {
                        logger.info("DeviceListActivity", "press home");
                        TorriNiaManager.EhiSightDevStatus status = deviceBusiness.getTorriNiaStatus();
                        if (status == TorriNiaManager.EhiSightDevStatus.CONNECTFAILED || status == TorriNiaManager.EhiSightDevStatus.CONNECTING_PIN_REQ) {
                            deviceBusiness.disconnect();
                        }

                    }

                } else {
                    logger.info("DeviceListActivity", "HomePressReceiver onReceive error");
                }

            }
        };
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        context.registerReceiver(homePressReceiver, filter, RECEIVER_EXPORTED);
    }

}
