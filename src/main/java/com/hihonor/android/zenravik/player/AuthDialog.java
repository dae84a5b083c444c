/*
 * Shows a PIN-entry alert dialog as an overlay window, with a code field, a title, a subtitle, a
 * connect button and a cancel button. The constructor inflates and builds the dialog, then starts
 * the fold display-mode listener and the orientation listener. Those listeners keep displayMode
 * and lastOrientation current, and adjustDialogPosition reads both to place the window. show()
 * wires the button and back-key handlers, marks the window secure and schedules the keyboard task.
 * dismiss() undoes this and releases both listeners; show() does not recreate them.
 */
package com.hihonor.android.zenravik.player;

import com.hihonor.android.zenravik.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwedittext.widget.HnPinEditText;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import executor.TaskExecutor;
import zenravik.util.Logger;
import app.logging.LogMessages;

import java.util.HashMap;

public final class AuthDialog {
    /**
     * Package-visible so DialogOrientationListener logs through the same instance.
     */
    static final Logger log = Logger.getInstance();
    private OnActionListener positiveCallback;
    private OnActionListener negativeCallback;
    private OnActionListener keyCallback;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    /**
     * Resolved by name in the constructor; getIdentifier yields 0 when no such style exists.
     */
    private int themeId = 0;
    private HwButton positiveButton = null;
    private HwButton negativeButton = null;
    private HwTextView titleView;
    private HwTextView subtitleView;
    private HnPinEditText pinEditText;
    private View rootView;
    private FoldModeListener foldListener = null;
    private OrientationEventListener orientationListener;
    /**
     * Quadrant index written by DialogOrientationListener (sensor degrees / 90, so 0 to 3); -1
     * until the first sensor event.
     */
    int lastOrientation = -1;
    /**
     * Current fold display mode, reset to 0 whenever the fold listener is unregistered; only the
     * value 1 selects the fold offsets in adjustDialogPosition.
     */
    int displayMode = 0;
    private Context context;
    /**
     * Posted 200 ms after show(). It focuses the PIN field, forces the keyboard up and then
     * repositions the window. show, dismiss and both button handlers remove it from the main
     * handler, so it cannot fire after a button press or dismissal.
     */
    private Runnable showImeRunnable = new Runnable() {
        public final void run() {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null || dialog == null) {
                return;
            }
            log.debug("AuthDialog", "show soft input");
            pinEditText.requestFocus();
            imm.showSoftInput(dialog.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            adjustDialogPosition(AuthDialog.this);
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing here
        }

        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing here
        }

        // Only a non-empty edit changes the button. For example, "12345" leaves the connect button
        // disabled with the cursor colour, and "123456" enables it with the primary dialog colour.
        // Clearing the field only logs, but the button is already disabled then, because a
        // one-character code never enabled it.
        public final void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                log.warn("AuthDialog", "afterTextChanged s is isEmpty");
            } else {
                if (TextUtils.isEmpty(pinEditText.getText().toString())) {
                    log.warn("AuthDialog", "mAuthCodedEdit is empty");
                    return;
                }
                boolean isEnable = (pinEditText.getText().toString().length() == 6);
                // While the connect button is hidden, typing has no effect on it.
                if (positiveButton.getVisibility() == View.VISIBLE) {
                    positiveButton.setTextColor(context.getColor(isEnable ? R.color.hwbutton_text_color_primary_dialog : R.color.def_cursor_color));
                    if ((isEnable && !positiveButton.isEnabled())) {
                        positiveButton.setEnabled(true);
                    } else if ((!isEnable && positiveButton.isEnabled())) {
                        positiveButton.setEnabled(false);
                    } else {
                        log.debug("AuthDialog", "Not expected input key board situation");
                    }
                }
            }
        }
    };

    /**
     * Builds the dialog once, without showing it. The layout must hold HwTextView views with the
     * ids alertTitle and alertSubTitle, because their default texts are set through titleView and
     * subtitleView below.
     */
    public AuthDialog(Context context) {
        this.context = context;
        this.themeId = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
        // Applied to the caller's context before the builder is created, so the builder and the
        // dialog use the resolved style.
        this.context.setTheme(this.themeId);
        // Inflating through a wrapper themed with the phone alert-dialog style resolves the
        // layout's attributes against that style rather than the caller's theme.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context, R.style.sink_phone_alertdialog));
        rootView = inflater.inflate(R.layout.layout_airshare_dialog, null);
        builder = new AlertDialog.Builder(this.context, this.themeId);
        this.builder.setView(rootView);
        this.positiveButton = rootView.findViewById(R.id.button0);
        this.positiveButton.setText(R.string.pin_code_connect);
        this.negativeButton = rootView.findViewById(R.id.button1);
        this.negativeButton.setText(R.string.pin_code_cancel);
        this.dialog = this.builder.create();
        log.debug("AuthDialog", "initAlertDialog");
        View viewTitle = rootView.findViewById(R.id.alertTitle);
        View viewSubTitle = rootView.findViewById(R.id.alertSubTitle);
        if (viewTitle instanceof HwTextView) {
            this.titleView = (HwTextView) viewTitle;
        }
        if (viewSubTitle instanceof HwTextView) {
            this.subtitleView = (HwTextView) viewSubTitle;
        }
        this.pinEditText = rootView.findViewById(R.id.pin_code_edittext);
        this.pinEditText.addTextChangedListener(this.textWatcher);
        this.pinEditText.setIsShowPassword(true);
        this.pinEditText.setVisibility(View.VISIBLE);
        titleView.setText(this.context.getResources().getString(R.string.device_pin_code_title));
        subtitleView.setText(this.context.getResources().getString(R.string.device_pin_code_subtitle));
        // An overlay window type lets the dialog appear above other apps rather than inside an
        // activity window.
        this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        // Registration also reads the current display mode, so the first positioning already uses
        // it.
        registerFoldDisplayModeListener();
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        // The orientation listener starts updating lastOrientation now, before show() is called.
        orientationListener = new DialogOrientationListener(this, this.context);
        orientationListener.enable();
    }

    /**
     * Any earlier listener is unregistered first, so at most one stays registered. The current
     * mode is read after registering, so displayMode starts valid.
     */
    private void registerFoldDisplayModeListener() {
        if (foldListener != null) {
            HwFoldScreenManagerEx.unregisterFoldDisplayMode(foldListener);
            foldListener = null;
            displayMode = 0;
        }
        foldListener = new FoldModeListener();
        HwFoldScreenManagerEx.registerFoldDisplayMode(foldListener);
        displayMode = HwFoldScreenManagerEx.getDisplayMode();
        log.info("AuthDialog", "registerFoldDisplayModeListener out");
    }

    /**
     * Logs "unregisterFoldDisplayMode res: true" when a listener was removed and "...: false"
     * otherwise.
     */
    private void unregisterFoldDisplayMode() {
        String res = "unregisterFoldDisplayMode res: ";
        if (foldListener != null) {
            HwFoldScreenManagerEx.unregisterFoldDisplayMode(foldListener);
            foldListener = null;
            displayMode = 0;
            res += true;
        } else {
            res += false;
        }
        log.info("AuthDialog", res);
    }

    /**
     * Does nothing unless the dialog has a focused view attached to a window, e.g. before show()
     * or after the view detached.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && dialog != null) {
            View currentFocus = dialog.getCurrentFocus();
            if (currentFocus != null && currentFocus.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }

    /**
     * Sets the window's top offset with gravity TOP | CENTER_HORIZONTAL. For a bounds height of
     * 2000: mode 1 with quadrant 1 or 3 gives 160, and mode 1 otherwise gives 240. In other modes,
     * landscape gives 0 and portrait gives 500.
     */
    static void adjustDialogPosition(AuthDialog authDialog) {
        log.info("AuthDialog", "adjustDialogPosition in, currDisplayMode: " + authDialog.displayMode);
        WindowManager wm = (WindowManager) authDialog.context.getSystemService(Context.WINDOW_SERVICE);
        Window window = authDialog.dialog.getWindow();
        if (window == null) {
            log.warn("AuthDialog", "adjustDialogPosition window is null");
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        Configuration configuration = authDialog.context.getResources().getConfiguration();
        int boundsHeight = wm.getCurrentWindowMetrics().getBounds().height();
        LogMessages.infoConcatInt("adjustDialogPosition in, boundsHeight: ", boundsHeight, log, "AuthDialog");
        if (authDialog.displayMode == 1) {
            // Quadrants 1 and 3 correspond to sensor angles 90–179 and 270–359.
            if (authDialog.lastOrientation == 1 || authDialog.lastOrientation == 3) {
                params.y = (int) (boundsHeight * 0.08f);
            } else {
                params.y = (int) (boundsHeight * 0.12f);
            }
        } else {
            // Outside mode 1, the resource configuration's orientation decides, not the sensor
            // quadrant.
            params.y = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ?
             0 : (int) (boundsHeight * 0.25f);
        }
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        LogMessages.debugAppendInt(new StringBuilder("adjustDialogPosition out, newHeight: "), params.y, log, "AuthDialog");
    }

    /**
     * Hides the keyboard and cancels the pending keyboard task before running positiveCallback.
     * Without a callback, it dismisses the dialog directly.
     */
    private final class PositiveClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            TaskExecutor.getInstance().getClass();
            TaskExecutor.getMainHandler().removeCallbacks(showImeRunnable);
            hideSoftInput();
            if (positiveCallback != null) {
                positiveCallback.onAction();
            } else {
                log.error("AuthDialog", "clickPositiveListenerInterface didn't enter correctly");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    private final class NegativeClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            TaskExecutor.getInstance().getClass();
            TaskExecutor.getMainHandler().removeCallbacks(showImeRunnable);
            hideSoftInput();
            if (negativeCallback != null) {
                negativeCallback.onAction();
            } else {
                log.error("AuthDialog", "clickNegativeListenerInterface didn't enter correctly");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * With a key callback set, the back key's down and up events are both consumed but the
     * callback fires only on up, once per press. Other keys return false and pass through. Without
     * a callback, any key event dismisses the dialog.
     */
    private final class BackKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCallback != null) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        keyCallback.onAction();
                    }
                    return true;
                }
                return false;
            }
            log.error("AuthDialog", "clickKeyListenerInterface didn't enter correctly");
            if (AuthDialog.this.dialog != null) {
                AuthDialog.this.dialog.dismiss();
            }
            return false;
        }
    }

    /**
     * Stores the new mode immediately; the repositioning is posted to the main handler rather than
     * run inside this callback.
     */
    private final class FoldModeListener implements HwFoldScreenManagerEx.FoldDisplayModeListener {
        public final void onScreenDisplayModeChange(int displayMode) {
            LogMessages.infoConcatInt("onScreenDisplayModeChange in, displayMode: ", displayMode, log, "AuthDialog");
            AuthDialog.this.displayMode = displayMode;
            TaskExecutor.getInstance().getClass();
            TaskExecutor.getMainHandler().post(() -> adjustDialogPosition(AuthDialog.this));
        }
    }

    /**
     * Handlers are attached after the dialog is shown, and the connect button always starts
     * disabled until six characters are typed. FLAG_SECURE keeps the window's content out of
     * screenshots and recordings. Removing the keyboard task before posting it leaves a single
     * pending run even if show() is called repeatedly.
     */
    public final void show() {
        dialog.show();
        positiveButton.setOnClickListener(new PositiveClickListener());
        negativeButton.setOnClickListener(new NegativeClickListener());
        negativeButton.setTextColor(context.getColor(R.color.hwbutton_text_color_primary_dialog));
        positiveButton.setEnabled(false);
        positiveButton.setTextColor(context.getColor(R.color.def_cursor_color));
        dialog.setOnKeyListener(new BackKeyListener());
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        TaskExecutor.getInstance().getClass();
        TaskExecutor.getMainHandler().removeCallbacks(showImeRunnable);
        TaskExecutor.getInstance().getClass();
        TaskExecutor.getMainHandler().postDelayed(showImeRunnable, 200);
    }

    /**
     * Colour map keyed by "title", "subtitle", "background", "button", "disableButton" and
     * "divider"; a value of 0 leaves that part unchanged. mutate() gives each view its own
     * drawable state, so recolouring does not alter other users of the same drawable resource.
     */
    public final void applyStyle(HashMap<String, Integer> styleMap) {
        int color = styleMap.get("title");
        if (color != 0) {
            titleView.setTextColor(color);
        }
        color = styleMap.get("subtitle");
        if (color != 0) {
            subtitleView.setTextColor(color);
        }
        color = styleMap.get("background");
        if (color != 0) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.shape_rectangle_dialog, null).mutate();
            // The colour is only applied when the resource inflates as a GradientDrawable;
            // otherwise the root background stays as it was.
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(color);
                rootView.setBackground(drawable);
            }
            // Each button gets its own drawable object, both with the same background color.
            drawable = context.getResources().getDrawable(R.drawable.magic_ic_btn_basic_dialog, null).mutate();
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(color);
                positiveButton.setBackground(drawable);
                drawable = context.getResources().getDrawable(R.drawable.magic_ic_btn_basic_dialog, null).mutate();
                ((GradientDrawable) drawable).setColor(color);
                negativeButton.setBackground(drawable);
            }
        }
        color = styleMap.get("button");
        color = styleMap.get("disableButton");
        color = styleMap.get("divider");
        if (color != 0) {
            HwTextView divider = rootView.findViewById(R.id.magic_button_panel_divider_horizontal);
            divider.setBackgroundColor(color);
        }
    }

    /**
     * A null argument keeps the current subtitle.
     */
    public final void setSubtitle(String textLong) {
        if (textLong != null) {
            subtitleView.setText(textLong);
        }
    }

    /**
     * Returns an empty string when no PIN field exists.
     */
    public final String getAuthCode() {
        return pinEditText != null ? pinEditText.getText().toString() : "";
    }

    /**
     * The flag is negated before it reaches the field, so setShowPassword(false) matches the
     * constructor's default setting of true.
     */
    public final void setShowPassword(boolean showPassword) {
        if (pinEditText != null) {
            pinEditText.setIsShowPassword(!showPassword);
        }
    }

    public final void setInputType(int type) {
        if (pinEditText != null) {
            pinEditText.setInputType(type);
        }
    }

    /**
     * Cancels the keyboard task and hides the keyboard before the window goes away. The secure
     * flag is cleared before dismissing, and both listeners are released at the end.
     */
    public final void dismiss() {
        TaskExecutor.getInstance().getClass();
        TaskExecutor.getMainHandler().removeCallbacks(showImeRunnable);
        hideSoftInput();
        if (dialog != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            dialog.dismiss();
        }
        unregisterFoldDisplayMode();
        orientationListener.disable();
        orientationListener = null;
    }

    public final boolean isShowing() {
        // False when no dialog exists.
        return dialog != null ? dialog.isShowing() : false;
    }

    public final void setKeyCallback(OnActionListener callback) {
        this.keyCallback = callback;
    }

    public final void setPositiveCallback(OnActionListener callback) {
        this.positiveCallback = callback;
    }

    public final void setNegativeCallback(OnActionListener callback) {
        this.negativeCallback = callback;
    }

    /**
     * Shared type for the back-key, connect and cancel callbacks; each runs on the UI event that
     * triggers it.
     */
    public interface OnActionListener {
        /**
         * pin code on action
         */
        void onAction();
    }
}
