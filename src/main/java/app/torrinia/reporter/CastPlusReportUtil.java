/*
 * Holds one process-wide CastPlusEntry behind a lock. createEntry replaces the entry with a fresh
 * one on each call, while getEntry returns the current entry and builds it on first use.
 */
package app.torrinia.reporter;

import zenravik.util.Logger;

public final class CastPlusReportUtil {
    private static final Logger logger = Logger.getInstance();
    private static final Object lock = new Object();
    private static CastPlusEntry entry = null;

    public static void createEntry() {
        logger.info("TorriNia-CastPlusReportUtil", "createCastPlusEntry.");

        synchronized (lock) {
            // An entry handed out earlier keeps its data, but getEntry no longer returns it.
            entry = new CastPlusEntry();
        }
    }

    public static CastPlusEntry getEntry() {
        synchronized (lock) {
            if (entry == null) {
                logger.info("TorriNia-CastPlusReportUtil", "getCastPlusEntry new ProcessEntry...");
                entry = new CastPlusEntry();
            }

            return entry;
        }
    }
}
