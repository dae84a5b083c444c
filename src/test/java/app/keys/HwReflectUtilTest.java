/*
 * Covers HwReflectUtil's AES helpers and its text masking helpers. encryptAes and decryptAes take
 * an algorithm code, 1 or 2, and put the IV in the output. On a bad key, an unknown algorithm or
 * input that is too short they return an empty array rather than throwing. Each masking helper
 * keeps certain parts of a string and puts stars in place of the rest.
 */
package app.keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HwReflectUtilTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);

    @Test
    public void aesRoundTripCarriesIvAndRejectsBadKeysAndAlgorithms() {
        byte[] plain = "cast session key".getBytes(StandardCharsets.UTF_8);
        // Both algorithm codes must decrypt back to the original text.
        for (int algorithm = 1; algorithm <= 2; algorithm++) {
            byte[] sealed = HwReflectUtil.encryptAes(algorithm, plain, KEY);
            assertArrayEquals(plain, HwReflectUtil.decryptAes(algorithm, sealed, KEY));
        }
        byte[] ctr = HwReflectUtil.encryptAes(1, plain, KEY);
        // The output is the 16-byte IV followed by ciphertext as long as the input: 16 + 16 = 32
        // for this text.
        assertEquals(16 + plain.length, ctr.length);
        // a fresh IV each call
        assertFalse(java.util.Arrays.equals(ctr, HwReflectUtil.encryptAes(1, plain, KEY)));
        // GCM authenticates: another key gives nothing back
        byte[] gcm = HwReflectUtil.encryptAes(2, plain, KEY);
        assertEquals(0, HwReflectUtil.decryptAes(2, gcm, "fedcba9876543210".getBytes(StandardCharsets.UTF_8)).length);
        // An 8-byte key gives an empty array instead of an exception.
        assertEquals(0, HwReflectUtil.encryptAes(1, plain, new byte[8]).length);
        // Algorithm code 3 is not supported, so the result is empty.
        assertEquals(0, HwReflectUtil.encryptAes(3, plain, KEY).length);
        // 15 bytes are shorter than the 16-byte IV, so there is nothing to decrypt.
        assertEquals(0, HwReflectUtil.decryptAes(1, new byte[15], KEY).length);
    }

    @Test
    public void maskingHidesTheMiddleOfIdsAndTheHostOfAddresses() {
        // Five characters are kept at each end with seven stars between, whatever length is hidden
        // (two here). A four-character token comes back unchanged.
        assertEquals("abcde*******hijkl", HwReflectUtil.maskToken("abcdefghijkl"));
        assertEquals("abcd", HwReflectUtil.maskToken("abcd"));
        // About a third is kept at each end with one star between: 12 characters keep 4 + 4, and 6
        // characters keep 2 + 2. A null gives "empty".
        assertEquals("0123*89ab", HwReflectUtil.maskSegments("0123456789ab"));
        assertEquals("ab*ef", HwReflectUtil.maskSegments("abcdef"));
        assertEquals("empty", HwReflectUtil.maskSegments(null));
        // The first four and last five characters are kept, with four stars between.
        assertEquals("0123****56789", HwReflectUtil.maskMiddle("0123456789"));
        // The last two characters are replaced by stars.
        assertEquals("abcd**", HwReflectUtil.maskLastTwo("abcdef"));
        // The last dot and final octet are replaced by three stars.
        assertEquals("192.168.3***", HwReflectUtil.maskIpAddress("192.168.3.7"));
    }
}
