package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.keys.HwReflectUtil;
import torrinia.bitrate.RtpPacketizer;
import torrinia.bitrate.SenderQueue;
import torrinia.sender.SenderTest;
import torrinia.sender.TcpSender;

import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;

@RunWith(RobolectricTestRunner.class)
public class AudioPathTest {
    @Test
    public void capturedAudioReachesTheSinkAsEncryptedAdtsFrames() throws Exception {
        // a pass-through "AAC" codec: the PCM from the (silent) AudioRecord comes out unchanged
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new CodecConfig(24000, 24000, (in, out) -> out.put(in)));
        // The packetizer and decryptAes below get the same 16-byte key, so the body decrypts only
        // if both use it.
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 3);
        SenderQueue queue = new SenderQueue(48, null, 0.0f, false, false);
        TcpSender sender = new TcpSender(queue, false);
        AudioEncoder encoder = new AudioEncoder(null, 0, new RtpPacketizer(queue, 1, key), 1);
        // The sink socket is connected before the encoder resumes, so the first packet sent can be
        // read from it.
        try (Socket sink = SenderTest.connectTcpSender(sender)) {
            assertTrue(encoder.resumeAudioEncoder());
            byte[] packet = SenderTest.readFrame(sink);
            // Masking with 0x7F drops the top (marker) bit of the second RTP byte and leaves the
            // 7-bit payload type.
            assertEquals(97, packet[1] & 0x7F);
            // PES header after the 12-byte RTP header
            assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xC1}, Arrays.copyOfRange(packet, 12, 16));
            // Everything from byte 26 on is taken as the encrypted body: 12 RTP header bytes, then
            // 14 more header bytes starting with the start code.
            byte[] adts = HwReflectUtil.decryptAes(1, Arrays.copyOfRange(packet, 26, packet.length), key);
            assertEquals((byte) 0xFF, adts[0]);
            assertEquals((byte) 0xF9, adts[1]);
        } finally {
            // The encoder and sender are released in finally, so they are freed even when an
            // assertion fails.
            encoder.releaseAudioEncoder();
            sender.stopSend();
        }
    }
}
