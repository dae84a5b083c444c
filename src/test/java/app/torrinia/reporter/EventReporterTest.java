package app.torrinia.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.hihonor.android.app.HiEventEx;
import com.hihonor.android.app.HiViewEx;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    private final EventReporter reporter = EventReporter.getInstance();

    @Before
    public void setUp() {
        HiViewEx.clearReportedEvents();
        // A flush can send something recorded by an earlier test, which is why the list is cleared
        // a second time after it.
        EventReporter.flush();
        HiViewEx.clearReportedEvents();
    }

    /**
     * The list must not be empty; with no events the index is -1 and get throws.
     */
    private static Map<String, Object> last() {
        List<HiEventEx> events = HiViewEx.getReportedEvents();
        return events.get(events.size() - 1).getValues();
    }

    @Test
    public void sessionStatusReachesTheCastEventAndFlushStartsAnew() {
        // A reported status goes out at once; the flush after it does not send it again.
        reporter.recordAuthMode(2);
        reporter.reportStatus(3, 18, 0);
        EventReporter.flush();
        // Only one event exists: the flush did not send the already-reported status again.
        assertEquals(1, HiViewEx.getReportedEvents().size());
        assertEquals(950005000, HiViewEx.getReportedEvents().get(0).getEventId());
        assertEquals(3, last().get("ERRCODE"));
        assertEquals(18, last().get("SUBERRCODE"));
        assertEquals(2, last().get("AUTHMODE"));

        // A recorded state goes out with the flush, its module as the code.
        reporter.recordState(2, 2);
        EventReporter.flush();
        assertEquals(2, HiViewEx.getReportedEvents().size());
        assertEquals(2, last().get("ERRCODE"));
        assertEquals(2, last().get("SUBERRCODE"));

        // A two-value status carries the stage last set.
        reporter.setStage(6);
        reporter.setStatus(3, 0);
        // report() sends the pending status without clearing it.
        EventReporter.report();
        assertEquals(6, last().get("EXTERRINFO"));
        // The auth mode recorded earlier did not survive the flushes and now reads as -1.
        assertEquals(-1, last().get("AUTHMODE"));
    }

    @Test
    public void miracastResultsGoOutAsConnectionEvents() {
        // A failure time with true gives error code 1 and device type 0, and the interval goes out
        // unchanged.
        reporter.reportMiracastFailTime(1500, true);
        assertEquals(1, last().get("ERROR_CODE"));
        assertEquals(0, last().get("DEVICE_TYPE"));
        assertEquals(1500, last().get("TIME_INTERVAL"));
        // A disconnect with false gives code 2 and device type 1, with no interval (-1).
        reporter.reportDisconnect(false);
        assertEquals(2, last().get("ERROR_CODE"));
        assertEquals(1, last().get("DEVICE_TYPE"));
        assertEquals(-1, last().get("TIME_INTERVAL"));
    }

    @Test
    public void peerTraceIdStandsInOnlyWhileSet() {
        reporter.beginTrace("castplus connect");
        String own = EventReporter.getTraceId();
        // While a peer trace id is set, getTraceId returns it in place of the reporter's own.
        reporter.setTraceId("sink-trace");
        assertEquals("sink-trace", EventReporter.getTraceId());
        // Clearing the peer id brings back the reporter's own trace id.
        reporter.clearTraceId();
        assertEquals(own, EventReporter.getTraceId());
        // A new trace gets a new id.
        reporter.beginTrace("miracast trace");
        assertNotEquals(own, EventReporter.getTraceId());
    }
}
