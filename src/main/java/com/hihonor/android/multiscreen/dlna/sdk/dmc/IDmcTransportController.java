package com.hihonor.android.multiscreen.dlna.sdk.dmc;

import com.hihonor.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.sync.FirstSeek;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DLNAProtocolInfo;

/**
 * In DmcTransportController, seek and first-seek positions must look like H:MM:SS with optional
 * .mmm, or the call returns false. Null media and negative volumes also return false. Every push
 * stops a running process sync first. startSync stores the listeners that stopSync later removes,
 * so call them in that order.
 */
public interface IDmcTransportController {

    /**
     * Description: 获取媒体信息<br>
     * 
     * @return Position信息
     */
    public PositionInfo getPositionInfo();

    /**
     * Description: 获取protocolinfo信息<br>
     * 
     * @return protocol信息
     */
    public DLNAProtocolInfo getProtocolInfo();

    /**
     * Description: 获取运输数据状态信息<br>
     * 
     * @return 运输信息
     */
    public TransportStateInfo getTransportStateInfo();

    /**
     * Description: 获取音量信息<br>
     * 
     * @return 音量信息
     */
    public VolumeInfo getVolume();

    /**
     * Description: 暂停<br>
     * 
     * @return 是否成功
     */
    public boolean pause();

    /**
     * Description: 播放<br>
     * 
     * @param speed
     *            播放速度
     * @return 是否成功
     **/
    public boolean play(int speed);

    /**
         * Description: 推送<br>
         * 
         * @param dmrDeviceID
         *            DMR设备ID
         * @param mediaUri
         *            媒体信息
         * 
         * @return 是否成功
         */
    public boolean push(int dmrDeviceID, MediaInfo mediaUri);

    /**
     * Description: 带着跳播的推送<br>
     * 
     * @param dmrDeviceID
     *            DMR设备ID
     * @param mediaUri
     *            媒体信息
     * @param oFirstSeek
     *            OFS
     * 
     * @return 是否成功
     */
    public boolean push(int dmrDeviceID, MediaInfo mediaUri, FirstSeek oFirstSeek);

    /**
     * Description: 搜索<br>
     * 
     * @param target
     *            位置
     * @return 是否跳转成功
     */
    public boolean seek(String target);

    /**
     * Description: 设置下一首播放地址<br>
     * 
     * @param mediaUri
     *            媒体信息
     * @return 是否成功
     */
    public boolean setNextUri(MediaInfo mediaUri);

    /**
     * Description: 设置音量<br>
     * 
     * @param targetVolume
     *            目标音量
     * @return 是否成功
     */
    public boolean setVolume(int targetVolume);

    /**
     * Description: 开始远程同步处理<br>
     */
    public void startProcessSync();

    /**
     * Description: 开始同步播放器状态<br>
     * 
     * @param dmrDeviceId
     *            指定dmrDeviceId
     * @param stateChangedListener
     *            状态监听器
     * @param syncFailedListener
     *            同步失败监听器
     */
    public void startSync(int dmrDeviceId, PlayerStateChangedListener stateChangedListener,
            SyncFailedListener syncFailedListener);

    /**
     * Description: 停止<br>
     * 
     * @return 是否成功
     */
    public boolean stop();

    /**
     * Description: 停止远端同步播放<br>
     */
    public void stopProcessSync();

    /**
     * Description: 停止监听播放器状态<br>
     */
    public void stopSync();

}
