package com.hihonor.android.app;

/**
 * Stand-in for the phone firmware's vendor package-name constants.
 */
public final class GtaPkgNameConstant {
    public static final String GTA_PRODUCT_VENDOR_LOWER = "hihonor";
    public static final String GTA_PACKAGE_NAME_MOVIE = "com." + GTA_PRODUCT_VENDOR_LOWER + ".video";
    public static final String GTA_PACKAGE_NAME_MUSIC = "com." + GTA_PRODUCT_VENDOR_LOWER + ".music";
    public static final String GTA_PACKAGE_NAME_HEALTH = "com." + GTA_PRODUCT_VENDOR_LOWER + ".health";

    private GtaPkgNameConstant() {
    }
}
