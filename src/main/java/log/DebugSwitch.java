package log;

/**
 * Debug switch of the device-manager client. Off in this build, so calls from the main thread are
 * not refused.
 */
public final class DebugSwitch {
    private DebugSwitch() {
    }

    public static boolean isEnabled() {
        return false;
    }
}
