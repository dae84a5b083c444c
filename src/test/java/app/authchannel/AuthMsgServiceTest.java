package app.authchannel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hihonor.hwddmp.servicebus.DdmpDataBusServiceStandIn;
import com.hihonor.hwddmp.servicebus.IAuthChannelListener;
import com.hihonor.hwddmp.servicebus.IDataBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AuthMsgServiceTest {

    /** An auth channel to the sink carries a message there and the sink's reply back; its close is reported. */
    @Test
    public void channelDeliversMessageAndReply() throws Exception {
        DdmpDataBusServiceStandIn phoneBus = new DdmpDataBusServiceStandIn("phone-dev");
        DdmpDataBusServiceStandIn sinkBus = new DdmpDataBusServiceStandIn("sink-dev");
        // The sink bus is not registered, so it can only be reached through the port it listens
        // on.
        ShadowServiceManager.addBinderService("DdmpDataBusService", IDataBus.class, phoneBus);

        BlockingQueue<String> atSink = new LinkedBlockingQueue<>();
        // onMsgReceived records the text and then replies "pin-ok" on the same channel. That reply
        // is what the service reports back as a message.
        sinkBus.addAuthChannelListenerWithBusName("sink", "com.huawei.android.zenravik+CastPlusDiscoveryModule",
                new IAuthChannelListener.Stub() {
                    @Override
                    public void onChannelOpened(long channelId, String sessionName, String deviceId, boolean opened) {
                    }

                    @Override
                    public void onMsgReceived(long channelId, byte[] message) {
                        atSink.add(new String(message));
                        sinkBus.sendAuthMsg("sink", channelId, "pin-ok".getBytes());
                    }

                    @Override
                    public void onChannelClosed(long channelId, String status) {
                    }
                });

        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        AuthMsgService service = AuthMsgService.getInstance();
        assertNotNull(service);
        // addListener returns a negative number on failure; the test requires zero or more.
        assertTrue(service.addListener(new AuthCallback() {
            @Override
            public void onChannelClosed() {
                events.add("closed");
            }

            @Override
            public void onChannelOpened(long channelId, String status) {
                events.add("opened " + status);
            }

            @Override
            public void onMessage(byte[] message) {
                events.add("message " + new String(message));
            }

            @Override
            public void onServiceDied() {
                events.add("died");
            }
        }) >= 0);

        // The peer is named by a JSON object holding WIFI_IP and WIFI_PORT. Passing the sink bus's
        // own port is what routes the channel there.
        long channel = service.openChannel(new JSONObject().put("WIFI_IP", "127.0.0.1")
                .put("WIFI_PORT", sinkBus.getPort()));
        assertTrue(channel >= 0);
        assertEquals("opened sink-dev", events.poll(5, TimeUnit.SECONDS));
        // sendMsg returns 0 when the message is accepted for sending.
        assertEquals(0, service.sendMsg(channel, "pin:1234".getBytes()));
        assertEquals("pin:1234", atSink.poll(5, TimeUnit.SECONDS));
        assertEquals("message pin-ok", events.poll(5, TimeUnit.SECONDS));
        service.closeChannel(channel);
        // Closing from the phone's side still fires onChannelClosed on the phone's own listener.
        assertEquals("closed", events.poll(5, TimeUnit.SECONDS));
        phoneBus.shutdown();
        sinkBus.shutdown();
    }
}
