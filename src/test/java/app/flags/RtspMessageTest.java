package app.flags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtspMessageTest {
    /** A sink's capability reply: status, CSeq and body lines read as lower-cased headers. */
    @Test(timeout = 5000)
    public void parsesSinkReplyWithBodyAsHeaders() {
        RtspMessage reply = RtspMessage.parseMessage("RTSP/1.0 200 OK\r\nCSeq: 3\r\nContent-Length: 40\r\n\r\n"
                + "his_version: 1.1\r\nHis_Video_Formats: codecs 1;fps 30;height 1080\r\n");
        assertEquals(200, reply.getStatusCode());
        assertEquals(3, reply.getCseq());
        assertEquals("1.1", reply.getHeaders().get("his_version"));
        assertEquals("30", RtspMessage.extractBetween(reply.getHeaders().get("his_video_formats"), "fps ", ";"));
    }

    /** A request is not a 200, a one-line message is refused, and a missing CSeq reads as 0. */
    @Test(timeout = 5000)
    public void rejectsShortMessagesAndMissingCseq() {
        RtspMessage teardown = RtspMessage.parseMessage("TEARDOWN rtsp://localhost/torrinia1.1 RTSP/1.0\r\nServer: x\r\n");
        assertEquals(RtspMessage.STATUS_NONE, teardown.getStatusCode());
        assertEquals(0, teardown.getCseq());
        assertNull(RtspMessage.parseMessage("RTSP/1.0 200 OK\r\n"));
    }
}
