package com.hihonor.android.zenravik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Parcel;

import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.player.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastMediaTest {
    private static final String GALLERY = "com.example.gallery";

    private AppStart start;

    @After
    public void tearDown() throws Exception {
        start.close();
    }

    /**
     * A gallery app casts a video from its own storage to the DLNA TV the app found, by the TV's client id, and
     * seeks it: the TV plays the file from the app's media server and moves to the position.
     */
    @Test
    public void anotherAppCastsAFileToTheTvAndSeeksIt() throws Exception {
        start = AppStart.launch();
        AnotherApp.awaitAppFinds("Bedroom TV");
        File video = installGallery(4321);
        AnotherApp gallery = new AnotherApp(start.app, 4321);
        gallery.subscribe(45);
        // The picker's passive scan closed reporting to other apps. The first request reopens it once the disclaimer
        // check passes (notice 3501), but the list it re-sends may go out before that; the second sends it again.
        assertTrue(gallery.call(IBinder.FIRST_CALL_TRANSACTION + 61, data -> data.writeInt(0)).readInt() != 0);
        assertTrue(AppStart.await(() -> gallery.notices.contains(3501), 10000));
        assertTrue(gallery.call(IBinder.FIRST_CALL_TRANSACTION + 61, data -> data.writeInt(0)).readInt() != 0);
        ProjectionDevice tv = gallery.awaitDevice("Bedroom TV");

        Parcel cast = gallery.call(IBinder.FIRST_CALL_TRANSACTION + 33, data -> {
            data.writeInt(gallery.pid);
            data.writeInt(1);
            writeMedia(data, video.getPath());
            data.writeInt(1);
            tv.writeToParcel(data, 0);
        });
        assertEquals(1, cast.readInt());
        // The app tells the gallery when the TV starts playing (2001, EVENT_TYPE_PLAYER_MEDIA_PLAY_PLAYSTART).
        assertTrue(AppStart.await(() -> gallery.notices.contains(2001), 20000));
        assertEquals("PLAYING", start.tv.getState());
        try (InputStream served = new URL(start.tv.getUri()).openStream()) {
            assertEquals(4096, served.readAllBytes().length);
        }

        gallery.call(IBinder.FIRST_CALL_TRANSACTION + 21, data -> {
            data.writeInt(gallery.pid);
            data.writeInt(100000);
        }).recycle();
        assertTrue(AppStart.await(() -> start.tv.getPositionMs() >= 100000, 10000));
    }

    /** The gallery is installed and running under the pid, with a video in its own storage. */
    private File installGallery(int pid) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = GALLERY;
        shadowOf(start.app.getPackageManager()).installPackage(info);
        ActivityManager activityManager = start.app.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(activityManager.getRunningAppProcesses());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(GALLERY, pid, null);
        process.uid = 10000 + pid;
        processes.add(process);
        shadowOf(activityManager).setProcesses(processes);
        String dataDir = start.app.getFilesDir().getCanonicalPath().split(start.app.getPackageName())[0];
        File video = new File(dataDir + GALLERY + "/files/trip.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[4096]);
        return video;
    }

    /** An HwMediaInfo as the gallery's copy of the API writes it. */
    private static void writeMedia(Parcel data, String url) {
        data.writeString(url);
        data.writeString("trip.mp4");
        data.writeString("Trip");
        data.writeString(null);
        data.writeInt(1);
        data.writeInt(EHwMediaInfoType.VIDEO.ordinal());
        data.writeInt(50);
        data.writeString(null);
        data.writeString(null);
        data.writeString(null);
        data.writeString("video/mp4");
        data.writeLong(4096);
        data.writeString(null);
        data.writeString(null);
    }
}
