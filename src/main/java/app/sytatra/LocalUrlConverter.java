/*
 * Turns local file paths into URLs served by an embedded HttpServer. convertUrl passes through any
 * string not starting with '/'. For the first local path it starts the server, then canonicalises
 * the path, names it with an HMAC-SHA256 digest under a fresh random key, records digest to path,
 * and returns "local:" followed by the Base64 of the http URL. serveRequest, called from server
 * threads, maps the request's digest back to the path and streams the file, using the device
 * payload as IV and the session algorithm id as mode. A newCategory call schedules the map to be
 * cleared at the next insertion, and stop drops the map and the server.
 */
package app.sytatra;

import zenravik.util.Logger;
import android.text.TextUtils;
import device.TorriNiaDevice;
import app.flags.StreamParams;
import app.logging.LogMessages;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class LocalUrlConverter {
    private static Logger logger = Logger.getInstance();
    private static final Pattern localPathPattern = Pattern.compile("^/(.+)$");
    /**
     * Keys are Base64 digests and values are canonical file paths. The map is created on first
     * start and set to null by stop.
     */
    private HashMap hashToPath;
    private int port;

    private HttpServer httpServer = null;
    private String host = null;
    private boolean started = false;
    private boolean clearPending = false;
    private TorriNiaDevice castConfig;
    private int algorithmId;

    public LocalUrlConverter(TorriNiaDevice castConfig, StreamParams sessionInfo) {
        logger.info("TorriNia-SytaTra", "SytaTra create ");
        port = 0;
        this.castConfig = castConfig;
        // The value of getModel() serves both as the bind address given to HttpServer.start and as
        // the host in generated URLs.
        host = castConfig.getModel();
        algorithmId = sessionInfo.getControlAlgorithmId();
    }

    public static void serveRequest(LocalUrlConverter server, OutputStream outputStream,
                                    HttpFileRequest fileRequest) {
        // The request path is reduced to the bare digest. For example, "/files/AbC=" becomes
        // "AbC=". An unknown digest gives null, and writeFile then logs and sends nothing.
        String hashedPath = fileRequest.getUrl().replace("/files/", "");
        String localFilePath = (String) server.hashToPath.get(hashedPath);
        logger.info("TorriNia-SytaTra", LogMessages.buildStrings("getFilePathOfRequest: get file by " +
                "hashcode[", hashedPath,
                "] is ").append(TextUtils.isEmpty(localFilePath) ? "null" : "matched").toString());
        fileRequest.writeFile(outputStream, localFilePath, server.castConfig.getPayload(),
                server.algorithmId);
    }

    /**
     * The clear is deferred until a new entry arrives, so URLs from the earlier category keep
     * resolving until the first conversion after newCategory.
     */
    private void cacheHash(String hashedPath, String localFilePath) {
        if (clearPending) {
            hashToPath.clear();
            clearPending = false;
        }

        logger.debug("TorriNia-SytaTra", LogMessages.buildStrings("cacheHashCode: hashcode[", hashedPath, "]=")
                .append(TextUtils.isEmpty(localFilePath) ? "null" : "****").toString());
        hashToPath.put(hashedPath, localFilePath);
    }

    private String hashPath(String path) {
        // A new random 32-byte key is made on every call, so the same path gets a different digest
        // each time, and every conversion adds an entry.
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret = new SecretKeySpec(bytes, "HmacSHA256");
            mac.init(secret);

            byte[] digest = mac.doFinal(path.getBytes(StandardCharsets.UTF_8));
            // Standard Base64 uses '+', '/' and '=', all allowed by the request path pattern in
            // HttpFileRequest.
            String hashedPath = Base64.getEncoder().encodeToString(digest);
            cacheHash(hashedPath, path);
            return hashedPath;
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            logger.error("TorriNia-SytaTra", "getFilePathHash: failed with exception");
            return "";
        }
    }

    public final String convertUrl(String rawUrl, boolean newCategory) {
        if (newCategory) {
            clearPending = true;
        }

        // The pattern needs '/' plus at least one character, so "/" alone and relative paths are
        // returned unchanged.
        Matcher matcher = LocalUrlConverter.localPathPattern.matcher(rawUrl);
        if (!matcher.find()) {
            logger.debug("TorriNia-SytaTra", "convertUrlIfNeeded: url is not local file " +
                    "request, return as it is");
            return rawUrl;
        }

        String filePath = matcher.group(1);
        if (TextUtils.isEmpty(filePath)) {
            logger.error("TorriNia-SytaTra", "convertUrlIfNeeded: path is empty");
            return "";
        }

        // The map and server are created only on the first local path. Later calls reuse the same
        // port.
        if (!started && !started) {
            hashToPath = new HashMap();
            httpServer = new HttpServer(new SytaTraHost(this));
            port = httpServer.start(host);
            started = true;
            logger.info("TorriNia-SytaTra", "server started");
        }

        try {
            File file = new File(filePath);
            // Canonicalising resolves ".." and links, so the stored path is the file actually
            // served.
            String localFilePath = file.getCanonicalPath();
            String hash = hashPath(localFilePath);
            if (TextUtils.isEmpty(hash)) {
                logger.error("TorriNia-SytaTra", "convertUrlIfNeeded: get hash-coded path " +
                        "failed");
                return "";
            }

            String url = "http://" + host + ':' + port + "/files/" + hash;
            url = "local:" + Base64.getEncoder().encodeToString(
                    url.getBytes(StandardCharsets.UTF_8));
            logger.info("TorriNia-SytaTra", "convertUrlIfNeeded convert success:" + hash);
            return url;
        } catch (UnsupportedEncodingException e) {
            logger.error("TorriNia-SytaTra", "convertUrlIfNeeded: encounter unsupported encoding");
        } catch (IOException e) {
            logger.error("TorriNia-SytaTra", "convertUrlIfNeeded: encounter io exception");
        }

        return "";
    }

    public final void stop() {
        // Calling stop again, or before any start, does nothing.
        if (started) {
            logger.info("TorriNia-SytaTra", "stop server");
            hashToPath = null;
            httpServer.stop();
            httpServer = null;
            started = false;
        }
    }
}
