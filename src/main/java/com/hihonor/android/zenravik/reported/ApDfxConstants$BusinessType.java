package com.hihonor.android.zenravik.reported;

/**
 * Each value equals its constant's name, so getValue() and name() return the same text.
 */
public enum ApDfxConstants$BusinessType {
	UNKNOWN("UNKNOWN"),
	PHONE_PC_COLLABORATION("PHONE_PC_COLLABORATION"),
	PHONE_PAD_COLLABORATION("PHONE_PAD_COLLABORATION"),
	PC_PAD_ACCOMPANYING("PC_PAD_ACCOMPANYING");

	private String value;

	private ApDfxConstants$BusinessType(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}
}
