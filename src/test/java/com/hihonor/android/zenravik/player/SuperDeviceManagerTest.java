package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.widget.ListView;

import com.hihonor.android.zenravik.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SuperDeviceManagerTest {
    private static final String MIRACAST = "DccPhoneOrPadMiracast";

    private static final String CAST_PLUS = "DccPhoneOrPadCastPlus";

    private AppStart start;

    @After
    public void tearDown() throws Exception {
        start.close();
    }

    /**
     * The device manager holds the Miracast profile the app's profile service hands it; when the user casts to the
     * Miracast sink from the picker, the cast's status, the sink's id and the connect types reach it. Updates queued
     * behind one another all reach it.
     */
    @Test
    public void miracastCastStatusReachesTheDeviceManagerThroughTheAppsProfile() throws Exception {
        start = AppStart.launch();
        assertEquals("com.hihonor.android.zenravik", start.dms.getLocalPropertyValue(MIRACAST, "packageName"));
        ListView list = start.activity.dialog.findViewById(R.id.device_list_view);
        assertTrue(AppStart.await(() -> AppStartTest.rows(list).contains("Study PC"), 30000));

        int position = AppStartTest.rows(list).indexOf("Study PC");
        list.performItemClick(null, position, position);

        assertTrue(String.valueOf(start.dms.getLocalPropertyValue(MIRACAST, "status")),
                AppStart.await(() -> Integer.valueOf(1).equals(start.dms.getLocalPropertyValue(MIRACAST, "status")), 30000));
        assertEquals(AppStart.MIRACAST_ADDRESS + "; status: 1; role: sink",
                start.dms.getLocalPropertyValue(MIRACAST, "connectedDeviceList"));
        assertEquals(2, start.dms.getLocalPropertyValue(MIRACAST, "physicalConnectType"));
        assertEquals(2, start.dms.getLocalPropertyValue(MIRACAST, "businessConnectType"));

        // Updates sent while the profile thread is still busy are all written, not only the last.
        SuperDeviceManager manager = SuperDeviceManager.getInstance();
        Handler handler = ReflectionHelpers.getField(manager, "mProfileHandler");
        CountDownLatch busy = new CountDownLatch(1);
        handler.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        manager.updateProfileStatus(start.app, CAST_PLUS, 1, "peer-a", 4);
        manager.updateProfileStatus(start.app, MIRACAST, 1, "peer-b", 2);
        busy.countDown();
        assertTrue(AppStart.await(() -> String.valueOf(start.dms.getLocalPropertyValue(MIRACAST, "connectedDeviceList"))
                .contains("peer-b"), 10000));
        assertEquals("peer-a; status: 1; role: sink", start.dms.getLocalPropertyValue(CAST_PLUS, "connectedDeviceList"));
    }
}
