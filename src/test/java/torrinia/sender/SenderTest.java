/*
 * Runs the TCP sending path on loopback, with a plain socket as the sink that reads each [4-byte
 * length][payload] frame as readFrame does. Packets go in through a SenderQueue, either straight
 * from the test or through RtpPacketizer, and come out of TcpSender or SenderManager.
 * connectTcpSender wires a Listener, asks the sender for its port, connects and waits for
 * onConnected before startSend. The tests check the wire format (RTP fragments, encrypted PES, an
 * inner length for some stream types), track matching by source port, and the bitrate decisions
 * BitrateFpsManager takes from queue state.
 */
package torrinia.sender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.keys.HwReflectUtil;
import torrinia.bitrate.BitrateFpsManager;
import torrinia.bitrate.SenderCallback;
import torrinia.bitrate.MediaPacket;
import torrinia.bitrate.RtpPacketizer;
import torrinia.bitrate.SenderQueue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SenderTest {
    static final String LOOPBACK = "127.0.0.1";

    /** Counts connections per track and releases when all expected tracks have connected. */
    static final class Listener implements TorriNiaSender.SenderListener {
        /**
         * Starts at the number of tracks; await returns true once onConnected has run that many
         * times, whatever the type, so two connections of one type would release it too.
         */
        final CountDownLatch connected;
        Listener(int tracks) {
            connected = new CountDownLatch(tracks);
        }
        @Override public void onConnected(int type) { connected.countDown(); }
        /**
         * Failures are ignored here, so a connection that never comes shows only as the 10 s await
         * returning false.
         */
        @Override public void onFailed(int type) { }
        @Override public void onAccepting() { }
        @Override public void onSendFailed(int streamType) { }
    }

    /** Reads one [length][payload] frame as the sink does. */
    public static byte[] readFrame(Socket socket) throws IOException {
        // DataInputStream does no buffering of its own, so wrapping the socket stream anew on each
        // call loses no bytes between frames.
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // readInt takes a big-endian length; readFully then blocks until the whole payload is in,
        // throwing on end of stream or when the socket's read timeout runs out.
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return frame;
    }

    /** Opens a TcpSender on loopback, connects a sink and starts sending; returns the sink socket. */
    public static Socket connectTcpSender(TcpSender sender) throws Exception {
        return connectTcpSender(sender, 0);
    }

    /** As {@link #connectTcpSender(TcpSender)}, starting to send with the given stream type. */
    public static Socket connectTcpSender(TcpSender sender, int streamType) throws Exception {
        Listener listener = new Listener(1);
        sender.setListener(listener, 0);
        // setupInSource gives back the port the sink must connect to.
        int port = sender.setupInSource(LOOPBACK, 0, LOOPBACK);
        Socket sink = new Socket(LOOPBACK, port);
        // The 10 s read timeout makes readFrame fail instead of hanging when an expected frame
        // never arrives.
        sink.setSoTimeout(10000);
        // startSend runs only after the sender has reported the sink through onConnected; a false
        // await fails the test before anything is sent.
        assertTrue(listener.connected.await(10, TimeUnit.SECONDS));
        sender.startSend(streamType);
        return sink;
    }

    @Test
    public void packetizedVideoFrameArrivesAsDecryptableRtpFragments() throws Exception {
        // Sixteen bytes make an AES-128 key; the fixed seed 1 gives the same 100 KiB frame on
        // every run.
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 7);
        byte[] frame = new byte[100 * 1024];
        new Random(1).nextBytes(frame);
        SenderQueue queue = new SenderQueue(30, null, 1.0f, true, false);
        RtpPacketizer packetizer = new RtpPacketizer(queue, 1, key);
        TcpSender sender = new TcpSender(queue, false);
        try (Socket sink = connectTcpSender(sender)) {
            // The frame is encrypted before it is wrapped in PES, so only the PES payload is
            // ciphertext; the same 1000000L goes to both builders.
            byte[] pes = RtpPacketizer.buildPesPacket(0xE0, 1000000L, packetizer.encrypt(frame));
            packetizer.packetize(RtpPacketizer.buildRtpPacket(27, 1000000L, null), true, pes, true, false,
                    0L, 0L, 0L, 0L);

            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            byte[] fragment;
            int fragments = 0;
            // Each socket frame is one RTP packet; reading stops at the first one with the marker
            // bit (0x80 of byte 1) set.
            do {
                fragment = readFrame(sink);
                fragments++;
                // The top two bits of byte 0 are the RTP version, 2; the low seven bits of byte 1
                // are the payload type, 96.
                assertEquals(2, (fragment[0] & 0xC0) >> 6);
                assertEquals(96, fragment[1] & 0x7F);
                // Drops the 12-byte fixed RTP header and joins the payloads in arrival order.
                joined.write(fragment, 12, fragment.length - 12);
            } while ((fragment[1] & 0x80) == 0);
            // The 102400-byte frame, once encrypted and wrapped in PES, must split into exactly
            // two RTP packets.
            assertEquals(2, fragments);
            byte[] received = joined.toByteArray();
            // The joined payload starts with the PES start code 00 00 01 and the 0xE0 given to
            // buildPesPacket.
            assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xE0}, Arrays.copyOf(received, 4));
            // Skipping 14 bytes takes the PES header as 6 bytes of start code, stream id and
            // length, 3 of flags and header length and 5 of timestamp; the rest must decrypt back
            // to the original frame.
            assertArrayEquals(frame,
                    HwReflectUtil.decryptAes(1, Arrays.copyOfRange(received, 14, received.length), key));
        } finally {
            // Try-with-resources has already closed the sink by now; stopSend runs even when an
            // assertion failed.
            sender.stopSend();
        }
    }

    /** A sink client that connects from a fixed source port. */
    static Socket clientFrom(int sourcePort, int serverPort) throws IOException {
        Socket socket = new Socket();
        // SO_REUSEADDR is set before bind so a port closed a moment ago can be bound again as the
        // source port.
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(LOOPBACK, sourcePort));
        socket.connect(new InetSocketAddress(LOOPBACK, serverPort));
        socket.setSoTimeout(10000);
        return socket;
    }

    static MediaPacket packet(String text) {
        // keyFrame() differs from this only in the third argument and in its 8-byte zero body.
        return new MediaPacket(text.getBytes(), 0, false, true, false, 0L, 0L, 0L, 0L, 0L);
    }

    /** For device types 1001 and 1002 a frame carries its own length first, and the socket's length counts it. */
    @Test
    public void tcpFrameOfDeviceType1001CarriesItsLength() throws Exception {
        SenderQueue queue = new SenderQueue(30, null, 1.0f, true, false);
        TcpSender sender = new TcpSender(queue, false);
        try (Socket sink = connectTcpSender(sender, 1001)) {
            queue.addPacket(packet("frame-1"));
            queue.addPacket(packet("frame-2"));
            // \0\0\0\7 is a big-endian 4-byte 7, the length of frame-1, so the socket frame is 4 +
            // 7 = 11 bytes and its outer length counts the inner one.
            assertEquals("\0\0\0\7frame-1", new String(readFrame(sink)));
            assertEquals("\0\0\0\7frame-2", new String(readFrame(sink)));
        } finally {
            sender.stopSend();
        }
    }

    @Test
    public void senderManagerMatchesTracksBySourcePort() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the probe closes at once so that port can be
        // the video sink's source port and port + 1 the audio one.
        try (ServerSocket probe = new ServerSocket(0, 1, java.net.InetAddress.getByName(LOOPBACK))) {
            port = probe.getLocalPort();
        }
        SenderQueue video = new SenderQueue(30, null, 1.0f, true, false);
        SenderQueue audio = new SenderQueue(48, null, 0.0f, false, false);
        Listener listener = new Listener(2);
        SenderManager manager = new SenderManager(listener);
        // Track 0 is tied to source port port and the video queue, track 1 to port + 1 and the
        // audio queue; both clients connect to the one serverPort.
        manager.setClientConfig(0, port, video);
        manager.setClientConfig(1, port + 1, audio);
        int serverPort = manager.startServer(LOOPBACK, LOOPBACK);
        // audio connects first; the slot follows the source port, not the order
        try (Socket audioSink = clientFrom(port + 1, serverPort);
                Socket videoSink = clientFrom(port, serverPort)) {
            // Releases only after both tracks have called onConnected.
            assertTrue(listener.connected.await(10, TimeUnit.SECONDS));
            manager.startAll();
            video.addPacket(packet("video-1"));
            audio.addPacket(packet("audio-1"));
            // Each sink reads only the packet of the queue configured for its own source port.
            assertEquals("video-1", new String(readFrame(videoSink)));
            assertEquals("audio-1", new String(readFrame(audioSink)));
        } finally {
            manager.stopAll();
        }
    }

    /** Records the bitrate decisions BitrateFpsManager takes. */
    static final class Decisions implements SenderCallback {
        /**
         * raise is released by onStart, lower by onMessage; each counts down once, so further
         * calls change nothing.
         */
        final CountDownLatch raise = new CountDownLatch(1);
        final CountDownLatch lower = new CountDownLatch(1);
        @Override public void onStart() { raise.countDown(); }
        @Override public void onMessage(String message) { lower.countDown(); }
        /**
         * getState, getCount and getStatus return the same fixed values on every call.
         */
        @Override public int getState() { return 10000000; }
        @Override public void startSend(int code) { }
        @Override public int getCount() { return 3000000; }
        @Override public void onEvent(int code, String message) { }
        @Override public int getStatus() { return 5000000; }
        @Override public void onError(int code, String message) { }
        @Override public void onChanged(String name, boolean enabled) { }
    }

    static MediaPacket keyFrame() {
        return new MediaPacket(new byte[8], 0, true, true, false, 0L, 0L, 0L, 0L, 0L);
    }

    @Test
    public void videoQueueStateDrivesTheBitrateDecision() throws Exception {
        Decisions decisions = new Decisions();
        BitrateFpsManager manager = new BitrateFpsManager(RuntimeEnvironment.getApplication(), LOOPBACK, decisions, 0);
        // The manager learns of the queue only through the listener passed here.
        SenderQueue queue = new SenderQueue(30, manager.getSenderQueueListener(), 1.0f, true, false);
        // ten key frames each finding the queue drained: raise
        for (int i = 0; i < 10; i++) {
            queue.addPacket(keyFrame());
            // Taking right after adding empties the queue, so each following key frame finds it
            // drained.
            queue.takePacket();
        }
        assertTrue(decisions.raise.await(10, TimeUnit.SECONDS));
        // A count still at 1 shows onMessage was not called while the raise was being taken.
        assertEquals(1, decisions.lower.getCount());
        // above the high watermark (15 at 30 fps) each key frame counts 5 congestion events; ten lower
        for (int i = 0; i < 16; i++) {
            // Nothing is taken, so 16 packets stay queued, one past 15; the two key frames then
            // give 2 × 5 = 10 events.
            queue.addPacket(packet("p" + i));
        }
        queue.addPacket(keyFrame());
        queue.addPacket(keyFrame());
        assertTrue(decisions.lower.await(10, TimeUnit.SECONDS));
    }
}
