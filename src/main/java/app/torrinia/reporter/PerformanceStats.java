/*
 * Accumulates per-sample performance costs into bucket histograms and running totals on one shared
 * instance, then renders them as summary strings for reporting. Callers set the context fields
 * (scene, level, mode, label and the rest) and feed samples through recordSample. They call
 * updateSummaries to rebuild the strings from the counters, read them back through the getters,
 * and call reset to start a new period. recordSample also writes the latest sample's costs into
 * DeviceStatistics. The summary getters return null until updateSummaries runs and again after
 * reset, while the context fields and the device type survive reset.
 */
package app.torrinia.reporter;

import com.hihonor.android.zenravik.reported.ApDfxConstants;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;

import zenravik.util.Logger;

import java.util.Arrays;

public final class PerformanceStats {
    /**
     * The costType of the periodic performance event and, through DeviceStatistics, of the
     * abnormal-data event, the one kind of cost both report. No code gives its value or reads it
     * back; 1 only names that one kind.
     */
    public static final int COST_REPORT_TYPE = 1;
    private static PerformanceStats instance;
    /**
     * Histogram of sample durations. Index 0 counts the slowest samples (70 and up) and index 4
     * the fastest (under 30); recordSample picks the index inline rather than through a bucket
     * helper.
     */
    private int[] durationBuckets = new int[7];
    /**
     * Shared denominator for every average that updateSummaries computes, and the count printed at
     * the end of the overall and l1 strings.
     */
    private int sampleCount = 0;
    /**
     * Running sums, one per cost, each divided by sampleCount to give its summary's average; reset
     * sets them back to zero.
     */
    private long totalDuration = 0;
    private String overallSummary;
    private long l1Total;
    private String l1Summary;
    private long l2Total;
    private String l2Summary;
    private long l3Total;
    private String l3Summary;
    private long taskTimeTotal;
    private String taskTimeSummary;
    private long l6Total;
    private String l6Summary;
    private long l7Total;
    private String l7Summary;
    private long l8Total;
    private String l8Summary;
    private String pendingSummary;
    private String idleSummary;
    private String waitSummary;
    private String scheduleSummary;
    private String ioSummary;
    private String netSummary;
    private String gpuSummary;
    private int scene;
    private int level;
    private int deviceType;
    private int priority;
    private String label;
    private int mode;
    private String version;
    private int channel;
    /**
     * recordSample fills l1 and l8 through bucketIndexCoarse, and l2, l3, task time and l7 through
     * bucketIndexFine, each at indices 0 to 4. It fills l6 inline at indices 0 to 6.
     */
    private int[] l1Buckets = new int[7];
    private int[] l2Buckets = new int[6];
    private int[] l3Buckets = new int[6];
    private int[] taskTimeBuckets = new int[6];
    private int[] l6Buckets = new int[8];
    private int[] l7Buckets = new int[6];
    private int[] l8Buckets = new int[6];
    private int[] pendingBuckets = new int[7];
    private int[] idleBuckets = new int[6];
    private int[] waitBuckets = new int[6];
    private int[] scheduleBuckets = new int[8];
    private int[] ioBuckets = new int[6];
    private int[] netBuckets = new int[6];
    private int[] gpuBuckets = new int[6];
    private static final Logger logger = Logger.getInstance();

    /**
     * Private, so getInstance is the only way to obtain an instance. The device type is decided
     * once here: a foldable screen wins, then the tablet build characteristic, otherwise phone.
     */
    private PerformanceStats() {
        if (HwFoldScreenManagerEx.isFoldable()) {
            this.deviceType = ApDfxConstants.DeviceType.FOLD_PHONE.getValue();
        } else if ("tablet".equals(SystemPropertiesEx.get("ro.build.characteristics"))) {
            this.deviceType = ApDfxConstants.DeviceType.PAD.getValue();
        } else {
            this.deviceType = ApDfxConstants.DeviceType.PHONE.getValue();
        }
    }

    // Maps a value to a bucket index; smaller values get higher indices.
    public static int bucketIndexCoarse(long value) {
        if (value < 10) {
            return 4;
        }
        if (value >= 10 && value < 20) {
            return 3;
        }
        if (value >= 20 && value < 30) {
            return 2;
        }
        if (value >= 30 && value < 40) {
            return 1;
        }
        if (value >= 40) {
            return 0;
        }
        return 4;
    }

    // Same as bucketIndexCoarse with narrower ranges.
    public static int bucketIndexFine(long value) {
        // Thresholds are 3, 5, 8 and 10: 6 gives index 2, 9 gives 1, and anything below 3,
        // negatives included, gives 4.
        if (value < 3) {
            return 4;
        }
        if (value >= 3 && value < 5) {
            return 3;
        }
        if (value >= 5 && value < 8) {
            return 2;
        }
        if (value >= 8 && value < 10) {
            return 1;
        }
        if (value >= 10) {
            return 0;
        }
        return 4;
    }

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls share one
     * object and one device-type lookup.
     */
    public static synchronized PerformanceStats getInstance() {
        PerformanceStats performanceStats;
        synchronized (PerformanceStats.class) {
            if (instance == null) {
                instance = new PerformanceStats();
            }
            performanceStats = instance;
        }
        return performanceStats;
    }

    public final String getL6Summary() {
        return this.l6Summary;
    }

    /**
     * Rebuilds every summary string from the current counters. Call it after recordSample, because
     * until then the getters keep returning the strings from the previous build. Each string lists
     * bucket counts from slowest to fastest, then the average truncated by integer division: 5
     * samples whose durations total 253 give an average of 50.
     */
    public final void updateSummaries() {
        // The zero check avoids dividing by zero before any sample arrives. With 5 samples, this
        // string could read (0,1,2,1,1,50,5), where the five bucket counts add up to the final
        // sample count.
        this.overallSummary = String.format("(%d,%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.durationBuckets[0]), Integer.valueOf(this.durationBuckets[1]), Integer.valueOf(this.durationBuckets[2]), Integer.valueOf(this.durationBuckets[3]), Integer.valueOf(this.durationBuckets[4]), Long.valueOf(this.sampleCount != 0 ? this.totalDuration / this.sampleCount : 0L), Integer.valueOf(this.sampleCount));
        this.l1Summary = String.format("(%d,%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.l1Buckets[0]), Integer.valueOf(this.l1Buckets[1]), Integer.valueOf(this.l1Buckets[2]), Integer.valueOf(this.l1Buckets[3]), Integer.valueOf(this.l1Buckets[4]), Long.valueOf(this.sampleCount != 0 ? this.l1Total / this.sampleCount : 0L), Integer.valueOf(this.sampleCount));
        this.l2Summary = String.format("(%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.l2Buckets[0]), Integer.valueOf(this.l2Buckets[1]), Integer.valueOf(this.l2Buckets[2]), Integer.valueOf(this.l2Buckets[3]), Integer.valueOf(this.l2Buckets[4]), Long.valueOf(this.sampleCount != 0 ? this.l2Total / this.sampleCount : 0L));
        this.l3Summary = String.format("(%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.l3Buckets[0]), Integer.valueOf(this.l3Buckets[1]), Integer.valueOf(this.l3Buckets[2]), Integer.valueOf(this.l3Buckets[3]), Integer.valueOf(this.l3Buckets[4]), Long.valueOf(this.sampleCount != 0 ? this.l3Total / this.sampleCount : 0L));
        this.taskTimeSummary = String.format("(%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.taskTimeBuckets[0]), Integer.valueOf(this.taskTimeBuckets[1]), Integer.valueOf(this.taskTimeBuckets[2]), Integer.valueOf(this.taskTimeBuckets[3]), Integer.valueOf(this.taskTimeBuckets[4]), Long.valueOf(this.sampleCount != 0 ? this.taskTimeTotal / this.sampleCount : 0L));
        // l6 has seven buckets in use, so its string carries seven counts before the average and
        // has no sample count.
        this.l6Summary = String.format("(%d,%d,%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.l6Buckets[0]), Integer.valueOf(this.l6Buckets[1]), Integer.valueOf(this.l6Buckets[2]), Integer.valueOf(this.l6Buckets[3]), Integer.valueOf(this.l6Buckets[4]), Integer.valueOf(this.l6Buckets[5]), Integer.valueOf(this.l6Buckets[6]), Long.valueOf(this.sampleCount != 0 ? this.l6Total / this.sampleCount : 0L));
        this.l7Summary = String.format("(%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.l7Buckets[0]), Integer.valueOf(this.l7Buckets[1]), Integer.valueOf(this.l7Buckets[2]), Integer.valueOf(this.l7Buckets[3]), Integer.valueOf(this.l7Buckets[4]), Long.valueOf(this.sampleCount != 0 ? this.l7Total / this.sampleCount : 0L));
        this.l8Summary = String.format("(%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.l8Buckets[0]), Integer.valueOf(this.l8Buckets[1]), Integer.valueOf(this.l8Buckets[2]), Integer.valueOf(this.l8Buckets[3]), Integer.valueOf(this.l8Buckets[4]), Long.valueOf(this.sampleCount != 0 ? this.l8Total / this.sampleCount : 0L));
        // These strings have no running total behind them, so their average slot is 0 for any
        // sample count. The pending string ends with a literal 0 where the overall and l1 strings
        // put the count.
        this.pendingSummary = String.format("(%d,%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.pendingBuckets[0]), Integer.valueOf(this.pendingBuckets[1]), Integer.valueOf(this.pendingBuckets[2]), Integer.valueOf(this.pendingBuckets[3]), Integer.valueOf(this.pendingBuckets[4]), Long.valueOf(this.sampleCount != 0 ? 0L / this.sampleCount : 0L), 0);
        this.idleSummary = String.format("(%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.idleBuckets[0]), Integer.valueOf(this.idleBuckets[1]), Integer.valueOf(this.idleBuckets[2]), Integer.valueOf(this.idleBuckets[3]), Integer.valueOf(this.idleBuckets[4]), Long.valueOf(this.sampleCount != 0 ? 0L / this.sampleCount : 0L));
        this.waitSummary = String.format("(%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.waitBuckets[0]), Integer.valueOf(this.waitBuckets[1]), Integer.valueOf(this.waitBuckets[2]), Integer.valueOf(this.waitBuckets[3]), Integer.valueOf(this.waitBuckets[4]), Long.valueOf(this.sampleCount != 0 ? 0L / this.sampleCount : 0L));
        // Like l6, schedule prints seven bucket counts before its average.
        this.scheduleSummary = String.format("(%d,%d,%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.scheduleBuckets[0]), Integer.valueOf(this.scheduleBuckets[1]), Integer.valueOf(this.scheduleBuckets[2]), Integer.valueOf(this.scheduleBuckets[3]), Integer.valueOf(this.scheduleBuckets[4]), Integer.valueOf(this.scheduleBuckets[5]), Integer.valueOf(this.scheduleBuckets[6]), Long.valueOf(this.sampleCount != 0 ? 0L / this.sampleCount : 0L));
        this.ioSummary = String.format("(%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.ioBuckets[0]), Integer.valueOf(this.ioBuckets[1]), Integer.valueOf(this.ioBuckets[2]), Integer.valueOf(this.ioBuckets[3]), Integer.valueOf(this.ioBuckets[4]), Long.valueOf(this.sampleCount != 0 ? 0L / this.sampleCount : 0L));
        this.netSummary = String.format("(%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.netBuckets[0]), Integer.valueOf(this.netBuckets[1]), Integer.valueOf(this.netBuckets[2]), Integer.valueOf(this.netBuckets[3]), Integer.valueOf(this.netBuckets[4]), Long.valueOf(this.sampleCount != 0 ? 0L / this.sampleCount : 0L));
        this.gpuSummary = String.format("(%d,%d,%d,%d,%d,%d)", Integer.valueOf(this.gpuBuckets[0]), Integer.valueOf(this.gpuBuckets[1]), Integer.valueOf(this.gpuBuckets[2]), Integer.valueOf(this.gpuBuckets[3]), Integer.valueOf(this.gpuBuckets[4]), Long.valueOf(this.sampleCount != 0 ? 0L / this.sampleCount : 0L));
    }

    /**
     * Starts a new period by clearing counts, totals and summary strings. deviceType and the
     * values from the setters are left untouched and carry into the next period.
     */
    public final void reset() {
        this.sampleCount = 0;
        Arrays.fill(this.durationBuckets, 0);
        this.overallSummary = null;
        this.totalDuration = 0L;
        Arrays.fill(this.l1Buckets, 0);
        this.l1Summary = null;
        this.l1Total = 0L;
        Arrays.fill(this.l2Buckets, 0);
        this.l2Summary = null;
        this.l2Total = 0L;
        Arrays.fill(this.l3Buckets, 0);
        this.l3Summary = null;
        this.l3Total = 0L;
        Arrays.fill(this.taskTimeBuckets, 0);
        this.taskTimeSummary = null;
        this.taskTimeTotal = 0L;
        Arrays.fill(this.l6Buckets, 0);
        this.l6Summary = null;
        this.l6Total = 0L;
        Arrays.fill(this.l7Buckets, 0);
        this.l7Summary = null;
        this.l7Total = 0L;
        Arrays.fill(this.l8Buckets, 0);
        this.l8Summary = null;
        this.l8Total = 0L;
        Arrays.fill(this.pendingBuckets, 0);
        this.pendingSummary = null;
        Arrays.fill(this.idleBuckets, 0);
        this.idleSummary = null;
        Arrays.fill(this.waitBuckets, 0);
        this.waitSummary = null;
        Arrays.fill(this.scheduleBuckets, 0);
        this.scheduleSummary = null;
        Arrays.fill(this.ioBuckets, 0);
        this.ioSummary = null;
        Arrays.fill(this.netBuckets, 0);
        this.netSummary = null;
        Arrays.fill(this.gpuBuckets, 0);
        this.gpuSummary = null;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final void setMode(int i) {
        this.mode = i;
    }

    public final void setVersion(String str) {
        this.version = str;
    }

    public final void setChannel(int i) {
        this.channel = i;
    }

    public final void setScene(int i) {
        this.scene = i;
    }

    public final void setLevel(int i) {
        this.level = i;
    }

    public final void setPriority(int i) {
        this.priority = i;
    }

    /**
     * Adds one sample: bumps sampleCount, adds each cost to its total, and adds one count to each
     * cost's bucket. Summary strings are not refreshed here, so updateSummaries must follow before
     * reading them.
     */
    public final void recordSample(long duration, long l1, long l2, long l3, long taskTime1, long taskTime2, long l6, long l7, long l8) {
        logger.info("ZenraVik-PerformanceEntry", "performance data update in");
        this.sampleCount++;
        this.totalDuration += duration;
        this.l1Total += l1;
        this.l2Total += l2;
        this.l3Total += l3;
        // The two task-time arguments are summed and from here on treated as one cost, both in the
        // total and in the bucket.
        long taskTime = taskTime1 + taskTime2;
        this.taskTimeTotal += taskTime;
        this.l6Total += l6;
        this.l7Total += l7;
        this.l8Total += l8;
        int[] durationArray = this.durationBuckets;
        // Defaults to the fastest bucket, so a duration under 30 skips the chain entirely. A
        // duration of 55 ends at index 2, and 70 or more ends at index 0.
        int durationIndex = 4;
        if (duration >= 30) {
            if (duration >= 30 && duration < 50) {
                durationIndex = 3;
            } else if (duration >= 50 && duration < 60) {
                durationIndex = 2;
            } else if (duration >= 60 && duration < 70) {
                durationIndex = 1;
            } else if (duration >= 70) {
                durationIndex = 0;
            }
        }
        durationArray[durationIndex] = durationArray[durationIndex] + 1;
        // The index expression is evaluated twice with the same value, so read and write hit the
        // same bucket. For example, l1 = 15 lands in index 3.
        this.l1Buckets[bucketIndexCoarse(l1)] = this.l1Buckets[bucketIndexCoarse(l1)] + 1;
        this.l2Buckets[bucketIndexFine(l2)] = this.l2Buckets[bucketIndexFine(l2)] + 1;
        this.l3Buckets[bucketIndexFine(l3)] = this.l3Buckets[bucketIndexFine(l3)] + 1;
        // Buckets the summed task time: 2 + 4 = 6 lands in index 2.
        this.taskTimeBuckets[bucketIndexFine(taskTime)] = this.taskTimeBuckets[bucketIndexFine(taskTime)] + 1;
        int[] l6Array = this.l6Buckets;
        // l6 has its own seven-step scale: values under 10 stay at 6, 120 goes to index 1, and 150
        // or more goes to 0.
        int l6Index = 6;
        if (l6 >= 10) {
            if (l6 >= 10 && l6 < 30) {
                l6Index = 5;
            } else if (l6 >= 30 && l6 < 50) {
                l6Index = 4;
            } else if (l6 >= 50 && l6 < 80) {
                l6Index = 3;
            } else if (l6 >= 80 && l6 < 100) {
                l6Index = 2;
            } else if (l6 >= 100 && l6 < 150) {
                l6Index = 1;
            } else if (l6 >= 150) {
                l6Index = 0;
            }
        }
        l6Array[l6Index] = l6Array[l6Index] + 1;
        this.l7Buckets[bucketIndexFine(l7)] = this.l7Buckets[bucketIndexFine(l7)] + 1;
        this.l8Buckets[bucketIndexCoarse(l8)] = this.l8Buckets[bucketIndexCoarse(l8)] + 1;
        // The abnormal-data event's LastCostDetail: this sample's costs in the order of the
        // performance event's E2E to Inject cost details.
        DeviceStatistics.getInstance().lastCostDetail = String.format("(%d,%d,%d,%d,%d,%d,%d,%d)", duration, l1, l2, l3,
                taskTime, l6, l7, l8);
    }

    /**
     * Null until updateSummaries has run since construction or the last reset, as with every
     * summary getter.
     */
    public final String getL2Summary() {
        return this.l2Summary;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getMode() {
        return this.mode;
    }

    public final String getNetSummary() {
        return this.netSummary;
    }

    public final String getGpuSummary() {
        return this.gpuSummary;
    }

    public final String getOverallSummary() {
        return this.overallSummary;
    }

    public final String getPendingSummary() {
        return this.pendingSummary;
    }

    public final String getVersion() {
        return this.version;
    }

    public final String getL7Summary() {
        return this.l7Summary;
    }

    public final String getL8Summary() {
        return this.l8Summary;
    }

    /**
     * One of the three device-type values fixed in the constructor.
     */
    public final int getDeviceType() {
        return this.deviceType;
    }

    public final int getChannel() {
        return this.channel;
    }

    public final int getScene() {
        return this.scene;
    }

    public final String getL3Summary() {
        return this.l3Summary;
    }

    public final String getIdleSummary() {
        return this.idleSummary;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final String getTaskTimeSummary() {
        return this.taskTimeSummary;
    }

    public final String getIoSummary() {
        return this.ioSummary;
    }

    public final String getWaitSummary() {
        return this.waitSummary;
    }

    /**
     * Returns the int counter widened to long.
     */
    public final long getSampleCount() {
        return this.sampleCount;
    }

    public final String getL1Summary() {
        return this.l1Summary;
    }

    public final String getScheduleSummary() {
        return this.scheduleSummary;
    }
}
