package com.hihonor.android.zenravik.welink;

/**
 * The app-stream (Welink) device shown as one entry of the device list. It has only a display
 * name, which DeviceManager takes from the app's resources.
 */
public final class CommandFrame {
    private final String name;

    public CommandFrame(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
