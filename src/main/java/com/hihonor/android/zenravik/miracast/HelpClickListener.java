/*
 * Opens the help notes screen from the engine's context when clicked, then dismisses the owning
 * receiver's dialog if the receiver still holds one.
 */
package com.hihonor.android.zenravik.miracast;

import android.content.Intent;
import android.view.View;

import com.hihonor.android.zenravik.player.HelpNotesActivity;

final class HelpClickListener
        implements View.OnClickListener
{
    final MiraCastEngine.UibcUseReceiver owner;

    HelpClickListener(MiraCastEngine.UibcUseReceiver uibcUseReceiver)
    {
        this.owner = uibcUseReceiver;
    }

    public final void onClick(View v)
    {
        Intent startIntent = new Intent(this.owner.engine.context, HelpNotesActivity.class);
        // The value equals Intent.FLAG_ACTIVITY_NEW_TASK, which startActivity requires when the
        // context is not an Activity.
        startIntent.addFlags(268435456);
        this.owner.engine.context.startActivity(startIntent);
        MiraCastEngine.logger.debug("MiraCastEngine", "UibcUseReceiver, onClick help");
        if (this.owner.dialog != null) {
            this.owner.dialog.dismiss();
        }
    }
};
