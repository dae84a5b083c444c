/*
 * Keeps app streaming performance counters in one shared instance and packs them into an event for
 * reporting. Three int arrays, chosen by id 0, 1 and 2 in getCount and setCount, hold durations,
 * frame counts and hit counts. setScene starts one timer and recordDuration stops it, counting
 * long scenes. recordStage runs a second timer through numbered stages and adds the stage times
 * into durations once the active slot is reached past a threshold. setScene must come before
 * recordDuration, and recordStage(0) before the later stages.
 */
package app.stats;

import android.icu.text.SimpleDateFormat;
import android.text.TextUtils;

import app.event.EventBase;
import app.torrinia.reporter.EventReporter;
import app.keys.HwReflectUtil;
import app.timer.StopWatch;

import com.hihonor.android.app.HiEventEx;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public final class AppStreamStats extends EventBase {

    /**
     * Created on the first getInstance call, then shared by every caller.
     */
    private static AppStreamStats instance;

    private String timestamp = "";
    private StopWatch connectTimer = new StopWatch("connecting");
    private StopWatch appStreamTimer = new StopWatch("appstream");
    /**
     * Totals per stage, read as id 0; filled only when recordStage adds segmentTimes into it.
     */
    private int[] durations = new int[10];
    /**
     * Per-stage time gathered since the last add into durations; getCount cannot read it.
     */
    private int[] segmentTimes = new int[10];
    /**
     * Twenty slots, read as id 1; recordDuration adds one at sceneIndex.
     */
    private int[] frameCounts = new int[20];
    private int[] hitCounts = new int[10];
    private int sceneIndex = 0;
    /**
     * Stage id at which recordStage leaves the timer stopped and may add into durations.
     */
    private int activeSlot = 0;
    /**
     * Time summed over all stages since the last add into durations, tested against 3000.
     */
    private long accumulatedTime = 0;

    private AppStreamStats() {
        this.connectTimer.reset();
        this.appStreamTimer.reset();
    }

    public static synchronized AppStreamStats getInstance() {
        if (instance == null) {
            instance = new AppStreamStats();
        }
        return instance;
    }

    public final String getTimestamp() {
        return this.timestamp;
    }

    /**
     * Out-of-range input returns 0 and does not throw; the upper bound on sub is 10 for ids 0 and
     * 2 and 20 for id 1, so getCount(1, 15) reads frameCounts[15] but getCount(0, 15) gives 0.
     */
    public final int getCount(int id, int sub) {
        if (id < 0 || id >= 3 || sub < 0) {
            return 0;
        }
        switch (id) {
            case 0:
                return sub < 10 ? this.durations[sub] : 0;
            case 1:
                return sub < 20 ? this.frameCounts[sub] : 0;
            case 2:
                return sub < 10 ? this.hitCounts[sub] : 0;
            default:
                return 0;
        }
    }

    /**
     * sceneIndex, activeSlot, accumulatedTime and timestamp keep their values.
     */
    public final void reset() {
        Arrays.fill(this.durations, 0);
        Arrays.fill(this.segmentTimes, 0);
        Arrays.fill(this.frameCounts, 0);
        Arrays.fill(this.hitCounts, 0);
        this.connectTimer.reset();
        this.appStreamTimer.reset();
    }

    public final void setActiveSlot(int id) {
        this.activeSlot = id;
    }

    /**
     * A null or empty argument falls back to the current time as "yyyy-MM-dd HH:mm" in the English
     * locale.
     */
    public final void setTimestamp(String str) {
        if (str != null && !TextUtils.isEmpty(str)) {
            this.timestamp = str;
            return;
        }
        Date now = new Date();
        this.timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(now);
    }

    public final void setCount(int id, int sub, int val) {
        if (id < 0 || id >= 3 || sub < 0) {
            return;
        }
        switch (id) {
            case 0:
                if (sub < 10) {
                    this.durations[sub] = val;
                    return;
                }
                return;
            case 1:
                if (sub < 20) {
                    this.frameCounts[sub] = val;
                    return;
                }
                return;
            case 2:
                if (sub < 10) {
                    this.hitCounts[sub] = val;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Ids outside 50..62 change nothing; setScene(57) starts the timer and sets sceneIndex to 7.
     */
    public final void setScene(int id) {
        if (id < 50 || id > 62) {
            return;
        }
        this.appStreamTimer.start();
        this.sceneIndex = id - 50;
    }

    /**
     * The elapsed time is reported even when it is 500 or less; only the frame count depends on
     * it. The reset lets the next setScene time from zero.
     */
    public final void recordDuration() {
        this.appStreamTimer.stop();
        if (this.sceneIndex >= 0 && this.sceneIndex < 20) {
            if (this.appStreamTimer.getElapsed() > 500) {
                int[] counts = this.frameCounts;
                int index = this.sceneIndex;
                counts[index] = counts[index] + 1;
            }
            EventReporter.getInstance().reportDuration((int) this.appStreamTimer.getElapsed());
            this.appStreamTimer.reset();
        }
    }

    /**
     * Stage 0 restarts the timer from zero. Other stages add their elapsed time, then restart the
     * timer unless this is the active slot. With activeSlot 3 and stages 1, 2, 3 taking 1000, 1500
     * and 800, the sum is 3300 > 3000, so durations[1] gains 1000, durations[2] 1500 and
     * durations[3] 800. At 3000 or less the segments stay and keep growing.
     */
    public final void recordStage(int id) {
        if (id < 0 || id >= 10) {
            return;
        }
        if (id == 0) {
            if (this.connectTimer.isRunning()) {
                this.connectTimer.stop();
                this.connectTimer.reset();
            }
            this.connectTimer.start();
            return;
        }
        this.connectTimer.stop();
        // Each stage adds to its own segment. The running total accumulates across stages.
        this.segmentTimes[id] += (int) this.connectTimer.getElapsed();
        this.accumulatedTime += this.connectTimer.getElapsed();
        this.connectTimer.reset();
        if (id != this.activeSlot) {
            this.connectTimer.start();
        } else if (this.accumulatedTime > 3000) {
            for (int i = 0; i < 10; i++) {
                int[] totals = this.durations;
                totals[i] = totals[i] + this.segmentTimes[i];
            }
            this.accumulatedTime = 0;
            Arrays.fill(this.segmentTimes, 0);
        }
    }

    public final void incrementCount(int id) {
        if (id >= 0 && id < 10) {
            int[] counts = this.hitCounts;
            counts[id] = counts[id] + 1;
        }
    }

    public final void updateTimestamp() {
        Date now = new Date();
        this.timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(now);
    }

    /**
     * segmentTimes and timer state are not sent.
     */
    public final HiEventEx toHiEvent() {
        HiEventEx event = new HiEventEx(950005004);
        return event.putIntArray(HwReflectUtil.getPerfCountKeyName(0), this.durations)
                .putIntArray(HwReflectUtil.getPerfCountKeyName(1), this.frameCounts)
                .putIntArray(HwReflectUtil.getPerfCountKeyName(2), this.hitCounts);
    }

}
