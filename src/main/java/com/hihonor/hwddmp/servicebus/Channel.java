package com.hihonor.hwddmp.servicebus;

import android.content.Context;

import app.keys.HwReflectUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import session.SessionImpl;

/**
 * Base of the data-bus channels. The bus hands a channel over with its properties as a JSON
 * string (the bus names at both ends, the peer device, group, route type, bus version, whether it
 * replaces the channel of a reconnecting session and whether frames carry a priority slice head);
 * the base keeps them, frames outgoing data with the 16-byte Packet head and hands each received
 * packet to the session by its flags.
 */
public abstract class Channel implements IChannel {
    private static final String TAG = "Channel";

    private Context context;
    private boolean serverSide;
    private byte[] sessionKey;
    private String channelProp;
    private boolean forST;
    private int sessionType;
    private String myBusName = "";
    private String peerBusName = "";
    private String peerDeviceId = "";
    private String groupId = "";
    private int routeType;
    private int busVersion;
    private boolean reconnect;
    private boolean priority;
    private final AtomicInteger sendSeq = new AtomicInteger();

    /** The bus's connection status of this channel; a channel the bus does not track has none. */
    public long[] getConnectionStatus() {
        return new long[0];
    }

    /** Channels without a lease take none: -1. */
    public int leaseTimerSeconds(int timeSeconds) {
        return -1;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public boolean isServerSide() {
        return serverSide;
    }

    public void setServerSide(boolean serverSide) {
        this.serverSide = serverSide;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    /** Wipes the key so it does not outlive the channel. */
    public void clearSessionKey() {
        if (sessionKey != null) {
            Arrays.fill(sessionKey, (byte) 0);
            sessionKey = null;
        }
    }

    /** A closed channel starts its packet numbering anew. */
    public void clearWaitQueue() {
        sendSeq.set(0);
    }

    public String getChannelProp() {
        return channelProp;
    }

    public void setChannelProp(String channelProp) {
        this.channelProp = channelProp;
        if (channelProp == null || channelProp.isEmpty()) {
            return;
        }
        try {
            JSONObject prop = new JSONObject(channelProp);
            myBusName = prop.optString("myBusName", "");
            peerBusName = prop.optString("peerBusName", "");
            peerDeviceId = prop.optString("peerDeviceId", "");
            groupId = prop.optString("groupId", "");
            routeType = prop.optInt("routeType", 0);
            busVersion = prop.optInt("busVersion", 0);
            reconnect = prop.optBoolean("isReconnect", false);
            priority = prop.optBoolean("hasPriority", false);
        } catch (JSONException e) {
            HwReflectUtil.logError(TAG, "setChannelProp: invalid properties");
        }
    }

    @Override
    public boolean isForST() {
        return forST;
    }

    public void setIsForST(boolean forST) {
        this.forST = forST;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    @Override
    public String getMyBusName() {
        return myBusName;
    }

    @Override
    public String getPeerBusName() {
        return peerBusName;
    }

    @Override
    public String getPeerDeviceId() {
        return peerDeviceId;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public int getRouteType() {
        return routeType;
    }

    @Override
    public int getBusVersion() {
        return busVersion;
    }

    @Override
    public boolean isReconnect() {
        return reconnect;
    }

    /** Whether each frame travels in slices with a priority head. */
    public boolean hasPriority() {
        return priority;
    }

    protected static String toSecurityDeviceId(String deviceId) {
        return HwReflectUtil.maskLastTwo(deviceId);
    }

    @Override
    public int sendBytes(byte[] data) {
        return sendPacket(Packet.FLAG_BYTES, data, 1);
    }

    @Override
    public int sendVideo(byte[] data) {
        return sendPacket(Packet.FLAG_VIDEO, data, 5);
    }

    /** Frames data with the packet head and sends it; 0 on success, else negative. */
    private int sendPacket(int flags, byte[] data, int priority) {
        if (data == null || data.length == 0) {
            return -1;
        }
        ByteBuffer buf = ByteBuffer.allocate(Packet.PACKET_HEAD_SIZE + data.length).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(Packet.MAGIC_NUMBER);
        buf.putInt(sendSeq.incrementAndGet());
        buf.putInt(flags);
        buf.putInt(data.length);
        buf.put(data);
        int ret = send(buf.array(), 0, buf.capacity(), priority);
        return ret < 0 ? ret : 0;
    }

    /**
     * Hands the body of one packet, starting at offset in buf, to the session by the packet's
     * flags. Returns 0, or -1 when the body is cut short or the flags are unknown.
     */
    protected int processData(SessionImpl session, byte[] buf, int offset, Packet pkt) {
        int len = pkt.getDataLen();
        if (offset < 0 || len < 0 || len > buf.length - offset) {
            HwReflectUtil.logError(TAG, "processData: packet body cut short");
            return -1;
        }
        byte[] body = Arrays.copyOfRange(buf, offset, offset + len);
        switch (pkt.getFlags()) {
            case Packet.FLAG_BYTES:
                session.onBytesReceived(body);
                return 0;
            case Packet.FLAG_MESSAGE:
            case Packet.FLAG_ASYNC_MESSAGE:
                session.onMessageReceived(body);
                return 0;
            case Packet.FLAG_AUDIO:
                session.onAudioReceived(body);
                return 0;
            case Packet.FLAG_VIDEO:
                session.onVideoReceived(body);
                return 0;
            case Packet.FLAG_CMD:
                session.onCommandReceived(body);
                return 0;
            default:
                HwReflectUtil.logError(TAG, "processData: unknown flags " + pkt.getFlags());
                return -1;
        }
    }
}
