/*
 * Captures PCM audio from an AudioRecord, encodes it to AAC with MediaCodec, wraps each encoded
 * frame in a 7-byte ADTS header, encrypts it and hands it to an RtpPacketizer with PES and RTP
 * headers. resumeAudioEncoder configures and starts the codec and launches two DispatchTask
 * threads named for the input and output loops. queueInputFrames feeds timestamped PCM into codec
 * input buffers, while dequeueOutputFrames drains encoded output through onOutputBufferAvailable
 * and encodeFrame. Both loops share the volatile running flag and the codec, and
 * suspendAudioEncoder or releaseAudioEncoder clear running to end them. When a system property
 * enables it, a dump file receives every ADTS frame before encryption.
 */
package app.audio;

import torrinia.bitrate.RtpPacketizer;

import zenravik.util.TorriNiaAuthLogger;
import zenravik.util.Logger;
import app.keys.HwReflectUtil;
import app.logging.LogMessages;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder.AudioSource;
import android.os.Process;
import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/** 音频编码器 */
public final class AudioEncoder {
    private static final String TAG_ENC_AUD = "TorriNia-M-EncoderAudio";
    private static final Logger log = Logger.getInstance();
    /**
     * Read once at class load through HwReflectUtil, defaulting to false. When true, each
     * constructor recreates the dump file and writeDump appends every ADTS frame to it.
     */
    private static final boolean dumpEnabled =
            HwReflectUtil.getSystemBoolean("debug.torrinia.media.dump", false);

    // Component
    private MediaCodec mediaCodec = null;
    /**
     * Used both to encrypt each ADTS frame and to send the packets built around it. encodeFrame
     * calls it without a null check, so the constructor must receive a non-null instance.
     */
    private RtpPacketizer encryptor = null;
    /**
     * Wraps fileOutputStream. It stays null unless dumping is enabled and the file opened; while
     * it is null, writeDump skips writing.
     */
    private BufferedOutputStream dumpStream = null;

    // Parameters
    private volatile boolean running = false;
    /**
     * Created by the first queueInputFrames run and reused across suspend and resume, since only
     * releaseAudioEncoder stops it.
     */
    private AudioRecord audioRecord = null;
    /**
     * Sized by the platform for 48000 Hz with the given channel and format codes. It sets the read
     * size, the PCM buffer length and the codec's KEY_MAX_INPUT_SIZE; a value of zero or below
     * prevents the AudioRecord from being created.
     */
    private final int minBufferSize = AudioRecord.getMinBufferSize(48000, 12, 2);
    /**
     * Uptime in microseconds taken at each resume. encodeFrame subtracts it so the RTP time counts
     * from the latest resume.
     */
    private long baseTimeUs = -1;
    /**
     * Allocated with minBufferSize bytes when the AudioRecord is made, and reused for every read.
     */
    private byte[] pcmBuffer;
    private FileOutputStream fileOutputStream = null;
    /**
     * Running capture timestamp in microseconds on the elapsedRealtime clock. -1 means the next
     * read sets it from the clock, which each resume forces.
     */
    private long lastPresentationTimeUs = -1;
    /**
     * True once all-zero input has lasted over 30 seconds. While true, all-zero frames are dropped
     * and RTP packets carry the one-byte extension from getSilentFrame.
     */
    private boolean silent = false;
    /**
     * Clock time in microseconds of the first all-zero frame in the current zero run, or -1 after
     * any non-zero frame.
     */
    private long silentStartTimeUs = -1;

    /**
     * Optionally opens the dump file, then stores the packetizer and derives the PES stream id. It
     * creates neither the codec nor the recorder; resume and the input loop do that.
     */
    public AudioEncoder(Context context, int deviceType, RtpPacketizer encryptor, int streamType) {
        String enter = "AudioEncoder Constructor in, deviceType is ";
        log.debug(TAG_ENC_AUD, LogMessages.concatWithInt(enter, deviceType));

        // A null context skips dumping, because the file lives in the app's files directory.
        if (context != null && dumpEnabled) {
            try {
                File dumpFile = new File(context.getFilesDir(),
                        "TorriNia_Media_Audio.es");
                // An existing file is deleted first, so each encoder starts a fresh dump.
                // IOException or SecurityException leaves dumpStream null, which disables writing
                // without failing construction.
                if (dumpFile.exists()) {
                    log.debug(TAG_ENC_AUD, "File is delete : " + dumpFile.delete());
                }
                log.debug(TAG_ENC_AUD, "New file is create : " + dumpFile.createNewFile());

                fileOutputStream = new FileOutputStream(dumpFile);
                dumpStream = new BufferedOutputStream(fileOutputStream);
            } catch (IOException | SecurityException e) {
                log.error(TAG_ENC_AUD, "ERROR : TorriNia AudioDump " +
                        "Exception : " + e.toString());
            }
        }

        String deviceTypeStr = "mDeviceType is ";
        LogMessages.debugConcatInt(deviceTypeStr, deviceType, log, TAG_ENC_AUD);

        this.encryptor = encryptor;
        // Stream ids start at 192, and only sums above 223 are replaced. For example, streamType 5
        // gives 197, while streamType 40 gives 232 and falls back to 192.
        int tempStreamId = 192 + streamType;
        if (tempStreamId > 223) {
            log.error(TAG_ENC_AUD, "ERROR : Audio StreamId is : " + tempStreamId +
                    ", so we use " + 192);
            streamId = 192;
        } else {
            this.streamId = tempStreamId;
        }

        log.debug(TAG_ENC_AUD, "AudioEncoder Constructor out");
    }

    /**
     * Final and assigned exactly once, in one of the constructor's two branches; passed to
     * buildPesPacket for every frame.
     */
    private final int streamId;

    /**
     * Debug counter of dumped frames, advanced only while debug logging is on.
     */
    private int dumpCount = 1;

    // 重启编码后需要清零的帧数
    private int pendingZeroFrames = 0;

    /**
     * Input loop: prepares the recorder if needed, then reads PCM, timestamps it, applies silence
     * handling and queues it into the codec. It stops when running is cleared, the codec or
     * recorder is null, or a queue call throws.
     */
    public static void queueInputFrames(AudioEncoder encoder) {
        try {
            // A failure to raise priority is only logged; the loop still runs at the default
            // priority.
            Process.setThreadPriority(-14);
        } catch (IllegalArgumentException | SecurityException e) {
            log.error(TAG_ENC_AUD, "ERROR : setThreadPriority " +
                    "Exception : " + e.toString());
        }

        // Always false here, so the recorder uses REMOTE_SUBMIX rather than MIC.
        boolean isRecordMic = false;
        AudioRecord tempAudioRecord = encoder.audioRecord;
        int tempMinBufferSize = encoder.minBufferSize;
        // A recorder left from an earlier run is reused. A new one is made only when there is none
        // or it never initialized.
        if (tempAudioRecord == null || tempAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            log.info(TAG_ENC_AUD, "prepareAudioEncoder in, isRecordMic : " + isRecordMic);
            // 若没有准备完AudioRecord，这里再准备
            if (tempMinBufferSize <= 0) {
                String invalidParam = "ERROR : prepareAudioEncoder with Invalid parameter, ";
                invalidParam += "mMinBufferSize is " + tempMinBufferSize;
                invalidParam += ", sampleRateInHz is " + 48000;
                invalidParam += ", channelConfig is " + 12;
                invalidParam += ", audioFormat is " + 2;
                log.error(TAG_ENC_AUD, invalidParam);
            } else {
                try {
                    encoder.audioRecord = new AudioRecord(
                            isRecordMic ? AudioSource.MIC : AudioSource.REMOTE_SUBMIX,
                            48000, 12,
                            2, tempMinBufferSize);
                    String callCta = "本地录音";
                    TorriNiaAuthLogger.printCtaLog(TAG_ENC_AUD, "prepareAudioEncoder", callCta);
                    // Recording starts before pcmBuffer is allocated. An exception from the
                    // constructor leaves audioRecord null, so the loop does not run.
                    encoder.audioRecord.startRecording();

                    encoder.pcmBuffer = new byte[tempMinBufferSize];
                    log.info(TAG_ENC_AUD, "prepareAudioEncoder out");
                } catch (IllegalArgumentException | IllegalStateException |
                        MediaCodec.CryptoException | SecurityException e) {
                    log.error(TAG_ENC_AUD, "ERROR : prepareAudioEncoder Exception : " +
                            e.toString());
                }
            }
        }

        log.error(TAG_ENC_AUD, "queueInputFrame in");

        // All three conditions are rechecked on each pass. Because running is volatile, clearing
        // it from another thread ends the loop after the current read and queue step.
        while (encoder.running && encoder.mediaCodec != null && encoder.audioRecord != null) {
            int bufferedLen = encoder.audioRecord.read(encoder.pcmBuffer, 0, tempMinBufferSize);
            // Zero or negative reads, including error codes, are logged and retried after 5 ms
            // without touching the timestamps.
            if (bufferedLen <= 0) {
                String audioRecordRead = "ERROR : AudioRecord read returns : ";
                LogMessages.errorConcatInt(audioRecordRead, bufferedLen, log, TAG_ENC_AUD);
                try {
                    Thread.sleep(5);
                    continue;
                } catch (InterruptedException | IllegalArgumentException e) {
                    log.error(TAG_ENC_AUD, "ERROR : queueInputFrame sleep " +
                            "Exception : " + e.toString());
                    continue;
                }
            }

            // 重启编码后的前几帧置为全0
            if (encoder.pcmBuffer != null && encoder.pcmBuffer.length > 0) {
                if (encoder.pendingZeroFrames > 0) {
                    Arrays.fill(encoder.pcmBuffer, (byte) 0);
                    encoder.pendingZeroFrames--;
                }
            } else {
                continue;
            }

            // Duration of the read in microseconds is bufferedLen * 1000000 / 48000 / 4, so a
            // 3840-byte read gives 20000 µs. Casting to long before multiplying avoids int
            // overflow and keeps precision before the divisions.
            long presentationTimeUs = (long)bufferedLen *
                    1000000L /
                    48000 /
                    4;
            // The first frame after resume is stamped with the current clock minus its own
            // duration, so the stamp marks when the buffer began. Later frames add their duration
            // to the previous stamp, for example 20000 µs apart for 3840-byte reads.
            if (encoder.lastPresentationTimeUs < 0) {
                encoder.lastPresentationTimeUs =
                        SystemClock.elapsedRealtimeNanos() / 1000;
                // The subtraction is skipped only if the clock is smaller than the duration, which
                // keeps the stamp non-negative.
                if (encoder.lastPresentationTimeUs >= presentationTimeUs) {
                    encoder.lastPresentationTimeUs -= presentationTimeUs;
                }
            } else {
                encoder.lastPresentationTimeUs += presentationTimeUs;
            }
            // Scans for any non-zero byte; the first one found ends the scan.
            boolean isAllZero = true;
            for (byte b : encoder.pcmBuffer) {
                if (b != 0) {
                    isAllZero = false;
                    break;
                }
            }
            // Zero frames are still sent until silent mode begins. The first zero frame records
            // silentStartTimeUs, and once now minus that start exceeds 30000000 µs, silent becomes
            // true. The frame that switches the mode is still sent; only later zero frames are
            // dropped.
            boolean discardFrame = isAllZero;
            // 只有进入静音模式后才丢弃全0帧
            if (isAllZero) {
                if (!encoder.silent) {
                    long nowTimeUs =
                            SystemClock.elapsedRealtimeNanos() / 1000;
                    if (encoder.silentStartTimeUs < 0) {
                        encoder.silentStartTimeUs = nowTimeUs;
                    }
                    if (nowTimeUs - encoder.silentStartTimeUs >
                            30000000L) {
                        encoder.silent = true;
                        log.error(TAG_ENC_AUD,
                                "audio in silent mode now");
                    }
                    discardFrame = false;
                }
            } else {
                // Leaving silent mode re-anchors the timestamp to the clock minus this frame's
                // duration. Dropped frames therefore leave a real time gap, instead of stamps that
                // continue from before the silence.
                if (encoder.silent) {
                    log.error(TAG_ENC_AUD,
                            "audio no longer in silent mode");
                    encoder.silent = false;
                    encoder.lastPresentationTimeUs =
                            SystemClock.elapsedRealtimeNanos() / 1000 -
                                    presentationTimeUs;
                }
                // Any non-zero frame ends the zero run, so a later run must again last 30 seconds
                // before frames are dropped.
                encoder.silentStartTimeUs = -1;
            }

            if (!discardFrame) {
                try {
                    // Waits up to 5000 µs for an input buffer. If none is free, this frame is lost
                    // rather than kept for the next pass.
                    final int index = encoder.mediaCodec.dequeueInputBuffer(
                            5000L);
                    if (index >= 0) {
                        final ByteBuffer buffer = encoder.mediaCodec.getInputBuffer(index);
                        // A null buffer is still returned to the codec as an empty input, so the
                        // index is not held.
                        if (buffer == null) {
                            log.error(TAG_ENC_AUD,
                                    "ERROR : queueInputFrame, inputBuffer is null");
                            encoder.mediaCodec.queueInputBuffer(index,
                                    0, 0, 0, 0);
                        } else {
                            // The full pcmBuffer length is copied and queued with the current
                            // running stamp and no flags.
                            buffer.put(encoder.pcmBuffer, 0,
                                    encoder.pcmBuffer.length);
                            String queueInputBuffer = "queueInputBuffer before, ";
                            queueInputBuffer += "index : " + index;
                            queueInputBuffer += ", Acts : " + encoder.lastPresentationTimeUs;
                            queueInputBuffer += ", Audio Frame Length is " + encoder.pcmBuffer.length;
                            log.verbose(TAG_ENC_AUD, queueInputBuffer);
                            encoder.mediaCodec.queueInputBuffer(index, 0,
                                    encoder.pcmBuffer.length,
                                    encoder.lastPresentationTimeUs, 0);
                        }
                    } else {
                        log.verbose(TAG_ENC_AUD, "Notice : unable to dequeueInputBuffer");
                    }
                } catch (IllegalStateException | MediaCodec.CryptoException e) {
                    // Codec state errors, such as the codec being stopped by another thread, end
                    // the loop at once rather than retrying.
                    log.error(TAG_ENC_AUD, "ERROR : queueInputFrame " +
                            "Exception : " + e.toString());
                    // 队列操作异常直接退出
                    break;
                }
            }
        }

        // 下次启动时前几帧置为全0
        encoder.pendingZeroFrames = 5;

        log.error(TAG_ENC_AUD, "queueInputFrame out");
    }

    /**
     * Output loop: polls the codec every 5000 µs for encoded buffers while running is set and the
     * codec exists. It passes each buffer to onOutputBufferAvailable and logs format changes.
     * Unlike the input loop, it logs codec exceptions and keeps looping, ending only when running
     * is cleared.
     */
    public static void dequeueOutputFrames(AudioEncoder encoder) {
        try {
            Process.setThreadPriority(-14);
        } catch (IllegalArgumentException | SecurityException e) {
            log.error(TAG_ENC_AUD, "ERROR : setThreadPriority " +
                    "Exception : " + e.toString());
        }

        log.error(TAG_ENC_AUD, "dequeueOutputFrame in");

        while (encoder.running && encoder.mediaCodec != null) {
            try {
                final MediaCodec.BufferInfo info =
                        new MediaCodec.BufferInfo();
                final int index = encoder.mediaCodec.dequeueOutputBuffer(
                        info, 5000L);
                // presentationTimeUs comes from the elapsedRealtime-based input stamps, so this is
                // the milliseconds from capture start to dequeue. A stamp of 5000000000 µs read at
                // 5000040 ms gives 40, which exceeds 15 and is logged as a notice.
                long encodeCost = SystemClock.elapsedRealtime() -
                        info.presentationTimeUs / 1000;
                log.verbose(TAG_ENC_AUD, "mediaCodec cost: " + encodeCost);
                if (encodeCost > 15) {
                    log.error(TAG_ENC_AUD, "NOTICE : mediaCodec cost: " +
                            encodeCost);
                }

                // Other negative results, including the timeout, are only logged at verbose level.
                if (index >= 0) {
                    // push results
                    encoder.onOutputBufferAvailable(index, info, encodeCost);
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    onOutputFormatChanged(encoder.mediaCodec.getOutputFormat());
                } else {
                    log.verbose(TAG_ENC_AUD, "Notice : unable to dequeueOutputBuffer");
                }
            } catch (IllegalStateException | MediaCodec.CryptoException e) {
                log.error(TAG_ENC_AUD, "ERROR : dequeueOutputFrame MediaCodec " +
                        "Exception : " + e.toString());
            }
        }

        log.error(TAG_ENC_AUD, "dequeueOutputFrame out");
    }

    /**
     * Writes and flushes each frame at once, so the file holds every frame written so far. IO
     * errors are logged, and the frame still goes on to encryption.
     */
    private void writeDump(byte[] esData) {
        try {
            // save data into local dump file
            OutputStream stream = dumpStream;
            if (stream != null) {
                stream.write(esData);
                dumpStream.flush();
            }
            if (Logger.debugEnabled) {
                log.verbose(TAG_ENC_AUD, "doAudioDump, num = " + dumpCount);
                // dumpCount在调测时留作标志使用，防止达到整型数据的最大值导致发生翻转行为
                if (dumpCount < Integer.MAX_VALUE) {
                    dumpCount++;
                } else {
                    log.verbose(TAG_ENC_AUD, "doAudioDump reaches the maximum value");
                    dumpCount = 1;
                }
            }
        } catch (IOException e) {
            LogMessages.errorIoException(e, new StringBuilder("ERROR : TorriNia Media Dump IOException : "),
                    log, TAG_ENC_AUD);
        }
    }

    /**
     * The finally block returns the output buffer to the codec whether or not encodeFrame
     * finished, so one bad frame cannot keep the codec's output buffers held.
     */
    private void onOutputBufferAvailable(int index, MediaCodec.BufferInfo info, long encodeCost) {
        if (mediaCodec == null) {
            log.error(TAG_ENC_AUD, "ERROR : doOutputBufferAvailable MediaCodec is null!");
            return;
        }

        try {
            final ByteBuffer encodeData = mediaCodec.getOutputBuffer(index);
            if (encodeData == null) {
                log.error(TAG_ENC_AUD, "ERROR : encodeToAudioTrack, encodeData " +
                        "or bufferInfo is null!");
            } else {
                encodeFrame(encodeData, info, encodeCost);
            }
        } catch (IllegalStateException e) {
            log.error(TAG_ENC_AUD, "ERROR : onOutputBufferAvailable " +
                    "IllegalStateException : " + e.toString());
        } finally {
            try {
                mediaCodec.releaseOutputBuffer(index, false);
                log.verbose(TAG_ENC_AUD, "releaseOutputBuffer, index : " + index);
            } catch (IllegalStateException e2) {
                log.error(TAG_ENC_AUD, "ERROR : onOutputBufferAvailable " +
                        "IllegalStateException : " + e2.toString());
            }
        }
    }

    /**
     * Turns one encoded buffer into an ADTS frame, dumps it, encrypts it and packetizes it with
     * PES and RTP headers. Codec config buffers and empty buffers are skipped.
     */
    private void encodeFrame(ByteBuffer encodeData, MediaCodec.BufferInfo info, long encodeCost) {
        // Codec config data is not sent; setting size to 0 routes it to the early return below.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            log.error(TAG_ENC_AUD, "ERROR : ignoring BUFFER_FLAG_CODEC_CONFIG");
            info.size = 0;
        }
        if (info.size == 0) {
            return;
        }

        try {
            ((Buffer) encodeData).position(info.offset);
            ((Buffer) encodeData).limit(info.offset + info.size);

            // The length written into the header counts the 7 header bytes plus the payload, so a
            // 393-byte payload gives 400.
            int protocolPacketLen = 7 + info.size;
            byte[] protocolPacket = new byte[protocolPacketLen];
            System.arraycopy(adtsHeader(protocolPacketLen), 0,
                    protocolPacket, 0,
                    7);
            // The position and limit set above bound the read to this frame's bytes. A size larger
            // than the remaining data raises BufferUnderflowException, which the catch below logs.
            encodeData.get(protocolPacket, 7,
                    info.size);

            writeDump(protocolPacket);

            // encryption
            long encryptionStartTime = SystemClock.uptimeMillis();
            byte[] output = encryptor.encrypt(protocolPacket);
            // A null result drops the frame without packetizing it.
            if (output == null) {
                log.error(TAG_ENC_AUD, "ERROR : encrypt es frame error");
                return;
            }
            long encryptionTime = SystemClock.uptimeMillis() - encryptionStartTime;

            String mediaStr = "encryption cost: ";
            mediaStr += encryptionTime;
            mediaStr += " frame length is " + protocolPacketLen;
            mediaStr += ", after encryption frame length is " + output.length;
            mediaStr += ", frame presentationTimeUs is " + info.presentationTimeUs;
            log.verbose(TAG_ENC_AUD, mediaStr);

            if (encryptionTime > 5) {
                mediaStr = "NOTICE : encryption cost: ";
                mediaStr += encryptionTime;
                mediaStr += " length is " + output.length;
                log.error(TAG_ENC_AUD, mediaStr);
            }
            // pes and rtp header
            encryptionStartTime *= 1000;
            // encryptionStartTime held uptime in ms. After scaling to µs and subtracting
            // baseTimeUs, it holds microseconds since the last resume and serves as the RTP time:
            // uptime 10500 ms with baseTimeUs 10000000 gives 500000.
            encryptionStartTime -= baseTimeUs;
            long packStartTime = SystemClock.uptimeMillis();
            // The PES time uses the codec's presentation time, while the RTP time uses the
            // resume-relative encryption start, so the two run on different clocks.
            byte[] pesBuffer = RtpPacketizer.buildPesPacket(streamId, info.presentationTimeUs, output);
            // getSilentFrame adds a one-byte extension only while silent mode is on.
            byte[] rtpBuffer = RtpPacketizer.buildRtpPacket(15, encryptionStartTime, getSilentFrame());
            encryptor.packetize(rtpBuffer, false, pesBuffer, false,
                    true, SystemClock.elapsedRealtime() - encodeCost,
                    packStartTime, encodeCost, encryptionTime);

            // Total time from the capture stamp to the hand-off, logged as a notice above 30 ms.
            long cost = SystemClock.elapsedRealtime() - info.presentationTimeUs / 1000;
            log.verbose(TAG_ENC_AUD, "mediaCodec encryption and pack cost: " + cost);
            if (cost > 30) {
                log.error(TAG_ENC_AUD, "NOTICE : mediaCodec encryption and " +
                        "pack cost: " + cost);
            }
        } catch (IllegalArgumentException | BufferUnderflowException | IndexOutOfBoundsException |
                ArrayStoreException e) {
            log.error(TAG_ENC_AUD, "ERROR : encodeToAudioTrack, Exception : " +
                    e.toString());
        }
    }

    /** 生成ADTS文件头 */
    private static byte[] adtsHeader(int packetLen) {
        // Packs a 7-byte header whose 13-bit frame length is split over bytes 3 to 5: packetLen >>
        // 11 goes into the low bits of byte 3, bits 10 to 3 into byte 4, and bits 2 to 0 into the
        // top of byte 5. For 400, byte 4 is 50 and byte 5 is 31. The fixed fields give 76 for byte
        // 2 and 128 for byte 3.
        byte[] adtsHeader = new byte[7];
        int profile = 2;
        int freqIdx = 3;
        int chanCfg = 2;
        // fill in ADTS data
        adtsHeader[0] = (byte) 0xFF;
        adtsHeader[1] = (byte) 0xF9;
        adtsHeader[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) +
                (chanCfg >> 2));
        adtsHeader[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        adtsHeader[4] = (byte) ((packetLen & 0x7FF) >> 3);
        adtsHeader[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        adtsHeader[6] = (byte) 0xFC;

        return adtsHeader;
    }

    /**
     * Builds the AAC encoder format at 48000 Hz, 2 channels and 128000 bit/s, with the maximum
     * input size matching one PCM read of minBufferSize bytes.
     */
    private MediaFormat getAudioMediaFormat() {
        log.debug(TAG_ENC_AUD, "getAudioMediaFormat in");
        MediaFormat audioMediaFormat = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC,
                48000,
                2);
        audioMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                2);
        audioMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE,
                128000);
        audioMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, minBufferSize);

        String out = "getAudioMediaFormat out, MediaFormat is : ";
        out += audioMediaFormat.toString();
        log.debug(TAG_ENC_AUD, out);
        return audioMediaFormat;
    }

    /**
     * Returns null when not silent; otherwise it returns a new one-byte array holding 1 and logs
     * the call.
     */
    private byte[] getSilentFrame() {
        byte[] extraData = null;
        if (silent) {
            log.error(TAG_ENC_AUD, "audio silent expand");
            extraData = new byte[1];
            extraData[0] = 1;
        }

        return extraData;
    }

    private static void onOutputFormatChanged(MediaFormat newFormat) {
        if (newFormat == null) {
            log.error(TAG_ENC_AUD, "ERROR : mediaCodecOutputFormatChanged, but newFormat is null");
            return;
        }
        String chgFormat = "onOutputFormatChanged : ";
        chgFormat += newFormat.toString();
        log.error(TAG_ENC_AUD, chgFormat);
    }

    /**
     * Clears running before stopping, so both loops end at their next condition check. A loop
     * already inside a codec call then gets IllegalStateException: the input loop exits on it and
     * the output loop logs it. mediaCodec is left non-null after release.
     */
    private void stopMediaCodec() {
        log.error(TAG_ENC_AUD, "stopMediaCodec in");
        running = false;
        try {
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
            } else {
                log.error(TAG_ENC_AUD, "ERROR : stopMediaCodec, but MediaCodec is null");
            }
        } catch (IllegalStateException e2) {
            log.error(TAG_ENC_AUD, "ERROR : stop IllegalStateException : " +
                    e2.toString());
        }
    }

    /**
     * Full teardown: stops and releases the recorder, then the codec, then closes the buffered
     * dump stream before the file stream beneath it. A failure in one step is logged and does not
     * stop the next.
     */
    public final void releaseAudioEncoder() {
        log.info(TAG_ENC_AUD, "releaseAudioEncoder in");

        // stop record
        try {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
            } else {
                log.error(TAG_ENC_AUD, "ERROR : releaseAudioEncoder in, but " +
                        "AudioRecord is null!");
            }
        } catch (IllegalStateException e) {
            log.error(TAG_ENC_AUD, "ERROR : releaseAudioEncoder IllegalStateException : " +
                    e.toString());
        }

        stopMediaCodec();

        // close local stream
        try {
            if (dumpStream != null) {
                dumpStream.close();
            }
        } catch (IOException e1) {
            LogMessages.errorIoException(e1,
                    new StringBuilder("ERROR : releaseAudioEncoder TorriNiaAudioDumpStream IOException : "),
                    log, TAG_ENC_AUD);
        }

        try {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        } catch (IOException e2) {
            LogMessages.errorIoException(e2,
                    new StringBuilder("ERROR : releaseAudioEncoder OutputStream IOException : "),
                    log, TAG_ENC_AUD);
        }
    }

    /**
     * Creates, configures and starts a new AAC encoder, resets the timing bases and starts the two
     * worker threads. Returns false if the codec could not be created.
     */
    public final boolean resumeAudioEncoder() {
        log.info(TAG_ENC_AUD, "resumeAudioEncoder in");

        try {
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat audioMediaFormat = getAudioMediaFormat();
            mediaCodec.configure(audioMediaFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
        } catch (IOException e) {
            // Only IOException from creation is caught here. running is still set below when the
            // codec is null, but no thread is started.
            mediaCodec = null;
            LogMessages.errorIoException(e, new StringBuilder("ERROR : create MediaCodec Exception : "),
                    log, TAG_ENC_AUD);
        }

        baseTimeUs = 1000 * SystemClock.uptimeMillis();
        // Makes the input loop re-anchor its stamps to the clock on its next read.
        lastPresentationTimeUs = -1;

        // running is set before the threads start, so their loop conditions hold on entry.
        running = true;

        if (mediaCodec != null) {
            Thread queueInputFrameThread = new Thread(new DispatchTask(0, this),
                    "AudioQueueInputFrame");
            queueInputFrameThread.start();

            Thread dequeueOutputFrameThread = new Thread(new DispatchTask(1, this),
                    "AudioDequeueOutputFrame");
            dequeueOutputFrameThread.start();

            return true;
        } else {
            log.error(TAG_ENC_AUD, "ERROR : resumeAudioEncoder, but MediaCodec is null");
            return false;
        }
    }

    /**
     * Stops the codec but leaves the recorder and dump stream in place, so a later resume reuses
     * the same AudioRecord.
     */
    public final void suspendAudioEncoder() {
        log.info(TAG_ENC_AUD, "suspendAudioEncoder in");
        running = false;
        stopMediaCodec();
    }
}
