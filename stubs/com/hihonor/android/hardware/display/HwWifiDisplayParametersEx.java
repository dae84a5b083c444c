package com.hihonor.android.hardware.display;

/**
 * Stand-in for the phone firmware's Wi-Fi display connect parameters: a custom information
 * element (hex) with its type, or a casting scene.
 */
public final class HwWifiDisplayParametersEx {
    private final String customIe;
    private final int ieType;
    private final int scene;

    public HwWifiDisplayParametersEx(String customIe, int ieType) {
        this.customIe = customIe;
        this.ieType = ieType;
        this.scene = 0;
    }

    public HwWifiDisplayParametersEx(int scene) {
        this.customIe = null;
        this.ieType = 0;
        this.scene = scene;
    }
}
