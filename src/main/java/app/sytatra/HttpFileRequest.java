/*
 * Parses the head of a local HTTP request and answers it with a slice of a file. The constructor
 * pulls out the GET path, an optional "Range: bytes=" header and a required X-Nonce header, and
 * throws IllegalArgumentException when the path or the nonce is missing. writeFile then works out
 * the byte window, opens an EncryptedFileInputStream keyed with the nonce, skips to the start,
 * writes the status line and headers from buildHeaders, and streams the window in chunks.
 */
package app.sytatra;

import zenravik.util.TorriNiaAuthLogger;
import zenravik.util.Logger;
import android.text.TextUtils;
import app.util.UtilTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HttpFileRequest {
    private static Logger logger = Logger.getInstance();

    /**
     * The path may hold only digits, letters, '+', '/' and '='. That covers "/files/" followed by
     * a standard Base64 hash. An empty capture is rejected separately below.
     */
    private static final Pattern uriPattern = Pattern.compile("GET ([\\da-zA-Z\\+/=]*) HTTP");
    /**
     * Group 2 is the start offset, and group 3 is the end offset, which may be empty.
     */
    private static final Pattern rangePattern = Pattern.compile("(R|r)ange:\\s*bytes=(\\d+)-(\\d*)");
    private static final Pattern noncePattern = Pattern.compile("X-Nonce: *([\\da-zA-Z\\+/=]+)");

    private String url;
    private int port;
    /**
     * partial is set whenever a Range header is present and selects the 206 status. rangeStart and
     * rangeEnd stay -1 when no value was given.
     */
    private boolean partial = false;
    private long rangeStart = -1;
    private long rangeEnd = -1;
    private String nonce;

    HttpFileRequest(String rawRequest, int port) throws IllegalArgumentException {
        this.port = port;

        Matcher matcher = uriPattern.matcher(rawRequest);
        if (!matcher.find()) {
            logger.info("TorriNia-SytaTra", "resolveHttpUri[" + this.port + "] failed");
            throw new IllegalArgumentException("Invalid url");
        }

        url = matcher.group(1);
        if (TextUtils.isEmpty(url)) {
            logger.info("TorriNia-SytaTra", "resolveHttpUri[" + this.port + "] failed");
            throw new IllegalArgumentException("Invalid url");
        }

        logger.info("TorriNia-SytaTra", "resolveHttpUri[" + this.port + "]=" + url);

        matcher = rangePattern.matcher(rawRequest);
        if (matcher.find()) {
            String startStr = matcher.group(2);
            String endStr = matcher.group(3);

            // The 206 status is chosen as soon as the header matches, even if neither number is
            // usable.
            partial = true;

            if (!TextUtils.isEmpty(startStr)) {
                long start = 0;
                try {
                    // The group holds only digits, so parsing fails only on overflow past
                    // Long.MAX_VALUE. start then stays 0, which passes the check below and becomes
                    // rangeStart.
                    start = Long.parseLong(startStr);
                } catch (NumberFormatException e) {
                    logger.error("TorriNia-SytaTra", "Parse Long data type,  NumberFormatException, " + startStr);
                }
                if (start >= 0) {
                    rangeStart = start;
                }
            }

            if (!TextUtils.isEmpty(endStr)) {
                long end = 0;
                try {
                    end = Long.parseLong(endStr);
                } catch (NumberFormatException e) {
                    logger.error("TorriNia-SytaTra", "Parse Long data type,  NumberFormatException, " + endStr);
                }
                // An end of 0 is not stored. For example, "bytes=0-0" leaves rangeEnd at -1, and
                // writeFile then serves to the end of the file.
                if (end > 0) {
                    rangeEnd = end;
                }
            }

            logger.debug("TorriNia-SytaTra", "resolveHttpRange[" + this.port + "] range:" + rangeStart + ", end:" + rangeEnd);
        } else {
            logger.info("TorriNia-SytaTra", "resolveHttpRange[" + this.port + "] failed");
        }

        matcher = noncePattern.matcher(rawRequest);
        if (!matcher.find()) {
            logger.info("TorriNia-SytaTra", "resolveNonce[" + this.port + "] failed");
            // Without a nonce no key exists for the encrypted stream, so the request is refused.
            throw new IllegalArgumentException("Invalid none");
        }

        nonce = matcher.group(1);
        logger.info("TorriNia-SytaTra", "resolveNonce[" + this.port + "] nonce=" + nonce);
    }

    /**
     * Content-Length and Content-Range appear only when there is content. Content-Range also needs
     * an explicit start. For example, rangeStart 100, contentLength 50 and totalSize 1000 give
     * "bytes 100-149/1000".
     */
    private String buildHeaders(long contentLength, long totalSize, String mimeType) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append((partial ? "HTTP/1.1 206 PARTIAL CONTENT" : "HTTP/1.1 200 OK"));
        stringBuilder.append("\r\n");

        stringBuilder.append("Accept-Ranges: bytes");
        stringBuilder.append("\r\n");

        if (contentLength > 0) {
            stringBuilder.append("Content-Length: ");
            stringBuilder.append(contentLength);
            stringBuilder.append("\r\n");

            if (rangeStart >= 0) {
                stringBuilder.append("Content-Range: bytes ");
                stringBuilder.append(rangeStart);
                stringBuilder.append("-");
                stringBuilder.append(rangeStart + contentLength - 1);
                stringBuilder.append("/");
                stringBuilder.append(totalSize);
                stringBuilder.append("\r\n");
            }
        }

        if (!TextUtils.isEmpty(mimeType)) {
            stringBuilder.append("Content-Type: ");
            stringBuilder.append(mimeType);
            stringBuilder.append("\r\n");
        }

        stringBuilder.append("Connection: Keep-Alive");
        stringBuilder.append("\r\n");
        stringBuilder.append("\r\n");

        return stringBuilder.toString();
    }

    final String getUrl() {
        return url;
    }

    /**
     * The nonce parsed from the request becomes the Base64 key of the encrypted stream, and the
     * caller supplies iv and mode. All exceptions are logged, not rethrown.
     */
    final void writeFile(OutputStream stream, String localFilePath, byte[] iv, int mode) {
        if (TextUtils.isEmpty(localFilePath)) {
            logger.error("TorriNia-SytaTra", "path is null");
            return;
        }

        TorriNiaAuthLogger.printCtaLog("TorriNia-SytaTra", "processFile", "读取媒体影音数据");

        File file = new File(localFilePath);
        if (!file.exists() || !file.isFile()) {
            logger.info("TorriNia-SytaTra", "[" + port + "] file does not exist");
            return;
        }

        try (EncryptedFileInputStream fis =
                     new EncryptedFileInputStream(file, iv, mode, nonce)) {
            // available() feeds only the log line.
            long length = fis.available();
            long totalSize = file.length();
            long start = rangeStart;
            if (start < 0) {
                start = 0;
            }
            long end = rangeEnd;
            // The HTTP end offset is inclusive, so it is turned into an exclusive one. For
            // example, bytes=100-199 on a 1000-byte file gives end 200 and contentLength 100. A
            // missing end, or one at or past the file size, means totalSize.
            if ((end > 0) && (end < totalSize)) {
                end = rangeEnd + 1;
            } else {
                end = totalSize;
            }

            long contentLength = end - start;

            logger.info("TorriNia-SytaTra", "[" + port + "] get file from " +
                    start + " to " + rangeEnd + ", need " + contentLength + ", total " + totalSize + ", length " + length);

            // When the window is empty, such as a start of 1000 on a 1000-byte file, nothing is
            // written, not even headers.
            if (contentLength <= 0) {
                return;
            } else {
                // Skipping comes before the first read, so encryption begins with the first byte
                // sent.
                long n = fis.skip(start);

                if (n != start) {
                    throw new IOException("file skip failed");
                }
            }

            stream.write(buildHeaders(contentLength, totalSize, UtilTools.getMimeType(localFilePath))
                    .getBytes(StandardCharsets.UTF_8));

            // Each pass asks for at most 8192 bytes. The stream may return fewer, and only what
            // was returned is written and counted off.
            while (contentLength > 0) {
                byte[] buf;
                if (contentLength > 8192) {
                    buf = new byte[8192];
                } else {
                    buf = new byte[(int) contentLength];
                }

                int readLen = fis.read(buf, 0, buf.length);
                if (readLen < 0) {
                    throw new IOException("read failed");
                }

                stream.write(buf, 0, readLen);
                contentLength -= readLen;
            }
        } catch (FileNotFoundException e) {
            logger.error("TorriNia-SytaTra", "[" + port + "] file not found");
        } catch (IOException e) {
            logger.error("TorriNia-SytaTra", "[" + port + "] file operation failed");
        }
    }
}
