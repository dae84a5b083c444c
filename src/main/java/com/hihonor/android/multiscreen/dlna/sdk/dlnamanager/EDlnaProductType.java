/*
 * Product kinds, each paired with an int code from 0 through 5 that getValue returns.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dlnamanager;

public enum EDlnaProductType {
	Unknown(0), HonorPhone(1), HonorSTB(2), HonorPad(3), HonorWS860S(4), HonorOthers(5);
	
	private int value;
	
	private EDlnaProductType(int i) {
		this.value = i;
	}
	
	public int getValue() {
		return value;
	}
}
