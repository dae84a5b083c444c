package com.hihonor.android.multiscreen.dlna.sdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /** A track URL the renderer sends back escaped, once or twice, reads as sent. */
    @Test(timeout = 5000)
    public void escapeStringUnwindsEveryEntity() {
        assertEquals("http://h/a'b&c=<1>", Util.escapeString("http://h/a&amp;apos;b&amp;c=&lt;1&gt;"));
    }
}
