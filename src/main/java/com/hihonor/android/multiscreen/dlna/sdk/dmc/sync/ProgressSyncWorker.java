/*
 * Polls a DLNA renderer for playback position through the native DlnaUniswitch layer, decides
 * whether each reading is new, and reports changes, unchanged readings, media takeovers or
 * repeated failures to an ISyncWorkerManager. runSync, seek and the lockProcess/unlockProcess pair
 * share one ReentrantLock, each waiting at most 4900 ms, so a seek and a poll never overlap.
 * notifyPlay and notifySeek record baselines that runSync later uses to drop stale readings, and
 * processFlag decides whether a poll does anything.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dmc.sync;

import android.text.TextUtils;

import com.hihonor.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.hihonor.android.multiscreen.dlna.sdk.util.DebugLog;
import com.hihonor.android.multiscreen.dlna.sdk.util.Util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * Title: ProgressSyncWorker
 * <p>
 * Description: 循训获取进度信息的任务实现类.
 */
public class ProgressSyncWorker implements IProgressSyncWorker {

    /**
     * Set once a failure streak has been reported, so the manager hears about it only once;
     * cleared by the next successful reading.
     */
    protected boolean isLastFailed = false;

    /**
     * 获取锁时的最长等待时长
     */
    private static final long TIME_OUT_LOCK = 4900;

    /**
     * Used twice in isNeedFilter, as the window in ms after a seek and as the largest position gap
     * in ms still accepted inside that window.
     */
    private static final long OFFSET_TIME = 1000;

    private static String TAG = "ProgressSyncWorker";

    private ReentrantLock lock = new ReentrantLock();

    protected ISyncWorkerManager manager;

    private int deviceId;

    /**
     * When false, runSync takes the lock but neither queries nor reports; seek and
     * startProcessSync set it back to true.
     */
    private boolean processFlag = true;

    /**
     * 连续获取失败的次数.
     */
    int errorTimes = 0;

    private PositionInfo lastSucessValue;

    /**
     * Seek时所更新的值
     */
    private int lastSeekValue;

    /**
     * Seek时的时间撮
     */
    private long lastSeekTime;

    /**
     * Reset by notifyPlay; becomes true when the first reading gets past isNeedFilter, and until
     * then zero positions are dropped.
     */
    private boolean isFirstNonZeroFromPlay = false;

    /**
     * 构造器.
     * @param manager 外部管理器
     * @param deviceId 设备ID
     */
    public ProgressSyncWorker(ISyncWorkerManager manager, int deviceId) {
        this.manager = manager;
        this.deviceId = deviceId;
    }

    /**
     * A reading counts as different when there is no baseline, when the baseline lacks relTime or
     * URI (the case right after notifyPlay), or when URI, relTime or a known duration differ.
     */
    private boolean isDifferentBetweenLastTime(PositionInfo info) {
        if (lastSucessValue == null) {
            return true;
        }

        String lastRelTime = lastSucessValue.getRelTime();
        String lastTrackDur = lastSucessValue.getTrackDur();
        String lastTrackURI = lastSucessValue.getTrackURI();
        if (TextUtils.isEmpty(lastRelTime) || TextUtils.isEmpty(lastTrackURI)) {
            return true;
        }

        String temp = info.getTrackURI();
        if (!lastTrackURI.equals(temp)) {
            return true;
        }
        if (!lastRelTime.equals(info.getRelTime())) {
            return true;
        }
        if (lastTrackDur != null && !lastTrackDur.equals(info.getTrackDur())) {
            return true;
        }
        return false;
    }

    private boolean isNeedFilter(PositionInfo info) {
        // The seconds from the time string are cast to int before being multiplied by 1000, so the
        // value is in whole-second milliseconds.
        int relTimeValue = (int) Util.timeStr2TimeSecond(info.getRelTime()) * 1000;

        DebugLog.d(TAG, "isNeedFilter,时间偏差：" + (System.currentTimeMillis() - lastSeekTime)
                + "进度偏差：" + (relTimeValue - lastSeekValue));

        // 判断是否时进度反复
        if (Math.abs(relTimeValue - lastSeekValue) > OFFSET_TIME
                && System.currentTimeMillis() - lastSeekTime < OFFSET_TIME) {
            DebugLog.d(TAG, "isNeedFilter,时间和进度偏差为1秒内，过滤内容：" + info);
            return true;
        }

        // 播放以后的，收到第一个0的都理解为是上一个内容，需要过滤
        if (relTimeValue == 0 && !isFirstNonZeroFromPlay) {
            DebugLog.d(TAG, "isNeedFilter,播放之后为0的进度过滤，过滤内容：" + info);
            return true;
        }
        // Once one reading passes, later zero positions are no longer filtered until the next
        // notifyPlay.
        isFirstNonZeroFromPlay = true;
        return false;
    }

    /**
     * The baseline is stored before the callback, so a reading that is passed on becomes the
     * comparison point for the next poll.
     */
    private void notifyChanged(PositionInfo info) {
        lastSucessValue = info;
        manager.performPositionChanged(info);
    }

    @Override
    public PositionInfo getPositionInfo(int instanceId) {
        // Returns null when the native call gives nothing or a nonzero return value; runSync
        // counts that as a failure.
        DLNAPositionInfo dlnaPositionInfo = DlnaUniswitch.getInstance().dlnaApiDmcGetPositionInfo(
                deviceId, instanceId);
        PositionInfo positionInfo = null;
        if (dlnaPositionInfo != null && dlnaPositionInfo.getReturnValue() == 0) {
            positionInfo = new PositionInfo();
            positionInfo.setRelTime(dlnaPositionInfo.getRelTime());
            positionInfo.setTrackDur(dlnaPositionInfo.getTrackDur());
            positionInfo.setTrackMetaData(dlnaPositionInfo.getTrackMetaData());
            positionInfo.setTrackURI(dlnaPositionInfo.getTrackURI());
            DebugLog.d(TAG, "getPositionInfo, getTrackDur=" + dlnaPositionInfo.getTrackDur()
                    + ", relTime=" + dlnaPositionInfo.getRelTime());
        }
        return positionInfo;
    }

    @Override
    public boolean lockProcess() {
        boolean tryLock = false;
        try {
            // A caller must call unlockProcess only when this returned true; an interrupt or a
            // 4900 ms timeout yields false.
            tryLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            DebugLog.e(TAG, "lockProcess has InterruptedException");
        }
        return tryLock;
    }

    @Override
    public void notifyPlay(String currentDuration) {
        // Leaves the baseline with only relTime, so the next poll is always treated as a change.
        isFirstNonZeroFromPlay = false;
        lastSucessValue = new PositionInfo();
        lastSucessValue.setRelTime(currentDuration);
    }

    @Override
    public void notifySeek(int seekValue) {
        lastSeekValue = seekValue;
        lastSeekTime = System.currentTimeMillis();
    }

    @Override
    public void runSync(int instanceId) {
        boolean tryLock = false;
        try {
            DebugLog.d(TAG, "runSync->begin,in thread");
            tryLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (tryLock) {
                if (processFlag) {
                    PositionInfo positionInfo = getPositionInfo(instanceId);
                    if (positionInfo == null) {
                        // Example: the first two failures stay silent, the third reports a System
                        // failure with the last good value, later ones stay silent, and any
                        // success resets the count.
                        errorTimes++;
                        DebugLog.w(TAG, "获取播放进度出错");
                        // 连续失败三次后上报同步失败
                        if (errorTimes >= 3 && !isLastFailed) {
                            isLastFailed = true;

                            SyncFaildMessage message = new SyncFaildMessage();
                            message.setLastValue(lastSucessValue);
                            message.setMessage("call JNI->getPositionInfo faild");

                            manager.performFaild(ESyncFailedType.System, message);
                        }
                    } else {
                        isLastFailed = false;
                        errorTimes = 0;
                        DebugLog.d(TAG, "runSync->getPositionInfo:" + positionInfo.getRelTime());
                        if (isDifferentBetweenLastTime(positionInfo)) {
                            // 当前媒体与管理器记录的不一致，通知媒体变化
                            if (positionInfo.getTrackURI() != null
                                    && !positionInfo.getTrackURI().equals(manager.getCurrentMedia())) {
                                manager.performMediaChanged(Util.parseMediaInfoFromXml(positionInfo
                                        .getTrackMetaData()));
                                DebugLog.d(
                                        TAG,
                                        "runSync退出轮训，原因是媒体信息不一致，被其他dmc抢占"
                                                + manager.getCurrentMedia());
                            }
                            // processFlag is read again after the media-change callback, so if it
                            // has been cleared by then, no position is reported.
                            if (processFlag) {
                                if (!isNeedFilter(positionInfo)) {
                                    notifyChanged(positionInfo);
                                }
                            }
                        } else {
                            // An unchanged reading still replaces the baseline object before the
                            // manager is told.
                            lastSucessValue = positionInfo;
                            manager.onPositionUnchanged(positionInfo);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            DebugLog.e(TAG, "runSync() happened InterruptedException");
        } finally {
            if (tryLock) {
                // Unlocks only when acquired, since unlocking an unheld ReentrantLock throws
                // IllegalMonitorStateException.
                lock.unlock();
            }
        }
    }

    @Override
    public boolean seek(int instanceId, int seekMode, int seekTarget, String seekBytes) {
        boolean result = true;
        // Polling is turned back on before the lock is taken, even if the seek later fails.
        processFlag = true;
        int seekValue = (int) Util.timeStr2TimeSecond(seekBytes) * 1000;
        boolean tryLock = false;
        try {
            tryLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (tryLock) {
                result =
                        DlnaUniswitch.getInstance().dlnaApiDmcSeek(deviceId, instanceId, seekMode,
                                seekTarget, seekBytes)
                                == 0 ? true : false;
                if (result) {
                    notifySeek(seekValue);
                }
            } else {
                // A lock timeout returns false without trying the seek.
                return false;
            }
        } catch (InterruptedException e) {
            result = false;
            DebugLog.e(TAG, "seek() has InterruptedException");
        } finally {
            if (tryLock) {
                lock.unlock();
            }
        }
        DebugLog.d(TAG, "seek:" + result + "进度：" + seekBytes);
        return result;
    }

    @Override
    public void startProcessSync() {
        processFlag = true;
    }

    @Override
    public void stopProcessSync() {
        processFlag = false;
    }

    @Override
    public void unlockProcess() {
        // Must follow a lockProcess call that returned true on the same thread.
        lock.unlock();
    }

    @Override
    public PositionInfo getLastValue() {
        // May be null before any reading, or the relTime-only object set by notifyPlay.
        return lastSucessValue;
    }

}
