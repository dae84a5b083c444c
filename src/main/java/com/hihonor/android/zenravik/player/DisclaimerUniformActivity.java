/*
 * Variant of the disclaimer flow that also drives projection. It reads a scan type and calling PID
 * from the launching intent, shows the notice dialog, and reports the user's choice to
 * MiracastCallbackManager as event 3502 or 3503. Accepting stores has_disclaimer and then either
 * connects straight to a device, when the intent carries ConnectInfo, or starts the engine and
 * sends a scan request. Declining, or leaving the screen before any choice, stops projection. The
 * disclaimerAccepted flag records that a button was handled, so onStop does not cancel a second
 * time.
 */
package com.hihonor.android.zenravik.player;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;

import zenravik.util.CastUtils;
import zenravik.util.Logger;
import com.hihonor.android.zenravik.api.ConnectInfo;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;

public class DisclaimerUniformActivity extends Activity {
    private static final Logger log = Logger.getInstance();
    /**
     * Defaults to 0 when the intent lacks SCAN_DEVICE_TYPE; used for the scan request on
     * acceptance.
     */
    private int scanDeviceType;
    /**
     * Defaults to -1 when the extra is absent; used only as the caller for connectDevice.
     */
    private int callingPid;
    /**
     * Set by either button, not just by acceptance; it marks that the choice has been handled.
     */
    private boolean disclaimerAccepted = false;
    private DisclaimerUniformActivity self = null;
    private SharedPreferences preferences = null;
    private NoticeDialog noticeDialog = null;
    private MiracastCallbackManager miracastManager = MiracastCallbackManager.getInstance();
    private PlayerSourceManager playerManager = PlayerSourceManager.getInstance();

    @Override // android.app.Activity
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.self = this;
        this.preferences = getSharedPreferences("disclaimer", 0);
        NoticeDialog noticeDialog = new NoticeDialog(this.self);
        this.noticeDialog = noticeDialog;
        noticeDialog.show();
        log.debug("DisclaimerUniformActivity", "show NoticeDialog in");
        Intent intent = getIntent();
        // With no intent the dialog is still shown, but no button gets a listener, and
        // scanDeviceType and callingPid keep their field default of 0.
        if (intent == null) {
            log.error("DisclaimerUniformActivity", "in onCreate, intent is null");
            return;
        }
        this.scanDeviceType = CastUtils.getIntExtraSafe(intent, "com.hihonor.zenravik.extra.SCAN_DEVICE_TYPE", 0);
        this.callingPid = CastUtils.getIntExtraSafe(intent, "com.hihonor.zenravik.extra.EXTRA_CALLING_PID", -1);
        log.debug("DisclaimerUniformActivity", "mDeviceScanType = " + this.scanDeviceType + "; mCallingPid =" + this.callingPid);
        this.noticeDialog.setNegativeListener(new NoticeDialog.ActionListener() {
            @Override // com.hihonor.android.zenravik.player.NoticeDialog.ActionListener
            public final void onAction() {
                DisclaimerUniformActivity.log.debug("DisclaimerUniformActivity", "setNegativeClicklistener");
                DisclaimerUniformActivity.this.playerManager.stopProjection();
                DisclaimerUniformActivity.this.miracastManager.onEventUpdate(3502, "NOTICE_DIALOG_CANCEL");
                // Set even on decline so that the later onStop skips its own stopProjection and
                // cancel event, which would otherwise be sent twice.
                DisclaimerUniformActivity.this.disclaimerAccepted = true;
                DisclaimerUniformActivity.this.finish();
                DisclaimerUniformActivity.this.noticeDialog.dismiss();
            }
        });
        this.noticeDialog.setPositiveListener(new NoticeDialog.ActionListener() {
            @Override // com.hihonor.android.zenravik.player.NoticeDialog.ActionListener
            public final void onAction() {
                DisclaimerUniformActivity.log.debug("DisclaimerUniformActivity", "setPositiveClicklistener");
                SharedPreferences.Editor edit = DisclaimerUniformActivity.this.preferences.edit();
                edit.putBoolean("has_disclaimer", true);
                edit.commit();
                DisclaimerUniformActivity.this.miracastManager.onEventUpdate(3503, "NOTICE_DIALOG_AGREE");
                DisclaimerUniformActivity.this.disclaimerAccepted = true;
                // Example: an intent carrying a ConnectInfo connects to that device for
                // callingPid; without one, the scan request uses this process's PID rather than
                // callingPid.
                Parcelable connectInfo = CastUtils.getConnectInfo(DisclaimerUniformActivity.this.getIntent());
                if (connectInfo instanceof ConnectInfo) {
                    DisclaimerUniformActivity.this.playerManager.connectDevice(DisclaimerUniformActivity.this.callingPid, (ConnectInfo) connectInfo, null);
                } else {
                    DisclaimerUniformActivity.this.playerManager.startEngine();
                    DisclaimerUniformActivity.this.playerManager.sendScanRequest(Process.myPid(), DisclaimerUniformActivity.this.scanDeviceType, false);
                }
                DisclaimerUniformActivity.this.finish();
                DisclaimerUniformActivity.this.noticeDialog.dismiss();
            }
        });
    }

    @Override // android.app.Activity
    protected final void onDestroy() {
        super.onDestroy();
        NoticeDialog noticeDialog = this.noticeDialog;
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
    }

    @Override // android.app.Activity
    protected final void onPause() {
        // Pausing finishes the activity, so onStop follows and applies the decline rule if no
        // button was pressed.
        super.onPause();
        finish();
    }

    @Override // android.app.Activity
    protected final void onResume() {
        super.onResume();
        NoticeDialog noticeDialog = this.noticeDialog;
        if (noticeDialog != null) {
            noticeDialog.show();
        }
    }

    @Override // android.app.Activity
    protected final void onStop() {
        super.onStop();
        // Leaving the screen without pressing a button counts as a decline: projection stops and
        // the cancel event is sent.
        if (!this.disclaimerAccepted) {
            this.playerManager.stopProjection();
            this.miracastManager.onEventUpdate(3502, "NOTICE_DIALOG_CANCEL");
        }
        NoticeDialog noticeDialog = this.noticeDialog;
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
    }
}
