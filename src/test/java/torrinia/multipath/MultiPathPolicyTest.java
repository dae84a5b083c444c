/*
 * Checks that MultiPathPolicy reaches the network engine over binder with the expected call codes
 * and arguments. Engine is a Binder that checks the interface token and decodes each transaction
 * into a string of code, package and flow JSON, plus the policy JSON for code 2. It answers each
 * call with no exception and 0. The test registers Engine as HiMPEngineService, then enables,
 * disables and enables again with an empty pid. The last call is expected to send nothing, so
 * exactly two calls are recorded.
 */
package torrinia.multipath;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MultiPathPolicyTest {
    /** The engine service's side of the binder: records each call's code and strings, answers 0. */
    static final class Engine extends Binder {
        final List<String> calls = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Rejects a transaction without this interface token, so a call made on another
            // interface fails instead of being misread.
            data.enforceInterface("com.hihonor.systemserver.networkengine.IHiMPEngineManager");
            StringBuilder call = new StringBuilder().append(code);
            String pkg = data.readString();
            String flowScale = data.readString();
            call.append(' ').append(pkg).append(' ').append(flowScale);
            // Code 2 carries a policy string and a binder after the common two strings; both are
            // read in order even though the binder is dropped.
            if (code == 2) {
                call.append(' ').append(data.readString());
                data.readStrongBinder();
            }
            calls.add(call.toString());
            // An empty exception header followed by an int is the reply shape an AIDL proxy reads
            // for an int result.
            reply.writeNoException();
            reply.writeInt(0);
            return true;
        }
    }

    @Test
    public void enableAndDisableReachTheEngineWithTheAppsFlowParameters() throws Exception {
        Engine engine = new Engine();
        // Robolectric hands out its own Binder for a service; ours answers in its place.
        ShadowServiceManager.addBinderService("HiMPEngineService", networkengine.EngineManager.class, () -> engine);
        // binderServices is private, so reflection reaches the registered entry and replaces its
        // cached binder with engine.
        Map<String, Object> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        ReflectionHelpers.setField(services.get("HiMPEngineService"), "cachedBinder", engine);
        MultiPathPolicy policy = new MultiPathPolicy();

        policy.enableMultiPath("com.example.cast", "4242");
        policy.disableMultiPath("com.example.cast", "4242");
        // An empty pid must not reach the engine, which the call count of 2 below checks.
        policy.enableMultiPath("com.example.cast", "");

        assertEquals(2, engine.calls.size());
        // Splitting on spaces works because the package and JSON strings here contain no spaces.
        String[] open = engine.calls.get(0).split(" ");
        assertEquals("2", open[0]);
        assertEquals("com.example.cast", open[1]);
        JSONObject flow = new JSONObject(open[2]);
        assertEquals("4242", flow.getString("multipath_app_pid"));
        // Flow scale 3 and policy type 2 are the values sent on enable.
        assertEquals(3, flow.getInt("multipath_flow_scale"));
        assertEquals(2, new JSONObject(open[3]).getInt("multipath_policy_type"));
        // Disable is code 3 with the same package and flow JSON as enable, and it carries no
        // policy string.
        assertEquals("3 com.example.cast " + open[2], engine.calls.get(1));
    }
}
