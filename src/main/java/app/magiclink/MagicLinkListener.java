package app.magiclink;

import session.Channel;
import session.Session2;
import session.SessionEventListener;

import torrinia.bitrate.MediaPacket;
import torrinia.bitrate.SenderQueueListener;
import torrinia.netsession.NetSessionImpl;

import zenravik.util.CastUtils;
import zenravik.util.Logger;

import app.torrinia.reporter.DeviceStatistics;
import app.torrinia.reporter.PerformanceStats;
import app.torrinia.reporter.ProcessBigDataReporter;
import app.torrinia.reporter.ProcessReportUtil;
import app.logging.LogMessages;
import app.util.UtilTools;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for MagicLink session events.
 */
public final class MagicLinkListener implements SessionEventListener {
    private static final Logger logger = Logger.getInstance();

    private static final String TAG = "TorriNia-MgcLkListener";

    /**
     * Bus and session names are logged from index 33 on, so every name reaching these methods must
     * be at least 33 characters or substring throws.
     */
    private static final int OUT_LENGTH = 33;

    /**
     * REQUEST_TYPE_UPDATE_BYTES_RECEIVED and REQUEST_TYPE_HEAD_FRAME are both 0. Here the first
     * goes through sendMessage and the second through sendDelayedMessage.
     */
    private static final int REQUEST_TYPE_UPDATE_BYTES_RECEIVED = 0;
    private static final int REQUEST_TYPE_HEAD_FRAME = 0;
    private static final int REQUEST_TYPE_BODY_FRAME = 1;
    private static final int REQUEST_TYPE_FLUSH = 2;
    private static final int REQUEST_TYPE_MEDIA_PACKET = 3;

    private static final String EVENT_TYPE = "EVENT_TYPE";
    private static final int SESSION_CLOSE = 3;
    private static final String STATUS_CODE = "STATUS_CODE";
    private static final String SESSION_NAME = "SESSION_NAME";
    private static final String STATUS_INFO = "STATUS_INFO";

    private static final String MGCLK_TCP_NAME = "com.hihonor.zenravik.magiclink.TCP";
    private static final String MGCLK_VTP_NAME = "com.hihonor.zenravik.magiclink.VTP";
    private static final String MGCLK_REMOTE_NAME = "com.hihonor.zenravik.magiclink.REMOTE";
    private static final String MGCLK_RTSP_NAME = "com.hihonor.zenravik.magiclink.RTSP";

    private static final String QOE_INFO = "QOE_INFO";
    private static final String LOCAL_FREQ = "LOCAL_FREQ";
    private static final String PEER_FREQ = "PEER_FREQ";
    private static final String P2P_FREQ = "P2P_FREQ";

    private static final long REQUEST_INTERVAL = 1000L;

    private static final int RET_RECEIVE_SUC = 0;
    private static final int RET_RECEIVE_FAIL = 13;

    /**
     * Value 127 in type, finished flag and first byte together marks the last frame of the receive
     * stream.
     */
    private static final int FINISHED_INT_DATA = 127;
    /**
     * A group header must be exactly 4 bytes, and the body length it encodes may not exceed 65000.
     */
    private static final int INT_LENGTH = 4;
    private static final int MAX_MESSAGE_BUFF_SIZE = 65000;
    private static final int RX_DATA = 2;

    /**
     * session transport.
     */
    private MagicLinkSession transport;

    /**
     * manager instance.
     */
    private final MagicLinkManager timeSync;

    /**
     * closeReported allows one abnormal-close report per open, and qoeReported one
     * performance-report stop. onSessionOpened clears both.
     */
    private boolean closeReported = false;
    private boolean qoeReported = false;

    /**
     * MagicLink listener.
     *
     * @param magicLinkSession session
     */
    public MagicLinkListener(MagicLinkSession magicLinkSession) {
        transport = magicLinkSession;
        timeSync = MagicLinkManager.getInstance();
    }

    /**
     * open session.
     *
     * @param selfBusName busName
     * @param peerBusName peer busName
     * @param selfInstance instanceName
     * @return result
     */
    @Override
    public int openSession(String selfBusName, String peerBusName, String selfInstance) {
        String sessionId = selfBusName.substring(OUT_LENGTH);
        String sessionWaiting = "MagicLink " + sessionId + " openSession waiting for client";
        logger.debug(TAG, sessionWaiting);
        int ret = transport.openSession(peerBusName, selfInstance);
        // -2 is passed back without logging. -1 is logged as a failure, and any other value is
        // reported as 0.
        if (ret == -2) {
            return ret;
        }
        if (ret == -1) {
            logger.debug(TAG, selfBusName.substring(OUT_LENGTH) + " openSession failed Type Server");
            return ret;
        }
        logger.debug(TAG, selfBusName.substring(OUT_LENGTH) + " openSession success Type Server");
        return 0;
    }

    /**
     * on bytes receive.
     *
     * @param sessionT session
     * @param data     data
     */
    @Override
    public void onBytesReceived(Channel sessionT, byte[] data) {
        // Locking the listener keeps the session lookup and the enqueue of one callback from
        // interleaving with another byte or message callback.
        synchronized (this) {
            MagicLinkSession session;
            logger.info(TAG, "onBytesReceived in ");
            session = timeSync.getSession(sessionT.getBusName());
            if (session == null) {
                logger.debug(TAG, "onBytesReceived, this session is not exist.");
                return;
            }
            // With the session's message thread gone, the received data is dropped.
            if (session.isMessageThreadAlive()) {
                long curTs = SystemClock.elapsedRealtime();
                // Byte payloads carry an elapsedRealtime arrival time. Messages use the other
                // constructor, leaving timestamp 0.
                session.sendMessage(REQUEST_TYPE_UPDATE_BYTES_RECEIVED, new Frame(curTs, data));
            }
        }
    }

    /**
     * on message receive.
     *
     * @param sessionT session
     * @param data     data
     */
    @Override
    public void onMessageReceived(Channel sessionT, byte[] data) {
        synchronized (this) {
            MagicLinkSession session;
            logger.info(TAG, "onMessageReceived in ");
            session = timeSync.getSession(sessionT.getBusName());
            if (session == null) {
                logger.debug(TAG, "onMessageReceived, this session is not exist.");
                return;
            }
            if (session.isMessageThreadAlive()) {
                session.sendMessage(REQUEST_TYPE_UPDATE_BYTES_RECEIVED, new Frame(data));
            }
        }
    }

    @Override
    public void onQoeEvent(Channel sessionT, String sessionQoeInfo) {
        logger.info(TAG, "onQoeEvent in.");
        // QoE notifications are handled only when channel normalization is enabled.
        if (!CastUtils.isSuperDeviceLevel12) {
            logger.warn(TAG, "onQoeEvent, not CHANNEL_NORMALIZATION_ENABLE.");
            return;
        }
        MagicLinkSession session = timeSync.getSession(sessionT.getBusName());
        if (session == null) {
            logger.debug(TAG, "onQoeEvent, this session is not exist.");
            return;
        }
        session.handleQoeStateNotification(sessionQoeInfo);
    }

    /**
     * take receive frame.
     *
     * @param sessionName sessionName
     * @return frame
     */
    @Override
    public MagicLinkSession.MagicLinkDataFrame pollFrame(String sessionName) {
        String desc = "Session " + sessionName.substring(OUT_LENGTH) + " rcv rc";
        logger.info(TAG, desc);
        // sessionName is used only for the log. The frame always comes from the current transport.
        return transport.takeReceiveFrame();
    }

    /**
     * log the result of sending bytes.
     *
     * @param num     num
     * @param headNum result
     */
    @Override
    public void logSendResult(int num, int headNum) {
        String logMsg = LogMessages.concatIntPair("send byte:", num, " result = ", headNum);
        logger.debug(TAG, logMsg);
    }

    /**
     * send data group.
     *
     * @param sessionName sessionName
     * @param headData    head data
     * @param bodyData    body data
     */
    @Override
    public void sendDataGroup(String sessionName, byte[] headData, byte[] bodyData) {
        String desc = "Session " + sessionName.substring(OUT_LENGTH) + " snd data grp";
        logger.info(TAG, desc);
        // Head is queued before body, the same head-then-body order that receiveFrames expects of
        // incoming groups.
        transport.sendDelayedMessage(REQUEST_TYPE_HEAD_FRAME, headData);
        transport.sendDelayedMessage(REQUEST_TYPE_BODY_FRAME, bodyData);
    }

    /**
     * send data group.
     *
     * @param sessionName sessionName
     * @param headData head data
     * @param bodyData body data
     * @param count count
     */
    @Override
    public void sendDataGroupWithIndex(String sessionName, byte[] headData, byte[] bodyData, int count) {
        String sendDataGroup = "Session " + sessionName.substring(OUT_LENGTH) + " snd data grp " + count;
        logger.info(TAG, sendDataGroup);
        transport.sendDelayedMessage(REQUEST_TYPE_HEAD_FRAME, headData);
        transport.sendDelayedMessage(REQUEST_TYPE_BODY_FRAME, bodyData);
    }

    /**
     * send single data.
     *
     * @param sessionName sessionName
     * @param count count
     * @param data data
     */
    @Override
    public void sendDataSingleWithIndex(String sessionName, int count, byte[] data) {
        String sendDataSingle = "Session " + sessionName.substring(OUT_LENGTH) + " snd data sgl " + count;
        logger.info(TAG, sendDataSingle);
        transport.sendDelayedMessage(REQUEST_TYPE_BODY_FRAME, data);
    }

    /**
     * send packet.
     *
     * @param sessionName sessionName
     * @param packet packet
     */
    @Override
    public void sendPacket(String sessionName, MediaPacket packet) {
        String sendDataSingle = "Session " + sessionName.substring(OUT_LENGTH) + " snd data sgl " + packet.getType();
        logger.info(TAG, sendDataSingle);
        // Media packets go through sendMessage, unlike byte data, which uses the delayed path.
        transport.sendMessage(REQUEST_TYPE_MEDIA_PACKET, packet);
    }

    @Override
    public void sendData(String sessionName, byte[] data) {
        String sendDataSingle = "Session " + sessionName.substring(OUT_LENGTH) + " snd data sgl";
        logger.info(TAG, sendDataSingle);
        transport.sendDelayedMessage(REQUEST_TYPE_BODY_FRAME, data);
    }

    /**
     * close session.
     *
     * @param sessionT session
     */
    @Override
    public void onSessionClosed(Channel sessionT) {
        MagicLinkSession session;
        logger.info(TAG, "onSessionClosed in ");
        if (sessionT == null) {
            logger.debug(TAG, "onSessionOpened but sessionST is null ");
            return;
        }
        session = timeSync.getSession(sessionT.getBusName());
        if (session == null) {
            logger.debug(TAG, "onSessionClosed, this session is not exist.");
            return;
        }
        logger.warn(TAG, "onSessionClosed sessionST isServerSide:" + sessionT.isServerSide());
        // Close events can arrive for the other side's channel under the same bus name. Those are
        // ignored so the local session stays open.
        if (session.isServerSide() != sessionT.isServerSide()) {
            logger.warn(TAG, sessionT.getBusName() + " differ in unsing session for sever side.");
            return;
        }

        // close it
        session.setSessionOpened(false);
        session.setSession(null);

        // Mode 0 is a normal close and is not reported. Any other mode is reported once per open.
        int status = sessionT.getMode();
        if (status == 0) {
            logger.warn(TAG, sessionT.getBusName() + " close success.");
            return;
        }
        if (closeReported) {
            return;
        }
        // The flag is set before the thread check, so the report is not retried if the message
        // thread is already gone.
        closeReported = true;
        Bundle bundle = new Bundle();
        bundle.putInt(EVENT_TYPE, SESSION_CLOSE);
        bundle.putInt(STATUS_CODE, status);
        bundle.putString(SESSION_NAME, sessionT.getBusName());
        bundle.putInt(STATUS_INFO, 0);
        String sessionClose = "closeSession," + sessionT.getBusName().substring(OUT_LENGTH) + ","
                + "code:" + status + ",isServerSide:" + sessionT.isServerSide();
        logger.debug(TAG, sessionClose);
        if (session.isMessageThreadAlive()) {
            session.sendMessage(REQUEST_TYPE_FLUSH, bundle);
        }
    }

    /**
     * session opened callback.
     *
     * @param sessionT session
     * @return result
     */
    @Override
    public int onSessionOpened(Session2 sessionT) {
        String desc = "onSessionOpened in." + "sessionST =" + sessionT;
        logger.debug(TAG, desc);
        if (!sessionT.isServerSide()) {
            // Connection statistics are recorded only on the client side, chosen by bus name
            // prefix.
            if (sessionT.getBusName().startsWith(MGCLK_TCP_NAME) || sessionT.getBusName().startsWith(MGCLK_VTP_NAME)) {
                // statics for TCP connect start
                ProcessReportUtil.getDfxEntry().setMediaConnectStartTime(System.currentTimeMillis());
                String qoeInfo = sessionT.getQoEInfo2();
                int v = 0;
                int local = 0;
                int peer = 0;
                try {
                    JSONArray array = new JSONObject(qoeInfo).optJSONArray(QOE_INFO);
                    if (array != null) {
                        // An empty QoE array makes get(0) throw JSONException. On that or any
                        // parse error, local, peer and v stay 0 and are still written to the
                        // statistics below.
                        Object obj = array.get(0);
                        if (obj != null) {
                            String objString = obj.toString();
                            local = UtilTools.parseJsonInt(objString, LOCAL_FREQ);
                            peer = UtilTools.parseJsonInt(objString, PEER_FREQ);
                            v = UtilTools.parseJsonInt(objString, P2P_FREQ);
                            String infoStr = "qoeInfo" + " localFreq " + local + " peerFreq " + peer + " p2pFreq " + v;
                            logger.info(TAG, infoStr);
                        }
                    }
                } catch (JSONException e) {
                    logger.debug(TAG, "onSessionOpened parse json data error");
                }
                PerformanceStats.getInstance().setChannel(local);
                DeviceStatistics.getInstance().setChannel(local);
                PerformanceStats.getInstance().setPriority(peer);
                DeviceStatistics.getInstance().setPriority(peer);
                PerformanceStats.getInstance().setScene(v);
                DeviceStatistics.getInstance().setScene(v);
            } else if (sessionT.getBusName().startsWith(MGCLK_RTSP_NAME)) {
                // statics for RTSP connect
                ProcessReportUtil.getDfxEntry().setRtspConnectStartTime(System.currentTimeMillis());
                ProcessReportUtil.getDfxEntry().setRtspConnectEndTime(System.currentTimeMillis());
            } else if (sessionT.getBusName().startsWith(MGCLK_REMOTE_NAME)) {
                // statics for REMOTE connect
                ProcessReportUtil.getDfxEntry().setRCtrlConnectStartTime(System.currentTimeMillis());
            }
        }
        // Flags are reset before the lookup, so they are cleared even when no session is found.
        closeReported = false;
        qoeReported = false;
        MagicLinkSession session = timeSync.getSession(sessionT.getBusName());
        if (session == null) {
            logger.debug(TAG, "onSessionOpened, this session is not exist.");
            return -1;
        }
        session.setSessionOpened(true);
        session.setSession(sessionT);
        session.sessionLeases.add(sessionT);
        // With a lease handler, it is notified at once: 1 for server side, 2 for client side.
        // Otherwise a one-shot thread retries after REQUEST_INTERVAL (1000 ms).
        if (session.leaseHandler != null) {
            if (sessionT.isServerSide()) {
                session.leaseHandler.sendEmptyMessage(1);
            } else {
                session.leaseHandler.sendEmptyMessage(2);
            }
        } else {
            HandlerThread handlerThread = new HandlerThread("SessionLeaseHandlerThread");
            logger.warn(TAG, "SessionLeaseHandlerThread start");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            Runnable task = new SessionLeaseTask(
                session, sessionT, handlerThread);
            handler.postDelayed(task, REQUEST_INTERVAL);
        }
        return 0;
    }

    /**
     * session shutdown.
     */
    @Override
    public void shutdown() {
        // The performance report is stopped at most once per open, only after init is done and
        // only for the VTP or TCP session names.
        if (!qoeReported && timeSync.isInitDone() && UtilTools.needSimplifyProcess()
            && (transport.getSessionName().equals(MagicLinkManager.vtpSessionName)
                || transport.getSessionName().equals(MagicLinkManager.tcpSessionName))) {
            ProcessBigDataReporter.getInstance().stopPerformanceReport();
            qoeReported = true;
        }

        String session = "Session: " + transport.getSessionName().substring(OUT_LENGTH) + " shutting down";
        logger.debug(TAG, session);
        transport.deInit();
    }

    @Override
    public int receiveFrames(NetSessionImpl netSess, String sessionName) {
        String result = "Session:" + sessionName.substring(OUT_LENGTH) + " about to take frame.";
        logger.verbose(TAG, result);
        // each group is a 4-byte length frame followed by a body frame of that length
        while (true) {
            MagicLinkSession.MagicLinkDataFrame frame = transport.takeReceiveFrame();
            int ret = RET_RECEIVE_SUC;
            // No more frames means the loop ends with success.
            if (frame == null) {
                return ret;
            }
            int type = frame.type;
            int finished = frame.finished;
            // End-of-stream frame, marked by type, finished flag and first byte all being 127.
            // This reads data[0], so such frames must carry at least one byte.
            if (type == FINISHED_INT_DATA && finished == FINISHED_INT_DATA
                && frame.data[0] == (byte) FINISHED_INT_DATA) {
                logger.debug(TAG, "onTakingFrameGroup in, first take frame is finished.");
                return ret;
            } else if (type != 0) {
                logger.debug(TAG, "frame type unmatched. 0 expected.");
                return ret;
            } else {
                int len = frame.data.length;
                // The first frame of a group must be type 0 and exactly 4 bytes long.
                if (len != INT_LENGTH) {
                    LogMessages.errorConcatInt("read fail: read expect 4, but read is ", len, logger, TAG);
                    return ret;
                }
                // A negative length passes this check but can never equal the body length below,
                // so it still ends the loop.
                int headLen = NetSessionImpl.bytesToInt(frame.data);
                if (headLen > MAX_MESSAGE_BUFF_SIZE) {
                    LogMessages.errorConcatInt("Read fail: invalid frame length ", headLen, logger, TAG);
                    return ret;
                }
                MagicLinkSession.MagicLinkDataFrame data = transport.takeReceiveFrame();
                if (data == null) {
                    return ret;
                }
                int dataType = data.type;
                int finishedFlag = data.finished;
                if (dataType == FINISHED_INT_DATA && finishedFlag == FINISHED_INT_DATA
                    && data.data[0] == (byte) FINISHED_INT_DATA) {
                    logger.debug(TAG, "onTakingFrameGroup in, second take frame is finished.");
                    return ret;
                } else if (dataType != 1) {
                    logger.debug(TAG, "frame type unmatched. 1 expected.");
                    return ret;
                } else {
                    len = data.data.length;
                    // A length mismatch only logs. It returns RET_RECEIVE_SUC, which drops the
                    // group and stops taking frames.
                    if (len != headLen) {
                        String read = LogMessages.concatIntPair("IOException: read is", len, " expect is", headLen);
                        logger.debug(TAG, read);
                    } else {
                        // The earlier check guarantees headLen is at most 65000, so both copies
                        // stay in bounds. A 100-byte body yields a 100-byte dres.
                        byte[] dataStream = new byte[MAX_MESSAGE_BUFF_SIZE];
                        System.arraycopy(data.data, 0, dataStream, 0, headLen);
                        byte[] dres = new byte[headLen];
                        System.arraycopy(dataStream, 0, dres, 0, headLen);
                        dres = netSess.decryptData(dres);
                        if (dres != null) {
                            // Only a decrypted payload keeps the loop going to the next group. A
                            // null result ends it with RET_RECEIVE_FAIL (13).
                            netSess.sendMessage(RX_DATA, dres);
                            continue;
                        }
                        logger.debug(TAG, "Receive data frames is null!");
                        ret = RET_RECEIVE_FAIL;
                    }
                    return ret;
                }
            }
        }
    }

    @Override
    public void onTimeSyncResult(Session2 sessionT, int result, long now) {
        String timeSyncLog = "onTimeSynResult " + sessionT + " rtt " + result + " diffTime " + now
                + " current ts " + SystemClock.uptimeMillis();
        logger.warn(TAG, timeSyncLog);
        // Only the client side applies the time offset and marks initialization done.
        if (sessionT.isServerSide()) {
            return;
        }
        timeSync.setTimeInfo(now);
        timeSync.markInitialized();
    }

    public void setTransport(MagicLinkSession transport) {
        this.transport = transport;
    }

    public void setSenderQueueListener(String sessionName, SenderQueueListener listener) {
        String setListener = "Session " + sessionName.substring(OUT_LENGTH) + ", setSenderQueueListener in";
        logger.warn(TAG, setListener);
        transport.setSendQueueListener(sessionName, listener);
    }

    /**
     * The two-argument constructor sets an arrival timestamp. The one-argument form leaves it 0.
     */
    public static final class Frame {
        public byte[] data;
        public long timestamp;

        public Frame(byte[] data) {
            this.data = data;
        }

        public Frame(long timestamp, byte[] data) {
            this.data = data;
            this.timestamp = timestamp;
        }
    }
}
