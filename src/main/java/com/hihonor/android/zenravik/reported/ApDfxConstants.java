/*
 * Groups the fixed codes the reporters send as nested enums. Each constant wraps one int or String
 * that getValue returns unchanged, and no enum maps a received code back to its constant, so
 * matching a code means comparing getValue results.
 */
package com.hihonor.android.zenravik.reported;

/**
 * Values the reporters put into their diagnostics events. Each enum reads its value through getValue().
 */
public final class ApDfxConstants {
    /**
     * The private constructor keeps the holder from being built; callers only use the nested
     * enums.
     */
    private ApDfxConstants() {
    }

    /**
     * Numbered from 1 to 4 with no zero, so PHONE.getValue() is 1.
     */
    public enum DeviceType {
        PHONE(1),
        PAD(2),
        PC(3),
        FOLD_PHONE(4);

        private int value;

        private DeviceType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Each string equals its constant's name, for example LAUNCH_CAST gives "LAUNCH_CAST", so
     * renaming a constant without its string splits name() from getValue().
     */
    public enum E2eStep {
        INIT("INIT"),
        PREPARE_CONNECT("PREPARE_CONNECT"),
        CONNECTING("CONNECTING"),
        LAUNCH_CAST("LAUNCH_CAST"),
        END("END");

        private String value;

        private E2eStep(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    public enum E2eResult {
        FAIL("FAIL"),
        SUCCESS("SUCCESS");

        private String value;

        private E2eResult(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    public enum E2eFailType {
        UNKNOWN("UNKNOWN"),
        USER_CANCEL("USER_CANCEL"),
        BUSINESS_INNER("BUSINESS_INNER"),
        MAGIC_LINK("MAGIC_LINK"),
        MEDIA_STATUS("MEDIA_STATUS"),
        CLOSE_RANGE("CLOSE_RANGE"),
        CONTROL_CENTER("CONTROL_CENTER"),
        UNSUPPORTED("UNSUPPORTED"),
        OTHERS("OTHERS");

        private String value;

        private E2eFailType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Zero is success and failures run negative in steps of 10 from -10010 to -10110;
     * RECEIVE_TEARDOWN is -10110 here.
     */
    public enum AsSetupCode {
        SETUP_SUCESS(0),
        RTSP_CONNECT_FAILED(-10010),
        RTSP_NEGO_FAILED(-10020),
        MEDIA_CONNECT_FAILED(-10030),
        RMTCTRL_CONNECT_FAILED(-10040),
        CREATE_ENCODE_FAILED(-10050),
        CREATE_DISPLAY_FAILED(-10060),
        CREATE_DECODE_FAILED(-10070),
        VIDEO_CHANNEL_UNCONNECT(-10080),
        RMTCTRL_CONNECT_UNCONNECT(-10090),
        UNRECEIVE_VIDEO_STREAM(-10100),
        RECEIVE_TEARDOWN(-10110);

        private int value;

        private AsSetupCode(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Break codes use their own range from -3010 to -3060, plus -1 and 0. SETUP_SUCESS and
     * RECEIVE_TEARDOWN also exist in AsSetupCode, and RECEIVE_TEARDOWN is -3060 here against
     * -10110 there, so compare only within one enum.
     */
    public enum AsBreakCode {
        UNKNOWN_ERROR(-1),
        SETUP_SUCESS(0),
        RTSP_CHANNEL_BREAK(-3010),
        MEDIA_CHANNEL_BREAK(-3020),
        RMTCTRL_CHANNEL_BREAK(-3030),
        ENCODE_CHANNEL_BREAK(-3040),
        DECODE_CHANNEL_BREAK(-3050),
        RECEIVE_TEARDOWN(-3060);

        private int value;

        private AsBreakCode(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Unlike the string enums around it, the value is a digit, "1" or "2", not the constant's
     * name.
     */
    public enum LocalType {
        SOURCE("1"),
        SINK("2");

        private String value;

        private LocalType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * As in E2eStep, each value string equals its constant's name.
     */
    public enum BusinessType {
        UNKNOWN("UNKNOWN"),
        PHONE_PC_COLLABORATION("PHONE_PC_COLLABORATION"),
        PHONE_PAD_COLLABORATION("PHONE_PAD_COLLABORATION"),
        PC_PAD_ACCOMPANYING("PC_PAD_ACCOMPANYING");

        private String value;

        private BusinessType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }
}
