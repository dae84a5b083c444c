/*
 * Keeps one process-wide writable SQLite database behind a lazily created singleton, and most
 * methods run their work while holding one shared static lock. Two statistics tables each hold a
 * single row with id 1. The addOrUpdate methods insert that row the first time and update it after
 * that, and the query methods copy the stored row into the ConnectStats and AppStreamStats
 * singletons. In the IE and connection-history tables, identifying text is stored encrypted
 * together with its IV. These rows can only be matched by decrypting them one at a time, because
 * the ciphertext itself cannot be searched. The castplus connection records are turned into and
 * out of ContentValues and cursors by ConnectionRecord, which is given this manager's encryptor or
 * decryptor. Java monitors are reentrant, so a public method that holds the lock can call helpers
 * that lock it again.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.database.Encryptor.EncryptedData;
import app.keys.HwReflectUtil;
import app.stats.AppStreamStats;
import app.stats.ConnectStats;

import device.TorriNiaDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Final and with only a private constructor, so getInstance is the single place an instance is
 * created.
 */
public final class DataBaseManager
{
    private static final String TAG = "DataBaseManager";

    /**
     * Set once in the constructor and not reassigned here; the null and isOpen checks in most
     * methods guard every access to it.
     */
    private SQLiteDatabase database;

    /**
     * Guarded by the class monitor through static synchronized getInstance, not by the lock field.
     */
    private static DataBaseManager instance;

    /**
     * Static, so the static updateConnectionRecord and the instance methods serialize on the same
     * monitor.
     */
    private static final Object lock = new Object();

    private Encryptor encryptor;

    private Decryptor decryptor;

    /**
     * Opening the writable database through the helper comes first, so a failure there throws
     * before the encryptor and decryptor are created and before any instance is stored.
     */
    private DataBaseManager(Context context)
    {
        RecordDbHelper db = new RecordDbHelper(context);
        database = db.getWritableDatabase();
        encryptor = new Encryptor();
        decryptor = new Decryptor();
        logDebug("DataBaseManager success.");
    }

    private static void logError(String text)
    {
        Log.e(TAG, text);
    }

    private static void logDebug(String text)
    {
        Log.d(TAG, text);
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized DataBaseManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DataBaseManager(context);
        }
        return instance;
    }

    private static void logInfo(String text)
    {
        Log.i(TAG, text);
    }

    /**
     * Reports whether the single KPI row exists. A closed database or a query error returns false,
     * which makes addOrUpdateKpiStatRecord attempt an insert.
     */
    private boolean checkIfKpiStatRecordExist()
    {
        boolean exist = false;
        synchronized (lock)
        {
            if ((database == null) || (!database.isOpen()))
            {
                Log.e(TAG, "checkIfKpiStatRecordExist database error.");
                return exist;
            }
            Cursor cursor = null;
            try {
                // LIKE with the pattern "1" has no wildcard, so it only matches an id whose text
                // is exactly 1, the id both insert methods write.
                cursor = database.rawQuery("SELECT * FROM KpiStatTable where id like ?", new String[] {"1"});
                int count = cursor.getCount();
                if (count > 0) {
                    exist = true;
                }

            } catch(SQLException e) {
                Log.e(TAG, "checkIfKpiStatRecordExist SQLException");
                return false;
            } catch(IllegalStateException e) {
                Log.e(TAG, "checkIfKpiStatRecordExist IllegalStateException");
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return exist;
        }
    }

    /**
     * Same check as for the KPI row, applied to PerfStatTable.
     */
    private boolean checkIfPerfStatRecordExist()
    {
        boolean exist = false;
        synchronized (lock)
        {
            if ((database == null) || (!database.isOpen()))
            {
                Log.e(TAG, "checkIfPerfStatRecordExist database error.");
                return false;
            }
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT * FROM PerfStatTable where id like ?", new String[] {"1"});
                int count = cursor.getCount();
                if (count > 0) {
                    exist = true;
                }

            } catch(SQLException e) {
                Log.e(TAG, "checkIfPerfStatRecordExist SQLException");
                return false;
            } catch(IllegalStateException e) {
                Log.e(TAG, "checkIfPerfStatRecordExist IllegalStateException");
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return exist;
        }
    }

    /**
     * Writes the performance row with no column list, so the bound values must follow the table's
     * column order. 41 copies of " ?," plus a final " ?" give 42 placeholders. These are filled
     * with id 1, the timestamp, 10 counts of group 0, 20 of group 1 and 10 of group 2, which is
     * 1+1+10+20+10 = 42.
     */
    private boolean insertPerfStatRecord(AppStreamStats stats) {

        synchronized(lock) {
            if ((database == null) || (!database.isOpen()) || (stats == null)) {
                Log.e(TAG, "insertKpiStatRecord database error.");
                return false;
            }
            try {
                // endTransaction in the finally block commits only if setTransactionSuccessful was
                // reached; an SQLException from execSQL rolls the insert back.
                database.beginTransaction();
                StringBuffer valuesString = new StringBuffer();
                for(int i = 0; i < 41; i++) {
                    valuesString.append(" ?,");
                }
                String sql = "INSERT INTO PerfStatTable VALUES(" + valuesString.toString() + " ?)";
                database.execSQL(sql, new Object[]{1,
                        stats.getTimestamp(), stats.getCount(0, 0), stats.getCount(0, 1), stats.getCount(0, 2),
                        stats.getCount(0, 3), stats.getCount(0,4), stats.getCount(0, 5), stats.getCount(0, 6),
                        stats.getCount(0, 7), stats.getCount(0, 8), stats.getCount(0, 9),
                        stats.getCount(1, 0), stats.getCount(1, 1), stats.getCount(1, 2), stats.getCount(1, 3),
                        stats.getCount(1,4), stats.getCount(1, 5), stats.getCount(1, 6), stats.getCount(1, 7),
                        stats.getCount(1, 8), stats.getCount(1, 9), stats.getCount(1, 10), stats.getCount(1, 11), stats.getCount(1, 12),
                        stats.getCount(1, 13), stats.getCount(1, 14), stats.getCount(1, 15), stats.getCount(1, 16),
                        stats.getCount(1, 17), stats.getCount(1, 18), stats.getCount(1, 19),
                        stats.getCount(2, 0), stats.getCount(2, 1), stats.getCount(2, 2), stats.getCount(2, 3),
                        stats.getCount(2,4), stats.getCount(2, 5), stats.getCount(2, 6), stats.getCount(2, 7),
                        stats.getCount(2, 8), stats.getCount(2, 9)});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "insertKpiStatRecord SQLException");
                return false;
            } finally {
                database.endTransaction();
            }
            return true;
        }
    }

    /**
     * 17 copies of " ?," plus " ?" give 18 placeholders, bound to id 1, the timestamp and counts 0
     * through 15. The row is positional, like the performance insert.
     */
    private boolean insertKpiStatRecord(ConnectStats record) {

        synchronized(lock) {
            if ((database == null) || (!database.isOpen()) || (record == null)) {
                Log.e(TAG, "insertKpiStatRecord database error.");
                return false;
            }
            try {
                database.beginTransaction();
                StringBuffer valuesString = new StringBuffer();
                for(int i = 0; i < 17; i++) {
                    valuesString.append(" ?,");
                }
                String sql = "INSERT INTO KpiStatTable VALUES(" + valuesString.toString() + " ?)";
                database.execSQL(sql, new Object[]{1, record.getTimestamp(),
                        record.getCount(0), record.getCount(1), record.getCount(2), record.getCount(3),
                        record.getCount(4), record.getCount(5), record.getCount(6), record.getCount(7),
                        record.getCount(8), record.getCount(9), record.getCount(10), record.getCount(11),
                        record.getCount(12), record.getCount(13), record.getCount(14), record.getCount(15)});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "insertKpiStatRecord SQLException");
                return false;
            } finally {
                database.endTransaction();
            }
            return true;
        }
    }

    /**
     * Column names are built as the group key name followed by a level index. For group i the
     * levels run from 0 to getDelayLevel(i) - 1, the same naming queryPerfStatRecord reads back.
     * The id column is left unchanged.
     */
    private boolean updatePerfStatRecord(AppStreamStats stats) {

        synchronized(lock) {
            if ((database == null) || (!database.isOpen()) || (stats == null)) {
                Log.e(TAG, "updatePerfStatRecord database error.");
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("lastUploadTime", stats.getTimestamp());
            for(int i = 0; i < 3; i++) {
                String statKeyName = HwReflectUtil.getPerfCountKeyName(i);
                int delayLevel = HwReflectUtil.getDelayLevel(i);
                for (int j = 0; j < delayLevel; j++) {
                    values.put(statKeyName + j, stats.getCount(i, j));
                }
            }
            try {
                int updateRow = 0;
                // update returns the number of matched rows, so 0 means the row with id 1 is
                // missing and the method reports false.
                updateRow = database.update("PerfStatTable", values, "id like ?", new String[] {"1"});
                if (updateRow == 0) {
                    Log.e(TAG, "updateKpiStatRecord update failed.");
                    return false;
                }
            } catch(SQLException e) {
                Log.e(TAG, "updateKpiStatRecord error:" + "SQLException");
                return false;
            }
            return true;
        }
    }

    /**
     * Only counts 1 through 15 are written, each under the column named by getStatKeyName(i).
     * Count 0 stays as the insert stored it, matching queryKpiStatRecord, which skips index 0.
     */
    private boolean updateKpiStatRecord(ConnectStats record) {

        synchronized(lock) {
            if ((database == null) || (!database.isOpen()) || (record == null)) {
                Log.e(TAG, "updateKpiStatRecord database error.");
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("lastUploadTime", record.getTimestamp());
            // String.valueOf(1.1) stores the text "1.1", not a number.
            values.put("VERSION", String.valueOf(1.1));
            for(int i = 1; i < 16; i++) {
                String statKeyName = HwReflectUtil.getStatKeyName(i);
                values.put(statKeyName, record.getCount(i));
            }
            try {
                int updateRow = 0;
                updateRow = database.update("KpiStatTable", values, "id like ?", new String[] {"1"});
                if (updateRow == 0) {
                    Log.e(TAG, "updateKpiStatRecord update failed.");
                    return false;
                }
            } catch(SQLException e) {
                Log.e(TAG, "updateKpiStatRecord error:" + "SQLException");
                return false;
            }
            return true;
        }
    }

    /**
     * Builds a map from decrypted address to a per-device map. The per-device map holds the
     * address under "address" and the other fields under the same tag keys that saveIeRecord
     * reads. The address and udid columns are decrypted with their stored IVs, and the remaining
     * columns are copied as plain strings. If two rows decrypt to the same address, the later row
     * replaces the earlier entry.
     */
    public HashMap readIeRecords()
    {
        synchronized (lock) {
            if (database == null) {
                logError("read，database is null");
                // A null database gives an empty map, not null, so callers can iterate the result
                // without a check.
                return new HashMap(0);
            }
            long startTime = System.currentTimeMillis();
            HashMap recordHwIEs = new HashMap();
            Cursor cursor = database.query("IETable", null, null, null, null, null, null);
            if (cursor.getCount() == 0) {
                logDebug("record count is " + cursor.getCount());
                cursor.close();
                return recordHwIEs;
            }
            if (cursor.moveToFirst()) {
                logInfo("readHwIE has data " + cursor.getCount());
                do {
                    byte[] encryptedAddress = cursor.getBlob(cursor.getColumnIndex("id"));
                    byte[] encryptedUdid = cursor.getBlob(cursor.getColumnIndex("udid"));
                    HashMap ieMap = new HashMap();
                    ieMap.put("address", decryptor.decryptData(encryptedAddress, cursor.getBlob(cursor.getColumnIndex("idIv"))));
                    ieMap.put("0x02", decryptor.decryptData(encryptedUdid, cursor.getBlob(cursor.getColumnIndex("udidIv"))));
                    ieMap.put("0x01", cursor.getString(cursor.getColumnIndex("device")));
                    ieMap.put("0x30", cursor.getString(cursor.getColumnIndex("product")));
                    ieMap.put("0x31", cursor.getString(cursor.getColumnIndex("manu")));
                    ieMap.put("0x42", cursor.getString(cursor.getColumnIndex("capability")));

                    recordHwIEs.put((String) ieMap.get("address"), ieMap);
                    // Measured from startTime, so each logged time is cumulative over all rows
                    // read so far.
                    logInfo("read capability, time(ms):" + (System.currentTimeMillis() - startTime));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return recordHwIEs;
        }
    }

    /**
     * Adds a new connection-history row with the indication and device name encrypted, each stored
     * with its own IV.
     */
    private boolean insertConnectionRecord(ConnectionHistoryRecord conRcd) {
        logDebug("insertConnectionRcd enter.");
        synchronized (lock) {
            if ((database == null) || (!database.isOpen())) {
                return false;
            }
            try {
                // The transaction opens before encryption, so the early returns on encryption
                // failure still pass through the finally block and end it without committing.
                database.beginTransaction();

                //数据加密处理
                Optional<EncryptedData> encryptedIndication = encryptor.encryptText(conRcd.getIndication());
                if (!encryptedIndication.isPresent()) {
                    logDebug("updateConnectionRcd, failed to encrypt encryptId.");
                    return false;
                }
                Optional<EncryptedData> encryptedDevName = encryptor.encryptText(conRcd.getDevName());
                if (!encryptedDevName.isPresent()) {
                    logDebug("updateConnectionRcd, failed to encrypt devName.");
                    return false;
                }
                // id is bound to null, so its value is left to the table definition.
                database.execSQL("INSERT INTO ConnectionRecordTable (devName, indication, lastConnTime, status, indicationIv, devNameIv, id) VALUES(?,?,?,?,?,?,?)",
                        new Object[]{encryptedDevName.get().getCipherText(), encryptedIndication.get().getCipherText(),
                            conRcd.getLastConnTime(), conRcd.getStatus(), encryptedIndication.get().getIv(), encryptedDevName.get().getIv(),
                            null});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                logError("insertConnectionRcd error:" + e);
                return false;
            } finally {
                database.endTransaction();
            }
        }
        logDebug("insertConnectionRcd end.");
        return true;
    }

    /**
     * Carries only the status and id of a matched history row, which is all that
     * getConnectionStatus and updateConnectionRecord need.
     */
    private static final class ConnectionStatusRecord {
        private int status;
        private int id;

        private ConnectionStatusRecord() {}

        public final int getId() {
            return this.id;
        }

        public final int getStatus() {
            return this.status;
        }

        public final void setId(int id) {
            this.id = id;
        }

        public final void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Finds the history row whose column 1, decrypted with the IV in column 4, equals indication.
     * It uses the same column pair as getLastIndication, and columns are read by position, so the
     * table's column order matters. Rows are paged 100 at a time in lastConnTime order, and the
     * first match wins.
     */
    private Optional<ConnectionStatusRecord> findConnectionRecord(String indication) {
        if (indication == null) {
            return Optional.empty();
        }
        synchronized (lock) {
            Cursor cursor = null;
            int offset = 0;
            try {
                String deviceName;
                short QUERY_PAGE_SIZE = 100;
                while (true) {
                    cursor = database.rawQuery("SELECT * FROM ConnectionRecordTable ORDER BY lastConnTime LIMIT ? OFFSET ?", new String[]{String.valueOf(QUERY_PAGE_SIZE), String.valueOf(offset)});
                    int queryResultCount = cursor.getCount();
                    // offset advances by the rows actually returned. With 250 rows the pages hold
                    // 100, 100 and 50, and the short last page ends the loop. With exactly 200
                    // rows a third query returns 0, which also differs from 100 and ends it.
                    offset += queryResultCount;
                    while (cursor.moveToNext()) {
                        deviceName = decryptor.decryptData(cursor.getBlob(1), cursor.getBlob(4));
                        // An empty decryption result stops the whole search and reports no match,
                        // even if a later row would have matched.
                        if ("".equals(deviceName)) {
                            // 解密异常
                            return Optional.empty();
                        }
                        if (!indication.equals(deviceName)) {
                            continue;
                        }
                        ConnectionStatusRecord rcdCur = new ConnectionStatusRecord();
                        cursor.getBlob(0);
                        cursor.getBlob(1);
                        cursor.getBlob(4);
                        cursor.getString(2);
                        rcdCur.setStatus(cursor.getInt(3));
                        rcdCur.setId(cursor.getInt(6));
                        logDebug(("getDeviceStatusById find specific device"));
                        return Optional.of(rcdCur);
                    }
                    // Each page's cursor is closed before the next query reuses the variable; the
                    // finally block only closes the one left open by an early return or exception.
                    cursor.close();

                    if (queryResultCount != QUERY_PAGE_SIZE) {
                        break;
                    }
                }

            } catch (SQLException e) {
                logError("checkIfRcdExist error:" + e);
                return Optional.empty();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return Optional.empty();
        }
    }

    /**
     * Loads the stored KPI row into the shared ConnectStats instance and returns that same
     * instance. Only the first row is used. If the table has no row, the instance keeps its counts
     * and only its timestamp is refreshed. On an SQL or cursor error the possibly partly filled
     * instance is still returned. Empty is returned only when the database is unusable or
     * getInstance yields null.
     */
    public final Optional<ConnectStats> queryKpiStatRecord()
    {
        synchronized (lock)
        {
            if ((database == null) || (!database.isOpen()))
            {
                Log.e(TAG, "queryKpiStatRcd database error.");
                return Optional.empty();
            }
            Cursor cursor = null;
            ConnectStats currentConStats = ConnectStats.getInstance();
            if (currentConStats == null)
            {
                return Optional.empty();
            }
            try
            {
                cursor = database.rawQuery("SELECT * FROM KpiStatTable", null);
                if (cursor != null)
                {
                    int len = 0;
                    while (cursor.moveToNext())
                    {
                        len++;
                        if (len > 1)
                        {
                            Log.e(TAG, "more than one record error. use first record.");
                            break;
                        }
                        currentConStats.setTimestamp(cursor.getString(cursor.getColumnIndex("lastUploadTime")));
                        // Index 0 is typed as String and so skipped, which leaves counts 1 through
                        // 15 to be read by the column name getStatKeyName gives, the same set
                        // updateKpiStatRecord writes.
                        for (int i = 0; i < 16; i++)
                        {
                            Class type = null;
                            if (i == 0)
                            {
                                type = String.class;
                            }
                            else
                            {
                                type = Integer.class;
                            }
                            String colType = type.getSimpleName();
                            if (Integer.class.getSimpleName().equals(colType))
                            {
                                String colName = HwReflectUtil.getStatKeyName(i);
                                currentConStats.setCount(i, cursor.getInt(cursor.getColumnIndex(colName)));
                            }
                        }
                    }
                    if (len == 0) {
                        currentConStats.updateTimestamp();
                    }
                }
                else
                {
                    Log.e(TAG, "query database error.");
                }

            } catch (SQLException e) {
                Log.e(TAG, "queryKpiStatRcd SQLException");
                return Optional.of(currentConStats);
            } catch (IllegalStateException e) {
                Log.e(TAG, "queryKpiStatRcd IllegalStateException");
                return Optional.of(currentConStats);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return Optional.of(currentConStats);
        }
    }

    /**
     * Mirrors queryKpiStatRecord for AppStreamStats. For each of the 3 groups it reads
     * getDelayLevel(i) columns named key name plus level index, the scheme updatePerfStatRecord
     * uses.
     */
    public final Optional<AppStreamStats> queryPerfStatRecord()
    {
        synchronized (lock)
        {
            if ((database == null) || (!database.isOpen()))
            {
                Log.e(TAG, "queryPerfStatRcd database error.");
                return Optional.empty();
            }
            Cursor cursor = null;
            AppStreamStats perfStats = AppStreamStats.getInstance();
            if (perfStats == null)
            {
                return Optional.empty();
            }
            try
            {
                cursor = database.rawQuery("SELECT * FROM PerfStatTable", null);
                if (cursor != null)
                {
                    int len = 0;
                    while (cursor.moveToNext())
                    {
                        len++;
                        if (len > 1)
                        {
                            Log.e(TAG, "more than one record error. use first record.");
                            break;
                        }
                        perfStats.setTimestamp(cursor.getString(cursor.getColumnIndex("lastUploadTime")));
                        for (int i = 0; i < 3; i++)
                        {
                            String statKeyName = HwReflectUtil.getPerfCountKeyName(i);
                            int delayLevelCount = HwReflectUtil.getDelayLevel(i);
                            for (int j = 0; j < delayLevelCount; j++) {
                                perfStats.setCount(i, j, cursor.getInt(cursor.getColumnIndex(statKeyName + j)));
                            }
                        }
                    }
                    if (len == 0) {
                        perfStats.updateTimestamp();
                    }
                }
                else
                {
                    Log.e(TAG, "query database error.");
                }

            } catch (SQLException e) {
                Log.e(TAG, "queryPerfStatRcd SQLException");
                return Optional.of(perfStats);
            } catch (IllegalStateException e) {
                Log.e(TAG, "queryPerfStatRcd IllegalStateException");
                return Optional.of(perfStats);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return Optional.of(perfStats);
        }
    }

    /**
     * Returns the number of rows in IETable, or -1 for a null database, an empty id or an empty
     * table, so callers treat -1 and 0 alike. The id is only checked for emptiness and does not
     * filter the query.
     */
    private int countIeRecords(String id)
    {
        if ((database == null) || (TextUtils.isEmpty(id)))
        {
            logError("database is null，contain null");
            return -1;
        }
        synchronized (lock) {
            Cursor cursor = database.query("IETable", null, null, null, null, null, null);
            try {
                logInfo("record count is " + cursor.getCount());
                if (cursor.getCount() <= 0) {
                    return -1;
                }
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Stores one IE record per device address. Both udid (key "0x02") and capability (key "0x42")
     * must be non-empty, or nothing is saved and false is returned. The other fields may be absent
     * and are stored as null. Address and udid are encrypted with their IVs kept in separate
     * columns, while device, product, manu and capability are stored as plain text.
     */
    public final boolean saveIeRecord(String address, Map ieContent)
    {
        if ((address == null) || (ieContent == null))
        {
            logDebug("args is null ");
            return false;
        }
        String uuid = null;
        if (ieContent.containsKey("0x01")) {
            uuid = (String)ieContent.get("0x01");
        }
        String udid = null;
        if (ieContent.containsKey("0x02")) {
            udid = (String)ieContent.get("0x02");
        }
        String product = null;
        if (ieContent.containsKey("0x30")) {
            product = (String)ieContent.get("0x30");
        }
        String manu = null;
        if (ieContent.containsKey("0x31")) {
            manu = (String)ieContent.get("0x31");
        }
        String capability = null;
        if (ieContent.containsKey("0x42")) {
            capability = (String)ieContent.get("0x42");
        }
        if ((TextUtils.isEmpty(udid)) || (TextUtils.isEmpty(capability)))
        {
            logInfo("udid or capability is null");
            return false;
        }
        synchronized (lock) {
            if (database == null) {
                logInfo("record，database is null");
                return false;
            }
            long startTime = System.currentTimeMillis();
            ContentValues values = new ContentValues();

            //数据加密处理
            Optional<EncryptedData> encryptedAddress = encryptor.encryptText(address);
            if (!encryptedAddress.isPresent()) {
                return false;
            }
            Optional<EncryptedData> encryptedUdid = encryptor.encryptText(udid);
            if (!encryptedUdid.isPresent()) {
                return false;
            }

            values.put("id", encryptedAddress.get().getCipherText());
            values.put("idIv", encryptedAddress.get().getIv());
            values.put("device", uuid);
            values.put("udid", encryptedUdid.get().getCipherText());
            values.put("udidIv", encryptedUdid.get().getIv());
            values.put("product", product);
            values.put("manu", manu);
            values.put("capability", capability);
            // Once any row exists, the save looks up the row whose decrypted address matches and
            // updates it. An address with no row gets a new row inserted.
            int count = countIeRecords(address);
            long lineId = count > 0 ? findIeLineId(address) : -1;
            if (lineId != -1)
            {
                String str = "all device";
                // The update runs inside this string expression. The number it logs after "rowId
                // is" is the count of rows changed, which update returns.
                String valueStr = "update " + str + ", recordHwIE update device" +
                        " rowId is " + database
                        .update("IETable", values, "lineId=?", new String[] { String.valueOf(lineId) }) +
                        ", time(ms):" + (System.currentTimeMillis() - startTime);
                logInfo(valueStr);
                return true;
            }
            database.insert("IETable", null, values);
            logInfo("insert capability, time(ms):" + (System.currentTimeMillis() - startTime));
        }
        return true;
    }

    /**
     * Returns the lineId of the IETable row whose decrypted address equals the given one, or -1.
     */
    private long findIeLineId(String address)
    {
        // Has no lock of its own; its caller saveIeRecord already holds the lock. Each row's
        // address is decrypted with its own IV, and the first equal one supplies the lineId.
        Cursor cursor = database.query("IETable", new String[] {"lineId", "id", "idIv"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (address.equals(decryptor.decryptData(cursor.getBlob(1), cursor.getBlob(2)))) {
                    return cursor.getLong(0);
                }
            }
        } finally {
            cursor.close();
        }
        return -1;
    }

    /**
     * Returns the decrypted column 1 of the row with the greatest lastConnTime, or null when the
     * table is empty or the query fails.
     */
    public final String getLastIndication() {
        Cursor cursor = null;
        synchronized (lock) {
            try {
                cursor = database.query("ConnectionRecordTable", null, null, null, null, null, "lastConnTime DESC");
                if (cursor.getCount() == 0) {
                    return null;
                }
                cursor.moveToFirst();
                return decryptor.decryptData(cursor.getBlob(1), cursor.getBlob(4));
            } catch (SQLException e) {
                logError("checkIfRcdExist error:" + e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns 0 for a null name, for no matching row and for a decryption failure during the
     * search, so callers cannot tell these cases from a stored status of 0.
     */
    public final int getConnectionStatus(String deviceName) {
        if (deviceName == null) {
            return 0;
        }
        return findConnectionRecord(deviceName).map(deviceRcd -> deviceRcd.getStatus()).orElse(0);
    }

    /**
     * A null indication is handled by findConnectionRecord and yields false.
     */
    public final boolean hasConnectionRecord(String indication)
    {
        return findConnectionRecord(indication).isPresent();
    }

    /**
     * Check and insert-or-update run under one hold of the lock, so no other thread using this
     * lock can insert the id-1 row in between. The helpers' boolean results are discarded.
     */
    public final void addOrUpdateKpiStatRecord(ConnectStats stats)
    {
        synchronized (lock)
        {
            if ((database == null) || (!database.isOpen()) || (stats == null))
            {
                Log.e(TAG, "addOrUpdateKpiStatRecord error.");
                return;
            }
            if (checkIfKpiStatRecordExist()) {
                updateKpiStatRecord(stats);
            } else {
                insertKpiStatRecord(stats);
            }
        }
    }

    public final void addOrUpdatePerfStatRecord(AppStreamStats stats)
    {
        synchronized (lock)
        {
            if ((database == null) || (!database.isOpen()) || (stats == null))
            {
                Log.e(TAG, "addOrUpdatePerfStatRecord error.");
                return;
            }
            if (checkIfPerfStatRecordExist()) {
                updatePerfStatRecord(stats);
            } else {
                insertPerfStatRecord(stats);
            }
        }
    }

    /**
     * Removes every row, so the next addOrUpdateKpiStatRecord finds none and inserts a fresh id-1
     * row.
     */
    public final void deleteKpiStatRecord()
    {
        synchronized (lock)
        {
            if ((database == null) || (!database.isOpen()))
            {
                Log.e(TAG, "deleteKpiStatRecord database error.");
                return;
            }
            try
            {
                database.delete("KpiStatTable", null, null);
            }
            catch (SQLException e)
            {
                Log.e(TAG, "deleteKpiStatRecord error:" + "SQLException");
            }
        }
    }

    /**
     * Same as deleteKpiStatRecord, applied to PerfStatTable.
     */
    public final void deletePerfStatRecord()
    {
        synchronized (lock)
        {
            if ((database == null) || (!database.isOpen()))
            {
                Log.e(TAG, "deleteKpiStatRecord database error.");
                return;
            }
            try
            {
                database.delete("PerfStatTable", null, null);
            }
            catch (SQLException e)
            {
                Log.e(TAG, "deletePerfStatRecord error:" + "SQLException");
            }
        }
    }

    /**
     * Static and given the manager explicitly, locking the same static monitor as the instance
     * methods. Both fields are encrypted again, so the row receives the newly produced ciphertexts
     * and IVs. Only a row found by decrypting and matching the indication is updated; with no
     * match nothing is written.
     */
    public static void updateConnectionRecord(DataBaseManager manager, ConnectionHistoryRecord conRcd) {
        synchronized (lock) {
            //数据加密处理
            Optional<EncryptedData> encryptedIndication = manager.encryptor.encryptText(conRcd.getIndication());
            if (!encryptedIndication.isPresent()) {
                logDebug("updateConnectionRcd, failed to encrypt indication.");
                return;
            }
            Optional<EncryptedData> encryptedDevName = manager.encryptor.encryptText(conRcd.getDevName());
            if (!encryptedDevName.isPresent()) {
                logDebug("updateConnectionRcd, failed to encrypt devName.");
                return;
            }
            ContentValues values = new ContentValues();
            values.put("devName", encryptedDevName.get().getCipherText());
            values.put("devNameIv", encryptedDevName.get().getIv());
            values.put("indication", encryptedIndication.get().getCipherText());
            values.put("indicationIv", encryptedIndication.get().getIv());
            values.put("lastConnTime", conRcd.getLastConnTime());
            values.put("status", conRcd.getStatus());
            Optional<ConnectionStatusRecord> existingRcd = manager.findConnectionRecord(conRcd.getIndication());
            if (existingRcd.isPresent()) {
                // Putting the found id back into the values keeps the row's id unchanged by the
                // update.
                values.put("id", existingRcd.get().getId());
                int rowChanged;
                try {
                    rowChanged = manager.database.update("ConnectionRecordTable", values, "id = ?",
                            new String[]{String.valueOf(existingRcd.get().getId())});
                } catch (SQLException e) {
                    logError("update error:" + e);
                    return;
                }
                logDebug("updateConnectionRcd end, rowChg=" + rowChanged + ", retrun " + (rowChanged != 0));
            }
        }
    }

    /**
     * If a matching row exists, the update is started on a new thread. That thread needs the same
     * lock, so it cannot run its update until this method returns. A new record is inserted
     * synchronously on the calling thread.
     */
    public final void saveConnectionRecord(ConnectionHistoryRecord conRcd) {
        synchronized (lock) {
            if ((database == null) || (!database.isOpen())) {
                logDebug("(mDatabase == null) || (!mDatabase.isOpen())");
            } else {
                if (hasConnectionRecord(conRcd.getIndication())) {
                    logDebug("checkIfRcdExist=true");
                    logDebug("updateConnectionRcd enter.");
                    new Thread(new DispatchTask(this, conRcd, 0), "updateConnectionRcd").start();
                } else {
                    logDebug("checkIfRcdExist=false");
                    insertConnectionRecord(conRcd);
                }
            }
        }
    }

    /**
     * A positive connectionType filters on authMode, and a positive num limits the row count.
     * Sorting is by lastConnectTime with _id as tie-breaker, both descending or both ascending.
     * For example, (2, 1, true) returns at most the newest row with authMode 2. try-with-resources
     * closes the cursor once fromCursor returns, so fromCursor has to read everything it needs
     * before then.
     */
    public final Optional<? extends List<ConnectionRecord>> getCastplusConnectionRecords(int connectionType, int num, boolean orderByDesc) {
        synchronized (lock) {
            String selection;
            String[] selectionArgs;
            String orderBy;
            String limit;
            if (database == null) {
                logError("getCastplusConnectionRecords failed, database is null");
                return Optional.empty();
            }
            if (connectionType > 0) {
                selection = "authMode=?";
                selectionArgs = new String[]{String.valueOf(connectionType)};
            } else {
                selection = null;
                selectionArgs = null;
            }
            if (orderByDesc) {
                orderBy = "lastConnectTime desc, _id desc";
            } else {
                orderBy = "lastConnectTime, _id";
            }
            if (num > 0) {
                limit = String.valueOf(num);
            } else {
                limit = null;
            }
            try (Cursor cursor = database.query(
                    "castplus_connect_records", null, selection,
                    selectionArgs, null, null, orderBy, limit)) {
                return ConnectionRecord.fromCursor(cursor, decryptor, this);
            } catch (SQLException e) {
                logError("getCastplusConnectionRecords failed, occurs exception");
                return Optional.empty();
            }
        }
    }

    /**
     * Inserts a record built from the device, then reads back the newest record of that type by
     * lastConnectTime; rows stored in the same second are ordered by _id, so the new row comes first.
     */
    public final Optional<ConnectionRecord> addCastplusConnectionRecord(int connectionType, TorriNiaDevice device) {
        synchronized (lock) {
            if (database == null || device == null) {
                logError("addCastplusConnectionRecord failed, database or connect device is null");
                return Optional.empty();
            }
            Optional contentValues = ConnectionRecord.toContentValues(device, connectionType, encryptor);
            if (!contentValues.isPresent()) {
                return Optional.empty();
            }
            boolean result;
            // SQLiteDatabase.insert returns -1 on failure, so any row id of 0 or more counts as
            // success.
            if (database.insert("castplus_connect_records", null, (ContentValues) contentValues.get()) > -1) {
                result = true;
            } else {
                result = false;
            }
            logInfo("addCastplusConnectionRecord:" + result);
            if (result) {
                // Reenters the lock already held here, so the read-back query runs without another
                // thread's write through this lock in between.
                Optional records = getCastplusConnectionRecords(connectionType, 1, true);
                if (records.isPresent() && !((List) records.get()).isEmpty()) {
                    return Optional.of((ConnectionRecord) ((List) records.get()).get(0));
                }
                return Optional.empty();
            }
            return Optional.empty();
        }
    }

    /**
     * A connectionId of 0 or less leaves the where clause null, which deletes every castplus
     * record.
     */
    public final void deleteCastplusConnectionRecords(int connectionId) {
        synchronized (lock) {
            if (database == null) {
                logError("deleteCastplusConnectionRecords failed, database is null");
                return;
            }
            String whereClause = null;
            String[] args = null;
            if (connectionId > 0) {
                whereClause = "_id=?";
                args = new String[]{String.valueOf(connectionId)};
            }
            try {
                logDebug("deleteCastplusConnectionRecords:" + (database.delete("castplus_connect_records", whereClause, args) > 0 ? true : false));
            } catch (SQLException e) {
                logError("deleteCastplusConnectionRecords failed, occurs exception");
            }
        }
    }

    /**
     * Rewrites the stored castplus row with fresh values built from the device. First it checks,
     * using ConnectionRecord.equals, that a record built from the device's display name and the
     * record's auth mode equals the given record. On success the in-memory record takes the
     * device's type, subtype and start time, and its connection type is reset.
     */
    public final boolean updateCastplusConnectionRecord(TorriNiaDevice device, ConnectionRecord connectionRecord) {
        synchronized (lock) {
            if (database == null || device == null || connectionRecord == null) {
                logError("updateCastplusConnectionRecord failed, database or device or connection record is null");
                return false;
            }
            if (!new ConnectionRecord(device.getDisplayName(), connectionRecord.getAuthMode()).equals(connectionRecord)) {
                logError("updateCastplusConnectionRecord failed, not the same record");
                return false;
            }
            try {
                Optional contentValues = ConnectionRecord.toContentValues(device, connectionRecord.getAuthMode(), encryptor);
                if (!contentValues.isPresent()) {
                    logError("updateCastplusConnectionRecord failed, build values error");
                    return false;
                }
                boolean result = database.update(
                        "castplus_connect_records",
                        (ContentValues) contentValues.get(),
                        "_id=?",
                        new String[]{"" + connectionRecord.getRecordId()}) > 0;
                logInfo("updateCastplusConnectionRecord:" + result);
                if (result) {
                    connectionRecord.setDeviceType(device.getDeviceType());
                    connectionRecord.setDeviceSubType(device.getSubDeviceType());
                    connectionRecord.resetConnectionType();
                    connectionRecord.setScanDuration(device.getStartTime());

                    Long lastConnectDuration = ((ContentValues) contentValues.get()).getAsLong("lastConnectTime");
                    // The stored lastConnectTime is multiplied by 1000, so a stored 5 becomes 5000
                    // in the record. The current time in milliseconds is used when the values hold
                    // no lastConnectTime.
                    connectionRecord.setLastConnectTime(lastConnectDuration == null ? System.currentTimeMillis() : lastConnectDuration * 1000L);
                }
                return result;
            } catch (SQLException e) {
                logError("updateCastplusConnectionRecord failed, occurs exception");
                return false;
            }
        }
    }
}
