/*
 * Runs on its own looper and turns message code 0 into a MiracastCallbackManager.onEventUpdate
 * call, taking the event id and type from the bundle that LinkSpeedManager fills when the link is
 * weak.
 */
package zenravik.linkspeed;

import android.os.Message;

import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;

import connection.BundleUtils;
import zenravik.util.LooperHandler;

/**
 * manage event
 *
 */
final class EventHandler extends LooperHandler {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // 3400 is used when the bundle has no eventId; it matches the id LinkSpeedManager
                // always puts in.
                int evtId = BundleUtils.getInt(msg.getData(), "eventId", 3400);
                String evtType = BundleUtils.getString("eventType", msg.getData());
                MiracastCallbackManager.getInstance().onEventUpdate(evtId, evtType);
                break;
            default:
                break;
        }
    }
}
