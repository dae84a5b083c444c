/*
 * Holds network statistics for a socket: pack and packet success and failure counts, loss rate,
 * retry rate and RTT. The class exposes only getters and declares no constructor or setters. The
 * dotted and slash-separated class-name constants identify the class, and the slash form matches
 * the internal name format JNI's FindClass expects.
 */
package com.hihonor.android.zenravik.torrinia.media.sender;

public class FtSocketNetworkStatInfo {
    public static final String FTSOCKET_NETWORK_STAT_INFO_PATH = "com.hihonor.android.zenravik.torrinia.media.sender.FtSocketNetworkStatInfo";
    /**
     * Set in the static block from the canonical name; null only if none exists.
     */
    public static final String FTSOCKET_NETWORK_STAT_INFO_PATH_SLASH;
    private long packFailCount;
    private long packSuccessCount;
    private long pktFailCount;
    private int pktLossRate;
    private double pktRetryRate;
    private long pktSuccessCount;
    private int rtt;

    public long getPackFailCount() {
        return this.packFailCount;
    }

    public long getPackSuccessCount() {
        return this.packSuccessCount;
    }

    public long getPktFailCount() {
        return this.pktFailCount;
    }

    public int getPktLossRate() {
        return this.pktLossRate;
    }

    public double getPktRetryRate() {
        return this.pktRetryRate;
    }

    public long getPktSuccessCount() {
        return this.pktSuccessCount;
    }

    public int getRtt() {
        return this.rtt;
    }

    static {
        String str = FtSocketNetworkStatInfo.class.getCanonicalName();
        // A top-level class always has a canonical name. This yields the slash-separated internal
        // class name, e.g.
        // com/hihonor/android/zenravik/torrinia/media/sender/FtSocketNetworkStatInfo.
        FTSOCKET_NETWORK_STAT_INFO_PATH_SLASH = str != null ? str.replace(".", "/") : null;
    }
}
