/*
 * Pins down how RemoteDeviceInfo and HonorDevice derive capability bits and choose a projection
 * protocol for each mode from the DLNA, Cast+ and Miracast sources they hold. Each test builds
 * entries from hand-made RemoteDmrDevice and TorriNiaDevice objects and compares exact bit values,
 * so any change to the bit rules shows up as a hex mismatch.
 */
package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hihonor.android.multiscreen.dlna.sdk.dmc.RemoteDmrDevice;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.connection.EProjectionProtocol;
import com.hihonor.hwddmp.discover.ConnectType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.TorriNiaDevice;
import projection.HonorDevice;

@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceInfoTest {
    @Test
    public void plainEntryBitsAndProtocolFollowItsSources() {
        RemoteDmrDevice speaker = new RemoteDmrDevice();
        speaker.setSinkCapability(1);
        RemoteDeviceInfo dlnaOnly = new RemoteDeviceInfo(speaker);
        // A DLNA-only entry built from a renderer with sink capability 1 reads 0x1014 and offers
        // only media projection over LAN.
        assertEquals(0x1014, dlnaOnly.getCapability());
        assertFalse(dlnaOnly.hasOtherCapability());
        assertEquals(EProjectionProtocol.DLNA_OVER_LAN, dlnaOnly.getProtocol(EProjectionMode.MEDIA_RESOURCE));
        assertEquals(EProjectionProtocol.INVALID, dlnaOnly.getProtocol(EProjectionMode.MIRROR));

        RemoteDeviceInfo castPlus = new RemoteDeviceInfo(new TorriNiaDevice(3, 0, "Pad", "udid-pad", "pad"));
        assertTrue(castPlus.hasOtherCapability());
        assertEquals(EProjectionProtocol.CASTPLUS, castPlus.getProtocol(EProjectionMode.MIRROR));
        assertEquals(EProjectionProtocol.INVALID, castPlus.getProtocol(EProjectionMode.MEDIA_RESOURCE));
        // Attaching a renderer to the Cast+ entry is enough to give it DLNA over LAN for media.
        castPlus.setDmrDevice(speaker);
        assertEquals(EProjectionProtocol.DLNA_OVER_LAN, castPlus.getProtocol(EProjectionMode.MEDIA_RESOURCE));
    }

    @Test
    public void honorDeviceBitsCarryTheirDependentsAndPickTheProtocol() {
        HonorDevice tv = new HonorDevice(new TorriNiaDevice(3, 0, "TV", "udid-tv", "tv"));
        assertEquals(0, tv.getCapability());
        tv.addCapability(8);
        tv.addCapability(4);
        // Adding 8 and then 4 yields 0x1C, not 0x0C, so 0x10 is set along with them. Removing 4
        // leaves 0x18, and the media protocol moves from LAN to P2P.
        assertEquals(0x1C, tv.getCapability());
        assertEquals(EProjectionProtocol.DLNA_OVER_LAN, tv.getProtocol(EProjectionMode.MEDIA_RESOURCE));
        tv.removeCapability(4);
        assertEquals(0x18, tv.getCapability());
        assertEquals(EProjectionProtocol.DLNA_OVER_P2P, tv.getProtocol(EProjectionMode.MEDIA_RESOURCE));

        TorriNiaDevice noMirror = new TorriNiaDevice(3, 0, "TV", "udid-tv", "tv");
        noMirror.setCapability(0);
        HonorDevice entry = new HonorDevice(noMirror);
        assertEquals(EProjectionProtocol.INVALID, entry.getProtocol(EProjectionMode.MIRROR));
        entry.addCapability(1);
        // Adding 1 yields 0x21, so 0x20 comes with it and mirroring turns to Miracast. Adding
        // 0x800 then makes Cast+ win over Miracast.
        assertEquals(0x21, entry.getCapability());
        assertEquals(EProjectionProtocol.MIRACAST, entry.getProtocol(EProjectionMode.MIRROR));
        entry.addCapability(0x800);
        assertEquals(EProjectionProtocol.CASTPLUS, entry.getProtocol(EProjectionMode.MIRROR));
    }

    @Test
    public void lanCastPlusSightingTakesItsBitsAndRegistersItsLanInfo() {
        TorriNiaDevice sighting = new TorriNiaDevice(3, 0, "Living room TV", "udid-tv", "tv");
        sighting.setDeviceFlag(101);
        sighting.setCapability(0x2030);
        HonorDevice tv = new HonorDevice(sighting);
        assertEquals(0x2030, tv.getCapability());
        // The entry keeps the sighting's 0x2030 bits unchanged. Afterwards the test expects the
        // sighting to report type 7 and to hold LAN connect info.
        assertEquals(7, sighting.getDeviceType());
        assertTrue(sighting.getDeviceInfo().containsKey(ConnectType.LAN));
        assertEquals("udid-tv", tv.getDeviceId());
    }
}
