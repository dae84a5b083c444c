package com.hihonor.uikit.hwrecyclerview.widget;

/**
 * Marker interface without members.
 */
public interface WidgetMarker {
}
