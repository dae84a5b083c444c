/*
 * Checks that bytesToHex writes two upper-case digits per byte, keeping leading zeros and reading
 * 0xFF as FF.
 */
package zenravik.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastUtilsTest {
    @Test
    public void bytesOfAnyLengthBecomeHex() {
        assertEquals("3C0A", CastUtils.bytesToHex(new byte[] {0x3C, 0x0A}));
        assertEquals("01FF7F", CastUtils.bytesToHex(new byte[] {0x01, (byte) 0xFF, 0x7F}));
    }
}
