/*
 * Runs the sending side of a cast session: it sets up the send queues and senders, then builds the
 * video encoder and, when allowed, the audio encoder that feed them, and tears all of it down
 * again. setupInSource reads the peer's StreamParams into fields (device type, audio support,
 * session key, algorithm id) and creates the queues, BitrateFpsManager and a VTP, TCP or
 * SenderManager transport. start, play, pause and stop read those fields later, so setupInSource
 * must come first, then start, then play. Bitrate changes arrive from RTCP latency, peer JSON
 * actions and the inner BitrateFpsListener, and each one ends in a videoEncoder call. Audio exists
 * only while isAudioEnabled holds.
 */
package cast;

import zenravik.torrinia.encoder.TvVideoEncoder;
import zenravik.torrinia.encoder.VideoEncoder;
import zenravik.torrinia.encoder.VideoEncoder2;

import app.audio.AudioEncoder;
import app.flags.StreamParams;
import app.torrinia.reporter.CastPlusReportUtil;
import app.keys.HwReflectUtil;
import app.magiclink.MagicLinkManager;
import app.reflect.ReflectDisplayManager;
import app.rtcp.RtcpController;
import app.util.UtilTools;

import zenravik.util.CastUtils;
import zenravik.util.Logger;

import device.TorriNiaDevice;

import torrinia.bitrate.BitrateFpsManager;
import torrinia.bitrate.RtpPacketizer;
import torrinia.bitrate.SenderCallback;
import torrinia.bitrate.SenderQueue;

import torrinia.sender.TorriNiaSender;
import torrinia.sender.TorriNiaVtpSender;
import torrinia.sender.SenderManager;
import torrinia.sender.TcpSender;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.hihonor.android.zenravik.torrinia.TorriNiaSession;
import com.hihonor.android.zenravik.torrinia.media.sender.FtSocket;
import com.hihonor.android.os.UserHandleEx;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaManager {
    /**
     * Read once when the class loads, since the field is static final, so a later change to the
     * property does not reach a running process; it is one of the conditions for granting
     * slice_num_splice in handleCustomNegotiationParams.
     */
    private static final boolean sliceDebugEnabled = HwReflectUtil.getSystemBoolean("debug.torrinia.slice", true);
    /**
     * Also read once at class load; it gates echoing the peer's pad_fps_optimization request in
     * handleCustomNegotiationParams.
     */
    private static final boolean padFpsOptimizationEnabled = HwReflectUtil.getSystemBoolean(
        "debug.torrinia.PadFpsOptimization", true);
    private static final Logger logger = Logger.getInstance();
    /**
     * Taken from streamParams in setupInSource and handed to both RtpPacketizers that start
     * creates.
     */
    private int mediaAlgorithmId;
    private Context context;
    /**
     * Post-incremented each time start builds a video encoder, so the first encoder gets id 0 and
     * each later start on this manager gets the next id.
     */
    private int nextVideoSourceId = 0;
    /**
     * Works like nextVideoSourceId but counts audio encoders separately, so audio and video ids
     * overlap.
     */
    private int nextAudioSourceId = 0;
    /**
     * Built in setupInSource. start returns early while it is null, and pcProjectionModeChanged
     * and BitrateFpsListener.onEvent read it.
     */
    private CastMediaFormats clientParam = null;
    private BitrateFpsManager bitrateFpsManager = null;
    /**
     * Transport for track 0 (video), either a TorriNiaVtpSender or a TcpSender. It stays null when
     * multiVtpSender carries the tracks.
     */
    private TorriNiaSender vtpSender = null;
    /**
     * Transport for track 1 (audio): a VTP sender with split ports, a TcpSender otherwise, and
     * null when audio is off or multiVtpSender is used.
     */
    private TorriNiaSender audioVtpSender = null;
    private VideoEncoder2 videoEncoder = null;
    private AudioEncoder audioEncoder = null;
    private SenderQueue senderQueue = null;
    /**
     * Created only when isAudioEnabled is true during setupInSource. Otherwise it stays null and
     * every audio branch that tests for it logs and skips.
     */
    private SenderQueue audioSenderQueue = null;
    private CastCallback mediaListener = null;
    private TorriNiaSession.FirstFrameListener sessionListener = null;
    private String displayName = "";
    private int deviceSubtype;
    private int deviceType;
    /**
     * Starts true but setupInSource overwrites it from streamParams, so isAudioEnabled gives the
     * session's value only after setup.
     */
    private boolean isSupportAudio = true;
    /**
     * Set only on the non-VTP path with audio enabled. While it is non-null, play and stop drive
     * both tracks through it instead of vtpSender and audioVtpSender.
     */
    private SenderManager multiVtpSender = null;
    /**
     * Updated from the window mode in peer actions 10005 and 10009, where mode 2 means true, and
     * read by pcProjectionModeChanged.
     */
    private boolean isPicInPicMode = false;
    /**
     * The device, parameters and port of the last setup or VTP start, which restartVtp reuses.
     */
    private TorriNiaDevice vtpDevice;
    private StreamParams vtpParams;
    private int vtpPort;
    /**
     * Maps track id to whether that track has connected. Tracks 0 and 1 are put in as false when
     * their senders are registered, and onConnected only flips keys already present. Its weakly
     * consistent iteration lets onConnected scan it while another track is being added.
     */
    private final ConcurrentSkipListMap<Integer, Boolean> trackFlags = new ConcurrentSkipListMap<>();
    private String deviceName;
    /**
     * One listener is shared by every sender; the track id given to setListener or setClientConfig
     * tells the callbacks which track fired.
     */
    private final TorriNiaSender.SenderListener serverListener = new TorriNiaSender.SenderListener() {

        @Override
        public final void onConnected(int trackId) {
            logger.warn("TorriNia-M-MediaManager", "onServerConnected trackId = " + trackId);
            // Ids that were never registered are not added, so they cannot take part in the
            // all-connected check below.
            if (trackFlags.get(trackId) != null) {
                trackFlags.put(trackId, true);
            }

            // With audio off only track 0 is ever registered, so any connection is reported at
            // once without consulting the map.
            if (!isAudioEnabled(deviceType)) {
                if (mediaListener != null) {
                    mediaListener.onStop();
                }
                return;
            }

            // Only report once every registered track has connected.
            boolean isNotMark = true;

            // ANDs every flag. For example {0:true, 1:false} gives false, so nothing is reported
            // until track 1 connects, and an empty map gives true.
            for (Map.Entry<Integer, Boolean> entry : trackFlags.entrySet()) {
                isNotMark &= entry.getValue();
            }

            if (mediaListener != null && isNotMark) {
                mediaListener.onStop();
            }
        }

        @Override
        public final void onAccepting() {
        }

        @Override
        public final void onSendFailed(int trackId) {
            // A send failure on any track is reported as onRelease, while a connection failure
            // below is reported as onError.
            logger.error("TorriNia-M-MediaManager", "onServerSendError trackId = " + trackId);
            if (mediaListener != null) {
                mediaListener.onRelease();
            }
        }

        @Override
        public final void onFailed(int trackId) {
            logger.error("TorriNia-M-MediaManager", "onServerError trackId = " + trackId);
            if (mediaListener != null) {
                mediaListener.onError();
            }
        }
    };
    /**
     * Set from the device payload in setupInSource (null in magic mode), passed into every
     * RtpPacketizer, and overwritten in place by stop.
     */
    private byte[] sessionKey;
    /**
     * Copied from streamParams in setupInSource and passed to every sender constructor, for both
     * VTP and TCP.
     */
    private boolean dataContainsTimeInfo;
    /**
     * Gets the matching sender queue listener in setupInSource, but only when
     * TorriNiaSession.isMagic is set.
     */
    private MagicLinkManager statsReporter = MagicLinkManager.getInstance();

    /**
     * A null context is only logged and the field stays null. start, pcProjectionModeChanged and
     * peer action 10009 use context later, so callers must pass one.
     */
    public MediaManager(Context conContext, CastCallback callback) {
        logger.info("TorriNia-M-MediaManager", "MediaManager Constructor in");
        if (conContext != null) {
            context = conContext;
        } else {
            logger.error("TorriNia-M-MediaManager", "ERROR : MediaManager Constructor in, context is null");
        }

        mediaListener = callback;
        logger.info("TorriNia-M-MediaManager", "MediaManager Constructor out");
    }

    /**
     * The three static accessors let BitrateFpsListener read the encoder's bitrate limits. Each
     * returns 0 while there is no encoder, that is before start or after stop.
     */
    static int minBitrateOf(MediaManager manager) {
        if (manager.videoEncoder != null) {
            return manager.videoEncoder.getMinVideoBitrate();
        }
        return 0;
    }

    static int currentBitrateOf(MediaManager manager) {
        if (manager.videoEncoder != null) {
            return manager.videoEncoder.getCurrVideoBitrate();
        }
        return 0;
    }

    static int maxBitrateOf(MediaManager manager) {
        if (manager.videoEncoder != null) {
            return manager.videoEncoder.getMaxVideoBitrate();
        }
        return 0;
    }

    /**
     * Only writes a debug log and reads or changes no state.
     */
    public static void appendWindowInfo() {
        logger.debug("TorriNia-M-MediaManager", "appendWindowInfo in");
    }

    /**
     * Divides by 1e6 and formats with one decimal using the English locale, so the decimal
     * separator is always a dot. For example 500000 gives "0.5Mbps" and 12345678 gives "12.3Mbps".
     */
    public static String formatMbps(int bitRate) {
        double value = Integer.valueOf(bitRate).doubleValue() / 1e6;
        return String.format(Locale.ENGLISH, "%.1f", value) + "Mbps";
    }

    /**
     * Reads the peer's capability JSON and builds this side's answer. A null input returns null.
     * If the input fails to parse, the answer still comes back with its defaults: slice_num_splice
     * false, none_slice true and pad_fps_optimization false.
     */
    public static String handleCustomNegotiationParams(int deviceType, String mediaParams) {
        logger.info("TorriNia-M-MediaManager", "handleCustomNegotiationParams in, mediaParams is " + mediaParams +
            ", deviceType is " + deviceType);
        boolean sliceNumSplice = false;
        boolean noneSlice = true;
        boolean padFpsOptimization = false;
        String result = null;

        if (mediaParams == null) {
            logger.error("TorriNia-M-MediaManager", "handleCustomNegotiationParams mediaParams is null");
            return null;
        }

        try {
            JSONObject latency = new JSONObject(mediaParams);
            // Every condition must hold, and the has check short-circuits before getBoolean. For
            // example, type 7 with {"slice_num_splice":true}, the debug property on and HEVC
            // slicing supported gives true, and any other device type gives false.
            sliceNumSplice = deviceType == 7 && sliceDebugEnabled && latency.has("slice_num_splice")
                && latency.getBoolean("slice_num_splice") && CastUtils.hevcSliceSupported;

            // none_slice is always the opposite of slice_num_splice, so the answer never claims
            // both or neither.
            noneSlice = !sliceNumSplice;
            // The peer's value is echoed only for device types 5, 1001 and 1002 with the property
            // on. A non-boolean value throws into the catch and leaves false, but the slice result
            // already computed is kept.
            if ((deviceType == 5 || deviceType == 1001 || deviceType == 1002) && padFpsOptimizationEnabled
                && latency.has("pad_fps_optimization")) {
                padFpsOptimization = latency.getBoolean("pad_fps_optimization");
            }
        } catch (JSONException e) {
            logger.error("TorriNia-M-MediaManager", "ERROR : handleCustomNegotiationParams, JSONException : " +
                e.toString());
        }

        JSONObject jsonStatus = new JSONObject();
        try {
            // Apart from the two negotiated pairs, the fields are fixed: the advance modes are
            // off, both max input buffer sizes are 1, and dynamic resolution is always offered.
            jsonStatus.put("slice_num_splice", sliceNumSplice);
            jsonStatus.put("slice_num_advance", false);
            jsonStatus.put("max_inputbuffer_size_slice_num", 1);
            jsonStatus.put("slice_size_splice", false);
            jsonStatus.put("slice_size_advance", false);
            jsonStatus.put("max_inputbuffer_size_slice_size", 1);
            jsonStatus.put("none_slice", noneSlice);
            jsonStatus.put("pad_fps_optimization", padFpsOptimization);

            jsonStatus.put("support_dynamic_resolution", true);
        } catch (JSONException e) {
            logger.error("TorriNia-M-MediaManager", "ERROR : handleCustomNegotiationParams, JSONException is : " +
                e.toString());
        }
        result = jsonStatus.toString();

        logger.info("TorriNia-M-MediaManager", "handleCustomNegotiationParams out, return " + result);
        return result;
    }

    /**
     * True only for device type 7 with audio support. Every caller passes the deviceType field, so
     * the result follows whatever setupInSource last stored.
     */
    private boolean isAudioEnabled(int deviceType) {
        logger.info("TorriNia-M-MediaManager", "isStartAudio in, deviceType=" + deviceType + ", isSupportAudio=" +
            isSupportAudio);
        return deviceType == 7 && isSupportAudio;
    }

    /**
     * Builds the video VTP sender on track 0 and then, if audio is on, the audio sender on track
     * 1. A failed video setup returns its negative result before any audio sender is made.
     * Otherwise the audio setup result becomes the return value.
     */
    private int startVtpSending(String sourceIp, String dstIp, int port,
        StreamParams streamParams) {
        logger.error("TorriNia-M-MediaManager", "remote Device support vtp, so we use vtp");
        int result = -1;
        boolean isSupportProtocol = false;

        // VTP mode 2 together with audio means separate ports and an audio VTP sender. Any other
        // mode gives audio a TcpSender on the unsplit port value.
        isSupportProtocol = streamParams.getVtpMode() == 2;

        int useSplitPorts = isSupportProtocol && isAudioEnabled(deviceType) ? 1 : 0;

        // With split ports the high 16 bits carry the video port and the low 16 bits the audio port.
        int videoPort = useSplitPorts != 0 ? (port >> 16) & 0xFFFF : port;
        bitrateFpsManager.getVtpSenderQueueListener();
        vtpSender = new TorriNiaVtpSender(senderQueue, false, dataContainsTimeInfo);
        vtpSender.setListener(serverListener, 0);
        // The track is registered as unconnected before setup starts, so a connection callback
        // during setup finds its key.
        trackFlags.put(0, false);

        result = vtpSender.setupInSource(sourceIp, videoPort, dstIp);

        if (result < 0) {
            return result;
        }

        if (isAudioEnabled(deviceType)) {
            if (useSplitPorts != 0) {
                // Keeps only the low 16 bits for the audio VTP sender; the TCP branch below leaves
                // port whole.
                port &= 0xFFFF;
                bitrateFpsManager.getVtpSenderQueueListener();
                audioVtpSender = new TorriNiaVtpSender(audioSenderQueue, true, dataContainsTimeInfo);
            } else {
                audioVtpSender = new TcpSender(audioSenderQueue, dataContainsTimeInfo);
            }

            audioVtpSender.setListener(serverListener, 1);
            // After this, onConnected stays silent until both track 0 and track 1 have reported a
            // connection.
            trackFlags.put(1, false);

            result = audioVtpSender.setupInSource(sourceIp, port, dstIp);
        }

        return result;
    }

    /**
     * Stores device, params and port for restartVtp before any check, so even a failed call
     * replaces them. The device's model is used as the local IP and its serial as the remote IP,
     * and both must be IPv4. senderQueue from setupInSource is required. Any failed check returns
     * -1.
     */
    public final int startVtp(TorriNiaDevice activeDevice, StreamParams streamParams, int port) {
        logger.info("TorriNia-M-MediaManager", "startVtp in");
        vtpDevice = activeDevice;
        vtpParams = streamParams;
        vtpPort = port;
        if (activeDevice != null) {
            String sourceIp = activeDevice.getModel();
            if (!CastUtils.isIpv4Address(sourceIp)) {
                logger.error("TorriNia-M-MediaManager", "ERROR : startVtp in, localIp is illegal");
                return -1;
            }

            String dstIp = activeDevice.getSerial();
            if (!CastUtils.isIpv4Address(dstIp)) {
                logger.error("TorriNia-M-MediaManager", "ERROR : startVtp in, remoteIp is illegal");
                return -1;
            }

            if (senderQueue == null || mediaListener == null) {
                logger.error("TorriNia-M-MediaManager", "ERROR : startVtp in, TorriNiaSenderQueue is null");
                return -1;
            }

            // Both the peer's params and FtSocket must support VTP. Otherwise -1 is returned and
            // no sender is built.
            if (streamParams.isVtpSupported() && FtSocket.isSupportVtp()) {
                // Existing senders are stopped first so the old transport is not left sending next
                // to the new one.
                if (vtpSender != null || audioVtpSender != null) {
                    logger.error("TorriNia-M-MediaManager", "startVtp in, but TorriNiaVtpSender is not null, stop it!");
                    stopVtp();
                }

                logger.info("TorriNia-M-MediaManager", "remote Device support vtp, so we use vtp now");
                return startVtpSending(sourceIp, dstIp, port, streamParams);
            }
            logger.error("TorriNia-M-MediaManager", "ERROR : startVtp with unsupported Vtp, return false");
            return -1;
        }

        logger.error("TorriNia-M-MediaManager", "ERROR : startVtp in, activeDevice or clientParam is null");
        return -1;
    }

    /**
     * Tears down in order: video encoder, video transport, video queue, the audio parts, the
     * bitrate manager, then the session key. A missing part is logged and clears rs, but rs only
     * reaches the log and the method returns nothing. Async cast mode is reset first, undoing
     * start.
     */
    public final void stop() {
        logger.info("TorriNia-M-MediaManager", "stop in");

        CastUtils.resetAsyncCastMode();
        boolean rs = true;
        boolean startAudioRet = true;
        boolean replyCancelSenderRet = true;
        if (videoEncoder != null) {
            videoEncoder.releaseVideoEncoder();
            videoEncoder = null;
        } else {
            replyCancelSenderRet = false;
            logger.error("TorriNia-M-MediaManager", "ERROR : stop in, TorriNiaVideoEncoder is null");
        }

        // stopAll covers both tracks, and on that path vtpSender and audioVtpSender are null, so
        // neither needs its own stop.
        if (multiVtpSender != null) {
            multiVtpSender.stopAll();
        } else {
            if (vtpSender != null) {
                vtpSender.stopSend();
                vtpSender = null;
            } else {
                replyCancelSenderRet = false;
                logger.error("TorriNia-M-MediaManager", "ERROR : stop in, TorriNiaSender is null");
            }
        }

        if (senderQueue != null) {
            senderQueue.stop();
            senderQueue = null;
        } else {
            replyCancelSenderRet = false;
            logger.error("TorriNia-M-MediaManager", "ERROR : stop in, TorriNiaSenderQueue is null");
        }

        // The audio teardown relies on deviceType and isSupportAudio still holding the values
        // setupInSource stored.
        if (isAudioEnabled(deviceType)) {
            if (audioEncoder != null) {
                audioEncoder.releaseAudioEncoder();
                audioEncoder = null;
            } else {
                startAudioRet = false;
                logger.error("TorriNia-M-MediaManager", "ERROR : stop in, TorriNiaAudioEncoder is null");
            }

            // When multiVtpSender exists, the stopAll above has already stopped the audio track.
            if (multiVtpSender == null) {
                if (audioVtpSender != null) {
                    audioVtpSender.stopSend();
                    audioVtpSender = null;
                } else {
                    startAudioRet = false;
                    logger.error("TorriNia-M-MediaManager", "ERROR : stop in, mAudioTorriNiaSender is null");
                }
            }

            if (audioSenderQueue != null) {
                audioSenderQueue.stop();
                audioSenderQueue = null;
            } else {
                startAudioRet = false;
                logger.error("TorriNia-M-MediaManager", "ERROR : stop in, mAudioSenderQueue is null");
            }
        }

        // Cleared only after both the video and the audio branches have checked it.
        multiVtpSender = null;

        rs = replyCancelSenderRet && startAudioRet;

        if (bitrateFpsManager != null) {
            bitrateFpsManager.stop();
            bitrateFpsManager = null;
        } else {
            rs = false;
            logger.error("TorriNia-M-MediaManager", "ERROR : stop in, BitrateFpsManager is null");
        }

        if (sessionKey != null) {
            // Overwrite the session key with zeros.
            byte[] newkey = new byte[sessionKey.length];
            // Copies into the existing array instead of assigning a new one, so anything holding
            // the same array reference also sees the overwrite, and the field keeps its length.
            System.arraycopy(newkey, 0, sessionKey, 0, sessionKey.length);
            logger.debug("TorriNia-M-MediaManager", "when stop mediaManager, set session key null");
        }

        logger.warn("TorriNia-M-MediaManager", "stop out, return " + rs);
    }

    /**
     * Rebuilds the direct senders with the last setup's device, parameters and port.
     */
    public final void restartVtp() {
        logger.info("TorriNia-M-MediaManager", "restartVtp in");
        // It returns quietly before any setup. It works through startVtp, so it also needs
        // senderQueue, which stop sets back to null.
        if (vtpDevice == null || vtpParams == null) {
            logger.error("TorriNia-M-MediaManager", "ERROR : restartVtp in, no setup to restart");
            return;
        }
        startVtp(vtpDevice, vtpParams, vtpPort);
    }

    /**
     * Stops only the two direct senders. Queues, encoders, multiVtpSender and trackFlags are left
     * as they are.
     */
    public final void stopVtp() {
        logger.info("TorriNia-M-MediaManager", "stopVtp in");
        if (vtpSender != null) {
            vtpSender.stopSend();
            vtpSender = null;
        } else {
            logger.error("TorriNia-M-MediaManager", "ERROR : stopVtp in, TorriNiaVtpSender is null");
        }

        if (audioVtpSender != null) {
            audioVtpSender.stopSend();
            audioVtpSender = null;
        } else {
            logger.error("TorriNia-M-MediaManager", "ERROR : stopVtp in, AudioTorriNiaVtpSender is null");
        }
    }

    /**
     * Scales the current bitrate by the latency: above 100 to 60%, 20 to 100 unchanged, below 20
     * to 110%, then clamps to the encoder's range. For example current 8,000,000 at latency 150
     * gives 4,800,000, raised to 5,000,000 if that is the minimum. A latency of 0 or less is
     * ignored.
     */
    public final void updateBitrateByRtcp(long latency) {
        logger.debug("TorriNia-RTCP", "updateBitrateEx by RTCP in");
        if (latency <= 0L) {
            logger.error("TorriNia-RTCP",
                "ERROR : updateVideoBitrate by RTCP, recv latency is " + latency);
            return;
        }
        int currentBitrate = 0;
        if (videoEncoder != null) {
            currentBitrate = videoEncoder.getCurrVideoBitrate();
        }
        // Every branch below overwrites this initial value.
        int newBitrate = RtcpController.UNSET;
        if (latency > 100L) {
            // intValue truncates toward zero, so for example 1,000,001 × 0.6 gives 600,000.
            newBitrate = Double.valueOf(currentBitrate * 0.6).intValue();
        } else if (latency >= 20L) {
            newBitrate = currentBitrate;
        } else {
            newBitrate = Double.valueOf(currentBitrate * 1.1).intValue();
        }
        // Tested after the arithmetic. Without an encoder currentBitrate stayed 0, and the method
        // logs and exits before touching anything.
        if (videoEncoder == null) {
            logger.error("TorriNia-RTCP", "ERROR : updateVideoBitrate by RTCP, VideoEncoder is null!");
            return;
        }
        int maxBitrate = videoEncoder.getMaxVideoBitrate();
        int minBitrate = videoEncoder.getMinVideoBitrate();
        int tmpBitrate = newBitrate;
        // The minimum is tested first, so if min ever exceeded max, a value below min would get
        // min without the max check.
        if (tmpBitrate < minBitrate) {
            tmpBitrate = minBitrate;
        } else if (tmpBitrate > maxBitrate) {
            tmpBitrate = maxBitrate;
        }
        logger.debug("TorriNia-RTCP", "updateVideoBitrate by RTCP, type " + deviceType + ", Latency " + latency +
            ", BitRate from " + currentBitrate + ", to " + tmpBitrate);
        // No call is made when clamping lands on the current value. For example latency 10 at
        // 8,000,000 with max 8,000,000 gives 8,800,000, clamped back to 8,000,000.
        if (currentBitrate != tmpBitrate) {
            updateVideoBitrate(tmpBitrate);
        }
    }

    /**
     * The encoder decides the size of the step; this method passes no amount.
     */
    public final void updateDeltaBitrate() {
        if (videoEncoder != null) {
            videoEncoder.setVideoEncoderDeltaBitrate();
        } else {
            logger.error("TorriNia-M-MediaManager", "ERROR : updateDeltaBitrate in, TorriNiaVideoEncoder is null");
        }
    }

    public final void updateVideoBitrate(int bitrate) {
        if (videoEncoder != null) {
            videoEncoder.setVideoEncoderBitrate(bitrate);
        } else {
            logger.error("TorriNia-M-MediaManager", "ERROR : updateVideoBitrate in, TorriNiaVideoEncoder is null");
        }
    }

    /**
     * Silently ignored without an encoder. BitrateFpsListener.onEvent also requires clientParam's
     * slice support before calling the encoder.
     */
    public final void setSliceNum(int sliceNum) {
        if (videoEncoder != null) {
            videoEncoder.setSliceNum(sliceNum);
        }
    }

    /**
     * The result is the video encoder's suspend result, false without one. The audio suspend
     * result is not checked, and senders and queues keep running. bitrateFpsManager must exist,
     * which means setup has run and stop has not.
     */
    public final boolean pause() {
        boolean replyCancelSenderRet = true;
        logger.info("TorriNia-M-MediaManager", "pause in");
        if (videoEncoder != null) {
            replyCancelSenderRet = videoEncoder.suspendVideoEncode();
        } else {
            replyCancelSenderRet = false;
            logger.error("TorriNia-M-MediaManager", "ERROR : pause in, TorriNiaVideoEncoder is null");
        }

        if (audioEncoder != null) {
            audioEncoder.suspendAudioEncoder();
            replyCancelSenderRet &= true;
        }

        bitrateFpsManager.pause();
        logger.info("TorriNia-M-MediaManager", "pause out, return " + replyCancelSenderRet);
        return replyCancelSenderRet;
    }

    /**
     * Only device subtype 156 reacts. Status 0 in picture-in-picture switches to the physical display
     * size with window mode 2; otherwise the negotiated size with mode 0 is restored. clientParam
     * and videoEncoder must exist.
     */
    public final void pcProjectionModeChanged(int status) {
        logger.info("TorriNia-M-MediaManager", "pcProjectionModeChanged in, status is " + status +
            ", mIsPicInPicMode is " + isPicInPicMode);
        if (deviceSubtype != 156) {
            return;
        }

        int width = clientParam.getVideoWidth();
        int height = clientParam.getVideoHeight();
        int windowMode = 0;

        if (status == 0 && isPicInPicMode) {
            DisplayMetrics retMetrics = CastUtils.getRealDisplayMetrics(context);
            int displayRotation = CastUtils.getDisplayRotation(context);
            // Rotation 1 or 3 swaps the metrics. For example widthPixels 1080 and heightPixels
            // 2340 at rotation 1 give width 2340 and height 1080.
            if (displayRotation == 1 || displayRotation == 3) {
                height = retMetrics.widthPixels;
                width = retMetrics.heightPixels;
            } else {
                height = retMetrics.heightPixels;
                width = retMetrics.widthPixels;
            }
            windowMode = 2;
        }

        videoEncoder.setVideoEncoderWidthHeight(width, height, windowMode);
    }

    /**
     * Resumes in this order: bitrate manager, audio queue clear, audio encoder, audio transport,
     * video queue clear, video encoder, video transport. Clearing the queues drops data buffered
     * while paused. Any failed audio step makes the && below skip resumeVideoEncoder entirely, and
     * the video sender is then not started either.
     */
    public final boolean play() {
        logger.info("TorriNia-M-MediaManager", "play in");
        boolean startAudioRet = true;
        boolean replyCancelSenderRet = true;
        bitrateFpsManager.play();

        if (isAudioEnabled(deviceType)) {
            startAudioRet = true;
            if (audioSenderQueue != null) {
                audioSenderQueue.clear();
            } else {
                startAudioRet = false;
                logger.error("TorriNia-M-MediaManager", "ERROR : play in, mAudioSenderQueue is null");
            }

            if (audioEncoder != null) {
                startAudioRet &= audioEncoder.resumeAudioEncoder();
            } else {
                startAudioRet = false;
                logger.error("TorriNia-M-MediaManager", "ERROR : play in, mAudioEncoder is null");
            }

            // multiVtpSender exists only with audio enabled, so startAll here starts both tracks
            // and the video branch below skips it.
            if (multiVtpSender != null) {
                multiVtpSender.startAll();
            } else {
                // The audio sender starts only if the queue and encoder steps above succeeded.
                if (audioVtpSender != null && startAudioRet) {
                    audioVtpSender.startSend(deviceType);
                } else {
                    startAudioRet = false;
                    logger.error("TorriNia-M-MediaManager", "ERROR : play in, mAudioTorriNiaSender is null");
                }
            }
        }

        if (senderQueue != null) {
            senderQueue.clear();
        } else {
            // A missing video queue is stored in startAudioRet, so it also keeps the video encoder
            // from resuming.
            startAudioRet = false;
            logger.error("TorriNia-M-MediaManager", "ERROR : play in, TorriNiaSenderQueue is null");
        }

        if (videoEncoder != null) {
            replyCancelSenderRet = startAudioRet && videoEncoder.resumeVideoEncoder();
        } else {
            replyCancelSenderRet = false;
            logger.error("TorriNia-M-MediaManager", "ERROR : play in, TorriNiaVideoEncoder is null");
        }

        if (multiVtpSender == null) {
            // The video sender starts only after the encoder has resumed, so it begins with a live
            // source.
            if (vtpSender != null && replyCancelSenderRet) {
                vtpSender.startSend(deviceType);
            } else {
                replyCancelSenderRet = false;
                logger.error("TorriNia-M-MediaManager", "ERROR : play in, TorriNiaSender is null");
            }
        }

        logger.warn("TorriNia-M-MediaManager", "play out, return " + replyCancelSenderRet);
        return replyCancelSenderRet;
    }

    /**
     * The action code picks the handler, and the JSON's EVENT must then equal that handler's name
     * or nothing happens. A null or empty str is ignored, and malformed JSON or a missing required
     * key is logged. 10005 to 10008 finish inside the switch, 10009 goes on past it, and any other
     * code is ignored.
     */
    public final void recvActionFromPeers(int action, String str) {
        logger.info("TorriNia-M-MediaManager", "recvActionFromPeers in, str is " + str);

        if (str == null || "".equals(str)) {
            return;
        }
        switch (action) {
            case 10005: {
                JSONObject messageTmp;
                try {
                    messageTmp = new JSONObject(str);
                    if (!messageTmp.getString("EVENT").equals("CHANGE_RESOLUTION_WHILE_PLAYING")) {
                        return;
                    }
                    int width = messageTmp.getInt("RESOLUTION_WIDTH");
                    int height = messageTmp.getInt("RESOLUTION_HEIGHT");
                    // optInt gives 0 when WINDOW_MODE is absent, which sets mode 0 and clears
                    // isPicInPicMode.
                    int windowMode = messageTmp.optInt("WINDOW_MODE");
                    if (videoEncoder != null) {
                        videoEncoder.setVideoEncoderWidthHeight(width, height, windowMode);
                        // The picture-in-picture flag changes only when an encoder exists to take
                        // the new size.
                        isPicInPicMode = windowMode == 2;
                    }
                } catch (JSONException e) {
                    logger.error("TorriNia-M-MediaManager", "ERROR : solveChangeResolutionWhenPlaying, JSONException : " +
                        e.toString());
                }
                return;
            }
            case 10006: {
                try {
                    JSONObject messageTmp = new JSONObject(str);
                    if (!messageTmp.getString("EVENT").equals("CHANGE_RESOLUTION_WHILE_PLAYING_BYRATE")) {
                        return;
                    }
                    double rate = messageTmp.getDouble("RESOLUTION_RATE");
                    if (videoEncoder != null) {
                        videoEncoder.setVideoEncoderWidthHeightByRate(rate);
                    }
                } catch (JSONException e) {
                    logger.error("TorriNia-M-MediaManager", "ERROR : changeResolutionWhenPlayingByRate, JSONException : " +
                        e.toString());
                }
                return;
            }
            case 10007: {
                try {
                    JSONObject messageTmp = new JSONObject(str);
                    if (!messageTmp.getString("EVENT").equals("CHANGE_BITRATE_WHILE_PLAYING")) {
                        return;
                    }

                    int newBitrate = messageTmp.getInt("CURRENT_BITRATE");
                    int minBitrate = messageTmp.getInt("MIN_BITRATE");
                    int maxBitrate = messageTmp.getInt("MAX_BITRATE");
                    // The request applies only if min > 0 and min ≤ current ≤ max. For example
                    // current 4M in [2M, 8M] passes. The limits are set before the bitrate so the
                    // new value already lies inside the new range.
                    if (minBitrate <= newBitrate && newBitrate <= maxBitrate && minBitrate > 0 && videoEncoder != null) {
                        videoEncoder.setMinMaxVideoBitrate(minBitrate, maxBitrate);
                        videoEncoder.setVideoEncoderBitrate(newBitrate);
                    }
                } catch (JSONException e) {
                    logger.error("TorriNia-M-MediaManager", "ERROR : changeBitrateWhenPlaying, JSONException : " +
                        e.toString());
                }
                return;
            }
            case 10008: {
                try {
                    JSONObject messageTmp = new JSONObject(str);
                    if (!messageTmp.getString("EVENT").equals("CHANGE_BITRATE_WHILE_PLAYING_BYRATE")) {
                        return;
                    }

                    // Current, min and max are all scaled by the same factor. For example rate 0.5
                    // on 8M, 2M and 10M gives 4M, 1M and 5M. A rate of 0 or less is ignored, and a
                    // scaled min that truncates to 0 (min 1 at rate 0.5) fails the check.
                    double bitrateRate = messageTmp.getDouble("BITRATE_RATE");
                    if (bitrateRate <= 0.0) {
                        return;
                    }
                    if (videoEncoder != null) {
                        int newBitrate = Double.valueOf(videoEncoder.getCurrVideoBitrate() * bitrateRate).intValue();
                        int minBitrate = Double.valueOf(videoEncoder.getMinVideoBitrate() * bitrateRate).intValue();
                        int maxBitrate = Double.valueOf(videoEncoder.getMaxVideoBitrate() * bitrateRate).intValue();
                        if (minBitrate <= newBitrate && newBitrate <= maxBitrate && minBitrate > 0) {
                            videoEncoder.setMinMaxVideoBitrate(minBitrate, maxBitrate);
                            videoEncoder.setVideoEncoderBitrate(newBitrate);
                        }
                    }
                } catch (JSONException e) {
                    logger.error("TorriNia-M-MediaManager", "ERROR : changeBitrateWhenPlayingByRate, JSONException : " +
                    e.toString());
                }
                return;
            }
            // 10009 breaks out of the switch into the source-resolution handling below instead of
            // returning.
            case 10009:
                break;
            default:
                return;
        }
        int windowMode;
        try {
            JSONObject messageTmp = new JSONObject(str);
            if (!messageTmp.getString("EVENT").equals("USE_SOURCE_RESOLUTION")) {
                return;
            }
            windowMode = messageTmp.optInt("WINDOW_MODE");

            if (videoEncoder != null) {
                // Set before the PC-mode check, so the flag changes even when that check skips the
                // resize.
                isPicInPicMode = windowMode == 2;
                // Subtype 156 with the secure setting "selected-proj-mode" equal to 1 keeps the
                // current size. An absent setting reads as 0 and does not block.
                if (deviceSubtype == 156
                    && Settings.Secure.getInt(context.getContentResolver(), "selected-proj-mode", 0) == 1) {
                    logger.info("TorriNia-M-MediaManager",
                        "solveUseSourceResolution in, selected-proj-mode is PC mode, ignore");
                    return;
                }
                DisplayMetrics retMetrics = CastUtils.getRealDisplayMetrics(context);
                int displayRotation = CastUtils.getDisplayRotation(context);

                // At rotation 1 or 3, heightPixels is passed as the width and widthPixels as the
                // height.
                if (displayRotation == 1 || displayRotation == 3) {
                    videoEncoder.setVideoEncoderWidthHeight(retMetrics.heightPixels, retMetrics.widthPixels, windowMode);
                    return;
                }

                videoEncoder.setVideoEncoderWidthHeight(retMetrics.widthPixels, retMetrics.heightPixels, windowMode);
            }
        } catch (JSONException e) {
            logger.error("TorriNia-M-MediaManager", "ERROR : enableAutoRotation, JSONException : " + e.toString());
        }
    }

    public final void requestIdrFrame() {
        if (videoEncoder != null) {
            videoEncoder.requestIdrFrame();
        } else {
            logger.error("TorriNia-M-MediaManager", "ERROR : requestIdrFrame in, TorriNiaVideoEncoder is null");
        }
    }

    /**
     * All of MultiWindowMode, DisplayHeight and DisplayWidth are required. A missing key throws
     * into the catch and no resize happens. Note that the encoder takes width first, then height.
     */
    public final void resizeSourceDisplay(JSONObject magicSourceInfo) {
        logger.info("TorriNia-M-MediaManager", "resizeSourceDisplay in");
        if (magicSourceInfo == null) {
            logger.error("TorriNia-M-MediaManager", "ERROR : resizeSourceDisplay in, but param is illegal");
            return;
        }

        try {
            int multiWindowMode = magicSourceInfo.getInt("MultiWindowMode");
            int displayHeight = magicSourceInfo.getInt("DisplayHeight");
            int displayWidth = magicSourceInfo.getInt("DisplayWidth");

            logger.info("TorriNia-M-MediaManager", "resizeSourceDisplay multiWindowMode: " + multiWindowMode +
                ", displayHeight: " + displayHeight + ", displayWidth: " + displayWidth);
            if (videoEncoder != null) {
                videoEncoder.setVideoEncoderWidthHeight(displayWidth, displayHeight, multiWindowMode);
            } else {
                logger.error("TorriNia-M-MediaManager", "ERROR : resizeSourceDisplay in, but VideoEncoder is null");
            }
        } catch (JSONException e) {
            logger.error("TorriNia-M-MediaManager", "ERROR : resizeSourceDisplay, JSONException : " + e.toString());
        }
    }

    /**
     * Must be set before start to take effect, and only VideoEncoder receives it; the type 9
     * TvVideoEncoder does not.
     */
    public final void setSessionListener(TorriNiaSession.FirstFrameListener listener) {
        sessionListener = listener;
    }

    /**
     * Read by start only for device type 4, where an empty name falls back to "TorriNiaDisplay".
     */
    public final void setDisplayName(String mirrorDeviceName) {
        displayName = mirrorDeviceName;
    }

    /**
     * Validates the inputs, records session fields, builds clientParam, the bitrate manager and
     * the queues, then picks a transport. In magic mode the IP checks are skipped, so sourceIp and
     * dstIp stay null and go on to the senders and the bitrate manager, and sessionKey stays null.
     * Returns -1 on a failed check, otherwise the transport setup result.
     */
    public final int setupInSource(TorriNiaDevice activeDevice,
            StreamParams streamParams, int port) {
        int ret = -1;
        boolean usePrivateProtocol = false;
        String sourceIp = null;
        String dstIp = null;

        if (activeDevice == null) {
            logger.error("TorriNia-M-MediaManager", "ERROR : setupInSource in, activeDevice or clientParam is null");
            return -1;
        }
        // Stored before the listener and IP checks, so a later failure still leaves these values
        // for restartVtp.
        vtpDevice = activeDevice;
        vtpParams = streamParams;
        vtpPort = port;

        if (TorriNiaSession.isMagic) {
            usePrivateProtocol = true;
        }

        if (!usePrivateProtocol) {
            sourceIp = activeDevice.getModel();
            if (!CastUtils.isIpv4Address(sourceIp)) {
                logger.error("TorriNia-M-MediaManager", "ERROR : setupInSource in, localIp is illegal");
                return -1;
            }
            dstIp = activeDevice.getSerial();
            if (!CastUtils.isIpv4Address(dstIp)) {
                logger.error("TorriNia-M-MediaManager", "ERROR : setupInSource in, remoteIp is illegal");
                return -1;
            }
        }

        if (mediaListener == null) {
            logger.error("TorriNia-M-MediaManager", "ERROR : setupInSource in, MediaListener is null");
            return -1;
        }

        mediaAlgorithmId = streamParams.getMediaAlgorithmId();
        sessionKey = null;
        if (!usePrivateProtocol) {
            activeDevice.getPayload();
            sessionKey = activeDevice.getPayload();
            logger.debug("TorriNia-M-MediaManager", "mediaManager set session key");
        }

        deviceName = activeDevice.getName();

        // These fields decide audio and display behaviour in start, play and stop, so they must
        // not change between setup and stop.
        deviceType = streamParams.getDeviceType();
        deviceSubtype = streamParams.getDeviceSubtype();
        isSupportAudio = streamParams.isAudioSupported();
        dataContainsTimeInfo = streamParams.isDataContainsTimeInfo();

        logger.info("TorriNia-M-MediaManager", "setupInSource in deviceType " + deviceType + ", client isSupportVtp " +
            streamParams.isVtpSupported() + ", client isSupportAudio " + streamParams.isAudioSupported() +
            ", client IsDataContainsTimeInfo " + streamParams.isDataContainsTimeInfo());

        clientParam = new CastMediaFormats(streamParams);
        clientParam.setContext(context);
        // This local copy has the same value as the field and is what the bitrate manager
        // receives.
        Context context = this.context;
        clientParam.getVideoFps();
        bitrateFpsManager = new BitrateFpsManager(context, dstIp, new BitrateFpsListener(), deviceType);
        bitrateFpsManager.setPingCallback(mediaListener);
        // The video queue gets the negotiated fps, the bitrate manager's queue listener and the
        // I-frame interval. Its last flag is true when the VTP path will be used.
        senderQueue = new SenderQueue(clientParam.getVideoFps(), bitrateFpsManager.getSenderQueueListener(),
            clientParam.getIFrameInterval(), true, streamParams.isVtpSupported() && FtSocket.isSupportVtp());

        if (isAudioEnabled(deviceType)) {
            // The audio queue gets a fixed 48 in the slot that takes the video fps, with no
            // listener and I-frame interval 0.
            int audioFps = 48;
            // The last flag uses the same VTP mode 2 test that startVtpSending uses to choose
            // split ports.
            audioSenderQueue = new SenderQueue(audioFps, null, 0.0f, false, streamParams.getVtpMode() == 2);
        }

        // In the VTP branch, startVtpSending handles both tracks, and in magic mode the stats
        // reporter gets the VTP queue listener under the VTP session name.
        if (streamParams.isVtpSupported() && FtSocket.isSupportVtp()) {
            if (TorriNiaSession.isMagic) {
                statsReporter.setSenderQueueListener(MagicLinkManager.vtpSessionName,
                    bitrateFpsManager.getVtpSenderQueueListener());
            }
            ret = startVtpSending(sourceIp, dstIp, port, streamParams);
        } else {
            if (TorriNiaSession.isMagic) {
                statsReporter.setSenderQueueListener(MagicLinkManager.tcpSessionName,
                    bitrateFpsManager.getSenderQueueListener());
            }
            int senderResult = 0;
            if (isAudioEnabled(deviceType)) {
                // With audio, one SenderManager carries video on port and audio on port + 1, for
                // example 7000 and 7001, and both tracks are registered as unconnected.
                multiVtpSender = new SenderManager(serverListener);
                multiVtpSender.setClientConfig(0, port, senderQueue);
                trackFlags.put(0, false);
                multiVtpSender.setClientConfig(1, port + 1, audioSenderQueue);
                trackFlags.put(1, false);
                senderResult = multiVtpSender.startServer(sourceIp, dstIp);
            } else {
                // Track 0 is not put in trackFlags here. onConnected still reports, because audio
                // is off and that path skips the map.
                vtpSender = new TcpSender(senderQueue, dataContainsTimeInfo);
                vtpSender.setListener(serverListener, 0);
                senderResult = vtpSender.setupInSource(sourceIp, port, dstIp);
            }
            ret = senderResult;
        }

        return ret;
    }

    /**
     * Needs clientParam and the queues from setupInSource. It configures the encoder in order:
     * size, DPI, fps, I-frame interval, display name, display flags, then bitrate limits, codec
     * and prepare. Each check-based step runs only while the earlier ones succeeded. On success it
     * broadcasts that the virtual display was created and then builds the audio encoder. The
     * outcome is only logged.
     */
    public final void start() {
        if ((clientParam == null) || (mediaListener == null))  {
            logger.error("TorriNia-M-MediaManager", "ERROR : start in, CastMediaFormats or MediaListener is null");
            return;
        }
        if ((deviceType == 7)) {
            // For type 7 the first-frame collection start time is recorded before any encoder
            // work.
            CastPlusReportUtil.getEntry().setFirstFrameCollectStart(System.currentTimeMillis());
        }
        logger.warn("TorriNia-M-MediaManager", "start in, current device type:" + deviceType);
        // Sets the async cast mode that the display-flag branch below reads; stop resets it.
        CastUtils.setAsyncCastMode(deviceType);

        if ((deviceType != 4) && (deviceType != 1001) && (deviceType != 1002)) {
            // The observer is registered for every device type except 4, 1001 and 1002.
            UtilTools.registerAsynSyncObserver(context, TorriNiaSession.deviceExtInfo);
        }
        boolean prepareRet = true;
        // Encoded video frames pass through this packetizer into senderQueue, using the algorithm
        // id and session key from setup.
        RtpPacketizer rtpPacketizer = new RtpPacketizer(senderQueue, mediaAlgorithmId, sessionKey);
        // Type 9 gets a TvVideoEncoder, which takes no sessionListener. Every other type gets
        // VideoEncoder.
        if ((deviceType == 9))  {
            logger.info("TorriNia-M-MediaManager", "tv to phone, start TvVideoEncoder, type DEVICE_TORRINIA_SMART_SCREEN");
            videoEncoder = new TvVideoEncoder(context, deviceType, deviceSubtype, mediaListener, rtpPacketizer,
            this.nextVideoSourceId++);
        } else {
            videoEncoder = new VideoEncoder(context, deviceType, deviceSubtype, mediaListener, rtpPacketizer,
            this.nextVideoSourceId++, sessionListener);
        }

        int width = clientParam.getVideoWidth();
        int height = clientParam.getVideoHeight();
        int windowMode = 0;
        if (!videoEncoder.setVideoEncoderWidthHeight(width, height, windowMode)) {
            prepareRet = false;
        }
        if (prepareRet && !videoEncoder.setVirtualDisplayDpi(clientParam.getVirtualDisplayDpi())) {
            prepareRet = false;
        }
        if (prepareRet && !videoEncoder.updateVideoFps(clientParam.getVideoFps())) {
            prepareRet = false;
        }
        if (prepareRet && !videoEncoder.setVideoIframeInterval(clientParam.getIFrameInterval())) {
            prepareRet = false;
        }

        // set video profile
        String type = "TorriNiaDefaultDisplay";
        // Picks the virtual display name by device type. Type 4 uses displayName when it is set,
        // and unlisted types keep "TorriNiaDefaultDisplay".
        switch (deviceType) {
            case 4:
                if (!TextUtils.isEmpty(displayName)) {
                    type = displayName;
                } else {
                    type = "TorriNiaDisplay";
                }
                break;
            case 5:
            case 6:
            case 8:
                type = "TorriNiaPCDisplay";
                break;
            case 7:
                type = "CastPlusDisplay";
                break;
            case 1002:
                type = "SmartIotFusionDesktopDisplay";
                break;
            case 1001:
                type = "HnCarConnectDesktopDisplay";
                break;
            default:
                break;
        }
        if (prepareRet && !videoEncoder.setVirtualDisplayName(type)) {
            prepareRet = false;
        }

        if (prepareRet) {
            int virtualDisplayFlag = 0;
            int supportDisplayFlag = 0;
            // Flags are read by name through reflection and ORed. Async mode uses TRUSTED, adds
            // SECURE on API level 33 and above, then either the type 5 group or OWN_CONTENT_ONLY.
            // Otherwise type 4 gets OWN_CONTENT_ONLY, 1001 and 1002 get PUBLIC, other types get
            // PUBLIC|PRESENTATION|TRUSTED, and type 5 also gets ROTATES_WITH_CONTENT.
            if (CastUtils.isAsyncCastMode()) {
                supportDisplayFlag = ReflectDisplayManager.getDisplayManagerIntField(
                    "VIRTUAL_DISPLAY_FLAG_TRUSTED");
                if (Build.VERSION.SDK_INT >= 33) {
                    supportDisplayFlag |= ReflectDisplayManager.getDisplayManagerIntField(
                        "VIRTUAL_DISPLAY_FLAG_SECURE");
                }

                if (deviceType == 5) {
                    int supportDisplayFlagTmp = ReflectDisplayManager.getDisplayManagerIntField(
                        "VIRTUAL_DISPLAY_FLAG_DESTROY_CONTENT_ON_REMOVAL") |
                        ReflectDisplayManager.getDisplayManagerIntField(
                        "VIRTUAL_DISPLAY_FLAG_PUBLIC") |
                        ReflectDisplayManager.getDisplayManagerIntField(
                        "VIRTUAL_DISPLAY_FLAG_PRESENTATION") |
                        ReflectDisplayManager.getDisplayManagerIntField(
                        "VIRTUAL_DISPLAY_FLAG_ROTATES_WITH_CONTENT");

                    supportDisplayFlag |= supportDisplayFlagTmp;
                } else {
                    supportDisplayFlag |= ReflectDisplayManager.getDisplayManagerIntField(
                        "VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY");
                }
                virtualDisplayFlag = supportDisplayFlag;
                logger.warn("TorriNia-M-MediaManager",
                    "getVirtualDisplayType virtualDisplayFlag: " + virtualDisplayFlag);
            } else {
                if (deviceType == 4) {
                    supportDisplayFlag = ReflectDisplayManager.getDisplayManagerIntField(
                        "VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY");
                } else if (deviceType == 1001 || deviceType == 1002) {
                    supportDisplayFlag = ReflectDisplayManager.getDisplayManagerIntField(
                        "VIRTUAL_DISPLAY_FLAG_PUBLIC");
                } else {
                    supportDisplayFlag = ReflectDisplayManager.getDisplayManagerIntField(
                        "VIRTUAL_DISPLAY_FLAG_PUBLIC") |
                        ReflectDisplayManager.getDisplayManagerIntField(
                        "VIRTUAL_DISPLAY_FLAG_PRESENTATION") |
                        ReflectDisplayManager.getDisplayManagerIntField(
                        "VIRTUAL_DISPLAY_FLAG_TRUSTED");
                }

                if (deviceType == 5) {
                    logger.info("TorriNia-M-MediaManager", "addFlagForCollaboration");
                    supportDisplayFlag |= ReflectDisplayManager.getDisplayManagerIntField(
                        "VIRTUAL_DISPLAY_FLAG_ROTATES_WITH_CONTENT");
                }

                virtualDisplayFlag = supportDisplayFlag;
            }

            if (!videoEncoder.setVirtualDisplayType(virtualDisplayFlag)) {
                prepareRet = false;
            }
        }

        // The bitrate limits and default are applied even when an earlier step failed, so the
        // bitrate accessors return negotiated values afterwards.
        videoEncoder.setMinMaxVideoBitrate(clientParam.getMinVideoBitrate(), clientParam.getMaxVideoBitrate());
        videoEncoder.setDefaultVideoBitrate(clientParam.getDefaultVideoBitrate());
        if (!prepareRet) {
            prepareRet = false;
        } else if (!videoEncoder.setVideoEncoderType(clientParam.getVideoCodecType())) {
            prepareRet = false;
        }
        int wifiFrequency = clientParam.getWifiFrequency();

        // A frequency strictly between 2400 and 2500, such as 2437, calls
        // adjustDefaultVideoBitrate; 2400 itself or 5180 does not. This runs whatever prepareRet
        // is.
        if (wifiFrequency > 2400 && wifiFrequency < 2500) {
            videoEncoder.adjustDefaultVideoBitrate();
        }

        if (prepareRet) {
            // Prepare is the last step and runs only after every configuration step succeeded.
            prepareRet = videoEncoder.prepareVideoEncoder(clientParam, TorriNiaSession.deviceExtInfo);
        }

        if (prepareRet) {
            logger.info("TorriNia-M-MediaManager", "sendOritentationBroadcast in");
            // Sent to all users but delivered only to receivers holding the named permission, with
            // the device name from setupInSource as an extra.
            Intent virtualDisplayCreatedIntent = new Intent("com.hihonor.android.zenravik.action.VIRTUAL_DISPLAY_CREATED");
            virtualDisplayCreatedIntent.putExtra("targetDeviceName", deviceName);
            context.sendBroadcastAsUser(virtualDisplayCreatedIntent, UserHandleEx.ALL, "com.android.permission.zenravik_play_interface");
            logger.info("TorriNia-M-MediaManager", "sendOritentationBroadcast out");
        }
        // Audio is created only after video prepared. It reuses mediaAlgorithmId and sessionKey with
        // its own source id counter.
        if (prepareRet && isAudioEnabled(deviceType)) {
            // The audio packetizer writes to audioSenderQueue; that queue was built during setup
            // for the same isAudioEnabled condition.
            RtpPacketizer audioRtpPacketizer = new RtpPacketizer(audioSenderQueue, mediaAlgorithmId, sessionKey);
            audioEncoder = new AudioEncoder(context, deviceType, audioRtpPacketizer, this.nextAudioSourceId++);
        }
        logger.warn("TorriNia-M-MediaManager", "start out, return " + prepareRet);
    }

    /**
     * Adapts BitrateFpsManager's SenderCallback to encoder actions. The names do not follow the
     * actions: onStart steps the delta, startSend sets an absolute bitrate, onMessage halves it,
     * onError only logs, onChanged applies temperature, onEvent sets slices, and getCount,
     * getState and getStatus return the min, max and current bitrate.
     */
    private final class BitrateFpsListener implements SenderCallback {
        BitrateFpsListener() {
        }

        @Override
        public final void onStart() {
            // This value appears only in the log text. updateDeltaBitrate takes no amount, so the
            // encoder decides the actual step.
            int deltaByReason = 500000;
            logger.info("TorriNia-M-MediaManager",
                "changeBitrateByDelta called by BitrateFpsManager, reason is we have got SenderQueueEmptyEvent 10 times, eventType is 3, deltaBitrate is " +
                formatMbps(deltaByReason));
            updateDeltaBitrate();
        }

        @Override
        public final void startSend(int newBitRate) {
            logger.info("TorriNia-M-MediaManager",
                "setBitrate called by BitrateFpsManager, reason is we have got network status from magiclink qoe, eventType is 7, deltaBitrate is " +
                formatMbps(newBitRate));

            updateVideoBitrate(newBitRate);
        }

        @Override
        public final void onMessage(String reason) {
            int currentBit = MediaManager.currentBitrateOf(MediaManager.this);
            // Halves with truncation and no clamping, unlike the RTCP path. For example 6,000,000
            // gives 3,000,000, 1 gives 0, and 0 stays 0 so no update is made.
            int newBitrate = Double.valueOf(currentBit * 0.5).intValue();

            logger.info("TorriNia-M-MediaManager",
                "changeBitrateByRate called by BitrateFpsManager, reason is " + reason +
                ", event is 3, rate is 0.5, BitRate from " + formatMbps(currentBit) + ", to " + formatMbps(newBitrate));

            if (currentBit != newBitrate) {
                updateVideoBitrate(newBitrate);
            }
        }

        @Override
        public final void onError(int newFps, String reason) {
            // Only logs the requested fps; no frame-rate change is made here.
            logger.info("TorriNia-M-MediaManager",
                "setFps called by BitrateFpsManager, reason is " + reason + ", eventType is : 4, newFps is " + newFps);
        }

        @Override
        public final void onChanged(String reason, boolean isHighTemperature) {
            logger.info("TorriNia-M-MediaManager",
                "setBitrateByTemperature called by Temperature, reason is " + reason + ", isHighTemperature : " +
                isHighTemperature);

            // The temperature flag is ignored when there is no encoder.
            if (videoEncoder != null) {
                videoEncoder.setVideoBitrateByTemperature(isHighTemperature);
            }
        }

        @Override
        public final int getCount() {
            logger.info("TorriNia-M-MediaManager", "getMinBitrate called by BitrateFpsManager.");
            return MediaManager.minBitrateOf(MediaManager.this);
        }

        @Override
        public final int getState() {
            logger.info("TorriNia-M-MediaManager", "getMaxBitrate called by BitrateFpsManager.");
            return MediaManager.maxBitrateOf(MediaManager.this);
        }

        @Override
        public final int getStatus() {
            logger.info("TorriNia-M-MediaManager", "getBitrate called by BitrateFpsManager.");
            return MediaManager.currentBitrateOf(MediaManager.this);
        }

        @Override
        public final void onEvent(int sliceNum, String reason) {
            logger.info("TorriNia-M-MediaManager",
                "setSliceNum called by BitrateFpsManager, reason is " + reason + ", sliceNum is " + sliceNum);
            // The slice count applies only with an encoder and with slice support reported by
            // clientParam.
            if (videoEncoder != null && clientParam != null && clientParam.isSliceNumSupport()) {
                videoEncoder.setSliceNum(sliceNum);
            }
        }
    }
}
