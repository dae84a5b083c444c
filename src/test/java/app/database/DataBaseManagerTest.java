/*
 * Tests DataBaseManager against Robolectric's SQLite, with a software keystore installed first.
 * Before each test the static singleton is cleared, so getInstance builds a new manager. One test
 * checks that Cast+ connection records older than 180 days are deleted when the records are read.
 * Another checks that the connection history answers status and last-indication queries and
 * updates rows it already has. The last checks that IE records are saved and read back per
 * address. The tests change the manager's private database field directly to backdate rows and
 * count them.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import device.TorriNiaDevice;
import host.keystore.SoftAndroidKeyStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {
    private DataBaseManager manager;

    @Before
    public void setUp() {
        SoftAndroidKeyStore.install();
        // Without this reset, getInstance would hand back the manager made by an earlier test.
        ReflectionHelpers.setStaticField(DataBaseManager.class, "instance", null);
        manager = DataBaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recordOlderThan180DaysIsDeletedNotReturned() {
        // The two devices differ only in name and uuid, so the uuid read back shows which record
        // survived.
        manager.addCastplusConnectionRecord(1, new TorriNiaDevice(7, 0, "Old TV", "old-uuid", "m"));
        int freshId = manager.addCastplusConnectionRecord(1, new TorriNiaDevice(7, 0, "New TV", "new-uuid", "m"))
                .get().getRecordId();
        SQLiteDatabase db = ReflectionHelpers.getField(manager, "database");
        ContentValues stale = new ContentValues();
        // Times are in seconds. 181 × 86400 = 15,638,400 seconds, one day past the 180-day limit.
        stale.put("lastConnectTime", System.currentTimeMillis() / 1000 - 181L * 86400);
        // Every row except the fresh one is backdated, so the old record becomes the stale one.
        db.update("castplus_connect_records", stale, "_id<>?", new String[]{String.valueOf(freshId)});

        List<ConnectionRecord> records = manager.getCastplusConnectionRecords(0, 0, false).get();
        assertEquals(1, records.size());
        assertEquals("new-uuid", records.get(0).getDeviceId());
        // A count of 1 shows the stale row was removed from the table, not just left out of the
        // result.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "castplus_connect_records"));
    }

    @Test
    public void connectionHistoryGivesStatusAndLastIndication() throws Exception {
        // With no history saved, the last indication is null.
        assertNull(manager.getLastIndication());
        manager.saveConnectionRecord(new ConnectionHistoryRecord("TV", "ind-1", "2026-01-01 10:00:00", 1));
        manager.saveConnectionRecord(new ConnectionHistoryRecord("Box", "ind-2", "2026-01-01 11:00:00", 3));
        assertTrue(manager.hasConnectionRecord("ind-1"));
        assertFalse(manager.hasConnectionRecord("ind-3"));
        assertEquals(3, manager.getConnectionStatus("ind-2"));
        // An indication that was never saved has status 0.
        assertEquals(0, manager.getConnectionStatus("ind-3"));
        // ind-2 was saved last and has the later time, so it is the last indication.
        assertEquals("ind-2", manager.getLastIndication());

        // a saved indication is updated on its own thread, not inserted again
        manager.saveConnectionRecord(new ConnectionHistoryRecord("TV", "ind-1", "2026-01-01 12:00:00", 2));
        // The update runs on another thread, so the test checks up to 100 times, 20 ms apart
        // (about 2 s in all), before asserting.
        for (int i = 0; i < 100 && manager.getConnectionStatus("ind-1") != 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, manager.getConnectionStatus("ind-1"));
        assertEquals("ind-1", manager.getLastIndication());
        SQLiteDatabase db = ReflectionHelpers.getField(manager, "database");
        // Two rows, not three: saving an indication that already exists updates its row.
        assertEquals(2, android.database.DatabaseUtils.queryNumEntries(db, "ConnectionRecordTable"));
    }

    @Test
    public void ieRecordIsReadBackByAddress() {
        Map<String, String> ie = new HashMap<>();
        ie.put("0x01", "uuid-1");
        ie.put("0x30", "product");
        ie.put("0x42", "cap");
        // Without key "0x02" the save is refused and returns false.
        assertFalse(manager.saveIeRecord("02:00:00:00:00:01", ie));
        ie.put("0x02", "udid-1");
        assertTrue(manager.saveIeRecord("02:00:00:00:00:01", ie));

        Map<String, Map<String, String>> read = manager.readIeRecords();
        Map<String, String> entry = read.get("02:00:00:00:00:01");
        assertEquals("udid-1", entry.get("0x02"));
        assertEquals("uuid-1", entry.get("0x01"));
        assertEquals("cap", entry.get("0x42"));
        // A key that was never saved reads back as null.
        assertNull(entry.get("0x31"));

        // A second sink gets a row of its own, and saving the first again updates only its row.
        Map<String, String> other = new HashMap<>(ie);
        // This copy is made while "0x42" is still "cap", so the second address keeps that value
        // after the first one changes.
        other.put("0x02", "udid-2");
        assertTrue(manager.saveIeRecord("02:00:00:00:00:02", other));
        ie.put("0x42", "cap-2");
        // Saving the first address again changes only its own row, as the next reads show.
        assertTrue(manager.saveIeRecord("02:00:00:00:00:01", ie));
        read = manager.readIeRecords();
        assertEquals("cap-2", read.get("02:00:00:00:00:01").get("0x42"));
        assertEquals("udid-2", read.get("02:00:00:00:00:02").get("0x02"));
        assertEquals("cap", read.get("02:00:00:00:00:02").get("0x42"));
    }
}
