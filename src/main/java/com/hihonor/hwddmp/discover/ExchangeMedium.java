package com.hihonor.hwddmp.discover;

/**
 *  发现介质
 */
public enum ExchangeMedium {
    /*
     *自动判断
     */
    AUTO("auto"),
    /*
     * BLE方式
     */
    BLE("ble"),
    /*
     * COAP方式
     */
    COAP("coap"),
    /*
     *USB方式
     */
    USB("usb"),
    /*
     *WIFI Soft AP Connect
     */
    MAGICLINK_AP("magiclink_ap"),
    /*
     *WIFI P2P
     */
    MAGICLINK_COAP("magiclink_coap"),
    /*
     *BT方式
     */
    BT("bt"),
    /**
     * BLE方式
     *
     */
    MAGICLINK_BLE("magiclink_BLE");

    /*
     * String value
     */
    private String mValue;

    private ExchangeMedium(String value) {
        mValue = value;
    }

    @Override
    public final String toString() {
        // Returns the medium string, for example "coap" for COAP. PublishInfo parcels by ordinal,
        // not this string, so constant order matters.
        return mValue;
    }
}
