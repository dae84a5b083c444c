/*
 * Checks parseHwDeviceInfo on raw element bytes: a well-formed element yields the address and
 * attributes keyed by their type in hex, while truncated input yields an empty map.
 */
package app.veltano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VeltaNoToolTest {
    @Test
    public void sinkElementGivesAddressUdidAndCapabilityHex() {
        byte[] ie = {(byte) 0xA0, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F, 0x02, 0x03, 'u', 'd', '1', 0x42, 0x01, 0x41};
        Map info = VeltaNoTool.parseHwDeviceInfo(ie);
        assertEquals("a0:1b:2c:3d:4e:5f", info.get("address"));
        assertEquals("ud1", info.get("0x02"));
        // Attribute values come back as strings; this one parses as hex to 65.
        assertEquals(65, Integer.parseInt((String) info.get("0x42"), 16));
    }

    @Test
    public void attributeRunningPastTheEndGivesNothing() {
        // The attribute declares more bytes than remain, so the whole parse gives nothing; input
        // shorter than an address does too.
        byte[] ie = {1, 2, 3, 4, 5, 6, 0x02, 0x09, 'u'};
        assertTrue(VeltaNoTool.parseHwDeviceInfo(ie).isEmpty());
        assertTrue(VeltaNoTool.parseHwDeviceInfo(new byte[] {1, 2}).isEmpty());
    }
}
