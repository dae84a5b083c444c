/*
 * Exercises caller trust checks and the hiding of real device ids. runCaller makes one app process
 * with pid CALLER_PID and uid 10123 visible to ActivityManager and maps that uid to the package,
 * so a pid can be resolved to a package name. The tests show that only the process's own pid is
 * trusted when no callers are registered, that client ids are 64 characters and stable per real
 * id, and that a device handed to an untrusted caller maps back to the original until its scene is
 * changed.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Process;

import com.hihonor.android.zenravik.api.ProjectionDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

import projection.HonorDevice;
import device.TorriNiaDevice;

@RunWith(RobolectricTestRunner.class)
public class UtilToolsTest {
    /**
     * Fixed pid that runCaller registers and that the tests pass in as the caller.
     */
    private static final int CALLER_PID = 4242;

    private final Application app = RuntimeEnvironment.getApplication();

    private void runCaller(String packageName) {
        ActivityManager.RunningAppProcessInfo caller = new ActivityManager.RunningAppProcessInfo(packageName, CALLER_PID, null);
        caller.uid = 10123;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(caller));
        // The uid here must match caller.uid, or the lookup from pid to package finds nothing.
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, packageName);
    }

    @Test
    public void onlyOwnProcessIsTrustedWithoutRegisteredCallers() {
        runCaller("com.example.caller");
        // Makes Process.myPid return 1000, distinct from both 0 and CALLER_PID.
        ShadowProcess.setPid(1000);
        assertTrue(UtilTools.isBelongToTrustedList(app, Process.myPid()));
        assertFalse(UtilTools.isBelongToTrustedList(app, 0));
        assertFalse(UtilTools.isBelongToTrustedList(app, CALLER_PID));
        assertFalse(UtilTools.isTrustedPackage(""));
    }

    @Test
    public void clientIdIsStablePerRealIdAndHidesIt() {
        String clientId = UtilTools.convertToClientId("udid-real-1");
        assertEquals(64, clientId.length());
        assertEquals(clientId, UtilTools.convertToClientId("udid-real-1"));
        assertNotEquals(clientId, UtilTools.convertToClientId("udid-real-2"));
        // An empty real id gives null rather than an id.
        assertNull(UtilTools.convertToClientId(""));
    }

    @Test
    public void untrustedCallerConnectsWithTheDeviceItWasHanded() {
        runCaller("com.example.caller");
        HonorDevice sink = new HonorDevice(new TorriNiaDevice(7, 0, "Living room TV", "udid-tv-9", "TV"));
        ProjectionDevice real = sink.createProjectionDevice();

        ProjectionDevice handed = UtilTools.getClientProjectionDevice(CALLER_PID, app, real);
        // The caller gets an indication other than the real udid, yet mapping it back returns the
        // very same instance.
        assertNotEquals("udid-tv-9", handed.getIndication());
        assertSame(real, UtilTools.getRealProjectionDevice(CALLER_PID, app, handed));
        assertTrue(UtilTools.isProjectionDeviceValid(CALLER_PID, app, handed));

        // Changing the scene on the handed copy makes it fail validation, as does a device whose
        // id was never handed out.
        handed.setProjectionScene(3);
        assertFalse(UtilTools.isProjectionDeviceValid(CALLER_PID, app, handed));
        assertFalse(UtilTools.isProjectionDeviceValid(CALLER_PID, app,
                new ProjectionDevice("x", "unknown-id", 0, 0, 2, 1)));
    }
}
