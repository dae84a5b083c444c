/*
 * Drives a Cast+ connect through the picker and checks the event that the connect reports. The
 * test waits for the sink's row and keeps that row's TorriNiaDevice so it can be compared later.
 * It then taps the row, enters the PIN the sink shows and waits for the sink to reach SETUP before
 * it reads the reported events. firstCastEvent picks the earliest matching event from the recorded
 * list.
 */
package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.hihonor.android.app.HiEventEx;
import com.hihonor.android.app.HiViewEx;
import com.hihonor.android.zenravik.R;

import device.TorriNiaDevice;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastPlusConnectEventTest {
    private AppStart start;

    @After
    public void tearDown() throws Exception {
        start.close();
    }

    /**
     * Returns the first reported event whose id matches, or null when none was reported; the test
     * turns null into a failure that prints every recorded event.
     */
    private static HiEventEx firstCastEvent() {
        for (HiEventEx event : HiViewEx.getReportedEvents()) {
            if (event.getEventId() == 950005000) {
                return event;
            }
        }
        return null;
    }

    /**
     * A Cast+ connect from the picker: the cast event the connect reports (code 3 at stage 6, connecting) carries the
     * tapped sink (its Cast+ type, the smart-TV type discovery gave it, its link and capability) and the package of
     * the process that asked, the picker's own.
     */
    @Test
    public void connectEventCarriesTheDeviceAndTheCaller() throws Exception {
        start = AppStart.launch();
        DeviceListActivity picker = start.activity;
        ListView list = picker.dialog.findViewById(R.id.device_list_view);
        assertTrue(AppStart.await(() -> AppStartTest.rows(list).contains("Living room"), 30000));
        // The device is read from the adapter before the tap, so the event's fields are checked
        // against the exact object that discovery produced.
        TorriNiaDevice sink = ((RemoteDeviceInfo) list.getAdapter().getItem(AppStartTest.rows(list).indexOf("Living room")))
                .getCastPlusDevice();
        CastPlusFromListTest.tap(list, "Living room");
        assertTrue("PIN asked", AppStart.await(() -> picker.authCodeEdit.getVisibility() == View.VISIBLE, 30000));
        CastPlusFromListTest.enterCode(picker, start.castSinkBus.getShownPin());
        assertTrue(start.castSink.getState(), AppStart.await(() -> "SETUP".equals(start.castSink.getState()), 30000));

        HiEventEx event = firstCastEvent();
        assertNotNull(HiViewEx.getReportedEvents().toString(), event);
        Map<String, Object> values = event.getValues();
        assertEquals(3, values.get("ERRCODE"));
        assertEquals(6, values.get("EXTERRINFO"));
        assertEquals(start.app.getPackageName(), values.get("APK"));
        // The device details sit in a nested event under DEVINFO rather than among the top-level
        // values.
        Map<String, Object> device = ((HiEventEx) values.get("DEVINFO")).getValues();
        assertEquals(sink.getDeviceType(), device.get("DEVTYPE"));
        assertEquals(0x9C, device.get("DEVSUBTYPE")); // DeviceType.SMART_TV, as AppStart.describe gives it
        assertEquals("LAN", device.get("CONNECTTYPE"));
        assertEquals(sink.getCapability(), device.get("CAPABILITY"));
    }
}
