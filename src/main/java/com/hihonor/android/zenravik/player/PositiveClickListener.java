/*
 * Handles the positive button of the device-list dialog by picking one action from the activity's
 * current state, checked in a fixed order: a visible auth-code field, a shown connect failure with
 * saved data, a pending kit-auth prompt, a waiting customized device, and otherwise the help
 * screen. Several branches post messages at the front of the activity's handler queue so they run
 * before anything already queued. After any branch, the listener clears the static pending state
 * and the manager's customized device.
 */
package com.hihonor.android.zenravik.player;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import zenravik.util.CastUtils;
import executor.TaskExecutor;

final class PositiveClickListener implements View.OnClickListener {
    PositiveClickListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // kitAuthShowing is logged before any branch changes it, so the log shows the state the
        // click was made in.
        DeviceListActivity.logger.info("DeviceListActivity", "onClick positive button in, isContinueVerify is " + activity.kitAuthShowing);
        // 0 is View.VISIBLE, so this branch is taken whenever the auth-code field is on screen,
        // ahead of every other state.
        if (activity.authCodeEdit.getVisibility() == 0) {
            String authCodeValue = activity.authCodeEdit.getText().toString();
            // The entered auth code itself is not logged
            DeviceListActivity.logger.info("DeviceListActivity", "mAuthCodedEdit res received");
            activity.deviceBusiness.submitAuthCode(authCodeValue);
            // The pending keyboard runnable is removed from the handler so it does not run after
            // the code has been submitted.
            TaskExecutor.getInstance().getHandler().removeCallbacks(activity.keyboardRunnable);
            // 8192 is WindowManager.LayoutParams.FLAG_SECURE; clearing it removes the window's
            // screenshot block.
            activity.getWindow().clearFlags(8192);
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
            if (inputMethodManager != null) {
                // The keyboard is hidden through the dialog's focused view; with no focus or no
                // window token this step is skipped.
                View currentFocus = activity.dialog.getCurrentFocus();
                if (currentFocus != null && currentFocus.getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            RemoteDeviceInfo deviceInfo = activity.deviceBusiness.getConnectedDevice();
            // Message 1 is posted only when the connected device carries a cast-plus device,
            // because the name and type are read from it.
            if (deviceInfo != null && deviceInfo.getCastPlusDevice() != null) {
                Message message = activity.messageHandler.obtainMessage();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("device_name", deviceInfo.getCastPlusDevice().getName());
                bundle.putInt("device_type", deviceInfo.getCastPlusDevice().getDeviceType());
                bundle.putInt("torrinia_connecting_type", 0);
                message.setData(bundle);
                activity.messageHandler.sendMessageAtFrontOfQueue(message);
            }
        } else if (activity.connectFailedShown) {
            // With no saved data this click does nothing and connectFailedShown stays true; with
            // data, it is resent as message 13 and both fields are cleared so a second click
            // cannot send it again.
            if (activity.pendingData != null) {
                DeviceListActivity.logger.info("DeviceListActivity", "isCastPlusConnectFailed, mBackupAuthBundle is not null");
                Message message = activity.messageHandler.obtainMessage();
                message.what = 13;
                message.setData(activity.pendingData);
                activity.messageHandler.sendMessageAtFrontOfQueue(message);
                DeviceListActivity.showToast(activity, "RETRY");
                activity.connectFailedShown = false;
                activity.pendingData = null;
            }
        } else if (activity.kitAuthShowing) {
            DeviceListActivity.logger.info("DeviceListActivity", "kit auth onClick positive button");
            // The user goes on with the uncertified kit: the session answers the sink's handshake again.
            activity.deviceBusiness.continueKitAuth();
            RemoteDeviceInfo deviceInfo = activity.deviceBusiness.getConnectedDevice();
            if (deviceInfo != null && deviceInfo.getCastPlusDevice() != null) {
                // connectionFailed is reset so a later click can reach the customized-device
                // branch, which requires it to be false.
                activity.connectionFailed = false;
                Message castPlusMessage = activity.messageHandler.obtainMessage();
                castPlusMessage.what = 1;
                Bundle castPlusBundle = new Bundle();
                castPlusBundle.putString("device_name", deviceInfo.getCastPlusDevice().getName());
                castPlusBundle.putInt("device_type", deviceInfo.getCastPlusDevice().getDeviceType());
                castPlusBundle.putInt("torrinia_connecting_type", 0);
                castPlusMessage.setData(castPlusBundle);
                activity.messageHandler.sendMessageAtFrontOfQueue(castPlusMessage);
            }
            // The kit-auth state is cleared whether or not message 1 was sent.
            DeviceListActivity.clearKitAuthState(activity);
        } else if (activity.connectingLayout.getVisibility() == 8 && !activity.connectionFailed && activity.deviceBusiness != null && activity.deviceBusiness.getConnectedDevice() != null) {
            DeviceListActivity.logger.info("DeviceListActivity", "isCustomizedDevWaitingConfirm=" + activity.deviceBusiness.isConnected());
            if (activity.deviceBusiness.isConnected()) {
                DeviceListActivity.showToast(activity, "CONFIRM TRUE");
                DeviceListActivity.connectStartTime = System.currentTimeMillis();
                // The device is enabled only when unusedCount is exactly 1; for example 1 gives
                // true, while 0 or 2 give false.
                activity.deviceBusiness.setDeviceEnabled(activity.unusedCount == 1);
                activity.deviceBusiness.confirmCustomizedDev(true);
            } else {
                // Otherwise the connection is dropped: the animation stops, a toast names the
                // action, then the session disconnects and the dialog and activity close in that
                // order.
                if (activity.connectingAnimation != null) {
                    activity.connectingAnimation.stop();
                }
                if (activity.connectingLayout.getVisibility() == 0) {
                    DeviceListActivity.showToast(activity, "CANCEL CONNECTION");
                    DeviceListActivity.resetConnectState(activity);
                } else {
                    DeviceListActivity.showToast(activity, "DISCONNECT");
                }
                activity.deviceBusiness.disconnect();
                activity.dialog.dismiss();
                activity.finish();
            }
        } else {
            DeviceListActivity.showToast(activity, "VIEW HELP");
            // In WFD PC mode help is opened by explicit class name in another package, which may
            // be absent, so the lookup failure is caught and logged; otherwise the local
            // HelpNotesActivity is started.
            if (CastUtils.isWfdPcMode) {
                Intent intent = new Intent();
                intent.setClassName(DeviceListActivity.desktopPackage, DeviceListActivity.helpActivityName);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    DeviceListActivity.logger.error("DeviceListActivity", "not found PCHelpInformationActivity class");
                }
            } else {
                activity.startActivity(new Intent(activity, HelpNotesActivity.class));
            }
        }
        // These resets run after every branch, including the ones that changed nothing, so the
        // static pending state and the customized device are cleared after each click.
        DeviceListActivity.clearPendingState();
        DeviceManager deviceManager = activity.deviceBusiness.deviceManager;
        if (deviceManager != null) {
            deviceManager.setCustomizedDevice(null);
        }
    }

    /**
     * The owning activity, whose fields hold the dialog state that decides the branch and which
     * several branches change.
     */
    final DeviceListActivity activity;
}
