/*
 * Events that DlnaManager sends to listeners when the stack starts or stops.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dlnamanager;

public enum ESystemEventType {
	// dlna服务关闭
	DlnaServiceDown,
	// dlna服务启动
	DlnaServiceUp
}
