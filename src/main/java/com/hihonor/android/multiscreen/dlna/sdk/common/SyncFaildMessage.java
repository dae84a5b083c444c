package com.hihonor.android.multiscreen.dlna.sdk.common;

/**
 * What a failed sync hands to SyncFailedListener: the last good value and a message.
 */
public class SyncFaildMessage {
    private Object lastValue;
    private String message;

    public Object getLastValue() {
        return lastValue;
    }

    public String getMessage() {
        return message;
    }

    public void setLastValue(Object lastValue) {
        this.lastValue = lastValue;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String toString() {
        return "SyncFaildMessage [message=" + message + ", lastValue=" + lastValue + "]";
    }
}
