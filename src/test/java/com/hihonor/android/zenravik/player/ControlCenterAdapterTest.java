package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.hihonor.android.zenravik.R;
import com.hihonor.controlcenter_aar.ControlCenterHost;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlCenterAdapterTest {
    private static final String CAST_PLUS = "DccPhoneOrPadCastPlus";

    private AppStart start;

    @After
    public void tearDown() throws Exception {
        start.close();
    }

    /**
     * The user pairs with the Cast+ sink once from the picker (the PIN it shows) and casts, then disconnects from the
     * notification. The control centre, registered for Cast+ once the app's super-device link is up, first connects a
     * device the app does not know, which fails and stops the control centre's service, and then connects the sink
     * the device manager knows: the command still reaches PlayerService through the app's own PlayerClient, the
     * app connects the sink paired before without asking for a PIN, the sink takes the phone's screen again, the
     * device manager holds the Cast+ link's connect types, and the control centre gets the connect's success reply.
     */
    @Test
    public void controlCentreConnectsTheSinkPairedBefore() throws Exception {
        start = AppStart.launch();
        DeviceListActivity picker = start.activity;
        ListView list = picker.dialog.findViewById(R.id.device_list_view);
        assertTrue(AppStart.await(() -> AppStartTest.rows(list).contains("Living room"), 30000));
        assertTrue(AppStart.await(() -> start.controlCenter.isRegistered(CAST_PLUS), 10000));
        CastPlusFromListTest.tap(list, "Living room");
        assertTrue("PIN asked", AppStart.await(() -> picker.authCodeEdit.getVisibility() == View.VISIBLE, 30000));
        String pin = start.castSinkBus.getShownPin();
        CastPlusFromListTest.enterCode(picker, pin);
        assertTrue(start.castSink.getState(), AppStart.await(() -> "SETUP".equals(start.castSink.getState()), 30000));
        assertTrue("picker closes", AppStart.await(picker::isFinishing, 30000));
        start.stopPicker();

        CastPlusFromListTest.disconnect(start);

        assertTrue(start.controlCenter.send(CAST_PLUS, ControlCenterHost.OP_CONNECT, "unknown-device"));
        assertTrue("failed connect stops the service", AppStart.await(() -> !start.controlCenter.isServiceRunning(), 30000));
        assertTrue(start.controlCenter.send(CAST_PLUS, ControlCenterHost.OP_CONNECT, AppStart.SINK_ID));
        assertTrue(start.castSink.getState(), AppStart.await(() -> "SETUP".equals(start.castSink.getState()), 30000));
        assertEquals("no new PIN shown", pin, start.castSinkBus.getShownPin());
        assertEquals(4, start.dms.getLocalPropertyValue(CAST_PLUS, "physicalConnectType"));
        assertEquals(2, start.dms.getLocalPropertyValue(CAST_PLUS, "businessConnectType"));
        List<String> replies = start.controlCenter.getReplies();
        assertTrue(AppStart.await(() -> !replies.isEmpty(), 10000));
        assertEquals(1, replies.size());
        assertTrue(replies.get(0), replies.get(0).endsWith(":" + CAST_PLUS + ":0"));
    }
}
