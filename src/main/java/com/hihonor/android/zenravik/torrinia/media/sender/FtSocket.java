/*
 * Wraps a native socket library for VTP transport: static native methods create, connect, bind,
 * configure, send on and close integer socket handles and query RTT, send loss rate and cached
 * data size. The static initializer loads the library once at class load when the debug.vtp.switch
 * property, default true, is on. isSupportVtp reports whether that load succeeded, and calling a
 * native method when it did not throws UnsatisfiedLinkError.
 */
package com.hihonor.android.zenravik.torrinia.media.sender;

import app.keys.HwReflectUtil;

import zenravik.util.Logger;

public class FtSocket {
    /**
     * Read from debug.vtp.pc, default true, independently of whether the library loaded.
     */
    public static final boolean VTP_PC_ENABLED = HwReflectUtil.getSystemBoolean("debug.vtp.pc", true);
    private static boolean sIsSupportVtp;
    private static final Logger log;

    public static native void bindToInterface(int socket, String interfaceName);

    public static native int close(int socket);

    public static native int connect(int socket, String address, int port);

    public static native int ftSocket();

    public static native int getCurrentDataSizeInCache(int socket);

    public static native int getRttFromFillp(int socket);

    public static native int getSendLossRateFromFillp(int socket);

    public static native int getVtpConfig(int socket, int option);

    public static native int send(int socket, byte[] data, int length);

    public static native void setIpTos(int socket, int tos);

    public static native void setVtpConfig(int socket, int option, int value);

    public static native int startVtp();

    public static native void stopVtp();

    static {
        // Starts false so every failure path leaves VTP reported as unsupported.
        sIsSupportVtp = false;
        log = Logger.getInstance();
        boolean vtpSwitch = HwReflectUtil.getSystemBoolean("debug.vtp.switch", true);
        // VTP is supported only when the switch is on and the native library loads
        try {
            if (vtpSwitch) {
                System.loadLibrary("jniFtSocket");
                sIsSupportVtp = true;
            } else {
                sIsSupportVtp = false;
            }
        } catch (UnsatisfiedLinkError e) {
            log.info("TorriNia-M-FtSocket", "load jniFtSocket error  " + e.getMessage());
            sIsSupportVtp = false;
        }
    }

    public static boolean isSupportVtp() {
        // Each call logs the flag before returning it.
        String str = "sIsSupportVtp = " + sIsSupportVtp;
        log.info("TorriNia-M-FtSocket", str);
        return sIsSupportVtp;
    }
}
