package com.hihonor.android.app;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the phone firmware's HiView big-data reporting. Reported events are kept in
 * memory, in order, so that a run can read back what the app reported.
 */
public final class HiViewEx {
    private static final List<HiEventEx> REPORTED = new ArrayList<>();

    private HiViewEx() {
    }

    /** Something that turns itself into an event for report(). */
    public interface Reportable {
        HiEventEx toHiEvent();
    }

    /** An event holding the fields of a JSON object; text that is not JSON is kept as "content". */
    public static HiEventEx byJson(int eventId, String json) {
        HiEventEx event = new HiEventEx(eventId);
        try {
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                event.putString(key, obj.optString(key));
            }
        } catch (JSONException | NullPointerException e) {
            event.putString("content", json);
        }
        return event;
    }

    /** The same for a JSON object already built. */
    public static HiEventEx byJson(int eventId, JSONObject json) {
        return byJson(eventId, String.valueOf(json));
    }

    public static HiEventEx byContent(int eventId, Context context, String content) {
        return new HiEventEx(eventId).putAppInfo(context).putString("content", content);
    }

    public static void report(HiEventEx event) {
        if (event != null) {
            synchronized (REPORTED) {
                REPORTED.add(event);
            }
        }
    }

    public static void report(Reportable reportable) {
        if (reportable != null) {
            report(reportable.toHiEvent());
        }
    }

    /** Every event reported so far, oldest first. */
    public static List<HiEventEx> getReportedEvents() {
        synchronized (REPORTED) {
            return new ArrayList<>(REPORTED);
        }
    }

    public static void clearReportedEvents() {
        synchronized (REPORTED) {
            REPORTED.clear();
        }
    }
}
