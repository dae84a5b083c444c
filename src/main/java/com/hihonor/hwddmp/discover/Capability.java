package com.hihonor.hwddmp.discover;

/**
 * 设备支持的业务能力. Parcels carry the ordinal, so keep the constant order stable.
 */
public enum Capability {
    /*
     * Cast+ 投屏
     */
    CAST_PLUS
}
