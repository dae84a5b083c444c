/*
 * Handles the negative button of the device-list dialog. It reads the activity's fields to pick
 * one of four actions: cancelling auth-code input, closing or retrying after a failed connection,
 * declining a customized device, or disconnecting and closing. After any branch it clears pending
 * state and removes the customized device from the device manager.
 */
package com.hihonor.android.zenravik.player;

import android.provider.Settings;
import android.view.View;

import app.logging.LogMessages;

final class DeviceListNegativeClickListener implements View.OnClickListener{

	final DeviceListActivity activity;

	/**
	 * 构造函数
	 *
	 * @param activity DeviceListActivity
	 */
	DeviceListNegativeClickListener(DeviceListActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View view){
		// Runs first, for every branch.
		DeviceListActivity.resetConnectState(activity);
		DeviceListActivity.logger.debug("DeviceListActivity", "onClick negative button, isConnectionFailed=" + activity.connectionFailed);
		// An auth-code field on screen or a shown connection failure takes precedence over the
		// connectionFailed flag.
		if (activity.authCodeEdit.getVisibility() == View.VISIBLE ||
				activity.connectFailedShown) {
			DeviceListActivity.logger.debug("DeviceListActivity",
					"onClick negative button,  mAuthCodedEdit res is null");
			activity.deviceBusiness.cancelAuthCodeInput();
			DeviceListActivity.showToast(activity, "CLOSE");
			activity.deviceBusiness.disconnect();
			activity.dialog.dismiss();
			activity.finish();
		} else if (activity.connectionFailed) {
			// During kit auth a failure closes the dialog instead of retrying.
			if (activity.kitAuthShowing) {
				DeviceListActivity.logger.debug("DeviceListActivity",
						"kit auth click negative button, cancel the dialog");
				DeviceListActivity.showToast(activity, "CLOSE");
				activity.deviceBusiness.disconnect();
				activity.dialog.dismiss();
				DeviceListActivity.clearKitAuthState(activity);
				activity.finish();
			} else {
				// The setting defaults to 1 when absent; a 0 is switched back to 1 before the
				// retry.
				int state = Settings.Global.getInt(activity.context.getContentResolver(), "wireless_projection_state", 1);
				LogMessages.infoConcatInt("wireless_projection_state is ", state, DeviceListActivity.logger, "DeviceListActivity");
				if(state == 0){
					Settings.Global.putInt(activity.context.getContentResolver(), "wireless_projection_state", 1);
				}
				activity.messageHandler.sendEmptyMessage(12);
				DeviceListActivity.showToast(activity, "RETRY");
				// Cleared so the next click no longer takes the retry branch.
				activity.connectionFailed = false;
				activity.continueRefresh();
			}
		} else {
			// A hidden connecting layout with a customized device means the user is declining it;
			// a false confirmation is sent only while deviceBusiness reports connected.
			if ((activity.connectingLayout.getVisibility() == View.GONE) &&
					(activity.deviceBusiness != null) && (activity.deviceBusiness.getCustomizedDevice() != null)) {
				DeviceListActivity.logger.debug("DeviceListActivity",
						"onclick negative button, isCustomizedDevWaitingConfirm="
								+ activity.deviceBusiness.isConnected());
				if (activity.deviceBusiness.isConnected()) {
					DeviceListActivity.showToast(activity, "CONFIRM FALSE");
					activity.deviceBusiness.confirmCustomizedDev(false);
				}
				activity.dialog.dismiss();
				activity.finish();
			} else {
				DeviceListActivity.logger.debug("DeviceListActivity", "onclick negative button, cancel the dialog");
				DeviceListActivity.showToast(activity, "CLOSE");
				activity.deviceBusiness.disconnect();
				activity.dialog.dismiss();
				activity.finish();
			}
		}
		// Runs after every branch, including those that already finished the activity.
		DeviceListActivity.clearPendingState();
		DeviceManager deviceManager = activity.deviceBusiness.deviceManager;
		if (deviceManager != null) {
			deviceManager.setCustomizedDevice(null);
		}
	}
}
