/*
 * Checks that process reporting sends the expected big-data events. An end-to-end failure recorded
 * on the shared DFX entry shows up once in the END report, with its type, reason and computed
 * durations. A setup code set with the true flag is sent as its own event and leaves no entry
 * available. setUp initialises the reporter, clears recorded events and creates a fresh entry
 * before each test. reported() then drains the reporter thread's looper, so queued reports are
 * recorded before they are filtered by event id.
 */
package app.torrinia.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.hihonor.android.app.HiEventEx;
import com.hihonor.android.app.HiViewEx;
import com.hihonor.android.zenravik.reported.ApDfxConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessReportUtilTest {
    @Before
    public void setUp() {
        ProcessBigDataReporter.getInstance().init(RuntimeEnvironment.getApplication());
        // Clearing before the entry is created keeps each test's counts to the reports that test
        // makes.
        HiViewEx.clearReportedEvents();
        ProcessReportUtil.createApDfxEntry();
    }

    private static List<HiEventEx> reported(int eventId) {
        // Reports are posted to the reporter thread, so its looper is idled first; otherwise
        // getReportedEvents would not yet hold them.
        shadowOf(ProcessBigDataReporter.ReporterThread.obtainLooper()).idle();
        List<HiEventEx> events = new ArrayList<>();
        for (HiEventEx event : HiViewEx.getReportedEvents()) {
            if (event.getEventId() == eventId) {
                events.add(event);
            }
        }
        return events;
    }

    @Test
    public void e2eFailureReachesTheEndReportOnceWithItsValues() throws Exception {
        ProcessEntry entry = ProcessReportUtil.getDfxEntry();
        entry.setE2eStartTime(1000L);
        // An END report carries SETUP_SUCESS whatever setup code the entry holds.
        entry.setAsSetupCode(ApDfxConstants.AsSetupCode.MEDIA_CONNECT_FAILED.getValue(), false);
        entry.setCreateMediacodecStartTime(1000L);
        entry.setCreateMediacodecEndTime(1350L);
        entry.setRtspConnectStartTime(1500L);
        entry.setRtspConnectEndTime(1350L);
        ProcessReportUtil.reportFailed(ApDfxConstants.E2eFailType.MEDIA_STATUS, "-10030");
        // The success call after the failure still yields a single END report carrying FAIL, so
        // the recorded failure is what the END report takes.
        ProcessReportUtil.reportSuccess(0L);

        List<HiEventEx> events = reported(991970012);
        assertEquals(1, events.size());
        JSONObject json = new JSONObject((String) events.get(0).getValues().get("content"));
        assertEquals("MEDIA_STATUS", json.getString("e2eFailType"));
        assertEquals("-10030", json.getString("e2eFailReason"));
        assertEquals("FAIL", json.getString("E2EResult"));
        assertEquals("END", json.getString("e2eStep"));
        assertEquals(0, json.get("asSetupCode"));
        // The codec duration is end minus start, 1350 - 1000 = 350, sent as a string.
        assertEquals("350", json.getString("createMediacodecTime"));
        // A start later than its end gives no duration.
        assertEquals("0", json.getString("RTSPConnectTime"));
    }

    @Test
    public void castPlusSetupCodeReachesTheConnectFailReportAndClosesTheFlow() throws Exception {
        ProcessReportUtil.getDfxEntry().setAsSetupCode(ApDfxConstants.AsSetupCode.RTSP_NEGO_FAILED.getValue(), true);

        List<HiEventEx> events = reported(950005009);
        assertEquals(1, events.size());
        assertEquals("-10020", String.valueOf(events.get(0).getValues().get("asSetupCode")));
        // Once the connect-fail report is sent, the entry is no longer available for later steps.
        assertFalse(ProcessReportUtil.isEntryAvailable());
    }
}
