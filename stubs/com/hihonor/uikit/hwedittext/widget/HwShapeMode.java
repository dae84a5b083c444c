// Stand-in for the vendor UI kit's edit-box shape modes (attribute hwShapeMode: 0 linear, 1 bubble).
package com.hihonor.uikit.hwedittext.widget;

public enum HwShapeMode {
    LINEAR,
    BUBBLE
}
