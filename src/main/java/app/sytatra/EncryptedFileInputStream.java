/*
 * Serves a file as an encrypted stream: each read takes at most 8192 bytes from the file and
 * passes them through one AES/CTR cipher, created on the first read and reused after that, before
 * copying the result into the caller's array. Only the three-argument read is usable; the
 * single-byte and array-only reads always throw. skip moves the file position without touching the
 * cipher, so the keystream starts at the first byte read after any skip, not at file offset zero.
 */
package app.sytatra;

import zenravik.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedFileInputStream extends FileInputStream {
    private static Logger logger = Logger.getInstance();

    private byte[] iv = null;
    private byte[] key = null;

    private int mode;

    // one AES/CTR keystream for the whole response, so each chunk goes on where the last ended
    private Cipher cipher = null;

    /**
     * Any mode other than Cipher.ENCRYPT_MODE is stored as ENCRYPT_MODE, so the mode field always
     * holds ENCRYPT_MODE. The key string is Base64-decoded here, and malformed Base64 makes the
     * decoder throw IllegalArgumentException from the constructor.
     */
    EncryptedFileInputStream(File file, byte[] iv, int mode, String b64key)
            throws FileNotFoundException, UnsupportedEncodingException {
        super(file);
        // only encryption is supported
        if (mode != Cipher.ENCRYPT_MODE) {
            this.mode = Cipher.ENCRYPT_MODE;
        } else {
            this.mode = mode;
        }
        // The IV is copied, so later changes to the caller's array do not reach this stream.
        this.iv = new byte[iv.length];
        System.arraycopy(iv, 0, this.iv, 0, iv.length);
        this.key = Base64.getDecoder().decode(b64key.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public final long skip(long byteCount) throws IOException {
        return super.skip(byteCount);
    }

    @Override
    public final int read(byte[] dst, int offset, int byteCount) throws IOException {
        // A zero or negative count returns 0 before any file read or cipher setup.
        if (byteCount <= 0) {
            logger.debug("TorriNia-SytaTra", "nothing to read");
            return 0;
        }

        if (dst == null) {
            return 0;
        }

        if (iv == null || key == null) {
            logger.error("TorriNia-SytaTra", "cannot involve data encryption, raise io exception");
            throw new IOException("Invalid encryption param");
        }

        // The chunk is capped at 8192 whatever byteCount is. For example, a request for 20000
        // bytes returns at most 8192, so callers must loop.
        byte[] tmp = new byte[Math.min(byteCount, 8192)];
        int result = super.read(tmp, 0, tmp.length);
        if (result < 0) {
            logger.error("TorriNia-SytaTra", "read failed");
            return -1;
        }

        // A short read is trimmed so that only bytes actually read reach the cipher and advance
        // the keystream.
        if (result != tmp.length) {
            byte[] newbuf = new byte[result];
            System.arraycopy(tmp, 0, newbuf, 0, result);
            tmp = newbuf;
        }

        // The cipher is built once, and its state carries across calls. If setup fails, it stays
        // null and the check below throws IOException.
        if (cipher == null) {
            try {
                cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(mode, new SecretKeySpec(iv, "AES"), new IvParameterSpec(key));
            } catch (GeneralSecurityException e) {
                cipher = null;
            }
        }
        byte[] enc = cipher == null ? null : cipher.update(tmp);
        if (enc == null || enc.length <= 0) {
            logger.debug("TorriNia-SytaTra", "data encryption failed, raise io exception");
            throw new IOException("Data encryption failed");
        }

        // dst must have room for enc.length bytes from offset on; otherwise arraycopy throws.
        System.arraycopy(enc, 0, dst, offset, enc.length);
        // This evaluates to enc.length. For example, offset 100 and 4096 encrypted bytes return
        // 4096.
        return offset + enc.length - offset;
    }

    @Override
    public final int read() throws IOException {
        throw new IOException("not supported");
    }

    @Override
    public final int read(byte[] dst) throws IOException {
        throw new IOException("not supported");
    }
}
