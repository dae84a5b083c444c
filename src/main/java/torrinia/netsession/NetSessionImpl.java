/*
 * Runs one framed TCP session: startServer binds a listening socket on the given local address and
 * reports its port, then a background thread accepts a single peer, checks it against the expected
 * remote address and loops in startReceive. Each frame on the wire is a 4-byte length header
 * followed by a payload, which may be AES-ciphered with the key and cipher type held here;
 * encryptAndSend writes frames the same way. Received frames and connection events are posted to a
 * private HandlerThread, so the onConnected, onLocalReady and onData callbacks arrive there in
 * posting order. When TorriNiaSession.isMagic is set, sockets and ciphering are skipped and
 * MagicLinkManager carries the traffic instead. close stops the loop, closes sockets, zeroes the
 * key and quits the message thread.
 */
package torrinia.netsession;

import app.magiclink.MagicLinkManager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hihonor.android.zenravik.torrinia.TorriNiaSession;

import app.torrinia.reporter.EventReporter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

import zenravik.util.CastUtils;
import zenravik.util.Logger;
import app.keys.HwReflectUtil;
import app.logging.LogMessages;

/**
 * net session
 */
public final class NetSessionImpl {
    /**
     * MessageHandler
     */
    private final class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on mHandlerThread's looper, so the listener callbacks made here happen one at a
         * time on that thread; unknown message ids are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SOCKET_CONNECTED: {
                    mLogger.info(TAG, mProtocolPrefix + "Socket connected");
                    mListener.onConnected();
                    break;
                }
                // Reports the port attached to the message.
                case MSG_LOCAL_READY: {
                    mLogger.info(TAG, mProtocolPrefix + "Rtsp socket MSG_LOCAL_READY");
                    // The cast requires obj to be an Integer, which startServer supplies: the
                    // bound port, or a fixed value in magic mode.
                    mListener.onLocalReady(((Integer) msg.obj).intValue());
                    break;
                }
                case MSG_RECV_DATA: {
                    // Without a cipher this is the per-frame copy made in startReceive, not the
                    // shared read buffer that the next frame overwrites.
                    byte[] data = (byte[]) msg.obj;
                    mListener.onData(data);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The thread is started before getLooper is called because a HandlerThread has no looper until
     * it runs. The prefix tags each log line with rtsp: or rtcp:.
     */
    public NetSessionImpl(NetSessionListener listener, boolean isRtsp) {
        LogMessages.warnConcatBool("NetSessionImpl construct isRtsp ", isRtsp, mLogger, TAG);
        String prefix = "rtcp";
        if (isRtsp) {
            prefix = "rtsp";
        }
        mProtocolPrefix = prefix + ":";
        mHandlerThread = new HandlerThread("NetSessionImpl");
        mHandlerThread.start();
        mHandler = new MessageHandler(mHandlerThread.getLooper());
        mListener = listener;
        mEventReporter = EventReporter.getInstance();
        mIsRtsp = isRtsp;
        mMagicSession = MagicLinkManager.getInstance();
    }


    /**
     * 短网的接收，封装接口
     *
     * @param netSessionImpl 网络连接对象的引用
     * @param openSession    短网的session名称
     */
    static void startReceive(NetSessionImpl netSessionImpl, String openSession) {
        // Zero means no failure code to report; the magic path takes it from takeFrame and the
        // socket path sets 13 when decryption fails.
        int failNumber = 0;
        netSessionImpl.mLogger.info(TAG, netSessionImpl.mProtocolPrefix + "Begin receive Data:");
        // close clears this flag from another thread, ending the loop at its next check.
        netSessionImpl.mReceiving = true;
        byte[] lengthCache = new byte[FRAME_LENGTH_SIZE];
        // One buffer sized to the largest allowed frame is reused for every frame, so each frame
        // is copied out before it is posted.
        byte[] buff = new byte[MAX_SOCKET_BUFF_SIZE];
        if (TorriNiaSession.isMagic) {
            netSessionImpl.mLogger.debug(TAG, "NetSessionImpl startReceive magic.");
            // takeFrame receives in place of the socket loop below, and its return value becomes
            // the failure code reported at the end.
            failNumber = netSessionImpl.mMagicSession.takeFrame(netSessionImpl, openSession);
        } else {
            netSessionImpl.mLogger.debug(TAG, "NetSessionImpl startReceive original.");
            while (netSessionImpl.mReceiving && netSessionImpl.mInputStream != null) {
                // 1. 先读4字节的大包长度
                int ret;
                int headPos = 0;
                while (headPos < FRAME_LENGTH_SIZE) {
                    // Only the missing header bytes are requested: after a 1-byte read, the next
                    // call asks for 3 more at offset 1.
                    ret = netSessionImpl.readFromStream(headPos, FRAME_LENGTH_SIZE, lengthCache);
                    if (ret == -1) {
                        break;
                    }
                    headPos += ret;
                }
                // The 4-byte header may arrive over several reads. -1 at end of stream ends
                // receiving.
                if (headPos != FRAME_LENGTH_SIZE) {
                    netSessionImpl.mLogger.error(TAG, netSessionImpl.mProtocolPrefix + "Read fail: read expect "
                            + FRAME_LENGTH_SIZE + ", but read is " + headPos);
                    break;
                }
                // The header is big-endian: bytes 00 00 01 00 give a frame length of 256.
                int frameLength = bytesToInt(lengthCache);

                // 2. 读取大包内容
                if (frameLength > MAX_SOCKET_BUFF_SIZE) {
                    netSessionImpl.mLogger.error(TAG,
                            netSessionImpl.mProtocolPrefix + "Read fail: invalid frame length " + frameLength);
                    break;
                }
                int readPos = 0;
                // A zero length skips this loop and passes an empty frame on. For a 1000-byte
                // frame, a first read of 600 leads to a second call asking for 400 at offset 600.
                while (readPos < frameLength) {
                    ret = netSessionImpl.readFromStream(readPos, frameLength, buff);
                    if (ret == -1) {
                        // End of stream mid-frame also clears the flag, so the session stops
                        // rather than waiting for another header.
                        netSessionImpl.mReceiving = false;
                        break;
                    }
                    readPos += ret;
                }
                if (readPos == frameLength) {
                    byte[] frameBuff = new byte[frameLength];
                    System.arraycopy(buff, 0, frameBuff, 0, frameLength);

                    // 3. 解密大包内容
                    byte[] decryptBuff = netSessionImpl.decryptData(frameBuff);
                    // decryptData has already called onFail with isExit false; 13 is the code
                    // reported for this case at the end.
                    if (decryptBuff == null) {
                        failNumber = 13;
                        netSessionImpl.mLogger.error(TAG, "Receive data frames is null!");
                        break;
                    }
                    // Hands the plaintext to the handler thread, where it reaches onData.
                    netSessionImpl.sendMessage(MSG_RECV_DATA, decryptBuff);
                } else {
                    netSessionImpl.mLogger.error(TAG,
                            netSessionImpl.mProtocolPrefix + "IOException: " + "read is" + readPos
                                    + " expect is" + frameLength);
                    break;
                }
            }
        }
        // Every exit from receiving leads here, including one caused by close, and the listener
        // gets onFail with isExit true.
        netSessionImpl.mListener.onFail("Receive data fail.", true);

        // close streams
        if (TorriNiaSession.isMagic) {
            if (netSessionImpl.mIsRtsp) {
                if (failNumber != 0) {
                    netSessionImpl.mEventReporter.reportStatus(3, failNumber, 0);
                }
                EventReporter.flush();
            }
            return;
        }
        try {
            if (netSessionImpl.mInputStream != null) {
                netSessionImpl.mInputStream.close();
            }
            if (netSessionImpl.mOutputStream != null) {
                netSessionImpl.mOutputStream.close();
            }
            netSessionImpl.mLogger.info(TAG, netSessionImpl.mProtocolPrefix + "Close input stream, close output stream.");
        } catch (IOException except) {
            netSessionImpl.mLogger.error(TAG, netSessionImpl.mProtocolPrefix + "Disconnect:" + except.toString());
        }
        // Status code 3 with the failure code is reported only for RTSP sessions with a nonzero
        // code, but the reporter is flushed for every RTSP session.
        if (netSessionImpl.mIsRtsp) {
            if (failNumber != 0) {
                netSessionImpl.mEventReporter.reportStatus(3, failNumber, 0);
            }
            EventReporter.flush();
        }
    }

    /**
     * bytes to int
     *
     * @param bytes bytes
     * @return int
     */
    public static int bytesToInt(byte[] bytes) {
        // Builds a big-endian int from bytes 0 to 3, masking each so a negative byte cannot
        // sign-extend into higher bits: 00 00 01 00 gives 256 and FF FF FF FF gives -1. The array
        // needs at least four bytes.
        int addr = bytes[3] & 0xFF;
        addr |= ((bytes[2] << 8) & 0xFF00);
        addr |= ((bytes[1] << 16) & 0xFF0000);
        addr |= ((bytes[0] << 24) & 0xFF000000);
        return addr;
    }

    /**
     * bytes To Long
     *
     * @param bytes byte[]
     * @return size
     */
    public static long bytesToLong(byte[] bytes) {
        // Any array that is not exactly 8 bytes long yields 0, the same result as eight zero
        // bytes.
        if (bytes == null || bytes.length != 8) {
            return 0;
        }
        int pos = 0;
        ByteBuffer bb = ByteBuffer.wrap(bytes, pos, (bytes.length));
        bb.order(ByteOrder.BIG_ENDIAN);
        return bb.getLong();
    }

    /**
     * Close connected socket
     */
    private void closeConnectedSocket() {
        // A close failure is only logged, so the key wiping below still runs.
        try {
            if (mConnectedSocket != null) {
                mConnectedSocket.close();
            }
        } catch (IOException except) {
            mLogger.error(TAG, mProtocolPrefix + "Close connnectted socket:" + except.toString());
        }
        byte[] zeroInit;
        // Overwrites the key array in place with zeros so the key does not stay in memory after
        // the session; an empty key has nothing to clear.
        if (mCipherKey != null) {
            zeroInit = new byte[mCipherKey.length];
        } else {
            zeroInit = new byte[0];
        }
        if (mCipherKey != null && mCipherKey.length > 0) {
            System.arraycopy(zeroInit, 0, mCipherKey, 0, mCipherKey.length);
        }
    }

    /**
     * Close socket
     */
    private void closeAllSockets() {
        try {
            // Closing the server socket makes a pending accept throw, and closing the client
            // socket makes a pending read fail, so the startServer thread can finish.
            if (mServerSocket != null) {
                mServerSocket.close();
            }
            if (mClientSocket != null) {
                mClientSocket.close();
            }
            mLogger.info(TAG, mProtocolPrefix + "Close server socket, close client socket.");
        } catch (IOException except) {
            mLogger.error(TAG, mProtocolPrefix + "Close server socket:" + except.toString());
        }
        byte[] zeroInit;
        // Same in-place zeroing of the key as in closeConnectedSocket.
        if (mCipherKey != null) {
            zeroInit = new byte[mCipherKey.length];
        } else {
            zeroInit = new byte[0];
        }
        if (mCipherKey != null && mCipherKey.length > 0) {
            System.arraycopy(zeroInit, 0, mCipherKey, 0, mCipherKey.length);
        }
    }

    /**
     * Reads into buff at offset readPos, asking for at most frameLength minus readPos bytes.
     * Returns the count actually read, which may be fewer, or -1 for end of stream, a bad position
     * or length, or any I/O error, so callers treat -1 as the end of the session.
     */
    private int readFromStream(int readPos, int frameLength, byte[] buff) {
        try {
            if (readPos >= frameLength) {
                mLogger.error(TAG, mProtocolPrefix + "Read stream position is invalid.");
                return -1;
            }
            int readLen = frameLength - readPos;
            // buff is MAX_SOCKET_BUFF_SIZE long, so a longer request could overrun it.
            if (readLen > MAX_SOCKET_BUFF_SIZE) {
                mLogger.error(TAG, mProtocolPrefix + "Read fail: invalid frame length " + readLen);
                return -1;
            }
            return mInputStream.read(buff, readPos, readLen);
        } catch (SocketException except) {
            mLogger.error(TAG, mProtocolPrefix + "Receive data error, socket closed, SocketException: "
                    + except.toString());
            return -1;
        } catch (IOException except) {
            mLogger.error(TAG, mProtocolPrefix + "IOException: " + except.toString());
            return -1;
        }
    }

    /**
     * 解密接口，短网不需要解密
     *
     * @param frameBuff 密文输入
     * @return 明文输出
     */
    public final byte[] decryptData(byte[] frameBuff) {
        // Returns the input array itself when no cipher type is set, no key is held or magic mode
        // is on.
        if (mCipherType <= 0 || mCipherKey == null || TorriNiaSession.isMagic) {
            return frameBuff;
        }
        long begin = System.currentTimeMillis();
        byte[] result = HwReflectUtil.decryptAes(mCipherType, frameBuff, mCipherKey);
        long end = System.currentTimeMillis();
        // An empty result also counts as failure; the null return makes startReceive stop with
        // code 13.
        if (result == null || result.length == 0) {
            mLogger.error(TAG, mProtocolPrefix + "Decrypt fail, result " + (result == null));
            mListener.onFail("decrypt fail", false);
            return null;
        }

        long timeCost = end - begin;
        // Only calls slower than HIGH_LATENCY are logged, with lengths before and after.
        if (timeCost > HIGH_LATENCY) {
            LogMessages.warnAppendInt(new StringBuilder(mProtocolPrefix + "Decrypt time cost:" + timeCost
                    + ", before len:" + frameBuff.length + ", after len:"), result.length, mLogger, TAG);
        }
        return result;
    }

    /**
     * 加密并发送数据，短网不需要加密。
     *
     * @param frameBuffer 明文输入
     * @return 是否发送成功
     */
    public final boolean encryptAndSend(byte[] frameBuffer) {
        byte[] encryptBuffer = frameBuffer;
        // Ciphering is skipped under the same conditions as in decryptData, and then the plaintext
        // is sent as is.
        if (mCipherType > 0 && mCipherKey != null && !TorriNiaSession.isMagic) {
            long begin = System.currentTimeMillis();
            encryptBuffer = HwReflectUtil.encryptAes(mCipherType, frameBuffer, mCipherKey);
            // An empty ciphertext means encryption failed, and nothing is sent.
            if (encryptBuffer.length == 0) {
                mLogger.error(TAG, mProtocolPrefix + "Encrypt fail, result false");
                return false;
            }
            long timeCost = System.currentTimeMillis() - begin;
            if (timeCost > HIGH_LATENCY) {
                LogMessages.warnAppendInt(new StringBuilder(mProtocolPrefix + "Encrypt time cost:" + timeCost
                        + ", before len:" + frameBuffer.length + ", after len:"), encryptBuffer.length, mLogger, TAG);
            }
        }

        try {
            // Magic mode needs no output stream because MagicLinkManager sends the frame.
            if (mOutputStream == null && !TorriNiaSession.isMagic) {
                mLogger.error(TAG, mProtocolPrefix + "Output stream is null, can't send data usingPort "
                        + mUsingPort);
                return false;
            }
            // The lock keeps each header next to its own body when several threads send at once.
            // The length is that of the ciphered body, which is what the receiver reads.
            synchronized (mLock) {
                // Add header (4 byte indicate for frame length)
                byte[] lengthBuff = CastUtils.intToBytes(encryptBuffer.length);
                if (TorriNiaSession.isMagic) {
                    mLogger.debug(TAG, "NetSessionImpl sending data magic.");
                    mMagicSession.sendDataGroup(MagicLinkManager.rtspSessionName, lengthBuff, encryptBuffer);
                } else {
                    mLogger.debug(TAG, "NetSessionImpl sending data original.");
                    if (mOutputStream != null) {
                        // Same framing that startReceive parses: length header first, then body.
                        mOutputStream.write(lengthBuff);
                        mOutputStream.flush();
                        mOutputStream.write(encryptBuffer);
                        mOutputStream.flush();
                    }
                }
            }
            return true;
        } catch (SocketException except) {
            mLogger.error(TAG, mProtocolPrefix + "Send date error, socket closed, SocketException: " + except
                    .toString());
            return false;
        } catch (IOException except) {
            mLogger.error(TAG, mProtocolPrefix + "Send data fail" + except.toString());
            return false;
        }
    }

    /**
     * Posts the connected event with no object; magic mode uses it because there is no client
     * socket to attach.
     */
    public final void notifyConnected() {
        if (mHandler == null) {
            mLogger.error(TAG, "sendMessage mHandler is null");
            return;
        }
        mHandler.sendEmptyMessage(MSG_SOCKET_CONNECTED);
    }

    /**
     * The message reaches the handler on mHandlerThread with obj attached; MSG_RECV_DATA needs a
     * byte[] and MSG_LOCAL_READY an Integer, or the casts there fail.
     */
    public final void sendMessage(int msgId, Object obj) {
        Handler handler = mHandler;
        handler.obtainMessage(msgId, obj).sendToTarget();
    }

    /**
     * A value of 0 or less turns ciphering off in both directions; the key itself comes from
     * startServer.
     */
    public final void setCipherType(int cipherType) {
        mCipherType = cipherType;
    }

    /**
     * 启动服务，设置参数 accept 服务端
     *
     * @param localIp    本地地址
     * @param remoteIp   远端地址
     * @param cipherKey  密钥
     * @param openSession 短网服务名称
     * @param deviceId 需要连接短网的deviceId
     */
    public final int startServer(final String localIp, final String remoteIp, final byte[] cipherKey,
                                 final String openSession, final String deviceId) {
        // Outside magic mode cipherKey must be non-null; the clone means that zeroing on close
        // leaves the caller's array untouched.
        if (!TorriNiaSession.isMagic) {
            mLogger.info(TAG,
                    mProtocolPrefix + "Start server with local " + HwReflectUtil.maskIpAddress(localIp) + ",remote "
                            + HwReflectUtil.maskIpAddress(remoteIp));
            // 原始RTSP链路，拷贝加密密钥
            this.mCipherKey = cipherKey.clone();
            mLogger.info(TAG, "Clone.");
        }
        try {
            if (!TorriNiaSession.isMagic) {
                // localIp must be a dotted IPv4 address matching IP_PATTERN; otherwise -1 is
                // returned before any socket exists.
                if (localIp != null && !TextUtils.isEmpty(localIp) && (IP_PATTERN.matcher(localIp).find())) {
                    mServerSocket = new ServerSocket();
                } else {
                    mLogger.error(TAG, mProtocolPrefix + "Server socket start with invalid local parameter.");
                    return -1;
                }
                // Port 0 lets the system choose a free port, which is read back into mUsingPort.
                mServerSocket.bind(new InetSocketAddress(localIp, 0));//这里的mServerSocket是 ServerSocket
                mUsingPort = mServerSocket.getLocalPort();
            }
            // The port reaches the listener later through onLocalReady, possibly before this
            // method returns.
            sendMessage(MSG_LOCAL_READY, TorriNiaSession.isMagic ? 99999 : mUsingPort);
        } catch (IOException except) {
            mLogger.error(TAG,
                    mProtocolPrefix + "Server socket bind local " + HwReflectUtil.maskIpAddress(localIp)
                            + ",remote " + HwReflectUtil.maskIpAddress(remoteIp) + ",port " + mUsingPort
                            + " is invalid.");
            // A bind failure closes everything, tells the listener onClosed(false), reports status
            // code 9 and returns -1.
            closeAllSockets();
            mListener.onClosed(false);
            mEventReporter.reportStatus(3, 9, 0);
            return -1;
        }

        // Accepting and receiving run on a new thread, so startServer returns the port without
        // waiting for the peer.
        new Thread() {
            @Override
            public final void run() {
                if (mServerSocket == null && !TorriNiaSession.isMagic) {
                    mLogger.error(TAG, mProtocolPrefix + "Sever socket is null.");
                    mListener.onClosed(false);
                    return;
                }

                try {
                    if (mIsRtsp) {
                        mEventReporter.setTag("castplus rtsp");
                    }
                    if (TorriNiaSession.isMagic) {
                        mLogger.error(TAG, "NetSessionImpl connect via magic.");
                        // A connect result of -2 ends the thread without any listener callback.
                        if (mMagicSession.connect(openSession, deviceId, TorriNiaSession.lastMagicDeviceId) == -2) {
                            String realSession = openSession.substring(33);
                            mLogger.error(TAG, "openSession " + realSession + " is not opened in this time then return.");
                            return;
                        }
                    } else {
                        mLogger.error(TAG, "NetSessionImpl connect original.");
                        // Only one connection is accepted; a peer whose address string differs
                        // from remoteIp, ignoring case, is rejected with status code 10.
                        mClientSocket = mServerSocket.accept();
                        if (!mClientSocket.getInetAddress().getHostAddress().equalsIgnoreCase(remoteIp)) {
                            mLogger.error(TAG, mProtocolPrefix + "Accept result is not expected remote peer.");
                            closeAllSockets();
                            mListener.onClosed(false);
                            mEventReporter.reportStatus(3, 10, 0);
                            return;
                        }
                        mClientSocket.setTrafficClass(0x10);
                        // Disabling Nagle's algorithm sends small frames at once, and keep-alive
                        // probes detect a dead peer.
                        mClientSocket.setTcpNoDelay(true);
                        mClientSocket.setKeepAlive(true);
                        // The streams exist before the connected message is posted, so
                        // encryptAndSend can write as soon as onConnected fires.
                        mOutputStream = new BufferedOutputStream(mClientSocket.getOutputStream());
                        mInputStream = new BufferedInputStream(mClientSocket.getInputStream());
                    }
                    if (TorriNiaSession.isMagic) {
                        notifyConnected();
                    } else {
                        sendMessage(MSG_SOCKET_CONNECTED, mClientSocket);
                    }
                    // startReceive blocks this thread until the session ends.
                    startReceive(NetSessionImpl.this, openSession);
                } catch (IOException except) {
                    mLogger.error(TAG,
                            mProtocolPrefix + "Server socket accept is invalid ,local "
                                    + HwReflectUtil.maskIpAddress(localIp) + ",remote "
                                    + HwReflectUtil.maskIpAddress(remoteIp) + ",usingPort " + mUsingPort);
                    closeAllSockets();
                    mListener.onClosed(false);
                }
            }
        }.start();
        // In magic mode this method does not set the port field.
        return mUsingPort;
    }

    /**
     * close sockets and quit the message thread
     */
    public final void close() {
        // Clearing mReceiving and then closing the sockets makes a blocked read in startReceive
        // return -1 and the loop end. quitSafely still delivers messages already due before the
        // thread stops, and onClosed(true) follows.
        mLogger.info(TAG, mProtocolPrefix + "Closing socket.");
        mReceiving = false;
        closeAllSockets();
        closeConnectedSocket();
        if (mHandlerThread != null) {
            LogMessages.warnConcatBool("Msg thread quit returns : ", mHandlerThread.quitSafely(), mLogger, TAG);
            mListener.onClosed(true);
        }
    }

    private static final String TAG = "TorriNia-RTSP-Net";

    private static final int MSG_SOCKET_CONNECTED = 1;

    private static final int MSG_RECV_DATA = 2;

    private static final int MSG_LOCAL_READY = 4;

    private static final int HIGH_LATENCY = 2; // milliseconds

    // size of the frame length header
    private static final int FRAME_LENGTH_SIZE = 4;

    /**
     * Upper bound on a frame's length and the size of the reusable receive buffer.
     */
    private static final int MAX_SOCKET_BUFF_SIZE = 65000;

    private static final Pattern IP_PATTERN = Pattern.compile(
            "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");

    private final Object mLock = new Object();

    private String mProtocolPrefix = "";

    private Logger mLogger = Logger.getInstance();

    private EventReporter mEventReporter;

    private boolean mIsRtsp = false;

    private NetSessionListener mListener = null;

    /**
     * -1 until startServer binds a socket; startServer returns this value.
     */
    private int mUsingPort = -1;

    private ServerSocket mServerSocket = null;

    private Socket mClientSocket = null;

    /**
     * Set only after a peer is accepted; while null, the receive loop does not run.
     */
    private InputStream mInputStream;

    /**
     * Set together with mInputStream; while null outside magic mode, encryptAndSend refuses to
     * send.
     */
    private BufferedOutputStream mOutputStream;

    private Socket mConnectedSocket = null;

    private Handler mHandler;

    private HandlerThread mHandlerThread;

    private byte[] mCipherKey = new byte[0];

    private int mCipherType = 0;

    /**
     * volatile because close writes it from another thread while the receive thread reads it.
     */
    private volatile boolean mReceiving;

    private MagicLinkManager mMagicSession;
}
