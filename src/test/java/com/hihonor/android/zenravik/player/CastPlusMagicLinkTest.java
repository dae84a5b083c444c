package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.view.View;
import android.widget.ListView;

import com.hihonor.android.zenravik.R;
import com.hihonor.android.zenravik.service.AnotherApp;
import com.hihonor.android.zenravik.torrinia.PlayerControlTest;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastPlusMagicLinkTest {
    private AppStart start;

    @After
    public void tearDown() throws Exception {
        start.close();
    }

    /**
     * Another app hands the app the MagicLink connect info for the Cast+ sink (binder code 50, MsgType 3). The user
     * taps the sink and enters its PIN; the cast goes over the MagicLink bus sessions, the sink plays the phone's
     * screen, its input reaches the processor the other app registered (code 41), and Disconnect in the notification
     * tears it down.
     */
    @Test
    public void castGoesOverTheMagicLinkSessions() throws Exception {
        start = AppStart.launch();
        DeviceListActivity picker = start.activity;
        ListView list = picker.dialog.findViewById(R.id.device_list_view);
        assertTrue(AppStart.await(() -> AppStartTest.rows(list).contains("Living room"), 30000));
        start.castSinkBus.useMagicLink();
        String info = "{\"MsgType\":3,\"ConnectMagicState\":1,\"ConnectMagicDeviceid\":\"" + AppStart.SINK_NODE + "\"}";
        AnotherApp app = new AnotherApp(start.app, 4321);
        app.call(IBinder.FIRST_CALL_TRANSACTION + 49, data -> data.writeString(info)).recycle();
        CastPlusFromListTest.tap(list, "Living room");
        assertTrue("PIN asked", AppStart.await(() -> picker.authCodeEdit.getVisibility() == View.VISIBLE, 30000));
        CastPlusFromListTest.enterCode(picker, start.castSinkBus.getShownPin());
        assertTrue(start.castSink.getState(), AppStart.await(() -> "SETUP".equals(start.castSink.getState()), 30000));
        assertTrue("picker closes", AppStart.await(picker::isFinishing, 30000));
        start.stopPicker();
        start.castSink.play();
        assertTrue(start.castSink.getState(), start.castSink.awaitState("PLAYING", 30000));
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        app.call(IBinder.FIRST_CALL_TRANSACTION + 40, data -> data.writeStrongBinder(PlayerControlTest.processor(events)))
                .recycle();
        start.castSink.sendRemoteInput(3, "tap".getBytes());
        assertEquals("3:tap", events.poll(10, TimeUnit.SECONDS));

        CastPlusFromListTest.pressDisconnect(start);
        // The phone's TEARDOWN goes out over the RTSP session unless the session's destroy, which leaves MagicLink mode,
        // gets in first; either way it then closes its MagicLink sessions.
        assertTrue(start.castSink.getState(), AppStart.await(
                () -> Arrays.asList("TEARDOWN", "CLOSED").contains(start.castSink.getState()), 30000));
    }
}
