/*
 * Wraps one named channel and carries framed byte payloads over it in both directions. The
 * constructor registers the listener and this object with the MagicLinkManager singleton.
 * createSessionServer must succeed before openSession will open the channel, and deInit later
 * undoes both steps. Outgoing data is framed either as [type][finished][payload] or as 13-byte
 * timestamp records followed by a payload record. Sends that return -7 are retried. Incoming
 * buffers are parsed into MagicLinkDataFrame objects on a blocking receive queue, which
 * takeReceiveFrame drains and joins. A lease thread renews the channels in sessionLeases every
 * 540000 ms (9 minutes).
 */
package app.magiclink;

import session.ApplicationHelper;
import session.Channel;
import session.NearbyInterface;
import session.SessionImpl;
import session.SessionService;

import torrinia.bitrate.MediaPacket;

import torrinia.bitrate.SenderQueueListener;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.hihonor.android.zenravik.torrinia.TorriNiaSession;

import app.torrinia.reporter.ProcessReportUtil;

import zenravik.util.CastUtils;
import zenravik.util.Logger;

import app.keys.HwReflectUtil;

import app.logging.LogMessages;

import errorcode.ErrorCodeHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Three flags gate the lifecycle: initialized lets deInit run, serverCreated lets openSession run,
 * and sessionOpened decides whether closeSession does any work.
 */
public final class MagicLinkSession {

    static final Logger LOG = Logger.getInstance();
    private static final String TAG = "TorriNia-MgcLkSession";

    /**
     * 发送magic link使用的队列.
     */
    private final LinkedBlockingQueue sendQueue = new LinkedBlockingQueue();

    /**
     * session名称.
     */
    private final String sessionName;

    /**
     * 发送完成后的回调.
     */
    private final MagicLinkListener magicLinkListener;

    /**
     * 发送队列状态的监听.
     */
    private SenderQueueListener sendQueueListener = null;

    /**
     * 标记commonSession是否被初始化.
     */
    private boolean initialized = false;

    /**
     * 标记commonSession是否被打开.
     */
    private boolean sessionOpened = false;

    /**
     * 标记SessionServer是否被创建.
     */
    private boolean serverCreated = false;

    /**
     * timestamp of last transmit start time.
     */
    private long lastTransmitStart = -1L;

    /**
     * timestamp of last transmit end time.
     */
    private long lastTransmitEnd = -1L;

    /**
     * 获取对应的session.
     */
    private Channel session;

    /**
     * MagicLinkSession的主控类管理每个MagicLinkSession.
     */
    final MagicLinkManager manager;

    /**
     * magicLinkSession消息Handler.
     */
    private Handler messageHandler;

    /**
     * magicLinkSession线程.
     */
    private HandlerThread messageThread;

    /**
     * 标记是服务器端.
     */
    private boolean serverSide = false;

    /**
     * 管理续约时间的线程.
     */
    private HandlerThread leaseThread;

    /**
     * 续约.
     */
    public Handler leaseHandler;

    /**
     * 续约session列表.
     */
    public final CopyOnWriteArrayList sessionLeases = new CopyOnWriteArrayList();

    /**
     * Frist Frame Listener.
     */
    private TorriNiaSession.FirstFrameListener firstFrameListener = null;

    /**
     * 从Session Server获取接收队列00数据.
     */
    private final LinkedBlockingQueue receiveQueue = new LinkedBlockingQueue();

    /**
     * 构造函数.
     *
     * @param sessionName 共享通道名称
     * @param listener    发送完成后的回调
     */
    public MagicLinkSession(String sessionName, MagicLinkListener listener) {
        LOG.debug(TAG, "init in.");

        // The manager is a process-wide singleton that maps session names to listeners and to
        // MagicLinkSession instances.
        this.manager = MagicLinkManager.getInstance();

        // A listener left under the same name by an earlier instance is removed first, so the
        // registerListener call below is not refused as a duplicate.
        if (this.manager.hasListener(sessionName)) {
            LOG.debug(TAG, "init: ISessionListenerST duplicated.");
            this.manager.unregisterListener(sessionName);
        }

        this.sessionName = sessionName;
        this.magicLinkListener = listener;
        // The listener is given this transport before it is registered, so it can route events
        // back to this instance from the moment the manager can reach it.
        this.magicLinkListener.setTransport(this);

        boolean registerListenerResult = this.manager.registerListener(sessionName, this.magicLinkListener);
        // The session is registered whatever the listener result, and on failure both
        // registrations are rolled back a few lines below.
        this.manager.registerSession(this);
        if (!registerListenerResult) {
            LOG.debug(TAG, "registerMagicLinkListener failed.");
        }

        // When this is false, deInit returns at once and skips all teardown.
        this.initialized = registerListenerResult;
        if (!registerListenerResult) {
            this.manager.unregisterSession(this);
            this.manager.unregisterListener(sessionName);
        }

        if (this.initialized) {
            LOG.debug(TAG, "init: Initialization success.");
        } else {
            LOG.debug(TAG, "init: Initialization failed.");
        }
    }

    /**
     * Apply Lease server.
     */
    void applyLeaseServer() {
        // Runs on the lease thread through SessionMessageHandler for what 1. It renews each live
        // channel and then reposts itself, so renewal continues until the message is removed or
        // the thread quits.
        LOG.info(TAG, "apply lease server session");
        // CopyOnWriteArrayList iterates over a snapshot, so deInit clearing the list during this
        // loop cannot raise a ConcurrentModificationException.
        for (Channel sessionST: (CopyOnWriteArrayList <Channel>) this.sessionLeases) {
            if (sessionST == null || !sessionST.isAlive()) {
                LOG.debug(TAG, "sessionST is null or not alive");
                continue;
            }
            // The renewal result is only logged; a failing channel stays in the list and is tried
            // again on the next round.
            final int res = sessionST.applyLease();
            LOG.info(TAG, "Leased SessionST:" + sessionST + " lease server res : " + res);
        }
        // removeMessages first leaves at most one pending what 1 message. leaseHandler is null
        // until createSessionServer has run.
        if (this.leaseHandler != null) {
            this.leaseHandler.removeMessages(1);
            this.leaseHandler.sendEmptyMessageDelayed(1, 540000);
        }
    }

    /**
     * Apply Lease client.
     */
    void applyLeaseClient() {
        // Same loop as applyLeaseServer, but it reposts what 2, so server and client renewals are
        // scheduled independently on the same handler.
        LOG.info(TAG, "apply lease client session");
        for (Channel sessionST: (CopyOnWriteArrayList<Channel>) this.sessionLeases) {
            // As in the server pass, a null or dead entry is skipped and the rest are still
            // renewed.
            if (sessionST == null || !sessionST.isAlive()) {
                LOG.debug(TAG, "sessionST is null or not alive");
                continue;
            }
            final int res = sessionST.applyLease();
            LOG.info(TAG, "Leased SessionST:" + sessionST + " lease client res : " + res);
        }
        // Removing earlier what 2 messages keeps a single 540000 ms timer, even when this is
        // called directly as well as from the handler.
        if (this.leaseHandler != null) {
            this.leaseHandler.removeMessages(2);
            this.leaseHandler.sendEmptyMessageDelayed(2, 540000);
        }
    }

    /**
     * MagicLinkDataFrame.
     */
    public static final class MagicLinkDataFrame {
        /**
         * data type.
         */
        public int type;

        /**
         * finished flag of frame, 1: yes, 0: no.
         */
        public int finished;

        /**
         * data payload.
         */
        public byte[] data;

        /**
         * extra info (picture buffer info, etc).
         */
        public HashMap extras;

        /**
         * data length.
         */
        public int length;

        /**
         * magic link data frame构造.
         *
         * @param data  data
         * @param type  type
         * @param len   长度
         * @param extra 额外数据
         */
        public MagicLinkDataFrame(byte[] data, int type, int len, HashMap extra) {
            // finished is always set to 1, so a frame built here is treated as complete by
            // takeReceiveFrame.
            this.data = data;
            this.type = type;
            this.finished = 1;
            this.length = len;
            this.extras = extra;
        }

        /**
         * 空帧构造.
         */
        public MagicLinkDataFrame() {
        }

        /**
         * 输出.
         *
         * @return 帧描述
         */
        @Override
        public String toString() {
            // Prints the whole data array element by element and leaves out extras and length, so
            // large frames produce long log lines.
            StringBuilder sb = new StringBuilder();
            sb.append("MagicLinkDataFrame{");
            sb.append("data=").append(Arrays.toString(data));
            sb.append(", type=").append(type);
            sb.append(", finished=").append(finished);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 续约消息Hanlder.
     */
    private final class SessionMessageHandler extends Handler {
        SessionMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Both lease handlers only run on leaseThread's looper, so renewals never overlap each
            // other.
            super.handleMessage(msg);
            int msgType = msg.what;
            switch (msgType) {
                case 1:
                    applyLeaseServer();
                    break;
                case 2:
                    applyLeaseClient();
                    break;
                default:
                    LOG.debug(TAG, "unknown msg type...");
                    break;
            }
        }
    }

    /***
     * 将一帧payload放入队列，以发送.
     *
     * @param pBuf data buffer
     * @param type 类型
     */
    void putSendFrame(byte[] pBuf, byte type) {
        // 1048574 is 1048576 minus the two header bytes, so the framed buffer never exceeds
        // 1048576 bytes.
        final int length = pBuf.length;
        if (length > 1048574) {
            LOG.debug(TAG, LogMessages.concatIntPair(
                "putSendFrame err type=", type, " len invalid ", length));
            return;
        }

        int offset = 0;
        // The layout is [type][finished=1][payload]. For example, a 3-byte payload of type 5
        // becomes the 5 bytes {5, 1, p0, p1, p2}.
        final int total_len = length + 2;
        byte[] byte_frame = new byte[total_len];
        byte_frame[offset++] = type;
        byte_frame[offset++] = 1;
        System.arraycopy(pBuf, 0, byte_frame, offset, length);

        try {
            // The field is read once into a local, so a concurrent setSession cannot switch
            // channels partway through this send and its retries.
            Channel sessionST = session;
            // The name is compared by value with the manager's TCP, VTP and TV-audio session names;
            // those select the video path.
            if (MagicLinkManager.tcpSessionName.equals(sessionName)
                || MagicLinkManager.vtpSessionName.equals(sessionName)
                || MagicLinkManager.tvAudioSessionName.equals(sessionName)) {
                // If the channel is missing or dead, id stays 0, the retry loop is skipped and
                // nothing is sent.
                int id = 0;
                if (sessionST != null && sessionST.isAlive()) {
                    id = sessionST.sendVideo(byte_frame);
                    checkSendResult(id);
                }
                LOG.verbose(TAG, "sendVideo: id=" + id + " length=" + byte_frame.length);
                int retyrTimes = 0;
                // Only -7 is retried, up to 10 more attempts 20 ms apart, so the added delay is at
                // most about 200 ms. Other results end the loop at once.
                while (id == -7L && retyrTimes < 10) {
                    Thread.sleep(20);
                    LOG.debug(TAG, "sendVideo return error, sleep 20ms ."
                        + "retrytimes =" + retyrTimes);
                    retyrTimes += 1;
                    if (sessionST != null && sessionST.isAlive()) {
                        id = sessionST.sendVideo(byte_frame);
                        checkSendResult(id);
                    }
                }
            } else {
                // Names outside the three video names go through sendBytes with no retry; its
                // result is only logged.
                if (sessionST != null && sessionST.isAlive()) {
                    LOG.verbose(TAG, "sendBytes: id=" + sessionST.sendBytes(byte_frame)
                        + " length=" + byte_frame.length);
                }
            }
            if (sessionST != null && sessionST.isAlive()) {
                // serverSide is refreshed from the channel after every send while it is alive, and
                // isServerSide reports the last value seen.
                serverSide = sessionST.isServerSide();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LOG.verbose(TAG, LogMessages.concatIntPair(
            "putSendFrame: type=", type, " slice= 1 / 1  length=", length));
    }

    /**
     * Builds the timestamp-record frame that putReceiveFrame's record branch parses. It always
     * sends through sendVideo, whatever the session name.
     */
    void putSendVideo(MediaPacket packet) {
        byte[] frames = packet.getPayload();
        final int length = frames.length;

        long currentUptimeMillis = SystemClock.uptimeMillis();
        // This is uptime at send minus the packet's getDts value; gaps over 5 ms are logged at
        // debug level.
        long schedulingCost = currentUptimeMillis - packet.getDts();
        if (schedulingCost > 5) {
            LOG.debug(TAG, "putSendVideo scheduling cost: " + schedulingCost);
        }
        LOG.verbose(TAG, "putSendVideo sequence " + packet.getType() + ", length " + packet.getSize()
            + ", mediaCodecStartTimestamp " + packet.getPts() + ", mediaCodecCost "
            + packet.getDuration() + ", encryptionCost " + packet.getTimestamp() + ", packCost "
            + packet.getReceiveTime() + ", schedulingCost " + schedulingCost + ", currentUptimeMillis "
            + currentUptimeMillis);

        long sendSystemElapsedTimestamp = SystemClock.elapsedRealtime();

        // The keys are the record tags on the wire. The receiver stores tags it does not handle
        // specially under the same keys, except tag 2, which it turns into a transmit cost.
        HashMap<Integer, Long> extras = new HashMap<>();
        extras.put(1, packet.getPts());
        extras.put(10, packet.getDuration());
        extras.put(11, packet.getTimestamp());
        extras.put(12, packet.getReceiveTime());
        extras.put(13, schedulingCost);
        extras.put(2, sendSystemElapsedTimestamp);

        // There are 6 records of 13 bytes each, so the limit is 1048571 - 78 - 2 = 1048491. At
        // that length, use_len = 78 + (1048491 + 5) + 2 = 1048576.
        if (length > 1048571 - extras.size() * 13 - 2) {
            LogMessages.errorConcatInt("putSendFrame err len invalid ", length, LOG, TAG);
            return;
        }

        final int fixedHeaderLen = 1;
        final int totalLen = length + fixedHeaderLen + 4;
        // totalLen covers the payload record's tag byte, its 4-byte length field and the payload.
        // The extra 2 are the [1][1] header bytes inside that record's value.
        final int use_len = extras.size() * 13 + totalLen + 2;

        byte[] byte_frame = new byte[use_len];
        int _index = 0;
        // HashMap iteration order is not fixed, so records may arrive in any order. The receiver
        // matches them by tag, so order does not matter.
        Set<Map.Entry<Integer, Long>> entrySet = extras.entrySet();
        for (Map.Entry<Integer, Long> entry : entrySet) {
            // Each record is [tag byte][length 8 as 4 bytes][8-byte value], which is 13 bytes. All
            // tags used here fit in a byte.
            byte_frame[_index] = (byte) entry.getKey().intValue();
            _index++;

            System.arraycopy(CastUtils.intToBytes(8), 0, byte_frame, _index, 4);
            _index += 4;
            long value = entry.getValue().longValue();
            byte[] valueBytes = new byte[8];
            // The long is written most significant byte first. putReceiveFrame rebuilds it from
            // two 4-byte halves as high << 32 | low.
            valueBytes[0] = (byte) ((value >> 56) & 0xFF);
            valueBytes[1] = (byte) ((value >> 48) & 0xFF);
            valueBytes[2] = (byte) ((value >> 40) & 0xFF);
            valueBytes[3] = (byte) ((value >> 32) & 0xFF);
            valueBytes[4] = (byte) ((value >> 24) & 0xFF);
            valueBytes[5] = (byte) ((value >> 16) & 0xFF);
            valueBytes[6] = (byte) ((value >> 8) & 0xFF);
            valueBytes[7] = (byte) ((value >> 0) & 0xFF);

            System.arraycopy(valueBytes, 0, byte_frame, _index, 8);
            _index += 8;
        }
        // The payload record comes last, with tag 0 and value length length + 2. That matches the
        // receiver's minimum of 2 bytes for tag 0.
        byte_frame[_index++] = 0;

        System.arraycopy(CastUtils.intToBytes(length + 2), 0, byte_frame, _index, 4);
        _index += 4;
        // The inner [type=1][finished=1] bytes are skipped by the receiver, which always sets type
        // and finished to 1 itself.
        byte_frame[_index++] = 1;
        byte_frame[_index++] = 1;
        System.arraycopy(packet.getPayload(), 0, byte_frame, _index, length);

        try {
            Channel sessionST = session;
            int id = 0;
            if (sessionST != null && sessionST.isAlive()) {
                id = sessionST.sendVideo(byte_frame);
                checkSendResult(id);
            }
            LOG.verbose(TAG, "sendVideo: id=" + id + " length=" + byte_frame.length);
            int retyrTimes = 0;
            // This is the same -7 retry policy as putSendFrame: at most 10 retries at 20 ms apart,
            // with checkSendResult run on each.
            while (id == -7L && retyrTimes < 10) {
                Thread.sleep(20);
                LOG.debug(TAG, "sendVideo return error, sleep 20ms ." + "retrytimes =" + retyrTimes);
                retyrTimes += 1;
                if (sessionST != null && sessionST.isAlive()) {
                    id = sessionST.sendVideo(byte_frame);
                    checkSendResult(id);
                }
            }
            if (sessionST != null && sessionST.isAlive()) {
                serverSide = sessionST.isServerSide();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int num = 1;
        int allNum = 1;
        LOG.verbose(TAG, "putSendFrame: slice= " + num + " / " + allNum + "  length=" + length);
    }

    /***
     * 将接收到的一帧放入接收队列.
     *
     * @param pts     pts
     * @param pBuf    data buffer
     */
    final void putReceiveFrame(long pts, byte[] pBuf) {
        // Two formats: plain [type][finished][data], or TLV records with timestamps when the
        // manager reports time info, the name is the remote session name and pts is nonzero.
        MagicLinkDataFrame frame = new MagicLinkDataFrame();
        // Judge if pts info is available,packet len length is 2 byte
        if (!manager.isContainsTimeInfo()
                || !MagicLinkManager.remoteSessionName.equals(this.sessionName) || pts == 0) {
            // The plain branch needs at least the two header bytes. deInit's 3-byte marker
            // {0x7F,0x7F,0x7F} with pts 0 comes here and becomes type 127, finished 127, data
            // {127}.
            if (pBuf.length < 2) {
                LogMessages.errorConcatInt("ERROR : putReceiveFrame ", pBuf.length, LOG, TAG);
                return;
            }
            final int tempLen = pBuf.length - 2;
            byte[] tempData = new byte[tempLen];
            System.arraycopy(pBuf, 2, tempData, 0, pBuf.length - 2);
            frame.type = pBuf[0];
            frame.finished = pBuf[1];
            frame.data = tempData;
            frame.length = tempLen;
            // substring(33) requires sessionName to be at least 33 characters long, or it throws
            // StringIndexOutOfBoundsException. The same holds in every method below that logs this
            // way.
            LOG.verbose(TAG, "Session: " + sessionName.substring(33) + " put frame = " + frame);
        } else {
            final int length = pBuf.length;
            // Empty buffers and buffers of 10 * 1024 * 1024 = 10485760 bytes or more are dropped
            // before parsing.
            if (length == 0 || length >= 10 * 1024 * 1024) {
                LogMessages.errorConcatInt("ERROR : putReceiveFrame ", length, LOG, TAG);
                return;
            }

            int i = 0;
            byte[] tempData = new byte[0];
            HashMap extras = new HashMap();
            // Tag 15 is the receiver's elapsedRealtime minus the caller's pts. Tag 3 is the
            // receive uptime. A record carrying tag 3 or 15 later in the buffer overwrites these
            // values.
            long ptsCost = SystemClock.elapsedRealtime() - pts;
            extras.put(15, ptsCost);
            long mMagicLinkRxTimestamp = SystemClock.uptimeMillis();
            extras.put(3, mMagicLinkRxTimestamp);
            byte[] len = new byte[4];
            while (i < length) {
                byte type = pBuf[i++];
                // Every record needs its 4-byte length field after the tag byte. A buffer cut
                // short at that point is dropped whole, and nothing is queued.
                if (length - i < len.length) {
                    LogMessages.errorConcatInt("ERROR : putReceiveFrame ", length, LOG, TAG);
                    return;
                }
                System.arraycopy(pBuf, i, len, 0, len.length);
                int typeLen = CastUtils.bytesToInt(len);
                i += len.length;
                // The length must be non-negative and must fit in what remains. Its minimum is 2
                // for tag 0 (the inner header) and 8 for any other tag (one long). Any violation
                // drops the whole buffer.
                if (typeLen < 0 || typeLen > length - i || typeLen < (type == 0 ? 2 : 8)) {
                    LogMessages.errorConcatInt("ERROR : putReceiveFrame ", typeLen, LOG, TAG);
                    return;
                }
                byte[] typeValue = new byte[typeLen];
                System.arraycopy(pBuf, i, typeValue, 0, typeLen);
                if (type == 0) {
                    // type 0 means actual payload data.
                    final int tempLen = typeLen - 2;
                    tempData = new byte[tempLen];
                    // The copy starts 2 bytes into the value, which skips the inner
                    // [type][finished] pair. A second tag-0 record replaces the payload taken from
                    // the first.
                    System.arraycopy(pBuf, i + 2, tempData, 0, tempLen);
                } else if (type == 2) {
                    // type 2 means transmit data.
                    byte[] mAlgorithmTypeByte = new byte[4];
                    System.arraycopy(typeValue, 4, mAlgorithmTypeByte, 0, 4);
                    // The & 0xFFFFFFFFL stops a negative low half from sign-extending over the
                    // high half. For example, high 0 and low -1 give 4294967295, not -1.
                    long firstFrameStartTimestamp =
                        ((long) CastUtils.bytesToInt(typeValue)) << 32 | (CastUtils
                        .bytesToInt(mAlgorithmTypeByte) & 0xFFFFFFFFL);
                    long transmitCost = pts - firstFrameStartTimestamp;

                    // Deltas from the previous frame are 0 for the first frame. For example,
                    // starts 1000 then 1040 and ends 1030 then 1075 give transmitStart 40,
                    // transmitEnd 45 and transmitDiff 5. The diff is only logged.
                    long transmitStart = lastTransmitStart != -1L ? firstFrameStartTimestamp
                        - lastTransmitStart : 0;
                    lastTransmitStart = firstFrameStartTimestamp;
                    long transmitEnd = lastTransmitEnd != -1L ? pts
                        - lastTransmitEnd : 0;
                    lastTransmitEnd = pts;
                    long transmitDiff = transmitEnd - transmitStart;
                    LOG.verbose(TAG, "judgeAndReportTransmitDiff transmitDiff " + transmitDiff
                        + " transmit start " + firstFrameStartTimestamp + " transmit end "
                        + pts);
                    // Tag 2 is stored as tag 14, the receive pts minus the sender's timestamp, and
                    // not under its own key.
                    extras.put(14, transmitCost);
                } else {
                    byte[] mAlgorithmTypeByte = new byte[4];
                    System.arraycopy(typeValue, 4, mAlgorithmTypeByte, 0, 4);
                    long mediaStatsTagTimestamp =
                        ((long) CastUtils.bytesToInt(typeValue)) << 32 | (CastUtils
                        .bytesToInt(mAlgorithmTypeByte) & 0xFFFFFFFFL);
                    // Every other tag, such as the sender's 1, 10, 11, 12 and 13, is kept as a
                    // long under its own tag number.
                    extras.put((int) type, mediaStatsTagTimestamp);
                }
                i += typeLen;
            }
            // A record-format frame is always complete with type 1. If no tag-0 record was
            // present, data is an empty array.
            frame.type = 1;
            frame.finished = 1;
            frame.data = tempData;
            frame.length = tempData.length;
            frame.extras = extras;
            LOG.verbose(TAG, "Session: " + sessionName.substring(33) + " put frame = " + frame);
        }

        try {
            // receiveQueue was built without a capacity and is effectively unbounded, so put does
            // not block in practice. An interrupt here drops the frame.
            this.receiveQueue.put(frame);
        } catch (InterruptedException e) {
            LOG.debug(TAG, "putFrame exception.");
        }
    }

    private void checkSendResult(int id) {
        // Only the first result other than -7 is acted on, and only while the shared first-frame
        // send end time is still 0. Once it is set, later calls do nothing.
        if (id != -7L && ProcessReportUtil.getDfxEntry().getFirstFrameSendEndTime() == 0L) {
            ProcessReportUtil.getDfxEntry().setFirstFrameSendEndTime(System.currentTimeMillis());
            if (this.firstFrameListener != null) {
                this.firstFrameListener.onFirstFrameSend();
            }
            ProcessReportUtil.reportSuccess(0L);
        }
    }

    /**
     * 获取消息线程状态.
     *
     * @return 消息线程是否存活
     */
    public final boolean isMessageThreadAlive() {
        // messageThread is null until createSessionServer succeeds and again after deInit, so this
        // call needs a successful server creation first.
        return this.messageThread.isAlive();
    }
    /**
     * 关闭session.
     *
     * @return bool
     */
    public final boolean closeSession() {

        // Returns sessionOpened after the attempt, so true means the session is still open and
        // false means it is closed or already was.
        LOG.debug(TAG, "closeSession in.");

        if (this.sessionOpened) {
            // Only the channels in sessionLeases are passed to closeSessionST here; the session
            // field is left as it is.
            CopyOnWriteArrayList sessionLeases = this.sessionLeases;
            int sessionLeasesSize = sessionLeases.size();
            LogMessages.warnConcatInt(
                "closeSession in, " + "mSessionSTLease size is ", sessionLeasesSize,
                LOG, TAG);
            int closeSum = 0;
            for (int i = 0; i < sessionLeasesSize; i++) {
                try {
                    int res = SessionService.closeSessionST((Channel) sessionLeases.get(i));
                    if (res != 0) {
                        LOG.debug(TAG, "closed failed SessionName:"
                            + ((Channel) (sessionLeases.get(i))).getBusName());
                    } else {
                        closeSum++;
                    }
                } catch (Exception e) {
                    LOG.debug(TAG, "closeSession exception:" + e);
                    // An exception stops the loop, so closeSum stays below the size and the
                    // session stays marked open.
                    break;
                }
            }
            // Every lease must close for the session to count as closed. With an empty lease list,
            // 0 == 0, so it is marked closed.
            if (closeSum == sessionLeasesSize) {
                this.sessionOpened = false;
            }

            if (this.sessionOpened) {
                LOG.debug(TAG, "Close Session failed.");
            } else {
                LOG.debug(TAG, "Close Session success.");
            }

            return this.sessionOpened;
        }

        LOG.debug(TAG, "Session already closed.closeSession out.");

        return false;
    }

    /**
     * 反初始化服务.
     */
    public final void deInit() {
        LOG.debug(TAG, "deInit in.");

        if (!this.initialized) {
            LOG.debug(TAG, "deInit: Not initialized.");
            return;
        }

        // The first close attempt. The branches below act on whether sessionOpened is still set
        // afterwards.
        closeSession();
        LOG.debug(TAG, "closeSessionServer in.");
        if (this.sessionOpened && this.closeSession()) {
            int res = SessionService.removeSessionServerST(this.sessionName);
            this.serverCreated = (res != 0);
            if (this.serverCreated) {
                LOG.debug(TAG, "Close SessionServer failed.");
            } else {
                LOG.debug(TAG, "Close SessionServer success.");
            }

            LOG.debug(TAG, "closeSessionServer out.");
        } else if (this.sessionOpened) {
            LOG.debug(TAG, "Close Session failed.closeSessionServer out.");
        } else {
            // Once closed, the session server is removed. serverCreated stays true only if the
            // removal reports a nonzero result.
            int res = SessionService.removeSessionServerST(this.sessionName);
            this.serverCreated = (res != 0);
            if (this.messageThread != null) {
                this.messageThread.quit();
            }
            this.messageHandler = null;
            if (this.serverCreated) {
                LOG.debug(TAG, "Close SessionServer failed.");
            } else {
                LOG.debug(TAG, "Close SessionServer success.");
            }
        }
        // The message thread is stopped and the handlers cleared even when closing failed, so
        // sendMessage becomes a no-op from here on.
        if (this.messageThread != null) {
            this.messageThread.quit();
        }
        this.messageThread = null;
        this.messageHandler = null;
        // The queue is cleared before the end marker is put, so a reader blocked in
        // takeReceiveFrame receives the marker next and returns it.
        this.receiveQueue.clear();
        byte[] end = new byte[]{0x7F, 0x7F, 0x7F};
        putReceiveFrame(0, end);
        this.sendQueue.clear();
        this.sessionLeases.clear();
        if (this.leaseHandler != null) {
            this.leaseHandler.removeCallbacks(null);
        }
        if (this.leaseThread != null) {
            // Quitting the lease thread stops any renewal messages still pending.
            this.leaseThread.quit();
        }
        this.sendQueueListener = null;
        boolean unregisterSessionResult = this.manager.unregisterSession(this);
        boolean unregisterListenerResult = this.manager.unregisterListener(sessionName);

        if (unregisterSessionResult & unregisterListenerResult) {
            LOG.debug(TAG, "deInit: deInit success.");
        } else {
            LOG.debug(TAG, "deInit: deInit failed.");
        }
    }

    /**
     * 获取sessionName.
     *
     * @return sessionName
     */
    public final String getSessionName() {
        return this.sessionName;
    }

    /**
     * QOE状态发生变化时的处理.
     *
     * @param res 结果
     */
    public final void handleQoeStateNotification(String res) {
        // The listener is read into a local once, so a concurrent deInit setting the field to null
        // cannot cause a null call here.
        SenderQueueListener listener = this.sendQueueListener;
        if (listener == null) {
            LOG.debug(TAG, "handleQoeStateNotification, mSendQueueListener is null.");
        } else {
            listener.onError(res);
        }
    }

    /**
     * sessionOpened 标记是否被打开.
     *
     * @return sessionOpened
     */
    public final boolean isSessionOpened() {
        return this.sessionOpened;
    }

    /**
     * serverCreated.
     *
     * @return serverCreated
     */
    public final boolean isServerCreated() {
        return serverCreated;
    }

    public final boolean isServerSide() {
        return serverSide;
    }

    /**
     * 打开session.
     *
     * @param perRequestName mrempotName
     * @param perRespName    lmremoteName
     * @return 状态
     */
    public final int openSession(String perRequestName, String perRespName) {
        // Returns -1 when no server exists or the open yields no channel, 0 when the channel is
        // open, and -2 when another instance owns the name.
        String msg = this.sessionName.substring(33) + ": openSession in.";
        LOG.debug(TAG, msg);
        int res = -1;
        if (!this.serverCreated) {
            LOG.debug(TAG, "MagicSessionServer not created.");
            return -1;
        }

        // Repeated calls are idempotent while the session is open; no second channel is opened.
        if (this.sessionOpened) {
            return 0;
        }
        SessionImpl sessionST;
        // The three names that take the sendVideo path in putSendFrame open with
        // secondaryAttribute. All other names use primaryAttribute.
        if (MagicLinkManager.tcpSessionName.equals(this.sessionName)
                || MagicLinkManager.vtpSessionName.equals(this.sessionName)
                || MagicLinkManager.tvAudioSessionName.equals(this.sessionName)) {
                sessionST = SessionService.openSession(this.sessionName,
                    perRequestName,
                    perRespName,
                    MagicLinkManager.secondaryAttribute);
        } else {
            sessionST = SessionService.openSession(this.sessionName,
                perRequestName,
                perRespName,
                MagicLinkManager.primaryAttribute);
        }
        // A null result also drops any channel held from before, so a failed open is not counted
        // as open.
        this.session = sessionST;
        LOG.debug(TAG, this.sessionName.substring(33) + ": sessionST = " + this.session);
        if (this.session != null) {
            this.sessionOpened = true;
            res = 0;
        }
        final int errorCode;
        // Without a NearbyInterface instance, the code is forced to -1, so the failure path below
        // runs even if a channel was returned.
        if (NearbyInterface.getInstance() == null) {
            HwReflectUtil.logError("SessionServiceST", "openSession: get serverManager failed");
            errorCode = -1;
        } else {
            errorCode = ErrorCodeHolder.getErrorCode();
        }
        if (errorCode != 0) {
            LOG.debug(TAG, "openSession," + this.sessionName.substring(33)
                + ",code:" + errorCode);
            // 同名session已由其他实例打开时不上报
            final MagicLinkSession magicLinkSession = this.manager.getSession(sessionName);
            LOG.info(TAG, "getMagicLinkSessionByName: " + magicLinkSession
                + ",this session:" + this);
            // If the manager maps this name to a different instance, the error is not reported and
            // -2 is returned. sessionOpened may already be true at this point.
            if (magicLinkSession != null && !magicLinkSession.equals(this)) {
                LOG.debug(TAG, "openSession in " + this.sessionName.substring(33)
                    + ", but not opened in this time.");
                return -2;
            }
            this.manager.onLinkStatusChange(
                3701, errorCode, 1, this.sessionName);
        }

        String sessionNameLog = this.sessionName.substring(33);
        String finalLog;
        if (this.sessionOpened) {
            finalLog = " Session open success.";
        } else {
            finalLog = " Session open failed.";
        }
        LOG.info(TAG, "sessionName " + sessionNameLog + finalLog);
        return res;
    }

    /**
     * 创建服务端.
     *
     * @return bool
     */
    public final boolean createSessionServer() {
        String sessionNameString = this.sessionName;

        // Any server left under this name is removed first. Its result is only logged.
        int flag = SessionService.removeSessionServerST(sessionNameString);

        String flagMsg = LogMessages.concatWithInt("flag1 = ", flag);
        LOG.debug(TAG, flagMsg);

        int flag2 = -1;

        // The literal is never empty, so only an empty session name leads to the invalid-param
        // branch.
        if (!TextUtils.isEmpty("com.hihonor.android.zenravik")
            && !TextUtils.isEmpty(sessionNameString)) {
            MagicLinkListener magicLinkListener = this.magicLinkListener;
            if (magicLinkListener != null) {
                NearbyInterface serverManager = NearbyInterface.getInstance();
                if (serverManager == null) {
                    HwReflectUtil.logError("SessionServiceST",
                        "createSessionServer: get serverManager failed");
                }
                else {
                    flag2 = serverManager.createSessionServerWithCallback(sessionNameString,
                        magicLinkListener);
                    // Lifecycle callbacks are registered only when the server was created, which
                    // is when flag2 is 0.
                    if (flag2 == 0) {
                        // 注册生命周期监听
                        ApplicationHelper.registerLifecycleCallbacks();
                    }
                }
            }
            else {
                HwReflectUtil.logError("SessionServiceST",
                    "createSessionServer: invalid param");
            }
        }
        else {
            HwReflectUtil.logError("SessionServiceST",
                "createSessionServer: invalid param");
        }

        String flag2Msg = "flag2 = " + flag2;
        LOG.debug(TAG, flag2Msg);

        // 初始化租约线程
        if (this.leaseThread != null) {
            this.leaseThread.quit();
        }
        this.leaseThread = new HandlerThread("sessionLeaseHandler");
        this.leaseThread.start();
        this.leaseHandler = new SessionMessageHandler(this.leaseThread.getLooper());

        // A failed creation leaves serverCreated false, and openSession then returns -1.
        this.serverCreated = (flag2 == 0);
        if (this.serverCreated) {
            LOG.debug(TAG, "init messageHandler in.");
            // The message thread is created once and kept across repeated successful calls.
            if (this.messageThread != null) {
                LOG.debug(TAG, "MessageHandler already initialized.");
            } else {
                this.messageThread = new HandlerThread("MagicLinkMessageHandler");
                this.messageThread.start();
                this.messageHandler = new MagicLinkSessionHandler(this,
                    this.messageThread.getLooper());
            }
        }
        return this.serverCreated;
    }

    /**
     * 发送消息.
     *
     * @param what msg内容
     * @param obj  msgObj
     */
    public final void sendMessage(int what, Object obj) {
        // Messages are dropped without notice while messageHandler is null, that is before server
        // creation and after deInit.
        if (this.messageHandler != null) {
            Message message = Message.obtain(this.messageHandler, what, obj);
            this.messageHandler.sendMessage(message);
        }
    }

    /**
     * 发送what为1的消息.
     *
     * @param delay 消息arg1
     * @param obj   msgObj
     */
    public final void sendDelayedMessage(int delay, Object obj) {
        // The message is sent at once with what 1. The delay value travels in arg1 for
        // MagicLinkSessionHandler to use.
        if (this.messageHandler != null) {
            Message message = Message.obtain(this.messageHandler, 1,
                    delay, 0, obj);
            this.messageHandler.sendMessage(message);
        }
    }

    /**
     * 设置openedSession状态.
     *
     * @param state 状态
     */
    public final void setSessionOpened(boolean state) {
        // This overrides the flag that closeSession and deInit rely on, so it changes which
        // teardown branches run.
        this.sessionOpened = state;
    }

    /**
     * 设置Listener.
     *
     * @param listener listener
     */
    public final void setFirstFrameListener(TorriNiaSession.FirstFrameListener listener) {
        this.firstFrameListener = listener;
    }

    /**
     * 设置发送队列监听.
     *
     * @param mySessionName  sessionName
     * @param listener       listener
     */
    public final void setSendQueueListener(String mySessionName, SenderQueueListener listener) {
        // mySessionName is used only for logging and must be at least 33 characters long. The new
        // listener replaces any earlier one.
        String msg = "Session:" + mySessionName.substring(33)
            + ", setSenderQueueListener in";
        LOG.info(TAG, msg);
        this.sendQueueListener = listener;
    }

    /**
     * 设置session.
     *
     * @param sessionST session
     */
    public final void setSession(SessionImpl sessionST) {
        this.session = sessionST;
    }

    /***
     * 获取队列中的一帧.
     *
     * @return magic Link DataFrame
     */
    public final MagicLinkDataFrame takeReceiveFrame() {
        // Blocks until a frame with finished 1 arrives and gathers any unfinished frames before it
        // into one result. The deInit end marker is returned as it is.
        String len = "takeReceiveFrame length before take = "
            + receiveQueue.size();
        LOG.verbose(TAG, len);
        ArrayList<MagicLinkDataFrame> receiveFrames = new ArrayList();
        int type = -1;
        int curTotalLen = 0;

        boolean take = true;
        HashMap extras = null;
        while (take) {
            try {
                MagicLinkDataFrame frame =
                    (MagicLinkDataFrame) receiveQueue.take();
                if (frame == null) {
                    break;
                }
                if (frame.type == 127 && frame.finished == 127 && frame.data[0] == 127) {
                    LOG.debug(TAG, "takeReceiveFrame, unique end data.");
                    return frame;
                }
                // Type and extras come only from the finishing frame, so extras on earlier partial
                // frames are discarded.
                if (frame.finished == 1) {
                    take = false;
                    extras = frame.extras;
                    type = frame.type;
                }
                curTotalLen += frame.length;
                receiveFrames.add(frame);
            } catch (InterruptedException e) {
                LOG.debug(TAG, "takeFrame exception.");
                Thread.currentThread().interrupt();
                return null;
            }
        }

        byte[] allData = new byte[curTotalLen];
        int dataIndex = 0;
        MagicLinkDataFrame preData = null;
        for (MagicLinkDataFrame frameL : receiveFrames) {
            if (preData != null) {
                // All gathered frames must share one type. Otherwise null is returned, and the
                // frames already taken from the queue are lost.
                if (frameL.type != preData.type) {
                    LOG.debug(TAG, "data frame illegal.");
                    return null;
                }
            }
            System.arraycopy(frameL.data, 0, allData, dataIndex, frameL.length);
            dataIndex += frameL.length;
            preData = frameL;
        }
        LOG.verbose(TAG, "Session: " + sessionName.substring(33)
            + " take frame = " + Arrays.toString(allData));
        // For example, partial frames of 3 and 4 bytes of type 5 become one 7-byte frame of type 5
        // with finished 1.
        return new MagicLinkDataFrame(allData, type, curTotalLen, extras);
    }
}
