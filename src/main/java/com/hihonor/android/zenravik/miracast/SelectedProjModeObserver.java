/*
 * Watches a secure setting and, when a cast-mode change is pending on the engine and the setting
 * reads nonzero, clears that pending flag and unregisters itself through the engine.
 */
package com.hihonor.android.zenravik.miracast;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

final class SelectedProjModeObserver
        extends ContentObserver
{
    final MiraCastEngine eng;
    SelectedProjModeObserver(MiraCastEngine e, Handler handler)
    {
        super(handler);
        this.eng = e;
    }

    public final void onChange(boolean selfChange)
    {
        // A missing setting reads as 1, which counts as nonzero.
        if ((this.eng.castModeChanged) &&
                (Settings.Secure.getInt(eng.context.getContentResolver(), "selected-proj-mode", 1) != 0))
        {
            MiraCastEngine.logger.debug("MiraCastEngine", "SELECTED_PROJ_MODE settings changed.");
            this.eng.castModeChanged = false;
            MiraCastEngine.unregisterSettingsObserver(this.eng);
        }
    }
};
