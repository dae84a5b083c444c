package com.hihonor.android.zenravik.reported;

/**
 * Values are the numeric strings "1" and "2", not the constant names.
 */
public enum ApDfxConstants$LocalType {
	SOURCE("1"),
	SINK("2");

	private String value;

	private ApDfxConstants$LocalType(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}
}
