package com.hihonor.android.multiscreen.dlna.sdk.dlnamanager;

/**
 * getValue() is passed unchanged to the native stack init as the mode code.
 */
public enum EDlnaInitMode {
	// dms + dmc
	DMS_DMC(7),
	// dmr + dmc
	DMR_DMC(8),
	// dmc
	DMC(9),
	// dms + dmr + dmc
	DMS_DMR_DMC(10);

	private int value; // 声明变量

	private EDlnaInitMode(int i) // 构造函数
	{
		this.value = i;
	}

	public int getValue() // 取得变量
	{
		return value;
	}
}
