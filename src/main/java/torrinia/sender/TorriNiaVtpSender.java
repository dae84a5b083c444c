/*
 * Sends one audio or video stream's queued packets through either a magic-link session or an ft
 * socket, picked by the shared TorriNiaSession.isMagic flag. setupInSource configures the socket
 * in socket mode and starts a VtpConnectThread. connectSocket connects, notifies the listener and
 * starts a one-second timer. runSenderLoop drains the SenderQueue until the inherited started flag
 * is cleared. The stopped flag, guarded by timerLock, stops a connect that finishes late from
 * starting a timer after stopSend.
 */
package torrinia.sender;

import zenravik.util.CastUtils;
import zenravik.util.Logger;
import app.torrinia.reporter.CastPlusReportUtil;
import app.torrinia.reporter.EventReporter;
import app.torrinia.reporter.ProcessReportUtil;
import app.logging.LogMessages;
import app.magiclink.MagicLinkManager;
import com.hihonor.android.zenravik.torrinia.TorriNiaSession;
import com.hihonor.android.zenravik.torrinia.media.sender.FtSocket;
import torrinia.bitrate.MediaPacket;
import torrinia.bitrate.SenderQueue;
import torrinia.bitrate.SenderQueueConfig;

import java.util.LinkedList;
import java.util.Timer;

/**
 * Sender for one audio or video stream, over either a magic-link session or an ft socket, chosen
 * by TorriNiaSession.isMagic.
 */
public final class TorriNiaVtpSender extends TorriNiaSender {
    static final Logger LOGGER = Logger.getInstance();
    private static final String TAG = "TorriNia-M-SenderVTP";

    /**
     * In socket mode only video starts VTP in setupInSource, while audio instead sets option 6 to
     * 500.
     */
    private final boolean audio;

    /**
     * Reassigned from MagicLinkManager before each connect and each magic send, so a changed
     * session name takes effect on the next frame.
     */
    private String streamKey;

    private final String typeName;

    /**
     * -1 means there is no socket; in magic mode it stays -1 because setupInSource skips socket
     * setup.
     */
    private int socketFd = -1;

    private Timer qualityTimer = null;

    private final Object timerLock = new Object();

    /**
     * stopSend sets this and setupInSource clears it, both under timerLock; connectSocket checks
     * it before creating qualityTimer.
     */
    private boolean stopped = false;

    private final LinkedList rttHistory = new LinkedList();

    private int cacheSize = 0;

    /**
     * Counts key frames modulo 5, so the 1st, 6th, 11th key frame logs the cache size as a warning
     * and the rest log it as info.
     */
    private int packetCounter = 0;

    public TorriNiaVtpSender(SenderQueueConfig senderQueueConfig, boolean audio, boolean useSession) {
        super(senderQueueConfig, useSession);
        this.audio = audio;
        this.typeName = audio ? "Audio" : "Video";
        LOGGER.info(TAG, "TorriNiaVTPSender Constructor out");
    }

    /**
     * Sends queued packets until stopped. Outside a magic session each frame is
     * sent over the ft socket with a 4-byte length prefix.
     */
    public static void runSenderLoop(TorriNiaVtpSender sender, int messageType) {
        try {
            // A negative value is a higher-than-default priority on Android; if setting it fails,
            // the error is logged and sending goes on.
            android.os.Process.setThreadPriority(-15);
        } catch (IllegalArgumentException | SecurityException exc) {
            LOGGER.error(TAG, "ERROR : startSenderThread, setThreadPriority Exception : " + exc.toString());
        }
        sender.packetCounter = 0;
        // Refreshed only on key frames, so the logged value is the cache size read just before the
        // latest key frame was sent.
        int currentDataSizeInCache = 0;
        while (true) {
            if (!sender.started) {
                break;
            }
            MediaPacket takePacket = ((SenderQueue) sender.senderQueue).takePacket();
            // Checked again after takePacket, so a packet obtained after stopSend cleared started
            // is dropped rather than sent.
            if (!sender.started) {
                break;
            }
            if (takePacket != null) {
                if (takePacket.isKeyFrame()) {
                    currentDataSizeInCache = FtSocket.getCurrentDataSizeInCache(sender.socketFd);
                }
                byte[] frame = takePacket.getPayload();
                int len = frame.length;
                String messLabel = sender.typeName;
                LOGGER.debug(TAG, "[" + messLabel + "] VTP send frame, SequenceNumber = " + takePacket.getType() + ", frameLength is : " + len);
                // Prefix holding the payload length; a 1000-byte frame gives a header encoding
                // 1000 and a 1004-byte frameWithLen.
                byte[] header = CastUtils.intToBytes(len);
                byte[] frameWithLen = new byte[frame.length + 4];
                if (!TorriNiaSession.isMagic) {
                    System.arraycopy(header, 0, frameWithLen, 0, 4);
                    System.arraycopy(frame, 0, frameWithLen, 4, frame.length);
                }
                if (TorriNiaSession.isMagic) {
                    LOGGER.debug(TAG, "TorriniaVtpSender send data magic.");
                    if (sender.audio) {
                        sender.streamKey = MagicLinkManager.tvAudioSessionName;
                    } else {
                        sender.streamKey = MagicLinkManager.vtpSessionName;
                    }
                    // With useSession the whole packet goes as one message; otherwise the header
                    // and payload go separately, indexed by the packet type.
                    if (sender.useSession) {
                        sender.session.sendDataSingleMessage(sender.streamKey, takePacket);
                    } else {
                        sender.session.sendDataGroupWithIndex(sender.streamKey, header, frame, takePacket.getType());
                    }
                } else if (FtSocket.send(sender.socketFd, frameWithLen, 0) == -1) {
                    LOGGER.error(TAG, "ERROR : startSenderThread send data failed");
                    sender.stopSend();
                    break;
                }
                LOGGER.debug(TAG, "[" + messLabel + "] VTP send frame done, frameLength is: " + len);
                // With messageType 7, a sent frame that finds the first-frame send end still at 0
                // stamps both end times with the current time and reports them; later frames see a
                // nonzero value and skip this.
                if (messageType == 7 && CastPlusReportUtil.getEntry().getFirstFrameSendEnd() == 0L) {
                    CastPlusReportUtil.getEntry().setFirstFrameSendEnd(System.currentTimeMillis());
                    CastPlusReportUtil.getEntry().setE2eEnd(System.currentTimeMillis());
                    CastPlusReportUtil.getEntry().report();
                }
                if (takePacket.isKeyFrame()) {
                    if (sender.packetCounter == 0) {
                        LogMessages.warnConcatInt("current PacketCache in Vtp is ", currentDataSizeInCache, LOGGER, TAG);
                    } else {
                        LogMessages.infoConcatInt("current PacketCache in Vtp is ", currentDataSizeInCache, LOGGER, TAG);
                    }
                    sender.packetCounter = (sender.packetCounter + 1) % 5;
                }
            }
        }
        LOGGER.info(TAG, "startSenderThread, vtp send thread exit.");
    }

    static void connectSocket(TorriNiaVtpSender torriNiaVtpSender, String serverIp, int serverPort) {
        if (torriNiaVtpSender.listener != null) {
            // The listener hears onAccepting before either connect path is tried.
            torriNiaVtpSender.listener.onAccepting();
        }
        int outcome;
        if (TorriNiaSession.isMagic) {
            LOGGER.error(TAG, "TorriniaVtpSender connect magic.");
            if (torriNiaVtpSender.audio) {
                torriNiaVtpSender.streamKey = MagicLinkManager.tvAudioSessionName;
            } else {
                torriNiaVtpSender.streamKey = MagicLinkManager.vtpSessionName;
            }
            ProcessReportUtil.getDfxEntry().setMediaConnectStartTime(System.currentTimeMillis());
            outcome = torriNiaVtpSender.session.connect(torriNiaVtpSender.streamKey, torriNiaVtpSender.streamKey, TorriNiaSession.lastMagicDeviceId);
            // On -2 the method returns with no further listener callback and no timer.
            if (outcome == -2) {
                LOGGER.error(TAG, "openSession VTP is not opened in this time then return.");
                return;
            }
        } else {
            LOGGER.error(TAG, "TorriniaVtpSender connect original.");
            outcome = FtSocket.connect(torriNiaVtpSender.socketFd, serverIp, serverPort);
        }
        // Any result other than -1 counts as connected, so in magic mode other negative codes also
        // take this path.
        if (outcome != -1) {
            LogMessages.debugAppendInt(new StringBuilder("connectServer connect OK, sender fd : "), torriNiaVtpSender.socketFd, LOGGER, TAG);
            if (torriNiaVtpSender.listener != null) {
                torriNiaVtpSender.listener.onConnected(torriNiaVtpSender.streamType);
            }
            // Holding timerLock while checking stopped and creating the timer means stopSend
            // either runs first, so no timer is made, or runs after and cancels it.
            synchronized (torriNiaVtpSender.timerLock) {
                if (!torriNiaVtpSender.stopped) {
                    torriNiaVtpSender.qualityTimer = new Timer("NetworkQualityDetect");
                    // First run is immediate, then every 1000 ms, on a thread named
                    // NetworkQualityDetect.
                    torriNiaVtpSender.qualityTimer.schedule(new ReconnectTask(torriNiaVtpSender), 0L, 1000L);
                }
            }
            return;
        }
        if (torriNiaVtpSender.listener != null) {
            torriNiaVtpSender.listener.onFailed(torriNiaVtpSender.streamType);
        }
        LOGGER.error(TAG, "ERROR : ft socket connect error");
    }

    static void checkNetworkQuality(TorriNiaVtpSender torriNiaVtpSender) {
        // With no socket, such as in magic mode, no samples are taken.
        if (torriNiaVtpSender.socketFd == -1) {
            return;
        }
        final int rtt = FtSocket.getRttFromFillp(torriNiaVtpSender.socketFd);
        final int lossRate = FtSocket.getSendLossRateFromFillp(torriNiaVtpSender.socketFd);
        torriNiaVtpSender.cacheSize = FtSocket.getCurrentDataSizeInCache(torriNiaVtpSender.socketFd);
        // keep only the latest ten rtt samples
        while (torriNiaVtpSender.rttHistory.size() >= 10) {
            torriNiaVtpSender.rttHistory.poll();
        }
        // The loop above leaves at most nine entries, so after this offer the list holds at most
        // ten.
        torriNiaVtpSender.rttHistory.offer(rtt);
        EventReporter.getInstance().setRtt(rtt);
        EventReporter.getInstance().setCacheSize(torriNiaVtpSender.cacheSize);
        // Only rtt of 80 or more logs, sets quality 2 and resets the drop countdown; rtt 120 does
        // all three, rtt 79 only records and reports the samples. lossRate is used only in this
        // log.
        if (rtt >= 80) {
            String msg = LogMessages.concatIntPair("rtt: ", rtt, ", lost rate: ", lossRate);
            LOGGER.info(TAG, msg);
            EventReporter.getInstance().setNetworkQuality(2);
            ((SenderQueue) torriNiaVtpSender.senderQueue).resetDropCountdown();
        }
    }

    @Override
    public final int setupInSource(String localIp, int localPort, String serverIp) {
        LOGGER.info(TAG, "setupInSource in");
        synchronized (timerLock) {
            // Clearing stopped lets the next connect create the quality timer again.
            stopped = false;
        }
        if (!TorriNiaSession.isMagic) {
            if (!audio) {
                // A nonzero result from startVtp aborts setup before any socket is created.
                if (FtSocket.startVtp() != 0) {
                    LOGGER.error(TAG, "ERROR : setupInSource in, startVtp error");
                    return -1;
                }
                LOGGER.info(TAG, "setupInSource in, startVTP success");
            }
            socketFd = FtSocket.ftSocket();
            if (socketFd == -1) {
                LOGGER.error(TAG, "ERROR : setupInSource in, ft socket error");
                // Only video started VTP above, so only video stops it on this failure.
                if (!audio) {
                    FtSocket.stopVtp();
                }
                return -1;
            }
            if (audio) {
                FtSocket.setVtpConfig(socketFd, 500, 6);
                final int packetSize = FtSocket.getVtpConfig(socketFd, 6);
                LOGGER.info(TAG, "audio socket packet size is " + packetSize);
            }
            FtSocket.bindToInterface(socketFd, localIp);
            FtSocket.setIpTos(socketFd, 188);
            // Each option is set and then read back only to be logged; the logs name option 0 the
            // udp buffer, 3 the vtp cache and 2 the send cache.
            FtSocket.setVtpConfig(socketFd, 524288, 0);

            final int bufferSize = FtSocket.getVtpConfig(socketFd, 0);
            LOGGER.info(TAG, "New socket udp buffer size is " + bufferSize);
            FtSocket.setVtpConfig(socketFd, 100, 3);
            final int cacheSizes = FtSocket.getVtpConfig(socketFd, 3);
            LOGGER.info(TAG, "New vtp cache size is " + cacheSizes);
            FtSocket.setVtpConfig(socketFd, 500, 2);
            final int sendCacheSizes= FtSocket.getVtpConfig(socketFd, 2);
            LOGGER.info(TAG, "New vtp snd cache size is " + sendCacheSizes);
        }
        // Returns 0 as soon as the thread starts, without waiting for it, so a later connect
        // failure is not reflected in this result.
        new VtpConnectThread(this, serverIp, localPort).start();
        return 0;
    }

    @Override
    protected final void startSenderThread(int messageType) {
        LOGGER.info(TAG, "startSenderThread in");
        // The thread is started and this method returns at once.
        new Thread(new SenderRunnable(this, messageType, 1), "TorriNiaVtpSender").start();
    }

    /**
     * Stops the quality-monitor timer, closes the ft socket and stops VTP.
     */
    @Override
    public final void stopSend() {
        LOGGER.info(TAG, "stopSend in");
        // started is cleared first so the send loop exits at its next check.
        started = false;

        synchronized (timerLock) {
            stopped = true;
            if (qualityTimer != null) {
                qualityTimer.cancel();
                qualityTimer = null;
            }
        }

        // Closing the socket and resetting socketFd to -1 makes a repeated call skip this block
        // and makes checkNetworkQuality return early.
        if (socketFd != -1) {
            FtSocket.close(socketFd);
            FtSocket.stopVtp();
            socketFd = -1;
        }
    }
}
