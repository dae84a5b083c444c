package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.hihonor.android.zenravik.R;
import com.hihonor.controlcenter_aar.ControlCenterHost;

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
     * The control centre registers the Cast+ business once the app's super-device link is up; its connect command for
     * the sink the device manager knows reaches PlayerService through the app's own PlayerClient, a trusted caller,
     * and the app connects the Cast+ sink it found under that id, reporting the Cast+ link's connect types to the
     * device manager, where the control centre reads them. (The link stops at the connection manager's check that a
     * control-centre connect goes to a sink paired before; none is, so the status stays 0.)
     */
    @Test
    public void controlCentreConnectCommandReachesThePlayerServiceAndConnects() throws Exception {
        start = AppStart.launch();
        ListView list = start.activity.dialog.findViewById(R.id.device_list_view);
        assertTrue(AppStart.await(() -> AppStartTest.rows(list).contains("Living room"), 30000));
        assertTrue(AppStart.await(() -> start.controlCenter.isRegistered(CAST_PLUS), 10000));

        assertTrue(start.controlCenter.send(CAST_PLUS, ControlCenterHost.OP_CONNECT, AppStart.SINK_ID));

        assertTrue(AppStart.await(() -> Integer.valueOf(4).equals(
                start.dms.getLocalPropertyValue(CAST_PLUS, "physicalConnectType")), 20000));
        assertEquals(2, start.dms.getLocalPropertyValue(CAST_PLUS, "businessConnectType"));
    }
}
