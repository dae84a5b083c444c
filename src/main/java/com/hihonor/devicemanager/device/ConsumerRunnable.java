/*
 * Wraps a Consumer and one fixed value as a Runnable whose run passes that value to the consumer;
 * every kind takes the same path.
 */
package com.hihonor.devicemanager.device;

import java.util.function.Consumer;

public final class ConsumerRunnable implements Runnable {
    public final int kind;
    public final Consumer consumer;
    public final Object value;

    public ConsumerRunnable(Consumer consumer, Object value, int kind) {
        this.kind = kind;
        this.consumer = consumer;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.consumer.accept(this.value);
                return;
            default:
                this.consumer.accept(this.value);
                return;
        }
    }
}
