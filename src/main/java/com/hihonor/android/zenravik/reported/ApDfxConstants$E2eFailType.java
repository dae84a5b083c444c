package com.hihonor.android.zenravik.reported;

/**
 * Reported values match the constant names, so renaming a constant leaves its reported string
 * unchanged.
 */
public enum ApDfxConstants$E2eFailType {
	UNKNOWN("UNKNOWN"),
	USER_CANCEL("USER_CANCEL"),
	BUSINESS_INNER("BUSINESS_INNER"),
	MAGIC_LINK("MAGIC_LINK"),
	MEDIA_STATUS("MEDIA_STATUS"),
	CLOSE_RANGE("CLOSE_RANGE"),
	CONTROL_CENTER("CONTROL_CENTER"),
	UNSUPPORTED("UNSUPPORTED"),
	OTHERS("OTHERS");

	private String value;

	private ApDfxConstants$E2eFailType(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}
}
