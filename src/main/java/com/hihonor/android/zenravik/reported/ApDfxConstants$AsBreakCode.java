package com.hihonor.android.zenravik.reported;

/**
 * Break codes are negative, spaced by ten in the -30xx range, and zero marks success.
 */
public enum ApDfxConstants$AsBreakCode {
	UNKNOWN_ERROR(-1),
	SETUP_SUCESS(0),
	RTSP_CHANNEL_BREAK(-3010),
	MEDIA_CHANNEL_BREAK(-3020),
	RMTCTRL_CHANNEL_BREAK(-3030),
	ENCODE_CHANNEL_BREAK(-3040),
	DECODE_CHANNEL_BREAK(-3050),
	RECEIVE_TEARDOWN(-3060);

	private int value;

	private ApDfxConstants$AsBreakCode(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}
}
