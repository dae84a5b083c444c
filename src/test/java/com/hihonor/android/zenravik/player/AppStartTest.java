/*
 * Launches the app through AppStart and checks that the device picker's list fills from its own
 * scan and shrinks when a sink leaves. The rows helper reads each list entry's device name, and
 * the other picker tests reuse it to find and tap rows.
 */
package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.hihonor.android.zenravik.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AppStart start;

    @After
    public void tearDown() throws Exception {
        start.close();
    }

    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list without an adapter gives an empty name list instead of failing, and each item
        // must be a RemoteDeviceInfo or the cast throws.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((RemoteDeviceInfo) adapter.getItem(i)).getDeviceName());
        }
        return names;
    }

    /**
     * The launcher start: the picker's own scan lists the Cast+ sink, the DLNA TV and the Miracast sink, and a
     * sink that leaves drops off the list.
     */
    @Test
    public void pickerListsTheDevicesItsScanFinds() throws Exception {
        start = AppStart.launch();
        assertEquals(DeviceListActivity.class, start.activity.getClass());
        ListView list = start.activity.dialog.findViewById(R.id.device_list_view);
        assertTrue(rows(list).toString(), AppStart.await(() -> rows(list).size() == 3, 30000));
        assertTrue(rows(list).toString(), rows(list).containsAll(List.of("Living room", "Bedroom TV", "Study PC")));

        // Removing the Cast+ sink from discovery must make the picker drop its row, and the wait
        // allows up to 60 seconds for that.
        start.discovery.removeSink(start.castSinkInfo);
        assertTrue(rows(list).toString(), AppStart.await(() -> !rows(list).contains("Living room"), 60000));
    }
}
