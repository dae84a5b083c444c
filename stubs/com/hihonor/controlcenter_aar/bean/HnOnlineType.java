// Stand-in for the control-centre (DCC) AAR's online channel enum.
package com.hihonor.controlcenter_aar.bean;

public enum HnOnlineType {
    AP_ONLINE, COAP_ONLINE, MQTT_ONLINE, BLE_ONLINE, WIFI_ONLINE, BR_ONLINE, MQTT_THIRD_ONLINE
}
