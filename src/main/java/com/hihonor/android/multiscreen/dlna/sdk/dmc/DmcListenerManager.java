/*
 * Routes volume reports from the DMC layer to one VolumeChangedListener per device id, held in a
 * lazily created process-wide singleton. Controllers register under their device id, dmcSyncVolume
 * looks the id up and invokes the listener, and removal drops the entry. Every map access is
 * synchronized on the map itself.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dmc;

import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Title: DmcListenerManager<br>
 * Description: DMC回调管理类<br>
 * 
 */
public class DmcListenerManager {
    /** 唯一实例 **/
    private static DmcListenerManager instance = null;

    /** 保存Volume回调接口的字典 **/
    private final Map listenerMap = new HashMap();

    /**
     * DmcListenerManager
     */
    private DmcListenerManager() {

    }

    /**
     * Synchronized so two first callers cannot each create an instance; later calls return the
     * same object.
     */
    public static synchronized DmcListenerManager getInstance() {
        if (null == instance) {
            instance = new DmcListenerManager();
        }
        return instance;
    }

    /**
     * Description: 添加Volume回调接口<br>
     * 
     * @param deviceId
     *            DeviceId
     * @param volumeChangedListener
     *            音量回调接口
     */
    public void addVolumeChangedListener(int deviceId, VolumeChangedListener volumeChangedListener) {
        synchronized (listenerMap) {
            // One listener per id: registering again for the same deviceId replaces the earlier
            // listener.
            listenerMap.put(deviceId, volumeChangedListener);
        }
    }

    /**
     * Description: dmc音量同步方法<br>
     * 
     * @param deviceId
     *            DeviceId
     * @param status
     *            DMC播放状态
     * @param muteStatus
     *            静音状态
     * @param currentVolume
     *            音量
     */
    public void dmcSyncVolume(int deviceId, int status, int muteStatus, int currentVolume) {
        synchronized (listenerMap) {
            // Reports for an id with no registered listener are dropped without any callback.
            if (listenerMap.containsKey(deviceId)) {
                VolumeInfo volumeInfo = new VolumeInfo();
                // The listener runs while the map lock is held, so another thread adding or
                // removing a listener waits until onVolumeChange returns; the same thread may
                // re-enter because the lock is reentrant.
                volumeInfo.setCurrentVolume(currentVolume);
                ((VolumeChangedListener) listenerMap.get(deviceId)).onVolumeChange(volumeInfo);
            }
        }
    }

    /**
     * Description: 移除Voluem回调接口<br>
     * 
     * @param deviceId
     *            DeviceId
     */
    public void removeVolumeChangedListener(int deviceId) {
        synchronized (listenerMap) {
            // Removing an id that was never registered changes nothing.
            listenerMap.remove(deviceId);
        }
    }
}
