/*
 * Stand-in support: the small HTTP/1.1 and SSDP message code shared by the DLNA stack's replacement
 * (com.hihonor.android.multiscreen.dlna.sdk.jni.DlnaUniswitch, which stands in for the SDK's native
 * UPnP library) and the renderer stand-in (upnp.MediaRenderer). One message per connection.
 */
package upnp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HttpMessage {
    /** Request or status line, e.g. "POST /ctl HTTP/1.1" or "HTTP/1.1 200 OK". */
    public final String startLine;
    /** Header names in upper case. */
    public final Map<String, String> headers;
    public final byte[] body;

    private HttpMessage(String startLine, Map<String, String> headers, byte[] body) {
        this.startLine = startLine;
        this.headers = headers;
        this.body = body;
    }

    public String header(String name) {
        return headers.get(name.toUpperCase(Locale.ROOT));
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Status code of a response, -1 for a request. */
    public int status() {
        String[] parts = startLine.split(" ");
        return parts.length > 1 && parts[0].startsWith("HTTP/") ? Integer.parseInt(parts[1]) : -1;
    }

    /** The path of a request line. */
    public String path() {
        String[] parts = startLine.split(" ");
        return parts.length > 1 ? parts[1] : "";
    }

    /** Reads one message; the body is read to Content-Length, or to the end when there is none. */
    public static HttpMessage read(InputStream in, boolean bodyToEnd) throws IOException {
        String start = readLine(in);
        if (start == null || start.isEmpty()) {
            return null;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toUpperCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String length = headers.get("CONTENT-LENGTH");
        // A chunked body is not decoded here. Without Content-Length the raw bytes are read to the
        // end of the stream when bodyToEnd is set, and are otherwise taken as empty, whereas an
        // HTTP/1.1 reader must undo the chunked transfer coding.
        long left = length != null ? Long.parseLong(length) : (bodyToEnd ? Long.MAX_VALUE : 0);
        byte[] buf = new byte[8192];
        while (left > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, left));
            if (n < 0) {
                break;
            }
            body.write(buf, 0, n);
            left -= n;
        }
        return new HttpMessage(start, headers, body.toByteArray());
    }

    public static HttpMessage parse(byte[] data, int length) throws IOException {
        return read(new ByteArrayInputStream(data, 0, length), false);
    }

    public static void write(OutputStream out, String startLine, Map<String, String> headers, byte[] body)
            throws IOException {
        StringBuilder head = new StringBuilder(startLine).append("\r\n");
        for (Map.Entry<String, String> e : headers.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        if (body != null) {
            head.append("Content-Length: ").append(body.length).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    /** Sends one request on a new connection and reads the answer. */
    public static HttpMessage exchange(String method, URL url, Map<String, String> headers, String body,
            int timeoutMs) throws IOException {
        int port = url.getPort() < 0 ? 80 : url.getPort();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(url.getHost(), port), timeoutMs);
            socket.setSoTimeout(timeoutMs);
            Map<String, String> all = new LinkedHashMap<>();
            all.put("HOST", url.getHost() + ":" + port);
            all.put("CONNECTION", "close");
            all.putAll(headers);
            String path = url.getFile().isEmpty() ? "/" : url.getFile();
            write(socket.getOutputStream(), method + " " + path + " HTTP/1.1", all,
                    body == null ? null : body.getBytes(StandardCharsets.UTF_8));
            HttpMessage answer = read(socket.getInputStream(), true);
            if (answer == null) {
                throw new IOException("no answer from " + url);
            }
            return answer;
        }
    }

    /** Text of the first element with this local name, unescaped; null when there is none. */
    public static String xmlValue(String xml, String tag) {
        Matcher m = Pattern.compile("<(?:[\\w-]+:)?" + tag + "(?:\\s[^>]*)?(?:/>|>(.*?)</(?:[\\w-]+:)?" + tag + ">)",
                Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return null;
        }
        return m.group(1) == null ? "" : unescape(m.group(1));
    }

    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    public static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }
}
