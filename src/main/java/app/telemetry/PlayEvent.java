/*
 * Singleton that collects playback details for one report: a status set directly and, from an
 * android.os.Message, its what code, a session id and, when what is 50 and a PlayInfo is attached,
 * the media type ordinal. toHiEvent packs these with the string "1.1" and two EventReporter sub
 * events under keys from HwReflectUtil.getPlayerKeyName. The ints start at -1 and the session id
 * at an empty string, and reset restores both.
 */
package app.telemetry;

import android.os.Message;

import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.zenravik.api.PlayInfo;
import com.hihonor.android.app.HiEventEx;

import app.event.EventBase;
import app.torrinia.reporter.EventReporter;
import app.keys.HwReflectUtil;

public final class PlayEvent extends EventBase {
    private static PlayEvent instance;
    private EventReporter stats;
    private int status;
    private int what;
    private String sessionId;
    private int mediaType;
    private int extra;

    private PlayEvent() {
        status = -1;
        what = -1;
        sessionId = "";
        mediaType = -1;
        extra = -1;
        stats = EventReporter.getInstance();
    }

    public static synchronized PlayEvent getInstance() {
        if (instance == null) {
            instance = new PlayEvent();
        }
        return instance;
    }

    public final void reset() {
        this.status = -1;
        this.what = -1;
        this.sessionId = "";
        this.mediaType = -1;
        this.extra = -1;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * A null message leaves every field unchanged, including the session id.
     */
    public final void setPlayInfo(String sessionId, Message msg) {
        if (msg == null) {
            return;
        }

        // A null session id is stored as an empty string, so the reported string is never null.
        if (sessionId == null) {
            sessionId = "";
        }
        this.sessionId = sessionId;
        this.what = msg.what;

        // Only what 50 updates mediaType; other codes leave it as it was, which is -1 after reset.
        if (msg.what == 50) {
            Object obj = msg.obj;
            if (obj != null && obj instanceof PlayInfo) {
                PlayInfo info = (PlayInfo) obj;
                EHwMediaInfoType type = info.getPlayMediaType();
                // A PlayInfo without a media type also leaves the previous value in place.
                if (type != null) {
                    // Stores the enum's position, so reordering the EHwMediaInfoType constants
                    // changes the reported number.
                    this.mediaType = type.ordinal();
                }
            }
        }
    }

    @Override
    public final HiEventEx toHiEvent() {
        return new HiEventEx(950005003)
                .putInt(HwReflectUtil.getPlayerKeyName(0), this.status)
                .putInt(HwReflectUtil.getPlayerKeyName(1), this.what)
                .putString(HwReflectUtil.getPlayerKeyName(2), this.sessionId)
                .putInt(HwReflectUtil.getPlayerKeyName(3), this.mediaType)
                .putInt(HwReflectUtil.getPlayerKeyName(4), this.extra)
                .putString(HwReflectUtil.getPlayerKeyName(5), String.valueOf(1.1))
                .putHiEvent(HwReflectUtil.getPlayerKeyName(6), this.stats.getSubEvent(950005006))
                .putHiEvent(HwReflectUtil.getPlayerKeyName(7), this.stats.getSubEvent(950005007));
    }
}
