package com.hihonor.android.multiscreen.dlna.sdk.constant;

/**
 * DLNAProtocol Description
 */
public class DLNAProtocol {
	/**
	 * DMS device type.
	 */
	public static final int DEVICE_TYPE_DMS_INT = 0;

	/** DMR device type. */
	public static final int DEVICE_TYPE_DMR_INT = 1;

	/**
	 * Constructor.
	 */
	public DLNAProtocol() {

	}
}
