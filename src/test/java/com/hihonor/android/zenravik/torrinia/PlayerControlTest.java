/*
 * Checks the media-control paths of the TorriNia manager against a local CastSink. Both tests
 * first use connect() from TorriNiaSessionTest to bring a session to SETUP. One test then
 * registers a player listener under this process's pid, casts a video and feeds player events
 * back. The other registers a remote-control processor and feeds in an input event. Each callback
 * pushes a string into a blocking queue, so the test thread waits on poll with a timeout.
 */
package com.hihonor.android.zenravik.torrinia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Process;

import castsink.CastSink;

import com.hihonor.android.zenravik.api.AidlMediaPlayerListener;
import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.zenravik.api.NotificationInfo;
import com.hihonor.android.zenravik.api.PlayInfo;
import com.hihonor.android.zenravik.api.RemoteCtrlEventProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlTest {
    private TorriNiaManager manager;
    private CastSink sink;

    @After
    public void tearDown() {
        // Either field can still be null if the test failed before assigning it, so each one is
        // checked before it is released.
        if (sink != null) {
            sink.close();
        }
        if (manager != null) {
            manager.deInit();
        }
    }

    /** castPlay reaches the sink as CAST_PLAY; the sink's volume and speed reports reach the listener as codes 4 and 6. */
    @Test
    public void castPlayAndPlayerEvents() throws Exception {
        manager = TorriNiaManager.getInstance();
        sink = TorriNiaSessionTest.connect(manager);
        sink.play();
        assertTrue(sink.awaitState("PLAYING", 10000));
        int pid = Process.myPid();
        LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
        // The listener and castPlay use the current pid, the same pid that connect() gave the
        // device.
        assertTrue(manager.registerMediaPlayerListener(pid, new Listener(calls)));
        PlayInfo info = new PlayInfo(EHwMediaInfoType.VIDEO);
        PlayInfo.MediaMetadata item = info.new MediaMetadata();
        item.putString("MEDIA_URL", "http://127.0.0.1/video.mp4");
        info.putMediaMetadata(item);
        assertTrue(manager.castPlay(pid, info));
        List<String> commands = null;
        // Polls up to 100 times at 50 ms intervals, about 5 seconds, until the sink has recorded a
        // command.
        for (int i = 0; i < 100 && (commands == null || commands.isEmpty()); i++) {
            Thread.sleep(50);
            commands = sink.getPlayerCommands();
        }
        assertEquals(1, commands.size());
        // The check looks for the quoted token, so a longer word that only contains CAST_PLAY does
        // not match.
        assertTrue(commands.get(0), commands.get(0).contains("\"CAST_PLAY\""));
        sink.sendPlayerEvent("{\"RESPONSE_ACTION_TYPE\":\"PLAYER_VOLUME_CHANGED\",\"RESPONSE_PARAMETER_VOLUME\":7}");
        // The expected 4:7 is what onPlayStateChanged(7) queues, since no other callback here
        // writes the 4 prefix.
        assertEquals("4:7", calls.poll(10, TimeUnit.SECONDS));
        sink.sendPlayerEvent("{\"RESPONSE_ACTION_TYPE\":\"PLAYER_SPEED_CHANGED\",\"RESPONSE_PARAMETER_PLAYER_RATE\":\"1.5\"}");
        // The rate string 1.5 comes back as 6:1.5, which is the prefix onVolumeChanged2 writes
        // followed by the float as string concatenation prints it.
        assertEquals("6:1.5", calls.poll(10, TimeUnit.SECONDS));
    }

    /** An input event the sink sends on the remote-control channel reaches the registered processor. */
    @Test
    public void remoteInputReachesProcessor() throws Exception {
        manager = TorriNiaManager.getInstance();
        sink = TorriNiaSessionTest.connect(manager);
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        // The tag given here is empty. The expected 3:tap has no third part, so the event arrived
        // through sendControlData and not through the tagged method.
        manager.setRemoteCtrlEventProcessor(Process.myPid(), processor(events), "");
        sink.sendRemoteInput(3, "tap".getBytes());
        assertEquals("3:tap", events.poll(10, TimeUnit.SECONDS));
    }

    /** An input processor that queues each event it is handed as type:data[:tag]. */
    public static RemoteCtrlEventProcessor.Stub processor(LinkedBlockingQueue<String> events) {
        return new RemoteCtrlEventProcessor.Stub() {
            @Override
            public int sendControlData(int type, byte[] data) {
                events.add(type + ":" + new String(data));
                return 0;
            }

            @Override
            public int sendControlDataWithTag(int type, byte[] data, String tag) {
                events.add(type + ":" + new String(data) + ":" + tag);
                return 0;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
    }

    /**
     * Each callback the tests use queues a fixed prefix and its argument. The rest do nothing, so
     * calls to them leave no trace in the queue.
     */
    private static final class Listener extends AidlMediaPlayerListener.Stub {
        private final LinkedBlockingQueue<String> calls;

        Listener(LinkedBlockingQueue<String> calls) {
            this.calls = calls;
        }

        @Override
        public void onPlayStateChanged(int i) {
            calls.add("4:" + i);
        }

        @Override
        public void onVolumeChanged2(float f) {
            calls.add("6:" + f);
        }

        @Override
        public void onMessage(String str) {
        }

        @Override
        public void onMuteChanged(boolean z) {
        }

        @Override
        public void onInfoChanged(NotificationInfo notificationInfo) {
        }

        @Override
        public void onTextInfo(String str, NotificationInfo notificationInfo) {
        }

        @Override
        public void onNotification(NotificationInfo notificationInfo) {
        }

        @Override
        public void onSeekComplete(int i) {
        }

        @Override
        public void onInfo(NotificationInfo notificationInfo) {
        }
    }
}
