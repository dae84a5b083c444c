// Stand-in for the control-centre (DCC) AAR's device shape constants.
package com.hihonor.controlcenter_aar.common;

public final class ShapeFeatureValues {
    public static final int DEFAULT_TYPE = 0;

    private ShapeFeatureValues() {
    }
}
