/*
 * Callback that DlnaManager runs on service up or down, with obj passed as null.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dlnamanager;

public interface DlnaSystemEventListener {
	void onEvent(ESystemEventType systemEventType, Object obj);
}
