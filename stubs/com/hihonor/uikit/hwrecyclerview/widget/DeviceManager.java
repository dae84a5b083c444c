// Stand-in for the vendor UI kit's system touch helper behind TouchEventDispatcher (the name is the one its
// callers use): it follows the attached view's touches and announces named control actions as broadcasts.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

public class DeviceManager {
    /** Receives nothing itself: marks the object the helper works for. */
    public interface TouchEventListener {
    }

    private final TouchEventListener listener;
    private View view;
    private boolean touching;

    public DeviceManager(TouchEventListener listener) {
        this.listener = listener;
    }

    public void attachView(View view) {
        this.view = view;
    }

    public void handleEvent(MotionEvent event) {
        int action = event.getActionMasked();
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || (touching && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
    }

    public void dispatchAction(String action) {
        if (view != null) {
            view.getContext().sendBroadcast(new Intent(action).setPackage(view.getContext().getPackageName()));
        }
    }

    public void clearTouch() {
        touching = false;
    }
}
