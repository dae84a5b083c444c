/*
 * Tests NearbyInterface sessions over two DdmpDataBusServiceStandIn buses, one per device, each
 * knowing the other's port. The phone's bus is registered as the DdmpDataBusService binder that
 * NearbyInterface finds. The sink listens on its own bus through a dynamic proxy that strips each
 * packet's 16-byte head and replies with an ack frame. Results cross threads through blocking
 * queues polled with a five-second limit. Further tests check that SessionAttribute parcels
 * without over- or under-reading, that deepCopy keeps its shared-memory descriptor, and that a
 * session server's listener reports PRIVATE_DIR as its file root.
 */
package session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.hihonor.hwddmp.servicebus.DdmpDataBusServiceStandIn;
import com.hihonor.hwddmp.servicebus.IChannelListener;
import com.hihonor.hwddmp.servicebus.IDataBus;
import com.hihonor.hwddmp.servicebus.SessionAttribute;
import com.hihonor.hwddmp.servicebus.StubMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NearbyInterfaceTest {

    /**
     * A session opened to the sink carries bytes there, from the moment its listener hears it joined, and the sink's
     * answer comes back to the session's listener.
     */
    @Test
    public void openedSessionCarriesBytesBothWays() throws Exception {
        DdmpDataBusServiceStandIn phoneBus = new DdmpDataBusServiceStandIn("phone-dev");
        DdmpDataBusServiceStandIn sinkBus = new DdmpDataBusServiceStandIn("sink-dev");
        // Each bus learns the other's device id and port, so packets can travel both ways.
        phoneBus.addPeer("sink-dev", sinkBus.getPort());
        sinkBus.addPeer("phone-dev", phoneBus.getPort());
        ShadowServiceManager.addBinderService("DdmpDataBusService", IDataBus.class, phoneBus);

        // The sink answers every message with "ack:" and what it got.
        BlockingQueue<byte[]> atSink = new LinkedBlockingQueue<>();
        // The proxy implements IChannelListener without writing every method; only
        // onMessageReceived acts, and its Long first argument is handed back to sendProxyMessageEx
        // to reply on the same channel.
        IChannelListener sink = (IChannelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IChannelListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMessageReceived")) {
                        // Packets carry a 16-byte little-endian head: magic, sequence, flags (0 bytes), length.
                        byte[] frame = (byte[]) args[1];
                        // Drops the 16-byte head, keeping only the payload.
                        byte[] data = Arrays.copyOfRange(frame, 16, frame.length);
                        atSink.add(data);
                        byte[] ack = ("ack:" + new String(data)).getBytes();
                        // For "joined" (6 bytes) the ack "ack:joined" is 10 bytes, so the buffer
                        // holds 26: the head with sequence 1, flags 0 and length 10, then the ack.
                        ByteBuffer reply = ByteBuffer.allocate(16 + ack.length).order(ByteOrder.LITTLE_ENDIAN)
                                .putInt(0xBABEFACE).putInt(1).putInt(0).putInt(ack.length).put(ack);
                        StubMessage msg = new StubMessage();
                        msg.setBuf(reply.array());
                        // The length covers the whole frame, head included.
                        msg.setLength(reply.capacity());
                        sinkBus.sendProxyMessageEx((Long) args[0], msg, 0);
                    }
                    // Methods returning int get 0 and all others null, which suits void and object
                    // returns.
                    return method.getReturnType() == int.class ? 0 : null;
                });
        // Registers the proxy under "sink" and "sinkSession"; openSession below targets
        // "sinkSession".
        sinkBus.addChannelListener("sink", "sinkSession", sink);

        BlockingQueue<byte[]> atPhone = new LinkedBlockingQueue<>();
        BlockingQueue<Integer> sentOnJoin = new LinkedBlockingQueue<>();
        SessionListener listener = new SessionListener() {
            @Override
            public void onSessionError(int status) {
            }

            @Override
            public void onSessionJoined(SessionImpl session) {
                // Sends from inside the joined callback, showing a session can send as soon as it
                // hears it joined; the result code is queued for the test thread.
                sentOnJoin.add(session.sendBytes("joined".getBytes()));
            }

            @Override
            public void onBytesReceived(byte[] data) {
                atPhone.add(data);
            }

            @Override
            public void onMessageReceived() {
            }

            @Override
            public void onSessionClosed() {
            }
        };
        NearbyInterface nearby = NearbyInterface.getInstance();
        // 0 means the server for "phoneSession" was created.
        assertEquals(0, nearby.createSessionServer("phoneSession", listener));
        // Opens from "phoneSession" to "sinkSession" on device "sink-dev".
        SessionImpl session = nearby.openSession("phoneSession", "sinkSession", "sink-dev", new SessionAttribute(1));
        assertNotNull(session);
        // The send made in onSessionJoined returned 0; poll gives null on timeout, which fails
        // these checks.
        assertEquals(Integer.valueOf(0), sentOnJoin.poll(5, TimeUnit.SECONDS));
        assertArrayEquals("joined".getBytes(), atSink.poll(5, TimeUnit.SECONDS));
        // The sink's reply reaches onBytesReceived with its head already removed.
        assertArrayEquals("ack:joined".getBytes(), atPhone.poll(5, TimeUnit.SECONDS));

        assertEquals(0, session.sendBytes("hello".getBytes()));
        assertArrayEquals("hello".getBytes(), atSink.poll(5, TimeUnit.SECONDS));
        assertArrayEquals("ack:hello".getBytes(), atPhone.poll(5, TimeUnit.SECONDS));
        phoneBus.shutdown();
        sinkBus.shutdown();
    }

    /** Session options parcelled before other data read back with that data intact, and a copy keeps its shared memory. */
    @Test
    public void parcelledSessionAttributeKeepsFollowingDataAndSharedMemory() throws Exception {
        SessionAttribute attr = new SessionAttribute(1);
        attr.setRemoteServiceName("sinkSession");
        Parcel parcel = Parcel.obtain();
        attr.writeToParcel(parcel, 0);
        // A string written after the attribute checks that createFromParcel reads exactly what
        // writeToParcel wrote; any size mismatch would make "next" read wrong.
        parcel.writeString("next");
        // Rewinds the parcel so reading starts from the attribute.
        parcel.setDataPosition(0);
        SessionAttribute read = (SessionAttribute) SessionAttribute.CREATOR.createFromParcel(parcel);
        assertEquals("sinkSession", read.getRemoteServiceName());
        assertEquals("next", parcel.readString());
        parcel.recycle();

        // The read end of a new pipe serves as the shared-memory descriptor, and deepCopy must
        // carry it over rather than leave it null.
        attr.setShmId(ParcelFileDescriptor.createPipe()[0]);
        assertNotNull(attr.deepCopy().getShmId());
    }

    /** The service asks a session server for its file root; none is set, so it hears the private marker. */
    @Test
    public void fileRootDirOfASessionServerIsPrivate() throws Exception {
        DdmpDataBusServiceStandIn phoneBus = new DdmpDataBusServiceStandIn("phone-dev");
        ShadowServiceManager.addBinderService("DdmpDataBusService", IDataBus.class, phoneBus);
        // SessionChannelListener is an inner class, so it is built through the NearbyInterface
        // instance; a null SessionListener suffices because only getDFileRootDir is called.
        IChannelListener server = NearbyInterface.getInstance().new SessionChannelListener(
                RuntimeEnvironment.getApplication(), "phoneSession", (SessionListener) null);
        // No root directory was set for "phoneSession", so the marker string comes back.
        assertEquals("PRIVATE_DIR", server.getDFileRootDir());
        phoneBus.shutdown();
    }
}
