/*
 * Keeps one shared end-to-end process record and passes it to ProcessBigDataReporter at each
 * milestone of a session. The record (entry), the session-active flag (isEntryExist) and the
 * end-reported flag (isAllProcessReported) are read and written only under LOCK. A session is
 * opened by createApDfxEntry or setEntryExist(true). It may then report init, connect failures and
 * a link break, and it closes with reportSuccess or reportFailed. Once an end report is sent,
 * further end reports are refused until setEntryExist(true) clears isAllProcessReported again.
 */
package app.torrinia.reporter;

import com.hihonor.android.zenravik.reported.ApDfxConstants;

import zenravik.util.Logger;

public final class ProcessReportUtil {
    /**
     * Null until createApDfxEntry, getDfxEntry or setEntryExist(true) creates it;
     * setEntryExist(false) sets it back to null.
     */
    private static ProcessEntry entry;
    private static final Logger logger = Logger.getInstance();
    private static final Object LOCK = new Object();
    /**
     * Most reports need this flag; reportLinkBreak and setEntryExist(false) clear it while the
     * record itself may stay.
     */
    private static boolean isEntryExist = false;
    /**
     * Set by the first end report, so at most one success or failure is sent per session.
     */
    private static boolean isAllProcessReported = false;

    public static void createApDfxEntry() {
        logger.info("Torrinia-ProcessReportUtil", "createApDfxEntry.");
        synchronized (LOCK) {
            // Replaces any earlier record, so fields set on the old one are lost;
            // isAllProcessReported is left as it was.
            entry = new ProcessEntry();
            entry.setInitServiceStartTime(System.currentTimeMillis());
            entry.setE2eStep(ApDfxConstants.E2eStep.INIT.getValue());
            isEntryExist = true;
        }
    }

    public static ProcessEntry getDfxEntry() {
        synchronized (LOCK) {
            // Creating the record here does not set isEntryExist, so gated reports still refuse
            // until the session is opened.
            if (entry == null) {
                logger.info("Torrinia-ProcessReportUtil", "getDfxEntry new ProcessEntry...");
                entry = new ProcessEntry();
            }
            return entry;
        }
    }

    public static boolean isEntryAvailable() {
        boolean z;
        synchronized (LOCK) {
            // True only when a record exists, the session is active and no end report has gone out
            // yet.
            z = (entry == null || !isEntryExist || isAllProcessReported) ? false : true;
        }
        return z;
    }

    public static void setEntryExist(boolean exist) {
        synchronized (LOCK) {
            if (exist) {
                // An existing record is kept so fields already filled in survive; one is created
                // only when missing.
                if (entry == null) {
                    entry = new ProcessEntry();
                }
                isAllProcessReported = false;
                logger.info("Torrinia-ProcessReportUtil", "ApDfxEntry exist.");
            } else {
                // Dropping the record makes the next session start from a blank ProcessEntry.
                entry = null;
                logger.info("Torrinia-ProcessReportUtil", "clear ApDfxEntry.");
            }
            isEntryExist = exist;
        }
    }

    public static void reportConnectFail() {
        logger.info("Torrinia-ProcessReportUtil", "reportConnectFail.");
        synchronized (LOCK) {
            // isAllProcessReported is not checked, so a connect failure is still sent after the
            // end report.
            if (entry != null && isEntryExist) {
                ProcessBigDataReporter.InstanceHolder.INSTANCE.reportConnectFail(entry);
            } else {
                logger.warn("Torrinia-ProcessReportUtil", "need to reportConnectFail: " + isEntryExist + ", entry is null: " + (entry == null));
            }
        }
    }

    public static void reportFailed(ApDfxConstants.E2eFailType e2eFailType, String str) {
        logger.info("Torrinia-ProcessReportUtil", "reportFailed.");
        synchronized (LOCK) {
            if (entry != null && isEntryExist && !isAllProcessReported) {
                entry.setE2eEndTime(System.currentTimeMillis());
                entry.setE2eResult(ApDfxConstants.E2eResult.FAIL.getValue());
                entry.setE2eStep(ApDfxConstants.E2eStep.END.getValue());
                // e2eFailType must be non-null here, or getValue() throws while LOCK is held.
                entry.setE2eFailType(e2eFailType.getValue());
                entry.setE2eFailReason(str);
                ProcessBigDataReporter.InstanceHolder.INSTANCE.reportE2EEnd(entry);
                isAllProcessReported = true;
            } else {
                logger.error("Torrinia-ProcessReportUtil", "need to reportFailed: " + isEntryExist + ", entry is null: " + (entry == null) + ", isAllProcessReported: " + isAllProcessReported);
            }
        }
    }

    public static void reportInitService() {
        logger.info("Torrinia-ProcessReportUtil", "reportInitService.");
        synchronized (LOCK) {
            // Needs only a record, not an active session, so it also works after getDfxEntry
            // alone.
            if (entry != null) {
                ProcessBigDataReporter.InstanceHolder.INSTANCE.reportInitService(entry);
            } else {
                logger.error("Torrinia-ProcessReportUtil", "reportInitService failed, entry is null: " + (entry == null));
            }
        }
    }

    public static void reportLinkBreak() {
        logger.info("Torrinia-ProcessReportUtil", "reportLinkBreak.");
        synchronized (LOCK) {
            if (entry != null && isEntryExist) {
                ProcessBigDataReporter.InstanceHolder.INSTANCE.reportLinkBreak(entry);
                // The record is kept but the session becomes inactive, so later connect-fail,
                // link-break and end reports are refused.
                isEntryExist = false;
            } else {
                logger.warn("Torrinia-ProcessReportUtil", "need to reportLinkBreak: " + isEntryExist + ", entry is null: " + (entry == null));
            }
        }
    }

    public static void reportSuccess(long j) {
        logger.info("Torrinia-ProcessReportUtil", "reportSuccess.");
        synchronized (LOCK) {
            if (entry != null && isEntryExist && !isAllProcessReported) {
                // A caller-supplied end time is used only when positive; 0 or a negative value
                // falls back to the current time.
                if (j > 0) {
                    entry.setE2eEndTime(j);
                } else {
                    entry.setE2eEndTime(System.currentTimeMillis());
                }
                entry.setE2eResult(ApDfxConstants.E2eResult.SUCCESS.getValue());
                entry.setE2eStep(ApDfxConstants.E2eStep.END.getValue());
                ProcessBigDataReporter.InstanceHolder.INSTANCE.reportE2EEnd(entry);
                isAllProcessReported = true;
            } else {
                logger.error("Torrinia-ProcessReportUtil", "reportSuccess failed: " + isEntryExist + ", entry is null: " + (entry == null) + ", isAllProcessReported: " + isAllProcessReported);
            }
        }
    }
}
