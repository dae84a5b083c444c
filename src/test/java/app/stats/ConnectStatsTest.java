/*
 * Robolectric's SystemClock.sleep moves its clock forward, so the gaps between recordTime calls
 * are exact. The 300 + 200 = 500 ms before the second call with 1 are reported as CONNECTINGDURA
 * in milliseconds. The 2500 ms before the call with 2 give CONNECTEDDURA as 2, whole seconds with
 * the fraction dropped.
 */
package app.stats;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectStatsTest {
    @Test
    public void connectingAndConnectedTimesAddUpPerLap() {
        ConnectStats stats = ConnectStats.getInstance();
        stats.reset();
        stats.recordTime(0);
        SystemClock.sleep(300);
        stats.recordTime(1);
        SystemClock.sleep(200);
        stats.recordTime(1);
        SystemClock.sleep(2500);
        stats.recordTime(2);

        Map<String, Object> values = stats.toHiEvent().getValues();
        assertEquals(500, values.get("CONNECTINGDURA"));
        assertEquals(2, values.get("CONNECTEDDURA"));
    }
}
