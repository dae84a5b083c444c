/*
 * Sets up one media connection for a single stream and pumps its queue into it. setupInSource
 * binds a listening socket on an ephemeral port, or returns 10000 in session mode, then starts a
 * ConnectThread that runs acceptConnection. acceptConnection either connects the session or
 * accepts one client, checks its address, tunes the socket and opens outputStream, reporting
 * through the listener. startSend in the base class leads through startSenderThread and
 * SenderRunnable to sendLoop, which writes frames until started is cleared or a write fails.
 * stopSend clears started and closes every stream and socket.
 */
package torrinia.sender;

import zenravik.util.CastUtils;
import zenravik.util.Logger;
import app.torrinia.reporter.CastPlusReportUtil;
import app.torrinia.reporter.ProcessReportUtil;
import app.logging.LogMessages;
import app.magiclink.MagicLinkManager;
import com.hihonor.android.zenravik.torrinia.TorriNiaSession;
import torrinia.bitrate.MediaPacket;
import torrinia.bitrate.SenderQueue;
import torrinia.bitrate.SenderQueueConfig;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.IllegalBlockingModeException;

/**
 * Sends one stream either over a single accepted TCP socket or, when TorriNiaSession.isMagic is
 * set, over the shared session.
 */
public final class TcpSender extends TorriNiaSender {
    private static final Logger LOG = Logger.getInstance();

    /**
     * Accepted client socket, set by acceptConnection and closed by stopSend.
     */
    private Socket socket;

    private ServerSocket serverSocket;

    /**
     * Null until a client is accepted and set up; sendLoop drops packets while it is null.
     */
    private BufferedOutputStream outputStream;

    public TcpSender(SenderQueueConfig senderQueue, boolean useSession) {
        super(senderQueue, useSession);
        LOG.info("TorriNia-M-SenderTCP", "TorriNiaTcpSender Constructor out");
    }

    /**
     * Each resource is closed in its own try so one failure does not leave the others open.
     * Closing serverSocket while acceptConnection waits in accept makes accept throw, which makes
     * that thread report onFailed and call stopSend a second time.
     */
    @Override
    public final void stopSend() {
        LOG.info("TorriNia-M-SenderTCP", "stopSend in");
        started = false;

        try {
            if (outputStream != null) {
                outputStream.close();
            } else {
                LOG.error("TorriNia-M-SenderTCP", "ERROR : stopSend BufferedOutputStream is null");
            }
        } catch (IOException e) {
            LogMessages.errorIoException(e, new StringBuilder("ERROR : stopSend IOException : "),
                    LOG,
                    "TorriNia-M-SenderTCP");
        }

        try {
            if (serverSocket != null) {
                serverSocket.close();
            } else {
                LOG.error("TorriNia-M-SenderTCP", "ERROR : stopSend serverSocket is null");
            }
        } catch (IOException e) {
            LogMessages.errorIoException(e, new StringBuilder("ERROR : stopSend IOException : "),
                    LOG,
                    "TorriNia-M-SenderTCP");
        }

        try {
            if (socket != null) {
                socket.close();
            } else {
                LOG.error("TorriNia-M-SenderTCP", "ERROR : stopSend socket is null");
            }
        } catch (IOException e) {
            LogMessages.errorIoException(e, new StringBuilder("ERROR : stopSend IOException : "),
                    LOG,
                    "TorriNia-M-SenderTCP");
        }
    }

    /**
     * Reads the address of the socket field, so it only makes sense after accept has set it; a
     * null remote address fails the check.
     */
    private boolean judgeRemoteIp(String streamSinkIp) {
        LOG.error("TorriNia-M-SenderTCP", "judgeRemoteIp in");
        String remoteIp = CastUtils.getRemoteIp(socket);
        if (remoteIp != null && remoteIp.equals(streamSinkIp)) {
            LOG.error("TorriNia-M-SenderTCP", "judgeRemoteIp out, return true");
            return true;
        } else {
            LOG.error("TorriNia-M-SenderTCP", "ERROR : judgeRemoteIp out, return false");
            return false;
        }
    }

    @Override
    protected final void startSenderThread(int streamType) {
        LOG.info("TorriNia-M-SenderTCP", "startSenderThread create");
        new Thread(new SenderRunnable(this, streamType, 0),
                "TorriNiaTcpSender").start();
    }

    /**
     * Runs on the ConnectThread. In session mode a connect result of -2 is only logged, so neither
     * onConnected nor onFailed is sent, and any other result reports onConnected. Otherwise it
     * blocks in accept for one client; an address mismatch or any of the caught exceptions reports
     * onFailed and tears down through stopSend.
     */
    static void acceptConnection(TcpSender sender, String streamSinkIp) {
        try {
            SenderListener listener;
            if (TorriNiaSession.isMagic) {
                ProcessReportUtil.getDfxEntry().setMediaConnectStartTime(System.currentTimeMillis());
                if (sender.session.connect( MagicLinkManager.tcpSessionName,
                        MagicLinkManager.tcpSessionName,
                        TorriNiaSession.lastMagicDeviceId )
                        == -2) {
                    LOG.error("TorriNia-M-SenderTCP",
                            "openSession TCP is not opened in this time then return.");
                } else {
                    sender.listener.onConnected(sender.streamType);
                    LOG.info("TorriNia-M-SenderTCP", "magiclink TCP connect success ");
                }
            } else {
                listener = sender.listener;
                sender.serverSocket.getLocalPort();
                listener.onAccepting();
                sender.socket = sender.serverSocket.accept();
                if (!sender.judgeRemoteIp(streamSinkIp)) {
                    LOG.error("TorriNia-M-SenderTCP",
                            "ERROR : ServerSocket.accept, but judgeRemoteIp return false!");
                    sender.listener.onFailed(sender.streamType);
                    sender.stopSend();
                } else {
                    LOG.info("TorriNia-M-SenderTCP", "ServerSocket accept client");
                    // The socket gets a 512 KiB send buffer, a 1 MiB receive buffer, no Nagle
                    // delay and keep-alive; outputStream is made last, just before onConnected, so
                    // sendLoop only writes to a tuned socket.
                    sender.socket.setSendBufferSize(512 * 1024);
                    sender.socket.setReceiveBufferSize(1024 * 1024);
                    LOG.info("TorriNia-M-SenderTCP",
                            "TCP SendBufferSize is : " + sender.socket.getSendBufferSize());
                    sender.socket.setTrafficClass(0xbc);
                    sender.socket.setTcpNoDelay(true);
                    sender.socket.setKeepAlive(true);
                    sender.outputStream = new BufferedOutputStream(sender.socket.getOutputStream());
                    sender.listener.onConnected(sender.streamType);
                }
            }
        } catch (IOException | SecurityException
                | IllegalArgumentException | IllegalBlockingModeException e) {
            LOG.error("TorriNia-M-SenderTCP", "ERROR : setupInSource IOException : " + e.toString());
            sender.listener.onFailed(sender.streamType);
            sender.stopSend();
        }
    }

    @Override
    public final int setupInSource( String localIp, int port, String sinkIp ) {
        // The port argument is unused: the server socket binds port 0, and the port it gets is
        // returned.
        int localPort = -1;
        try {
            LOG.info("TorriNia-M-SenderTCP", "start serverSocket in");

            if (TorriNiaSession.isMagic) { // magiclink session uses a fixed port, no server socket
                LOG.info("TorriNia-M-SenderTCP", "for new screen share");
                localPort = 10000;
            } else {
                serverSocket = new ServerSocket();
                serverSocket.bind(new InetSocketAddress(localIp, 0));
                localPort = serverSocket.getLocalPort();
                LOG.info("TorriNia-M-SenderTCP",
                        "setupInSource, ServerSocket start bind port,media tcp server port: " + localPort);
            }
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            // On failure -1 is returned and no ConnectThread starts, so no listener callback
            // follows.
            LOG.error("TorriNia-M-SenderTCP", "ERROR : ServerSocket Exception : " + e.toString());
            return localPort;
        }

        // The accept runs on its own thread, so the port is returned before any client has
        // connected.
        new ConnectThread(this, sinkIp).start();
        return localPort;
    }

    /**
     * Runs on the thread from startSenderThread. It raises its thread priority, then takes packets
     * until started is cleared or a write throws, and a null packet just loops back to recheck
     * started. On the plain socket a frame is a 4-byte length followed by the payload; in session
     * mode this method adds no length prefix before handing data to the session.
     */
    public static void sendLoop(TcpSender sender, int streamType) {
        try {
            android.os.Process.setThreadPriority(-15);
        } catch (IllegalArgumentException | SecurityException e) {
            LOG.error("TorriNia-M-SenderTCP", "ERROR : setThreadPriority Exception : " + e.toString());
        }

        boolean running = true;
        while (sender.started) {
            if (!running) {
                break;
            }

            MediaPacket packet = ((SenderQueue) sender.senderQueue).takePacket();
            if (packet == null) {
                continue;
            }

            byte[] payload = packet.getPayload();
            try {
                int frameLength = payload.length;
                LOG.debug("TorriNia-M-SenderTCP",
                        "[Video] TCP send frame, SequenceNumber = " + packet.getType() +
                        ", frameLength is : " + frameLength);
                // Header for the plain socket path; it is rebuilt below when the payload is
                // wrapped.
                byte[] headLengthData = CastUtils.intToBytes(frameLength);
                // For these two types the 4-byte length is put inside the payload as well, and the
                // packet is updated. A 100-byte frame becomes 104 bytes, with the header in bytes
                // 0 to 3, and the plain socket's length before it then says 104.
                if (streamType == 1001 || streamType == 1002) {
                    byte[] newPayload = new byte[payload.length + 4];
                    System.arraycopy(headLengthData, 0, newPayload, 0, 4);
                    System.arraycopy(payload, 0, newPayload, 4, payload.length);
                    packet.setPayload(newPayload);
                    payload = newPayload;
                    headLengthData = CastUtils.intToBytes(payload.length);
                }

                // With useSession the whole packet, already holding any wrapped payload, goes to
                // the session; otherwise only its type and payload bytes are sent.
                if (TorriNiaSession.isMagic) {
                    LOG.debug("TorriNia-M-SenderTCP", "TorriniaTcpSender send data magic.");
                    if (sender.useSession) {
                        sender.session.sendDataSingleMessage(MagicLinkManager.tcpSessionName, packet);
                    } else {
                        sender.session.sendDataSingleWithType(MagicLinkManager.tcpSessionName,
                                packet.getType(), payload);
                    }
                } else {
                    // Before acceptConnection has opened the stream, a frame is dropped without
                    // error.
                    if (sender.outputStream != null) {
                        sender.outputStream.write(headLengthData);
                        sender.outputStream.write(payload);
                        sender.outputStream.flush();
                    }
                }

                // frameLength is the size before any wrapping, so for types 1001 and 1002 this log
                // shows 4 bytes fewer than were sent.
                LOG.debug("TorriNia-M-SenderTCP", "[Video] TCP send frame done, frameLength is: " + frameLength);

                // The zero check limits this to the first type-7 frame sent while the entry's
                // first-frame time is unset; that frame stamps the first-frame and end-to-end
                // times and triggers the report.
                if ((streamType == 7) && (CastPlusReportUtil.getEntry().getFirstFrameSendEnd() == 0L )) {
                    CastPlusReportUtil.getEntry().setFirstFrameSendEnd(System.currentTimeMillis());
                    CastPlusReportUtil.getEntry().setE2eEnd(System.currentTimeMillis());
                    CastPlusReportUtil.getEntry().report();
                }
            } catch (IOException e) {
                LogMessages.errorIoException(e, new StringBuilder("ERROR : sendData IOException : "),
                        LOG,
                        "TorriNia-M-SenderTCP");
                // The loop stops after the first failed write; the socket is left for stopSend to
                // close.
                if (sender.listener != null) {
                    sender.listener.onSendFailed(sender.streamType);
                }
                running = false;
            }
        }
        LOG.info("TorriNia-M-SenderTCP", "tcp send thread exit.");
    }
}
