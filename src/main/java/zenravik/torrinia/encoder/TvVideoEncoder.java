/*
 * Drives a hardware video encoder through HiCastUtil and turns each encoded frame into encrypted,
 * packetized output through the shared RtpPacketizer. Before prepareVideoEncoder, the size,
 * frame-rate, key-frame and bitrate setters only record values, which prepareVideoEncoder then
 * hands to HiCastUtil.init; afterwards those setters also push a new channel attribute with
 * HiCastUtil.setAttr. Frames arrive in encoderCallback and go through encodeAndPack, which dumps,
 * encrypts, wraps, sends and counts them. Bitrate requests share one path: clampBitrate rounds and
 * bounds them, then applyBitrate stores and applies them.
 */
package zenravik.torrinia.encoder;

import android.content.Context;
import android.os.SystemClock;

import app.keys.HwReflectUtil;
import app.logging.LogMessages;
import zenravik.util.Logger;
import cast.CastCallback;
import cast.CastMediaFormats;
import com.hihonor.tvapi.vo.cast.HnVencChnAttrInfo;
import com.hihonor.tvapi.vo.cast.HnVencStreamInfo;
import torrinia.bitrate.RtpPacketizer;
import torrinia.bitrate.StreamConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class TvVideoEncoder implements VideoEncoder2 {
    /**
     * Read once when the class loads; when true and a Context is given, the constructor opens a
     * file that receives each raw encoded frame.
     */
    private static final boolean dumpEnabled =
            HwReflectUtil.getSystemBoolean("debug.torrinia.media.dump", false);
    private static final Logger LOG = Logger.getInstance();

    private final CastCallback sink;
    private int frameRate = 30;

    private BufferedOutputStream dumpStream = null;
    private FileOutputStream dumpFileStream = null;
    private int dumpFrameIndex = 1;

    private final RtpPacketizer packer;
    /**
     * Key-frame interval counted in frames, not seconds; setVideoIframeInterval converts seconds
     * to frames using the frame rate at the time of that call.
     */
    private int iframeInterval = 30;
    private final int streamId;
    /**
     * Set true only after HiCastUtil.init succeeds and false again in releaseVideoEncoder. While
     * false, setters store values without calling HiCastUtil.setAttr, and requestIdrFrame returns
     * false.
     */
    private boolean encoderStarted = false;
    private int width = 1920;
    private int height = 1080;

    /**
     * -1 means no frame has been counted yet, so countFrames takes the first frame's time as the
     * start of its window.
     */
    private long lastLogTimeUs = -1;
    private int framesSinceLog = 0;

    /**
     * default Bitrate
     */
    private int defaultBitrate;
    private int currentBitrate;
    /**
     * min Bitrate
     */
    private int minBitrate;
    /**
     * max Bitrate
     */
    private int maxBitrate;
    /**
     * used to restore the max bitrate when the temperature falls
     */
    private int savedMaxBitrate;
    /**
     * True while setVideoBitrateByTemperature has lowered maxBitrate. This means savedMaxBitrate
     * is captured only on the first high report and restored only once.
     */
    private boolean temperatureCapped = false;

    // encoder config
    private int codecType;
    private int codecProfile;

    /**
     * Created in prepareVideoEncoder and refilled for each frame by prepareRtpHead; null before
     * that.
     */
    private StreamConfig rtpHead = null;

    /**
     * Receives HiCastUtil callbacks once prepareVideoEncoder registers it; errors are only logged,
     * and each delivered stream buffer goes to encodeAndPack.
     */
    private final HiCastUtil.CastListener encoderCallback = new HiCastUtil.CastListener() {
        @Override
        public void onError(String errorCode) {
            if (sink != null) {
                sink.getClass();
            }
            LOG.error("TorriNia-M-EncoderVideoTv", "HiCast error code is " + errorCode);
        }

        @Override
        public void onStreamReceived(HnVencStreamInfo streamInfo) {
            // Encoder latency is the uptime now minus the frame's pts, both read as milliseconds.
            // For example, pts 1000 and uptime 1020 give 20, which exceeds 15 and is also logged
            // as an error.
            long encoderCost = SystemClock.uptimeMillis() - streamInfo.getPtsMs();
            LOG.debug("TorriNia-M-EncoderVideoTv", "mediaCodec cost: " + encoderCost);
            if (encoderCost > 15L) {
                LOG.error("TorriNia-M-EncoderVideoTv", "NOTICE : mediaCodec cost: " + encoderCost);
            }
            encodeAndPack(TvVideoEncoder.this, streamInfo, encoderCost);
        }
    };

    /**
     * Handles each frame delivered to encoderCallback. The raw frame is dumped first, then
     * encrypted by the packer, and a null result drops the frame. The encrypted data is wrapped in
     * a PES packet, and an RTP packet carrying the expansion header from prepareRtpHead is built.
     * Both then go to packer.packetize together with the timing values and measured costs. Only
     * frames that get this far are counted by countFrames.
     */
    private static void encodeAndPack(
            TvVideoEncoder outer, HnVencStreamInfo streamInfo, long encoderCost) {
        byte[] encoderData = streamInfo.getVencStreamBuf();
        try {
            outer.dumpFrame(encoderData);
            int encoderDataLen = encoderData.length;
            // Data type 5 is the value this code treats as a key frame; the flag is passed on to
            // packetize.
            boolean isKeyFrame = streamInfo.getEncDataType() == 5;
            if (isKeyFrame) {
                LOG.info("TorriNia-M-EncoderVideoTv", "frame is KeyFrame");
            }
            long encryptStart = SystemClock.uptimeMillis();
            byte[] encryptedData = outer.packer.encrypt(encoderData);
            if (encryptedData == null) {
                LOG.error("TorriNia-M-EncoderVideoTv", "ERROR : encrypt es frame error");
            } else {
                int encryptedDataLen = encryptedData.length;
                long encryptCost = logEncryptionCost(
                        encryptStart, encoderDataLen, encryptedDataLen,
                        streamInfo.getPtsMs());
                // encryptStart is uptime in milliseconds, so multiplying by 1000 gives the
                // microsecond timestamp shared by the PES and RTP packets; for example, 12345 ms
                // becomes 12345000.
                long presentationTimeUs = encryptStart * 1000;
                long packetizeStart = SystemClock.uptimeMillis();
                byte[] pesFrame = RtpPacketizer.buildPesPacket(
                        outer.streamId, presentationTimeUs, encryptedData);
                byte[] rtpPackHead = RtpPacketizer.buildExpandHeader(outer.prepareRtpHead());
                byte[] rtpPacket = RtpPacketizer.buildRtpPacket(27,
                        presentationTimeUs, rtpPackHead);
                long nowRealTimeMs = SystemClock.elapsedRealtime();
                // The time passed is elapsed realtime minus encoderCost; for example, 50000 ms
                // with a 12 ms cost gives 49988.
                outer.packer.packetize(rtpPacket, true, pesFrame,
                        isKeyFrame, true, nowRealTimeMs - encoderCost,
                        packetizeStart, encoderCost, encryptCost);
                // Measured from the frame's pts, so it covers encoding, encryption and packing
                // together; above 30 ms it is also logged as an error.
                long totalCost = SystemClock.uptimeMillis() - streamInfo.getPtsMs();
                LOG.debug("TorriNia-M-EncoderVideoTv",
                        "mediaCodec encryption and pack cost: " + totalCost);
                if (totalCost > 30) {
                    LOG.error("TorriNia-M-EncoderVideoTv",
                            "NOTICE : mediaCodec encryption and pack cost: " + totalCost);
                }
                outer.countFrames(streamInfo.getPtsMs());
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException | ArrayStoreException e) {
            LOG.error("TorriNia-M-EncoderVideoTv",
                    "ERROR : encodeToVideoTrack, Exception : " + e.toString());
        }
    }

    /**
     * Opens the dump file when enabled, then sets bitrate limits and codec only for device type 9,
     * and derives the PES stream id. For any other device type, the bitrate and codec fields keep
     * their default of 0 until setters change them.
     */
    public TvVideoEncoder(Context context, int deviceType, int deviceSubType,
            CastCallback sink, RtpPacketizer rtpPacketizer, int streamId) {
        String msg = LogMessages.concatIntPair(
                "TvVideoEncoder Constructor in,deviceType is ", deviceType,
                "deviceSubType is ", deviceSubType);
        LOG.info("TorriNia-M-EncoderVideoTv", msg);
        // Any earlier dump is deleted and a new empty file is created in the app files directory.
        // A failure is logged and leaves the dump streams null, which disables dumping.
        if (context != null && dumpEnabled) {
            try {
                File videoFile = new File(context.getFilesDir(), "TorriNia_Media_Video.es");
                if (videoFile.exists()) {
                    boolean deletedSuccessfully = videoFile.delete();
                    LOG.info("TorriNia-M-EncoderVideoTv",
                            "File is delete : " + deletedSuccessfully);
                }
                boolean newFileCreated = videoFile.createNewFile();
                LOG.info("TorriNia-M-EncoderVideoTv", "New file is create : " + newFileCreated);
                dumpFileStream = new FileOutputStream(videoFile);
                dumpStream = new BufferedOutputStream(dumpFileStream);
            } catch (IOException | SecurityException e) {
                LOG.error("TorriNia-M-EncoderVideoTv",
                        "ERROR : TorriNia VideoDump Exception : " + e.toString());
            }
        }
        packer = rtpPacketizer;
        this.sink = sink;
        // Device type 9 gets limits of 3 to 8 Mibit/s, with 4 Mibit/s as both default and starting
        // bitrate. It also gets codec type 4, the same value setVideoEncoderType uses for
        // video/avc.
        if (deviceType == 9) {
            maxBitrate = 8 * 1024 * 1024;
            minBitrate = 3 * 1024 * 1024;
            defaultBitrate = 4 * 1024 * 1024;
            currentBitrate = 4 * 1024 * 1024;
            savedMaxBitrate = 8 * 1024 * 1024;
            codecType = 4;
            codecProfile = 4;
        }
        // The caller's id is offset by 224. For example, 3 gives 227, while 16 gives 240, which
        // exceeds 239 and falls back to 224.
        int streamIdTemp = streamId + 224;
        if (streamIdTemp > 239) {
            LOG.error("TorriNia-M-EncoderVideoTv",
                    "ERROR : Video StreamId is : " + streamIdTemp + ", so we use 224");
            this.streamId = 224;
        } else {
            this.streamId = streamIdTemp;
        }
        LOG.info("TorriNia-M-EncoderVideoTv", "TvVideoEncoder Constructor out");
    }

    /**
     * Writes and flushes each raw frame while a dump stream is open, so the file is up to date
     * after every frame. The frame index advances only while debug logging is enabled.
     */
    private void dumpFrame(byte[] encoderData) {
        try {
            if (dumpStream != null) {
                dumpStream.write(encoderData);
                dumpStream.flush();
            }
            if (Logger.debugEnabled) {
                LOG.debug("TorriNia-M-EncoderVideoTv",
                        "doVideoDump, num = " + dumpFrameIndex + ", byte length is "
                                + encoderData.length);
                // Wraps the index back to 1 instead of letting it overflow past Integer.MAX_VALUE.
                if (dumpFrameIndex < Integer.MAX_VALUE) {
                    dumpFrameIndex++;
                } else {
                    LOG.debug("TorriNia-M-EncoderVideoTv", "doVideoDump reaches the maximum value");
                    dumpFrameIndex = 1;
                }
            }
        } catch (IOException e) {
            LogMessages.errorIoException(e,
                    new StringBuilder("ERROR : TorriNia Media Dump IOException : "),
                    LOG, "TorriNia-M-EncoderVideoTv");
        }
    }

    /**
     * Refills the shared header for each frame: it resets the header, then sets rotation 0, no
     * navigation bar, display mode 0 and the current width and height. Before prepareVideoEncoder
     * creates the header, this logs and returns null, and that null is passed to buildExpandHeader
     * as is.
     */
    private StreamConfig prepareRtpHead() {
        if (rtpHead == null) {
            LOG.error("TorriNia-M-EncoderVideoTv", "mHwRtpExpandHead is null!");
        } else {
            rtpHead.reset();
            rtpHead.setRotation(0);
            rtpHead.setHasNavigationBar(false);
            rtpHead.setDisplayMode(0);
            rtpHead.setVideoWidth(width);
            rtpHead.setVideoHeight(height);
        }
        return rtpHead;
    }

    /**
     * Returns the milliseconds since encryptStart and logs the frame sizes before and after
     * encryption; a cost above 5 ms is also logged as an error.
     */
    private static long logEncryptionCost(
            long encryptStart, int encoderDataLen, int encryptedDataLen, long ptsMs) {
        long encryptCost = SystemClock.uptimeMillis() - encryptStart;
        String msg = "encryption cost " + encryptCost + " ms, frame length is "
                + encoderDataLen + ", after encryption frame length is "
                + encryptedDataLen + ", frame presentationTimeUs is " + ptsMs;
        LOG.debug("TorriNia-M-EncoderVideoTv", msg);
        if (encryptCost > 5L) {
            LOG.error("TorriNia-M-EncoderVideoTv",
                    "NOTICE : encryption cost " + encryptCost + " ms, length is "
                            + encryptedDataLen);
        }
        return encryptCost;
    }

    /**
     * Rounds the request down to a multiple of 500000, then clamps it to the range from minBitrate
     * to maxBitrate. For example, 4321000 becomes 4000000. A request of 3200000 rounds to 3000000,
     * which is below a 3145728 minimum, so 3145728 is returned.
     */
    private int clampBitrate(int newBitrate) {
        int targetBitrate = (int) ((int) (newBitrate / 500000.0)
                * 500000.0);
        String msg = LogMessages.concatWithInt(
                "roundBitrate in, roundBitrate is ", targetBitrate);
        LOG.info("TorriNia-M-EncoderVideoTv", msg);
        if (targetBitrate < minBitrate) {
            return minBitrate;
        }
        if (targetBitrate > maxBitrate) {
            return maxBitrate;
        }
        return targetBitrate;
    }

    /**
     * Counts frames in windows of 1000 pts units; the value passed is the frame pts in
     * milliseconds, so a window spans one second of pts. When a frame lands 1000 or more after the
     * window start, the count so far is logged and counting restarts at 1 with that frame, which
     * opens the next window.
     */
    private void countFrames(long presentationTimeUs) {
        if (lastLogTimeUs == -1) {
            lastLogTimeUs = presentationTimeUs;
        }
        if ((presentationTimeUs - lastLogTimeUs) >= 1000L) {
            String msg = "We have got " + framesSinceLog
                    + " frames from Encoder, current presentationTimeUs is "
                    + presentationTimeUs;
            LOG.info("TorriNia-M-EncoderVideoTv", msg);
            framesSinceLog = 1;
            lastLogTimeUs = presentationTimeUs;
        } else {
            framesSinceLog++;
        }
    }

    /**
     * Stores and applies one bitrate. A value equal to the current one succeeds without any call,
     * and a value outside the range from minBitrate to maxBitrate fails without any change. Before
     * the encoder starts, the value is only stored, and prepareVideoEncoder later uses it;
     * afterwards, the result of HiCastUtil.setAttr is returned.
     */
    private boolean applyBitrate(int bps) {
        if (currentBitrate == bps) {
            return true;
        }
        if (bps > maxBitrate || bps < minBitrate) {
            return false;
        }
        currentBitrate = bps;
        if (!encoderStarted) {
            return true;
        }
        HnVencChnAttrInfo vencAttr = new HnVencChnAttrInfo(
                width, height, bps * 1L, frameRate, frameRate, iframeInterval);
        return HiCastUtil.setAttr(vencAttr);
    }

    /**
     * Initializes the encoder with the codec, size, bitrate, frame rate and key-frame interval
     * recorded so far. It then registers encoderCallback, creates the RTP header and marks the
     * encoder started, all before requesting the stream. If init fails, nothing else happens and
     * false is returned, but a failed stream request still leaves the encoder marked started.
     */
    @Override
    public boolean prepareVideoEncoder(CastMediaFormats mediaFormat, String decoderName) {
        String msg = " prepareVideoEncoder in,mVideoWidth = " + width
                + "mVideoHeight = " + height
                + "mCurrVideoBitrate = " + currentBitrate
                + "mVideoFps = " + frameRate
                + "mVideoIframeInterval = " + iframeInterval;
        LOG.info("TorriNia-M-EncoderVideoTv", msg);
        HnVencChnAttrInfo vencAttr = new HnVencChnAttrInfo(
                codecType, codecProfile, 0, width, height, 1920 * 1080 * 2L, false,
                currentBitrate * 1L, frameRate, frameRate, iframeInterval, 38, 23, 1024 * 30);
        if (!HiCastUtil.init(vencAttr)) {
            LOG.error("TorriNia-M-EncoderVideoTv", "ERROR : prepareVideoEncoder hiCastInit failed");
            return false;
        }
        HiCastUtil.setListener(encoderCallback);
        rtpHead = new StreamConfig();
        encoderStarted = true;
        return HiCastUtil.requestStream();
    }

    @Override
    public boolean suspendVideoEncode() {
        LOG.info("TorriNia-M-EncoderVideoTv", "suspendVideoEncode in");
        return HiCastUtil.pause();
    }

    /**
     * Before prepareVideoEncoder or after releaseVideoEncoder, this returns false without calling
     * HiCastUtil.
     */
    @Override
    public boolean requestIdrFrame() {
        LOG.info("TorriNia-M-EncoderVideoTv", "requestIdrFrame in");
        if (!encoderStarted) {
            return false;
        }
        return HiCastUtil.requestIdrFrame();
    }

    /**
     * A value is accepted only if it is positive and within the current min and max. An accepted
     * value also becomes the current bitrate through applyBitrate, and it is the cap used while
     * temperature is high. Other values are logged and otherwise ignored.
     */
    @Override
    public void setDefaultVideoBitrate(int bps) {
        String msg = LogMessages.concatWithInt("setDefaultVideoBitrate = ", bps);
        LOG.info("TorriNia-M-EncoderVideoTv", msg);
        if (bps >= minBitrate && bps <= maxBitrate && bps > 0) {
            defaultBitrate = bps;
            applyBitrate(bps);
        }
    }

    /**
     * Accepts 1 to 60 fps. A changed rate is stored and, if the encoder has started, pushed to it.
     * The key-frame interval keeps its frame count, so its length in seconds changes with the
     * rate.
     */
    @Override
    public boolean updateVideoFps(int fps) {
        String msg = "updateVideoFps in, currentFps : " + frameRate
                + ", newFps : " + fps;
        LOG.info("TorriNia-M-EncoderVideoTv", msg);
        if (fps <= 0 || fps > 60) {
            LogMessages.errorConcatInt("ERROR : updateVideoFps with illegal fps : ",
                    fps, LOG, "TorriNia-M-EncoderVideoTv");
            return false;
        }
        if (frameRate != fps) {
            frameRate = fps;
            if (encoderStarted) {
                HnVencChnAttrInfo vencAttr = new HnVencChnAttrInfo(
                        width, height, currentBitrate * 1L, fps, fps, iframeInterval);
                return HiCastUtil.setAttr(vencAttr);
            }
        }
        return true;
    }

    @Override
    public void receiveVirtualKeyInputEvent(int keyCode) {
    }

    /**
     * Clears encoderStarted first, so setters called afterwards only store values. It then closes
     * the encoder, the buffered dump stream and finally the file stream beneath it, logging each
     * failure and carrying on.
     */
    @Override
    public void releaseVideoEncoder() {
        LOG.info("TorriNia-M-EncoderVideoTv", "releaseVideoEncoder in");
        encoderStarted = false;
        boolean closeResult = HiCastUtil.close();
        if (!closeResult) {
            LOG.error("TorriNia-M-EncoderVideoTv", "ERROR : releaseVideoEncoder hiCastClose failed");
        }
        try {
            if (dumpStream != null) {
                dumpStream.close();
            }
        } catch (IOException e) {
            LogMessages.errorIoException(e,
                    new StringBuilder("ERROR : releaseVideoEncoder TorriNiaVideoDumpStream IOException : "),
                    LOG, "TorriNia-M-EncoderVideoTv");
        }
        try {
            if (dumpFileStream != null) {
                dumpFileStream.close();
            }
        } catch (IOException e) {
            LogMessages.errorIoException(e,
                    new StringBuilder("ERROR : releaseVideoEncoder OutputStream IOException : "),
                    LOG, "TorriNia-M-EncoderVideoTv");
        }
        LOG.info("TorriNia-M-EncoderVideoTv", "releaseVideoEncoder out");
    }

    @Override
    public boolean setVirtualDisplayDpi(int dpi) {
        // no op
        return true;
    }

    /**
     * While temperature is high, the cap drops to the default bitrate and a higher current bitrate
     * is brought down to it. Only the first high report saves the earlier cap, and the next normal
     * report restores it. For example, with cap 8388608, default 4194304 and current 6000000, a
     * high report sets both cap and current to 4194304. A later normal report restores the cap but
     * leaves the current bitrate at 4194304.
     */
    @Override
    public void setVideoBitrateByTemperature(boolean temperatureHigh) {
        String prefix = "setVideoBitrateByTemperature = "
                + (temperatureHigh ? "true" : "false");
        LOG.info("TorriNia-M-EncoderVideoTv", prefix);
        int defaultBps = defaultBitrate;
        if (temperatureHigh) {
            if (!temperatureCapped) {
                savedMaxBitrate = maxBitrate;
                temperatureCapped = true;
            }
            maxBitrate = defaultBps;
            if (currentBitrate > defaultBps) {
                applyBitrate(defaultBps);
            }
        } else if (temperatureCapped) {
            maxBitrate = savedMaxBitrate;
            temperatureCapped = false;
        }
    }

    /**
     * Takes the interval in seconds and stores it as frames using the current frame rate; for
     * example, 1.5 s at 30 fps gives 45 frames, and any fraction of a frame is truncated. An
     * unchanged frame count returns true without a call.
     */
    @Override
    public boolean setVideoIframeInterval(float newIframeInterval) {
        String prefix = "setVideoIframeInterval = " + newIframeInterval;
        LOG.info("TorriNia-M-EncoderVideoTv", prefix);
        boolean isIgnore = VideoEncoder2.isIframeIntervalUnset(newIframeInterval);
        // -1 marks an unset interval: it passes this check and the current interval is kept.
        // Other values that are not positive fail.
        if (newIframeInterval <= 0 && !isIgnore) {
            LOG.error("TorriNia-M-EncoderVideoTv",
                    "ERROR : setVideoVideoIframeInterval with illegal iframeInterval : "
                            + newIframeInterval);
            return false;
        }
        if (isIgnore) {
            return true;
        }
        int oldIframeInterval = iframeInterval;
        int newIframeIntervalInt = (int) (frameRate * newIframeInterval);
        if (oldIframeInterval == newIframeIntervalInt) {
            return true;
        }
        iframeInterval = newIframeIntervalInt;
        if (!encoderStarted) {
            return true;
        }
        HnVencChnAttrInfo vencAttr = new HnVencChnAttrInfo(
                width, height, 1L * currentBitrate, frameRate, frameRate, newIframeIntervalInt);
        return HiCastUtil.setAttr(vencAttr);
    }

    @Override
    public void adjustDefaultVideoBitrate() {
    }

    @Override
    public boolean resumeVideoEncoder() {
        LOG.info("TorriNia-M-EncoderVideoTv", "resumeVideoEncoder in");
        return HiCastUtil.resume();
    }

    /**
     * Only logs the slice count and always returns false.
     */
    @Override
    public boolean setSliceNum(int slicesNumber) {
        String msg = LogMessages.concatWithInt(
                "setSliceNum in, sliceNum is ", slicesNumber);
        LOG.info("TorriNia-M-EncoderVideoTv", msg);
        return false;
    }

    @Override
    public boolean setVirtualDisplayType(int type) {
        // no op
        return true;
    }

    @Override
    public int getMaxVideoBitrate() {
        return maxBitrate;
    }

    /**
     * Both limits must be positive with min not above max, otherwise the call is ignored. The
     * current bitrate is not re-clamped to the new range.
     */
    @Override
    public void setMinMaxVideoBitrate(int min, int max) {
        String msg = LogMessages.concatIntPair(
                "setMinMaxVideoBitrate = ", min, " ", max);
        LOG.info("TorriNia-M-EncoderVideoTv", msg);
        if (min <= 0 || max <= 0 || min > max) {
            return;
        }
        minBitrate = min;
        maxBitrate = max;
    }

    /**
     * Non-positive requests fail; any other request is rounded and bounded by clampBitrate before
     * applyBitrate handles it.
     */
    @Override
    public boolean setVideoEncoderBitrate(int bps) {
        StringBuilder msgBuilder = LogMessages.buildWithInt(
                "setVideoEncoderBitrate in, bitrate is ", bps, ", CurrVideoBitrate is ");
        msgBuilder.append(currentBitrate)
                .append(", minVideoBitrate is ").append(minBitrate)
                .append(", maxVideoBitrate is ").append(maxBitrate);
        LOG.info("TorriNia-M-EncoderVideoTv", msgBuilder.toString());
        if (bps <= 0) {
            LogMessages.errorConcatInt(
                    "ERROR : setVideoEncoderBitrate with illegal bitrate : ", bps,
                    LOG, "TorriNia-M-EncoderVideoTv");
            return false;
        }
        return applyBitrate(clampBitrate(bps));
    }

    /**
     * Only video/avc and video/hevc are accepted, mapped to codec types 4 and 36. codecType is
     * read only by prepareVideoEncoder, so a change affects only the next preparation. Any other
     * value, including null, returns false and keeps the current type.
     */
    @Override
    public boolean setVideoEncoderType(String mime) {
        String msg = LogMessages.concat("setVideoEncoderType = ", mime);
        LOG.info("TorriNia-M-EncoderVideoTv", msg);
        if (mime == null) {
            return false;
        }
        if ("video/avc".equals(mime) || "video/hevc".equals(mime)) {
            if ("video/avc".equals(mime)) {
                codecType = 4;
            } else {
                codecType = 36;
            }
            return true;
        }
        return false;
    }

    @Override
    public int getMinVideoBitrate() {
        return minBitrate;
    }

    @Override
    public boolean setVirtualDisplayName(String name) {
        // no op
        return true;
    }

    @Override
    public int getCurrVideoBitrate() {
        return currentBitrate;
    }

    /**
     * The third argument is only logged. A non-positive side fails; otherwise the size is stored
     * and, if the encoder has started, pushed to it.
     */
    @Override
    public boolean setVideoEncoderWidthHeight(int newWidth, int newHeight, int unused) {
        String msg = LogMessages.buildWithInts(
                "setVideoEncoderWidthHeight in, width is ", newWidth,
                ", height is ", newHeight, ", multiWindowMode is ")
                .append(unused)
                .toString();
        LOG.info("TorriNia-M-EncoderVideoTv", msg);
        if (newWidth <= 0 || newHeight <= 0) {
            return false;
        }
        width = newWidth;
        height = newHeight;
        if (encoderStarted) {
            HnVencChnAttrInfo vencAttr = new HnVencChnAttrInfo(
                    width, height, currentBitrate * 1L, frameRate, frameRate, iframeInterval);
            return HiCastUtil.setAttr(vencAttr);
        }
        return true;
    }

    /**
     * Scales both sides and rounds each down to a multiple of 16; for example, 1920x1080 at 0.5
     * gives 960x528, because 540 rounds down to 528. A scale that brings a side below 16 gives 0,
     * which fails without any change.
     */
    @Override
    public boolean setVideoEncoderWidthHeightByRate(double scale) {
        String prefix = "setVideoEncoderWidthHeightByRate in, rate is " + scale;
        LOG.info("TorriNia-M-EncoderVideoTv", prefix);
        int newWidth = (int) (width * scale) / 16 * 16;
        int newHeight = (int) (height * scale) / 16 * 16;
        if (newWidth <= 0 || newHeight <= 0) {
            return false;
        }
        width = newWidth;
        height = newHeight;
        if (encoderStarted) {
            HnVencChnAttrInfo vencAttr = new HnVencChnAttrInfo(
                    width, height, 1L * currentBitrate, frameRate, frameRate, iframeInterval);
            return HiCastUtil.setAttr(vencAttr);
        }
        return true;
    }

    /**
     * Adds 500000 to the current bitrate, then rounds and clamps the result. For example, 4194304
     * becomes 4694304 and then 4500000. When already at a cap of 8388608, the result clamps back
     * to the same value, so applyBitrate returns true without a call.
     */
    @Override
    public boolean setVideoEncoderDeltaBitrate() {
        String msg = "setVideoEncoderDeltaBitrate in, deltaBitrate is 500000, "
                + "CurrVideoBitrate is " + currentBitrate + ", minVideoBitrate is : "
                + minBitrate + ", maxVideoBitrate is : " + maxBitrate;
        LOG.info("TorriNia-M-EncoderVideoTv", msg);
        return applyBitrate(clampBitrate(currentBitrate + 500000));
    }
}
