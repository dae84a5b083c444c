/*
 * Coordinates playback sync for one DLNA renderer. The constructor builds three workers for player
 * state, progress and volume, all sharing this manager and the device id. Control calls such as
 * play, push, pause, seek, volume and next URI go either to those workers or straight to the
 * native DlnaUniswitch singleton. Results are fanned out to the registered listeners. Two polling
 * threads run the state and progress workers, and they are launched only after start() has set
 * startFlag and a successful play or push has set shoudRunning. mLastPlayState is shared under
 * mPlayStateChangedLock: position stalls move it from PLAYING to BUFFERING, and the next position
 * change moves it back.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dmc.sync;

import com.hihonor.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.hihonor.android.multiscreen.dlna.sdk.common.ETransportState;
import com.hihonor.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DLNAProtocolInfo;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.hihonor.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SyncWorkerManager implements ISyncWorkerManager {

    private static final String TAG = "SyncWorkerManager";
    /**
     * Instance id passed to the worker and native calls made through this class's public methods.
     */
    private static final int instanceId = 0;
    /**
     * Channel argument passed with every volume get and set.
     */
    private static final int TRANSPORT_CHANNEL = 6;
    /**
     * Seek mode and parameter type passed with seek's time string.
     */
    private static final int DLNA_PARA_TYPE_STRING = 0;
    private static final int DLNA_SEEK_MODE_REL_TIME = 2;

    private PlayingStateThread mPlayingStateThread;
    private ProcessThread mProcessThread;
    /**
     * Latest transport state reported to listeners, guarded by mPlayStateChangedLock; close()
     * marks it INVALID in place rather than clearing it.
     */
    private TransportStateInfo mLastPlayState;
    /**
     * Set from the success result of play or push; one of the two gates, with startFlag, for
     * running the polling threads.
     */
    private boolean shoudRunning;
    /**
     * A negative id makes start() return without threads and makes push skip the native call.
     */
    private int deviceId = -1;
    /**
     * Both listener lists are guarded by synchronizing on the list itself, and the notify methods
     * remove entries through the iterator while holding that lock.
     */
    private final List mPlayerStateListenerList = new ArrayList();
    private final List syncFailedListenerList = new ArrayList();
    private IPlayerStateWorker playerStateWorker;
    private IProgressSyncWorker processWorker;
    private IVolumeSyncWorker volumeWorker;
    /**
     * Records that start() was asked for; checkStop keeps it across a close so threads can resume
     * later.
     */
    private boolean startFlag;
    private String currentMedia;

    /**
     * Polls the player-state worker on its own thread for the process id given at construction.
     */
    private class PlayingStateThread extends Thread {
        PlayingStateThread(int pid) {
            this.pid = pid;
        }

        /**
         * Any exception other than an interrupt ends polling for good and is reported as a System
         * sync failure.
         */
        public void run() {
            try {
                runSyncPlayingState(pid);
            } catch (Exception e) {

                sendFaildMessage(e);
            }
        }

        public void setRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }

        /**
         * Polls every 600 ms while isRunning. An interrupt during the sleep is reported as a
         * failure only if isRunning is still set, and the loop checks the flag again. Any other
         * exception leaves the loop and ends the thread through run().
         */
        private void runSyncPlayingState(int pid) {
            while (isRunning) {
                try {
                    playerStateWorker.runSync(pid, 0);
                    Thread.sleep(600L);
                } catch (InterruptedException e) {
                    DebugLog.e(TAG, "runSyncPlayingState happened InterruptedException");
                    if (isRunning) {
                        sendFaildMessage(e);
                    }
                }
            }
        }

        /**
         * Set true before start and cleared by syncWorkerThreadStop, which also interrupts the
         * sleep so the loop sees the change promptly.
         */
        private boolean isRunning;
        private int pid;
    }

    /**
     * Polls the progress worker once a second.
     */
    private class ProcessThread extends Thread {

        public void run() {
            try {
                runSyncProcess();
            } catch (Exception e) {
                sendFaildMessage(e);
            }
        }

        public void setRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }

        /**
         * Unlike the playing-state loop, an ordinary exception here is reported and polling
         * continues; an interrupt is only logged and the loop then rechecks isRunning.
         */
        private void runSyncProcess() {
            while (isRunning) {
                try {
                    processWorker.runSync(0);
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    DebugLog.e(TAG, "runSyncProcess happened InterruptedException");
                } catch (Exception e) {

                    sendFaildMessage(e);
                }
            }
        }

        private boolean isRunning;

    }

    /**
     * True from start() launching the threads until stop() or close(); prevents a second launch
     * while threads exist.
     */
    private boolean isThreadRunning;

    public SyncWorkerManager(int deviceId) {
        this.deviceId = deviceId;
        processWorker = new ProgressSyncWorker(this, deviceId);
        playerStateWorker = new PlayerStateSynWorker(this, deviceId);
        volumeWorker = new VolumeSyncWorker(this, deviceId);
    }

    public boolean isShoudRunning() {
        return shoudRunning;
    }

    /**
     * A true value may launch the threads through checkStart, and a false value tears them down
     * through checkStop.
     */
    public void setShoudRunning(int pid, boolean shoudRunning) {
        this.shoudRunning = shoudRunning;
        if (shoudRunning) {
            checkStart(pid);
        } else {
            checkStop();
        }
    }

    private void checkStart(int pid) {
        if (!isThreadRunning && startFlag && shoudRunning) {
            start(pid);
        }
    }

    /**
     * close() clears startFlag, so it is saved and restored. For example, start(5) followed by a
     * failed push closes the threads but keeps startFlag true, so a later successful play(5)
     * restarts them without another start().
     */
    private void checkStop() {
        if (isThreadRunning && (!startFlag || !shoudRunning)) {
            boolean tmp = startFlag;
            close();
            startFlag = tmp;
        }
    }

    /**
     * Queries the volume on a throwaway thread so push does not wait on the native call. The
     * deviceId snapshot makes the result be dropped if the id differs by the time the query
     * returns.
     */
    private void getVolumeFromAction() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int currentDeviceId = deviceId;
                VolumeInfo desiredVolume_ =
                        volumeWorker.getVolumeInfo(instanceId, TRANSPORT_CHANNEL);
                if (desiredVolume_ == null) {
                    return;
                }

                if (currentDeviceId != deviceId) {
                    return;
                }

                performVolumeChanged(desiredVolume_);
            }
        }, "getVolumeFromAction");
        t.start();
    }

    /**
     * Polling is halted before the native stop is sent; the returned value is only the stop call's
     * result.
     */
    private boolean playStateAndProcessStop() {
        syncWorkerThreadStop();
        return playerStateWorker.stop(instanceId);
    }

    /**
     * Reuses an existing thread object and starts it only if it is not alive; synchronized with
     * syncWorkerThreadStop so creation and teardown cannot interleave.
     */
    private synchronized void startPlayingStateThread(int pid) {

        if (mPlayingStateThread == null) {
            mPlayingStateThread = new PlayingStateThread(pid);
            mPlayingStateThread.setRunning(true);
            mPlayingStateThread
                    .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread evetnt, Throwable arg1) {
                            DebugLog.e(TAG, "threadPlayingState,uncaughtException");
                        }
                    });
        }
        try {
            if (!mPlayingStateThread.isAlive()) {
                mPlayingStateThread.start();
            }
        } catch (IllegalArgumentException e) {
            DebugLog.e(TAG, "threadPlayingState.start has IllegalArgumentException");
        }
    }

    /**
     * Same pattern as startPlayingStateThread, for the progress thread.
     */
    private synchronized void startProcessThread() {

        if (mProcessThread == null) {
            mProcessThread = new ProcessThread();
            mProcessThread.setRunning(true);
            mProcessThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread evetnt, Throwable arg1) {
                    DebugLog.e(TAG, "threadProcess,uncaughtException");
                }
            });
        }
        try {
            if (!mProcessThread.isAlive()) {
                mProcessThread.start();
            }
        } catch (IllegalThreadStateException e) {
            DebugLog.e(TAG, "threadProcess.start has IllegalThreadStateException");
        } catch (Exception e) {
            DebugLog.e(TAG, "threadProcess.start has Exception");
        }
    }

    /**
     * The running flag is cleared before interrupting so the playing-state loop does not report
     * the interrupt as a failure. The references are nulled so the next start builds fresh
     * threads, since a Thread can be started only once.
     */
    private synchronized void syncWorkerThreadStop() {
        if (mPlayingStateThread != null) {
            try {
                mPlayingStateThread.setRunning(false);
                mPlayingStateThread.interrupt();
            } catch (SecurityException e) {
                DebugLog.e(TAG, "syncWorkerThreadStop:threadPlayingState has SecurityException");
            } catch (Throwable e) {
                DebugLog.e(TAG, "syncWorkerThreadStop:threadPlayingState has Throwable");
            }
            mPlayingStateThread = null;
        }
        if (mProcessThread != null) {
            try {
                mProcessThread.setRunning(false);
                mProcessThread.interrupt();
            } catch (SecurityException e) {
                DebugLog.e(TAG, "syncWorkerThreadStop:threadProcess has SecurityException");
                mProcessThread = null;
            } catch (Throwable e) {
                mProcessThread = null;
            }
            mProcessThread = null;
        }
    }

    /**
     * Guards reads and writes of mLastPlayState.
     */
    private final Object mPlayStateChangedLock = new Object();

    @Override
    public void addFaildListener(SyncFailedListener faildListener) {

        if (faildListener == null) {
            return;
        }
        synchronized (syncFailedListenerList) {
            syncFailedListenerList.add(faildListener);
        }
    }

    @Override
    public void addStateChangedListener(PlayerStateChangedListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mPlayerStateListenerList) {
            if (!mPlayerStateListenerList.contains(listener)) {
                mPlayerStateListenerList.add(listener);
            }
        }
    }

    @Override
    public void close() {
        isThreadRunning = false;
        startFlag = false;
        syncWorkerThreadStop();
        if (mLastPlayState != null) {
            mLastPlayState.setTransportState(ETransportState.INVALID);
        }
    }

    @Override
    public String getCurrentMedia() {

        return currentMedia;
    }

    @Override
    public TransportStateInfo getLastPlayState() {
        synchronized (mPlayStateChangedLock) {
            return mLastPlayState;
        }
    }

    @Override
    public PositionInfo getPositionInfo() {

        return processWorker.getPositionInfo(instanceId);
    }

    public DLNAProtocolInfo getProtocolInfo() {

        return playerStateWorker.getProtocolInfo(instanceId);
    }

    @Override
    public TransportStateInfo getTransportInfo() {

        return playerStateWorker.getPlayerState(instanceId);
    }

    @Override
    public VolumeInfo getVolume() {

        return volumeWorker.getVolumeInfo(instanceId, TRANSPORT_CHANNEL);
    }

    /**
     * Java monitors are reentrant, so calling performTransportStateChanged inside this lock, which
     * takes the same lock again, does not block.
     */
    @Override
    public void onPositionUnchanged(PositionInfo info) {

        // if position info unchanged,change the state from PLAYING to
        // BUFFERING
        synchronized (mPlayStateChangedLock) {
            if (mLastPlayState != null
                    && mLastPlayState.getTransportState() == ETransportState.PLAYING) {
                mLastPlayState.setTransportState(ETransportState.BUFFERING);
                performTransportStateChanged(mLastPlayState);
            }
        }
    }

    @Override
    public boolean pause() {

        return playerStateWorker.pause(instanceId);
    }

    @Override
    public void performFaild(ESyncFailedType type, SyncFaildMessage msg) {
        synchronized (syncFailedListenerList) {
            Iterator iter = syncFailedListenerList.iterator();
            while (iter.hasNext()) {
                SyncFailedListener item = (SyncFailedListener) iter.next();
                if (item == null) {
                    iter.remove();
                    continue;
                }
                try {
                    DebugLog.d(TAG, "performFaild:" + msg);
                    item.onFailed(type, msg);
                } catch (Throwable t) {
                    try {
                        iter.remove();
                    } catch (UnsupportedOperationException e) {
                        DebugLog.e(TAG, "SyncWorkerManager.performFaild UnsupportedOperationException");
                    } catch (IllegalStateException e) {
                        DebugLog.e(TAG, "SyncWorkerManager.performFaild IllegalStateException");
                    }
                    DebugLog.e(TAG, "SyncWorkerManager.performFaild Throwable");
                }
            }
        }
    }

    @Override
    public void performMediaChanged(MediaInfo info) {
        if (info == null) {
            return;
        }
        synchronized (mPlayerStateListenerList) {
            Iterator iter = mPlayerStateListenerList.iterator();
            while (iter.hasNext()) {
                PlayerStateChangedListener item = (PlayerStateChangedListener) iter.next();
                if (item == null) {
                    iter.remove();
                    continue;
                }
                try {
                    DebugLog.d(TAG, "performMediaChanged:" + info);
                    item.onMediaChanged(info);
                } catch (Throwable t) {
                    try {
                        iter.remove();
                    } catch (UnsupportedOperationException e) {
                        DebugLog.e(TAG,
                                "SyncWorkerManager.performMediaChanged UnsupportedOperationException");
                    } catch (IllegalStateException e) {
                        DebugLog.e(TAG, "SyncWorkerManager.performMediaChanged IllegalStateException");
                    }
                    DebugLog.e(TAG, "SyncWorkerManager.performMediaChanged Throwable");
                }
            }
        }
    }

    @Override
    public void performPositionChanged(PositionInfo info) {
        if (info == null) {
            return;
        }
        synchronized (mPlayerStateListenerList) {
            Iterator iter = mPlayerStateListenerList.iterator();
            while (iter.hasNext()) {
                PlayerStateChangedListener item = (PlayerStateChangedListener) iter.next();
                if (item == null) {
                    iter.remove();
                    continue;
                }
                try {
                    DebugLog.d(TAG, "performPositionChanged:" + info);
                    item.onPositionChanged(info);
                } catch (Throwable t) {
                    try {
                        iter.remove();
                    } catch (UnsupportedOperationException e) {
                        DebugLog.e(TAG,
                                "SyncWorkerManager.performPositionChanged UnsupportedOperationException");
                    } catch (IllegalStateException e) {
                        DebugLog.e(TAG,
                                "SyncWorkerManager.performPositionChanged IllegalStateException");
                    }
                    DebugLog.e(TAG, "SyncWorkerManager.performPositionChanged Throwable");
                }
            }
        }
        performPlayStateToPlaying();
    }

    @Override
    public void performTransportStateChanged(TransportStateInfo state) {

        if (state == null) {
            return;
        }

        synchronized (mPlayStateChangedLock) {
            mLastPlayState = state;
        }
        synchronized (mPlayerStateListenerList) {
            Iterator iter = mPlayerStateListenerList.iterator();
            while (iter.hasNext()) {
                PlayerStateChangedListener item = (PlayerStateChangedListener) iter.next();
                if (item == null) {
                    iter.remove();
                    continue;
                }
                try {
                    DebugLog.d(TAG, "performTransportStateChanged:" + state);
                    item.onTransportStateChanged(state);
                } catch (Throwable t) {
                    try {
                        iter.remove();
                    } catch (UnsupportedOperationException e) {
                        DebugLog.e(TAG,
                                "SyncWorkerManager.performTransportStateChanged UnsupportedOperationException");
                    } catch (IllegalStateException e) {
                        DebugLog.e(TAG,
                                "SyncWorkerManager.performTransportStateChanged IllegalStateException");
                    }
                    DebugLog.e(TAG, "SyncWorkerManager.performTransportStateChanged Throwable");
                }
            }
        }
    }

    @Override
    public void performVolumeChanged(VolumeInfo volume) {

        if (volume == null) {
            return;
        }
        synchronized (mPlayerStateListenerList) {
            Iterator iter = mPlayerStateListenerList.iterator();
            while (iter.hasNext()) {
                PlayerStateChangedListener item = (PlayerStateChangedListener) iter.next();
                if (item == null) {
                    iter.remove();
                    continue;
                }
                try {
                    DebugLog.d(TAG, "performVolumeChanged:" + volume);
                    item.onVolumeChanged(volume);
                } catch (Throwable t) {
                    try {
                        iter.remove();
                    } catch (UnsupportedOperationException e) {
                        DebugLog.e(TAG,
                                "SyncWorkerManager.performVolumeChanged UnsupportedOperationException");
                    } catch (IllegalStateException e) {
                        DebugLog.e(TAG, "SyncWorkerManager.performVolumeChanged IllegalStateException");
                    }
                    DebugLog.e(TAG, "SyncWorkerManager.performVolumeChanged Throwable");
                }
            }
        }
    }

    @Override
    public boolean play(int pid) {

        boolean isSucess = playerStateWorker.play(instanceId);
        setShoudRunning(pid, isSucess);
        if (isSucess) {
            processWorker.startProcessSync();
        }
        return isSucess;
    }

    @Override
    public boolean push(int pid, MediaInfo media, FirstSeek firstSeek) {
        if (media == null) {
            return false;
        }
        boolean isSucess = false;
        if (processWorker.lockProcess()) {
            DebugLog.i(TAG, "play:" + media.getUrl() + "," + firstSeek);
            if (this.deviceId >= 0) {
                isSucess = playerStateWorker.push(instanceId, media, firstSeek);
            }
            processWorker.unlockProcess();
        }
        if (isSucess) {
            // Re-announces an existing PLAYING state so listeners hear the current state for the
            // newly pushed media.
            if (mLastPlayState != null
                    && mLastPlayState.getTransportState() == ETransportState.PLAYING) {
                performTransportStateChanged(mLastPlayState);
            }
            processWorker.startProcessSync();
            // The progress worker gets the first-seek position, or null when no first seek was
            // given.
            processWorker.notifyPlay(firstSeek == null ? null : firstSeek.getPosition());
        }
        setShoudRunning(pid, isSucess);
        if (isSucess) {
            getVolumeFromAction();
        }
        return isSucess;
    }

    private void performPlayStateToPlaying() {
        synchronized (mPlayStateChangedLock) {
            if (mLastPlayState != null
                    && mLastPlayState.getTransportState() == ETransportState.BUFFERING) {
                mLastPlayState.setTransportState(ETransportState.PLAYING);
                performTransportStateChanged(mLastPlayState);
            }
        }
    }

    @Override
    public void removeFaildListener(SyncFailedListener faildListener) {
        if (faildListener == null) {
            return;
        }
        synchronized (syncFailedListenerList) {
            syncFailedListenerList.remove(faildListener);
        }
    }

    @Override
    public void removeStateChangedListener(PlayerStateChangedListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mPlayerStateListenerList) {
            mPlayerStateListenerList.remove(listener);
        }
    }

    @Override
    public boolean seek(String time) {

        return processWorker.seek(instanceId, DLNA_SEEK_MODE_REL_TIME, DLNA_PARA_TYPE_STRING, time);
    }

    @Override
    public void setCurrentMedia(String url) {
        currentMedia = url;
    }

    @Override
    public boolean setLocalNextUri(String file) {
        int result =
                DlnaUniswitch.getInstance().dlnaApiDmcSetNextLocalFileTransferURI(deviceId,
                        instanceId, file);
        return result == 0;
    }

    @Override
    public boolean setNextUri(MediaInfo media) {

        if (media == null) {
            return false;
        }
        int result =
                DlnaUniswitch.getInstance().dlnaApiDmcSetNextAVTransportURI(deviceId, instanceId,
                        media.getUrl(), media.getMetaData());
        return result == 0;
    }

    @Override
    public boolean setVolume(int desiredVolume) {
        if (desiredVolume < 0) {
            return false;
        }
        return volumeWorker.setVolume(instanceId, TRANSPORT_CHANNEL, desiredVolume);
    }

    @Override
    public void start(int pid) {

        startFlag = true;
        if (deviceId < 0) {
            return;
        }
        if (isThreadRunning) {
            return;
        }

        if (!shoudRunning) {
            return;
        }
        isThreadRunning = true;
        // The progress thread is launched before the playing-state thread.
        startProcessThread();
        startPlayingStateThread(pid);
    }

    @Override
    public void startProcessSync() {

        processWorker.startProcessSync();
    }

    @Override
    public boolean stop() {
        isThreadRunning = false;
        startFlag = false;
        shoudRunning = false;
        return playStateAndProcessStop();
    }

    @Override
    public void stopProcessSync() {
        processWorker.stopProcessSync();
    }

    /**
     * The exception itself is not included in the message; every failure goes out as type System
     * with the fixed text and a null last value.
     */
    public void sendFaildMessage(Exception e) {
        SyncFaildMessage msg = new SyncFaildMessage();
        msg.setLastValue(null);
        msg.setMessage("Sync Faild");
        performFaild(ESyncFailedType.System, msg);
    }

}
