package castsink;

import com.hihonor.android.security.deviceauth.HwDeviceGroupManager;
import com.hihonor.hwddmp.servicebus.DdmpDataBusServiceStandIn;
import com.hihonor.hwddmp.servicebus.IAuthChannelListener;
import com.hihonor.hwddmp.servicebus.IChannelListener;
import com.hihonor.hwddmp.servicebus.StubMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;

/**
 * Stand-in for the soft-bus side of a Cast+ sink's cast kit (auth 2.0), on the sink's data bus. It takes the phone's
 * auth channel and answers its handshake with PIN-code auth: it shows a fresh six-digit code, which the device-auth
 * service binds the phone with, and tells the phone through the auth channel when the code was wrong (consultResult 1).
 * It remembers each phone it bound with a matching code; such a phone, when its handshake says it trusts the sink
 * (isGenericTrusted), is answered as trusted with no code.
 * Over the session the phone then opens it takes the consultation (the phone's RTSP port, encrypted under the session
 * key that comes with it), accepts it (consultResult 0) and has the {@link CastSink} connect to that port. Messages
 * are the kit's JSON envelopes {version, operType, data}; session packets carry the bus's 16-byte head.
 * In MagicLink mode (the run's choice) the kit also serves the phone's MagicLink sessions, under their names for a TV,
 * and dials no port: the CastSink speaks over them, RTSP in clear on the RTSP session (a length frame, then the message
 * frame, each [type, finished, bytes]), each packet on a media session counted as a media frame, remote control on the
 * REMOTE session; the RTCP reports go unread, as over TCP.
 */
public final class CastSinkBus {
    /** The bus name of the kit's auth channel and the session name of its consultation. */
    public static final String AUTH_BUS_NAME = "com.huawei.android.zenravik+CastPlusDiscoveryModule";
    public static final String SESSION_NAME = "CastPlusSessionName";

    private static final String MAGIC_LINK = "com.hihonor.zenravik.magiclink.";
    private static final String RTSP = MAGIC_LINK + "RTSP_TV";
    private static final String REMOTE = MAGIC_LINK + "REMOTE_TV";
    private static final String[] MEDIA = {MAGIC_LINK + "TCP_TV", MAGIC_LINK + "VTP_TV", MAGIC_LINK + "VTP_AUDIO_TV"};

    private static final String PACKAGE = "com.hihonor.castplus.sink";
    private static final int PACKET_MAGIC = 0xBABEFACE;

    private final DdmpDataBusServiceStandIn bus;
    private final String deviceId;
    private final String address;
    private final CastSink sink;
    private final AtomicInteger sequence = new AtomicInteger();
    private final Set<String> boundPhones = ConcurrentHashMap.newKeySet();
    private volatile long authChannel = -1;
    private volatile String authPeer;
    private volatile String pin;
    private volatile boolean kitUncertified;
    private volatile boolean magicLink;
    /** The open channels of the phone's MagicLink sessions, by session name. */
    private final Map<String, Long> magicChannels = new ConcurrentHashMap<>();
    /** By channel, the start of a bus packet that the channel's next message goes on with. */
    private final Map<Long, byte[]> partPackets = new ConcurrentHashMap<>();
    private final MagicLink sinkLink = new MagicLink();
    private volatile int rtspLength = -1;

    /** Registers the kit on the sink's bus; address is where the phone reaches the sink on the LAN. */
    public CastSinkBus(DdmpDataBusServiceStandIn bus, String deviceId, String address, CastSink sink) {
        this.bus = bus;
        this.deviceId = deviceId;
        this.address = address;
        this.sink = sink;
        bus.addAuthChannelListenerWithBusName(PACKAGE, AUTH_BUS_NAME, new IAuthChannelListener.Stub() {
            @Override
            public void onChannelOpened(long channelId, String sessionName, String peerId, boolean opened) {
                authChannel = channelId;
                authPeer = peerId;
            }

            @Override
            public void onMsgReceived(long channelId, byte[] message) {
                onAuthMessage(channelId, message);
            }

            @Override
            public void onChannelClosed(long channelId, String status) {
                authChannel = -1;
            }
        });
        serve(SESSION_NAME, this::onSessionMessage);
    }

    /**
     * A session server on the sink's bus: the body of each bus packet the phone sends goes to onPacket. A MagicLink
     * session's channel is kept while open; the RTSP one, opened, starts the sink's session over them, and closed, ends it.
     */
    private void serve(String sessionName, BiConsumer<Long, byte[]> onPacket) {
        IChannelListener listener = (IChannelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IChannelListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMessageReceived")) {
                        for (byte[] packet : packets((Long) args[0], (byte[]) args[1])) {
                            onPacket.accept((Long) args[0], packet);
                        }
                    } else if (method.getName().equals("onProxyChannelOpened") && sessionName.startsWith(MAGIC_LINK)) {
                        magicChannels.put(sessionName, (Long) args[0]);
                        if (sessionName.equals(RTSP)) {
                            try {
                                sink.connect(sinkLink);
                            } catch (IOException e) {
                                sink.linkLost();
                            }
                        }
                    } else if (method.getName().equals("onProxyChannelClosed")) {
                        partPackets.remove((Long) args[0]);
                        if (magicChannels.remove(sessionName, args[0]) && sessionName.equals(RTSP)) {
                            sink.linkLost();
                        }
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
        bus.addChannelListener(PACKAGE, sessionName, listener);
    }

    /**
     * The bodies of the bus packets complete with this message of the channel; a packet's head is its magic, sequence,
     * flags and body length (little-endian ints), and a long packet comes in several messages.
     */
    private List<byte[]> packets(long channelId, byte[] message) {
        byte[] part = partPackets.getOrDefault(channelId, new byte[0]);
        ByteBuffer data = ByteBuffer.allocate(part.length + message.length).put(part).put(message);
        data.flip().order(ByteOrder.LITTLE_ENDIAN);
        List<byte[]> packets = new ArrayList<>();
        while (data.remaining() >= 16 && data.remaining() >= 16 + data.getInt(data.position() + 12)) {
            if (data.getInt() != PACKET_MAGIC) {
                throw new IllegalStateException("not a bus packet");
            }
            data.getInt();
            data.getInt();
            byte[] body = new byte[data.getInt()];
            data.get(body);
            packets.add(body);
        }
        partPackets.put(channelId, Arrays.copyOfRange(data.array(), data.position(), data.limit()));
        return packets;
    }

    /** The phone's RTSP on its MagicLink session: a length frame (type 0), then the message frame (type 1). */
    private void onRtspFrame(long channelId, byte[] frame) {
        if (frame[0] == 0) {
            rtspLength = ByteBuffer.wrap(frame, 2, 4).getInt();
        } else if (frame.length - 2 == rtspLength) {
            sink.receive(Arrays.copyOfRange(frame, 2, frame.length));
        }
    }

    /** The code the sink last showed on its screen for the phone to enter. */
    public String getShownPin() {
        return pin;
    }

    /** The run's choice: the sink's kit is not certified, so its first answer asks the phone whether to go on (policy 1). */
    public void setKitUncertified(boolean kitUncertified) {
        this.kitUncertified = kitUncertified;
    }

    /** The run's choice: the phone casts over MagicLink, so the kit serves its MagicLink sessions and dials no port. */
    public void useMagicLink() {
        magicLink = true;
        serve(RTSP, this::onRtspFrame);
        for (String media : MEDIA) {
            serve(media, (channel, packet) -> sink.onMediaFrame());
        }
        serve(MAGIC_LINK + "RTCP_TV", (channel, packet) -> { });
        serve(REMOTE, (channel, packet) -> { });
    }

    /**
     * The phone's handshake: PIN-code auth (mode 1) with the sink's confirmation given, which asks the phone for the code;
     * a phone bound before that says it trusts the sink gets mode 1 as trusted (isGenericTrusted) and no code.
     * An uncertified kit first answers with its kit auth status, until the phone chooses to go on (kitAuthChoice 1).
     */
    private void onAuthMessage(long channelId, byte[] message) {
        JSONObject msg = parse(message);
        if (msg == null || msg.optInt("operType") != 1) {
            return;
        }
        JSONObject data = parse(msg.optString("data").getBytes(StandardCharsets.UTF_8));
        try {
            JSONObject handshake = new JSONObject().put("handshakeResult", 0);
            if (kitUncertified && (data == null || data.optInt("kitAuthChoice") != 1)) {
                bus.sendAuthMsg(PACKAGE, channelId, envelope(1, handshake.put("kitAuthStatus", 1).put("kitAuthPolicy", 1)));
                return;
            }
            String phone = authPeer;
            handshake.put("authMode", 1).put("packageName", PACKAGE).put("castpluskitVersionName", "1.0")
                    .put("productName", "Cast+ sink").put("allowedAlways", true);
            if (data != null && data.optBoolean("isGenericTrusted") && boundPhones.contains(phone)) {
                handshake.put("isGenericTrusted", true);
            } else {
                pin = String.format("%06d", new SecureRandom().nextInt(1000000));
                HwDeviceGroupManager.addPeer(address, deviceId, pin, matched -> onBindResult(phone, matched));
                handshake.put("triggerType", 0).put("isConfirmed", true);
            }
            bus.sendAuthMsg(PACKAGE, channelId, envelope(1, handshake));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The sink's side of the PIN exchange: it remembers the phone a matching code bound; a wrong code goes back to the
     * phone as consultResult 1.
     */
    private void onBindResult(String phone, boolean matched) {
        long channel = authChannel;
        if (matched) {
            boundPhones.add(phone);
        } else if (channel != -1) {
            bus.sendAuthMsg(PACKAGE, channel, consultResult(1));
        }
    }

    /** The consultation: the session key in clear, the phone's RTSP port under it; the sink accepts and connects. */
    private void onSessionMessage(long channelId, byte[] message) {
        JSONObject msg = parse(message);
        if (msg == null || msg.optInt("operType") != 3) {
            return;
        }
        try {
            JSONObject consult = new JSONObject(msg.getString("data"));
            JSONArray keyArray = consult.getJSONArray("sessionKey");
            byte[] key = new byte[keyArray.length()];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) keyArray.getInt(i);
            }
            byte[] port = CastSink.crypt(Cipher.DECRYPT_MODE, key,
                    consult.getString("port").getBytes(StandardCharsets.ISO_8859_1));
            send(channelId, consultResult(0));
            if (!magicLink) {
                sink.connect(ByteBuffer.wrap(port).getInt(), key);
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the body as one bus packet (bytes) on the channel. */
    private void send(long channelId, byte[] body) throws IOException {
        byte[] packet = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN).putInt(PACKET_MAGIC)
                .putInt(sequence.incrementAndGet()).putInt(0).putInt(body.length).put(body).array();
        StubMessage stub = new StubMessage();
        stub.setBuf(packet);
        stub.setLength(packet.length);
        if (bus.sendProxyMessageEx(channelId, stub, 0) != 0) {
            throw new IOException("channel " + channelId + " closed");
        }
    }

    private static byte[] consultResult(int result) {
        try {
            return envelope(3, new JSONObject().put("consultResult", result).put("isVirginSink", false));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] envelope(int operType, JSONObject data) throws JSONException {
        return new JSONObject().put("version", "1.0").put("operType", operType).put("data", data.toString())
                .toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject parse(byte[] message) {
        try {
            return new JSONObject(new String(message, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    /** The sink's session over the phone's MagicLink sessions: each message a [type, finished = 1, bytes] frame, in clear. */
    private final class MagicLink implements CastSink.Link {
        @Override
        public void sendRtsp(byte[] message, boolean encrypt) throws IOException {
            send(RTSP, 0, ByteBuffer.allocate(4).putInt(message.length).array());
            send(RTSP, 1, message);
        }

        /** The phone opens its media and remote-control sessions itself. */
        @Override
        public void openMedia(String transport) {
        }

        /** One packet as over TCP, its length first, in clear as the RTSP messages are. */
        @Override
        public void sendRemote(byte[] message) throws IOException {
            send(REMOTE, 1, ByteBuffer.allocate(4 + message.length).putInt(message.length).put(message).array());
        }

        private void send(String sessionName, int type, byte[] bytes) throws IOException {
            Long channel = magicChannels.get(sessionName);
            if (channel == null) {
                throw new IOException("no " + sessionName + " session");
            }
            CastSinkBus.this.send(channel, ByteBuffer.allocate(2 + bytes.length).put((byte) type).put((byte) 1).put(bytes)
                    .array());
        }

        @Override
        public void close() {
            for (Long channel : magicChannels.values()) {
                bus.closeProxyChannel(channel);
            }
        }
    }
}
