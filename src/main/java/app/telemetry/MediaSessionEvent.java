/*
 * Singleton that holds mode, level and state for one media-session report. Each is -1 until update
 * sets it, and again after reset. toHiEvent combines them with the string "1.1", the
 * EventReporter's info and two of its sub events, using key names looked up by index through
 * HwReflectUtil.getReportKeyName. mode and level can be read back through getters, while state is
 * only written and reported.
 */
package app.telemetry;

import com.hihonor.android.app.HiEventEx;

import app.event.EventBase;
import app.torrinia.reporter.EventReporter;
import app.keys.HwReflectUtil;

public final class MediaSessionEvent extends EventBase {
    private static MediaSessionEvent instance;
    private EventReporter stats;
    private int mode;
    private int level;
    private int state;

    private MediaSessionEvent() {
        mode = -1;
        level = -1;
        state = -1;
        stats = EventReporter.getInstance();
    }

    /**
     * Lazy creation under a class-wide lock, so the constructor and its EventReporter lookup run
     * only once.
     */
    public static synchronized MediaSessionEvent getInstance() {
        if (instance == null) {
            instance = new MediaSessionEvent();
        }
        return instance;
    }

    public final int getMode() {
        return this.mode;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void reset() {
        this.mode = -1;
        this.level = -1;
        this.state = -1;
    }

    public final void update(int mode, int level, int state) {
        this.mode = mode;
        this.level = level;
        this.state = state;
    }

    @Override
    public final HiEventEx toHiEvent() {
        // Unlike CastEvent, no event code from the reporter is included, and keys 5 and 6 carry
        // the two sub events.
        return new HiEventEx(950005001)
                .putInt(HwReflectUtil.getReportKeyName(0), this.mode)
                .putInt(HwReflectUtil.getReportKeyName(1), this.level)
                .putInt(HwReflectUtil.getReportKeyName(2), this.state)
                .putString(HwReflectUtil.getReportKeyName(3), String.valueOf(1.1))
                .putString(HwReflectUtil.getReportKeyName(4), this.stats.getEventInfo())
                .putHiEvent(HwReflectUtil.getReportKeyName(5), this.stats.getSubEvent(950005006))
                .putHiEvent(HwReflectUtil.getReportKeyName(6), this.stats.getSubEvent(950005007));
    }
}
