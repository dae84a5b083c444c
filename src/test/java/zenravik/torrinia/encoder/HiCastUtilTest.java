/*
 * Checks that the encoder stream path hands frames and error codes from the registered TV service
 * to HiCastUtil's listener in queue order, and that TvVideoEncoder keeps its I-frame interval when
 * given -1.
 */
package zenravik.torrinia.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hihonor.tvapi.vo.cast.HnVencChnAttrInfo;
import com.hihonor.tvapi.vo.cast.HnVencStreamInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.tv.TvServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HiCastUtilTest {
    @Test
    public void encodedFramesAndErrorCodesReachTheCastListener() throws Exception {
        TvServiceStandIn tv = new TvServiceStandIn().register();
        byte[] frame = {0, 0, 0, 1, 0x65};
        // A 5-byte frame with 40 in the slot the listener reads back as getPtsMs.
        tv.queue(new HnVencStreamInfo(0, frame, frame.length, 40, true, 0));
        // A null body with length 0 and the code in the first slot reaches onError instead of
        // onStreamReceived.
        tv.queue(new HnVencStreamInfo(0x7FFF0001, null, 0, 0, true, 0));
        StringBuilder seen = new StringBuilder();
        // One count each for the frame and the error.
        CountDownLatch done = new CountDownLatch(2);
        HiCastUtil.setListener(new HiCastUtil.CastListener() {
            @Override
            public void onError(String errorCode) {
                seen.append(" error ").append(errorCode);
                done.countDown();
            }

            @Override
            public void onStreamReceived(HnVencStreamInfo info) {
                seen.append("frame ").append(info.getStreamLen()).append('@').append(info.getPtsMs());
                done.countDown();
            }
        });

        assertTrue(HiCastUtil.init(new HnVencChnAttrInfo(1920, 1080, 8000000L, 30, 30, 60)));
        assertTrue(HiCastUtil.requestStream());
        assertTrue(done.await(5, TimeUnit.SECONDS));
        HiCastUtil.close();
        // The error code arrives as the hex text 0x7FFF0001, after the frame.
        assertEquals("frame 5@40 error 0x7FFF0001", seen.toString());
    }

    @Test
    public void tvEncoderKeepsItsIframeIntervalWhenTheSinkLeavesItUnset() {
        TvVideoEncoder encoder = new TvVideoEncoder(RuntimeEnvironment.getApplication(), 9, 0, null, null, 0);
        assertTrue(encoder.setVideoIframeInterval(-1.0f));
        // iframeInterval is private, so it is read by reflection; 30 is what the constructor left
        // in place.
        assertEquals(30, (int) ReflectionHelpers.getField(encoder, "iframeInterval"));
    }
}
