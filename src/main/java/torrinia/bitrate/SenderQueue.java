/*
 * Buffers outgoing MediaPackets between RtpPacketizer and a consumer and turns queue depth into
 * congestion feedback. addPacket appends and wakes takePacket, which otherwise waits up to one
 * frame interval and returns null. Before an append, solveKeyFrame compares the depth with
 * watermarks derived from fps, reports a congestion level or a run of empty checks to the
 * SenderQueueListener, and on key frames can prune queued packets after the first discardable
 * frame end. The periodic-check counter, log cadence and drop-report countdown are updated outside
 * the lock.
 */
package torrinia.bitrate;

import app.torrinia.reporter.EventReporter;
import app.torrinia.reporter.JlogReporter;
import app.logging.LogMessages;

import zenravik.torrinia.encoder.VideoEncoder2;
import zenravik.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * FIFO of MediaPacket guarded by lock: addPacket produces and takePacket consumes. Congestion is
 * checked on each key frame and, in IPPP mode, every 100 packets.
 */
public final class SenderQueue implements SenderQueueConfig
{
    private static Logger log;
    private final ArrayList mSenderQueue;
    /**
     * Timestamps of consecutive checks that found the queue empty, capacity 20; cleared once ten
     * accumulate or when any check finds packets.
     */
    private final LinkedBlockingQueue mSenderQueueEmptyEventQueue;
    private final SenderQueueListener mSenderQueueListener;
    private final int mHighWatermark;
    private final int mLowWatermark;
    private final int mFrameIntervalMs;
    /**
     * Packets added since the last periodic check; at 100 the IPPP check runs and the count
     * restarts.
     */
    private final AtomicInteger mNotifyThreshold;
    /**
     * Cycles 0 to 4, one step per check; the check made at position 0 logs at warning level, the
     * others at debug.
     */
    private int mCurrentKeyFramePos;
    private final boolean mIsUseVtpSender;
    private final boolean mIsIpppMode;
    private final Object lock;
    private final String mTypeName;
    /**
     * Drop reports are skipped while this is positive; resetDropCountdown sets it to 5, so the
     * next five drops go unreported and later ones are reported. It starts at 0, so drops are
     * reported from the first.
     */
    private int mDropFrameCountDown;
    
    static {
        SenderQueue.log = Logger.getInstance();
    }
    
    /**
     * iFrameInterval is the I-frame interval and isVideo marks video. At 30 fps the watermarks are
     * 15 and 7 and takePacket waits up to 333 ms; a non-positive fps waits 1000 ms. A negative fps
     * makes the initial list capacity negative and throws.
     */
    public SenderQueue(final int fps, final SenderQueueListener mSenderQueueListener, final float iFrameInterval, final boolean isVideo, final boolean mIsUseVtpSender) {
        this.lock = new Object();
        this.mNotifyThreshold = new AtomicInteger(0);
        this.mCurrentKeyFramePos = 0;
        this.mDropFrameCountDown = 0;
        SenderQueue.log.info("TorriNia-M-SenderQueue", "SenderQueue Constructor in, isVideo " + isVideo + ", fps is " + fps + ", I-FrameInterval is " + iFrameInterval);
        this.mHighWatermark = (fps >> 1);
        this.mLowWatermark = this.mHighWatermark >> 1;
        if (fps > 0) {
            this.mFrameIntervalMs = 10000 / fps;
        }
        else {
            this.mFrameIntervalMs = 1000;
        }
        this.mSenderQueue = new ArrayList(fps * 30);
        this.mSenderQueueEmptyEventQueue = new LinkedBlockingQueue(20);
        this.mSenderQueueListener = mSenderQueueListener;
        // IPPP mode, which enables the periodic check in addPacket, applies when the I-frame
        // interval is 60 or more or VideoEncoder2.isIframeIntervalUnset reports it unset.
        this.mIsIpppMode = (iFrameInterval >= 60.0f || VideoEncoder2.isIframeIntervalUnset(iFrameInterval));
        if (isVideo) {
            this.mTypeName = "Video";
        }
        else {
            this.mTypeName = "Audio";
        }
        this.mIsUseVtpSender = mIsUseVtpSender;
        SenderQueue.log.info("TorriNia-M-SenderQueue", "SenderQueue out, isVideo " + isVideo + ", mIsUseVtpSender " + mIsUseVtpSender + ", IsIpppMode " + this.mIsIpppMode);
    }
    
    /**
     * isIpppCheck true marks the periodic IPPP check, false marks a key frame.
     */
    private void solveKeyFrame(final boolean isIpppCheck) {
        int size;
        synchronized (this.lock) {
            // The size is a snapshot; packets may be added or taken once the lock is released.
            size = this.mSenderQueue.size();
        }
        if (this.mCurrentKeyFramePos == 0) {
            if (isIpppCheck) {
                LogMessages.warnConcatInt("put in Frame with IpppMode, current SenderQueueSize is", size, SenderQueue.log, "TorriNia-M-SenderQueue");
            }
            else {
                LogMessages.warnConcatInt("put in Key Frame, current SenderQueueSize is", size, SenderQueue.log, "TorriNia-M-SenderQueue");
            }
        }
        else if (isIpppCheck) {
            LogMessages.debugConcatInt("put in Frame with IpppMode, current SenderQueueSize is", size, SenderQueue.log, "TorriNia-M-SenderQueue");
        }
        else {
            LogMessages.debugConcatInt("put in Key Frame, current SenderQueueSize is", size, SenderQueue.log, "TorriNia-M-SenderQueue");
        }
        this.mCurrentKeyFramePos = (this.mCurrentKeyFramePos + 1) % 5;
        if (this.mSenderQueueListener == null) {
            SenderQueue.log.error("TorriNia-M-SenderQueue", "ERROR : solveKeyFrame, but SendQueueListener is null!");
            return;
        }
        if (size == 0) {
            try {
                // The offer waits at most 1 ms.
                this.mSenderQueueEmptyEventQueue.offer(System.currentTimeMillis(), 1L, SenderQueueConfig.offerTimeUnit);
            }
            catch (InterruptedException ex) {
                SenderQueue.log.error("TorriNia-M-SenderQueue", "ERROR : SenderQueueEmptyEvent offer InterruptedException : " + ex.toString());
            }
            if (this.mSenderQueueEmptyEventQueue.size() >= 10) {
                this.mSenderQueueListener.onEmptyQueue();
                this.mSenderQueueEmptyEventQueue.clear();
            }
            return;
        }
        if (this.mSenderQueueEmptyEventQueue != null) {
            this.mSenderQueueEmptyEventQueue.clear();
        }
        if (size < this.mLowWatermark) {
            this.mSenderQueueListener.onCongestionLevel(1, size);
            return;
        }
        EventReporter.getInstance().reportCongestion(this.mIsUseVtpSender ? 1 : 0);
        if (size <= this.mHighWatermark) {
            this.mSenderQueueListener.onCongestionLevel(3, size);
        }
        else {
            this.mSenderQueueListener.onCongestionLevel(5, size);
        }
        // Frames are dropped only on key-frame checks, never on the periodic check, and only when
        // the system setting allows it. Because addPacket runs this before queuing, the arriving
        // key frame itself is kept.
        if (SenderQueueConfig.dropFrameEnabled && !isIpppCheck) {
            LogMessages.errorConcatInt("NOTICE : dropFrame, now SenderQueueSize is : ", size, SenderQueue.log, "TorriNia-M-SenderQueue");
            synchronized (this.lock) {
                boolean pastDiscardableEnd = false;
                // keep packets up to the first discardable frame end, drop everything after it
                final Iterator<MediaPacket> iterator = this.mSenderQueue.iterator();
                while (iterator.hasNext()) {
                    final MediaPacket mediaPacket = iterator.next();
                    if (pastDiscardableEnd) {
                        iterator.remove();
                    }
                    else {
                        // A packet that is both a last fragment and discardable ends the kept
                        // part; if none qualifies, nothing is removed.
                        pastDiscardableEnd = (mediaPacket.isLastFragment() & mediaPacket.isDiscardable());
                    }
                }
            }
            if (this.mDropFrameCountDown <= 0) {
                EventReporter.getInstance().reportCongestion(3);
                JlogReporter.logPerformanceCode(size);
            }
            --this.mDropFrameCountDown;
        }
    }
    
    /**
     * Resets the periodic counter and log cadence too; the empty-event record is left for stop to
     * clear.
     */
    public final void clear() {
        SenderQueue.log.info("TorriNia-M-SenderQueue", "clear in");
        synchronized (this.lock) {
            this.mSenderQueue.clear();
        }
        this.mNotifyThreshold.set(0);
        this.mCurrentKeyFramePos = 0;
    }
    
    public final void resetDropCountdown() {
        this.mDropFrameCountDown = 5;
    }
    
    /**
     * The checks run before the packet is added, so the size they see excludes it. The periodic
     * counter is reset at 100 even outside IPPP mode, and notifyAll wakes a waiting takePacket.
     */
    public final void addPacket(final MediaPacket mediaPacket) {
        if (mediaPacket.isKeyFrame()) {
            this.solveKeyFrame(false);
        }
        if (this.mNotifyThreshold.get() >= 100) {
            if (this.mIsIpppMode) {
                this.solveKeyFrame(true);
            }
            this.mNotifyThreshold.set(0);
        }
        synchronized (this.lock) {
            this.mSenderQueue.add(mediaPacket);
            SenderQueue.log.verbose("TorriNia-M-SenderQueue", "[" + this.mTypeName + "] put Packet done, SenderQueueSize is " + this.mSenderQueue.size() + ", currPacket size is " + mediaPacket.getSize());
            this.lock.notifyAll();
        }
        this.mNotifyThreshold.getAndIncrement();
    }
    
    public final void stop() {
        SenderQueue.log.info("TorriNia-M-SenderQueue", "stop in");
        this.clear();
        if (this.mSenderQueueEmptyEventQueue != null) {
            this.mSenderQueueEmptyEventQueue.clear();
        }
        else {
            SenderQueue.log.error("TorriNia-M-SenderQueue", "ERROR : play, but SenderQueueEmptyEventQueue is null");
        }
    }
    
    /**
     * On an empty queue this waits up to mFrameIntervalMs and then returns null even if a packet
     * arrived meanwhile, so the caller must call again; an interrupt is logged and swallowed.
     * Otherwise the oldest packet is removed and returned.
     */
    public final MediaPacket takePacket() {
        synchronized (this.lock) {
            if (this.mSenderQueue.isEmpty()) {
                try {
                    this.lock.wait(this.mFrameIntervalMs);
                }
                catch (InterruptedException ex) {
                    SenderQueue.log.error("TorriNia-M-SenderQueue", "ERROR : takeVideoPacket InterruptedException : " + ex.toString());
                }
                return null;
            }
            SenderQueue.log.verbose("TorriNia-M-SenderQueue", "[" + this.mTypeName + "] take Packet in, SenderQueueSize is " + this.mSenderQueue.size());
            return (MediaPacket) this.mSenderQueue.remove(0);
        }
    }
}
