/*
 * Turns connection callbacks for one class of cast devices into modal authentication dialogs: an
 * auth-code prompt, a retry prompt, a failure notice and a kit-certification notice. The listener
 * registered in attachContext filters devices, stores the device, type or reason in shared fields
 * and posts an empty message. messageHandler reads those fields back, checks the calling package,
 * closes any open dialog and calls the matching show method. Each show method builds its dialog,
 * registers a fresh home-press receiver and wires click listeners that disconnect, send the
 * entered code or re-post the auth-code message. attachContext must run before anything that shows
 * a dialog.
 */
package com.hihonor.android.zenravik.player;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.logging.LogMessages;
import zenravik.util.CastUtils;
import zenravik.util.Logger;
import com.hihonor.android.zenravik.R;
import com.hihonor.android.zenravik.api.AuthRequestEvent;
import com.hihonor.android.zenravik.api.ColorSet;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.HashMap;
import java.util.Locale;

public final class AuthCenter {
    private static final Logger log = Logger.getInstance();
    /**
     * Created lazily by getInstance; every caller shares this one object together with its dialog
     * and state fields.
     */
    private static AuthCenter instance = null;
    private Context context;
    private TorriNiaManager torriNiaManager;
    PlayerSourceManager connectionManager;
    RemoteDeviceInfo deviceInfo;
    /**
     * authCodeType, failReason and kitType hold the latest values from connectListener.
     * messageHandler reads them when it handles a message, not when the message was posted.
     */
    private int authCodeType = 0;
    private int themeId = 0;
    private int failReason = 0;
    private int kitType = 0;
    private String callerPackage = "";
    /**
     * Each dialog field keeps the most recent dialog of its kind; dismissDialogs and the click
     * listeners act on whatever it references at that moment.
     */
    AuthDialog torriNiaDialog = null;
    AlertDialog retryDialog = null;
    AlertDialog failDialog = null;
    AlertDialog kitDialog = null;
    private BroadcastReceiver homePressReceiver = null;
    /**
     * Set true only by onDeviceUpdated for a matching device, and cleared by the auth-code and
     * failure callbacks. The home-press receiver disconnects only while it is false.
     */
    private boolean connectSucceeded = false;
    /**
     * A color of 0 means none was supplied: styleDialog skips every 0 color and leaves the
     * layout's own styling in place.
     */
    private int titleColor = 0;
    private int subtitleColor = 0;
    private int dialogBackgroundColor = 0;
    private int buttonColor = 0;
    private int disableButtonColor = 0;
    private int contentTextColor = 0;
    private int dividerColor = 0;
    /**
     * Pixel height for the device hint row, computed in attachContext from 24dp.
     */
    private int mHintHeight = 0;
    /**
     * Created with the singleton through the no-argument constructor, so it dispatches on the
     * looper of the thread that first called getInstance. Listener callbacks only post to it; all
     * dialog work happens in handleMessage.
     */
    Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Assigned lazily here, so connectionManager stays null until the first message
            // arrives; the listener classes dereference it and the home-press receiver checks it
            // for null.
            if (connectionManager == null) {
                connectionManager = PlayerSourceManager.getInstance();
            }
            // The string from getPlayUrl is compared, ignoring case, with two CastUtils fields and
            // two literal package names. A message is dropped unless one of them matches, so other
            // callers never see a dialog.
            callerPackage = connectionManager.getPlayUrl();
            if (!CastUtils.moviePackageName.equalsIgnoreCase(callerPackage)
                    && !"com.android.mediacenter".equalsIgnoreCase(callerPackage)
                    && !CastUtils.musicPackageName.equalsIgnoreCase(callerPackage)) {
                if (!"com.hihonor.pcassistant".equalsIgnoreCase(callerPackage)) {
                    log.info("AuthCenter", "Not called by himovie or mediacenter or hwmusic or pcassistant");
                    return;
                }
            }
            // 1: auth code requested, 2: connection failed, 3: kit not certified
            switch (msg.what) {
                case 1:
                    if (deviceInfo == null) {
                        log.error("AuthCenter", "mDeviceInfo is null");
                        return;
                    }
                    // Each case closes every open dialog first, so only the new one stays visible.
                    dismissDialogs();
                    showTorriNiaAuthCode(authCodeType, deviceInfo);
                    return;
                case 2:
                    if (deviceInfo == null) {
                        log.error("AuthCenter", "mDeviceInfo is null");
                        return;
                    }
                    dismissDialogs();
                    // Reasons 2 and 3 offer a retry, and 5 and 6 end with a notice. For example,
                    // reason 3 shows the wrong-code retry text and reason 5 the too-many failure
                    // text. Any other reason shows nothing.
                    if (failReason == 3 || failReason == 2) {
                        showRetryDialog(failReason, deviceInfo);
                        return;
                    }
                    if (failReason == 5 || failReason == 6) {
                        showFailDialog(failReason, deviceInfo);
                        return;
                    } else {
                        log.error("AuthCenter", "Failed reason is out of expect" + failReason);
                        return;
                    }
                case 3:
                    if (deviceInfo == null) {
                        log.error("AuthCenter", "mDeviceInfo is null");
                        return;
                    }
                    dismissDialogs();
                    showKitDialog(kitType, deviceInfo);
                    return;
                default:
            }
        }
    };

    /**
     * All four callbacks ignore a device whose CastPlus device is null or whose type is not 7.
     * Three of them copy their arguments into fields and post a message with an empty Bundle, so
     * the data travels through the fields, not the message.
     */
    private PlayerSourceManager.PlayerEventListener connectListener = new PlayerSourceManager.PlayerEventListener() {
        @Override
        public final void onDeviceConnecting(int type, RemoteDeviceInfo device) {
            log.info("AuthCenter", "onConnectStartWithAuthCode in");
            if (device.getCastPlusDevice() == null || device.getCastPlusDevice().getDeviceType() != 7) {
                return;
            }
            deviceInfo = device;
            authCodeType = type;
            // A new auth attempt starts, so a home press from now on disconnects again.
            connectSucceeded = false;
            Message message = messageHandler.obtainMessage();
            message.what = 1;
            Bundle bundle = new Bundle();
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }

        @Override
        public final void onDeviceUpdated(int state, RemoteDeviceInfo device) {
            log.info("AuthCenter", "onConnectSuccess in");
            if (device.getCastPlusDevice() == null || device.getCastPlusDevice().getDeviceType() != 7) {
                return;
            }
            // Only records success; nothing is posted, and any open dialog stays as it is.
            connectSucceeded = true;
        }

        @Override
        public final void onConnected(int type, RemoteDeviceInfo device) {
            log.info("AuthCenter", "onConnectStartWithKitNotCertified in");
            if (device.getCastPlusDevice() == null || device.getCastPlusDevice().getDeviceType() != 7) {
                return;
            }
            deviceInfo = device;
            // connectSucceeded is left unchanged here, unlike on the auth-code and failure paths.
            kitType = type;
            Message message = messageHandler.obtainMessage();
            message.what = 3;
            Bundle bundle = new Bundle();
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }

        @Override
        public final void onDeviceStateChanged(int reason, RemoteDeviceInfo device) {
            log.info("AuthCenter", "onConnectFail in, reason = " + reason);
            if (device.getCastPlusDevice() == null || device.getCastPlusDevice().getDeviceType() != 7) {
                return;
            }
            deviceInfo = device;
            failReason = reason;
            connectSucceeded = false;
            Message message = messageHandler.obtainMessage();
            message.what = 2;
            Bundle bundle = new Bundle();
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
    };

    /**
     * Called by the fail and retry dialogs. It shrinks the device row to mHintHeight and hides the
     * hint text (8 is View.GONE), but only when the row already has layout params. It then
     * replaces the message text's params with wrap-content (-2) centred in the parent (rule 13),
     * dropping any rules from the layout file.
     */
    private void adjustDeviceHints(View view, HwTextView messageText) {
        log.info("AuthCenter", "adjustDeviceHints in");
        RelativeLayout deviceLayout = (RelativeLayout) view.findViewById(R.id.auth_device_layout);
        ViewGroup.LayoutParams deviceLayoutParam = deviceLayout.getLayoutParams();
        if (deviceLayoutParam != null) {
            deviceLayoutParam.height = mHintHeight;
            deviceLayout.setLayoutParams(deviceLayoutParam);
            ((HwTextView) view.findViewById(R.id.auth_hint_text)).setVisibility(8);
        }
        RelativeLayout.LayoutParams messageTextLayoutParam = new RelativeLayout.LayoutParams(-2, -2);
        messageTextLayoutParam.addRule(13);
        messageText.setLayoutParams(messageTextLayoutParam);
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; the instance is
     * never released.
     */
    public static synchronized AuthCenter getInstance() {
        if (instance == null) {
            instance = new AuthCenter();
        }
        return instance;
    }

    /**
     * Must run before any show method or unregisterListener, because they use context, themeId and
     * torriNiaManager. Registering connectListener here is what makes dialogs start appearing.
     */
    public final void attachContext(Context appContext) {
        this.context = appContext;
        // Looks up the dialog theme by name. getIdentifier returns 0 when the style does not
        // exist, and that 0 is then passed to setTheme and to the AlertDialog builders.
        this.themeId = appContext.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog", (String) null, (String) null);
        this.context.setTheme(this.themeId);
        this.torriNiaManager = TorriNiaManager.getInstance();
        this.torriNiaManager.addListener(this.connectListener);
        float density = this.context.getResources().getDisplayMetrics().density;
        // Rounds 24dp to whole pixels. At density 2.75: 24 × 2.75 = 66, plus 0.5 gives 66.5, cast
        // to 66. At density 1.5: 36 + 0.5 = 36.5, cast to 36.
        this.mHintHeight = (int) ((density * 24.0F) + 0.5F);
    }

    /**
     * Only dismisses; the fields keep their dialogs, so a later dismiss from a listener still
     * finds an object.
     */
    public final void dismissDialogs() {
        if (this.torriNiaDialog != null && this.torriNiaDialog.isShowing()) {
            this.torriNiaDialog.dismiss();
        }

        if (this.retryDialog != null && this.retryDialog.isShowing()) {
            this.retryDialog.dismiss();
        }

        if (this.failDialog != null && this.failDialog.isShowing()) {
            this.failDialog.dismiss();
        }

        if (this.kitDialog != null && this.kitDialog.isShowing()) {
            this.kitDialog.dismiss();
        }

    }

    /**
     * flag picks which dialog's built-in buttons to hide, since the layout supplies its own: 2 is
     * the fail dialog, 3 and 4 the kit dialog, and any other value (the retry dialog passes 5) the
     * retry dialog. Flags 2 and 4, used by the single-button dialogs, also hide the divider.
     * AlertDialog.getButton returns null until the dialog has been shown, so every caller calls
     * show() first.
     */
    public final void styleDialog(View view, HwTextView messageText, HwButton button1, HwButton button2, int flag) {
        HwTextView line = (HwTextView) view.findViewById(R.id.auth_divider_line);
        if (this.dividerColor != 0) {
            line.setBackgroundColor(this.dividerColor);
        }

        if (flag != 3 && flag != 4) {
            if (flag == 2) {
                // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
                this.failDialog.getButton(-1).setVisibility(8);
                this.failDialog.getButton(-2).setVisibility(8);
                line.setVisibility(8);
            } else {
                this.retryDialog.getButton(-1).setVisibility(8);
                this.retryDialog.getButton(-2).setVisibility(8);
            }
        } else {
            this.kitDialog.getButton(-1).setVisibility(8);
            this.kitDialog.getButton(-2).setVisibility(8);
            if (flag == 4) {
                line.setVisibility(8);
            }
        }

        Drawable drawable;
        if (this.dialogBackgroundColor != 0) {
            // mutate() gives this view its own drawable state, so setting the color does not
            // recolor other users of the same resource. The background changes only if the
            // resource is a GradientDrawable.
            drawable = this.context.getResources().getDrawable(R.drawable.shape_rectangle_dialog, null).mutate();
            if (drawable instanceof GradientDrawable) {
                GradientDrawable shape = (GradientDrawable) drawable;
                shape.setColor(this.dialogBackgroundColor);
                view.setBackground(shape);
            }

            // Each button gets its own drawable instance, both in the same color.
            drawable = this.context.getResources().getDrawable(R.drawable.magic_ic_btn_basic_dialog, null).mutate();
            if (drawable instanceof GradientDrawable) {
                GradientDrawable shape1 = (GradientDrawable) drawable;
                shape1.setColor(this.dialogBackgroundColor);
                shape1.setColor(this.dialogBackgroundColor);
                button1.setBackground(shape1);
                shape1 = (GradientDrawable) this.context.getResources().getDrawable(R.drawable.magic_ic_btn_basic_dialog, null).mutate();
                shape1.setColor(this.dialogBackgroundColor);
                button2.setBackground(shape1);
            }
        }

        // Text colors are applied only when supplied; both buttons receive the same button color.
        if (this.contentTextColor != 0) {
            messageText.setTextColor(this.contentTextColor);
        }

        if (this.buttonColor != 0) {
            button1.setTextColor(this.buttonColor);
            button2.setTextColor(this.buttonColor);
        }

    }

    /**
     * Reason 5 selects the too-many text; any other value, including 6, shows the generic failure
     * text. The right button is hidden, leaving one "got it" button that disconnects and reports
     * through FailClickListener.
     */
    public final void showFailDialog(int reason, RemoteDeviceInfo deviceInfo) {
        log.info("AuthCenter", "showFailDialog in");
        this.context.setTheme(this.themeId);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, this.themeId);
        ContextThemeWrapper themedContext = new ContextThemeWrapper(this.context, R.style.sink_phone_alertdialog);
        View view = LayoutInflater.from(themedContext).inflate(R.layout.auth_status_dialog, (ViewGroup) null);
        builder.setView(view);
        // Every show method registers a new receiver and unregisters the previous one. A receiver
        // also unregisters itself after it sees a close-system-dialogs broadcast.
        this.registerHomePressReceiver();
        this.failDialog = builder.create();
        this.failDialog.getWindow().setType(2038);
        // Shown before the views are filled in and styled, because styleDialog needs the dialog's
        // buttons to exist.
        this.failDialog.show();
        HwTextView messageText = (HwTextView) view.findViewById(R.id.auth_message_text);
        if (reason == 5) {
            messageText.setText(this.context.getResources().getString(R.string.auth_fail_too_many));
        } else {
            messageText.setText(this.context.getResources().getString(R.string.auth_fail_message));
        }

        HwButton rightButton = (HwButton) view.findViewById(R.id.auth_right_button);
        rightButton.setVisibility(8);
        HwButton leftButton = (HwButton) view.findViewById(R.id.auth_left_button);
        leftButton.setText(R.string.got_it);
        this.styleDialog(view, messageText, rightButton, leftButton, 2);
        leftButton.setOnClickListener(new FailClickListener(this, deviceInfo));
        this.adjustDeviceHints(view, messageText);
    }

    /**
     * Always creates a new AuthDialog, replacing the reference to the one the handler just
     * dismissed. The seven current colors are passed keyed by name, zeros included.
     */
    public final void showTorriNiaAuthCode(int type, RemoteDeviceInfo deviceInfo) {
        log.info("AuthCenter", "showTorriNiaAuthCode in");
        this.torriNiaDialog = new AuthDialog(this.context);
        HashMap settings = new HashMap();
        settings.put("title", this.titleColor);
        settings.put("subtitle", this.subtitleColor);
        settings.put("background", this.dialogBackgroundColor);
        settings.put("button", this.buttonColor);
        settings.put("disableButton", this.disableButtonColor);
        settings.put("content", this.contentTextColor);
        settings.put("divider", this.dividerColor);
        this.torriNiaDialog.applyStyle(settings);
        // Type 2 sets the generic subtitle and setShowPassword(false). Type 1 formats the device
        // name into the subtitle and sets setShowPassword(true). Any other type logs a warning and
        // shows the dialog with no subtitle or input type set.
        if (type == 2) {
            this.torriNiaDialog.setSubtitle(this.context.getResources().getString(R.string.auth_code_subtitle));
            this.torriNiaDialog.setInputType(18);
            this.torriNiaDialog.setShowPassword(false);
        } else if (type == 1) {
            String str = this.context.getResources().getString(R.string.auth_code_subtitle_device);
            this.torriNiaDialog.setSubtitle(String.format(Locale.ROOT, str, deviceInfo.getDeviceName()));
            this.torriNiaDialog.setInputType(144);
            this.torriNiaDialog.setShowPassword(true);
        } else {
            LogMessages.warnConcatInt("Required type is out of expect", type, log, "AuthCenter");
        }
        this.torriNiaDialog.show();
        // The negative callback disconnects and reports, the positive one sends the entered code,
        // and the key callback disconnects; each of them then dismisses this dialog.
        this.torriNiaDialog.setNegativeCallback(new DisconnectListener(this));
        this.torriNiaDialog.setPositiveCallback(new ConfirmConnectListener(this, deviceInfo));
        this.torriNiaDialog.setKeyCallback(new CancelListener(this));
        // Unlike the other show methods, this one registers the receiver after show().
        this.registerHomePressReceiver();
    }

    /**
     * Reports the kit issue, with the device and type, to all Miracast callbacks before building
     * the dialog. Unlike the fail and retry dialogs, it keeps the device row and hint visible and
     * does not call adjustDeviceHints.
     */
    public final void showKitDialog(int type, final RemoteDeviceInfo deviceInfo) {
        log.info("AuthCenter", "showKitDialog in");
        MiracastCallbackManager.getInstance().dispatchEventToAll(new AuthRequestEvent(3107, deviceInfo.createProjectionDevice(), type));
        this.context.setTheme(this.themeId);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, this.themeId);
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this.context, R.style.sink_phone_alertdialog);
        View view = LayoutInflater.from(contextThemeWrapper).inflate(R.layout.auth_status_dialog, (ViewGroup) null);
        builder.setView(view);
        this.registerHomePressReceiver();
        this.kitDialog = builder.create();
        this.kitDialog.getWindow().setType(2003);
        this.kitDialog.getWindow().setType(2038);
        this.kitDialog.show();
        RelativeLayout deviceLayout = (RelativeLayout) view.findViewById(R.id.auth_device_layout);
        deviceLayout.setVisibility(0);
        HwTextView hintText = (HwTextView) view.findViewById(R.id.auth_hint_text);
        hintText.setVisibility(0);
        HwTextView messageText = (HwTextView) view.findViewById(R.id.auth_message_text);
        HwButton rightButton = (HwButton) view.findViewById(R.id.auth_right_button);
        HwButton leftButton = (HwButton) view.findViewById(R.id.auth_left_button);
        String messageFormatter;
        // Type 11 puts disconnect on the right plus a left button. Every other type shows a single
        // left button. In both cases the left button uses KitDialogCancelListener.
        if (type == 11) {
            rightButton.setText(R.string.disconnect);
            leftButton.setText(R.string.cancel);
            rightButton.setOnClickListener(new DisconnectClickListener(this, deviceInfo));
            messageFormatter = this.context.getResources().getString(R.string.kit_auth_error_out_of_control);
            messageText.setText(String.format(Locale.ROOT, messageFormatter, deviceInfo.getDeviceName()));
            // Flag 3 keeps the divider between the two buttons; flag 4 in the other branch hides
            // it.
            this.styleDialog(view, messageText, rightButton, leftButton, 3);
        } else {
            leftButton.setText(R.string.got_it);
            rightButton.setVisibility(8);
            messageFormatter = this.context.getResources().getString(R.string.kit_auth_error_protect_mode);
            messageText.setText(String.format(Locale.ROOT, messageFormatter, deviceInfo.getDeviceName()));
            this.styleDialog(view, messageText, rightButton, leftButton, 4);
        }

        leftButton.setOnClickListener(new KitDialogCancelListener(this, deviceInfo));
    }

    /**
     * Reason 3 selects the wrong-code text, and any other value (2 from the handler) the generic
     * retry text. Retry re-posts the auth-code message; Cancel disconnects and reports.
     */
    public final void showRetryDialog(int reason, RemoteDeviceInfo deviceInfo) {
        log.info("AuthCenter", "showRetryDialog in");
        this.context.setTheme(this.themeId);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, this.themeId);
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this.context, R.style.sink_phone_alertdialog);
        View view = LayoutInflater.from(contextThemeWrapper).inflate(R.layout.auth_status_dialog, (ViewGroup) null);
        builder.setView(view);
        this.retryDialog = builder.create();
        // Attached before show, so the back key disconnects and closes the dialog through
        // BackKeyListener instead of the default cancel.
        this.retryDialog.setOnKeyListener(new BackKeyListener(this));
        this.registerHomePressReceiver();
        this.retryDialog.getWindow().setType(2038);
        this.retryDialog.show();
        HwTextView messageText = (HwTextView) view.findViewById(R.id.auth_message_text);
        if (reason == 3) {
            messageText.setText(this.context.getResources().getString(R.string.auth_retry_wrong_code));
        } else {
            messageText.setText(this.context.getResources().getString(R.string.auth_retry_message));
        }

        HwButton rightButton = (HwButton) view.findViewById(R.id.auth_right_button);
        rightButton.setText(R.string.retry);
        HwButton leftButton = (HwButton) view.findViewById(R.id.auth_left_button);
        leftButton.setText(R.string.cancel);
        this.styleDialog(view, messageText, rightButton, leftButton, 5);
        rightButton.setOnClickListener(new RetryClickListener(this));
        leftButton.setOnClickListener(new RetryDialogCancelListener(this, deviceInfo));
        this.adjustDeviceHints(view, messageText);
    }

    /**
     * Only stores the colors. Dialogs built afterwards use them, but a dialog already on screen is
     * not restyled. colorSet must not be null.
     */
    public final void applyColorSet(ColorSet colorSet) {
        this.titleColor = colorSet.getTitleColor();
        this.subtitleColor = colorSet.getSubtitleColor();
        this.dialogBackgroundColor = colorSet.getDialogBackgroundColor();
        this.buttonColor = colorSet.getButtonColor();
        this.disableButtonColor = colorSet.getDisableButtonColor();
        this.contentTextColor = colorSet.getContentTextColor();
        this.dividerColor = colorSet.getDividerColor();
        String colorInfo = "colorAdaption_titleColor:" + this.titleColor +
                "subtitleColor:" + this.subtitleColor +
                "dialogBackgroundColor:" + this.dialogBackgroundColor +
                "buttonColor:" + this.buttonColor +
                "disableButtonColor:" + this.disableButtonColor +
                "contentTextColor:" + this.contentTextColor +
                "dividerColor" + this.dividerColor;
        log.info("AuthCenter", colorInfo);
    }

    /**
     * Unregistering the previous receiver first keeps at most one registered through this field,
     * so repeated show calls do not pile up receivers.
     */
    public final void registerHomePressReceiver() {
        if (this.homePressReceiver != null) {
            this.context.unregisterReceiver(this.homePressReceiver);
            this.homePressReceiver = null;
        }
        BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (intent == null || context == null) {
                    log.info("AuthCenter", "HomePressReceiver onReceive error");
                    return;
                }
                String action = intent.getAction();
                if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
                    log.info("AuthCenter", "press home");
                    // A home press during an unfinished connection disconnects; once
                    // onDeviceUpdated has fired, it only closes the dialogs.
                    if (connectionManager != null && !connectSucceeded) {
                        connectionManager.disconnectCurrentProcess();
                    }

                    dismissDialogs();
                    AuthCenter.this.context.unregisterReceiver(this);
                    // Clears the field only if it still points to this receiver, so a reference to
                    // a newer receiver is kept.
                    if (AuthCenter.this.homePressReceiver == this) {
                        AuthCenter.this.homePressReceiver = null;
                    }
                }

            }
        };
        // Registered without a handler, so onReceive runs on the main thread.
        this.context.registerReceiver(homePressReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"), 2);
        this.homePressReceiver = homePressReceiver;
    }

    /**
     * Stops new dialogs from being triggered; any dialog already shown and the home-press receiver
     * stay as they are.
     */
    public final void unregisterListener() {
        this.torriNiaManager.removeListener(this.connectListener);
    }

}
