/*
 * Checks that LocalUrlConverter turns a local file path into a "local:" URL and serves the file
 * over HTTP on 127.0.0.1. The body is AES/CTR-encrypted with the device payload as key and the
 * request's X-Nonce as IV. The test decodes the URL to find the port and path, makes raw HTTP
 * requests over a socket, and decrypts each body. Both a full GET and a byte range from zero are
 * checked.
 */
package app.sytatra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import app.flags.StreamParams;

import device.TorriNiaDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class LocalUrlConverterTest {

    /**
     * A local path becomes a local: URL; the file is served encrypted with the payload as key and the nonce as IV,
     * as one keystream over a body longer than one read chunk.
     */
    @Test
    public void servesLocalFileEncrypted() throws Exception {
        // Both values are 16 bytes long, which AES needs for its key and IV.
        byte[] payload = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] nonce = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        // 34 characters repeated 400 times make 13,600 bytes, so the body takes several reads to
        // send.
        byte[] content = "a picture standing in for a photo ".repeat(400).getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("cast", ".jpg", new File("target"));
        Files.write(file.toPath(), content);
        TorriNiaDevice device = new TorriNiaDevice(1, 1, "StubTV", "uuid", "127.0.0.1");
        device.setPayload(payload);
        LocalUrlConverter converter = new LocalUrlConverter(device, new StreamParams());
        try {
            // The path is taken relative to the working directory, which is "/" on the device.
            String local = converter.convertUrl("/" + file.getPath(), true);
            assertTrue(local, local.startsWith("local:"));
            // The 6-character "local:" prefix is removed, and the rest is Base64 of the plain http
            // URL.
            String url = new String(Base64.getDecoder().decode(local.substring(6)), StandardCharsets.UTF_8);
            assertTrue(url, url.startsWith("http://127.0.0.1:"));
            int port = Integer.parseInt(url.substring(7, url.indexOf("/files/")).split(":")[1]);
            String path = url.substring(url.indexOf("/files/"));
            // The whole body is decrypted as one CTR stream from the nonce. If the server
            // restarted the keystream per chunk, the bytes after the first chunk would not match.
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(payload, "AES"), new IvParameterSpec(nonce));
            byte[] response = get(port, path, nonce, "");
            String text = new String(response, StandardCharsets.ISO_8859_1);
            assertTrue(text, text.startsWith("HTTP/1.1 200 OK"));
            // The body starts after the blank line that ends the headers.
            int bodyStart = text.indexOf("\r\n\r\n") + 4;
            assertArrayEquals(content, cipher.doFinal(Arrays.copyOfRange(response, bodyStart, response.length)));

            // A range from the first byte, both ends inclusive, is served as such with the file's whole length.
            response = get(port, path, nonce, "Range: bytes=0-9\r\n");
            text = new String(response, StandardCharsets.ISO_8859_1);
            assertTrue(text, text.startsWith("HTTP/1.1 206"));
            // The total after the slash is the file's full length, 13,600, not the length of the
            // range.
            assertTrue(text, text.contains("Content-Range: bytes 0-9/" + content.length + "\r\n"));
            bodyStart = text.indexOf("\r\n\r\n") + 4;
            // doFinal resets the cipher to the state it was initialized with, so it can decrypt
            // this second body from the start of the keystream. That works only because the range
            // starts at byte 0.
            assertArrayEquals(Arrays.copyOf(content, 10),
                    cipher.doFinal(Arrays.copyOfRange(response, bodyStart, response.length)));
        } finally {
            // The converter is stopped and the temp file deleted even when an assertion fails.
            converter.stop();
            file.delete();
        }
    }

    /**
     * Sends one GET with optional extra headers and the Base64 nonce, then reads until the server
     * closes the connection. The returned bytes are the raw status line, headers and body.
     */
    private static byte[] get(int port, String path, byte[] nonce, String headers) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + path + " HTTP/1.1\r\n" + headers + "X-Nonce: "
                    + Base64.getEncoder().encodeToString(nonce) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            byte[] chunk = new byte[4096];
            // read returns -1 when the stream ends; with a non-empty buffer it never returns 0, so
            // the loop stops only at the end of the stream.
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        }
    }
}
