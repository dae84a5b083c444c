/*
 * Checks that RecordDbHelper creates its five tables. After onUpgrade, the test expects a row in
 * castplus_connect_records to survive and ConnectionRecordTable to be emptied. The test calls
 * onUpgrade directly on the open database, with version numbers it picks itself.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordDbHelperTest {
    @Test
    public void versionChangeKeepsTrustedRecordsAndRebuildsTheRest() {
        RecordDbHelper helper = new RecordDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // sqlite_master lists the tables the schema has, so a count of 5 means every one of them
        // was created.
        assertEquals(5, count(db, "sqlite_master", "type='table' and name in ('ConnectionRecordTable','IETable',"
                + "'castplus_connect_records','KpiStatTable','PerfStatTable')"));
        // insertOrThrow throws if a column is missing from the schema, so this insert also checks
        // the columns of the trusted-device table.
        ContentValues trusted = new ContentValues();
        trusted.put("deviceId", new byte[]{1});
        trusted.put("deviceName", new byte[]{2});
        trusted.put("deviceType", 7);
        trusted.put("authMode", 1);
        trusted.put("deviceIdIv", new byte[]{3});
        trusted.put("deviceNameIv", new byte[]{4});
        db.insertOrThrow("castplus_connect_records", null, trusted);
        ContentValues history = new ContentValues();
        history.put("lastConnTime", "2026-01-01 10:00:00");
        db.insertOrThrow("ConnectionRecordTable", null, history);

        helper.onUpgrade(db, 6, 7);
        // The trusted record is still there after the upgrade.
        assertEquals(1, count(db, "castplus_connect_records", null));
        // The history row is gone, because that table is rebuilt empty.
        assertEquals(0, count(db, "ConnectionRecordTable", null));
        helper.close();
    }

    /**
     * Counts the rows that match the where clause; a null clause counts them all.
     * try-with-resources closes the cursor.
     */
    private static int count(SQLiteDatabase db, String table, String where) {
        try (Cursor cursor = db.query(table, null, where, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
