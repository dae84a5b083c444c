package com.hihonor.android.zenravik.reported;

/**
 * Setup codes step by -10 from -10010 to -10110, and zero means the setup succeeded.
 */
public enum ApDfxConstants$AsSetupCode {
	SETUP_SUCESS(0),
	RTSP_CONNECT_FAILED(-10010),
	RTSP_NEGO_FAILED(-10020),
	MEDIA_CONNECT_FAILED(-10030),
	RMTCTRL_CONNECT_FAILED(-10040),
	CREATE_ENCODE_FAILED(-10050),
	CREATE_DISPLAY_FAILED(-10060),
	CREATE_DECODE_FAILED(-10070),
	VIDEO_CHANNEL_UNCONNECT(-10080),
	RMTCTRL_CONNECT_UNCONNECT(-10090),
	UNRECEIVE_VIDEO_STREAM(-10100),
	RECEIVE_TEARDOWN(-10110);

	private int value;

	private ApDfxConstants$AsSetupCode(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}
}
