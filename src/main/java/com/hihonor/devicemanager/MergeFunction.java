package com.hihonor.devicemanager;

import java.util.function.BinaryOperator;

// Merges two services that map to the same key, chosen by the selector like SwitchFunction.
public final class MergeFunction implements BinaryOperator {

    /**
     * 0 keeps the first of two controllable services, any other value the first of two reported
     * services.
     */
    public final int selector;

    public MergeFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object apply(Object first, Object second) {
        if (selector == 0) {
            return Device.keepFirstService((Service) first, (Service) second);
        }
        return Device.keepFirstReportedService((Service) first, (Service) second);
    }
}
