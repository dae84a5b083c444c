package com.hihonor.android.app;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the phone firmware's HiView event: an event id and the keyed values put into it,
 * in order. Reported through HiViewEx.
 */
public final class HiEventEx {
    private final int eventId;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public HiEventEx(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }

    /** The values put so far, by key (read-only). */
    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }

    public HiEventEx putInt(String key, int value) {
        values.put(key, value);
        return this;
    }

    public HiEventEx putShort(String key, short value) {
        values.put(key, value);
        return this;
    }

    public HiEventEx putLong(String key, long value) {
        values.put(key, value);
        return this;
    }

    public HiEventEx putString(String key, String value) {
        values.put(key, value);
        return this;
    }

    public HiEventEx putIntArray(String key, int[] value) {
        values.put(key, value == null ? null : value.clone());
        return this;
    }

    public HiEventEx putHiEvent(String key, HiEventEx value) {
        values.put(key, value);
        return this;
    }

    public HiEventEx putAppInfo(Context context) {
        if (context != null) {
            values.put("PNAMEID", context.getPackageName());
        }
        return this;
    }

    @Override
    public String toString() {
        return "HiEventEx{" + eventId + ", " + values + "}";
    }
}
