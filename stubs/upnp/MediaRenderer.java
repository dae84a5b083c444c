/*
 * Stands in for a DLNA renderer (a TV) for runs and tests: it answers SSDP searches by unicast on
 * the address it is given (127.0.0.1 in runs and tests), serves its device description, answers the
 * AVTransport, RenderingControl and ConnectionManager actions over SOAP, keeps its transport state,
 * position and volume, sends RenderingControl events to subscribers and says byebye when closed.
 */
package upnp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaRenderer implements AutoCloseable {
    private static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String SERVICE = "urn:schemas-upnp-org:service:";
    private static final String SINK = "http-get:*:video/mp4:*,http-get:*:audio/mpeg:*,http-get:*:image/jpeg:*";

    private final String host;
    private final String name;
    private final String udn = "uuid:" + UUID.randomUUID();
    private final DatagramSocket ssdp;
    private final ServerSocket http;
    private final ExecutorService events = Executors.newSingleThreadExecutor();
    private final List<SocketAddress> searchers = new CopyOnWriteArrayList<>();
    private final List<String> subscribers = new CopyOnWriteArrayList<>();
    private int eventSeq;

    private String state = "NO_MEDIA_PRESENT";
    private String uri = "";
    private String metaData = "";
    private String nextUri = "";
    private long positionMs;
    private long playingSinceNs;
    private int volume = 50;

    /** ssdpPort 0 takes a free port; see getSsdpPort. */
    public MediaRenderer(String host, int ssdpPort, String name) throws IOException {
        this.host = host;
        this.name = name;
        InetAddress address = InetAddress.getByName(host);
        ssdp = new DatagramSocket(ssdpPort, address);
        http = new ServerSocket(0, 16, address);
        Thread searchThread = new Thread(this::answerSearches, "renderer-ssdp");
        searchThread.setDaemon(true);
        searchThread.start();
        Thread httpThread = new Thread(this::acceptRequests, "renderer-http");
        httpThread.setDaemon(true);
        httpThread.start();
    }

    public int getSsdpPort() {
        return ssdp.getLocalPort();
    }

    public synchronized String getState() {
        return state;
    }

    public synchronized String getUri() {
        return uri;
    }

    public synchronized String getNextUri() {
        return nextUri;
    }

    /** The playback position in milliseconds. */
    public synchronized long getPositionMs() {
        return position();
    }

    public synchronized int getVolume() {
        return volume;
    }

    /** A change made on the renderer itself, e.g. with its remote; subscribers are told. */
    public synchronized void setVolume(int newVolume) {
        volume = newVolume;
        sendEvent();
    }

    /** Says byebye to everyone who searched, then stops answering. */
    @Override
    public void close() {
        byte[] byebye = ("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: upnp:rootdevice\r\n"
                + "NTS: ssdp:byebye\r\nUSN: " + udn + "::upnp:rootdevice\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        for (SocketAddress searcher : searchers) {
            try {
                ssdp.send(new DatagramPacket(byebye, byebye.length, searcher));
            } catch (IOException e) {
                // That searcher is gone already.
            }
        }
        ssdp.close();
        try {
            http.close();
        } catch (IOException e) {
            // Closing anyway.
        }
        events.shutdown();
    }

    private void answerSearches() {
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                ssdp.receive(packet);
                HttpMessage search = HttpMessage.parse(packet.getData(), packet.getLength());
                String st = search == null ? null : search.header("ST");
                if (search == null || !search.startLine.startsWith("M-SEARCH") || st == null
                        || !(st.equals("ssdp:all") || st.equals("upnp:rootdevice") || st.equals(DEVICE_TYPE)
                        || st.equals(udn))) {
                    continue;
                }
                if (!searchers.contains(packet.getSocketAddress())) {
                    searchers.add(packet.getSocketAddress());
                }
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://" + host
                        + ":" + http.getLocalPort() + "/description.xml\r\nST: " + st + "\r\nUSN: " + udn
                        + "::" + st + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            }
        } catch (IOException e) {
            // Closed.
        }
    }

    private void acceptRequests() {
        try {
            while (true) {
                Socket socket = http.accept();
                Thread worker = new Thread(() -> serve(socket), "renderer-request");
                worker.setDaemon(true);
                worker.start();
            }
        } catch (IOException e) {
            // Closed.
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            HttpMessage request = HttpMessage.read(in, false);
            if (request == null) {
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("Content-Type", "text/xml; charset=\"utf-8\"");
            String path = request.path();
            if (request.startLine.startsWith("GET ") && path.equals("/description.xml")) {
                HttpMessage.write(out, "HTTP/1.1 200 OK", headers, description().getBytes(StandardCharsets.UTF_8));
            } else if (request.startLine.startsWith("SUBSCRIBE ") && request.header("CALLBACK") != null) {
                // Any SUBSCRIBE with a CALLBACK is taken whatever its path, so a subscription to
                // AVTransport also gets the RenderingControl volume events. It is kept until a
                // notify to it fails, and the 1800-second timeout it announces is never enforced.
                subscribers.add(request.header("CALLBACK").replaceAll("^<|>.*$", ""));
                headers.put("SID", "uuid:" + UUID.randomUUID());
                headers.put("TIMEOUT", "Second-1800");
                HttpMessage.write(out, "HTTP/1.1 200 OK", headers, new byte[0]);
                synchronized (this) {
                    sendEvent();
                }
            } else if (request.startLine.startsWith("POST ") && request.header("SOAPACTION") != null) {
                String action = request.header("SOAPACTION").replace("\"", "");
                String service = action.substring(SERVICE.length(), action.indexOf(':', SERVICE.length()));
                String name = action.substring(action.indexOf('#') + 1);
                String result;
                try {
                    result = act(name, request.text());
                } catch (UpnpError e) {
                    HttpMessage.write(out, "HTTP/1.1 500 Internal Server Error", headers, envelope(
                            "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                            + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + e.code
                            + "</errorCode></UPnPError></detail></s:Fault>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                HttpMessage.write(out, "HTTP/1.1 200 OK", headers, envelope("<u:" + name + "Response xmlns:u=\""
                        + SERVICE + service + ":1\">" + result + "</u:" + name + "Response>")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                // Only GET /description.xml, SUBSCRIBE with a callback and SOAP POSTs are served
                // here. The SCPD URLs listed in the description answer 404, as do UNSUBSCRIBE and
                // a renewal that carries only a SID, whereas a UPnP device serves its service
                // descriptions and handles both of those requests.
                HttpMessage.write(out, "HTTP/1.1 404 Not Found", headers, new byte[0]);
            }
        } catch (IOException | RuntimeException e) {
            // The control point went away.
        }
    }

    private static final class UpnpError extends Exception {
        final int code;

        UpnpError(int code) {
            this.code = code;
        }
    }

    /** Runs one action against the kept state; 701 = transition not available, 402 = bad args. */
    private synchronized String act(String action, String body) throws UpnpError {
        boolean hasMedia = !"NO_MEDIA_PRESENT".equals(state);
        switch (action) {
            case "SetAVTransportURI":
                uri = arg(body, "CurrentURI");
                metaData = arg(body, "CurrentURIMetaData");
                positionMs = 0;
                playingSinceNs = System.nanoTime();
                state = "PLAYING".equals(state) ? state : "STOPPED";
                return "";
            case "SetNextAVTransportURI":
                nextUri = arg(body, "NextURI");
                return "";
            case "Play":
                if (!hasMedia) {
                    throw new UpnpError(701);
                }
                if (!"PLAYING".equals(state)) {
                    playingSinceNs = System.nanoTime();
                    state = "PLAYING";
                }
                return "";
            case "Pause":
                if (!"PLAYING".equals(state)) {
                    throw new UpnpError(701);
                }
                positionMs = position();
                state = "PAUSED_PLAYBACK";
                return "";
            case "Stop":
                if (!hasMedia) {
                    throw new UpnpError(701);
                }
                positionMs = 0;
                state = "STOPPED";
                return "";
            case "Seek":
                // Seek takes only the REL_TIME unit and answers 710 for any other, while the
                // AVTransport service also defines units such as ABS_TIME and TRACK_NR. Any
                // fraction of a second in the target is dropped.
                Matcher time = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(\\.\\d+)?").matcher(arg(body, "Target"));
                if (!hasMedia || !"REL_TIME".equals(arg(body, "Unit")) || !time.matches()) {
                    throw new UpnpError(hasMedia ? 710 : 701);
                }
                positionMs = (Long.parseLong(time.group(1)) * 3600 + Long.parseLong(time.group(2)) * 60
                        + Long.parseLong(time.group(3))) * 1000;
                playingSinceNs = System.nanoTime();
                return "";
            case "GetTransportInfo":
                return "<CurrentTransportState>" + state + "</CurrentTransportState>"
                        + "<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
            case "GetPositionInfo":
                String duration = metaData.matches("(?s).*duration=\"[^\"]*\".*")
                        ? metaData.replaceAll("(?s).*duration=\"([^\"]*)\".*", "$1") : "0:00:00";
                return "<Track>" + (hasMedia ? 1 : 0) + "</Track><TrackDuration>" + duration + "</TrackDuration>"
                        + "<TrackMetaData>" + HttpMessage.escape(metaData) + "</TrackMetaData><TrackURI>"
                        + HttpMessage.escape(uri) + "</TrackURI><RelTime>" + time(position()) + "</RelTime>"
                        + "<AbsTime>" + time(position()) + "</AbsTime><RelCount>0</RelCount><AbsCount>0</AbsCount>";
            case "GetVolume":
                return "<CurrentVolume>" + volume + "</CurrentVolume>";
            case "SetVolume":
                try {
                    volume = Integer.parseInt(arg(body, "DesiredVolume").trim());
                } catch (NumberFormatException e) {
                    throw new UpnpError(402);
                }
                sendEvent();
                return "";
            case "GetProtocolInfo":
                return "<Source></Source><Sink>" + SINK + "</Sink>";
            default:
                throw new UpnpError(401);
        }
    }

    private long position() {
        return "PLAYING".equals(state) ? positionMs + (System.nanoTime() - playingSinceNs) / 1000000 : positionMs;
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String arg(String body, String name) {
        String value = HttpMessage.xmlValue(body, name);
        return value == null ? "" : value;
    }

    /** Sends the master volume as a LastChange event to every subscriber (caller holds the lock). */
    private void sendEvent() {
        // Events carry only the master volume, with Mute always 0. A change of transport state is
        // never evented, while AVTransport defines its own LastChange variable for that.
        final String lastChange = "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\">"
                + "<Volume channel=\"Master\" val=\"" + volume + "\"/><Mute channel=\"Master\" val=\"0\"/>"
                + "</InstanceID></Event>";
        final int seq = eventSeq++;
        for (final String callback : subscribers) {
            events.execute(() -> {
                Map<String, String> headers = new LinkedHashMap<>();
                headers.put("CONTENT-TYPE", "text/xml; charset=\"utf-8\"");
                headers.put("NT", "upnp:event");
                headers.put("NTS", "upnp:propchange");
                headers.put("SEQ", String.valueOf(seq));
                try {
                    HttpMessage.exchange("NOTIFY", new URL(callback), headers,
                            "<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><LastChange>"
                            + HttpMessage.escape(lastChange) + "</LastChange></e:property></e:propertyset>", 1500);
                } catch (IOException e) {
                    subscribers.remove(callback);
                }
            });
        }
    }

    private String description() {
        StringBuilder services = new StringBuilder();
        for (String service : new String[] {"AVTransport", "RenderingControl", "ConnectionManager"}) {
            services.append("<service><serviceType>").append(SERVICE).append(service).append(":1</serviceType>")
                    .append("<serviceId>urn:upnp-org:serviceId:").append(service).append("</serviceId>")
                    .append("<controlURL>/").append(service).append("/control</controlURL>")
                    .append("<eventSubURL>/").append(service).append("/event</eventSubURL>")
                    .append("<SCPDURL>/").append(service).append(".xml</SCPDURL></service>");
        }
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
                + "<minor>0</minor></specVersion><device><deviceType>" + DEVICE_TYPE + "</deviceType><friendlyName>"
                + HttpMessage.escape(name) + "</friendlyName><manufacturer>Stand-in</manufacturer>"
                + "<modelName>Renderer</modelName><UDN>" + udn + "</UDN><serviceList>" + services
                + "</serviceList></device></root>";
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + content
                + "</s:Body></s:Envelope>";
    }
}
