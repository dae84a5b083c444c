/*
 * Creates and versions the SQLite file multiScreenDatabase.db at schema version 7. onCreate builds
 * five tables, two of them with column lists generated from HwReflectUtil names. onUpgrade and
 * onDowngrade drop four of those tables and then call onCreate again. castplus_connect_records is
 * not dropped, so its rows survive a version change while the other tables are rebuilt empty. SQL
 * errors are logged and swallowed, so a failed statement can leave the schema partly built without
 * the caller seeing it.
 */
package app.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.keys.HwReflectUtil;
import zenravik.util.Logger;

public final class RecordDbHelper extends SQLiteOpenHelper {
    private static final Logger LOGGER = Logger.getInstance();

    public RecordDbHelper(Context context) {
        super(context, "multiScreenDatabase.db", null, 7);
    }

    /**
     * Adds 16 columns after id and lastUploadTime, named by HwReflectUtil.getStatKeyName(0)
     * through getStatKeyName(15). The first is TEXT and the rest are INTEGER. Index 15 closes the
     * list with a parenthesis, so the loop bound and that check must change together.
     */
    private static void createKpiStatisticsTable(SQLiteDatabase database) {
        if (database == null) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("CREATE TABLE if not exists [KpiStatTable] ([id] INTEGER PRIMARY KEY AUTOINCREMENT , [lastUploadTime] DATETIME, ");
        int i = 0;
        while (i < 16) {
            StringBuilder sb = new StringBuilder("[");
            sb.append(HwReflectUtil.getStatKeyName(i));
            sb.append("] ");
            sb.append(i == 0 ? "TEXT" : "INTEGER");
            stringBuffer.append(sb.toString());
            stringBuffer.append(i == 15 ? ")" : ", ");
            i++;
        }
        String tag = "DataBaseHelper";
        try {
            database.execSQL(stringBuffer.toString());
        } catch (SQLException e) {
            StringBuilder sb2 = new StringBuilder("createKpiStatisticsTable ");
            sb2.append("SQLException");
            LOGGER.error(tag, sb2.toString());
        }
    }

    /**
     * For each of the 3 groups, adds getDelayLevel(i) INTEGER columns named by the group's key
     * name plus a running index, each followed by a comma and space. For a group with level 2 and
     * key name k, this yields [k0] INTEGER, [k1] INTEGER. The final replace turns the last comma
     * into a parenthesis and leaves the trailing space. If every level were 0, the separator after
     * lastUploadTime is the one replaced, giving a two-column table.
     */
    private static void createPerfStatisticsTable(SQLiteDatabase database) {
        if (database == null) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("CREATE TABLE if not exists [PerfStatTable] ([id] INTEGER PRIMARY KEY AUTOINCREMENT , [lastUploadTime] DATETIME, ");
        int i = 0;
        while (i < 3) {
            int delayLevel = HwReflectUtil.getDelayLevel(i);
            for (int i2 = 0; i2 < delayLevel; i2++) {
                stringBuffer.append("[" + HwReflectUtil.getPerfCountKeyName(i) + i2 + "] INTEGER");
                StringBuilder sb = new StringBuilder(", ");
                stringBuffer.append(sb.toString());
            }
            i++;
        }
        // turn the trailing separator into the closing parenthesis
        stringBuffer.replace(stringBuffer.length() - 2, stringBuffer.length() - 1, ")");
        String tag = "DataBaseHelper";
        try {
            database.execSQL(stringBuffer.toString());
        } catch (SQLException e) {
            StringBuilder sb2 = new StringBuilder("createPerfStatisticsTable ");
            sb2.append("SQLException");
            LOGGER.error(tag, sb2.toString());
        }
    }

    /**
     * Every statement uses if not exists, so on a database that already has some tables, onCreate
     * only adds the missing ones; onUpgrade and onDowngrade depend on this. An SQLException from
     * one of the first three statements skips the statements after it.
     */
    public final void onCreate(SQLiteDatabase database) {
        String tag = "DataBaseHelper";
        String message = "onCreate error";
        try {
            LOGGER.info(tag, "onCreate enter");
            if (database != null) {
                database.execSQL("CREATE TABLE if not exists [ConnectionRecordTable] ([devName] BLOB, [indication] BLOB, [lastConnTime] TEXT, [status] INTEGER, [indicationIv] BLOB, [devNameIv] BLOB, [id] INTEGER PRIMARY KEY AUTOINCREMENT)");
                database.execSQL("CREATE TABLE if not exists IETable (id BLOB, device TEXT, udid BLOB, product TEXT, manu TEXT, capability TEXT, [idIv] BLOB, [udidIv] BLOB, [lineId] INTEGER PRIMARY KEY AUTOINCREMENT)");
                // This column order matches the indices ConnectionRecord.fromCursor reads, from
                // _id at 0 through deviceNameIv at 10.
                database.execSQL("create table if not exists castplus_connect_records(_id integer primary key autoincrement, deviceId blob(20) not null, deviceName blob not null, deviceType integer not null, deviceSubType integer default 0, connectionType integer default 0, authMode integer not null, scanDuration integer, lastConnectTime integer, deviceIdIv blob not null, deviceNameIv blob not null, unique(deviceId, authMode))");
                RecordDbHelper.createKpiStatisticsTable(database);
                RecordDbHelper.createPerfStatisticsTable(database);
            }
        } catch (SQLException e) {
            LOGGER.error(tag, message);
        }
    }

    /**
     * Drops every table except castplus_connect_records and then rebuilds through onCreate.
     * oldVersion and newVersion are not consulted, so any upgrade has the same effect. onCreate
     * still runs when a drop failed.
     */
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        String message = "onUpgrade error";
        String tag = "DataBaseHelper";
        try {
            LOGGER.info(tag, "onUpgrade enter");
            if (database != null) {
                database.execSQL("DROP TABLE IF EXISTS IETable");
                database.execSQL("DROP TABLE IF EXISTS ConnectionRecordTable");
                database.execSQL("DROP TABLE IF EXISTS KpiStatTable");
                database.execSQL("DROP TABLE IF EXISTS PerfStatTable");
            }
        } catch (SQLException e) {
            LOGGER.error(tag, message);
        }
        onCreate(database);
    }

    /**
     * Same steps as onUpgrade, so a downgrade also keeps castplus_connect_records and rebuilds the
     * rest. Without this override, SQLiteOpenHelper would throw when opening a database with a
     * higher stored version.
     */
    public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        String message = "onDowngrade error";
        String tag = "DataBaseHelper";
        try {
            LOGGER.info(tag, "onDowngrade enter");
            if (database != null) {
                database.execSQL("DROP TABLE IF EXISTS IETable");
                database.execSQL("DROP TABLE IF EXISTS ConnectionRecordTable");
                database.execSQL("DROP TABLE IF EXISTS KpiStatTable");
                database.execSQL("DROP TABLE IF EXISTS PerfStatTable");
            }
        } catch (SQLException e) {
            LOGGER.error(tag, message);
        }
        onCreate(database);
    }
}
