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
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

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
 */
public final class CastSinkBus {
    /** The bus name of the kit's auth channel and the session name of its consultation. */
    public static final String AUTH_BUS_NAME = "com.huawei.android.zenravik+CastPlusDiscoveryModule";
    public static final String SESSION_NAME = "CastPlusSessionName";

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
        IChannelListener session = (IChannelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IChannelListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMessageReceived")) {
                        byte[] packet = (byte[]) args[1];
                        onSessionMessage((Long) args[0], Arrays.copyOfRange(packet, 16, packet.length));
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
        bus.addChannelListener(PACKAGE, SESSION_NAME, session);
    }

    /** The code the sink last showed on its screen for the phone to enter. */
    public String getShownPin() {
        return pin;
    }

    /** The run's choice: the sink's kit is not certified, so its first answer asks the phone whether to go on (policy 1). */
    public void setKitUncertified(boolean kitUncertified) {
        this.kitUncertified = kitUncertified;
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
            byte[] reply = consultResult(0);
            byte[] packet = ByteBuffer.allocate(16 + reply.length).order(ByteOrder.LITTLE_ENDIAN).putInt(PACKET_MAGIC)
                    .putInt(sequence.incrementAndGet()).putInt(0).putInt(reply.length).put(reply).array();
            StubMessage stub = new StubMessage();
            stub.setBuf(packet);
            stub.setLength(packet.length);
            bus.sendProxyMessageEx(channelId, stub, 0);
            sink.connect(ByteBuffer.wrap(port).getInt(), key);
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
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
}
