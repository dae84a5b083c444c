package castsink;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a Cast+ sink (a TV or PC running the cast kit), for runs and tests on 127.0.0.1.
 * It connects to the phone's RTSP port and speaks the sink's side of the session: ANNOUNCE with
 * aes128ctr, the OPTIONS exchange, answers to GET_PARAMETER (capabilities, keep-alive) and
 * SET_PARAMETER (M4, SETUP trigger, player-control events), then SETUP and PLAY. After SETUP it
 * connects to the media port and counts the length-prefixed frames it reads, and to the
 * remote-control port when one is offered. Every message is a 4-byte big-endian length and a body;
 * after the ANNOUNCE exchange bodies are a 16-byte IV and AES-128-CTR text under the shared key.
 * The device type and subtype it announces (1 and 46, a TV, unless the run picks another, e.g. 9
 * for a TV whose encoder service the phone drives) and whether it reports RENDER_READY before
 * taking the media are the run's choice. Its soft-bus side, which hands it the port and key, is
 * {@link CastSinkBus}. The session runs over a {@link Link}: these TCP connections, or the phone's
 * MagicLink sessions on the sink's bus, which CastSinkBus hands it in MagicLink mode.
 */
public final class CastSink implements Closeable {
    /**
     * How the session travels. What comes in goes to {@link #receive} (RTSP), {@link #onMediaFrame} and
     * {@link #linkLost}.
     */
    public interface Link {
        /** Sends one RTSP message; encrypt says it goes under the key (after the ANNOUNCE exchange). */
        void sendRtsp(byte[] message, boolean encrypt) throws IOException;

        /** Takes the media and remote-control channels the phone's SETUP answer names (its Transport header). */
        void openMedia(String transport) throws IOException;

        /** Sends one remote-control message. */
        void sendRemote(byte[] message) throws IOException;

        void close();
    }

    private volatile byte[] key;
    private volatile String deviceType = "device_type 1;subtype 46;";
    private volatile boolean renderReady;
    private static final SecureRandom RANDOM = new SecureRandom();
    private final AtomicInteger cseq = new AtomicInteger(0);
    private final List<String> playerCommands = new ArrayList<>();
    private final AtomicInteger mediaFrames = new AtomicInteger(0);
    private volatile String state = "IDLE";
    private volatile boolean encrypted;
    private volatile boolean closed;
    private volatile Link link;
    private String pendingTransport;
    private int readyCseq = -1;

    public CastSink(byte[] key) {
        this.key = key.clone();
    }

    /** The type and subtype the sink announces, e.g. 1 and 46 for a TV; type 9 has the phone drive the TV's encoder service. */
    public CastSink setDeviceType(int type, int subtype) {
        deviceType = "device_type " + type + ";subtype " + subtype + ";";
        return this;
    }

    /** Whether the sink reports RENDER_READY (readyflag 1) before it takes the media; the phone's player control starts on it. */
    public CastSink setRenderReady(boolean ready) {
        renderReady = ready;
        return this;
    }

    /**
     * Connects to the source's RTSP server with the session key the consultation handed over.
     */
    public void connect(int port, byte[] sessionKey) throws IOException {
        key = sessionKey.clone();
        connect(port);
    }

    /**
     * Connects to the source's RTSP server and starts the negotiation.
     */
    public void connect(int port) throws IOException {
        SocketLink tcp = new SocketLink(port);
        connect(tcp);
        startThread(() -> {
            while (!closed) {
                receive(readFrame(tcp.rtspIn, key, encrypted));
            }
        });
    }

    /**
     * Starts the negotiation over the link.
     */
    public void connect(Link link) throws IOException {
        // A sink torn down before connects afresh.
        closed = false;
        encrypted = false;
        this.link = link;
        setState("NEGOTIATING");
        sendRequest("ANNOUNCE rtsp://localhost/torrinia1.1 RTSP/1.0", "encrypt_description: encrypt_list=aes128ctr;version=1");
    }

    /** One RTSP message from the source; an answer that cannot go out ends the session as a lost link does. */
    public void receive(byte[] message) {
        try {
            handle(parse(new String(message, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            linkLost();
        }
    }

    /** One media frame from the source. */
    public void onMediaFrame() {
        mediaFrames.incrementAndGet();
    }

    /** The link went away: a session not torn down ends as closed. */
    public void linkLost() {
        if (!closed && !"TEARDOWN".equals(state)) {
            setState("CLOSED");
        }
    }

    public boolean awaitState(String wanted, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (this) {
            while (!wanted.equals(state)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                wait(left);
            }
        }
        return true;
    }

    public String getState() {
        return state;
    }

    public int getMediaFrames() {
        return mediaFrames.get();
    }

    /**
     * The player-control JSON the source has sent (module 1003 events).
     */
    public synchronized List<String> getPlayerCommands() {
        return new ArrayList<>(playerCommands);
    }

    public void play() throws IOException {
        sendRequest("PLAY rtsp://localhost/torrinia1.1 RTSP/1.0");
    }

    public void pause() throws IOException {
        sendRequest("PAUSE rtsp://localhost/torrinia1.1 RTSP/1.0");
    }

    public void teardown() throws IOException {
        sendRequest("TEARDOWN rtsp://localhost/torrinia1.1 RTSP/1.0");
    }

    /**
     * Sends a player event (module 1003) as the sink's player would report it.
     */
    public void sendPlayerEvent(String json) throws IOException {
        sendRequest("SET_PARAMETER rtsp://localhost/torrinia1.1 RTSP/1.0", "his_trigger_method: SEND_EVENT_CHANGE",
                "module_id: 1003", "event: 0", "param: " + json);
    }

    /**
     * Sends one input event on the remote-control channel.
     */
    public void sendRemoteInput(int type, byte[] data) throws IOException {
        link.sendRemote(ByteBuffer.allocate(8 + data.length).putInt(type).putInt(data.length).put(data).array());
    }

    private void handle(Map<String, String> msg) throws IOException {
        String start = msg.get("");
        if (start.startsWith("RTSP/")) {
            onResponse(msg);
            return;
        }
        String method = start.split(" ")[0];
        switch (method) {
            case "ANNOUNCE":
                reply(msg);
                encrypted = true;
                break;
            case "OPTIONS":
                reply(msg);
                sendRequest("OPTIONS * RTSP/1.0", "Require: org.wfa.wfd1.0");
                break;
            case "GET_PARAMETER":
                if (msg.containsKey("his_version") || msg.containsKey("his_video_formats")) {
                    reply(msg, "his_version: 1.1", "his_device_type: " + deviceType,
                            "his_feature: input_feature_set=1, 101, 102, 103;",
                            "his_uibc_capability: input_category_list=GENERIC;generic_cap_list=SingleTouch, MultiTouch;",
                            "his_player_controller_capability: {\"AUDIO\":\"{\\\"1\\\":1}\",\"VIDEO\":\"{\\\"1\\\":1}\"}",
                            "his_video_formats: codecs 1;fps 30;gop 60;bitrate 4000000;width 1920;height 1080");
                } else {
                    reply(msg);
                }
                break;
            case "SET_PARAMETER":
                String trigger = msg.getOrDefault("his_trigger_method", "");
                if ("TEARDOWN".equals(trigger)) {
                    // The phone closes right after sending it, so the trigger counts before the reply.
                    setState("TEARDOWN");
                }
                reply(msg);
                if ("SETUP".equals(trigger)) {
                    sendRequest("SETUP rtsp://localhost/torrinia1.1 RTSP/1.0", "Transport: RTP/AVP/TCP;unicast");
                } else if ("PLAY".equals(trigger)) {
                    play();
                } else if ("PAUSE".equals(trigger)) {
                    pause();
                } else if ("TEARDOWN".equals(trigger)) {
                    close();
                } else if (trigger.contains("SEND_EVENT_CHANGE") && "1003".equals(msg.get("module_id"))) {
                    synchronized (this) {
                        playerCommands.add(msg.get("param"));
                        notifyAll();
                    }
                }
                break;
            case "TEARDOWN":
                reply(msg);
                setState("TEARDOWN");
                close();
                break;
            default:
                reply(msg);
                break;
        }
    }

    private void onResponse(Map<String, String> msg) throws IOException {
        String transport = msg.get("transport");
        if (transport != null && transport.contains("server_port=") && renderReady) {
            // The media waits for the phone's answer to RENDER_READY.
            pendingTransport = transport;
            sendRequest("RENDER_READY rtsp://localhost/torrinia1.1 RTSP/1.0", "readyflag: 1");
            readyCseq = cseq.get();
        } else if (transport != null && transport.contains("server_port=")) {
            openMedia(transport);
        } else if (pendingTransport != null && String.valueOf(readyCseq).equals(msg.get("cseq"))) {
            openMedia(pendingTransport);
            pendingTransport = null;
        } else if (msg.containsKey("session") && msg.getOrDefault("range", "").startsWith("npt")) {
            setState("PLAYING");
        }
    }

    private void openMedia(String transport) throws IOException {
        link.openMedia(transport);
        setState("SETUP");
    }

    private static int portOf(String transport, String name) {
        int index = transport.indexOf(name);
        if (index < 0) {
            return -1;
        }
        String rest = transport.substring(index + name.length()).split("[;\\s]")[0];
        return Integer.parseInt(rest.trim());
    }

    private synchronized void setState(String newState) {
        state = newState;
        notifyAll();
    }

    private void reply(Map<String, String> request, String... body) throws IOException {
        StringBuilder sb = new StringBuilder("RTSP/1.0 200 OK\r\nCSeq: ").append(request.getOrDefault("cseq", "0")).append("\r\n");
        appendBody(sb, body);
        send(sb.toString());
    }

    private void sendRequest(String startLine, String... body) throws IOException {
        StringBuilder sb = new StringBuilder(startLine).append("\r\nCSeq: ").append(cseq.incrementAndGet()).append("\r\n");
        appendBody(sb, body);
        send(sb.toString());
    }

    private static void appendBody(StringBuilder sb, String... body) {
        if (body.length > 0) {
            String text = String.join("\r\n", body) + "\r\n";
            sb.append("Content-Type: text/parameters\r\nContent-Length: ").append(text.length()).append("\r\n\r\n").append(text);
        } else {
            sb.append("\r\n");
        }
    }

    private synchronized void send(String text) throws IOException {
        link.sendRtsp(text.getBytes(StandardCharsets.UTF_8), encrypted);
    }

    private void writeFrame(DataOutputStream out, byte[] body, boolean encrypt) throws IOException {
        byte[] data = encrypt ? crypt(Cipher.ENCRYPT_MODE, body) : body;
        synchronized (out) {
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }
    }

    private byte[] readFrame(DataInputStream in, byte[] cipherKey, boolean decrypt) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > (1 << 24)) {
            throw new IOException("bad frame length " + length);
        }
        byte[] data = new byte[length];
        in.readFully(data);
        return decrypt && cipherKey != null ? crypt(Cipher.DECRYPT_MODE, data) : data;
    }

    private byte[] crypt(int mode, byte[] data) throws IOException {
        return crypt(mode, key, data);
    }

    /** AES-128-CTR under the key: encrypting puts a random 16-byte IV in front, decrypting takes it from there. */
    static byte[] crypt(int mode, byte[] key, byte[] data) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = new byte[16];
                RANDOM.nextBytes(iv);
                cipher.init(mode, spec, new IvParameterSpec(iv));
                byte[] text = cipher.doFinal(data);
                byte[] out = Arrays.copyOf(iv, 16 + text.length);
                System.arraycopy(text, 0, out, 16, text.length);
                return out;
            }
            cipher.init(mode, spec, new IvParameterSpec(Arrays.copyOf(data, 16)));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Splits a message into its start line (key "") and its header and body lines, keys lower-cased;
     * a line without a colon (a parameter name asked for in GET_PARAMETER) is a key with no value.
     */
    private static Map<String, String> parse(String text) {
        Map<String, String> msg = new HashMap<>();
        String[] lines = text.split("\r?\n");
        msg.put("", lines[0]);
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                msg.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ENGLISH), lines[i].substring(colon + 1).trim());
            } else if (!lines[i].trim().isEmpty()) {
                msg.put(lines[i].trim().toLowerCase(Locale.ENGLISH), "");
            }
        }
        return msg;
    }

    private interface IoLoop {
        void run() throws IOException;
    }

    private void startThread(IoLoop loop) {
        Thread thread = new Thread(() -> {
            try {
                loop.run();
            } catch (IOException e) {
                // A socket the phone closes after its TEARDOWN ends the session as torn down.
                linkLost();
            }
        }, "CastSink");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void close() {
        closed = true;
        if (link != null) {
            link.close();
        }
    }

    /**
     * The session over TCP on 127.0.0.1: the sink connects to the phone's ports, RTSP after the ANNOUNCE exchange and
     * remote control go under the key.
     */
    private final class SocketLink implements Link {
        private final List<Socket> sockets = new ArrayList<>();
        private final DataInputStream rtspIn;
        private final DataOutputStream rtspOut;
        private DataOutputStream remoteOut;

        SocketLink(int port) throws IOException {
            Socket socket = open(port);
            rtspIn = new DataInputStream(socket.getInputStream());
            rtspOut = new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public void sendRtsp(byte[] message, boolean encrypt) throws IOException {
            writeFrame(rtspOut, message, encrypt);
        }

        @Override
        public void openMedia(String transport) throws IOException {
            int remotePort = portOf(transport, "remotectl_port=");
            DataInputStream mediaIn = new DataInputStream(open(portOf(transport, "server_port=")).getInputStream());
            startThread(() -> {
                while (!closed) {
                    readFrame(mediaIn, null, false);
                    onMediaFrame();
                }
            });
            if (remotePort > 0) {
                remoteOut = new DataOutputStream(open(remotePort).getOutputStream());
            }
        }

        @Override
        public void sendRemote(byte[] message) throws IOException {
            if (remoteOut == null) {
                throw new IOException("no remote control channel");
            }
            writeFrame(remoteOut, message, true);
        }

        private synchronized Socket open(int port) throws IOException {
            Socket socket = new Socket("127.0.0.1", port);
            sockets.add(socket);
            return socket;
        }

        @Override
        public synchronized void close() {
            for (Socket socket : sockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }
    }
}
