/*
 * Retry button of the retry dialog. It posts message 1 to the owner's handler, which passes the
 * package check again and then re-shows the auth-code dialog from the stored type and device. It
 * then dismisses the retry dialog.
 */
package com.hihonor.android.zenravik.player;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final AuthCenter owner;

    RetryClickListener(AuthCenter authCenter) {
        this.owner = authCenter;
    }

    @Override
    public final void onClick(View v) {
        Message message = owner.messageHandler.obtainMessage();
        message.what = 1;
        Bundle bundle = new Bundle();
        message.setData(bundle);
        owner.messageHandler.sendMessage(message);
        owner.retryDialog.dismiss();
    }
}
