package com.hihonor.android.zenravik.reported;

/**
 * Values equal the constant names, and declaration order from INIT to END fixes ordinal().
 */
public enum ApDfxConstants$E2eStep {
	INIT("INIT"),
	PREPARE_CONNECT("PREPARE_CONNECT"),
	CONNECTING("CONNECTING"),
	LAUNCH_CAST("LAUNCH_CAST"),
	END("END");

	private String value;

	private ApDfxConstants$E2eStep(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}
}
