/*
 * Carries socket tracking parameters: app name and its length, command type, a short file
 * descriptor, level, role and sub-command bits. It has setters only, with no getters or
 * constructor. Two constants name the class in dotted and JVM internal slash form.
 */
package com.hihonor.android.zenravik.torrinia.media.sender;

public class TrackSocketValue {
    public static final String TRACK_SOCKET_VALUE_PATH = "com.hihonor.android.zenravik.torrinia.media.sender.TrackSocketValue";
    /**
     * Derived in the static block below, so it always matches the real class name even if the
     * class moves.
     */
    public static final String TRACK_SOCKET_VALUE_PATH_SLASH;
    private String appName;
    private int cmdType;
    private short fd;
    private int level;
    private int nameLen;
    private int role;
    private int subCmdBits;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public void setFd(short fd) {
        this.fd = fd;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNameLen(int nameLen) {
        this.nameLen = nameLen;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSubCmdBits(int subCmdBits) {
        this.subCmdBits = subCmdBits;
    }

    static {
        String str = TrackSocketValue.class.getCanonicalName();
        // Dots become slashes, giving
        // com/hihonor/android/zenravik/torrinia/media/sender/TrackSocketValue, the JVM internal
        // class name.
        TRACK_SOCKET_VALUE_PATH_SLASH = str != null ? str.replace(".", "/") : null;
    }
}
