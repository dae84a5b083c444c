/*
 * Drives a DLNA renderer's playback through the native control-point binding and polls its
 * transport state on behalf of a sync manager. The commands (play, pause, stop, push) and the
 * periodic runSync poll all take one ReentrantLock with a bounded wait. A poll therefore never
 * interleaves with a command sequence, and a caller that misses the lock gets false or a skipped
 * poll. Polled states are mapped to the SDK's states and filtered, dropping an early STOPPED and
 * holding PLAYING as BUFFERING. They reach the manager only when they differ from its last
 * recorded state, and a run of failed polls is reported once. push stops the current media, sets
 * the new URI, starts playback and may seek once the renderer reports PLAYING.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dmc.sync;

import com.hihonor.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.hihonor.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.hihonor.android.multiscreen.dlna.sdk.common.ETransportState;
import com.hihonor.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.hihonor.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DLNAProtocolInfo;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.hihonor.android.multiscreen.dlna.sdk.util.DebugLog;
import com.hihonor.android.multiscreen.dlna.sdk.util.Util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class PlayerStateSynWorker implements IPlayerStateWorker
{
    /**
     * Holds the last recorded play state and receives change, failure and current-media
     * notifications; the worker reads the last state from it rather than keeping its own copy.
     */
    protected ISyncWorkerManager manager;
    
    /**
     * Set when a failure is reported and cleared by the next successful poll, so a run of failed
     * polls produces only one failure report.
     */
    protected boolean isLastFailed = false;
    
    private static final String TAG = "PlayerStateSynWorker";
    
    private static final int DLNA_PARA_TYPE_STRING = 0;
    
    private static final int DLNA_SEEK_MODE_REL_TIME = 2;
    
    /**
     * Window in milliseconds after the last play, URI set or push during which a polled STOPPED is
     * not forwarded.
     */
    private static final int OFFSET_TIME = 5000;
    
    /**
     * Shared by every command and by runSync; tryLock with TIME_OUT_LOCK bounds how long any
     * caller waits for it.
     */
    private ReentrantLock lock = new ReentrantLock();
    
    /**
     * Counts consecutive polls that returned no state; any successful poll resets it to zero.
     */
    private int errorTimes = 0;
    
    /**
     * Millisecond timestamp of the last play, URI set or completed push, compared against
     * OFFSET_TIME in syncPlayStateCheck.
     */
    private long mLastSetPlayTime;
    
    /**
     * Passed as the first argument of every native call this worker makes.
     */
    private int deviceId = -1;
    
    private static final long TIME_OUT_LOCK = 4900;
    
    /**
     * Play speed string sent with every play request, both from play and from push.
     */
    private static final String TRANSPORT_PLAYSPEED = "1";
    
    /**
     * Last native state seen, used only to log transitions; it has no effect on the returned
     * result.
     */
    private DLNATransportInfo.DlnaTransportStateEnum mTranState = DLNATransportInfo.DlnaTransportStateEnum.INVALID;
    
    public PlayerStateSynWorker(ISyncWorkerManager manager, int deviceId)
    {
        this.manager = manager;
        this.deviceId = deviceId;
    }
    
    /**
     * Returns null when the native call yields nothing or a non-zero return value, which runSync
     * counts as a failed poll. TRANSITIONING is reported as BUFFERING, and any state not listed
     * becomes INVALID.
     */
    private TransportStateInfo getTransportStateInfo(int instanceid)
    {
        TransportStateInfo result = null;
        DLNATransportInfo tranStateInfo =
            DlnaUniswitch.getInstance().dlnaApiDmcGetTransportInfo(deviceId, instanceid);
        if (tranStateInfo != null)
        {
            if (tranStateInfo.getReturnValue() == 0)
            {
                result = new TransportStateInfo();
                
                DLNATransportInfo.DlnaTransportStateEnum tranState = tranStateInfo.getTranState();
                if (mTranState != tranState)
                {
                    DebugLog.d(TAG, "getTransportStateInfo, mTranState=" + mTranState + ", tranState=" + tranState);
                    mTranState = tranState;
                }
                
                switch (tranStateInfo.getTranState())
                {
                    case STOPPED:
                        result.setTransportState(ETransportState.STOPPED);
                        break;
                    case PLAYING:
                        result.setTransportState(ETransportState.PLAYING);
                        break;
                    case PAUSED_RECODING:
                        result.setTransportState(ETransportState.PAUSED_RECODING);
                        break;
                    case PAUSED_PLAYBACK:
                        result.setTransportState(ETransportState.PAUSED_PLAYBACK);
                        break;
                    case TRANSITIONING:
                        result.setTransportState(ETransportState.BUFFERING);
                        break;
                    case NO_MEDIA_PRESENT:
                        result.setTransportState(ETransportState.NO_MEDIA_PRESENT);
                        break;
                    default:
                        result.setTransportState(ETransportState.INVALID);
                        break;
                }
            }
        }
        return result;
    }
    
    /**
     * A seek is needed only when both arguments are present, the position converts to a non-zero
     * number of seconds, and the media is neither an image nor a folder.
     */
    private boolean isNeedSeek(FirstSeek seek, MediaInfo media)
    {
        if (null == seek)
        {
            return false;
        }
        
        if (null == media)
        {
            return false;
        }
        
        if (Util.timeStr2TimeSecond(seek.getPosition()) == 0)
        {
            return false;
        }
        
        if ((EMediaInfoType.IMAGE == media.getMediaInfoType()) || (EMediaInfoType.FOLDER == media.getMediaInfoType()))
        {
            return false;
        }
        
        return true;
        
    }
    
    /**
     * A missing last state, or one without a transport state, counts as a change, so the first
     * successful poll is forwarded; otherwise only a different enum value counts.
     */
    private boolean isPlayStateChanged(TransportStateInfo newState)
    {
        boolean isChanged = true;
        ETransportState playerState = newState.getTransportState();
        
        TransportStateInfo lastPlayer = manager.getLastPlayState();
        if (null != lastPlayer)
        {
            ETransportState lastPlayerState = lastPlayer.getTransportState();
            if (null != lastPlayerState)
            {
                if (lastPlayerState.equals(playerState))
                {
                    isChanged = false;
                }
            }
        }
        return isChanged;
    }
    
    private void notifyChanged(TransportStateInfo newState)
    {
        manager.performTransportStateChanged(newState);
    }
    
    /**
     * Reports a System failure carrying the last known state; the flag keeps repeated calls from
     * sending it again until a poll succeeds.
     */
    private void notifyFailed()
    {
        if (!isLastFailed)
        {
            isLastFailed = true;
            SyncFaildMessage msg = new SyncFaildMessage();
            msg.setLastValue(manager.getLastPlayState());
            msg.setMessage("call JNI->getPlayStateInfo faild");
            manager.performFaild(ESyncFailedType.System, msg);
        }
    }
    
    /**
     * Example: play sent at t=10000 ms and STOPPED polled at 13000 gives 3000 < 5000, so it is
     * dropped. Polled at 16000 it gives 6000, so it is forwarded if it differs from the last
     * state.
     */
    private void syncPlayStateCheck(TransportStateInfo newState)
    {
        if (newState.getTransportState().equals(ETransportState.STOPPED))
        {
            long currentPlayTime = System.currentTimeMillis();
            
            DebugLog.d(TAG, "stop between play time:" + (currentPlayTime - mLastSetPlayTime));
            
            if (currentPlayTime - mLastSetPlayTime < OFFSET_TIME)
            {
                return;
            }
        }
        
        if (isPlayStateChanged(newState))
        {
            notifyChanged(newState);
        }
    }
    
    @Override
    public Object getLastValue()
    {
        // Read from the manager on each call, so it reflects whatever state was last recorded
        // there.
        return manager.getLastPlayState();
    }
    
    @Override
    public DLNAProtocolInfo getProtocolInfo(int playerId)
    {
        return DlnaUniswitch.getInstance().dlnaApiDmcGetProtocolInfo(deviceId, playerId);
    }
    
    @Override
    public boolean play(int playerId)
    {
        boolean result = false;
        boolean res = false;
        boolean hasLoc = false;
        
        try
        {
            // If the lock isn't free within 4900 ms nothing is sent and false is returned; the
            // finally block unlocks only when the lock was actually taken.
            hasLoc = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (hasLoc)
            {
                res =
                    DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(deviceId, playerId, TRANSPORT_PLAYSPEED) == 0 ? true
                        : false;
                result = true;
                // Starts the window in which a STOPPED poll is ignored, so the renderer gets 5000
                // ms to leave its stopped state.
                mLastSetPlayTime = System.currentTimeMillis();
            }
            else
            {
                return false;
            }
        }
        catch (InterruptedException e)
        {
            DebugLog.e(TAG, "play() has InterruptedException");
            
        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "play() has Exception");
        }
        finally
        {
            if (hasLoc == true)
            {
                lock.unlock();
            }
            
        }
        
        DebugLog.d(TAG, "play:" + result);
        // Reports whether the play command was sent, not the command's own result
        return result;
    }
    
    @Override
    public boolean pause(int playerId)
    {
        boolean result = false;
        boolean hasLoc = false;
        
        try
        {
            hasLoc = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (hasLoc)
            {
                // True only when the native pause returns 0; an interrupted lock wait leaves it
                // false.
                result =
                    DlnaUniswitch.getInstance().dlnaApiDmcPause(deviceId, playerId) == 0 ? true : false;
            }
            else
            {
                return false;
            }
        }
        catch (InterruptedException e)
        {
            DebugLog.e(TAG, "pause() has InterruptedException");
        }
        finally
        {
            if (hasLoc == true)
            {
                lock.unlock();
            }
        }
        DebugLog.d(TAG, "pause:" + result);
        return result;
    }
    
    @Override
    public boolean push(int playerId, MediaInfo playerData, FirstSeek postion)
    {
        boolean hasLoc = false;
        
        try
        {
            hasLoc = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (hasLoc)
            {
                // The stop's return value isn't checked. For remote media the loop below polls for
                // STOPPED instead; for local files push goes on without waiting.
                DlnaUniswitch.getInstance().dlnaApiDMCSendStop(deviceId, playerId);
                // The wait for STOPPED and the later wait for PLAYING share one budget of 15 checks
                int i;
                if (!playerData.isLocalFile())
                {
                    // Each check sleeps 300 ms first, so this wait lasts at most about 4.5 s.
                    // Running out without seeing STOPPED still goes on to set the URI, and a break
                    // leaves i at the index where STOPPED was seen.
                    for (i = 0; i < 15; i++)
                    {
                        try
                        {
                            Thread.sleep(300);
                        }
                        catch (InterruptedException e)
                        {
                            DebugLog.e(TAG, "push() happened InterruptedException");
                        }
                        DebugLog.w(TAG, "check state i = " + i);
                        TransportStateInfo info = getTransportStateInfo(playerId);
                        if (info != null && info.getTransportState() == ETransportState.STOPPED)
                        {
                            break;
                        }
                    }
                    
                    // A non-zero result aborts push with false; the finally block still releases
                    // the lock.
                    if (DlnaUniswitch.getInstance().dlnaApiDMCSendSetTransportUri(deviceId, playerId,
                        playerData.getUrl(), playerData.getMetaData()) != 0)
                    {
                        return false;
                    }
                    String str = playerData.getUrl();
                    manager.setCurrentMedia(str);
                    mLastSetPlayTime = System.currentTimeMillis();
                }
                else
                {
                    
                    // Local files go through the private call, which returns the URL to record as
                    // current media; a null or empty result aborts push.
                    String newUrl =
                        DlnaUniswitch.getInstance().dlnaApiDmcSetPrivateAVTransportURI(deviceId, playerId,
                            playerData.getUrl(), playerData.getTitle(), playerData.getArtist());
                    
                    if (newUrl != null && newUrl.length() > 0)
                    {
                        manager.setCurrentMedia(newUrl);
                        mLastSetPlayTime = System.currentTimeMillis();
                        // No stop wait ran on this path, so the PLAYING wait below gets all 15
                        // checks.
                        i = 0;
                    }
                    else
                    {
                        
                        return false;
                    }
                }
                
                if (DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(deviceId, playerId, TRANSPORT_PLAYSPEED) != 0)
                {
                    return false;
                }
                
                if (isNeedSeek(postion, playerData))
                {
                    boolean isTrue = false;
                    
                    // Example: STOPPED seen at i=4 leaves this loop i=4 to 14, so 11 checks. Each
                    // check comes before its sleep, so a renderer already PLAYING costs no delay.
                    for (; i < 15; i++)
                    {
                        TransportStateInfo info = getTransportStateInfo(playerId);
                        if (info != null && info.getTransportState() == ETransportState.PLAYING)
                        {
                            isTrue = true;
                            break;
                        }
                        try
                        {
                            Thread.sleep(300);
                        }
                        catch (InterruptedException e)
                        {
                            DebugLog.e(TAG, "push() happened InterruptedException");
                        }
                    }
                    if (isTrue)
                    {
                        // Seeks with the relative-time mode and string parameter type constants,
                        // passing the caller's position string unchanged.
                        int ret = DlnaUniswitch.getInstance().dlnaApiDmcSeek(deviceId, playerId,
                            DLNA_SEEK_MODE_REL_TIME, DLNA_PARA_TYPE_STRING, postion.getPosition());
                        
                        boolean needSeekAgain = false;
                        if (ret != 0)
                        {
                            needSeekAgain = true;
                            
                        }
                        // The flag tells the caller whether a later seek is still needed.
                        // Returning here skips the final log and timestamp, but mLastSetPlayTime
                        // was already set when the URI was set.
                        postion.setNeedSeekAgain(needSeekAgain);
                        return true;
                    }
                    else
                    {
                        // PLAYING wasn't seen within the remaining checks, so no seek is tried;
                        // the position is flagged for a later seek and push still returns true.
                        postion.setNeedSeekAgain(true);
                    }
                }
            }
            else
            {
                return false;
            }
            
        }
        catch (InterruptedException e)
        {
            // An interrupted lock wait sends nothing, so push reports failure
            return false;
        }
        finally
        {
            if (hasLoc == true)
            {
                lock.unlock();
            }
        }
        DebugLog.i(TAG,
            "play:" + playerData.getUrl() + "," + (null == postion ? null : postion.getPosition()) + "result: true");
        // Reached when no seek was needed or the PLAYING wait ran out; refreshes the timestamp so
        // the STOPPED window starts from the end of push.
        mLastSetPlayTime = System.currentTimeMillis();
        return true;
    }
    
    @Override
    public void runSync(int deviceInstance, int playerId)
    {
        boolean result = false;
        
        try
        {
            // When a command holds the lock past the timeout, this poll is skipped without
            // touching the error count or the failure flag.
            result = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (result)
            {
                DebugLog.d(TAG, "runSync->begin,getTransportInfo");
                TransportStateInfo newState = getTransportStateInfo(playerId);
                DebugLog.d(TAG, "runSync,getPlayerState:" + newState);
                
                if (newState != null)
                {
                    // Tags the state with the caller's device instance before it is compared or
                    // forwarded.
                    newState.setPid(deviceInstance);
                    errorTimes = 0;
                    isLastFailed = false;
                    
                    TransportStateInfo lastState = manager.getLastPlayState();
                    
                    // A PLAYING poll that follows a recorded BUFFERING is kept as BUFFERING, so
                    // isPlayStateChanged sees no change and nothing is forwarded.
                    if (lastState != null
                        && newState.getTransportState() == ETransportState.PLAYING
                        && lastState.getTransportState() == ETransportState.BUFFERING)
                    {
                        newState.setTransportState(ETransportState.BUFFERING);
                    }
                    
                    syncPlayStateCheck(newState);
                }
                else
                {
                    errorTimes++;
                    // Example: three null polls in a row report a failure on the third. A fourth
                    // null poll raises the count to 4 but reports nothing, because isLastFailed
                    // stays set until a poll succeeds.
                    if (errorTimes >= 3)
                    {
                        notifyFailed();
                    }
                }
            }
            else
            {
                return;
            }
        }
        catch (InterruptedException e)
        {
            DebugLog.e(TAG, "PlayerStateSynWorke.runSync hanppened InterruptedException");
        }
        finally
        {
            if (result == true)
            {
                lock.unlock();
            }
        }
    }
    
    @Override
    public boolean stop(int playerId)
    {
        boolean result = false;
        boolean hasLoc = false;
        try
        {
            hasLoc = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (hasLoc)
            {
                // True only when the native stop returns 0; a missed lock returns false before any
                // stop is sent.
                result =
                    DlnaUniswitch.getInstance().dlnaApiDMCSendStop(deviceId, playerId) == 0 ? true : false;
            }
            else
            {
                return false;
            }
        }
        catch (InterruptedException e)
        {
            DebugLog.e(TAG, "stop() has InterruptedException");
        }
        finally
        {
            if (hasLoc == true)
            {
                lock.unlock();
            }
        }
        DebugLog.d(TAG, "sendStop:" + result);
        return result;
    }
    
    @Override
    public TransportStateInfo getPlayerState(int playerId)
    {
        // Unlike runSync, this query doesn't take the lock, so it can run while a command holds
        // it.
        return getTransportStateInfo(playerId);
    }
    
}
