/*
 * Shows the notice dialog as soon as the activity is created and routes its two buttons. Declining
 * just finishes the activity and closes the dialog. Accepting stores a has_disclaimer flag in the
 * disclaimer preferences and opens DeviceListActivity. The lifecycle callbacks tie the dialog to
 * the activity: it is shown again on resume and dismissed on stop or destroy, and the activity
 * finishes itself whenever it is paused.
 */
package com.hihonor.android.zenravik.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import zenravik.util.Logger;

public class DisclaimerActivity extends Activity {
    private static final Logger log = Logger.getInstance();
    /**
     * Alias of this, used where the inner listeners need the activity as a Context.
     */
    private DisclaimerActivity self = null;
    private SharedPreferences preferences = null;
    private NoticeDialog noticeDialog = null;

    @Override // android.app.Activity
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        self = this;
        preferences = getSharedPreferences("disclaimer", 0);
        NoticeDialog noticeDialog = new NoticeDialog(this.self);
        this.noticeDialog = noticeDialog;
        noticeDialog.show();
        log.debug("DisclaimerActivity", "show NoticeDialog in");
        this.noticeDialog.setNegativeListener(new NoticeDialog.ActionListener() {
            @Override // com.hihonor.android.zenravik.player.NoticeDialog.ActionListener
            public final void onAction() {
                DisclaimerActivity.log.debug("DisclaimerActivity", "setNegativeClicklistener");
                DisclaimerActivity.this.finish();
                DisclaimerActivity.this.noticeDialog.dismiss();
            }
        });
        this.noticeDialog.setPositiveListener(new NoticeDialog.ActionListener() {
            @Override // com.hihonor.android.zenravik.player.NoticeDialog.ActionListener
            public final void onAction() {
                DisclaimerActivity.log.debug("DisclaimerActivity", "setPositiveClicklistener");
                // commit() writes synchronously, so the flag is stored before the next activity is
                // started.
                SharedPreferences.Editor edit = DisclaimerActivity.this.preferences.edit();
                edit.putBoolean("has_disclaimer", true);
                edit.commit();
                // A failed start is only logged; the activity still finishes and dismisses the
                // dialog either way.
                Intent intent = new Intent(DisclaimerActivity.this.self, DeviceListActivity.class);
                intent.addFlags(67108864);
                try {
                    DisclaimerActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException unused) {
                    DisclaimerActivity.log.error("DisclaimerActivity", "DevicelistActivityNotFoundException");
                }
                DisclaimerActivity.this.finish();
                DisclaimerActivity.this.noticeDialog.dismiss();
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
        NoticeDialog noticeDialog = this.noticeDialog;
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
    }
}
