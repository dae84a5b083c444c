package app.telemetry;

import com.hihonor.android.zenravik.torrinia.TorriNiaSession;
import com.hihonor.android.app.HiEventEx;

import app.event.EventBase;
import app.torrinia.reporter.EventReporter;
import app.keys.HwReflectUtil;

/**
 * Process-wide holder for the last cast resolution and bitrate; -1 marks values not yet set.
 */
public final class CastEvent extends EventBase {
    private static CastEvent instance;
    private EventReporter stats;
    private int width;
    private int height;
    private int bitrate;

    private CastEvent() {
        width = -1;
        height = -1;
        bitrate = -1;
        stats = EventReporter.getInstance();
    }

    public static synchronized CastEvent getInstance() {
        if (instance == null) {
            instance = new CastEvent();
        }
        return instance;
    }

    public final void reset() {
        this.width = -1;
        this.height = -1;
        this.bitrate = -1;
    }

    public final void update(int width, int height, int bitrate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    @Override
    public final HiEventEx toHiEvent() {
        // Reads TorriNiaSession's static flag; the value itself is not reported.
        boolean sessionFlag = TorriNiaSession.s0;
        // Unlike the media-session and play events, this event also carries the reporter's event
        // code.
        return new HiEventEx(950005000)
                .putInt(HwReflectUtil.getCommonKeyName(0), this.width)
                .putInt(HwReflectUtil.getCommonKeyName(1), this.height)
                .putInt(HwReflectUtil.getCommonKeyName(2), this.bitrate)
                .putString(HwReflectUtil.getCommonKeyName(3), String.valueOf(1.1))
                .putString(HwReflectUtil.getCommonKeyName(4), this.stats.getEventInfo())
                .putInt(HwReflectUtil.getCommonKeyName(5), this.stats.getEventCode())
                .putHiEvent(HwReflectUtil.getCommonKeyName(6), this.stats.getSubEvent(950005006))
                .putHiEvent(HwReflectUtil.getCommonKeyName(7), this.stats.getSubEvent(950005007));
    }
}
