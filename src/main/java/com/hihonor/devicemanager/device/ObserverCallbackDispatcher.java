/*
 * Casts each value it receives to StateListener and calls one of that listener's methods, chosen
 * by the callbackType fixed at construction.
 */
package com.hihonor.devicemanager.device;

import app.listeners.StateListener;

import java.util.function.Consumer;

public final class ObserverCallbackDispatcher implements Consumer {
    public final int callbackType;

    /**
     * nodeId and serviceId are accepted but not stored; only callbackType affects behaviour.
     */
    public ObserverCallbackDispatcher(String nodeId, String serviceId, int callbackType) {
        this.callbackType = callbackType;
    }

    @Override
    public final void accept(Object value) {
        // Types 0 and 1 call stop(), 2 and 3 call reset(), 8 calls pause() and 9 calls start().
        // Types 4 to 7, 10, 11 and any other value, including negatives, call resume(). A value
        // that is not a StateListener throws ClassCastException.
        switch (this.callbackType) {
            case 0:
                ((StateListener) value).stop();
                return;
            case 1:
                ((StateListener) value).stop();
                return;
            case 2:
                ((StateListener) value).reset();
                return;
            case 3:
                ((StateListener) value).reset();
                return;
            case 4:
                ((StateListener) value).resume();
                return;
            case 5:
                ((StateListener) value).resume();
                return;
            case 6:
                ((StateListener) value).resume();
                return;
            case 7:
                ((StateListener) value).resume();
                return;
            case 8:
                ((StateListener) value).pause();
                return;
            case 9:
                ((StateListener) value).start();
                return;
            case 10:
                ((StateListener) value).resume();
                return;
            case 11:
                ((StateListener) value).resume();
                return;
            default:
                ((StateListener) value).resume();
        }
    }
}
