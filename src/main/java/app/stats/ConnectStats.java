/*
 * Keeps sixteen connection counters and one timer in a single shared instance and packs them into
 * an event for reporting. Counters are set, added to or read by index: indexes outside 0..15 are
 * ignored, or read as 0. recordTime drives the timer and adds its elapsed time into counters 8 and
 * 9. toHiEvent writes a version string and counters 1 through 15 under keys from
 * HwReflectUtil.getStatKeyName.
 */
package app.stats;

import android.icu.text.SimpleDateFormat;
import android.text.TextUtils;

import app.event.EventBase;
import app.keys.HwReflectUtil;
import app.timer.StopWatch;

import com.hihonor.android.app.HiEventEx;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public final class ConnectStats extends EventBase {
    /**
     * Created on the first getInstance call under the class lock, then shared.
     */
    private static ConnectStats instance;
    private String timestamp = "";
    /**
     * recordTime also writes indexes 8 and 9; index 0 is not put into the event.
     */
    private int[] counters = new int[16];
    private StopWatch connectTimer = new StopWatch("connecting");

    private ConnectStats() {
        this.connectTimer.reset();
    }

    public static synchronized ConnectStats getInstance() {
        if (instance == null) {
            instance = new ConnectStats();
        }
        return instance;
    }

    /**
     * Plain int addition, so a negative amount lowers the count.
     */
    public final void addCount(int what, int amount) {
        if (what >= 0 && what < counters.length) {
            counters[what] += amount;
        }
    }

    public final String getTimestamp() {
        return timestamp;
    }

    public final int getCount(int what) {
        return (what >= 0 && what < counters.length)? counters[what] : 0;
    }

    /**
     * The timestamp keeps its value.
     */
    public final void reset() {
        Arrays.fill(counters, 0);
        connectTimer.reset();
    }

    /**
     * A null or empty argument falls back to the current time as "yyyy-MM-dd HH:mm" in the English
     * locale.
     */
    public final void setTimestamp(String str) {
        if (str != null && !TextUtils.isEmpty(str)) {
            timestamp = str;
        } else {
            timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date());
        }
    }

    public final void setCount(int what, int val) {
        if (what >= 0 && what < counters.length) {
            counters[what] = val;
        }
    }

    /**
     * Other values do nothing. After recordTime(0), a call of 1 at elapsed 2500 adds 2500 to
     * counters[8] and restarts the timer. A later call of 2 at elapsed 4200 adds 4 to counters[9],
     * because integer division drops the rest, and leaves the timer stopped.
     */
    public final void recordTime(int what) {
        switch (what) {
            case 0 -> connectTimer.start();
            case 1 -> {
                connectTimer.stop();
                counters[8] += (int) connectTimer.getElapsed();
                connectTimer.reset();
                connectTimer.start();
            }
            case 2 -> {
                connectTimer.stop();
                counters[9] += (int) (connectTimer.getElapsed() / 1000L);
                connectTimer.reset();
            }
        }
    }

    public final void updateTimestamp() {
        timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date());
    }

    /**
     * Key name i is paired with counters[i] for each i from 1 to 15. Key 0 carries
     * String.valueOf(1.1), which is "1.1".
     */
    public final HiEventEx toHiEvent() {
        HiEventEx event = new HiEventEx(950005005);
        String versionKey = HwReflectUtil.getStatKeyName(0);
        return event.putString(versionKey, String.valueOf(1.1))
                .putInt(HwReflectUtil.getStatKeyName(1), counters[1])
                .putInt(HwReflectUtil.getStatKeyName(2), counters[2])
                .putInt(HwReflectUtil.getStatKeyName(3), counters[3])
                .putInt(HwReflectUtil.getStatKeyName(4), counters[4])
                .putInt(HwReflectUtil.getStatKeyName(5), counters[5])
                .putInt(HwReflectUtil.getStatKeyName(6), counters[6])
                .putInt(HwReflectUtil.getStatKeyName(7), counters[7])
                .putInt(HwReflectUtil.getStatKeyName(8), counters[8])
                .putInt(HwReflectUtil.getStatKeyName(9), counters[9])
                .putInt(HwReflectUtil.getStatKeyName(10), counters[10])
                .putInt(HwReflectUtil.getStatKeyName(11), counters[11])
                .putInt(HwReflectUtil.getStatKeyName(12), counters[12])
                .putInt(HwReflectUtil.getStatKeyName(13), counters[13])
                .putInt(HwReflectUtil.getStatKeyName(14), counters[14])
                .putInt(HwReflectUtil.getStatKeyName(15), counters[15]);
    }

}
