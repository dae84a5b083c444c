/*
 * Dialog button handler that only clears the owning receiver's dialog reference, so the receiver
 * stops holding a dialog that was clicked.
 */
package com.hihonor.android.zenravik.miracast;

import android.content.DialogInterface;

public final class DialogClickListener
        implements DialogInterface.OnClickListener
{
    public final MiraCastEngine.UibcUseReceiver owner;

    public DialogClickListener(MiraCastEngine.UibcUseReceiver owner)
    {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int i)
    {
        this.owner.dialog = null;
    }
};
