package zenravik.torrinia.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;

import com.hihonor.tvapi.vo.cast.HnDispCastAttrInfo;
import com.hihonor.tvapi.vo.cast.HnVencChnAttrInfo;
import com.hihonor.tvapi.vo.cast.HnVencStreamInfo;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import tv.client.TvCastService;
import tv.client.TvListener;
import tv.client.TvService;

@RunWith(RobolectricTestRunner.class)
public class HiCastUtilTest {
    /** The TV's encoder service in this process: hands out the queued stream results in order. */
    static final class Tv extends TvService.Stub implements TvCastService {
        final Queue<HnVencStreamInfo> streams = new ArrayDeque<>();

        Tv() {
            attachInterface(this, "com.hihonor.tvapi.ITvService");
        }

        public TvCastService getCast() { return this; }
        public TvListener getTvListener() { return null; }
        public IBinder asBinder() { return this; }
        public int setVencChannel(HnVencChnAttrInfo info) { return 0; }
        public int getState() { return 0; }
        public synchronized HnVencStreamInfo getStreamInfo() { return streams.poll(); }
        public int getMode() { return 0; }
        public int setDisplayCast(HnDispCastAttrInfo disp, HnVencChnAttrInfo venc) { return 0; }
        public int getStatus() { return 0; }
        public int getChannel() { return 0; }
    }

    @Test
    public void encodedFramesAndErrorCodesReachTheCastListener() throws Exception {
        Tv tv = new Tv();
        byte[] frame = {0, 0, 0, 1, 0x65};
        tv.streams.add(new HnVencStreamInfo(0, frame, frame.length, 40, true, 0));
        tv.streams.add(new HnVencStreamInfo(0x7FFF0001, null, 0, 0, true, 0));
        // Robolectric hands out its own Binder for a service; ours answers in its place.
        ShadowServiceManager.addBinderService("hntvservice", TvService.class, tv);
        Map<String, Object> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        ReflectionHelpers.setField(services.get("hntvservice"), "cachedBinder", tv);
        StringBuilder seen = new StringBuilder();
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
        assertEquals("frame 5@40 error 0x7FFF0001", seen.toString());
    }
}
