package com.hihonor.android.os;

/**
 * Stand-in for the phone firmware's Build class: the vendor SDK level and the device's unique id.
 * The id hands on to the ro.serialno property (empty when the host has none).
 */
public final class Build {
    private Build() {
    }

    public static final class VERSION {
        public static final int MAGIC_SDK_INT = android.os.SystemProperties.getInt("ro.build.magic_api_level", 0);

        private VERSION() {
        }
    }

    public static String getUDID() {
        return android.os.SystemProperties.get("ro.serialno", "");
    }

    public static String getSerial() {
        return android.os.Build.getSerial();
    }
}
