package com.hihonor.android.app;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the phone firmware's app-switch notifier filter: the app types a notifier wants.
 */
public final class AppNotifierFilter {
    private final Set<Integer> appTypes = new HashSet<>();

    public void addAppTypes(int[] types) {
        if (types != null) {
            for (int type : types) {
                appTypes.add(type);
            }
        }
    }
}
