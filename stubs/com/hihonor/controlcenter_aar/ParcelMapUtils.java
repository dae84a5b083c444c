// Stand-in for the control-centre (DCC) AAR's map reader, the inverse of Parcel.writeMap.
package com.hihonor.controlcenter_aar;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

public final class ParcelMapUtils {
    private ParcelMapUtils() {
    }

    public static Map readMap(Parcel in, ClassLoader loader) {
        HashMap map = new HashMap();
        in.readMap(map, loader);
        return map;
    }
}
