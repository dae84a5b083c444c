/*
 * Runs the DLNA SDK end to end on loopback against a local MediaRenderer. It covers discovery
 * aimed at the renderer's SSDP port, media push and transport control through the device's
 * controller, synced state callbacks, serving a local file as the next URI, and the device going
 * down. Callbacks arrive on other threads and go into one list; next() polls that list for a
 * matching event and removes it. tearDown exits DLNA and closes the renderer so the singleton
 * manager and the open ports do not carry over into other tests.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dlnamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hihonor.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.hihonor.android.multiscreen.dlna.sdk.common.ETransportState;
import com.hihonor.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.hihonor.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.DeviceChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.IDmcTransportController;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.IRemoteDevice;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.hihonor.android.multiscreen.dlna.sdk.networkmanager.DlnaNetworkInfo;
import com.hihonor.android.multiscreen.dlna.sdk.networkmanager.ENetworkType;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import upnp.MediaRenderer;

/**
 * Drives the SDK as the app does against the renderer stand-in, all on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaManagerTest {
    /**
     * Copy-on-write lets next() iterate and remove while callback threads add, without
     * ConcurrentModificationException.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private MediaRenderer renderer;

    @After
    public void tearDown() {
        DlnaManager.getInstance().exitDlna();
        // The renderer stays null if its construction failed.
        if (renderer != null) {
            renderer.close();
        }
    }

    @Test
    public void findsRendererPushesMediaControlsItAndReportsItGone() throws Exception {
        // Port 0 lets the renderer take a free port, read back through getSsdpPort.
        renderer = new MediaRenderer("127.0.0.1", 0, "Living room TV");
        // Points the SDK's search at the renderer's SSDP port on loopback.
        System.setProperty(DlnaUniswitch.SEARCH_TARGET_SETTING, "127.0.0.1:" + renderer.getSsdpPort());
        IDlnaManager dlna = DlnaManager.getInstance();
        dlna.initContext(RuntimeEnvironment.getApplication());
        dlna.getDmcManager().addDeviceListener(new DeviceChangedListener() {
            public void onDeviceDown(IRemoteDevice device) {
                events.add("down " + device.getName());
            }

            public void onDeviceUp(IRemoteDevice device) {
                // Up events are stored as device objects so next() can find them by type; down
                // events are strings carrying the name.
                events.add(device);
            }
        });
        // A start with no network fails and leaves the manager free to start later.
        dlna.setCurrentActiveNetwork(new DlnaNetworkInfo("wlan", ENetworkType.NO_NETWORK, "127.0.0.1", "02:00:00:00:00:01"));
        assertFalse(dlna.startDlna(EDlnaInitMode.DMC));
        assertFalse(dlna.isStarting());
        dlna.setCurrentActiveNetwork(new DlnaNetworkInfo("wlan", ENetworkType.WIFI, "127.0.0.1", "02:00:00:00:00:01"));
        assertTrue(dlna.startDlna(EDlnaInitMode.DMC));

        // An empty prefix matches any device, so this waits for the first one to come up.
        IRemoteDmrDevice tv = (IRemoteDmrDevice) next(IRemoteDmrDevice.class, "");
        assertEquals("Living room TV", tv.getName());
        assertEquals(1, dlna.getDmcManager().getRemoteDmrDeviceList().size());
        assertTrue(tv.getTransportController().getProtocolInfo().getSink().contains("video/mp4"));

        IDmcTransportController controller = tv.getTransportController();
        // Sync uses the same id, 7, that push is given below.
        controller.startSync(7, new PlayerStateChangedListener() {
            public void onMediaChanged(MediaInfo mediaInfo) {
                events.add("media " + mediaInfo.getTitle());
            }

            public void onPositionChanged(PositionInfo positionInfo) {
                events.add("position " + positionInfo.getRelTime());
            }

            public void onTransportStateChanged(TransportStateInfo info) {
                events.add("state " + info.getTransportState());
            }

            public void onVolumeChanged(VolumeInfo volumeInfo) {
                events.add("volume " + volumeInfo.getCurrentVolume());
            }
        }, (type, message) -> events.add("failed " + ((SyncFaildMessage) message).getMessage()));

        MediaInfo movie = new MediaInfo();
        movie.setUrl("http://127.0.0.1:9/movie.mp4");
        movie.setMediaInfoType(EMediaInfoType.VIDEO);
        // Clearing just before each action means next() only sees events that follow it.
        events.clear();
        assertTrue(controller.push(7, movie));
        assertEquals("http://127.0.0.1:9/movie.mp4", renderer.getUri());
        next(String.class, "state PLAYING");
        next(String.class, "volume 50");
        // The prefix "0:00:0" accepts any position in the first ten seconds, since playback may
        // already have advanced.
        next(String.class, "position 0:00:0");

        events.clear();
        assertTrue(controller.pause());
        next(String.class, "state PAUSED_PLAYBACK");
        events.clear();
        assertTrue(controller.play(1));
        next(String.class, "state PLAYING");
        events.clear();
        assertTrue(controller.seek("0:01:40"));
        // After a seek to 0:01:40, the prefix accepts 0:01:40 through 0:01:49.
        next(String.class, "position 0:01:4");
        events.clear();
        assertTrue(controller.setVolume(30));
        next(String.class, "volume 30");
        events.clear();
        // A volume change made on the renderer side also reaches the listener through sync.
        renderer.setVolume(12);
        next(String.class, "volume 12");

        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        Files.write(song.toPath(), "0123456789".getBytes("UTF-8"));
        MediaInfo next = new MediaInfo();
        // A local file path is given; the renderer receives an HTTP URL for it, which is fetched
        // below.
        next.setUrl(song.getPath());
        assertTrue(controller.setNextUri(next));
        HttpURLConnection get = (HttpURLConnection) new URL(renderer.getNextUri()).openConnection();
        // Bytes 2 to 4 inclusive of "0123456789" are "234", returned with 206 Partial Content.
        get.setRequestProperty("Range", "bytes=2-4");
        try (InputStream in = get.getInputStream()) {
            assertEquals(206, get.getResponseCode());
            assertEquals("234", new String(in.readAllBytes(), "UTF-8"));
        }

        events.clear();
        // Closing the renderer must yield both the device-down event and a sync failure.
        renderer.close();
        next(String.class, "down Living room TV");
        next(String.class, "failed call JNI->");
        controller.stopSync();
    }

    /** Waits for an event of this kind, in any order since the last clear, that starts with the prefix. */
    private Object next(Class<?> kind, String prefix) throws InterruptedException {
        // Polls every 50 ms for up to 10 s; the sleep is in the update step, so the list is
        // checked once before the first sleep.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Object event : events) {
                if (kind.isInstance(event) && String.valueOf(event).startsWith(prefix)) {
                    // Removing the match means a second wait for the same prefix needs a new
                    // event.
                    events.remove(event);
                    return event;
                }
            }
        }
        // The message lists the events still waiting, to show what arrived instead.
        throw new AssertionError("no " + prefix + " in " + events);
    }
}
