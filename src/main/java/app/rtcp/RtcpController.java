/*
 * Runs a small RTCP-style control channel over an encrypted NetSessionImpl session, exchanging
 * link-quality reports and clock probes with a peer. Incoming datagrams arrive through
 * ConnectionListener.onData and go to processRtcp, which validates the header, dispatches on the
 * type byte and reports drop rate, latency and clock offset to the MetricsListener. All outgoing
 * packets are built by buildPacket and sent through sendPacket. Timed work runs as messages on a
 * private HandlerThread: re-probing, rate-limiting latency updates, clock re-detection, and
 * summary and drop reports. Every message is ignored while sessionState is UNSET; stop ends the
 * session and quits that thread.
 */
package app.rtcp;

import app.keys.HwReflectUtil;
import app.magiclink.MagicLinkManager;
import zenravik.util.Logger;
import device.TorriNiaDevice;
import torrinia.netsession.NetSessionImpl;
import torrinia.netsession.NetSessionListener;
import R.MetricsListener;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

public final class RtcpController {
    /**
     * UNSET serves as the disconnected session state and as the zero filler for unused packet
     * fields and counters.
     */
    public static final int UNSET = 0;
    private static final int STATUS_CONNECTED = 1;
    private static final int STREAM_TYPE_HICAR_MIC = 4;

    /**
     * Packet type values carried in byte 1 of every packet; processRtcp dispatches on them and
     * buildPacket picks the four-character magic from them.
     */
    private static final int RTCP_RECEIVE_REPORT = 201;
    private static final int RTCP_APPLICATION = 204;
    private static final int RTCP_DETECT = 205;
    private static final int RTCP_DIFF_TIME = 207;
    /**
     * Minimum length of a receive report: the 12-byte prefix plus two 8-byte values (12 + 16 =
     * 28). Detect and clock packets need one more value, 36 bytes.
     */
    private static final int RTCP_RECV_SIZE = 28;

    /**
     * Byte offsets into the layout written by buildPacket: the event code starts at 4, and the
     * four 8-byte values start at 12, 20, 28 and 36, ending at byte 44.
     */
    private static final int PACKET_OFFSET = 4;
    private static final int SUMMARY_OFFLEN = 12;
    private static final int SUMMARY_OFFMAX = 20;
    private static final int SUMMARY_OFFPAYLOAD = 28;
    private static final int SUMMARY_OFFMTU = 36;
    private static final int SUMMARY_LEN = 8;

    /**
     * Message codes handled by MessageHandler on the private thread.
     */
    private static final int SETTER_SEND_SUM = 1;
    private static final int SETTER_SEND_DROP_NUM = 2;
    private static final int SETTER_REDO_MSG = 3;
    private static final int SETTER_OFFSET_DETECTED_MSG = 5;
    private static final int SETTER_NOTIFY_UPDATE_MSG = 10;
    private static final int SETTER_DETECT_MSG = 11;
    private static final int SETTER_DETECT_T4_MSG = 12;

    /**
     * 120 s between detect rounds and between clock-difference probes.
     */
    private static final long SETTER_DETECT_DELAY_MS = 120000L;
    /**
     * Compared with the average latency in milliseconds, not with a time span: a report above 100
     * ms is passed on even inside the hold-off.
     */
    private static final long SETTER_UPDATE_WINDOW_MS = 100L;
    /**
     * Hold-off before another latency update may reach the listener: 120 s for the hicar device
     * type, 60 s otherwise.
     */
    private static final int SETTER_NOTIFY_UPDATE_DELAY_HICAR_MS = 120000;
    private static final int SETTER_NOTIFY_UPDATE_DELAY_MS = 60000;
    /**
     * Divisor for the offset average: five samples minus the one outlier dropped.
     */
    private static final int SETTER_REDO_COUNT = 4;
    private static final int SETTER_DEDECT_MAX_COUNT = 5;

    /**
     * Read once when the class loads; when true, start refuses to open the server.
     */
    private static final boolean CLOSED_BY_PROP = HwReflectUtil.getSystemBoolean("debug.torrinia.rtcp.close", false);
    private MetricsListener listener;
    private boolean isServer;
    private NetSessionImpl transport;
    private HandlerThread thread;
    private Logger logger = Logger.getInstance();
    private Handler handler;
    /**
     * Stays UNSET until onConnected sets STATUS_CONNECTED; sendPacket and MessageHandler do
     * nothing while it is UNSET.
     */
    private int sessionState = UNSET;
    private boolean hicar = false;
    /**
     * Summary inputs: latencyCount and packetLengthMax come from a SETTER_SEND_SUM message's args,
     * the sums and maxima from its packet bytes.
     */
    private int latencyCount = 0;
    private long latencySum = 0;
    private long latencyMax = 0;
    private int packetLengthMax = 0;
    private long packetLengthSum = 0;
    private long throughputMax = 0;
    /**
     * Send time of the outstanding detect probe, or 0 when none is pending; a reply carrying a
     * different T1 is discarded.
     */
    private long detectT1 = 0;

    /**
     * Running sums for the current detect round, plus the last averaged offset against which the
     * next round picks its outlier.
     */
    private long offsetSum = 0;
    private long averageOffset = 0;
    private long delaySum = 0;
    /**
     * Shared 8-byte buffer: each field read copies bytes into it and converts them before the next
     * copy overwrites it.
     */
    private byte[] scratch = new byte[8];

    /**
     * Gate for latency notifications. It is cleared after each notification and set again by
     * SETTER_NOTIFY_UPDATE_MSG.
     */
    private boolean canUpdate = true;

    /**
     * Offsets of the current round, boxed as Integer, which is why reads cast back with (int).
     */
    private LinkedList offsetSamples = new LinkedList();

    /**
     * The thread is started before the handler is built on its looper, so messages can be posted
     * as soon as the constructor returns.
     */
    public RtcpController(MetricsListener l) {
        thread = new HandlerThread("RtcpController");
        thread.start();
        handler = new MessageHandler(thread.getLooper());
        listener = l;
        transport = new NetSessionImpl(new ConnectionListener(), false);
    }

    /**
     * Returns the port from startServer, or -1 when the system property disables RTCP. The cipher
     * type is applied only when startServer did not return -1.
     */
    public final int start(TorriNiaDevice device, int cipherType) {
        if (CLOSED_BY_PROP) {
            logger.error("TorriNia-RTCP", "Rtcp closed by prop.");
            return -1;
        }
        int port;
        // Marks this side as the responder. onConnected then starts no probing, and incoming
        // detect and diff packets are answered rather than evaluated.
        isServer = true;
        // hicar only selects the longer 120 s latency hold-off.
        hicar = device.getDeviceType() == STREAM_TYPE_HICAR_MIC;
        logger.info("TorriNia-RTCP", "Start as server " + isServer + ", hicar " + hicar);
        port = transport.startServer(device.getModel(), device.getSerial(), device.getPayload(), MagicLinkManager.rtcpSessionName, MagicLinkManager.rtcpSessionName);
        logger.info("TorriNia-RTCP", "Rtcp server port: " + port);
        if (port != -1) {
            transport.setCipherType(cipherType);
        }
        return port;
    }

    public final void stop() {
        logger.info("TorriNia-RTCP", "Calling stop.");
        // With no connected session, stopSession skips its own close, so the transport is closed
        // here instead.
        if (sessionState == UNSET) {
            transport.close();
        }
        stopSession();
    }

    /**
     * The UNSET check makes repeated stopSession calls from onFail and onClosed close the transport
     * only once; stop() also closes it itself whenever the state is already UNSET, e.g. when no
     * session was ever connected. quitSafely is still called every time.
     */
    private void stopSession() {
        if (sessionState != UNSET) {
            sessionState = UNSET;
            logger.info("TorriNia-RTCP", "Stop session, calling stop.");
            transport.close();
            handler.removeMessages(SETTER_NOTIFY_UPDATE_MSG);
            handler.removeMessages(SETTER_DETECT_MSG);
        }
        if (thread != null) {
            logger.info("TorriNia-RTCP", "Message thread quit return : " + thread.quitSafely());
        }
    }

    /**
     * Routes transport events: failures and closes end the session, data goes straight to
     * processRtcp, and a connection marks the state and may start probing.
     */
    private final class ConnectionListener implements NetSessionListener {
        @Override
        public final void onFail(String e, boolean connected) {
            logger.error("TorriNia-RTCP", "On receive error received " + e + " flag " + connected);
            stopSession();
        }

        @Override
        public final void onData(byte[] data) {
            processRtcp(RtcpController.this, data);
        }

        @Override
        public final void onLocalReady(int port) {
            logger.info("TorriNia-RTCP", "On local ready.");
        }

        @Override
        public final void onClosed(boolean closed) {
            logger.info("TorriNia-RTCP", "On closed received  flag " + closed);
            stopSession();
        }

        @Override
        public final void onConnected() {
            // Set before anything is sent, because sendPacket drops every packet while the state
            // is UNSET.
            sessionState = STATUS_CONNECTED;
            logger.info("TorriNia-RTCP", "On connected.");
            // Only the probing side starts the cycles. It sends one detect probe now, sets a 120 s
            // fallback that clears a lost probe, and sends one clock-difference probe whose
            // replies keep rescheduling it.
            if (!isServer) {
                logger.info("TorriNia-RTCP", "Start send detect.");
                sendDetect();
                rescheduleDetect(RtcpController.this);
                sendClockDetect(RtcpController.this);
            }
        }
    }

    /**
     * Removing first keeps a single pending detect timer, so each call pushes the next round a
     * full 120 s out.
     */
    private static void rescheduleDetect(RtcpController rtcp) {
        rtcp.handler.removeMessages(SETTER_DETECT_MSG);
        rtcp.handler.sendEmptyMessageDelayed(SETTER_DETECT_MSG, SETTER_DETECT_DELAY_MS);
    }

    private static void processRtcp(RtcpController rtcp, byte[] data) {
        int dataLen = data.length;
        // Below eight bytes, not even the header and event code fit; each type branch then checks
        // its own longer minimum.
        if (dataLen < 8) {
            rtcp.logger.error("TorriNia-RTCP", "Process rtcp error: length invalid");
            return;
        }
        // The top two bits of byte 0 must equal 2. buildPacket's first byte, -128 (0x80), gives
        // exactly that with the padding bit 0x20 clear.
        if (((int) data[0] & 0xff) >> 6 != 2) {
            rtcp.logger.error("TorriNia-RTCP", "Process rtcp error: unsupported version.");
            return;
        }

        if (((int) data[0] & 0x20) != 0) {
            rtcp.logger.error("TorriNia-RTCP", "Process rtcp error: pad.");
            return;
        }

        // Bytes 2 and 3 form a big-endian length. buildPacket writes 44, its full packet size, so
        // a truncated packet fails here.
        int msgLen = ((int) data[2] & 0xff) << 8 | ((int) data[3] & 0xff);
        if (dataLen < msgLen) {
            rtcp.logger.error("TorriNia-RTCP", "Process rtcp error: length invalid short than header length.");
            return;
        }

        rtcp.logger.info("TorriNia-RTCP", "Process rtcp type is:" + ((int) data[1] & 0xff));
        switch ((int) data[1] & 0xff) {
            // These types are accepted but ignored.
            case 200:
            case 202:
            case 203:
            case 206:
                break;

            case RTCP_RECEIVE_REPORT: {
                // The count at offset 12 and the drop number at offset 20 are the raw values
                // written by sendReceiveReport.
                if (dataLen < RTCP_RECV_SIZE) {
                    rtcp.logger.error(
                            "TorriNia-RTCP",
                            "Process receive report fail, receive size "
                                    + dataLen
                                    + ", expect size is "
                                    + RTCP_RECV_SIZE);
                    break;
                }

                if (!rtcp.checkMagic("recv", data)) {
                    rtcp.logger.error("TorriNia-RTCP", "Process receive report fail, expect receive magic byte.");
                    break;
                }

                System.arraycopy(data, SUMMARY_OFFLEN, rtcp.scratch, 0, SUMMARY_LEN);
                long count = NetSessionImpl.bytesToLong(rtcp.scratch);
                System.arraycopy(data, SUMMARY_OFFMAX, rtcp.scratch, 0, SUMMARY_LEN);
                long drop = NetSessionImpl.bytesToLong(rtcp.scratch);
                // A zero or negative count would make the ratio meaningless, so the report is
                // dropped. Example: count 1000 and drop 25 give rate 0.025, passed to
                // onBandwidthChanged.
                if (count <= 0) {
                    rtcp.logger.error("TorriNia-RTCP", "Process receive report fail, read count is " + count);
                    break;
                }

                double rate = (double) drop / (double) count;
                rtcp.logger.info("TorriNia-RTCP", "Notify receive report count " + count + ", drop count " + drop + ", rate " + rate);
                rtcp.listener.onBandwidthChanged(rate);
                break;
            }

            case RTCP_DIFF_TIME: {
                // Captured before validation so T4 is close to arrival; this exchange uses
                // wall-clock time, unlike the uptime-based detect probe.
                long currentT4 = System.currentTimeMillis();
                if (dataLen < RTCP_RECV_SIZE + 8) {
                    rtcp.logger.error(
                            "TorriNia-RTCP",
                            "Cast plus DFX fail " + dataLen + ",what expect " + (RTCP_RECV_SIZE + 8));
                    break;
                }

                if (!rtcp.checkMagic("diff", data)) {
                    rtcp.logger.error("TorriNia-RTCP", "Cast plus DFX fail. expect diff");
                    break;
                }

                // The responder echoes T1, then adds its receive time as T2 and its send time as
                // T3, in the order the prober reads them back.
                if (rtcp.isServer) {
                    System.arraycopy(data, SUMMARY_OFFLEN, rtcp.scratch, 0, SUMMARY_LEN);
                    long initT1 = NetSessionImpl.bytesToLong(rtcp.scratch);
                    rtcp.logger.debug("TorriNia-RTCP", "Cast plus DFX:Sink T1 is " + initT1 + ",rcv is " + currentT4);
                    rtcp.sendPacket(buildPacket(RTCP_DIFF_TIME, initT1, currentT4, System.currentTimeMillis(), UNSET));
                } else {
                    long sendT1, rcvT2, sendT3, rcvT4 = currentT4;
                    System.arraycopy(data, SUMMARY_OFFLEN, rtcp.scratch, 0, SUMMARY_LEN);
                    sendT1 = NetSessionImpl.bytesToLong(rtcp.scratch);

                    System.arraycopy(data, SUMMARY_OFFMAX, rtcp.scratch, 0, SUMMARY_LEN);
                    rcvT2 = NetSessionImpl.bytesToLong(rtcp.scratch);

                    System.arraycopy(data, SUMMARY_OFFPAYLOAD, rtcp.scratch, 0, SUMMARY_LEN);
                    sendT3 = NetSessionImpl.bytesToLong(rtcp.scratch);

                    rtcp.logger.debug(
                            "TorriNia-RTCP",
                            "Cast plus DFX SendT1 "
                                    + sendT1
                                    + ",RcvT2 "
                                    + rcvT2
                                    + ",SendT3 "
                                    + sendT3
                                    + ",RcvT4 "
                                    + rcvT4);
                    // (T4 - T3) minus the one-way delay ((T2 - T1) + (T4 - T3)) / 2
                    long clockDiff = rcvT4 - sendT3 - (rcvT2 - sendT1 + rcvT4 - sendT3) / 2;
                    // Example: T1 1000, T2 1550, T3 1560 and T4 1030 give a one-way delay of (550
                    // - 530) / 2 = 10 and a clockDiff of -530 - 10 = -540, the local clock minus
                    // the peer's.
                    rtcp.logger.debug("TorriNia-RTCP", "Cast plus DFX clockDiff:" + clockDiff);
                    // Removing and re-posting keeps one pending clock probe, sent again 120 s
                    // after each answered one.
                    rtcp.handler.removeMessages(SETTER_DETECT_T4_MSG);
                    rtcp.handler.sendEmptyMessageDelayed(SETTER_DETECT_T4_MSG, SETTER_DETECT_DELAY_MS);
                }
                break;
            }

            case RTCP_APPLICATION: {
                // 44 bytes cover all four values, the last starting at offset 36.
                if (dataLen < SUMMARY_OFFMTU + SUMMARY_LEN) {
                    rtcp.logger.error(
                            "TorriNia-RTCP",
                            "Process app fail, receive size is "
                                    + dataLen
                                    + ", expect size "
                                    + (SUMMARY_OFFMTU + SUMMARY_LEN));
                    break;
                }

                if (!rtcp.checkMagic("late", data)) {
                    rtcp.logger.error("TorriNia-RTCP", "Process app fail, expect late.");
                    break;
                }

                System.arraycopy(data, SUMMARY_OFFLEN, rtcp.scratch, 0, SUMMARY_LEN);
                long avgLatency = NetSessionImpl.bytesToLong(rtcp.scratch);
                System.arraycopy(data, SUMMARY_OFFMAX, rtcp.scratch, 0, SUMMARY_LEN);
                long axLatency = NetSessionImpl.bytesToLong(rtcp.scratch);
                // An average above the maximum marks an inconsistent report, which is dropped
                // without touching the update gate.
                if (avgLatency > axLatency) {
                    rtcp.logger.error("TorriNia-RTCP", "Process app fail, avgLatency " + avgLatency + ", axLatency " + axLatency);
                    break;
                }

                System.arraycopy(data, SUMMARY_OFFPAYLOAD, rtcp.scratch, 0, SUMMARY_LEN);
                long length = NetSessionImpl.bytesToLong(rtcp.scratch);
                System.arraycopy(data, SUMMARY_OFFMTU, rtcp.scratch, 0, SUMMARY_LEN);
                long mtu = NetSessionImpl.bytesToLong(rtcp.scratch);

                // The four bytes at offset 4 are the event code field written by buildPacket. They
                // land in the front of scratch and are only logged.
                System.arraycopy(data, PACKET_OFFSET, rtcp.scratch, 0, 4);
                int updateBitrate = NetSessionImpl.bytesToInt(rtcp.scratch);
                rtcp.logger.info(
                        "TorriNia-RTCP",
                        "Receive report, update bitrate "
                                + rtcp.canUpdate
                                + ", average latency "
                                + avgLatency
                                + ", max latency "
                                + axLatency
                                + ", length "
                                + updateBitrate
                                + ", average throughput "
                                + length
                                + ", max throughput "
                                + mtu);
                // Example: an average of 50 ms arriving 10 s after a notification leaves the gate
                // closed and is skipped. An average of 150 ms opens the gate, is reported at once
                // and restarts the hold-off.
                rtcp.canUpdate = avgLatency > SETTER_UPDATE_WINDOW_MS || rtcp.canUpdate;
                if (rtcp.canUpdate) {
                    rtcp.canUpdate = false;
                    rtcp.listener.onLatencyChanged(avgLatency); //取平均延时
                    int updateTime = rtcp.hicar ? SETTER_NOTIFY_UPDATE_DELAY_HICAR_MS : SETTER_NOTIFY_UPDATE_DELAY_MS;
                    // Re-posting replaces any pending reopen, so the hold-off counts from the
                    // latest notification.
                    rtcp.handler.removeMessages(SETTER_NOTIFY_UPDATE_MSG);
                    rtcp.handler.sendEmptyMessageDelayed(SETTER_NOTIFY_UPDATE_MSG, updateTime);
                }
                break;
            }
            case RTCP_DETECT: {
                // Taken on arrival with uptimeMillis; on the prober, this value is the T4 receive
                // time despite its name.
                long currentT3 = SystemClock.uptimeMillis();
                long initT1;
                if (dataLen < RTCP_RECV_SIZE + 8) {
                    rtcp.logger.error("TorriNia-RTCP", "Process detect fail，size " + dataLen + ", expect size " + (RTCP_RECV_SIZE + 8));
                    break;
                }

                if (!rtcp.checkMagic("ping", data)) {
                    rtcp.logger.error("TorriNia-RTCP", "Process detect fail，expect ping.");
                    break;
                }

                // The responder echoes T1 with its own receive and send times from uptimeMillis,
                // so every timestamp in this exchange comes from an uptime clock, not a wall
                // clock.
                if (rtcp.isServer) {
                    System.arraycopy(data, SUMMARY_OFFLEN, rtcp.scratch, 0, SUMMARY_LEN);
                    initT1 = NetSessionImpl.bytesToLong(rtcp.scratch);
                    rtcp.logger.info("TorriNia-RTCP", "Process detect, loop detect sink T1 is " + initT1 + ", receive " + currentT3 + ", difference " + (initT1 - currentT3));
                    //here is recv T2
                    rtcp.sendPacket(buildPacket(RTCP_DETECT, initT1, currentT3, SystemClock.uptimeMillis(), UNSET));
                } else {
                    System.arraycopy(data, SUMMARY_OFFLEN, rtcp.scratch, 0, SUMMARY_LEN);
                    //RTCP_DETECT recv T1
                    initT1 = NetSessionImpl.bytesToLong(rtcp.scratch);
                    // Only the reply to the outstanding probe counts; a late or duplicate reply is
                    // dropped and leaves detectT1 set.
                    if (initT1 != rtcp.detectT1) {
                        rtcp.logger.error("TorriNia-RTCP", "Process detect fail, read T1 " + initT1 + ", expect " + rtcp.detectT1);
                        break;
                    }

                    System.arraycopy(data, SUMMARY_OFFMAX, rtcp.scratch, 0, SUMMARY_LEN);
                    long currentT2 = NetSessionImpl.bytesToLong(rtcp.scratch);
                    System.arraycopy(data, SUMMARY_OFFPAYLOAD, rtcp.scratch, 0, SUMMARY_LEN);
                    long currentT3r = NetSessionImpl.bytesToLong(rtcp.scratch);
                    rtcp.logger.info("TorriNia-RTCP", "Send T1 " + rtcp.detectT1 + ",rcv T2 " + currentT2 + ",send T3 " + currentT3r + ",rcv T4 " + currentT3);
                    // Clearing detectT1 lets the sendDetect below go out.
                    rtcp.detectT1 = 0;

                    // Example: T1 100, T2 160, T3 165 and T4 125 give duration 60 - 40 = 20, delay
                    // 10 and offset (60 + 40) / 2 = 50, meaning the peer's clock is 50 ms ahead.
                    long duration = (currentT2 - initT1) + (currentT3 - currentT3r);
                    long delay = duration / 2;
                    long offset = (currentT2 - initT1 - currentT3 + currentT3r) / 2;

                    // The offset is narrowed to int before boxing.
                    rtcp.offsetSamples.add((int) offset);
                    rtcp.offsetSum += offset;
                    rtcp.delaySum += delay;
                    int count = rtcp.offsetSamples.size();
                    rtcp.logger.info(
                            "TorriNia-RTCP",
                            "Process detect: loop num "
                                    + count
                                    + " calc delay is "
                                    + delay
                                    + ", offset is "
                                    + offset);
                    // A round gathers five samples back to back, each reply triggering the next
                    // probe.
                    if (count < 5) {
                        rtcp.sendDetect();
                        break;
                    }

                    // find the sample farthest from the previous average offset and drop it
                    int loopIndex = UNSET;
                    long diff;
                    long currentDiff = UNSET;
                    int maxIndex = UNSET;

                    // Ties keep the earliest index. When every sample equals the previous average,
                    // maxIndex stays 0 and the first sample is dropped. The first round compares
                    // against 0, so the sample of largest magnitude goes.
                    while (loopIndex < count) {
                        long sample = (int) rtcp.offsetSamples.get(loopIndex);
                        diff = sample > rtcp.averageOffset ? sample - rtcp.averageOffset : rtcp.averageOffset - sample;
                        if (diff > currentDiff) {
                            currentDiff = diff;
                            maxIndex = loopIndex;
                        }

                        loopIndex++;
                    }
                    int dropIndex = maxIndex < count ? maxIndex : 0;
                    rtcp.logger.info("TorriNia-RTCP", "Average offset drop " + (int) rtcp.offsetSamples.get(dropIndex) + ", from " + rtcp.averageOffset + ", to " + (rtcp.offsetSum - ((int) rtcp.offsetSamples.get(dropIndex))) / SETTER_REDO_COUNT);
                    // Example: samples 10, 12, 11, 40 and 9 with a previous average of 0 drop 40
                    // and give (82 - 40) / 4 = 10, integer division cutting 10.5 down.
                    rtcp.averageOffset = (rtcp.offsetSum - ((int) rtcp.offsetSamples.get(dropIndex))) / SETTER_REDO_COUNT;
                    long delayMs = rtcp.delaySum / SETTER_DEDECT_MAX_COUNT;
                    // Resetting the sums and the list starts the next round from empty.
                    rtcp.offsetSum = UNSET;
                    rtcp.delaySum = UNSET;
                    rtcp.offsetSamples.clear();
                    Long newOffset = rtcp.averageOffset;
                    // The new average reaches the listener as onJitterChanged via the handler
                    // thread, and the next round starts 120 s later.
                    rtcp.handler.obtainMessage(SETTER_OFFSET_DETECTED_MSG, newOffset).sendToTarget();
                    rtcp.handler.removeMessages(SETTER_DETECT_MSG);
                    rtcp.handler.sendEmptyMessageDelayed(SETTER_DETECT_MSG, SETTER_DETECT_DELAY_MS);
                }
                break;
            }
            default: {
                rtcp.logger.error("TorriNia-RTCP", "Process rtcp error: unknown type" + data[1] + ", size " + msgLen);
                break;
            }
        }
    }

    /**
     * Precondition: data holds at least 12 bytes; every caller has checked a longer minimum first.
     * The comparison ignores case, so "PING" also matches "ping".
     */
    private boolean checkMagic(String magic, byte[] data) {
        byte[] array = new byte[]{data[8], data[9], data[10], data[11]};
        String bufferString = new String(array, StandardCharsets.UTF_8);
        logger.info("TorriNia-RTCP", "Process app, receive magic is " + bufferString);
        if (!bufferString.equalsIgnoreCase(magic)) {
            logger.error(
                    "TorriNia-RTCP",
                    "Process app fail，receive "
                            + bufferString
                            + ", expect "
                            + magic);
            return false;
        }
        return true;
    }

    /**
     * The result is always 44 bytes: four header bytes with length field 44, the event code again
     * as a big-endian int, the four-byte magic, then val1 to val4, each written most significant
     * byte first at offsets 12, 20, 28 and 36. Unknown events get the magic "xxxx", which no magic
     * check accepts.
     */
    public static byte[] buildPacket(int event, long val1, long val2, long val3, long val4) {
        String magic = "xxxx";
        switch (event) {
            case RTCP_RECEIVE_REPORT:
                magic = "recv";
                break;
            case RTCP_APPLICATION:
                magic = "late";
                break;
            case RTCP_DETECT:
                magic = "ping";
                break;
            case RTCP_DIFF_TIME:
                magic = "diff";
                break;
            default: {
            }
        }

        // Each magic is exactly four single-byte UTF-8 characters, so body[0] to body[3] always
        // exist.
        byte[] body = magic.getBytes(StandardCharsets.UTF_8);
        // Byte 1 keeps only the low 8 bits of event; the type constants are all below 256, so the
        // receiver's dispatch on byte 1 matches them.
        return new byte[]{
                -128,
                (byte) event,
                0,
                44,
                (byte) (event >> 24),
                (byte) (event >> 16 & 0xff),
                (byte) (event >> 8 & 0xff),
                (byte) (event & 0xff),
                body[0],
                body[1],
                body[2],
                body[3],
                (byte) ((int) (val1 >> 56)),
                (byte) ((int) (val1 >> 48 & 255L)),
                (byte) ((int) (val1 >> 40 & 255L)),
                (byte) ((int) (val1 >> 32 & 255L)),
                (byte) ((int) (val1 >> 24 & 255L)),
                (byte) ((int) (val1 >> 16 & 255L)),
                (byte) ((int) (val1 >> 8 & 255L)),
                (byte) ((int) (val1 & 255L)),
                (byte) ((int) (val2 >> 56)),
                (byte) ((int) (val2 >> 48 & 255L)),
                (byte) ((int) (val2 >> 40 & 255L)),
                (byte) ((int) (val2 >> 32 & 255L)),
                (byte) ((int) (val2 >> 24 & 255L)),
                (byte) ((int) (val2 >> 16 & 255L)),
                (byte) ((int) (val2 >> 8 & 255L)),
                (byte) ((int) (val2 & 255L)),
                (byte) ((int) (val3 >> 56)),
                (byte) ((int) (val3 >> 48 & 255L)),
                (byte) ((int) (val3 >> 40 & 255L)),
                (byte) ((int) (val3 >> 32 & 255L)),
                (byte) ((int) (val3 >> 24 & 255L)),
                (byte) ((int) (val3 >> 16 & 255L)),
                (byte) ((int) (val3 >> 8 & 255L)),
                (byte) ((int) (val3 & 255L)),
                (byte) ((int) (val4 >> 56)),
                (byte) ((int) (val4 >> 48 & 255L)),
                (byte) ((int) (val4 >> 40 & 255L)),
                (byte) ((int) (val4 >> 32 & 255L)),
                (byte) ((int) (val4 >> 24 & 255L)),
                (byte) ((int) (val4 >> 16 & 255L)),
                (byte) ((int) (val4 >> 8 & 255L)),
                (byte) ((int) (val4 & 255L))
        };
    }

    /**
     * Nothing is sent without a connected session. A failed send closes the transport but does not
     * change sessionState here.
     */
    private void sendPacket(byte[] data) {
        if (sessionState == UNSET) {
            logger.error("TorriNia-RTCP", "Send data failed for invalid state.");
            return;
        }

        if (!transport.encryptAndSend(data)) {
            logger.error("TorriNia-RTCP", "Send data failed for error, close now.");
            transport.close();
        }
    }

    private void sendDetect() {
        // Only one probe is outstanding at a time. A call made before the reply arrives, or before
        // SETTER_DETECT_MSG clears detectT1, logs and sends nothing.
        if (detectT1 != 0) {
            logger.error("TorriNia-RTCP", "Error, already sent detect " + detectT1);
        } else {
            // uptimeMillis matches the responder's clock source for this exchange.
            long currentTime = SystemClock.uptimeMillis();
            detectT1 = currentTime;
            byte[] data = buildPacket(RTCP_DETECT, currentTime, UNSET, UNSET, UNSET);
            logger.info("TorriNia-RTCP", "Send detect at " + currentTime);
            sendPacket(data);
        }
    }

    private static void sendReceiveReport(RtcpController rtcp, int read, int drop) {
        // A read of zero would divide into Infinity or NaN, so the report is skipped. The packet
        // carries the raw counts, and the receiver recomputes the rate from them.
        if (read == 0) {
            rtcp.logger.error("TorriNia-RTCP", "Send receive report failed for invalid param.");
            return;
        }

        double rate = (double) drop / (double) read;
        rtcp.logger.info("TorriNia-RTCP", "Send receive report count " + read + ", drop " + drop + ", rate " + rate);
        rtcp.sendPacket(buildPacket(RTCP_RECEIVE_REPORT, read, drop, UNSET, UNSET));
    }

    private static void sendClockDetect(RtcpController rtcp) {
        // Wall-clock T1. The responder fills in T2 and T3, and the reply is evaluated in the
        // RTCP_DIFF_TIME branch.
        long currentT1 = System.currentTimeMillis();
        byte[] packet = buildPacket(RTCP_DIFF_TIME, currentT1, UNSET, UNSET, UNSET);
        rtcp.logger.debug("TorriNia-RTCP", "Cast plus DFX sendClockDetect:" + currentT1);
        rtcp.sendPacket(packet);
    }

    /**
     * Reads four 8-byte values from offsets 12 to 43 of msgData, so it needs at least 44 bytes;
     * latencyCount and packetLengthMax must already be set from the message args.
     */
    private static void processSummary(RtcpController rtcp, byte[] msgData) {
        System.arraycopy(msgData, SUMMARY_OFFLEN, rtcp.scratch, 0, SUMMARY_LEN);
        rtcp.latencySum = NetSessionImpl.bytesToLong(rtcp.scratch);
        System.arraycopy(msgData, SUMMARY_OFFMAX, rtcp.scratch, 0, SUMMARY_LEN);
        rtcp.latencyMax = NetSessionImpl.bytesToLong(rtcp.scratch);
        System.arraycopy(msgData, SUMMARY_OFFPAYLOAD, rtcp.scratch, 0, SUMMARY_LEN);
        rtcp.packetLengthSum = NetSessionImpl.bytesToLong(rtcp.scratch);
        System.arraycopy(msgData, SUMMARY_OFFMTU, rtcp.scratch, 0, SUMMARY_LEN);
        rtcp.throughputMax = NetSessionImpl.bytesToLong(rtcp.scratch);
        rtcp.logger.info("TorriNia-RTCP", "Parse MSG_SEND_SUM latency count is" + rtcp.latencyCount + ", sum latency is " + rtcp.latencySum + ", max latency is " + rtcp.latencyMax + ", max packet length is " + rtcp.packetLengthMax + ", sum packet length is " + rtcp.packetLengthSum + ", max throughput is " + rtcp.throughputMax);
        // Both divisors are checked here. Example: latencySum 500 and latencyCount 10 give an
        // average of 50, and packetLengthSum 100000 / 500 gives 200, sent as the third value.
        if (rtcp.latencySum == 0 || rtcp.latencyCount == UNSET) {
            rtcp.logger.error("TorriNia-RTCP", "Send app failed for invalid param.");
            return;
        }

        long avgLatency = rtcp.latencySum / (long) rtcp.latencyCount;
        long length = rtcp.packetLengthSum / rtcp.latencySum;
        // The receiving side rejects this report when avgLatency exceeds latencyMax.
        byte[] msg = buildPacket(RTCP_APPLICATION, avgLatency, rtcp.latencyMax, length, rtcp.throughputMax);
        rtcp.logger.info("TorriNia-RTCP", "Send report average latency is " + avgLatency + ", max latency " + rtcp.latencyMax + ", average throughput " + length + ", max throughput " + rtcp.throughputMax);
        rtcp.sendPacket(msg);
    }

    private final class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Messages still queued after stopSession, or posted before a connection, are dropped
            // here.
            if (sessionState == UNSET) {
                return;
            }
            switch (msg.what) {
                case SETTER_NOTIFY_UPDATE_MSG:
                    logger.info("TorriNia-RTCP", "Handle message MSG_NOTIFY_UPDATE received.");
                    // Reopens the latency gate so the next application report is passed on.
                    canUpdate = true;
                    break;
                // Delivers the averaged detect offset computed in processRtcp.
                case SETTER_OFFSET_DETECTED_MSG:
                    logger.info("TorriNia-RTCP", "Handle message MSG_OFFSET_DETECTED " + (Long) msg.obj + ", store" + averageOffset);
                    listener.onJitterChanged((Long) msg.obj);
                    break;
                case SETTER_REDO_MSG:
                    logger.info("TorriNia-RTCP", "Handle message MSG_REDO_DETECT received.");
                    // Unlike SETTER_DETECT_MSG, this keeps detectT1, so a probe goes out only when
                    // none is pending.
                    sendDetect();
                    break;
                case SETTER_SEND_DROP_NUM:
                    int read = msg.arg1;
                    int drop = msg.arg2;
                    logger.info("TorriNia-RTCP", "Handle message MSG_SEND_DROP_NUM received, count " + read + ", drop " + drop);
                    sendReceiveReport(RtcpController.this, read, drop);
                    break;
                case SETTER_DETECT_MSG:
                    // Clears a probe whose reply never came, so the periodic round cannot stay
                    // blocked.
                    detectT1 = UNSET;
                    sendDetect();
                    break;
                case SETTER_SEND_SUM:
                    // arg1 and arg2 set the count and the maximum length before processSummary
                    // reads the rest from the packet in obj.
                    latencyCount = msg.arg1;
                    packetLengthMax = msg.arg2;
                    processSummary(RtcpController.this, (byte[]) msg.obj);
                    break;

                case SETTER_DETECT_T4_MSG:
                    // Fires 120 s after the last answered clock probe.
                    sendClockDetect(RtcpController.this);
                    break;
                default:
            }
        }
    }
}
