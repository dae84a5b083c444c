/*
 * Feeds one TV to DeviceManager twice, first as a Cast+ sighting and then as a DLNA renderer, and
 * checks that both land in a single HonorDevice that outlives the first departure. The manager is
 * wired to the singleton DLNA, Miracast, Welink and TorriNia managers. Sightings are therefore
 * injected through TorriNiaManager and the DMC manager, and the listener's semaphores let the test
 * wait for each callback.
 */
package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.DmcManager;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.RemoteDmrDevice;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.connection.EProjectionProtocol;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.welink.HwWelinkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.util.UtilTools;
import device.TorriNiaDevice;
import projection.HonorDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    @Test
    public void castPlusSightingByHashIdAndDlnaSightingByUdidMergeIntoOneEntryThatLastsUntilBothLeave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiraCastEngine.getInstance().init(app, null);
        DeviceManager manager = new DeviceManager(app, DlnaControllerManager.getInstance(),
                MiraCastEngine.getInstance(), HwWelinkManager.getInstance());
        manager.setTorriNiaManager(TorriNiaManager.getInstance());
        Semaphore merged = new Semaphore(0);
        Semaphore left = new Semaphore(0);
        // Code 18 releases merged and code 19 releases left; each tryAcquire below consumes one
        // release and fails after five seconds.
        manager.addListener(what -> {
            if (what == 18) {
                merged.release();
            } else if (what == 19) {
                left.release();
            }
        });

        // The Cast+ side is keyed by a hash id, the first 8 bytes of SHA-256 over the DLNA udid in
        // hex. The manager must match it to the renderer's udid for the two sightings to merge.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        String hashId = UtilTools.bytesToHex(java.util.Arrays.copyOf(
                sha.digest("udid-tv".getBytes(StandardCharsets.UTF_8)), 8));
        TorriNiaDevice castPlus = new TorriNiaDevice(156, 0, "Living room TV", hashId, "tv");
        TorriNiaManager.getInstance().onDeviceFound(castPlus);
        assertTrue(merged.tryAcquire(5, TimeUnit.SECONDS));

        RemoteDmrDevice renderer = new RemoteDmrDevice();
        renderer.setDeviceId(7);
        renderer.setDeviceType(2);
        renderer.setUdid("udid-tv");
        renderer.setUDN("uuid:renderer-1");
        renderer.setName("Living room TV");
        ((DmcManager) DlnaManager.getInstance().getDmcManager()).addDevice(renderer);
        assertTrue(merged.tryAcquire(5, TimeUnit.SECONDS));

        List<?> devices = manager.getDevices();
        assertEquals(1, devices.size());
        HonorDevice entry = (HonorDevice) devices.get(0);
        assertEquals("udid-tv", entry.getDeviceId());
        assertSame(castPlus, entry.getCastPlusDevice());
        assertSame(renderer, entry.getDmrDevice());
        // Masked with 0x3C, the bits must read 0x34: 0x20, 0x10 and 0x04 set, and 0x08 clear.
        assertEquals(0x34, entry.getCapability() & 0x3C);
        assertEquals(EProjectionProtocol.DLNA_OVER_LAN, entry.getProtocol(EProjectionMode.MEDIA_RESOURCE));
        assertEquals(EProjectionProtocol.CASTPLUS, entry.getProtocol(EProjectionMode.MIRROR));
        // The merged entry must also be found by the Cast+ hash id, not only by the udid.
        assertSame(entry, manager.getHonorDeviceByUdid(hashId));

        ((DmcManager) DlnaManager.getInstance().getDmcManager()).removeDevice(7);
        assertTrue(left.tryAcquire(5, TimeUnit.SECONDS));
        // After the renderer leaves, the same entry stays because the Cast+ sighting remains, but
        // bits 0x10 and 0x04 must be cleared.
        assertSame(entry, manager.getDevices().get(0));
        assertEquals(0, entry.getCapability() & 0x14);
        TorriNiaManager.getInstance().onDeviceLost(castPlus);
        assertTrue(left.tryAcquire(5, TimeUnit.SECONDS));
        assertTrue(manager.getDevices().isEmpty());
    }
}
