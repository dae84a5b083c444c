package com.hihonor.android.zenravik.netwrokmgr;

import java.util.ArrayList;
import java.util.List;

/**
 * NetworkMgr Config
 */
public final class NetworkMgrConfig {
    /**
     * Stays null until the first addLevel call, so getLevels returns null for a config with no
     * levels.
     */
    private ArrayList levels = null;

    public final void addLevel(NetworkMgrNetLevel level) {
        if (this.levels == null) {
            this.levels = new ArrayList(5);
        }
        this.levels.add(level);
    }

    public final List getLevels() {
        return this.levels;
    }

    /**
     * NetworkMgr Config Level
     */
    public enum NetworkMgrNetLevel {
        /**
         * NetworkMgr Net Level WIFI
         */
        NETWORKMGR_NET_LEVEL_WIFI,
        /**
         * NetworkMgr Net Level WIFI p2p
         */
        NETWORKMGR_NET_LEVEL_WIFIP2P
    }
}
