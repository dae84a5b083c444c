package app.flags;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.keys.HwReflectUtil;
import app.logging.LogMessages;
import app.magiclink.MagicLinkManager;
import app.torrinia.reporter.EventReporter;
import app.rtcp.RtspSessionController;

import zenravik.util.Logger;

import torrinia.netsession.NetSessionImpl;
import torrinia.netsession.NetSessionListener;

import java.nio.charset.StandardCharsets;

/**
 * Passes NetSessionImpl callbacks on to the RTSP listener and runs the keep-alive, keep-alive
 * timeout and negotiation timers on its own HandlerThread. Message ids 5, 6 and 7 used below are
 * KEEP_ALIVE, KEEP_ALIVE_TIMEOUT and NO_NEGO_TIME.
 */
public final class RtspController implements NetSessionListener {
    private static final String RTSP_NET_MANAGER = "TorriNia-RTSP-NetM";

    /**
     * Logger
     */
    private static Logger logger = Logger.getInstance();

    /********************Handler service message id *****************************************************************/
    /**
     * Send keep alive message
     */
    private static final int KEEP_ALIVE = 5;

    /**
     * Keep alive timeout
     */
    private static final int KEEP_ALIVE_TIMEOUT = 6;

    /**
     * Negotiation timeout, sent 10s after negotiation starts.
     */
    private static final int NO_NEGO_TIME = 7;
    /*******************************************************************************************************************/

    /**
     * Debug switch that closes the keep alive heart beat.
     */
    private static final boolean KEEP_ALIVE_CLOSED =
            HwReflectUtil.getSystemBoolean("debug.torrinia.rtsp.closeka", false);
    /**
     * Rtsp controller listener.
     */
    private RtspSessionHandler listener;
    /**
     * HandlerThread msgThread
     */
    private HandlerThread msgThread;
    /**
     * NetSessionImpl transport
     */
    private NetSessionImpl transport = new NetSessionImpl(this, true);
    /**
     * Handler handler
     */
    private Handler handler;
    /**
     * Keep alive interval, in MS.
     */
    private int keepAliveInterval = 60000;
    /**
     * Keep alive timeout
     */
    private int keepAliveTimeout = 120000;
    /**
     * Is socket session open ?
     */
    private boolean sessionOpen = true;

    /**
     * Every callback casts the listener to RtspSessionController, so any other RtspSessionHandler
     * implementation fails with ClassCastException on the first event.
     */
    public RtspController(RtspSessionHandler rtspListener) {
        this.listener = rtspListener;
        logger.info(RTSP_NET_MANAGER, "Set rtsp controller listener.");
        this.msgThread = new HandlerThread("RtspNetSender");
        // The thread must be started before getLooper(), which otherwise returns null and leaves
        // the handler without a looper.
        this.msgThread.start();
        this.handler = new KeepAliveHandler(this.msgThread.getLooper());
    }

    /**
     * Callback on session error.
     * @param tag error tag.
     * @param isFromRemote error flag.
     */
    @Override
    public final void onFail(String tag, boolean isFromRemote) {
        // Errors are reported to the listener as the peer being gone, with the same remote flag.
        logger.error(RTSP_NET_MANAGER, "On receive error " + tag + " flag " + isFromRemote);
        ((RtspSessionController) this.listener).onPeerGone(isFromRemote);
    }

    /**
     * Data callback.
     * @param bytes incoming data
     */
    @Override
    public final void onData(byte[] bytes) {
        String str = new String(bytes, StandardCharsets.UTF_8);
        logger.info(RTSP_NET_MANAGER,
                "On data " + (str.startsWith("RTSP/") ? "Response..." : "Request...") + System.lineSeparator());
        // Unparsable data is dropped without refreshing the keep-alive timeout, so only
        // well-formed messages keep the session alive.
        RtspMessage response = RtspMessage.parseMessage(str);
        if (response == null) {
            logger.error(RTSP_NET_MANAGER, "On data invalid msg.");
            return;
        }
        this.handler.removeMessages(KEEP_ALIVE_TIMEOUT);
        // Any received message restarts the timeout. With the defaults, 120000 ms without valid
        // incoming data reports the peer as gone.
        this.handler.sendEmptyMessageDelayed(KEEP_ALIVE_TIMEOUT, this.keepAliveTimeout);
        logger.info(RTSP_NET_MANAGER, "Refresh keep alive timeout message.");
        // Responses begin with the status line "RTSP/..."; anything else is treated as a request.
        if (str.startsWith("RTSP/")) {
            ((RtspSessionController) this.listener).onResponse(response);
        } else {
            ((RtspSessionController) this.listener).onRequest(response);
        }
    }

    /**
     * Local ready callback.
     * @param handshakePort local port for handshake.
     */
    @Override
    public final void onLocalReady(int handshakePort) {
        logger.info(RTSP_NET_MANAGER, "On local ready.");
        ((RtspSessionController) this.listener).setPort(handshakePort);
    }

    /**
     * On socket closed.
     * @param remote parameter.
     */
    @Override
    public final void onClosed(boolean remote) {
        LogMessages.infoConcatBool("On closed, flag ", remote, logger, RTSP_NET_MANAGER);
        ((RtspSessionController) this.listener).onPeerGone(remote);
    }

    /**
     * On socket connected callback.
     */
    @Override
    public final void onConnected() {
        ((RtspSessionController) this.listener).onPeerReady();
        EventReporter.getInstance().reportEvent(2, 3);
    }

    /**
     * Enable or disable negotiation timeout.
     * @param enable is enable.
     */
    public final void setNegotiationTimer(boolean enable) {
        if (enable) {
            this.handler.removeMessages(NO_NEGO_TIME);
        } else {
            this.handler.sendEmptyMessageDelayed(NO_NEGO_TIME, 10000L);
        }
    }

    /**
     * Close socket, stop thread.
     */
    public final void closeSocket() {
        logger.info(RTSP_NET_MANAGER, "Close socket.");
        // Closing the transport is guarded so that repeated calls close it only once.
        if (this.sessionOpen) {
            this.transport.close();
            this.sessionOpen = false;
        }
        logger.info(RTSP_NET_MANAGER, "Removing message and stop thread is " + (this.msgThread != null));
        if (this.msgThread != null) {
            // Pending timers are removed before the looper quits, so no timeout fires after a
            // deliberate close.
            this.handler.removeMessages(KEEP_ALIVE);
            this.handler.removeMessages(KEEP_ALIVE_TIMEOUT);
            this.handler.removeMessages(NO_NEGO_TIME);
            // After quitSafely this handler no longer delivers messages, and startServer does not
            // restart the thread, so timers on this instance stay inert.
            LogMessages.infoConcatBool("Msg Thread quit return : ", this.msgThread.quitSafely(), logger,
                    RTSP_NET_MANAGER);
        }
    }

    /**
     * Delete send keep alive event.
     */
    public final void cancelKeepAlive() {
        // Stops both the next keep-alive send and the pending timeout.
        this.handler.removeMessages(KEEP_ALIVE);
        this.handler.removeMessages(KEEP_ALIVE_TIMEOUT);
    }

    /**
     * Send keep alive event, timed by config.
     */
    public final void scheduleKeepAlive() {
        // Pending messages are not cleared here, so a second call without cancelKeepAlive first
        // queues a second pair.
        this.handler.sendEmptyMessageDelayed(KEEP_ALIVE, this.keepAliveInterval);
        this.handler.sendEmptyMessageDelayed(KEEP_ALIVE_TIMEOUT, this.keepAliveTimeout);
        logger.info(RTSP_NET_MANAGER, "Schedule keep alive message.");
    }

    /**
     * Send request toward target.
     * @param request request message to send to peer.
     * @return send result.
     */
    public final boolean sendRequest(String request) {
        // Null or empty requests return false without touching the timers.
        if (TextUtils.isEmpty(request)) {
            logger.error(RTSP_NET_MANAGER, "Request string is null.");
            return false;
        }
        byte[] encode = request.getBytes(StandardCharsets.UTF_8);
        if (!this.sessionOpen) {
            logger.error(RTSP_NET_MANAGER, "Send rtsp request, session is null.");
            return false;
        }

        // Each send pushes the next keep-alive back by a full interval, so keep-alives go out only
        // when the link is idle. Sending does not refresh the timeout; only incoming data does.
        this.handler.removeMessages(KEEP_ALIVE);
        this.handler.sendEmptyMessageDelayed(KEEP_ALIVE, this.keepAliveInterval);
        logger.info(RTSP_NET_MANAGER, "Refresh keep alive message.");
        logger.info(RTSP_NET_MANAGER, "Send rtsp request... " + encode.length + System.lineSeparator());
        // Returns the transport's send result; the keep-alive has already been rescheduled even if
        // that send fails.
        return this.transport.encryptAndSend(encode);
    }

    /**
     * Set keep alive timeout for cast stream.
     */
    public final void setCastKeepAliveIntervals() {
        // The cast settings halve the defaults (60000/120000 ms) and keep timeout equal to two
        // intervals. Messages already queued keep their old delays.
        this.keepAliveInterval = 30000;
        this.keepAliveTimeout = 60000;
        LogMessages.debugAppendInt(new StringBuilder("Set cast keep alive interval ").append(this.keepAliveInterval)
                .append(" timeout "), this.keepAliveTimeout, logger, RTSP_NET_MANAGER);
    }

    /**
     * Set cipher algorithm supported by remote rtsp
     * @param supportCipher Cipher algorithm supported by remote side
     */
    public final void setNegotiatedAlgorithm(int supportCipher) {
        // A cipher set while closed would be lost, so the call is refused.
        if (!this.sessionOpen) {
            logger.error(RTSP_NET_MANAGER, "Set negotiated algorithm id fail, session is closed.");
            return;
        }
        LogMessages.infoConcatInt("Setting negotiated algorithm id ", supportCipher, logger, RTSP_NET_MANAGER);
        this.transport.setCipherType(supportCipher);
    }

    /**
     * Start rtsp server service.
     * @param peerAddress remote peer address.
     * @param localAddress local address.
     * @param mutualKey interest key.
     * @return local start port
     */
    public final int startServer(String peerAddress, String localAddress, byte[] mutualKey) {
        // The flag is set before the transport starts so that sendRequest and
        // setNegotiatedAlgorithm accept calls during startup.
        this.sessionOpen = true;
        logger.info(RTSP_NET_MANAGER, "Start with remote port 0");
        String sessionName = MagicLinkManager.rtspSessionName;
        int port = this.transport.startServer(peerAddress, localAddress, mutualKey, sessionName, sessionName);
        LogMessages.infoConcatInt("Rtsp server port: ", port, logger, RTSP_NET_MANAGER);
        return port;
    }

    /**
     * Handles keep alive, keep alive timeout and negotiation timeout messages.
     */
    private final class KeepAliveHandler extends Handler {
        KeepAliveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            LogMessages.debugAppendInt(new StringBuilder("Handle message id: "), msg.what, logger,
                    RTSP_NET_MANAGER);
            switch (msg.what) {
                case KEEP_ALIVE:
                    // With the debug switch set, nothing is sent and the keep-alive is not queued
                    // again.
                    if (RtspController.KEEP_ALIVE_CLOSED) {
                        logger.error(RTSP_NET_MANAGER, "Need send KA, but keep alive is closed.");
                        return;
                    }
                    ((RtspSessionController) RtspController.this.listener).sendKeepAlive();
                    break;
                case KEEP_ALIVE_TIMEOUT:
                    // With the debug switch set, a timeout is only logged and the session is kept.
                    logger.error(RTSP_NET_MANAGER, "KA timeout, notify error is " + !RtspController.KEEP_ALIVE_CLOSED);
                    if (!RtspController.KEEP_ALIVE_CLOSED) {
                        ((RtspSessionController) RtspController.this.listener).onPeerGone(false);
                    }
                    // Drops any pending keep-alive so none is sent after the timeout has been
                    // handled.
                    RtspController.this.handler.removeMessages(KEEP_ALIVE);
                    break;
                case NO_NEGO_TIME:
                    logger.error(RTSP_NET_MANAGER, "Negotiation process timeout.");
                    ((RtspSessionController) RtspController.this.listener).onPeerGone(false);
                    break;
            }
        }
    }
}
