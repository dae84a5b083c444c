package app.torrinia.reporter;

import android.content.Context;

import com.hihonor.android.app.HiViewEx;

import org.json.JSONException;
import org.json.JSONObject;

import zenravik.util.Logger;

/**
 * Sends one tagged connection event to the reporting service. type is the stage the caller is
 * in: 1 trace start, 2 success, 3 failure; MiraCastEngine also sends 4 keep-alive timeout, 5 P2P
 * disconnect, 6 VTP congestion and the sink's exception codes.
 */
public final class EventSender {
    /**
     * No code names this event's id. It is the free id at the start of the block the app's other
     * connection events use: ReporterUtil's 991970002 to 991970010 and ProcessBigDataReporter's
     * BASE_EVENT_ID 991970000 plus the message codes 12 to 14.
     */
    public static final int EVENT_ID = 991970001;
    private static final Logger LOG = Logger.getInstance();
    private static EventSender instance;
    private final Context context;

    private EventSender(Context context) {
        this.context = context;
    }

    public static synchronized EventSender getInstance(Context context) {
        if (instance == null) {
            instance = new EventSender(context);
        }
        return instance;
    }

    public final void sendEvent(String tag, int type, String content) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("TAG", tag == null ? "" : tag);
            obj.put("TYPE", type);
            obj.put("CONTENT", content);
        } catch (JSONException e) {
            LOG.error("EventSender", "sendEvent json error: " + e.getMessage());
            return;
        }
        LOG.debug("EventSender", "sendEvent " + EVENT_ID + ": " + obj);
        HiViewEx.report(HiViewEx.byContent(EVENT_ID, context, obj.toString()));
    }
}
