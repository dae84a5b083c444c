/*
 * Turns encoded media frames into RTP packets and queues them for sending. The static builders
 * make the parts: buildPesPacket wraps a frame in a PES header with a 90 kHz PTS,
 * buildExpandHeader packs a StreamConfig into a 24-byte extension, and buildRtpPacket makes an RTP
 * header carrying a payload type, a timestamp and the class-wide SSRC. encrypt optionally
 * AES-encrypts a buffer with the session key. packetize splits a payload into header-prefixed
 * fragments, stamps this instance's audio or video sequence numbers and marker bits, and hands
 * each fragment to the SenderQueue as a MediaPacket.
 */
package torrinia.bitrate;

import android.os.SystemClock;

import zenravik.util.Logger;

import app.keys.HwReflectUtil;
import app.logging.LogMessages;

import com.hihonor.android.zenravik.torrinia.TorriNiaSession;

import java.security.SecureRandom;

public final class RtpPacketizer
{
    private static Logger log;
    /**
     * Written into bytes 8 to 11 of every header buildRtpPacket makes, so audio and video from
     * every packetizer instance carry the same value.
     */
    private static int ssrc;
    private byte[] mSessionKeys;
    private SenderQueue mSenderQueue;
    private int mAlgorithmId;
    /**
     * Next sequence numbers, kept separately for video and audio and stamped into bytes 2 and 3 of
     * each fragment; they start at random values below 65000 and wrap at 65000 rather than 65536.
     */
    private int mVideoSeqNum;
    private int mAudioSeqNum;

    static
    {
        // Drawn once per class load, not per instance.
        RtpPacketizer.ssrc = new SecureRandom().nextInt();
        log = Logger.getInstance();
    }

    /**
     * A null queue is only logged; packetize then builds and numbers the first fragment of each
     * payload but queues nothing.
     */
    public RtpPacketizer(final SenderQueue torriNiaSenderQueue, final int algorithmId, final byte[] sessionKeys) {
        this.mVideoSeqNum = new SecureRandom().nextInt(65000);
        this.mAudioSeqNum = new SecureRandom().nextInt(65000);
        this.mSenderQueue = null;
        RtpPacketizer.log.debug("TorriNia-M-RtpPacketizer", "RtpPacketizer");
        if (torriNiaSenderQueue != null) {
            this.mSenderQueue = torriNiaSenderQueue;
        }
        else {
            RtpPacketizer.log.error("TorriNia-M-RtpPacketizer", "ERROR : RtpPacketizer with null TorriNiaSenderQueue");
        }
        this.mAlgorithmId = algorithmId;
        // A null key is only logged; encrypt then returns null unless TorriNiaSession.isMagic is
        // set.
        if (sessionKeys != null) {
            this.mSessionKeys = sessionKeys;
            RtpPacketizer.log.debug("TorriNia-M-RtpPacketizer", "RtpDepacketizer set session key");
        }
        else {
            RtpPacketizer.log.error("TorriNia-M-RtpPacketizer", "ERROR : RtpDepacketizer with null mSessionKeys");
        }
    }

    /**
     * Builds a 12-byte RTP header, or 12 plus the extension length when extensionHeader is
     * non-empty. Example: a 24-byte extension from buildExpandHeader gives a 36-byte array whose
     * byte 0 is 0x80 | 1 << 4 = 0x90.
     */
    public static byte[] buildRtpPacket(final int streamType, final long timestampUs, final byte[] extensionHeader) {
        int packetLength = 12;
        byte extensionBit = 0;
        int length = 0;
        Label_0067: {
            // Null and empty extensions are treated alike: no extension bytes are copied and the
            // extension bit stays clear.
            if (extensionHeader == null || extensionHeader.length == 0) {
                break Label_0067;
            }
            length = extensionHeader.length;
            packetLength = 12 + length;
            extensionBit = 1;
        }
        // Bytes 2 and 3 stay zero here; packetize overwrites them with a sequence number for each
        // fragment.
        final byte[] packet = new byte[packetLength];
        // version 2, extension bit set when an extension header follows
        packet[0] = (byte)(0x80 | extensionBit << 4);
        byte payloadType = 0;
        Label_0111: {
            // Stream types 131, 27 and 15 map to payload types 98, 96 and 97; any other type
            // writes 0 into byte 1.
            switch (streamType) {
                case 131: {
                    payloadType = 98;
                    break;
                }
                case 27: {
                    payloadType = 96;
                    break;
                }
                case 15: {
                    payloadType = 97;
                    break;
                }
                default: {
                    payloadType = 0;
                    break Label_0111;
                }
            }
        }
        packet[1] = payloadType;
        // Bytes 4 to 7 take the four-byte 90 kHz timestamp; a non-positive timestampUs is replaced
        // by the current uptime inside encodeTimestamp.
        System.arraycopy(encodeTimestamp(timestampUs, 4), 0, packet, 4, 4);
        System.arraycopy(toBigEndianBytes(RtpPacketizer.ssrc, 4), 0, packet, 8, 4);
        int writtenLength = 12;
        if (length != 0) {
            System.arraycopy(extensionHeader, 0, packet, 12, length);
            writtenLength = 12 + length;
        }
        if (writtenLength != packet.length) {
            RtpPacketizer.log.debug("TorriNia-M-RtpPacketizer", "rtpPacketizer, maybe we have some error");
            return null;
        }
        return packet;
    }

    /**
     * timestamp is in microseconds; a non-positive value is replaced by the current uptime in
     * microseconds. Example: 1,000,000 µs becomes 90,000 ticks. Lengths other than 4 and 5 give
     * null.
     */
    private static byte[] encodeTimestamp(long timestamp, final int length) {
        if (timestamp <= 0L) {
            RtpPacketizer.log.debug("TorriNia-M-RtpPacketizer", "mPtsTime is illegal, use uptimeMillis");
            timestamp = SystemClock.uptimeMillis() * 1000L;
        }
        // microseconds to 90 kHz clock ticks
        timestamp = (long)(timestamp * 0.09);
        // Five-byte form: the tick count is split into groups of 3, 15 and 15 bits, each shifted
        // left one with the low bit set, and 0x20 is added to the first byte; e.g. 90,000 ticks
        // gives 21 00 05 BF 21.
        if (length == 5) {
            return new byte[] { (byte)((timestamp >> 30 & 0x7L) << 1 | 0x21L), (byte)(timestamp >> 22 & 0xFFL), (byte)((timestamp >> 15 & 0x7FL) << 1 | 0x1L), (byte)(timestamp >> 7 & 0xFFL), (byte)((timestamp & 0x7FL) << 1 | 0x1L) };
        }
        // Four-byte form keeps only the low 32 bits of the tick count, so it wraps after 2^32
        // ticks.
        if (length == 4) {
            return toBigEndianBytes((int)timestamp, 4);
        }
        return null;
    }

    /**
     * Writes the low length bytes of value, most significant first; higher bits are dropped
     * silently, e.g. 4097 in 3 bytes gives 00 10 01. Lengths outside 1 to 4 give null.
     */
    private static byte[] toBigEndianBytes(final int value, final int length) {
        switch (length) {
            default: {
                return null;
            }
            case 4: {
                final byte[] array = { 0, 0, 0, 0 };
                array[0] = (byte)(value >> 24 & 0xFF);
                array[1] = (byte)(value >> 16 & 0xFF);
                array[2] = (byte)(value >> 8 & 0xFF);
                array[3] = (byte)(value & 0xFF);
                return array;
            }
            case 3: {
                final byte[] array2 = { 0, 0, 0 };
                array2[0] = (byte)(value >> 16 & 0xFF);
                array2[1] = (byte)(value >> 8 & 0xFF);
                array2[2] = (byte)(value & 0xFF);
                return array2;
            }
            case 2: {
                final byte[] array3 = { 0, 0 };
                array3[0] = (byte)(value >> 8 & 0xFF);
                array3[1] = (byte)(value & 0xFF);
                return array3;
            }
            case 1: {
                final byte[] array4 = { 0 };
                array4[0] = (byte)(value & 0xFF);
                return array4;
            }
        }
    }

    /**
     * Prepends a 14-byte PES header: the start code prefix 00 00 01, streamId, a 16-bit length,
     * flag bytes and a five-byte PTS. Example: a 1000-byte frame gives length field 1008 and a
     * 1014-byte packet. A null frame throws; an empty one returns null.
     */
    public static byte[] buildPesPacket(final int streamId, final long ptsUs, final byte[] frame) throws IndexOutOfBoundsException {
        if (frame.length == 0) {
            RtpPacketizer.log.debug("TorriNia-M-RtpPacketizer", "esFrame is null");
            return null;
        }
        final byte[] dest = new byte[14 + frame.length];
        System.arraycopy(toBigEndianBytes(1, 3), 0, dest, 0, 3);
        dest[3] = (byte)(streamId & 0xFF);
        final int pesLength = 8 + frame.length;
        int lengthField;
        // A PES length of 65536 or more doesn't fit the 16-bit field, so 0 is written instead;
        // e.g. a 70,000-byte frame gives 70,008 and a zero field.
        if (pesLength >= 65536) {
            lengthField = 0;
        }
        else {
            lengthField = pesLength;
        }
        System.arraycopy(toBigEndianBytes(lengthField, 2), 0, dest, 4, 2);
        // Bytes 6 to 8 are fixed values; the five-byte PTS follows at bytes 9 to 13 with its
        // marker bits already set by encodeTimestamp.
        dest[6] = -124;
        dest[7] = -128;
        dest[8] = 5;
        System.arraycopy(encodeTimestamp(ptsUs, 5), 0, dest, 9, 5);
        System.arraycopy(frame, 0, dest, 14, frame.length);
        if (14 + frame.length != dest.length) {
            RtpPacketizer.log.error("TorriNia-M-RtpPacketizer", "ERROR : pesPacketizer, maybe we have some error");
            return null;
        }
        return dest;
    }

    /**
     * Builds a 24-byte extension for buildRtpPacket: fixed values in bytes 0 to 7 and 10 to 11,
     * the protocol version in 8 and 9, rotation and navigation-bar bits in 12, display mode in 13,
     * zeros in 14 and 15, width and height in 16 to 19 and all 32 bits of the buffer flags in 20
     * to 23. A null config returns null.
     */
    public static byte[] buildExpandHeader(final StreamConfig streamConfig) throws IndexOutOfBoundsException {
        if (streamConfig == null) {
            RtpPacketizer.log.debug("TorriNia-M-RtpPacketizer", "hwRtpExpandHead is null.");
            return null;
        }
        final byte[] array = new byte[24];
        System.arraycopy(toBigEndianBytes(1, 2), 0, array, 0, 2);
        System.arraycopy(toBigEndianBytes(20, 2), 0, array, 2, 2);
        System.arraycopy(toBigEndianBytes(4097, 3), 0, array, 4, 3);
        array[7] = 3;
        System.arraycopy(toBigEndianBytes(streamConfig.getProtocolVersion(), 2), 0, array, 8, 2);
        System.arraycopy(toBigEndianBytes(8, 2), 0, array, 10, 2);
        final int rotation = streamConfig.getRotation();
        final boolean hasNavigationBar = streamConfig.hasNavigationBar();
        int rotationBits = 0;
        // Rotation codes 0 to 3 go into the high nibble of byte 12 as 0x80, 0x40, 0x20 and 0x10;
        // unknown codes fall back to 0x80, the same as code 0.
        switch (rotation) {
            default: {
                LogMessages.debugConcatInt("not support rotation: .", rotation, RtpPacketizer.log, "TorriNia-M-RtpPacketizer");
                rotationBits = 128;
                break;
            }
            case 3: {
                rotationBits = 16;
                break;
            }
            case 2: {
                rotationBits = 32;
                break;
            }
            case 1: {
                rotationBits = 64;
                break;
            }
            case 0: {
                rotationBits = 128;
                break;
            }
        }
        int navigationBarBits;
        // A navigation bar sets 0x08, otherwise 0x04 is set; e.g. code 1 with a navigation bar
        // gives 0x48.
        if (hasNavigationBar) {
            navigationBarBits = 8;
        }
        else {
            navigationBarBits = 4;
        }
        array[12] = (byte)(rotationBits | navigationBarBits);
        byte displayModeBits = 0;
        // Display mode codes 1 to 4 go into the top three bits as 0x20 to 0x80; any other code leaves byte
        // 13 zero.
        switch (streamConfig.getDisplayMode()) {
            case 4: {
                displayModeBits = -128;
                break;
            }
            case 3: {
                displayModeBits = 96;
                break;
            }
            case 2: {
                displayModeBits = 64;
                break;
            }
            case 1: {
                displayModeBits = 32;
                break;
            }
        }
        array[13] = displayModeBits;
        final int width = streamConfig.getVideoWidth();
        final int height = streamConfig.getVideoHeight();
        // Width and height are cut to their low 16 bits.
        System.arraycopy(toBigEndianBytes(width, 2), 0, array, 16, 2);
        System.arraycopy(toBigEndianBytes(height, 2), 0, array, 18, 2);
        System.arraycopy(toBigEndianBytes(streamConfig.getBufferFlags(), 4), 0, array, 20, 4);
        return array;
    }

    /**
     * With TorriNiaSession.isMagic set, the input array itself is returned unencrypted. Otherwise
     * a positive mAlgorithmId and a non-null session key are required, and null is returned when
     * either is missing or when HwReflectUtil.encryptAes yields an empty array, so callers must
     * handle a null result.
     */
    public final byte[] encrypt(final byte[] array) {
        if (TorriNiaSession.isMagic) {
            return array;
        }
        if (this.mAlgorithmId <= 0 || this.mSessionKeys == null) {
            RtpPacketizer.log.error("TorriNia-M-RtpPacketizer", "ERROR : mAlgorithmId is less than 0, or session key is null");
            return null;
        }
        final byte[] aes = HwReflectUtil.encryptAes(this.mAlgorithmId, array, this.mSessionKeys);
        if (aes.length == 0) {
            RtpPacketizer.log.error("TorriNia-M-RtpPacketizer", "ERROR : encrypt fail, result empty is false");
            return null;
        }
        return aes;
    }

    /**
     * rtpHeader is copied to the front of every fragment, isVideo marks video and pesPacket is the
     * payload to split. packStartUptime is the uptime that packing started from; it is used only
     * for the cost log and captureTimestamp.
     */
    public final void packetize(final byte[] rtpHeader, final boolean isVideo, final byte[] pesPacket, final boolean isKeyFrame, final boolean isDiscardable, final long mediaCodecTimestamp, final long packStartUptime, final long dtsTimestamp, final long ptsTimestamp) throws IndexOutOfBoundsException {
        if (rtpHeader == null || rtpHeader.length == 0) {
            RtpPacketizer.log.debug("TorriNia-M-RtpPacketizer", "rtpPacketizer, rtpHeader is null ");
            return;
        }
        final int length = rtpHeader.length;
        if (pesPacket == null || pesPacket.length == 0) {
            RtpPacketizer.log.debug("TorriNia-M-RtpPacketizer", "rtpPacketizer, pesPacket is null ");
            return;
        }
        // Each fragment is capped at 65500 bytes including the header; e.g. a 36-byte header
        // leaves 65464, so a 100,000-byte PES packet becomes fragments of 65464 and 34536 bytes
        // with consecutive sequence numbers.
        final int maxRtpDataLen = 65500 - length;
        if (maxRtpDataLen <= 0) {
            RtpPacketizer.log.debug("TorriNia-M-RtpPacketizer", "rtpPacketizer, no space for payload!");
            return;
        }
        int remaining = pesPacket.length;
        int offset = 0;
        boolean isLastFragment = false;
        // Only the first fragment carries the key-frame flag; it is cleared after the first
        // hand-off to the queue.
        boolean keyFrameFlag = isKeyFrame;
        while (remaining > 0) {
            int fragmentLength;
            // With isMagic set the whole payload goes into one fragment, whatever its size.
            if (TorriNiaSession.isMagic) {
                fragmentLength = remaining;
            }
            else {
                fragmentLength = Math.min(remaining, maxRtpDataLen);
            }
            final byte[] dest = new byte[fragmentLength + length];
            System.arraycopy(rtpHeader, 0, dest, 0, length);
            // Each fragment is a fresh array holding its own copy of the header followed by the
            // next slice of the payload, starting at offset.
            System.arraycopy(pesPacket, offset, dest, length, fragmentLength);
            if (isVideo) {
                RtpPacketizer.log.verbose("TorriNia-M-RtpPacketizer", "video SequenceNumber = " + this.mVideoSeqNum);
                System.arraycopy(toBigEndianBytes(this.mVideoSeqNum, 2), 0, dest, 2, 2);
                this.mVideoSeqNum = (this.mVideoSeqNum + 1) % 65000;
            }
            else {
                RtpPacketizer.log.verbose("TorriNia-M-RtpPacketizer", "audio SequenceNumber = " + this.mAudioSeqNum);
                System.arraycopy(toBigEndianBytes(this.mAudioSeqNum, 2), 0, dest, 2, 2);
                this.mAudioSeqNum = (this.mAudioSeqNum + 1) % 65000;
            }
            // marker bit on the first audio fragment
            if (remaining == pesPacket.length && !isVideo) {
                dest[1] = (byte)(0x80 | dest[1]);
            }
            offset += fragmentLength;
            remaining -= fragmentLength;
            // marker bit on the last video fragment
            if (remaining <= 0 && isVideo) {
                dest[1] = (byte)(0x80 | dest[1]);
                // The loop ends on this iteration, so only the final fragment is flagged as last.
                isLastFragment = true;
            }
            final long uptimeMillis = SystemClock.uptimeMillis();
            // Milliseconds since packStartUptime; anything over 10 ms is logged as an error.
            final long captureTimestamp = uptimeMillis - packStartUptime;
            RtpPacketizer.log.verbose("TorriNia-M-RtpPacketizer", "pack cost: " + captureTimestamp + "media codec start timestamp " + mediaCodecTimestamp);
            if (captureTimestamp > 10L) {
                RtpPacketizer.log.error("TorriNia-M-RtpPacketizer", "NOTICE : pack cost: " + captureTimestamp);
            }
            // Without a queue the loop stops after the first fragment, which has already been
            // numbered, so the sequence counter still advances by one.
            if (this.mSenderQueue == null) {
                break;
            }
            int seqNum;
            if (isVideo) {
                seqNum = this.mVideoSeqNum;
            }
            else {
                seqNum = this.mAudioSeqNum;
            }
            // The counter was already advanced, so stepping back one modulo 65000 recovers the
            // number written into this fragment; e.g. 64999 written, counter now 0, (0 + 64999) %
            // 65000 = 64999.
            this.mSenderQueue.addPacket(new MediaPacket(dest, (seqNum + 65000 - 1) % 65000, keyFrameFlag, isLastFragment, isDiscardable, mediaCodecTimestamp, uptimeMillis, dtsTimestamp, ptsTimestamp, captureTimestamp));
            keyFrameFlag = false;
        }
    }
}
