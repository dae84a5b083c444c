// Stand-in for the phone's system data-bus service "DdmpDataBusService" (the host's soft bus). A run registers
// one per device it plays (the phone and a sink), each under a device id, tells each where the other listens
// (addPeer), and registers the phone's one as the system service. As the soft bus does, an end with the device
// monitor reaches a peer by the node id the monitor reports for it too. Proxy channels between session servers and
// auth channels travel over TCP on 127.0.0.1 only, one connection per channel: opening one calls the
// listeners of both ends with the opened channel, each message sent arrives through the other end's
// listener, and a close on either end is reported to both. Nothing else of the bus is supplied: the other
// calls answer -1 (or nothing).
package com.hihonor.hwddmp.servicebus;

import android.os.RemoteException;

import com.hihonor.hwddmp.service.DeviceMonitorServiceStandIn;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DdmpDataBusServiceStandIn extends IDataBus.Stub {
    public static final String SERVICE_NAME = "DdmpDataBusService";

    private static final int OPEN_PROXY = 1;
    private static final int OPEN_AUTH = 2;
    private static final int DATA = 3;

    /** One open channel: its connection and which kind of listener hears of it. */
    private static final class Link {
        final long id;
        final Socket socket;
        final DataOutputStream out;
        final String sessionName;
        final boolean auth;

        Link(long id, Socket socket, String sessionName, boolean auth) throws IOException {
            this.id = id;
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
            this.sessionName = sessionName;
            this.auth = auth;
        }

        synchronized void write(int type, String a, String b, int sessionType, byte[] data, int off, int len)
                throws IOException {
            out.writeInt(type);
            out.writeUTF(a);
            out.writeUTF(b);
            out.writeInt(sessionType);
            out.writeInt(len);
            out.write(data, off, len);
            out.flush();
        }
    }

    private final String deviceId;
    private final ServerSocket server;
    private final Map<String, Integer> peerPorts = new ConcurrentHashMap<>();
    private final Map<String, IChannelListener> sessionServers = new ConcurrentHashMap<>();
    private final Map<String, IAuthChannelListener> authListeners = new ConcurrentHashMap<>();
    private final Map<Long, Link> links = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);
    private volatile DeviceMonitorServiceStandIn monitor;

    public DdmpDataBusServiceStandIn(String deviceId) throws IOException {
        this.deviceId = deviceId;
        this.server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "DataBusStandIn-" + deviceId);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The port on 127.0.0.1 this bus takes channels on. */
    public int getPort() {
        return server.getLocalPort();
    }

    /** Says that the device peerDeviceId is reached through the bus listening on 127.0.0.1:port. */
    public void addPeer(String peerDeviceId, int port) {
        peerPorts.put(peerDeviceId, port);
    }

    /** The device monitor of this end, whose node ids reach the peers too. */
    public void setDeviceMonitor(DeviceMonitorServiceStandIn monitor) {
        this.monitor = monitor;
    }

    /** Where the peer listens, known by its device id or by the node id the device monitor reports for it. */
    private Integer peerPort(String peerId) {
        Integer port = peerPorts.get(peerId);
        if (port == null && monitor != null) {
            for (Map.Entry<String, Integer> peer : peerPorts.entrySet()) {
                if (peerId.equals(monitor.getNodeId(peer.getKey()))) {
                    return peer.getValue();
                }
            }
        }
        return port;
    }

    public void shutdown() throws IOException {
        server.close();
        for (Link link : new ArrayList<>(links.values())) {
            link.socket.close();
        }
    }

    @Override
    public int addChannelListener(String pkgName, String sessionName, IChannelListener listener) {
        sessionServers.put(sessionName, listener);
        return 0;
    }

    @Override
    public int addChannelListenerNew(String pkgName, String sessionName, String reserved, IChannelListener listener) {
        return addChannelListener(pkgName, sessionName, listener);
    }

    @Override
    public int removeChannelListener(String pkgName, String sessionName) {
        boolean removed = sessionServers.remove(sessionName) != null | authListeners.remove(sessionName) != null;
        return removed ? 0 : -1;
    }

    @Override
    public long openChannelEx(String sessionName, String peerSessionName, String peerDeviceId, String groupId,
            SessionAttribute attr) {
        Integer port = peerPort(peerDeviceId);
        if (port == null || !sessionServers.containsKey(sessionName)) {
            return -1;
        }
        try {
            Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
            Link link = new Link(nextId.getAndIncrement(), socket, sessionName, false);
            links.put(link.id, link);
            byte[] id = deviceId.getBytes(StandardCharsets.UTF_8);
            link.write(OPEN_PROXY, sessionName, peerSessionName, attr.getType(), id, 0, id.length);
            startReader(link, peerSessionName, peerDeviceId, attr.getType(), false);
            return link.id;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public long openChannelExST(String sessionName, String peerSessionName, String peerDeviceId, String groupId,
            SessionAttribute attr) {
        return openChannelEx(sessionName, peerSessionName, peerDeviceId, groupId, attr);
    }

    @Override
    public int sendProxyMessageEx(long channelId, StubMessage msg, int priority) {
        Link link = links.get(channelId);
        if (link == null || link.auth) {
            return -1;
        }
        try {
            link.write(DATA, "", "", 0, msg.getBuf(), msg.getOffset(), msg.getLength());
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public int closeProxyChannel(long channelId) {
        return closeLink(channelId);
    }

    @Override
    public int addAuthChannelListenerWithBusName(String pkgName, String busName, IAuthChannelListener listener) {
        authListeners.put(busName, listener);
        return 0;
    }

    /** Opens an auth channel to the LAN address (WIFI_IP, WIFI_PORT) or the device (COAP_DEVICE_ID, DEVICE_ID) in info. */
    @Override
    public long openAuthChannel(String busName, String info, String version) {
        try {
            JSONObject json = new JSONObject(info);
            int port;
            if (json.has("WIFI_IP")) {
                if (!InetAddress.getByName(json.getString("WIFI_IP")).isLoopbackAddress()) {
                    return -1;
                }
                port = json.getInt("WIFI_PORT");
            } else {
                Integer peerPort = peerPort(json.optString("COAP_DEVICE_ID", json.optString("DEVICE_ID")));
                if (peerPort == null) {
                    return -1;
                }
                port = peerPort;
            }
            Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
            Link link = new Link(nextId.getAndIncrement(), socket, busName, true);
            links.put(link.id, link);
            link.write(OPEN_AUTH, busName, deviceId, 0, new byte[0], 0, 0);
            startReader(link, busName, null, 0, true);
            return link.id;
        } catch (JSONException | IOException e) {
            return -1;
        }
    }

    @Override
    public int sendAuthMsg(String pkgName, long channelId, byte[] msg) {
        Link link = links.get(channelId);
        if (link == null || !link.auth || msg == null) {
            return -1;
        }
        try {
            link.write(DATA, "", "", 0, msg, 0, msg.length);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public int closeAuthChannel(String pkgName, long channelId) {
        return closeLink(channelId);
    }

    private int closeLink(long channelId) {
        Link link = links.get(channelId);
        if (link == null) {
            return -1;
        }
        try {
            link.socket.close();
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> acceptChannel(socket), "DataBusStandIn-open").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The far end's opening frame names the channel: a proxy channel to one of our session servers, or an auth channel. */
    private void acceptChannel(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int type = in.readInt();
            String a = in.readUTF();
            String b = in.readUTF();
            int sessionType = in.readInt();
            byte[] openerId = new byte[in.readInt()];
            in.readFully(openerId);
            boolean auth = type == OPEN_AUTH;
            String localName = auth ? a : b;
            if (auth ? !authListeners.containsKey(localName) : !sessionServers.containsKey(localName)) {
                socket.close();
                return;
            }
            Link link = new Link(nextId.getAndIncrement(), socket, localName, auth);
            links.put(link.id, link);
            if (auth) {
                // The opener's device id comes back so both ends know whom they talk to.
                link.write(OPEN_AUTH, localName, deviceId, 0, new byte[0], 0, 0);
                authListeners.get(localName).onChannelOpened(link.id, localName, b, true);
                readLoop(link, in);
            } else {
                // Confirms the open, so the opener reports its channel only once ours exists.
                link.write(OPEN_PROXY, localName, a, sessionType, new byte[0], 0, 0);
                opened(link, a, new String(openerId, StandardCharsets.UTF_8), sessionType, true);
                readLoop(link, in);
            }
        } catch (IOException | RemoteException e) {
            closeQuietly(socket);
        }
    }

    private void startReader(Link link, String peerName, String peerDeviceId, int sessionType, boolean auth) {
        new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(link.socket.getInputStream());
                in.readInt();
                in.readUTF();
                String peerId = in.readUTF();
                in.readInt();
                in.readFully(new byte[in.readInt()]);
                if (auth) {
                    authListeners.get(link.sessionName).onChannelOpened(link.id, link.sessionName, peerId, true);
                } else {
                    opened(link, peerName, peerDeviceId, sessionType, false);
                }
                readLoop(link, in);
            } catch (IOException | RemoteException e) {
                // The far end refused the channel or went away before confirming it.
                links.remove(link.id);
                closeQuietly(link.socket);
            }
        }, "DataBusStandIn-" + link.id).start();
    }

    private void opened(Link link, String peerName, String peerDeviceId, int sessionType, boolean serverSide)
            throws RemoteException {
        StubChannel channel = new StubChannel();
        channel.setChannelId(link.id);
        channel.setServerSide(serverSide);
        channel.setSessionType(sessionType);
        try {
            channel.setChannelProp(new JSONObject().put("myBusName", link.sessionName).put("peerBusName", peerName)
                    .put("peerDeviceId", peerDeviceId).put("busVersion", 2).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sessionServers.get(link.sessionName).onProxyChannelOpened(link.id, channel);
    }

    /** Hands each message of the channel to our listener until the channel closes, then reports the close. */
    private void readLoop(Link link, DataInputStream in) throws RemoteException {
        try {
            while (true) {
                in.readInt();
                in.readUTF();
                in.readUTF();
                in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (link.auth) {
                    authListeners.get(link.sessionName).onMsgReceived(link.id, data);
                } else {
                    sessionServers.get(link.sessionName).onMessageReceived(link.id, data);
                }
            }
        } catch (IOException e) {
            closeQuietly(link.socket);
        }
        links.remove(link.id);
        if (link.auth) {
            IAuthChannelListener listener = authListeners.get(link.sessionName);
            if (listener != null) {
                listener.onChannelClosed(link.id, "closed");
            }
        } else {
            IChannelListener listener = sessionServers.get(link.sessionName);
            if (listener != null) {
                listener.onProxyChannelClosed(link.id);
            }
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    // The rest of the bus (direct, sheer, nstackx, file and third-device channels, QoE, leases and
    // connection status) is not supplied by this stand-in.

    @Override
    public int preOpenSessionParam(long uniqueId, String attrJson) {
        return 0;
    }

    @Override
    public int closeChannel(String pkgName, String busName, int routeType) {
        return -1;
    }

    @Override
    public void addUserCloseChannelId(long channelId) {
    }

    @Override
    public long[] getConnectionStatus(long channelId, boolean fastMode) {
        return new long[0];
    }

    @Override
    public String getNstackxQoEInfo(long channelId) {
        return "";
    }

    @Override
    public String getThroughPut(long channelId, int filesIdx) {
        return "";
    }

    @Override
    public int sendFile(long channelId, String path, String name, int transId) {
        return -1;
    }

    @Override
    public int sendFiles(long channelId, List paths, List names) {
        return -1;
    }

    @Override
    public int sendFilesWithFd(long channelId, List paths, List names, int flags, ArrayList fds) {
        return -1;
    }

    @Override
    public int sendMassiveFile(long channelId, List paths, List filesNum, int flags, ArrayList arr) {
        return -1;
    }

    @Override
    public int sendMessage(long channelId, byte[] data, int flags) {
        return -1;
    }

    @Override
    public int sendMessageExMLink(long channelId, MLCharacteristic characteristic, byte[] data, int flags) {
        return -1;
    }

    @Override
    public int sendNstackxMessage(long channelId, StubMessage msg) {
        return -1;
    }

    @Override
    public int sendStreamMessage(long channelId, long shmFd) {
        return -1;
    }

    @Override
    public int sendThirdDevMessage(long channelId, byte[] data, String devId) {
        return -1;
    }

    @Override
    public int setNstackxChannelLeaseTime(long channelId, int minutes) {
        return -1;
    }

    @Override
    public int nstackxLeaseSeconds(long channelId, int seconds) {
        return -1;
    }

    @Override
    public int setProxyChannelLeaseTime(long channelId, int minutes) {
        return links.containsKey(channelId) ? 0 : -1;
    }

    @Override
    public int proxyLeaseSeconds(long channelId, int seconds) {
        return links.containsKey(channelId) ? 0 : -1;
    }

    @Override
    public int closeFileChannel(FileChannel channel) {
        return -1;
    }

    @Override
    public int closeNstackxChannel(long channelId) {
        return -1;
    }

    @Override
    public int closeSheerChannel(long channelId) {
        return -1;
    }

    @Override
    public int closeThirdDevChannel(String peerDevId) {
        return -1;
    }
}
