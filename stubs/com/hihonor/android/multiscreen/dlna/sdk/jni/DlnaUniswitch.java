/*
 * Stands in for the DLNA SDK's native library and its JNI bridge: a small UPnP AV control point in
 * plain Java with the bridge's calls. It searches with SSDP (M-SEARCH sent to the address in the
 * system property "dlna.ssdp.target", host:port; unset, only 127.0.0.1:1900 is searched, so a device
 * build sets it to the SSDP group 239.255.255.250:1900), reads device descriptions, calls the AVTransport,
 * RenderingControl and ConnectionManager actions over SOAP, publishes local files over HTTP on the
 * active network's address and takes RenderingControl events (GENA). Devices going up and down are
 * raised into DmcManager, volume changes into DmcListenerManager, as the native side did.
 * Whatever the init mode, it runs the control point only (the app starts DMC); DmcManager's search
 * goes through dlnaApiDmcSearchDevice. Remote-UI (rui*) calls are not offered: they answer as failed.
 */
package com.hihonor.android.multiscreen.dlna.sdk.jni;

import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.EDlnaProductType;
import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.EVersionMatching;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.BaseRemoteDevice;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.DmcListenerManager;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.DmcManager;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.RemoteDmrDevice;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.RemoteDmsDevice;
import com.hihonor.android.multiscreen.dlna.sdk.networkmanager.DlnaNetworkInfo;
import com.hihonor.android.multiscreen.dlna.sdk.networkmanager.NetworkStateReceiverManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import upnp.HttpMessage;

public class DlnaUniswitch {
    /** Setting: where searches go, "host:port". Runs and tests set it to a 127.0.0.1 address. */
    public static final String SEARCH_TARGET_SETTING = "dlna.ssdp.target";

    private static final String DEFAULT_SEARCH_TARGET = "127.0.0.1:1900";
    private static final int TIMEOUT_MS = 1500;
    private static final int SEEK_MODE_REL_TIME = 2;
    private static final String SERVICE_URN = "urn:schemas-upnp-org:service:";
    private static final String VERSION = "1.0.0-java";

    private static DlnaUniswitch instance;

    private final Map<Integer, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, Device> devicesByUdn = new ConcurrentHashMap<>();
    private final Map<String, File> published = new ConcurrentHashMap<>();
    private final AtomicInteger nextDeviceId = new AtomicInteger(1);
    private final SecureRandom random = new SecureRandom();
    private DatagramSocket ssdpSocket;
    private ServerSocket httpServer;
    private ExecutorService workers;
    private String localHost;

    /** A found device: its handle, description and service URLs by short service name. */
    private static final class Device {
        int id;
        String udn;
        final Map<String, URL[]> services = new ConcurrentHashMap<>();
    }

    public static synchronized DlnaUniswitch getInstance() {
        if (instance == null) {
            instance = new DlnaUniswitch();
        }
        return instance;
    }

    /** Starts the SSDP socket and the HTTP server on the active network's address; 0 = OK. */
    public synchronized int dlnaApiStackInit(int mode, String dbDir) {
        if (httpServer != null) {
            return 0;
        }
        DlnaNetworkInfo network = NetworkStateReceiverManager.getInstance().getNetworkInfo();
        if (network == null || network.getIpAddress() == null) {
            return -1;
        }
        try {
            localHost = network.getIpAddress();
            InetAddress address = InetAddress.getByName(localHost);
            workers = Executors.newCachedThreadPool();
            httpServer = new ServerSocket(0, 16, address);
            ssdpSocket = new DatagramSocket(0, address);
            startThread("dlna-http", httpServer, null);
            startThread("dlna-ssdp", null, ssdpSocket);
            return 0;
        } catch (IOException e) {
            dlnaApiStackDestroy();
            return -1;
        }
    }

    public synchronized int dlnaApiStackDestroy() {
        if (ssdpSocket != null) {
            ssdpSocket.close();
            ssdpSocket = null;
        }
        try {
            if (httpServer != null) {
                httpServer.close();
            }
        } catch (IOException e) {
            return -1;
        } finally {
            httpServer = null;
        }
        if (workers != null) {
            workers.shutdownNow();
            workers = null;
        }
        devices.clear();
        devicesByUdn.clear();
        published.clear();
        return 0;
    }

    public int dlnaApiSetDmcAutoBrowseDisable(int disable) {
        return 0;
    }

    public int dlnaApiSetLogLevel(int level) {
        return 0;
    }

    public String dlnaApiGetVersion() {
        return VERSION;
    }

    /** Sends one M-SEARCH for root devices; answers arrive on the SSDP thread. */
    public synchronized int dlnaApiDmcSearchDevice() {
        if (ssdpSocket == null) {
            return -1;
        }
        String target = System.getProperty(SEARCH_TARGET_SETTING, DEFAULT_SEARCH_TARGET);
        int colon = target.lastIndexOf(':');
        String search = "M-SEARCH * HTTP/1.1\r\nHOST: " + target + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\n"
                + "ST: upnp:rootdevice\r\n\r\n";
        byte[] data = search.getBytes(StandardCharsets.UTF_8);
        try {
            ssdpSocket.send(new DatagramPacket(data, data.length,
                    new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)))));
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    public String dlnaApiDmsUrlConvertion(String localPath) {
        return publish(localPath);
    }

    public int dlnaApiDMCSendSetTransportUri(int deviceId, int instanceId, String url, String metaData) {
        return result(soap(deviceId, "AVTransport", "SetAVTransportURI", "InstanceID", instanceId, "CurrentURI", url,
                "CurrentURIMetaData", metaData));
    }

    /** Publishes the file, describes it in DIDL-Lite and sets it; returns the published URL or null. */
    public String dlnaApiDmcSetPrivateAVTransportURI(int deviceId, int instanceId, String localPath, String title,
            String artist) {
        String url = publish(localPath);
        if (url == null) {
            return null;
        }
        String didl = didl(url, title, artist);
        return dlnaApiDMCSendSetTransportUri(deviceId, instanceId, url, didl) == 0 ? url : null;
    }

    public int dlnaApiDmcSetNextAVTransportURI(int deviceId, int instanceId, String url, String metaData) {
        return result(soap(deviceId, "AVTransport", "SetNextAVTransportURI", "InstanceID", instanceId, "NextURI", url,
                "NextURIMetaData", metaData));
    }

    public int dlnaApiDmcSetNextLocalFileTransferURI(int deviceId, int instanceId, String localPath) {
        String url = publish(localPath);
        return url == null ? -1 : dlnaApiDmcSetNextAVTransportURI(deviceId, instanceId, url, didl(url, null, null));
    }

    public int dlnaApiDMCSendPlay(int deviceId, int instanceId, String speed) {
        return result(soap(deviceId, "AVTransport", "Play", "InstanceID", instanceId, "Speed", speed));
    }

    public int dlnaApiDmcPause(int deviceId, int instanceId) {
        return result(soap(deviceId, "AVTransport", "Pause", "InstanceID", instanceId));
    }

    public int dlnaApiDMCSendStop(int deviceId, int instanceId) {
        return result(soap(deviceId, "AVTransport", "Stop", "InstanceID", instanceId));
    }

    /** Only relative-time seeks are offered, the one mode the SDK uses. */
    public int dlnaApiDmcSeek(int deviceId, int instanceId, int seekMode, int paraType, String target) {
        if (seekMode != SEEK_MODE_REL_TIME) {
            return -1;
        }
        return result(soap(deviceId, "AVTransport", "Seek", "InstanceID", instanceId, "Unit", "REL_TIME", "Target",
                target));
    }

    public DLNATransportInfo dlnaApiDmcGetTransportInfo(int deviceId, int instanceId) {
        String answer = soap(deviceId, "AVTransport", "GetTransportInfo", "InstanceID", instanceId);
        DLNATransportInfo info = new DLNATransportInfo();
        if (answer == null) {
            info.setReturnValue(-1);
            return info;
        }
        String state = String.valueOf(HttpMessage.xmlValue(answer, "CurrentTransportState"));
        try {
            info.setTranState(DLNATransportInfo.DlnaTransportStateEnum.valueOf(
                    "PAUSED_RECORDING".equals(state) ? "PAUSED_RECODING" : state));
        } catch (IllegalArgumentException e) {
            info.setTranState(DLNATransportInfo.DlnaTransportStateEnum.INVALID);
        }
        return info;
    }

    public DLNAPositionInfo dlnaApiDmcGetPositionInfo(int deviceId, int instanceId) {
        String answer = soap(deviceId, "AVTransport", "GetPositionInfo", "InstanceID", instanceId);
        DLNAPositionInfo info = new DLNAPositionInfo();
        if (answer == null) {
            info.setReturnValue(-1);
            return info;
        }
        info.setRelTime(HttpMessage.xmlValue(answer, "RelTime"));
        info.setTrackDur(HttpMessage.xmlValue(answer, "TrackDuration"));
        info.setTrackMetaData(HttpMessage.xmlValue(answer, "TrackMetaData"));
        info.setTrackURI(HttpMessage.xmlValue(answer, "TrackURI"));
        return info;
    }

    public DLNAProtocolInfo dlnaApiDmcGetProtocolInfo(int deviceId, int instanceId) {
        String answer = soap(deviceId, "ConnectionManager", "GetProtocolInfo");
        if (answer == null) {
            return null;
        }
        DLNAProtocolInfo info = new DLNAProtocolInfo();
        info.setSource(HttpMessage.xmlValue(answer, "Source"));
        info.setSink(HttpMessage.xmlValue(answer, "Sink"));
        return info;
    }

    /** The SDK asks for channel 6, the renderer's master channel. */
    public DLNAVolumeInfo dlnaApiDmcGetVolume(int deviceId, int instanceId, int channel) {
        String answer = soap(deviceId, "RenderingControl", "GetVolume", "InstanceID", instanceId, "Channel", "Master");
        DLNAVolumeInfo info = new DLNAVolumeInfo();
        try {
            info.setCurrentVolume(Integer.parseInt(HttpMessage.xmlValue(answer, "CurrentVolume").trim()));
        } catch (RuntimeException e) {
            info.setReturnValue(-1);
        }
        return info;
    }

    public int dlnaApiDmcSetVolume(int deviceId, int instanceId, int channel, int volume) {
        return result(soap(deviceId, "RenderingControl", "SetVolume", "InstanceID", instanceId, "Channel", "Master",
                "DesiredVolume", volume));
    }

    /** A vendor extension that plain UPnP renderers lack. */
    public DLNAHonorIdInfo dlnaApiDmcGetHonorId(int deviceId, int instanceId) {
        DLNAHonorIdInfo info = new DLNAHonorIdInfo();
        info.setReturnValue(-1);
        return info;
    }

    public int ruiRcuCPApiGetRemoteCursorStatus(int deviceId, int instanceId) {
        return -1;
    }

    public String ruiRcuCPApiGetRemoteText(int deviceId, int instanceId) {
        return null;
    }

    public int ruiRcuCPApiSendKey(int deviceId, int instanceId, String key) {
        return -1;
    }

    public int ruiRcuCPApiSendText(int deviceId, int instanceId, int type, String text) {
        return -1;
    }

    private void startThread(String name, final ServerSocket server, final DatagramSocket udp) {
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    if (server != null) {
                        final Socket socket = server.accept();
                        workers.execute(() -> serve(socket));
                    } else {
                        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                        udp.receive(packet);
                        onSsdp(HttpMessage.parse(packet.getData(), packet.getLength()));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // The socket was closed by dlnaApiStackDestroy.
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Search answers and alive notices add a device once; byebye notices take it down. */
    private void onSsdp(HttpMessage message) {
        if (message == null || message.header("USN") == null) {
            return;
        }
        String udn = message.header("USN").split("::")[0];
        if ("ssdp:byebye".equals(message.header("NTS"))) {
            Device gone = devicesByUdn.remove(udn);
            if (gone != null) {
                devices.remove(gone.id);
                ((DmcManager) DlnaManager.getInstance().getDmcManager()).removeDevice(gone.id);
            }
            return;
        }
        final String location = message.header("LOCATION");
        final Device device = new Device();
        device.udn = udn;
        if (location != null && devicesByUdn.putIfAbsent(udn, device) == null) {
            workers.execute(() -> {
                if (!describe(device, location)) {
                    devicesByUdn.remove(device.udn);
                }
            });
        }
    }

    /** Reads the description, builds the SDK device and announces it. */
    private boolean describe(Device device, String location) {
        try {
            URL base = new URL(location);
            String xml = HttpMessage.exchange("GET", base, new LinkedHashMap<>(), null, TIMEOUT_MS).text();
            String urlBase = HttpMessage.xmlValue(xml, "URLBase");
            if (urlBase != null && !urlBase.isEmpty()) {
                base = new URL(urlBase);
            }
            String type = String.valueOf(HttpMessage.xmlValue(xml, "deviceType"));
            BaseRemoteDevice remote;
            if (type.contains(":MediaRenderer:")) {
                remote = new RemoteDmrDevice();
            } else if (type.contains(":MediaServer:")) {
                remote = new RemoteDmsDevice();
            } else {
                return false;
            }
            Matcher service = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL).matcher(xml);
            while (service.find()) {
                String serviceType = String.valueOf(HttpMessage.xmlValue(service.group(1), "serviceType"));
                String control = HttpMessage.xmlValue(service.group(1), "controlURL");
                String event = HttpMessage.xmlValue(service.group(1), "eventSubURL");
                if (serviceType.startsWith(SERVICE_URN) && control != null) {
                    device.services.put(serviceType.substring(SERVICE_URN.length()).split(":")[0],
                            new URL[] {new URL(base, control), event == null ? null : new URL(base, event)});
                }
            }
            device.id = nextDeviceId.getAndIncrement();
            remote.setDeviceId(device.id);
            remote.setName(HttpMessage.xmlValue(xml, "friendlyName"));
            remote.setManufacturer(HttpMessage.xmlValue(xml, "manufacturer"));
            remote.setUDN(device.udn);
            remote.setIP(base.getHost());
            remote.setProductType(EDlnaProductType.Unknown);
            remote.setVersionMatching(EVersionMatching.Matched);
            devices.put(device.id, device);
            subscribe(device);
            ((DmcManager) DlnaManager.getInstance().getDmcManager()).addDevice(remote);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Asks the renderer for RenderingControl events, which bring volume changes. */
    private void subscribe(Device device) throws IOException {
        URL[] urls = device.services.get("RenderingControl");
        if (urls == null || urls[1] == null || httpServer == null) {
            return;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("CALLBACK", "<http://" + localHost + ":" + httpServer.getLocalPort() + "/event/" + device.id + ">");
        headers.put("NT", "upnp:event");
        headers.put("TIMEOUT", "Second-1800");
        HttpMessage.exchange("SUBSCRIBE", urls[1], headers, null, TIMEOUT_MS);
    }

    /** Calls one action; the answer body on success, null on a fault or when the device is gone. */
    private String soap(int deviceId, String service, String action, Object... args) {
        Device device = devices.get(deviceId);
        URL[] urls = device == null ? null : device.services.get(service);
        if (urls == null) {
            return null;
        }
        String type = SERVICE_URN + service + ":1";
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action
                + " xmlns:u=\"" + type + "\">");
        for (int i = 0; i + 1 < args.length; i += 2) {
            body.append('<').append(args[i]).append('>')
                    .append(HttpMessage.escape(args[i + 1] == null ? null : String.valueOf(args[i + 1])))
                    .append("</").append(args[i]).append('>');
        }
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("CONTENT-TYPE", "text/xml; charset=\"utf-8\"");
        headers.put("SOAPACTION", "\"" + type + "#" + action + "\"");
        try {
            HttpMessage answer = HttpMessage.exchange("POST", urls[0], headers, body.toString(), TIMEOUT_MS);
            return answer.status() == 200 ? answer.text() : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static int result(String answer) {
        return answer == null ? -1 : 0;
    }

    /** Makes a local file reachable at http://<network address>:<port>/media/<key><ext>. */
    private String publish(String localPath) {
        if (localPath == null || httpServer == null) {
            return null;
        }
        File file = new File(localPath.startsWith("file://") ? localPath.substring(7)
                : localPath.startsWith("file:") ? localPath.substring(5) : localPath);
        if (!file.isFile()) {
            return null;
        }
        String key = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        published.put(key, file);
        String name = file.getName();
        String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "";
        return "http://" + localHost + ":" + httpServer.getLocalPort() + "/media/" + key + ext;
    }

    private String didl(String url, String title, String artist) {
        String mime = URLConnection.guessContentTypeFromName(url);
        mime = mime == null ? "application/octet-stream" : mime;
        String upnpClass = mime.startsWith("image/") ? "object.item.imageItem"
                : mime.startsWith("audio/") ? "object.item.audioItem.musicTrack" : "object.item.videoItem";
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>" + HttpMessage.escape(title)
                + "</dc:title><upnp:artist>" + HttpMessage.escape(artist) + "</upnp:artist><upnp:class>" + upnpClass
                + "</upnp:class><res protocolInfo=\"http-get:*:" + mime + ":*\">" + HttpMessage.escape(url)
                + "</res></item></DIDL-Lite>";
    }

    /** One request per connection: GET/HEAD of a published file, or a GENA NOTIFY. */
    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            s.setSoTimeout(TIMEOUT_MS);
            HttpMessage request = HttpMessage.read(in, false);
            if (request == null) {
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("Connection", "close");
            String path = request.path();
            if (request.startLine.startsWith("NOTIFY ") && path.startsWith("/event/")) {
                onEvent(Integer.parseInt(path.substring(7)), request.text());
                HttpMessage.write(out, "HTTP/1.1 200 OK", headers, new byte[0]);
                return;
            }
            String key = path.startsWith("/media/") ? path.substring(7).split("\\.")[0] : "";
            File file = published.get(key);
            if (file == null || !file.isFile()) {
                HttpMessage.write(out, "HTTP/1.1 404 Not Found", headers, new byte[0]);
                return;
            }
            sendFile(out, request, file, headers);
        } catch (IOException | RuntimeException e) {
            // The peer went away; nothing to answer.
        }
    }

    private void sendFile(OutputStream out, HttpMessage request, File file, Map<String, String> headers)
            throws IOException {
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String status = "HTTP/1.1 200 OK";
        Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(request.header("RANGE")));
        if (range.matches() && !(range.group(1).isEmpty() && range.group(2).isEmpty())) {
            if (range.group(1).isEmpty()) {
                from = Math.max(0, length - Long.parseLong(range.group(2)));
            } else {
                from = Long.parseLong(range.group(1));
                to = range.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(range.group(2)));
            }
            if (from > to) {
                headers.put("Content-Range", "bytes */" + length);
                HttpMessage.write(out, "HTTP/1.1 416 Range Not Satisfiable", headers, new byte[0]);
                return;
            }
            status = "HTTP/1.1 206 Partial Content";
            headers.put("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        headers.put("Content-Type", mime == null ? "application/octet-stream" : mime);
        headers.put("Accept-Ranges", "bytes");
        headers.put("Content-Length", String.valueOf(to - from + 1));
        HttpMessage.write(out, status, headers, null);
        if (request.startLine.startsWith("HEAD ")) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(from);
            byte[] buf = new byte[8192];
            for (long left = to - from + 1; left > 0;) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
            }
        }
        out.flush();
    }

    /** A RenderingControl LastChange event: its master volume and mute go to the SDK. */
    private void onEvent(int deviceId, String propertySet) {
        String lastChange = HttpMessage.xmlValue(propertySet, "LastChange");
        if (lastChange == null || !devices.containsKey(deviceId)) {
            return;
        }
        Matcher volume = Pattern.compile("<Volume[^>]*channel=\"Master\"[^>]*val=\"(\\d+)\"").matcher(lastChange);
        Matcher mute = Pattern.compile("<Mute[^>]*channel=\"Master\"[^>]*val=\"(\\d+)\"").matcher(lastChange);
        if (volume.find()) {
            DmcListenerManager.getInstance().dmcSyncVolume(deviceId, 0, mute.find() ? Integer.parseInt(mute.group(1)) : 0,
                    Integer.parseInt(volume.group(1)));
        }
    }
}
