// Stand-in for the vendor UI kit's selection action-mode callback that keeps text selection off: it refuses to
// start the action mode, so no selection menu appears.
package com.hihonor.uikit.hwedittext.widget;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

class ConnectionManager2 implements ActionMode.Callback {
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
