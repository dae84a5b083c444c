package com.hihonor.android.zenravik.reported;

/**
 * getValue() returns the same text as name() for both constants.
 */
public enum ApDfxConstants$E2eResult {
	FAIL("FAIL"),
	SUCCESS("SUCCESS");

	private String value;

	private ApDfxConstants$E2eResult(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}
}
