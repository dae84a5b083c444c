/*
 * Singleton error record that toHiEvent packs into a HiEventEx together with data read from the
 * shared EventReporter at the moment of the call. Each key name is looked up by index through
 * HwReflectUtil.getCommonKeyName, from 0 to 7 in a fixed order. Values are written together by
 * update, and reset puts them back to -1.
 */
package app.telemetry;

import com.hihonor.android.app.HiEventEx;

import app.event.EventBase;
import app.torrinia.reporter.EventReporter;
import app.keys.HwReflectUtil;

/**
 * Process-wide holder for the last cast error code, sub code and extra info; -1 marks values not
 * yet set.
 */
public final class CastEvent extends EventBase {
    private static CastEvent instance;
    private EventReporter stats;
    private int errCode;
    private int subErrCode;
    private int extErrInfo;

    private CastEvent() {
        errCode = -1;
        subErrCode = -1;
        extErrInfo = -1;
        stats = EventReporter.getInstance();
    }

    /**
     * Synchronized on the class for every call, unlike the double-checked singletons in
     * app.connection.
     */
    public static synchronized CastEvent getInstance() {
        if (instance == null) {
            instance = new CastEvent();
        }
        return instance;
    }

    public final void reset() {
        this.errCode = -1;
        this.subErrCode = -1;
        this.extErrInfo = -1;
    }

    public final void update(int errCode, int subErrCode, int extErrInfo) {
        this.errCode = errCode;
        this.subErrCode = subErrCode;
        this.extErrInfo = extErrInfo;
    }

    @Override
    public final HiEventEx toHiEvent() {
        // The string slot always carries String.valueOf(1.1), that is "1.1". The reporter's info,
        // code and two sub events are read on each call, so they reflect its state at report time.
        return new HiEventEx(950005000)
                .putInt(HwReflectUtil.getCommonKeyName(0), this.errCode)
                .putInt(HwReflectUtil.getCommonKeyName(1), this.subErrCode)
                .putInt(HwReflectUtil.getCommonKeyName(2), this.extErrInfo)
                .putString(HwReflectUtil.getCommonKeyName(3), String.valueOf(1.1))
                .putString(HwReflectUtil.getCommonKeyName(4), this.stats.getEventInfo())
                .putInt(HwReflectUtil.getCommonKeyName(5), this.stats.getEventCode())
                .putHiEvent(HwReflectUtil.getCommonKeyName(6), this.stats.getSubEvent(950005006))
                .putHiEvent(HwReflectUtil.getCommonKeyName(7), this.stats.getSubEvent(950005007));
    }
}
