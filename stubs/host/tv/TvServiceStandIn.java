// Stand-in for the TV's encoder service "hntvservice" (a TV-side device service, reached through
// tv.client.TvServiceConnector when a sink announces device_type 9). It accepts every setting and control
// call and hands out the stream results a run queues, in order, as the hardware encoder would; with
// none queued a poll gets nothing. register() makes it that service in this process.
package host.tv;

import android.os.IBinder;

import com.hihonor.tvapi.vo.cast.HnDispCastAttrInfo;
import com.hihonor.tvapi.vo.cast.HnVencChnAttrInfo;
import com.hihonor.tvapi.vo.cast.HnVencStreamInfo;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

import tv.client.TvCastService;
import tv.client.TvListener;
import tv.client.TvService;

public final class TvServiceStandIn extends TvService.Stub implements TvCastService {
    private final Queue<HnVencStreamInfo> streams = new ArrayDeque<>();

    public TvServiceStandIn() {
        attachInterface(this, "com.hihonor.tvapi.ITvService");
    }

    /** Registers this as "hntvservice"; Robolectric hands out its own Binder for a service, so ours is put in its place. */
    public TvServiceStandIn register() {
        ShadowServiceManager.addBinderService("hntvservice", TvService.class, this);
        Map<String, Object> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        ReflectionHelpers.setField(services.get("hntvservice"), "cachedBinder", this);
        return this;
    }

    /** Queues one encoder result (a frame, or an error code) for the next poll. */
    public synchronized void queue(HnVencStreamInfo stream) {
        streams.add(stream);
    }

    public TvCastService getCast() {
        return this;
    }

    public TvListener getTvListener() {
        return null;
    }

    public IBinder asBinder() {
        return this;
    }

    public int setVencChannel(HnVencChnAttrInfo info) {
        return 0;
    }

    public int getState() {
        return 0;
    }

    public synchronized HnVencStreamInfo getStreamInfo() {
        return streams.poll();
    }

    public int getMode() {
        return 0;
    }

    public int setDisplayCast(HnDispCastAttrInfo disp, HnVencChnAttrInfo venc) {
        return 0;
    }

    public int getStatus() {
        return 0;
    }

    public int getChannel() {
        return 0;
    }
}
