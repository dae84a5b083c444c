/*
 * Log levels with codes 0 to 3; DlnaManager passes the code to the stack.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dlnamanager;

public enum ELogLevel {
	ERROR(0), WARNING(1), INFO(2), TRACE(3);

	private int value;

	private ELogLevel(int i) {
		this.value = i;
	}

	public int getValue() {
		return value;
	}
}
