/*
 * Checks that parseSeconds reads clock strings of two to four fields into whole seconds and gives
 * 0 for text it cannot read.
 */
package zenravik.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {
    @Test
    public void dlnaTimesParseToSecondsAndFormatBack() {
        assertEquals(3723, TimeUtils.parseSeconds("01:02:03.500"));
        assertEquals(125, TimeUtils.parseSeconds("02:05"));
        // With four fields only the last three count: 1 × 3600 + 2 × 60 + 3 = 3723.
        assertEquals(3723, TimeUtils.parseSeconds("9:01:02:03"));
        assertEquals(10, TimeUtils.parseSeconds("--:--:10"));
        assertEquals(0, TimeUtils.parseSeconds("NOT_IMPLEMENTED"));
        assertEquals(0, TimeUtils.parseSeconds(" "));
        assertEquals("01:02:03", TimeUtils.formatTime(3723000));
        assertEquals("00:02:05", TimeUtils.formatTime(125000));
        // formatTime takes milliseconds and drops the remainder, so 999 ms is 00:00:00.
        assertEquals("00:00:00", TimeUtils.formatTime(999));
    }
}
