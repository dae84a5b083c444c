/*
 * Holds one row of the castplus_connect_records table and converts between that table and device
 * objects. fromCursor walks a query cursor and decrypts each row's id and name with Decryptor. It
 * deletes rows whose last connection is too old through DataBaseManager and returns the remaining
 * rows as records. toContentValues encrypts a device's names with Encryptor and builds the column
 * values for a row. The seconds value it writes to lastConnectTime is the one fromCursor turns
 * back into milliseconds, and equality depends only on deviceId and authMode.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.database.Encryptor.EncryptedData;
import device.TorriNiaDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

public final class ConnectionRecord {
    private int recordId;
    private int deviceType;
    private int deviceSubType;
    private int connectionType;
    private int authMode;
    private long scanDuration;
    private String deviceId;
    /**
     * Kept as a formatted local date-time string, not as epoch time; fromCursor and
     * setLastConnectTime both fill it with the same pattern.
     */
    private String lastConnectTime;

    public ConnectionRecord(String deviceId, int authMode) {
        this.deviceId = deviceId;
        this.authMode = authMode;
    }

    public final int getRecordId() {
        return this.recordId;
    }

    public final int getAuthMode() {
        return this.authMode;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    /**
     * Returns an Optional holding an ArrayList of ConnectionRecord. It is empty when the cursor or
     * decryptor is null, when any row fails to decrypt, or when no unexpired row remains. One
     * undecryptable row discards every row already collected. Indices 1 and 2 are the encrypted id
     * and name, 9 and 10 are their IVs, and 8 is the last connection time in seconds.
     */
    static Optional fromCursor(Cursor cursor, Decryptor decryptor, DataBaseManager databaseManager) {
        if (cursor == null || decryptor == null || TextUtils.isEmpty("com.hihonor.android.zenravik.DataBaseManager")) {
            return Optional.empty();
        }
        ArrayList arrayList = new ArrayList();
        while (cursor.moveToNext()) {
            byte[] idIv = cursor.getBlob(9);
            String encryptId = decryptor.decryptData(cursor.getBlob(1), idIv);
            if (TextUtils.isEmpty(encryptId)) {
                return Optional.empty();
            }
            byte[] nameIv = cursor.getBlob(10);
            // The decrypted name is only checked for emptiness; it is not kept in the record.
            String encryptName = decryptor.decryptData(cursor.getBlob(2), nameIv);
            if (TextUtils.isEmpty(encryptName)) {
                return Optional.empty();
            }
            int recId = cursor.getInt(0);
            int authMode = cursor.getInt(6);
            // The stored value is in seconds; widening to long before multiplying by 1000 keeps
            // large second counts from overflowing int arithmetic.
            long connTime = ((long) cursor.getInt(8)) * 1000;
            // records older than 180 days are removed instead of returned
            if (15552000000L + connTime < System.currentTimeMillis()) {
                // Example: a stored time of 1,000,000 s gives connTime 1,000,000,000 ms, so the
                // row is deleted once the clock passes 16,552,000,000 ms. Deleted rows are not
                // added to the result.
                databaseManager.deleteCastplusConnectionRecords(recId);
            } else {
                ConnectionRecord record = new ConnectionRecord(encryptId, authMode);
                record.recordId = recId;
                record.deviceType = cursor.getInt(3);
                record.deviceSubType = cursor.getInt(4);
                record.connectionType = cursor.getInt(5);
                record.scanDuration = (long) cursor.getInt(7);
                // Uses the same pattern, default locale and default time zone as
                // setLastConnectTime.
                record.lastConnectTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(connTime));
                arrayList.add(record);
            }
        }
        return arrayList.isEmpty() ? Optional.empty() : Optional.of(arrayList);
    }

    /**
     * Returns empty when device or encryptor is null, or when either name cannot be encrypted. The
     * device's display name, not its id, is what goes into the deviceId column. The encryptor
     * argument is only null-checked, because encryption goes through the static
     * Encryptor.encryptText. Each call gets its own IV, which is stored beside its ciphertext.
     */
    static Optional toContentValues(TorriNiaDevice device, int authMode, Encryptor encryptor) {
        if (device == null || encryptor == null || TextUtils.isEmpty("com.hihonor.android.zenravik.DataBaseManager")) {
            return Optional.empty();
        }
        String deviceDisplayName = device.getDisplayName();
        Optional encryptDisplayName = Encryptor.encryptText(deviceDisplayName);
        if (!encryptDisplayName.isPresent()) {
            return Optional.empty();
        }
        String deviceName = device.getName();
        Optional encryptName = Encryptor.encryptText(deviceName);
        if (!encryptName.isPresent()) {
            return Optional.empty();
        }
        ContentValues values = new ContentValues();
        values.put("deviceId", ((EncryptedData) encryptDisplayName.get()).getCipherText());
        values.put("deviceName", ((EncryptedData) encryptName.get()).getCipherText());
        values.put("deviceType", Integer.valueOf(device.getDeviceType()));
        values.put("deviceSubType", Integer.valueOf(device.getSubDeviceType()));
        // connectionType is always written as 0, the same value resetConnectionType sets.
        values.put("connectionType", Integer.valueOf(0));
        values.put("authMode", Integer.valueOf(authMode));
        values.put("scanDuration", Long.valueOf(device.getStartTime()));
        // Seconds since the epoch; fromCursor multiplies this by 1000 when reading it back.
        values.put("lastConnectTime", Long.valueOf(System.currentTimeMillis() / 1000));
        values.put("deviceIdIv", ((EncryptedData) encryptDisplayName.get()).getIv());
        values.put("deviceNameIv", ((EncryptedData) encryptName.get()).getIv());
        return Optional.of(values);
    }

    /**
     * Hashes the same two fields that equals compares, so equal records share a hash code.
     */
    public final int hashCode() {
        return Objects.hash(new Object[]{this.deviceId, Integer.valueOf(this.authMode)});
    }

    /**
     * Records are equal when deviceId and authMode match. recordId, types, durations and times are
     * ignored, so two rows for the same device and mode compare equal even with different
     * connection times.
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof ConnectionRecord)) {
            return false;
        }
        ConnectionRecord compareRecord = (ConnectionRecord) obj;
        if (!Objects.equals(this.deviceId, compareRecord.deviceId) || !Objects.equals(Integer.valueOf(this.authMode), Integer.valueOf(compareRecord.authMode))) {
            return false;
        }
        return true;
    }

    /**
     * deviceId is left out of the text; lastConnectTime appears as its formatted string.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("CastplusConnectionRecord{recordId=");
        sb.append(this.recordId);
        sb.append(", deviceType=");
        sb.append(this.deviceType);
        sb.append(", deviceSubType=");
        sb.append(this.deviceSubType);
        sb.append(", connectionType=");
        sb.append(this.connectionType);
        sb.append(", authMode=");
        sb.append(this.authMode);
        sb.append(", scanDuration=");
        sb.append(this.scanDuration);
        sb.append(", lastConnectTime='");
        sb.append(this.lastConnectTime);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    final void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    final void setDeviceSubType(int deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    final void resetConnectionType() {
        this.connectionType = 0;
    }

    final void setScanDuration(long scanDuration) {
        this.scanDuration = scanDuration;
    }

    /**
     * Takes epoch milliseconds but keeps only the formatted string, so the numeric time cannot be
     * read back from the record.
     */
    final void setLastConnectTime(long timeMillis) {
        this.lastConnectTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeMillis));
    }
}
