/*
 * Tests PIN pairing in ConnectionManager against the device-auth service and the connection
 * database, driving their threads by hand. setUp installs a software key store, resets the auth
 * service and fixes ro.serialno. It also clears the DataBaseManager and ConnectionManager
 * singletons so each test starts empty, and it records every code passed to onData. pair feeds the
 * manager a handshake as if it came from the peer. It then alternates worker idling and service
 * waits in the order handleAuthCode, result callback, handleAuthResult. The tests expect a
 * matching PIN to give a 16-byte payload, code 0, trust and a record, a mismatching PIN to give
 * none of these, and a 31st pairing to evict the oldest of 30.
 */
package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;

import app.database.ConnectionRecord;
import app.database.DataBaseManager;
import com.hihonor.android.security.deviceauth.HwDevAuthConnectionCallback;
import com.hihonor.android.security.deviceauth.HwDeviceAuthManager;
import com.hihonor.android.security.deviceauth.UserInfo;
import device.TorriNiaDevice;
import host.keystore.SoftAndroidKeyStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    /**
     * Additions lock on the list itself because onData may run on another thread.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Application app;
    private ConnectionManager manager;

    @Before
    public void setUp() throws Exception {
        SoftAndroidKeyStore.install();
        HwDeviceAuthManager.reset();
        // Gives the system property ro.serialno a fixed value for the code that reads it.
        ShadowSystemProperties.override("ro.serialno", "local-udid");
        // Nulling both static instance fields makes getInstance build fresh objects, so records
        // and state from an earlier test cannot carry over.
        ReflectionHelpers.setStaticField(DataBaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ConnectionManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        manager = ConnectionManager.getInstance();
        manager.init(app, new ConnectionListener() {
            @Override
            public void onData(int code, JSONObject data) {
                synchronized (codes) {
                    codes.add(code);
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        // Waits until the callbacks that init queued on the auth service have run, so the manager
        // is connected before a test begins.
        serviceBarrier();
    }

    @Test
    public void pinPairingStoresSessionKeyAndTrustedRecord() throws Exception {
        TorriNiaDevice paired = pair("peer-ok", "123456", "123456");
        // 16 bytes is the payload length the pairing leaves on the device.
        assertEquals(16, paired.getPayload().length);
        // Code 0 reaching onData marks a successful pairing.
        assertTrue(codes.contains(0));
        assertTrue(trusted("peer-ok"));
        assertEquals("peer-ok", records().get(0).getDeviceId());
        assertEquals(1, manager.getRecordDeviceIds().size());

        codes.clear();
        // Here our PIN differs from the peer's, so binding fails: no code 0, no trust, and the
        // record count stays at 1.
        pair("peer-bad", "123456", "654321");
        assertFalse(codes.contains(0));
        assertFalse(trusted("peer-bad"));
        assertEquals(1, records().size());
    }

    @Test
    public void thirtyFirstTrustedPeerEvictsTheOldestRecord() throws Exception {
        // Makes 31 pairings with matching PINs; only 30 are kept, so peer-1, the oldest, is gone
        // from both trust and records.
        for (int i = 1; i <= 31; i++) {
            pair("peer-" + i, "111111", "111111");
        }
        assertFalse(trusted("peer-1"));
        assertTrue(trusted("peer-2"));
        List<ConnectionRecord> stored = records();
        assertEquals(30, stored.size());
        // contains relies on ConnectionRecord equality over the id and the second field, here 1.
        assertFalse(stored.contains(new ConnectionRecord("peer-1", 1)));
        assertTrue(stored.contains(new ConnectionRecord("peer-31", 1)));
        assertFalse(manager.getRecordDeviceIds().contains("peer-1"));
        assertTrue(manager.getRecordDeviceIds().contains("peer-31"));
    }

    /** Connects to a generic-auth peer whose own PIN is peerPin and answers its handshake with ours. */
    private TorriNiaDevice pair(String uuid, String peerPin, String ourPin) throws Exception {
        // Registers the peer's PIN on HwDeviceAuthManager; binding succeeds only when ourPin
        // matches it.
        HwDeviceAuthManager.setPeerPin(uuid, peerPin);
        // The uuid is what trusted and records later look the peer up by.
        TorriNiaDevice device = new TorriNiaDevice(7, 0, "TV " + uuid, uuid, "127.0.0.1");
        device.setSecret(ourPin);
        manager.connectDevice(device);
        // The handshake goes as a JSON string inside the data field of an operType 1 message.
        JSONObject handshake = new JSONObject().put("authMode", 1).put("triggerType", 2);
        JSONObject message = new JSONObject().put("version", "1.0").put("operType", 1)
                .put("data", handshake.toString());
        // handleReceiveData must accept the message; the auth work then waits on the worker
        // looper.
        assertTrue(manager.handleReceiveData(message.toString().getBytes(StandardCharsets.UTF_8)));
        idleWorker(); // handleAuthCode binds with the PIN
        serviceBarrier(); // the service reports the result
        idleWorker(); // handleAuthResult records the device
        return device;
    }

    private void idleWorker() {
        // workHandler is private, so reflection fetches it in order to idle its looper.
        Handler worker = ReflectionHelpers.getField(manager, "workHandler");
        shadowOf(worker.getLooper()).idle();
    }

    /** Runs after every callback the device-auth service has queued so far. */
    private void serviceBarrier() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // Connecting a new callback queues onServiceConnected behind the service's earlier
        // callbacks, so its arrival shows those have run.
        HwDeviceAuthManager.getInstance(app, new HwDevAuthConnectionCallback() {
            @Override
            public void onServiceConnected() {
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected() {
            }
        }).connectDeviceAuthService();
        // The wait is bounded at five seconds, and a timeout fails the test.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    private boolean trusted(String uuid) {
        // Trust is queried for a "generic" user with the uuid's UTF-8 bytes, the same id the
        // pairing used.
        return HwDeviceAuthManager.getInstance(app, null)
                .isTrustPeer(new UserInfo("generic", uuid.getBytes(StandardCharsets.UTF_8), 0), null, true);
    }

    private List<ConnectionRecord> records() {
        // An empty Optional becomes an empty list, so the size checks still hold; the cast fixes
        // the element type.
        return DataBaseManager.getInstance(app).getCastplusConnectionRecords(0, 0, false)
                .map(list -> (List<ConnectionRecord>) list).orElse(new ArrayList<>());
    }
}
