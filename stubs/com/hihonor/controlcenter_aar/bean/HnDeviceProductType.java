// Stand-in for the control-centre (DCC) AAR's device type enum; each type is one bit of a mask.
package com.hihonor.controlcenter_aar.bean;

public enum HnDeviceProductType {
    TV, Phone, Watch, PC, Pad, Unknown, TripartiteBleDevice, SelfProducedBleDevice, FoldPhone;

    public int getIndex() {
        return 1 << ordinal();
    }
}
