/*
 * Captures a virtual display through a MediaCodec video encoder and turns each encoded output
 * buffer into an encrypted, packetized media frame. prepareVideoEncoder creates the codec, routes
 * a VirtualDisplay onto the codec's input Surface and starts the codec; codecCallback then runs on
 * encoderThread, and each buffer goes through encodeOutputBuffer and encodeToVideoTrack: SPS/PPS
 * prefixing of key frames, optional slice reassembly, encryption, then PES and RTP wrapping before
 * the packetizer sends it. Rotation, fold-mode, fps and size changes are posted as numbered
 * messages to messageHandler, and restartEncoder rebuilds the codec and surface in place.
 * encodeLock serialises preparation, restart, the type-4 suspend path, release and output
 * handling. Size, type, DPI, name, default bitrate and key-frame interval setters are refused once
 * both the codec and the display exist, so they must be called before prepareVideoEncoder.
 */
package zenravik.torrinia.encoder;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.hihonor.android.zenravik.torrinia.TorriNiaSession;
import com.hihonor.android.zenravik.torrinia.media.encoder.PlatformAdapter.AdapterAssistance;
import com.hihonor.android.zenravik.torrinia.media.encoder.PlatformAdapter.AdapterManager;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.view.RotationWatcherEx;

import app.torrinia.reporter.CastPlusReportUtil;
import app.torrinia.reporter.EventReporter;
import app.torrinia.reporter.ProcessReportUtil;
import app.keys.HwReflectUtil;
import app.reflect.ReflectDisplayManager;
import app.reflect.ReflectTools;
import app.util.UtilTools;
import zenravik.util.CastUtils;
import zenravik.util.TorriNiaAuthLogger;
import zenravik.util.Logger;
import cast.CastCallback;
import cast.CastMediaFormats;
import cast.MediaManager;
import torrinia.bitrate.RtpPacketizer;
import torrinia.bitrate.StreamConfig;
import multipath.FrameInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings({"MemberName", "ParameterName"})
public final class VideoEncoder implements VideoEncoder2 {
    // Read once when the class loads. When true, the constructor creates a dump file in the app's
    // files directory, and doVideoDump appends every outgoing frame to it before encryption.
    private static final boolean SC_MEDIA_DUMP_OPEN = HwReflectUtil
            .getSystemBoolean("debug.torrinia.media.dump", false);
    // One logger shared by all instances and by the static helpers, which take the encoder as an
    // explicit parameter.
    static final Logger log = Logger.getInstance();

    private static final String TAG = "TorriNia-M-EncoderVideo";
    // Held by prepareVideoEncoder, restartEncoder, releaseVideoEncoder, the device-type-4 branch
    // of suspendVideoEncode and output-buffer handling. The codec therefore cannot be reset,
    // reconfigured or released while a frame is being packed on the encoder thread.
    final Object encodeLock = new Object();
    private final Context context;
    // PES stream id, fixed in the constructor as 224 plus the caller's offset, or plain 224 if the
    // sum is above 239.
    private final int streamId;

    private FileOutputStream dumpStream = null;
    // Key-frame interval in seconds, written to KEY_I_FRAME_INTERVAL. getVideoMediaFormat switches
    // to CBR when isIframeIntervalUnset reports this value as unset.
    private float iFrameInterval = 1.0F;
    private String mimeType = "video/avc";
    private String virtualDisplayName = "TorriNiaDefaultDisplay";
    private int videoFps = 30;
    // videoWidth/videoHeight are the encoded frame size written into the MediaFormat.
    // currentVideoWidth/currentVideoHeight are the virtual display size. The two pairs differ when
    // processResolutionChange applies a scaling ratio, or in display mode 3 at ROTATION_90, where
    // the encoded width is forced to 3190.
    private int videoWidth = 1920;
    private int videoHeight = 1080;
    private int currentVideoWidth = 1920;
    private int currentVideoHeight = 1080;
    // defaultBitrate is copied into currBitrate at prepare time. minBitrate and maxBitrate bound
    // every runtime change made through roundBitrate and updateBitrate.
    private int defaultBitrate;
    private int currBitrate;
    private int minBitrate;
    private int maxBitrate;
    // Holds the real maximum while temperatureCapped is true, so setVideoBitrateByTemperature can
    // restore it when the temperature drops.
    private int savedMaxBitrate;
    private boolean temperatureCapped = false;
    private int virtualDisplayDpi = 320;
    private int virtualDisplayType = VideoEncoder2.PUBLIC_FLAG;
    // Used only for verbose logging of dumped frames. It wraps back to 1 at Integer.MAX_VALUE, so
    // the increment never overflows.
    private int dumpCount = 1;
    // The first successful resume skips the IDR request. Every later resume asks the codec for a
    // sync frame.
    private boolean firstResume = true;
    // The first suspend always takes the PARAMETER_KEY_SUSPEND path, even on device type 4. Later
    // suspends on type 4 reset and rebuild the codec instead.
    private boolean startSuspended = true;

    // Base display size in ROTATION_0 orientation. updateDisplayResolution uses it for the default
    // display mode and swaps width and height for 90 and 270 degrees.
    private int initialWidth = 1920;
    private int initialHeight = 1080;
    private MediaCodec mediaCodec = null;
    private Surface inputSurface = null;
    private VirtualDisplay virtualDisplay = null;
    private ReflectDisplayManager displayHelper = null;
    private ReflectTools observerRegistrar = new ReflectTools();
    private KeyguardManager keyguardManager = null;
    private RtpPacketizer packetPacker = null;
    private CastMediaFormats castMediaFormats = null;
    // Copies of csd-0 and csd-1 from the latest output format. encodeToVideoTrack prepends them to
    // key frames; a length of 0 means nothing is prepended.
    private byte[] spsBytes = null;
    private byte[] ppsBytes = null;
    private int spsLength = 0;
    private int ppsLength = 0;

    // currRotation drives the resolution mapping, the crop settings and every packet header.
    // oldRotation keeps the previous value when a key event posts a rotation message.
    int oldRotation = Surface.ROTATION_0;
    int currRotation = Surface.ROTATION_0;
    // Recomputed by checkNavigationBar and checkGestureNavigation and sent in every packet header.
    private boolean hasNavigationBar = false;

    private CastCallback stateListener = null;

    private TorriNiaSession.FirstFrameListener sessionCallback = null;

    private BufferedOutputStream bufferedDumpStream = null;

    // encoderThread delivers MediaCodec callbacks. callbackThread hosts messageHandler and exists
    // only when watchRotation is true. appStateThread exists only for device type 4 without
    // asymmetric support.
    private HandlerThread encoderThread = null;
    private Handler encoderHandler = null;
    // messageHandler is created by prepareCallbackThreadForPad. Code that posts to it either
    // null-checks it first or runs only after it has been created.
    Handler messageHandler = null;
    private HandlerThread callbackThread = null;
    private Handler appStateHandler = null;
    private HandlerThread appStateThread = null;
    // Set to true by a successful resume and to false by suspend. restartEncoder reads it to
    // decide whether to resume the rebuilt codec.
    boolean encoding = false;

    /**
     * resume时刻，单位us
     */
    private long resumeTimeUs = -1;
    // Used only for device type 7: the first frame's codec pts and elapsed-realtime microseconds
    // anchor all later presentation times (see calcPresentationTime).
    private long firstFramePtsUs = -1;
    private long firstFrameElapsedUs = -1;

    // State for shouldDropFrame: the size of the previous output buffer, how many consecutive
    // buffers matched it, the wrap limit for that counter and the count at which frames start
    // being dropped.
    private long lastFrameSize = -1;
    private int sameFrameCount = 0;
    private int sameFrameLimit = 65535;
    private int sameFrameDropCount = 3;
    // Set by AppStateHandler when the top task's package matches one of navigationAppPackages.
    // shouldDropFrame drops repeated frames only while this is true.
    private boolean isMapNavigating = false;
    // Refreshed from castMediaFormats in initAppStateThread. While true, shouldDropFrame never
    // drops anything.
    private boolean asymmetricSupported = true;
    // Fixed list of two package names compared with the top task's package in isAppOnForeground.
    private String[] navigationAppPackages = new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap"};
    private FoldModeListener foldModeListener = null;
    // 0 until prepare reads the fold display mode. updateDisplayResolution maps 1, 2 and 3 to the
    // fold size sets, leaves 4 unchanged and treats anything else as the standard screen.
    private int displayMode = 0;
    // Panel sizes filled by getFoldableScreenSize and read by updateDisplayResolution and the
    // mode-3 crop window. They stay 0 when the fold property is absent or malformed.
    private int foldScreenWidth = 0;
    private int foldScreenHeight = 0;
    private int foldSecondWidth = 0;
    private int foldSecondHeight = 0;
    private int foldThirdWidth = 0;
    private int foldThirdHeight = 0;

    /**
     * 设备类型，比如PAD,HICAR
     */
    final int deviceType;
    private final int deviceSubType;

    /** 是否用到display的旋转信息 */
    final boolean watchRotation;

    private StreamConfig packetHeader = null;
    private FrameInfo remoteControlInfo = null;

    /** 码率是否被修改过 */
    private boolean bitrateCustomized = false;

    /** 是否开启了分片传输 */
    private boolean sliceEnabled = false;

    /** 下一帧是否需要添加SPS/PPS。主要是针对分片传输时，根据配置的帧开始标志，判断是否需要添加SPS/PPS */
    private boolean needsHeaderPrefix = true;

    // Collects the slices of one frame until its last slice arrives. It is set to null after each
    // assembled frame and recreated lazily on the next sliced buffer.
    private ByteArrayOutputStream sliceStream;
    // Presentation time of the frame being assembled. A different pts on an incoming buffer marks
    // the start of a new frame.
    private long latestTimestampUs = 0;
    // Uptime in milliseconds when the current frame's first slice, or the whole frame when slicing
    // is off, reached encodeToVideoTrack. It is the base for encryption cost and send timestamps.
    private long frameStartMs = SystemClock.uptimeMillis();

    // Per-second frame counter: framesSinceReport is incremented per output buffer and reset by
    // frameTimerTask after each report.
    private Timer frameTimer = null;
    private TimerTask frameTimerTask = null;
    private int framesSinceReport = 0;
    // Last multi-window mode applied by processResolutionChange. Value 1 makes FoldModeListener
    // ignore fold events; value 2 makes restartEncoder rebuild the codec even on device type 7.
    int multiWindowMode = 0;

    // Cycles 0..4 on each timer tick, so the per-second frame count is logged at info level once
    // every five seconds and at debug level otherwise.
    private int reportCounter = 0;

    /** 默认设备旋转观察者 */
    private RotationWatcherEx defaultRotationWatcher = null;

    /** 投屏设备旋转观察者 */
    private RotationWatcherEx virtualRotationWatcher = null;

    /** 是否已注册Display更新监听 */
    private boolean displayListenerRegistered = false;

    /** 异步投屏时虚拟Display的Id，无效时为-1 */
    private int asyncDisplayId = -1;

    // Registered only in prepareCallbackThreadForPad, for all users. On the resolution-change
    // action it reads the default display's real metrics and forwards the width and height to
    // stateListener.onResize; the encoder's own sizes are not touched here.
    private final BroadcastReceiver resolutionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && "hihonor.intent.action.APS_RESOLUTION_CHANGE_ACTION".equals(intent.getAction())) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) VideoEncoder.this.context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    log.error(TAG, "ERROR : window manager is null");
                    return;
                }
                // getRealMetrics reports the full physical size of the display without subtracting
                // system decorations.
                windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                log.info(TAG, "updateDisplayMetric width : " + displayMetrics.widthPixels + " height : " + displayMetrics.heightPixels);
                stateListener.onResize(displayMetrics.widthPixels, displayMetrics.heightPixels);
            }
        }
    };

    // The no-argument Handler binds to the constructing thread's Looper, so a VideoEncoder must be
    // constructed on a thread that has one. This observer watches the global minimised-bar setting
    // and recomputes hasNavigationBar through checkNavigationBar.
    private final ContentObserver navigationBarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            log.debug(TAG, "NavigationStatusObserver in, onChange called");
            checkNavigationBar();
        }
    };

    // Watches the secure gesture-navigation setting, but only acts in display mode 3, where
    // updateDisplayResolution also relies on checkGestureNavigation.
    private final ContentObserver gestureNavObserver = new ContentObserver(new Handler()) {
        @SuppressWarnings("RedundantOverride")
        @Override
        public void onChange(boolean selfChange) {
            log.debug(TAG, "GestureNavigationStatusObserver in, onChange called");
            if (displayMode == 3) {
                checkGestureNavigation();
            }
        }
    };

    // Registered only in async cast mode (see registerDisplayListener). It tracks which display id
    // is the async virtual display; release and key handling read that id.
    private DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayRemoved(int displayId) {
            // Clears the id only when the display that was removed is the tracked one.
            if (asyncDisplayId > 0 && displayId == asyncDisplayId) {
                asyncDisplayId = -1;
            }
        }

        @Override
        public void onDisplayChanged(int displayId) {
        }

        @Override
        public void onDisplayAdded(int displayId) {
            // Ignores -1 and 0, which are Display.INVALID_DISPLAY and Display.DEFAULT_DISPLAY; the
            // virtual display can never have either id.
            if (displayId == -1 || displayId == 0) {
                return;
            }
            // Looks the display up by name because the added display is matched against
            // virtualDisplayName, not against the VirtualDisplay object.
            int virtualDisplayId = findDisplayIdByName(VideoEncoder.this, virtualDisplayName);
            log.info(TAG, "onDisplayAdded: displayId = " + displayId + ", asyn disId = " + virtualDisplayId);

            // When the added display is this encoder's own virtual display, its rotation watcher
            // is bound to that display id. In async mode the id is also kept for key handling and
            // release.
            if (virtualDisplayId == displayId) {
                enableRotationByDisplay(VideoEncoder.this, virtualDisplayId);
                if (CastUtils.isAsyncCastMode()) {
                    asyncDisplayId = displayId;
                }
            }
        }
    };

    /** 常量 */
    private static final int VIDEO_TRACK_BITRATE_1080P60FPS = 8000000;
    // Bit rates in bits per second: 10 Mbps maximum and 3 Mbps minimum for the device types that
    // also use the 8 Mbps default; other types use 2/1/2 Mbps set in the constructor.
    private static final int VIDEO_TRACK_MAXBITRATE = 10000000;
    private static final int VIDEO_TRACK_MINBITRATE = 3000000;
    // Base PES stream id; the constructor adds the caller's offset to it.
    private static final int VIDEO_TRACK_DEFAULT_STREAM_ID = 224;

    // Acts only on device type 4 without asymmetric support. It counts consecutive output buffers
    // whose size equals the previous buffer's and drops a buffer while map navigation is in the
    // foreground and the count is 3 or more. Example: sizes 900, 900, 900, 900 give counts 0, 1,
    // 2, 3, so only the fourth buffer is dropped. A dropped buffer is released here and true is
    // returned so the caller does not release it again. If the release fails, false is returned
    // and the frame is sent normally.
    @SuppressWarnings("ParameterName")
    static boolean shouldDropFrame(VideoEncoder videoEncoder, MediaCodec codec, int index, MediaCodec.BufferInfo bufferInfo) {
        if (videoEncoder.deviceType == 4) {
            if (videoEncoder.asymmetricSupported) {
                log.verbose(TAG, "dropFrameBySituation, Asymmetric Supported.");
            } else {
                // The counter resets to 0 when it reaches sameFrameLimit, so it cannot grow
                // without bound on a long static screen.
                if (bufferInfo.size == videoEncoder.lastFrameSize && videoEncoder.sameFrameCount != videoEncoder.sameFrameLimit) {
                    videoEncoder.sameFrameCount += 1;
                } else {
                    videoEncoder.sameFrameCount = 0;
                }
                log.verbose(TAG, "dropFrameBySituation, bufferInfo size is " + bufferInfo.size + ", sameFrameCnt is " + videoEncoder.sameFrameCount
                        + ", mIsMapNavigating is " + videoEncoder.isMapNavigating);
                // Updated after the comparison, so the first buffer is compared against the
                // initial -1 and always starts the count at 0.
                videoEncoder.lastFrameSize = bufferInfo.size;
                if (!videoEncoder.isMapNavigating || (videoEncoder.sameFrameCount < videoEncoder.sameFrameDropCount)) {
                    return false;
                }
                log.verbose(TAG, "dropFrameBySituation, drop this frame for same size. ");
                try {
                    if (codec != null) {
                        codec.releaseOutputBuffer(index, false);
                        return true;
                    }
                } catch (IllegalStateException e) {
                    log.error(TAG, "releaseOutputBuffer IllegalStateException : " + e.toString());
                }
            }
        } else {
            log.verbose(TAG, "dropFrameBySituation, not hicar scene.");
        }
        return false;
    }

    // Runs only after configure has failed. It rounds the size down to even numbers and, if either
    // side exceeds the codec's largest supported dimension, scales both sides by the same factor.
    // Example: 4096x2160 with a supported maximum of 2048 gives a factor of 2.0 and 2048x1080. It
    // returns true only if the size actually changed; callers configure once more on true and give
    // up on false.
    private boolean adjustResolution(MediaCodec codec) {
        log.info(TAG, "adjustResolution in");
        int newWidth = videoWidth;
        int newHeight = videoHeight;
        int adjustWidth = newWidth / 2 * 2;
        int adjustHeight = newHeight / 2 * 2;
        try {
            MediaCodecInfo.CodecCapabilities codecCapabilities = codec.getCodecInfo().getCapabilitiesForType(mimeType);
            if (codecCapabilities == null) {
                log.error(TAG, "ERROR : adjustResolution in, but capabilities is null");
                return false;
            }
            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
            if (videoCapabilities != null) {
                log.info(TAG, "adjustResolution in, getSupportedHeights : " + videoCapabilities.getSupportedHeights()
                        + "adjustResolution in, getSupportedWidths : " + videoCapabilities.getSupportedWidths());
                // Both sides are compared with the larger of the width and height upper bounds,
                // not each with its own bound.
                int supportedMaxValue = Math.max(videoCapabilities.getSupportedHeights().getUpper(), videoCapabilities.getSupportedWidths().getUpper());
                if (adjustHeight > supportedMaxValue || adjustWidth > supportedMaxValue) {
                    log.info(TAG, "adjustResolution in, reduce resolution");
                    double dividend = Math.max((double) adjustHeight / supportedMaxValue, (double) adjustWidth / supportedMaxValue);
                    adjustHeight = ((int) (videoHeight / dividend)) / 2 * 2;
                    adjustWidth = ((int) (videoWidth / dividend)) / 2 * 2;
                }
            } else {
                return false;
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            log.error(TAG, "ERROR : adjustResolution Exception : " + e.toString());
            return false;
        }
        if (adjustHeight != videoHeight || adjustWidth != videoWidth) {
            videoHeight = adjustHeight;
            videoWidth = adjustWidth;
            currentVideoHeight = adjustHeight;
            currentVideoWidth = adjustWidth;
            // The initial size is stored in ROTATION_0 orientation, so for 90 or 270 degrees the
            // adjusted width and height are swapped before being saved.
            if (currRotation == Surface.ROTATION_0 || currRotation == Surface.ROTATION_180) {
                initialHeight = adjustHeight;
                initialWidth = adjustWidth;
            } else {
                initialHeight = adjustWidth;
                initialWidth = adjustHeight;
            }
            log.info(TAG, "adjustResolution out, mVideoWidth: " + videoWidth +
                    ", mVideoHeight: " + videoHeight +
                    ", mCurrentVideoWidth: " + currentVideoWidth +
                    ", mCurrentVideoHeight: " + currentVideoHeight +
                    ", mInitialVideoWidth: " + initialWidth +
                    ", mInitialVideoHeight: " + initialHeight);

            return true;
        }
        log.error(TAG, "ERROR : adjustResolution out, but resolution not changed ");
        return false;
    }

    // When the secure display_indicator setting is 1, the secure gesture-navigation value decides;
    // otherwise the global minimised-bar value decides. In both cases 1 means no visible bar.
    // Example: indicator 0 and navigationbar_is_min 1 set hasNavigationBar to false.
    private void checkNavigationBar() {
        log.info(TAG, "checkDeviceHasNavigationBar in");
        String navigationBarStatus = "display_indicator";
        String navigationGestureStatus = "secure_gesture_navigation";
        String navigationBarMin = "navigationbar_is_min";
        // 开启手势导航开关时看手势导航状态，否则看导航条是否最小化
        int navigationHidden = Settings.Secure.getInt(context.getContentResolver(), navigationBarStatus, 0) == 1
                ? Settings.Secure.getInt(context.getContentResolver(), navigationGestureStatus, 0)
                : Settings.Global.getInt(context.getContentResolver(), navigationBarMin, 0);
        // A missing setting reads as 0 and therefore counts as a visible bar.
        boolean isNavigationBarEnable = navigationHidden != 1;

        if (!isNavigationBarEnable) {
            log.info(TAG, "checkDeviceHasNavigationBar out, noNavigationBar");
            hasNavigationBar = false;
        } else {
            log.info(TAG, "checkDeviceHasNavigationBar out, hasNavigationBar");
            hasNavigationBar = true;
        }
    }

    // Looks only at the secure gesture-navigation setting: 1 clears hasNavigationBar, and any
    // other value, including an absent setting, sets it.
    private void checkGestureNavigation() {
        log.info(TAG, "checkDeviceIsGestureNavigationEnabled in");
        final String navigationGestureHide = "secure_gesture_navigation";
        boolean isNavigationBarEnable = Settings.Secure.getInt(context.getContentResolver(),
                navigationGestureHide, 0) != 1;

        if (!isNavigationBarEnable) {
            log.info(TAG, "checkDeviceIsGestureNavigationEnabled out, hasGestureNavigation.");
            hasNavigationBar = false;
        } else {
            log.info(TAG, "checkDeviceIsGestureNavigationEnabled out, noGestureNavigation.");
            hasNavigationBar = true;
        }
    }

    // Diagnostic only: logs the name of every display known to the display manager and changes no
    // state.
    private void checkPresentationDisplays() {
        log.info(TAG, "checkForPresentationDisplays in");
        Display[] allDisplays = displayHelper.getDisplays();
        for (Display d : allDisplays) {
            log.info(TAG, "checkForPresentationDisplays : " + d.getName());
        }
    }

    // Each stream is closed in its own try block, so a failure on one does not skip the others.
    // The buffered stream is closed first because closing it flushes pending bytes into the file
    // stream.
    private void closeDumpStreams() {
        try {
            if (bufferedDumpStream != null) {
                bufferedDumpStream.close();
            }
        } catch (IOException e) {
            log.error(TAG, "ERROR : releaseVideoEncoder TorriNiaVideoDumpStream IOException : " + e.toString());
        }
        try {
            if (dumpStream != null) {
                dumpStream.close();
            }
        } catch (IOException e) {
            log.error(TAG, "ERROR : releaseVideoEncoder OutputStream IOException : " + e.toString());
        }
        try {
            if (sliceStream != null) {
                sliceStream.close();
            }
        } catch (IOException e) {
            log.error(TAG, "ERROR : releaseVideoEncoder SliceStream IOException : " + e.toString());
        }
    }

    // Flushes after every frame so the dump file holds complete frames even if the process ends
    // without release. The dump only happens when the constructor opened the streams.
    private void doVideoDump(byte[] frame) {
        try {
            if (bufferedDumpStream != null) {
                bufferedDumpStream.write(frame);
                bufferedDumpStream.flush();
            }
            if (Logger.verboseEnabled) {
                log.verbose(TAG, "doVideoDump, num = " + dumpCount);
                if (dumpCount < Integer.MAX_VALUE) {
                    dumpCount++;
                } else {
                    log.verbose(TAG, "doVideoDump reaches the maximum value");
                    dumpCount = 1;
                }
            }
        } catch (IOException e) {
            log.error(TAG, "ERROR : TorriNia Media Dump IOException : " + e.toString());
        }
    }

    // Turns one output buffer into one sent packet, or buffers it as a slice. Config buffers are
    // skipped, key frames get SPS/PPS in front, slices with the same pts are joined when slicing
    // is on, and the payload is dumped and encrypted. The PES packet carries the payload and
    // presentation time; the RTP header carries the timing and a StreamConfig extension.
    // Exceptions from buffer access or stream writes are logged and the frame is dropped.
    private void encodeToVideoTrack(ByteBuffer encodeData, MediaCodec.BufferInfo bufferInfo, long codecStartMs) {
        long msPresentation;
        long nowtimeMs;

        // Codec-config buffers carry SPS/PPS, which onOutputFormatChanged2 already stores; zeroing
        // the size makes the next check skip them.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // SPS/PPS从输出格式中获取，这里不单独发送
            bufferInfo.size = 0;
        }
        if (bufferInfo.size == 0) {
            return;
        }
        try {
            byte[] encryptData;
            // Limits the readable window to this buffer's payload, so the get calls below copy
            // exactly bufferInfo.size bytes.
            encodeData.position(bufferInfo.offset);
            encodeData.limit(bufferInfo.offset + bufferInfo.size);
            boolean isKeyFrame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME;
            // Without slicing every buffer counts as a whole frame; with slicing a buffer is the
            // last slice unless the codec marked it BUFFER_FLAG_PARTIAL_FRAME.
            boolean isLastSlice = !sliceEnabled || (bufferInfo.flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) != MediaCodec.BUFFER_FLAG_PARTIAL_FRAME;

            if (isKeyFrame) {
                // Only the first slice of a key frame gets the prefix. Layout is SPS, PPS, then
                // the frame: with a 20-byte SPS, an 8-byte PPS and a 5000-byte frame the array
                // holds 5028 bytes, and the frame starts at offset 28.
                if (needsHeaderPrefix) {
                    encryptData = new byte[bufferInfo.size + spsLength + ppsLength];
                    if (spsLength != 0 && spsBytes != null) {
                        System.arraycopy(spsBytes, 0, encryptData, 0, spsLength);
                    }
                    if (ppsLength != 0 && ppsBytes != null) {
                        System.arraycopy(ppsBytes, 0, encryptData, spsLength, ppsLength);
                    }
                    encodeData.get(encryptData, spsLength + ppsLength, bufferInfo.size);
                    // Cleared so that later slices of the same key frame are sent without a prefix
                    // and are not flagged as key frames.
                    needsHeaderPrefix = false;
                } else {
                    encryptData = new byte[bufferInfo.size];
                    encodeData.get(encryptData, 0, bufferInfo.size);
                    isKeyFrame = false;   // 若只是分片传输的后续分片，没必要再把它算为关键帧
                }
                // 分片模式下，遇到关键帧可以更新needsHeaderPrefix，而非关键帧不能更新
                if (isLastSlice) {
                    needsHeaderPrefix = true;
                }
            } else {
                encryptData = new byte[bufferInfo.size];
                encodeData.get(encryptData, 0, bufferInfo.size);
            }

            int frameLength = encryptData.length;
            if (sliceEnabled) {
                // Recreated here because the stream is set to null after each assembled frame.
                if (sliceStream == null) {
                    sliceStream = new ByteArrayOutputStream();
                }
                long currTimestampUs = bufferInfo.presentationTimeUs;
                // A new pts means a new frame. Leftover slices of an unfinished earlier frame are
                // discarded with an error log, and timing restarts for the new frame.
                if (currTimestampUs != latestTimestampUs) {
                    if (sliceStream.size() > 0) {
                        log.error(TAG, "ERROR : CurrTimestamp is " + currTimestampUs + ", latestTimestamp is " + latestTimestampUs);
                        sliceStream.close();
                        sliceStream = null;
                        sliceStream = new ByteArrayOutputStream();
                    }
                    frameStartMs = SystemClock.uptimeMillis();
                    latestTimestampUs = currTimestampUs;
                }
                if (!isLastSlice) {
                    // A non-last slice is held back when earlier slices are already waiting or
                    // when it is under 1400 bytes. A first slice of 1400 bytes or more with an
                    // empty buffer is sent on its own right away.
                    if (sliceStream.size() > 0 || frameLength < 1400) {
                        sliceStream.write(encryptData, 0, frameLength);
                        return;
                    }
                } else {
                    // On the last slice, any waiting slices are joined with it and sent as a
                    // single payload; frameLength becomes the joined size.
                    if (sliceStream.size() > 0) {
                        sliceStream.write(encryptData, 0, frameLength);
                        encryptData = sliceStream.toByteArray();
                        frameLength = encryptData.length;
                        sliceStream.close();
                        sliceStream = null;
                    }
                }
            } else {
                frameStartMs = SystemClock.uptimeMillis();
            }

            // The dump receives the unencrypted payload, including any SPS/PPS prefix and joined
            // slices.
            doVideoDump(encryptData);
            // A null result drops the frame with an error log; nothing is retried.
            byte[] encryptedData = packetPacker.encrypt(encryptData);
            if (encryptedData != null) {
                long encryptCost = logEncryptionCost(frameStartMs, frameLength, encryptedData.length, bufferInfo.flags, bufferInfo.presentationTimeUs);
                // Holds frameStartMs converted to microseconds; it is the time base for both
                // presentation and RTP timestamps.
                nowtimeMs = frameStartMs * 1000L;
                // For device type 7 the codec pts is rebased onto elapsed realtime; for other
                // types the frame start time in microseconds is used.
                long presentationTimeUs = calcPresentationTime(bufferInfo.presentationTimeUs, nowtimeMs, bufferInfo);
                // The bufferInfo argument is null, so device type 7 gets the time since resume
                // unchanged: resume at 10,000 ms and frame start at 10,040 ms give 40,000 µs.
                // Other types get the frame start time.
                long presentationRtpTimeUs = calcPresentationTime(nowtimeMs - resumeTimeUs, nowtimeMs, null);

                msPresentation = SystemClock.uptimeMillis();
                // 填充PES协议头
                byte[] pesBytes = RtpPacketizer.buildPesPacket(streamId, presentationTimeUs, encryptedData);
                /* 填充RTP头 */
                byte[] rtpBytes = RtpPacketizer.buildRtpPacket(27, presentationRtpTimeUs,
                        RtpPacketizer.buildExpandHeader(buildPacketHeader(bufferInfo.flags)));
                long currTimeMs = SystemClock.elapsedRealtime();
                // 填充分包
                packetPacker.packetize(rtpBytes, true, pesBytes, isKeyFrame, isLastSlice,
                        currTimeMs - codecStartMs, msPresentation, codecStartMs, encryptCost);

                long codecEndMs = SystemClock.uptimeMillis();
                // Time in milliseconds from the frame's pts to the end of packing; anything above
                // 30 ms is also logged as an error.
                long totalCost = codecEndMs - bufferInfo.presentationTimeUs / 1000L;
                log.verbose(TAG, "mediaCodec encryption and pack cost: " + totalCost);
                if (totalCost > 30L) {
                    log.error(TAG, "NOTICE : mediaCodec encryption and pack cost: " + totalCost);
                }
            } else {
                log.error(TAG, "ERROR : encrypt es frame error");
            }
        } catch (IllegalArgumentException | BufferUnderflowException | IndexOutOfBoundsException | ArrayStoreException | IOException e) {
            log.error(TAG, "ERROR : encodeToVideoTrack, Exception : " + e.toString());
        }
    }

    // Reads the default display rotation through the window manager service, obtained by
    // reflection. If any reflective step fails, currRotation keeps its previous value and only an
    // error is logged.
    private void getCurrentRotation() {
        log.info(TAG, "getCurrentRotation in");
        Object iwm = null;
        try {
            log.debug(TAG, "getWindowManagerService in");
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            IBinder service = (IBinder) getService.invoke(serviceManager, "window");
            Class<?> stub = Class.forName("android.view.IWindowManager$Stub");
            Method asInterface = stub.getMethod("asInterface", IBinder.class);
            iwm = asInterface.invoke(stub, service);
        } catch (IllegalArgumentException | InvocationTargetException | ClassNotFoundException | NoSuchMethodException
                | IllegalAccessException | ExceptionInInitializerError | SecurityException e) {
            log.error(TAG, "ERROR : watchRotation Exception : " + e.toString());
        }
        if (iwm != null) {
            try {
                //IWindowManager getDefaultDisplayRotation方法
                Class<?> param = iwm.getClass();
                Method getDefaultDisplayRotationMethod = param.getMethod("getDefaultDisplayRotation");
                currRotation = (int) getDefaultDisplayRotationMethod.invoke(iwm);
                log.info(TAG, "getCurrentRotation invoke success, mCurrRotation is " + currRotation);
            } catch (IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException
                    | IllegalAccessException | ExceptionInInitializerError e) {
                log.error(TAG, "ERROR : getCurrentRotation Exception " + e.toString());
            }
        }
    }

    // Fills the fold panel sizes from castMediaFormats when its full and main screen widths are
    // both positive, and otherwise from a comma-separated system property with at least six
    // fields. Example with field 1 non-zero: "100,1,300,400,500,600" gives full 500x600, second
    // 300x400, third width 100, and third height taken from the full height, 600. When field 1 is
    // 0, no third panel size is set and the second height comes from field 0. castMediaFormats
    // must already be set, as prepareVideoEncoder does before calling this.
    private void getFoldableScreenSize() {
        log.info(TAG, "getFoldableDeviceScreenSize in.");
        String hnFoldDispStr = HwReflectUtil.getSystemPropertyOrDefault("msc.config.fold_disp", "");
        if (hnFoldDispStr == null || "".equals(hnFoldDispStr)) {
            log.error(TAG, "not hw fold display.");
            return;
        }
        try {
            String[] hnFoldDisplays = hnFoldDispStr.split(",");
            // Five or fewer fields are rejected, because fields up to index 5 are read
            // unconditionally below.
            if (hnFoldDisplays.length <= 5) { // 5:存储数据数组最小长度
                log.error(TAG, "hnFoldDisplays size not corrent, hnFoldDispStr :" + hnFoldDispStr);
                return;
            }
            if (Integer.parseInt(hnFoldDisplays[1]) != 0) {
                if (castMediaFormats.getFullScreenWidth() > 0 && castMediaFormats.getMainScreenWidth() > 0) {
                    foldScreenWidth = castMediaFormats.getFullScreenWidth();
                    foldScreenHeight = castMediaFormats.getFullScreenHeight();
                    foldSecondWidth = castMediaFormats.getMainScreenWidth();
                    foldSecondHeight = castMediaFormats.getMainScreenHeight();
                    foldThirdWidth = castMediaFormats.getSubScreenWidth();
                } else {
                    foldScreenWidth = Integer.parseInt(hnFoldDisplays[4]); // 4:数组存储position
                    foldScreenHeight = Integer.parseInt(hnFoldDisplays[5]); // 5:数组存储position
                    foldSecondWidth = Integer.parseInt(hnFoldDisplays[2]); // 2:数组存储position
                    foldSecondHeight = Integer.parseInt(hnFoldDisplays[3]); // 3:数组存储position
                    foldThirdWidth = Integer.parseInt(hnFoldDisplays[0]);
                }
                foldThirdHeight = foldScreenHeight;
                log.info(TAG, "getFoldableDeviceScreenSize index 1 not 0.");
            } else {
                if (castMediaFormats.getFullScreenWidth() > 0 && castMediaFormats.getMainScreenWidth() > 0) {
                    foldScreenWidth = castMediaFormats.getFullScreenWidth();
                    foldScreenHeight = castMediaFormats.getFullScreenHeight();
                    foldSecondWidth = castMediaFormats.getMainScreenWidth();
                    foldSecondHeight = castMediaFormats.getMainScreenHeight();
                } else {
                    foldScreenWidth = Integer.parseInt(hnFoldDisplays[4]); // 4:数组存储position
                    foldScreenHeight = Integer.parseInt(hnFoldDisplays[5]); // 5:数组存储position
                    foldSecondWidth = Integer.parseInt(hnFoldDisplays[2]); // 2:数组存储position
                    foldSecondHeight = Integer.parseInt(hnFoldDisplays[0]);
                }
                // Fields 6 and 7 are parsed only so that a malformed value raises
                // NumberFormatException; their values are not stored.
                if (hnFoldDisplays.length > 7 && Integer.parseInt(hnFoldDisplays[6]) != 0) {
                    // 只校验这两项是否为数字，结果不使用
                    Integer.parseInt(hnFoldDisplays[7]);
                    Integer.parseInt(hnFoldDisplays[6]);
                }
                log.info(TAG, "getFoldableDeviceScreenSize index 1 is 0.");
            }
        } catch (NumberFormatException e) {
            log.error(TAG, "hnFoldDisplays parse exception, hnFoldDispStr" + hnFoldDispStr);
        }
        log.info(TAG, "(" + foldThirdWidth + ", " + foldSecondWidth + ", " + foldScreenWidth + ")");
    }

    // For device type 7, the first call that has a BufferInfo records the anchor pair; later
    // results are pts minus the first pts plus the first elapsed time. Example: first pts
    // 5,000,000 and elapsed 80,000,000 map pts 5,033,333 to 80,033,333. With a null BufferInfo,
    // currTimeUs is returned as is. Every other device type ignores currTimeUs and returns
    // nanoTimeUs.
    private long calcPresentationTime(long currTimeUs, long nanoTimeUs, MediaCodec.BufferInfo bufferInfo) {
        if (deviceType == 7) {
            if (firstFramePtsUs < 0 && bufferInfo != null) {
                firstFramePtsUs = bufferInfo.presentationTimeUs;
                firstFrameElapsedUs = SystemClock.elapsedRealtimeNanos() / 1000L;
                log.verbose(TAG, "mFirstFrameTimeUs = " + firstFramePtsUs + ", mFirstFrameElapsedRealtimeUs = " + firstFrameElapsedUs);
            }
            if (bufferInfo != null) {
                currTimeUs = (bufferInfo.presentationTimeUs - firstFramePtsUs) + firstFrameElapsedUs;
                log.verbose(TAG, "presentationOrRtpTimeUs = " + currTimeUs);
            }
            return currTimeUs;
        }
        return nanoTimeUs;
    }

    // Returns the same FrameInfo object on every call, refilled with the current display name,
    // rotation, DPI, both size pairs, display mode and multi-window mode.
    private FrameInfo buildRemoteControlInfo() {
        if (remoteControlInfo == null) {
            remoteControlInfo = new FrameInfo();
        }
        remoteControlInfo.setDisplayName(virtualDisplayName);
        remoteControlInfo.setRotation(currRotation);
        remoteControlInfo.setDpi(virtualDisplayDpi);
        remoteControlInfo.setCurrentWidth(currentVideoWidth);
        remoteControlInfo.setCurrentHeight(currentVideoHeight);
        remoteControlInfo.setVideoWidth(videoWidth);
        remoteControlInfo.setVideoHeight(videoHeight);
        remoteControlInfo.setDisplayMode(displayMode);
        remoteControlInfo.setMultiWindowMode(multiWindowMode);
        return remoteControlInfo;
    }

    // One StreamConfig is reset and refilled for every frame, so no field carries over from the
    // previous frame.
    private StreamConfig buildPacketHeader(int mediaCodecInfoFlag) {
        if (packetHeader == null) {
            packetHeader = new StreamConfig();
        }
        packetHeader.reset();
        packetHeader.setRotation(currRotation);
        packetHeader.setHasNavigationBar(hasNavigationBar); // 有导航条为true
        packetHeader.setDisplayMode(displayMode);
        packetHeader.setVideoWidth(videoWidth);
        packetHeader.setVideoHeight(videoHeight);
        packetHeader.setBufferFlags(mediaCodecInfoFlag);
        return packetHeader;
    }

    // Builds the codec format from the current fields and also writes back into them. The platform
    // adapter may change width, height and fps, and device types 4 and 1001 are rounded down to
    // even sizes (1081 becomes 1080). Bit rate, frame rate and key-frame interval are then set,
    // followed by device-type options, the display-mode-3 landscape crop and the rate-control
    // keys. Keys go through the adapter's setIfSupported and handleSetting calls, so unsupported
    // keys may be left out.
    private MediaFormat getVideoMediaFormat() {
        log.debug(TAG, platformAdapter.toString() + ", getVideoMediaFormat in");
        VideoConfig videoConfig = new VideoConfig(videoWidth, videoHeight, videoFps);
        AdapterAssistance.ModifyFormatResultCode resultCode = platformAdapter.modifyFormat(videoConfig);
        // Only result ordinal 0 copies the adapter's modified size and fps back into the fields;
        // ordinals 1 to 4 keep the current values.
        switch (resultCode.ordinal()) {
            case 0: {
                videoWidth = videoConfig.getWidth();
                videoHeight = videoConfig.getHeight();
                videoFps = videoConfig.getFps();

                log.debug(TAG, "after modifyFormatIfNeeded, current video info is " + videoConfig.toString());
            }
            break;
            case 1:
            case 2:
            case 3:
            case 4: {
                log.debug(TAG, "no need to change fps, resultCode is " + resultCode);
            }
            break;
            default: {
                log.debug(TAG, "unknow case");
            }
            break;
        }

        if (deviceType == 4 || deviceType == 1001) {
            videoHeight = ((videoHeight / 2) * 2); //2:需是偶数
            videoWidth = ((videoWidth / 2) * 2);
            log.debug(TAG, "device is car,so align w & h:mVideoWidth=" + videoWidth + ",mVideoHeight=" + videoHeight);
        }

        MediaFormat mediaFormat = platformAdapter.createBasicMediaFormat(videoWidth, videoHeight, mimeType);
        log.info(TAG, "adapter support keys: " + platformAdapter.getSupportedKeys());
        platformAdapter.setIntIfSupported(mediaFormat, MediaFormat.KEY_BIT_RATE, currBitrate);
        platformAdapter.setIntIfSupported(mediaFormat, MediaFormat.KEY_FRAME_RATE, videoFps);
        platformAdapter.setFloatIfSupported(mediaFormat, MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

        // The fps-optimization flag applies only to device type 5 with subtype 51 and sets only
        // max-fps-to-encoder. All other cases also set a repeat interval of 1,000,000 / fps µs
        // (16,666 µs at 60 fps), and every type except 1001 gets max-fps-to-encoder as well.
        if (castMediaFormats != null
                && castMediaFormats.isPadFpsOptimization() && deviceType == 5 && deviceSubType == 51) {
            log.debug(TAG, "PadFpsOptimization success mVideoFps = " + videoFps);
            platformAdapter.setFloatIfSupported(mediaFormat, "max-fps-to-encoder", (float) videoFps);
        } else {
            platformAdapter.applyRepeatInterval(mediaFormat, (long) (1000000L / videoFps));
            if (deviceType != 1001) {
                platformAdapter.setFloatIfSupported(mediaFormat, "max-fps-to-encoder", (float) videoFps);
            }
        }

        switch (deviceType) {
            case 4: {
                platformAdapter.handleSetting(4, mediaFormat, MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER,
                        (long) (1000000L / videoFps)); // 视频帧间隔阈值
                if (castMediaFormats != null && !castMediaFormats.isAsymmetricSupport()) {
                    platformAdapter.handleSetting(4, mediaFormat, "vendor.mtk.IPQPDelta", 52);
                    platformAdapter.handleSetting(4, mediaFormat, MediaFormat.KEY_I_FRAME_INTERVAL, 0f);
                }
                platformAdapter.handleSetting(4, mediaFormat, "video-qp-i-min", 22); // I帧qp范围

                platformAdapter.handleSetting(4, mediaFormat, "video-qp-i-max", 32); // I帧qp范围
                platformAdapter.handleSetting(4, mediaFormat, "video-qp-p-min", 22); // P帧qp范围
                platformAdapter.handleSetting(4, mediaFormat, "video-qp-p-max", 32); // P帧qp范围
            }
            break;
            case 5: {
                if (deviceSubType != 51) {
                    if ("video/hevc".equals(mimeType)) {
                        platformAdapter.handleSetting(5, mediaFormat, MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER,
                                (long) (1000000L / videoFps));
                        platformAdapter.handleSetting(5, mediaFormat, MediaFormat.KEY_VIDEO_QP_MIN, 24);
                        platformAdapter.handleSetting(5, mediaFormat, "vendor.mtk.venc.dynamic.qpbound.avg-qp-min", 24);
                    }
                    if ("video/avc".equals(mimeType)) {
                        platformAdapter.handleSetting(5, mediaFormat, MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileMain);
                        platformAdapter.handleSetting(5, mediaFormat, MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel41);
                    } else {
                        log.info(TAG, "mimeType is not hevc or avc.");
                    }
                }
            }
            break;
            default: {
                log.info(TAG, "modifyByDeviceType: nothing to modify in current device type.");
            }
            break;
        }

        // In display mode 3 at ROTATION_90 the encoder crops rows from videoHeight -
        // foldThirdWidth + 1 to videoHeight across the display width and scales the result to 3190
        // x videoHeight.
        if (displayMode == 3 && currRotation == Surface.ROTATION_90) {
            platformAdapter.setIntIfSupported(mediaFormat, "vendor.deprecated.EnableCropping", 1);
            platformAdapter.setIntIfSupported(mediaFormat, "vendor.deprecated.CropLeft", 1);
            platformAdapter.setIntIfSupported(mediaFormat, "vendor.deprecated.CropRight", currentVideoWidth);
            platformAdapter.setIntIfSupported(mediaFormat, "vendor.deprecated.CropTop", videoHeight - foldThirdWidth + 1);
            platformAdapter.setIntIfSupported(mediaFormat, "vendor.deprecated.CropBottom", videoHeight);
            platformAdapter.setIntIfSupported(mediaFormat, "vendor.deprecated.EnableScaling", 1);
            platformAdapter.setIntIfSupported(mediaFormat, "vendor.deprecated.ScaledWidth", 3190);
            platformAdapter.setIntIfSupported(mediaFormat, "vendor.deprecated.ScaledHeight", videoHeight);
        } else {
            log.info(TAG, "modifyByDisplayMode: nothing to modify in current device type.");
        }

        // When the key-frame interval counts as unset the encoder runs in constant bitrate mode;
        // otherwise vendor scene mode 6 and a QP range of 23..37 are requested.
        if (VideoEncoder2.isIframeIntervalUnset(iFrameInterval)) {
            log.info(TAG, "modifyByIpppMode in, is IpppMode.");
            platformAdapter.setIntIfSupported(mediaFormat, MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        } else {
            log.info(TAG, "modifyByIpppMode in, not IpppMode.");
            platformAdapter.setIntIfSupported(mediaFormat, "vendor.deprecated.SceneMode", 6);
            platformAdapter.setIntIfSupported(mediaFormat, "vendor.deprecated.MaxQP", 37);
            platformAdapter.setIntIfSupported(mediaFormat, "vendor.deprecated.MinQP", 23);
        }

        log.debug(TAG, "getVideoMediaFormat out, MediaFormat is : " + mediaFormat.toString());
        return mediaFormat;
    }

    // Starts the background-priority (10) app-state thread only when castMediaFormats is set,
    // asymmetric support is off and the device type is 4. Its Messenger is registered with the
    // system UI controller so that AppStateHandler can refresh isMapNavigating.
    // asymmetricSupported is updated before the early returns, so shouldDropFrame sees the current
    // value even when no thread is started.
    private void initAppStateThread() {
        log.info(TAG, "initAppStateMessageHandlerThread in.");
        if (castMediaFormats == null) {
            log.info(TAG, "initAppStateMessageHandlerThread, mCastMediaFormats null.");
            return;
        }
        asymmetricSupported = castMediaFormats.isAsymmetricSupport();
        if (asymmetricSupported) {
            log.info(TAG, "initAppStateMessageHandlerThread, Asymmetric Supported.");
            return;
        }
        if (deviceType != 4) {
            log.info(TAG, "initAppStateMessageHandlerThread, not hicar scene.");
            return;
        }
        try {
            appStateThread = new HandlerThread("TorriNiaAppStateMessageHandler", 10);
            appStateThread.start();
            appStateHandler = new AppStateHandler(appStateThread.getLooper());
            HwPCManagerEx.registHwSystemUIController(new Messenger(appStateHandler));
        } catch (RemoteException e) {
            log.error(TAG, "initAppStateMessageHandlerThread, error.");
        }
    }

    // Recomputes the sizes from the current display mode and rotation only when watchRotation is
    // true; otherwise it only logs the size fields.
    private void judgeDeviceRotated() {
        if (watchRotation) {
            updateDisplayResolution(displayMode, currRotation);
        }
        String key = "judgeDeviceRotated out, currRotation: " + currRotation
                + ", currVideoWidth: " + currentVideoWidth
                + ", currVideoHeight: " + currentVideoHeight
                + ", mVideoWith: " + videoWidth
                + ", mVideoHeight: " + videoHeight
                + ", mInitialVideoWidth: " + initialWidth
                + ", mInitialVideoHeight: " + initialHeight;
        log.info(TAG, key);
    }

    // Returns the uptime in milliseconds minus the first argument, which callers pass in
    // milliseconds; values above 5 are also logged as errors. The result is passed on to the
    // packetizer.
    private static long logEncryptionCost(long frameStartUs, int frameLength, int encryptedFrameLength, int bufferInfoFlags, long presentationTimeUs) {
        long encryptCost = SystemClock.uptimeMillis() - frameStartUs;
        log.verbose(TAG, "encryption cost: " + encryptCost + ", frame length is " + frameLength + ", after encryption frame length is " + encryptedFrameLength
                + ", MediaCodec BufferInfo flags is " + bufferInfoFlags
                + ", frame presentationTimeUs is " + presentationTimeUs
                + ", encodeCost: " + (frameStartUs - presentationTimeUs / 1000L)
                + ", currTime is " + (frameStartUs * 1000L));
        if (encryptCost > 5L) {
            log.error(TAG, "NOTICE : encryption cost: " + encryptCost + ", length is " + encryptedFrameLength);
        }
        return encryptCost;
    }

    // Stores the backing arrays of csd-0 and csd-1 as the SPS and PPS prefixes. A missing entry
    // clears the matching bytes and length, so later key frames are sent without it. Buffers
    // without an accessible array raise UnsupportedOperationException, which is logged.
    private void onOutputFormatChanged2(MediaFormat newFormat) {
        if (newFormat == null) {
            log.error(TAG, "ERROR : mediaCodecOutputFormatChanged, but newFormat is null");
            return;
        }
        try {
            log.info(TAG, "onOutputFormatChanged, new MediaFormat : " + newFormat.toString());
            ByteBuffer byteSps = newFormat.getByteBuffer("csd-0");
            if (byteSps != null) {
                spsBytes = byteSps.array();
                spsLength = spsBytes.length;
            } else {
                spsBytes = null;
                spsLength = 0;
                log.error(TAG, "ERROR : output format changed, but unable to get Sps");
            }
            ByteBuffer bytePps = newFormat.getByteBuffer("csd-1");
            if (bytePps != null) {
                ppsBytes = bytePps.array();
                ppsLength = ppsBytes.length;
            } else {
                ppsBytes = null;
                ppsLength = 0;
                log.error(TAG, "ERROR : output format changed, but unable to get Pps");
            }
        } catch (ClassCastException | UnsupportedOperationException e) {
            log.error(TAG, "ERROR : mediaCodecOutputFormatChanged Exception : " + e.toString());
        }
    }

    // Must run before anything that posts to messageHandler: FoldModeListener and the rotation
    // watchers post without a null check. It starts the callback thread and its EncoderHandler,
    // enables the default rotation watcher, registers the fold listener once on foldable devices,
    // and registers both setting observers and the resolution broadcast receiver.
    // releaseVideoEncoder undoes each of these under the same watchRotation condition.
    private void prepareCallbackThreadForPad() {
        log.info(TAG, "prepareVideoEncoderForMatebookOrPad in.");

        log.info(TAG, "initCallbackHandlerThread in.");
        callbackThread = new HandlerThread("TorriNiaVideoEncoderCallback");
        callbackThread.start();
        messageHandler = new EncoderHandler(this, callbackThread.getLooper());

        log.debug(TAG, "watchRotation in");
        if (defaultRotationWatcher != null) {
            defaultRotationWatcher.enable();
        }

        log.debug(TAG, "registerFoldDisplayModeListener in");
        if (!HwFoldScreenManagerEx.isFoldable()) {
            log.debug(TAG, "not fold screen, no need to register listener.");
        } else {
            if (foldModeListener == null) {
                foldModeListener = new FoldModeListener();
                HwFoldScreenManagerEx.registerFoldDisplayMode(foldModeListener);
                log.debug(TAG, "registerFoldDisplayModeListener out");
            }
        }
        String navigation_is_min = "navigationbar_is_min";
        Uri uri = Settings.Global.getUriFor(navigation_is_min);
        context.getContentResolver().registerContentObserver(uri, true, navigationBarObserver);
        String gestureStatus = "secure_gesture_navigation";
        observerRegistrar.registerContentObserver(context.getContentResolver(), Settings.Secure.getUriFor(gestureStatus), gestureNavObserver);

        IntentFilter intentFilter = new IntentFilter("hihonor.intent.action.APS_RESOLUTION_CHANGE_ACTION");
        observerRegistrar.registerReceiverAsUser(context, resolutionChangeReceiver, UserHandleEx.ALL, intentFilter);
        log.info(TAG, "prepareVideoEncoderForMatebookOrPad out.");
    }

    // Mode 0 or an unchanged mode is ignored. A new mode is stored and the sizes are recomputed,
    // and keepRotation recomputes them again for the current rotation. Only a mode change returns
    // true. Example: displayMode 1 and mode 2 give displayMode 2, new sizes and true.
    private boolean processRotationOrDisplayModeChanged(int mode, boolean keepRotation) {
        log.info(TAG, "processRotationOrDisplayModeChanged in.");
        boolean isScreenChanged = false;
        if (mode != 0 && mode != displayMode) {
            displayMode = mode;
            updateDisplayResolution(displayMode, currRotation);
            isScreenChanged = true;
        }
        if (keepRotation) {
            updateDisplayResolution(displayMode, currRotation);
        }
        log.info(TAG, "processRotationOrDisplayModeChanged out, return " + isScreenChanged);
        return isScreenChanged;
    }

    // Returns true only when the codec is configured and started and the virtual display was
    // created. Order matters: castMediaFormats is stored first because the fold-size and format
    // code read it. The display helper must exist before the display listener is registered.
    // Display mode and fold sizes are read before rotation, and rotation before the sizes are
    // computed, because the format and the display use those sizes. Exceptions are logged and give
    // false.
    @Override
    public boolean prepareVideoEncoder(final CastMediaFormats castMediaFormats, String callingPackage) {
        log.info(TAG, "prepareVideoEncoder in");
        synchronized (encodeLock) {
            this.castMediaFormats = castMediaFormats;
            if (context == null) {
                log.error(TAG, "ERROR : prepareVideoEncoder in, Context is null!");
                return false;
            }
            try {
                // The callback thread and observers exist only for device types with watchRotation
                // set; other types never receive message-based restarts.
                if (watchRotation) {
                    prepareCallbackThreadForPad();
                }

                initAppStateThread();
                long currTimeMs = System.currentTimeMillis();

                mediaCodec = MediaCodec.createEncoderByType(mimeType);
                displayHelper = new ReflectDisplayManager(context.getSystemService(Context.DISPLAY_SERVICE));
                log.info(TAG, "createEncoderByType to registerDisplayUpdateListener, cost " + (System.currentTimeMillis() - currTimeMs) + " ms.");
                registerDisplayListener();

                // A default bitrate chosen before this call takes effect only here; calls made
                // after preparation are refused.
                currBitrate = defaultBitrate;
                displayMode = HwFoldScreenManagerEx.getDisplayMode();
                getFoldableScreenSize();
                log.info(TAG, "prepareVideoEncoder in, current device type:" + deviceType);
                // Device types 4, 1001 and 1002 always start at ROTATION_0; for other types the
                // rotation is read only when isNeedRotate allows it for the calling package.
                if (deviceType != 4 && deviceType != 1001 && deviceType != 1002
                        && UtilTools.isNeedRotate(context, callingPackage)) {
                    getCurrentRotation();
                }
                if (deviceType != 7) {
                    if ((deviceType == 1001 || deviceType == 1002) && CastUtils.isAsyncCastMode()) {
                        log.debug(TAG, "magic car and in synCastMode, no need to judgeDeviceRotated.");
                    } else {
                        judgeDeviceRotated();
                    }
                }

                if (deviceType == 7) {
                    CastPlusReportUtil.getEntry().setMediacodecStart(System.currentTimeMillis());
                } else {
                    ProcessReportUtil.getDfxEntry().setCreateMediacodecStartTime(System.currentTimeMillis());
                }
                // One retry: if configure rejects the size, adjustResolution shrinks it to the
                // codec's limits and configure runs again; a second failure reaches the outer
                // catch and returns false.
                try {
                    mediaCodec.configure(getVideoMediaFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                } catch (IllegalStateException | IllegalArgumentException e) {
                    if (!adjustResolution(mediaCodec)) {
                        log.error(TAG, "ERROR : prepareVideoEncoder Exception : " + e.toString());
                        return false;
                    }
                    log.info(TAG, "resolution has been modified, configure again");
                    mediaCodec.configure(getVideoMediaFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                }

                encoderThread = new HandlerThread("TorriNiaVideoEncoder", -14);
                encoderThread.start();
                // Callbacks are delivered on encoderThread. The input Surface must be created
                // after configure and before start.
                mediaCodec.setCallback(codecCallback, new Handler(encoderThread.getLooper()));
                inputSurface = mediaCodec.createInputSurface();
                mediaCodec.start();

                TorriNiaAuthLogger.printCtaLog(TAG, "prepareVideoEncoder", "录屏");
                if (deviceType == 7) {
                    CastPlusReportUtil.getEntry().setDisplayStart(System.currentTimeMillis());
                    CastPlusReportUtil.getEntry().setMediacodecEnd(System.currentTimeMillis());
                } else {
                    ProcessReportUtil.getDfxEntry().setCreateDisplayStartTime(System.currentTimeMillis());
                    ProcessReportUtil.getDfxEntry().setCreateMediacodecEndTime(System.currentTimeMillis());
                }

                // The virtual display uses the display size (currentVideoWidth/Height), not the
                // encoded size; device type 1001 also passes the fps in its display config.
                if (deviceType == 1001) {
                    log.info(TAG, "createVirtualDisplayConfig in..");
                    virtualDisplay = displayHelper.createVirtualDisplayWithConfig(virtualDisplayName, currentVideoWidth,
                            currentVideoHeight, virtualDisplayDpi, inputSurface, virtualDisplayType, videoFps);
                } else {
                    virtualDisplay = displayHelper.createVirtualDisplay(virtualDisplayName, currentVideoWidth, currentVideoHeight,
                            virtualDisplayDpi, inputSurface, virtualDisplayType);
                }

                if (virtualDisplay != null) {
                    log.info(TAG, "create VirtualDisplay " + virtualDisplay.toString());
                    // The remote-control info is sent only after the display exists, so listeners
                    // receive the real display name and sizes.
                    stateListener.onOutputBuffer(buildRemoteControlInfo());
                    if (deviceType == 7) {
                        CastPlusReportUtil.getEntry().setDisplayEnd(System.currentTimeMillis());
                    } else {
                        ProcessReportUtil.getDfxEntry().setCreateDisplayEndTime(System.currentTimeMillis());
                    }
                    checkPresentationDisplays();
                    if (watchRotation) {
                        checkNavigationBar();
                        if (displayMode == 3) {
                            checkGestureNavigation();
                        }
                    }
                    return true;
                } else {
                    log.error(TAG, "ERROR : create VirtualDisplay fail, we get null VirtualDisplay!");
                    return false;
                }
            } catch (IOException | IllegalStateException | IllegalArgumentException | MediaCodec.CryptoException | SecurityException e) {
                log.error(TAG, "ERROR : prepareVideoEncoder Exception : " + e.toString());
            }
            return false;
        }
    }

    // Stops the frame counter first. The first call, and every call on types other than 4,
    // suspends input with PARAMETER_KEY_SUSPEND. Later calls on type 4 instead reset, reconfigure
    // and restart the codec under encodeLock, with a new input Surface swapped into the virtual
    // display. encoding becomes false on success.
    @Override
    public boolean suspendVideoEncode() {
        log.info(TAG, "suspendVideoEncode in");
        stopFrameStatisticsTimer();
        if (startSuspended || deviceType != 4) {
            if (startSuspended) {
                startSuspended = false;
            }
            if (mediaCodec == null) {
                log.error(TAG, "ERROR : suspendVideoEncode fail, MediaCodec is null");
                return false;
            }
            try {
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_SUSPEND, 1);
                mediaCodec.setParameters(params);
            } catch (IllegalStateException e) {
                log.error(TAG, "ERROR : suspendVideoEncode IllegalStateException : " + e.toString());
                return false;
            }
        } else {
            synchronized (encodeLock) {
                try {
                    mediaCodec.reset();
                    mediaCodec.configure(getVideoMediaFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    encoderHandler = new Handler(encoderThread.getLooper());
                    mediaCodec.setCallback(codecCallback, encoderHandler);
                    // The display is pointed at the new Surface before the old one is released, so
                    // it never renders into a released Surface.
                    Surface oldSurface = inputSurface;
                    inputSurface = mediaCodec.createInputSurface();
                    virtualDisplay.setSurface(inputSurface); // 设置渲染输出Surface
                    if (oldSurface != null) {
                        oldSurface.release();
                    }
                    mediaCodec.start();
                } catch (IllegalStateException | IllegalArgumentException | MediaCodec.CryptoException e) {
                    log.error(TAG, "ERROR : suspendVideoEncoder Exception : " + e.toString());
                    return false;
                }
            }
        }
        encoding = false;
        return true;
    }

    // Asks the running codec for a sync frame as soon as possible; returns false when there is no
    // codec or the codec is in the wrong state.
    @Override
    public boolean requestIdrFrame() {
        if (mediaCodec == null) {
            log.error(TAG, "ERROR : requestIdrFrame with null MediaCodec");
            return false;
        }
        log.info(TAG, "requestIdrFrame");
        try {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mediaCodec.setParameters(params);
            return true;
        } catch (IllegalStateException e) {
            log.error(TAG, "ERROR : requestIdrFrame IllegalStateException : " + e.toString());
            return false;
        }
    }

    // Accepts only a positive value inside [minBitrate, maxBitrate] and only before encoding is
    // set up; out-of-range values are silently ignored. Marking the bitrate customized also stops
    // the HEVC halving in setVideoEncoderType and the device-type-7 default in
    // adjustDefaultVideoBitrate.
    @Override
    public void setDefaultVideoBitrate(int bitrate) {
        if (bitrate < minBitrate || bitrate > maxBitrate || bitrate <= 0) {
            return;
        }
        if (mediaCodec != null && virtualDisplay != null) {
            log.error(TAG, "ERROR : unable setDefaultVideoBitrate when encoding");
            return;
        }
        bitrateCustomized = true;
        defaultBitrate = bitrate;
        log.info(TAG, "setDefaultVideoBitrate in, currBitrate is : " + MediaManager.formatMbps(defaultBitrate));
    }

    // Accepts 1..60. Before preparation the new value is just stored for getVideoMediaFormat.
    // While encoding, a single message 2 is queued, replacing any pending one, so several quick
    // updates cause only one rebuild.
    @Override
    public boolean updateVideoFps(int fps) {
        if (fps <= 0 || fps > 60) {
            log.error(TAG, "ERROR : updateVideoFps with illegal fps : " + fps);
            return false;
        }
        log.info(TAG, "updateVideoFps in, currentFps : " + videoFps + ", newFps : " + fps);
        if (videoFps != fps) {
            videoFps = fps;
            if (mediaCodec != null && virtualDisplay != null && messageHandler != null) {
                messageHandler.removeMessages(2);
                Message msg = Message.obtain();
                msg.what = 2;
                messageHandler.sendMessage(msg);
            }
        }
        return true;
    }

    // In windows cast mode with an async display active, HOME or BACK switches back to synchronous
    // casting: the async id is cleared and message 4 is posted with the target rotation. The
    // rotation is read from the default display for tablets, for BACK, or in fold mode 1;
    // otherwise it stays ROTATION_0. The message is posted only when watchRotation is set, which
    // is when messageHandler exists.
    @Override
    public void receiveVirtualKeyInputEvent(int keyCode) {
        log.info(TAG, "receiveVirtualKeyInputEvent");
        if (MiraCastEngine.isInWindowsCastMode() && (asyncDisplayId > 0) && ((keyCode == KeyEvent.KEYCODE_HOME)
                || (keyCode == KeyEvent.KEYCODE_BACK))) {
            asyncDisplayId = -1;
            log.info(TAG, "castModeSitchFromAsynToSync");
            int defDispayRotation = Surface.ROTATION_0;
            if (CastUtils.isTablet || (keyCode == KeyEvent.KEYCODE_BACK) || HwFoldScreenManagerEx.getDisplayMode() == 1) {
                Context context = this.context;
                if (context != null) {
                    Object displayService = context.getSystemService(Context.WINDOW_SERVICE);
                    if (displayService instanceof WindowManager) {
                        Display defaultDisplay = ((WindowManager) displayService).getDefaultDisplay();
                        defDispayRotation = defaultDisplay.getRotation();
                    } else {
                        log.error(TAG, "systemService is not instance of WindowManager");
                    }
                }
            }
            oldRotation = currRotation;
            if (watchRotation) {
                messageHandler.removeMessages(4);
                Message msg = Message.obtain();
                msg.what = 4;
                Bundle bundle = new Bundle();
                bundle.putInt("newRotation", defDispayRotation);
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            }
            log.info(TAG, "mOldRotation= " + oldRotation + ", defDispayRotation= " + defDispayRotation);
        }
    }

    // Teardown order: stop the frame counter, remove the rotation watchers, fold listener,
    // observers and receiver, then do the rest under encodeLock. There, tasks are moved back from
    // an async display, the virtual display is released before its Surface, the codec is stopped
    // and released, the three threads are quit with their pending messages cleared, and the dump
    // streams are closed. The display listener is unregistered only if it was registered.
    @Override
    public void releaseVideoEncoder() {
        log.info(TAG, "releaseVideoEncoder in");
        dumpCount = 1; // dumpCount 重置为1
        stopFrameStatisticsTimer();
        if (watchRotation) {
            if (defaultRotationWatcher != null) {
                log.debug(TAG, "removeRotationWatcher for default display.");
                defaultRotationWatcher.disable();
                defaultRotationWatcher = null;
            }
            if (virtualRotationWatcher != null) {
                log.debug(TAG, "removeRotationWatcher for virtual display.");
                virtualRotationWatcher.disable();
                virtualRotationWatcher = null;
            }
            log.debug(TAG, "unregisterFoldDisplayModeListener in");
            if (!HwFoldScreenManagerEx.isFoldable()) {
                log.debug(TAG, "not fold screen, no need to unregister listener.");
            } else {
                if (foldModeListener == null) {
                    log.debug(TAG, "mFoldDisplayModeListener is null.");
                } else {
                    HwFoldScreenManagerEx.unregisterFoldDisplayMode(foldModeListener);
                    foldModeListener = null;
                    log.debug(TAG, "unregisterFoldDisplayModeListener out");
                }
            }
            context.getContentResolver().unregisterContentObserver(navigationBarObserver);
            context.getContentResolver().unregisterContentObserver(gestureNavObserver);
            context.unregisterReceiver(resolutionChangeReceiver);
        }

        synchronized (encodeLock) {
            if (asyncDisplayId > -1) {
                log.info(TAG, "move task start");
                try {
                    HwPCManagerEx.moveStacksToDisplay(-2, 0, "");
                } catch (RemoteException e) {
                    log.error(TAG, "moveTaskBackForAsynCast error");
                }
                log.info(TAG, "move task end");
            }

            // Releasing the display first means it no longer targets the Surface when that Surface
            // is released below.
            if (virtualDisplay != null) {
                virtualDisplay.release();
            } else {
                log.error(TAG, "ERROR : releaseVideoEncoder, but VirtualDisplay is null");
            }

            unregisterDisplayListener();
            if (inputSurface != null) {
                inputSurface.release();
            } else {
                log.error(TAG, "ERROR : releaseVideoEncoder, but Surface is null");
            }

            try {
                if (mediaCodec != null) {
                    mediaCodec.stop();
                    mediaCodec.release();
                } else {
                    log.error(TAG, "ERROR : releaseVideoEncoder, but MediaCodec is null");
                }
            } catch (IllegalStateException e) {
                log.error(TAG, "ERROR : releaseVideoEncoder IllegalStateException : " + e.toString());
            }

            if (encoderThread != null) {
                boolean ret = encoderThread.quit();
                log.info(TAG, "releaseVideoEncoder MsgThread quit return: " + ret);
            }
            if (encoderHandler != null) {
                encoderHandler.removeCallbacksAndMessages(null);
            }
            if (callbackThread != null) {
                boolean result = callbackThread.quit();
                log.info(TAG, "releaseVideoEncoder CallbackThread quit return: " + result);
            }
            if (messageHandler != null) {
                messageHandler.removeCallbacksAndMessages(null);
            }
            if (appStateThread != null) {
                boolean ret = appStateThread.quit();
                log.info(TAG, "releaseVideoEncoder mAppStateMessageThread quit return: " + ret);
            }
            if (appStateHandler != null) {
                appStateHandler.removeCallbacksAndMessages(null);
            }
            closeDumpStreams();
        }
    }

    // Only positive types, and only before encoding is set up; the value is used when
    // prepareVideoEncoder creates the virtual display.
    @Override
    public boolean setVirtualDisplayType(int type) {
        if (type <= 0) {
            log.error(TAG, "ERROR : setVirtualDisplayType with illegal type : " + type);
            return false;
        }
        if (mediaCodec != null && virtualDisplay != null) {
            log.error(TAG, "ERROR : unable setVirtualDisplayType when encoding");
            return false;
        }
        virtualDisplayType = type;
        log.info(TAG, "setVirtualDisplayType : " + virtualDisplayType);
        return true;
    }

    // High temperature lowers maxBitrate to the default and cuts the current rate to the default
    // if it is higher; the real maximum is saved once, even across repeated high reports. Normal
    // temperature restores the saved maximum but leaves the current rate as it is. Example: max 10
    // Mbps, default 8 Mbps, current 9.5 Mbps gives max 8 and current 8; once cooled, max returns
    // to 10 and current stays 8.
    @Override
    public void setVideoBitrateByTemperature(boolean highTemperature) {
        log.info(TAG, "setVideoBitrateByTemperature in, HighTemperature " + highTemperature);
        if (highTemperature) {
            if (!temperatureCapped) {
                savedMaxBitrate = maxBitrate;
                temperatureCapped = true;
            }
            maxBitrate = defaultBitrate;
            if (currBitrate > defaultBitrate) {
                updateBitrate(defaultBitrate);
            }
        } else if (temperatureCapped) {
            maxBitrate = savedMaxBitrate;
            temperatureCapped = false;
        }
    }

    // Rejects zero or negative values unless they count as the unset marker, and rejects any
    // change once encoding is set up.
    @Override
    public boolean setVideoIframeInterval(float interval) {
        if (interval <= 0f && !VideoEncoder2.isIframeIntervalUnset(interval)) {
            log.error(TAG, "ERROR : setVideoVideoIframeInterval with illegal iframeInterval : " + interval);
            return false;
        }
        if (mediaCodec != null && virtualDisplay != null) {
            log.error(TAG, "ERROR : unable setVideoVideoIframeInterval when encoding");
            return false;
        }
        iFrameInterval = interval;
        log.info(TAG, "setVideoIframeInterval : " + iFrameInterval);
        return true;
    }

    // For device type 7, lowers the default to 5 Mbps unless a caller has already customized the
    // bitrate.
    @Override
    public void adjustDefaultVideoBitrate() {
        if (deviceType == 7 && !bitrateCustomized) {
            defaultBitrate = 5000000;
        }
    }

    // Records the resume time in uptime microseconds, which device type 7 uses for RTP time. It
    // then lifts the codec suspension, restarts the per-second counter, and requests an IDR frame
    // on every resume except the first. On types other than 4, a locked keyguard triggers a
    // reflective lock-screen message whose failures are only logged. The result, including a
    // failed IDR request, becomes the encoding flag.
    @Override
    public boolean resumeVideoEncoder() {
        log.info(TAG, "resumeVideoEncoder in");
        boolean result;
        if (mediaCodec != null) {
            try {
                resumeTimeUs = SystemClock.uptimeMillis() * 1000L;
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_SUSPEND, 0);
                mediaCodec.setParameters(params);
                startFrameStatisticsTimer();
                reportCounter = 0;
            } catch (IllegalStateException e) {
                log.error(TAG, "ERROR : resumeVideoEncoder IllegalStateException : " + e.toString());
                return false;
            }

            if (firstResume) {
                log.info(TAG, "Is First Resume, no need IDRRequest");
                firstResume = false;
                result = true;
            } else {
                result = requestIdrFrame();
            }

            if (deviceType != 4) {
                if (context != null) {
                    keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                }

                boolean isScreenLocked = true;
                if (null == keyguardManager || !keyguardManager.isKeyguardLocked()) {
                    log.info(TAG, "Screen is not Locked.");
                    isScreenLocked = false;
                }
                if (isScreenLocked) {
                    try {
                        Class<?> hwPCUtils = Class.forName("android.util.HwPCUtils");
                        Method getHwPCManager = hwPCUtils.getMethod("getHwPCManager");
                        Object obj = getHwPCManager.invoke(null);
                        if (null != obj) {
                            Class<?> iPCManager = Class.forName("android.pc.IHwPCManager");
                            Method sendLockScreenShowViewMsg = iPCManager.getMethod("sendLockScreenShowViewMsg");
                            sendLockScreenShowViewMsg.invoke(obj);
                            log.info(TAG, "refreshLockScreenShowViewMsg set ok.");
                        }
                    } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
                            | IllegalArgumentException | ExceptionInInitializerError | InvocationTargetException e) {
                        log.info(TAG, "refreshLockScreenShowViewMsg no use");
                    } finally {
                        log.info(TAG, "refreshLockScreenShowViewMsg end");
                    }
                }
            }
        } else {
            log.error(TAG, "ERROR : resumeVideoEncoder fail , MediaCodec is null");
            return false;
        }
        log.info(TAG, "resumeVideoEncoder out, return " + result);
        encoding = result;
        return result;
    }

    // Accepts 1..4 slices and needs an existing codec. Once the codec takes the vendor slice
    // parameter, sliceEnabled stays true for the rest of this object's life, and
    // encodeToVideoTrack starts joining partial frames.
    @SuppressWarnings("ParameterName")
    @Override
    public boolean setSliceNum(int sliceNum) {
        log.info(TAG, "setSliceNum in, sliceNum is " + sliceNum);
        if (sliceNum < 1 || sliceNum > 4) {
            log.error(TAG, "ERROR : setSliceNum in, but sliceNum is " + sliceNum + ", illegal!");
            return false;
        }
        if (mediaCodec != null) {
            try {
                Bundle parameters = new Bundle();
                parameters.putInt("vendor.deprecated.SliceNum", sliceNum);
                mediaCodec.setParameters(parameters);
                sliceEnabled = true;
                return true;
            } catch (IllegalStateException e) {
                log.error(TAG, "ERROR : setSliceNum IllegalStateException : " + e.toString());
                return false;
            }
        }
        log.error(TAG, "ERROR : setSliceNum fail, MediaCodec is null");
        return false;
    }

    // Only positive DPI values, and only before encoding is set up; the value is used when the
    // virtual display is created or resized.
    @Override
    public boolean setVirtualDisplayDpi(int dpi) {
        if (dpi <= 0) {
            log.error(TAG, "ERROR : setVirtualDisplayDpi with illegal dpi : " + dpi);
            return false;
        }
        if (mediaCodec != null && virtualDisplay != null) {
            log.error(TAG, "ERROR : unable setVirtualDisplayDpi when encoding");
            return false;
        }
        virtualDisplayDpi = dpi;
        log.info(TAG, "setVirtualDisplayDpi : " + virtualDisplayDpi);
        return true;
    }

    @Override
    public int getMaxVideoBitrate() {
        return maxBitrate;
    }

    // Needs 0 < min <= max. savedMaxBitrate is reset too, so a temperature cap in force is later
    // lifted to this new maximum. currBitrate is not clamped to the new range here.
    @Override
    public void setMinMaxVideoBitrate(int min, int max) {
        if ((min <= 0) || (min > max)) {
            return;
        }
        bitrateCustomized = true;
        minBitrate = min;
        maxBitrate = max;
        savedMaxBitrate = max;
        log.info(TAG, "setMinMaxVideoBitrate in, minVideoBitrate is : " + MediaManager.formatMbps(minBitrate)
                + ", maxVideoBitrate is : " + MediaManager.formatMbps(maxBitrate));
    }

    // The requested rate is rounded down to a 0.5 Mbps step and clamped before updateBitrate.
    // Example: 7,300,000 becomes 7,000,000; 2,600,000 with a 3 Mbps minimum becomes 3,000,000.
    @Override
    public boolean setVideoEncoderBitrate(int bitrate) {
        log.info(TAG, "setVideoEncoderBitrate in, bitrate is " + bitrate + ", CurrVideoBitrate is " + currBitrate + ", minVideoBitrate is "
                + MediaManager.formatMbps(minBitrate) + ", maxVideoBitrate is " + MediaManager.formatMbps(maxBitrate));
        if (bitrate <= 0) {
            log.error(TAG, "ERROR : setVideoEncoderBitrate with illegal bitrate : " + MediaManager.formatMbps(bitrate));
            return false;
        }
        bitrate = roundBitrate(bitrate);
        return updateBitrate(bitrate);
    }

    // Only AVC or HEVC, and only before encoding is set up. Choosing HEVC halves the default,
    // minimum and maximum bitrates unless a caller has customized them: 8/3/10 Mbps becomes
    // 4/1.5/5 Mbps.
    @Override
    public boolean setVideoEncoderType(String type) {
        if (type == null) {
            log.error(TAG, "ERROR : setVideoEncoderType with nullptr");
            return false;
        }
        if (!("video/avc".equals(type)) && !("video/hevc".equals(type))) {
            log.error(TAG, "ERROR : setVideoEncoderType with illegal type : " + type);
            return false;
        }
        if (mediaCodec != null && virtualDisplay != null) {
            log.error(TAG, "ERROR : unable setVideoEncoderType when encoding");
            return false;
        }
        mimeType = type;
        log.info(TAG, "setVideoEncoderType type : " + type);

        if (!bitrateCustomized) { // 用户进行码率修改过，则不再调整码率
            if ("video/hevc".equals(type)) {
                //h265设置的码率减半
                defaultBitrate /= 2;
                minBitrate /= 2;
                maxBitrate /= 2;
                savedMaxBitrate = maxBitrate;
                log.info(TAG, "changeBitrateRange by H265, DefaultVideoBitrate is : " + MediaManager.formatMbps(defaultBitrate)
                        + ", minVideoBitrate is " + MediaManager.formatMbps(minBitrate) + ", maxVideoBitrate is " + MediaManager.formatMbps(maxBitrate));
            }
        }
        return true;
    }

    @Override
    public int getMinVideoBitrate() {
        return minBitrate;
    }

    // The name is used both to create the virtual display and to find its id later in
    // findDisplayIdByName.
    @Override
    public boolean setVirtualDisplayName(String name) {
        if (name == null) {
            log.error(TAG, "ERROR : setVirtualDisplayName with nullptr");
            return false;
        }
        if (mediaCodec != null && virtualDisplay != null) {
            log.error(TAG, "ERROR : unable setVirtualDisplayName when encoding");
            return false;
        }
        virtualDisplayName = name;
        log.info(TAG, "setVirtualDisplayName new name : " + virtualDisplayName);
        return true;
    }

    @Override
    public int getCurrVideoBitrate() {
        log.info(TAG, "getCurrVideoBitrate in, currBitrate is : " + MediaManager.formatMbps(currBitrate));
        return currBitrate;
    }

    // While encoding, the new size and multi-window mode are posted as message 3 with change type
    // 0, replacing any pending resize. Before preparation, all six size fields are set directly,
    // so the requested size is treated as the ROTATION_0 base size.
    @Override
    public boolean setVideoEncoderWidthHeight(int width, int height, int multiWindowMode) {
        log.info(TAG, "setVideoEncoderWidthHeight in, width is " + width + ", height is " + height + ", multiWindowMode is " + multiWindowMode);
        if (width <= 0) {
            log.error(TAG, "ERROR : setVideoEncoderWidthHeight with illegal width : " + width);
            return false;
        }
        if (height <= 0) {
            log.error(TAG, "ERROR : setVideoEncoderWidthHeight with illegal height : " + height);
            return false;
        }
        if (mediaCodec != null && virtualDisplay != null) {
            if (messageHandler == null) {
                log.error(TAG, "ERROR : unable setVideoEncoderWidthHeight without message handler");
                return false;
            }
            messageHandler.removeMessages(3);
            Message msg = Message.obtain();
            msg.what = 3;
            Bundle bundle = new Bundle();
            bundle.putInt("resolutionChangeType", 0);
            bundle.putInt("newWidth", width);
            bundle.putInt("newHeight", height);
            bundle.putInt("multiWindowMode", multiWindowMode);
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        } else {
            initialWidth = width;
            initialHeight = height;
            videoWidth = width;
            videoHeight = height;
            currentVideoWidth = width;
            currentVideoHeight = height;
        }
        return true;
    }

    // Scales the encoded size and rounds down to a multiple of 16: 1920x1080 at rate 0.5 gives
    // 960x528. A result of 0 on either side is rejected. While encoding, the size is posted as
    // message 3 with change type 1; no fields change here.
    @Override
    public boolean setVideoEncoderWidthHeightByRate(double rate) {
        log.info(TAG, "setVideoEncoderWidthHeightByRate in, rate is " + rate);
        int newVideoWidth = (int) (videoWidth * rate) / 16 * 16;
        int newVideoHeight = (int) (videoHeight * rate) / 16 * 16;
        if (newVideoWidth <= 0 || newVideoHeight <= 0) {
            return false;
        }
        if (mediaCodec != null && virtualDisplay != null) {
            if (messageHandler == null) {
                log.error(TAG, "ERROR : unable setVideoEncoderWidthHeightByRate without message handler");
                return false;
            }
            messageHandler.removeMessages(3);
            Message msg = Message.obtain();
            msg.what = 3;
            Bundle bundle = new Bundle();
            bundle.putInt("resolutionChangeType", 1);
            bundle.putInt("newWidth", newVideoWidth);
            bundle.putInt("newHeight", newVideoHeight);
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        }
        return true;
    }

    // Raises the current rate by 0.5 Mbps, then rounds and clamps it. At the maximum, the clamped
    // value equals currBitrate, so updateBitrate returns true without touching the codec.
    @Override
    public boolean setVideoEncoderDeltaBitrate() {
        int deltaBitrate = 500000;
        log.info(TAG, "setVideoEncoderDeltaBitrate in, deltaBitrate is " + deltaBitrate
                + ", CurrVideoBitrate is " + currBitrate + ", minVideoBitrate is : " + MediaManager.formatMbps(minBitrate)
                + ", maxVideoBitrate is : " + MediaManager.formatMbps(maxBitrate));
        int bitrate = currBitrate + deltaBitrate;
        bitrate = roundBitrate(bitrate);
        return updateBitrate(bitrate);
    }

    // Truncates to a multiple of 500,000 and then clamps to [minBitrate, maxBitrate]. Example:
    // 8,499,999 becomes 8,000,000.
    private int roundBitrate(int bitrate) {
        int roundBitrate = (int) (((int) (bitrate / 500000.0)) * 500000.0);
        log.info(TAG, "roundBitrate in, roundBitrate is " + roundBitrate);
        if (roundBitrate < minBitrate) {
            roundBitrate = minBitrate;
        } else if (roundBitrate > maxBitrate) {
            roundBitrate = maxBitrate;
        }
        return roundBitrate;
    }

    // The task runs immediately and then every 1000 ms, reporting and resetting framesSinceReport.
    // Scheduling the same task twice without a stop throws IllegalStateException, which is caught,
    // so a second resume without a suspend keeps the timer that is already running.
    private void startFrameStatisticsTimer() {
        log.debug(TAG, "startFrameStatisticsTimer");
        if (frameTimer == null) {
            frameTimer = new Timer();
        }
        if (frameTimerTask == null) {
            frameTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (reportCounter == 0) {
                        log.info(TAG, "We have got " + framesSinceReport + " frames from Encoder.");
                    } else {
                        log.debug(TAG, "We have got " + framesSinceReport + " frames from Encoder.");
                    }
                    reportCounter = (reportCounter + 1) % 5;
                    EventReporter.getInstance().reportFrameCount(framesSinceReport);
                    framesSinceReport = 0;
                }
            };
        }
        try {
            frameTimer.schedule(frameTimerTask, 0, 1000);
        } catch (IllegalStateException e) {
            log.error(TAG, "mFrameStatisticsTimer has been started and has not been cancelled.");
        }
    }

    // Both objects are set to null because a cancelled Timer or TimerTask cannot be scheduled
    // again; the next start creates new ones.
    private void stopFrameStatisticsTimer() {
        log.debug(TAG, "stopFrameStatisticsTimer");
        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer = null;
        }
        if (frameTimerTask != null) {
            frameTimerTask.cancel();
            frameTimerTask = null;
        }
    }

    // An equal rate returns true at once, and a rate outside [minBitrate, maxBitrate] returns
    // false. Otherwise the running codec gets the new rate, and currBitrate changes only after the
    // codec accepts it. Without a codec the call returns true and nothing is stored.
    private boolean updateBitrate(int bitrate) {
        log.info(TAG, "updateBitrate in, newBitrate is " + bitrate);
        if (currBitrate == bitrate) {
            return true;
        } else if (bitrate < minBitrate || bitrate > maxBitrate) {
            log.info(TAG, "setVideoEncoderBitrate, but bitrate is illegal : " + MediaManager.formatMbps(bitrate));
            return false;
        } else {
            if (mediaCodec != null) {
                try {
                    log.info(TAG, "setVideoEncoderBitrate when encoding, new bitrate : " + MediaManager.formatMbps(bitrate));
                    Bundle params = new Bundle();
                    params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
                    mediaCodec.setParameters(params);
                    currBitrate = bitrate;
                } catch (IllegalStateException e) {
                    log.error(TAG, "ERROR : setVideoEncoderBitrate IllegalStateException : " + e.toString());
                    return false;
                }
            }
            return true;
        }
    }

    // Maps display mode and rotation to display and encoded sizes. Mode 1 uses the full panel,
    // mode 2 the second panel, mode 3 the third panel, mode 4 keeps the current sizes, and any
    // other mode uses the ROTATION_0 base size. For 90 and 270 degrees width and height are
    // swapped. Example: standard mode with base 1080x2340 at ROTATION_90 gives 2340x1080. Unknown
    // rotations leave the sizes unchanged.
    private void updateDisplayResolution(int mode, int rotation) {
        log.info(TAG, "updateDisplayAndVideoResolution in");
        switch (mode) {
            case 1:
                log.info(TAG, "updateResolutionInFullScreen in");
                switch (rotation) {
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270: {
                        currentVideoWidth = foldScreenHeight;
                        currentVideoHeight = foldScreenWidth;
                        videoWidth = currentVideoWidth;
                        videoHeight = currentVideoHeight;
                    }
                    break;
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180: {
                        currentVideoWidth = foldScreenWidth;
                        currentVideoHeight = foldScreenHeight;
                        videoWidth = currentVideoWidth;
                        videoHeight = currentVideoHeight;
                    }
                    break;
                    default: {
                        log.debug(TAG, "currRotation is not support");
                    }
                    break;
                }
                log.info(TAG, "updateResolutionInFullScreen out");
                break;
            case 3:
                log.info(TAG, "updateResolutionInSecondaryScreen in");
                switch (rotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180: {
                        currentVideoWidth = foldThirdWidth;
                        currentVideoHeight = foldThirdHeight;
                        videoWidth = currentVideoWidth;
                        videoHeight = currentVideoHeight;
                    }
                    break;
                    // At ROTATION_90 in mode 3 the display is foldThirdHeight wide while the
                    // encoded width is fixed at 3190, which matches the scaling width set in
                    // getVideoMediaFormat.
                    case Surface.ROTATION_90: {
                        currentVideoWidth = foldThirdHeight;
                        currentVideoHeight = foldThirdWidth;
                        // 横屏时编码宽度固定为3190
                        videoWidth = 3190;
                        videoHeight = currentVideoHeight;
                    }
                    break;
                    case Surface.ROTATION_270: {
                        currentVideoWidth = foldThirdHeight;
                        currentVideoHeight = foldThirdWidth;
                        videoWidth = currentVideoWidth;
                        videoHeight = currentVideoHeight;
                    }
                    break;
                    default: {
                        log.debug(TAG, "currRotation is not support");
                    }
                    break;
                }
                log.info(TAG, "updateResolutionInSecondaryScreen out");
                // Mode 3 re-reads only the gesture setting, which is also what gestureNavObserver
                // does in that mode.
                checkGestureNavigation();
                break;
            case 2:
                log.info(TAG, "updateResolutionInMainScreen in");
                switch (rotation) {
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270: {
                        currentVideoWidth = foldSecondHeight;
                        currentVideoHeight = foldSecondWidth;
                        videoWidth = currentVideoWidth;
                        videoHeight = currentVideoHeight;
                    }
                    break;
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180: {
                        currentVideoWidth = foldSecondWidth;
                        currentVideoHeight = foldSecondHeight;
                        videoWidth = currentVideoWidth;
                        videoHeight = currentVideoHeight;
                    }
                    break;
                    default: {
                        log.debug(TAG, "currRotation is not support");
                    }
                    break;
                }
                log.info(TAG, "updateResolutionInMainScreen out");
                break;
            case 4:
                log.info(TAG, "update resolution for collaborative display mode.");
                break;
            default: {
                log.info(TAG, "updateResolutionInStandardScreen in");
                switch (rotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180: {
                        currentVideoWidth = initialWidth;
                        currentVideoHeight = initialHeight;
                        videoWidth = currentVideoWidth;
                        videoHeight = currentVideoHeight;
                    }
                    break;
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270: {
                        currentVideoWidth = initialHeight;
                        currentVideoHeight = initialWidth;
                        videoWidth = currentVideoWidth;
                        videoHeight = currentVideoHeight;
                    }
                    break;
                    default: {
                        log.debug(TAG, "currRotation is not support");
                    }
                    break;
                }
                log.info(TAG, "updateResolutionInStandardScreen out");
                break;
            }
        }
        log.info(TAG, "updateDisplayAndVideoResolution out, currRotation: " + currRotation
                + ", currDisplayMode: " + displayMode
                + ", mCurrentVideoWidth: " + currentVideoWidth
                + ", mCurrentVideoHeight: " + currentVideoHeight
                + ", mVideoWith: " + videoWidth
                + ", mVideoHeight: " + videoHeight);
    }

    // Rebuilds the running codec in place after rotation, mode or size changes. Device type 7
    // outside multi-window mode 2, unless called for a screen switch, only sends fresh
    // remote-control info. Otherwise the sizes are updated and the codec is reset, reconfigured
    // (with one adjustResolution retry), given a new callback handler and Surface, and restarted.
    // The display is resized only when the rotation is kept, the mode changed or the screen was
    // switched. If encoding was on, resumeVideoEncoder runs again, and since it has resumed before
    // it also requests an IDR frame.
    static void restartEncoder(VideoEncoder videoEncoder, boolean keepRotation, int displayMode, boolean fromSwitchMiraScreen) {
        synchronized (videoEncoder.encodeLock) {
            try {
                if (videoEncoder.deviceType == 7
                        && videoEncoder.multiWindowMode != 2 && !fromSwitchMiraScreen) {
                    log.info(TAG, "restartVideoEncoder inform RemoteControl");
                    videoEncoder.stateListener.onFrameReady(videoEncoder.buildRemoteControlInfo());
                    return;
                }

                if (videoEncoder.mediaCodec == null || videoEncoder.encoderThread == null || videoEncoder.virtualDisplay == null) {
                    log.error(TAG, "ERROR : restartVideoEncoder, MediaCodec or MsgThread or VirtualDisplay is null !");
                    return;
                }
                boolean isScreenChanged = videoEncoder.processRotationOrDisplayModeChanged(displayMode, keepRotation);
                log.info(TAG, "restartVideoEncoder in, isScreenChanged " + isScreenChanged);
                // reset clears the codec's configuration and callback, so both are set up again
                // below before start.
                videoEncoder.mediaCodec.reset();
                try {
                    videoEncoder.mediaCodec.configure(videoEncoder.getVideoMediaFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                } catch (IllegalStateException | IllegalArgumentException e) {
                    if (!videoEncoder.adjustResolution(videoEncoder.mediaCodec)) {
                        log.error(TAG, "ERROR : restartVideoEncoder Exception : " + e.toString());
                        return;
                    }
                    log.info(TAG, "restartVideoEncoder in, resolution has been modified, configure again");
                    videoEncoder.mediaCodec.configure(videoEncoder.getVideoMediaFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                }

                videoEncoder.encoderHandler = new Handler(videoEncoder.encoderThread.getLooper());
                videoEncoder.mediaCodec.setCallback(videoEncoder.codecCallback, videoEncoder.encoderHandler);
                Surface oldSurface = videoEncoder.inputSurface;
                videoEncoder.inputSurface = videoEncoder.mediaCodec.createInputSurface();
                videoEncoder.virtualDisplay.setSurface(videoEncoder.inputSurface);
                if (oldSurface != null) {
                    oldSurface.release();
                }
                if (keepRotation || isScreenChanged || fromSwitchMiraScreen) {
                    log.info(TAG, "restartVideoEncoder in, resize VirtualDisplay");
                    // In async cast mode with rotation kept, the display is always resized to
                    // short side by long side, whatever the current orientation.
                    if (CastUtils.isAsyncCastMode() && keepRotation) {
                        // 异步投屏时按短边、长边调整虚拟Display大小
                        int shortSide = Math.min(videoEncoder.currentVideoWidth, videoEncoder.currentVideoHeight);
                        int longSide = Math.max(videoEncoder.currentVideoWidth, videoEncoder.currentVideoHeight);
                        videoEncoder.virtualDisplay.resize(shortSide, longSide, videoEncoder.virtualDisplayDpi);
                    } else {
                        videoEncoder.virtualDisplay.resize(videoEncoder.currentVideoWidth, videoEncoder.currentVideoHeight, videoEncoder.virtualDisplayDpi);
                    }
                    videoEncoder.stateListener.onFrameReady(videoEncoder.buildRemoteControlInfo());
                }
                videoEncoder.mediaCodec.start();
                if (videoEncoder.encoding) {
                    log.info(TAG, "restartVideoEncoder, Encoder is Playing");
                    videoEncoder.resumeVideoEncoder();
                }
                log.info(TAG, "restartVideoEncoder out");
            } catch (IllegalStateException | IllegalArgumentException | MediaCodec.CryptoException e) {
                log.error(TAG, "ERROR : restartVideoEncoder Exception : " + e.toString());
            }
        }
    }

    // Needs newWidth, newHeight and resolutionChangeType. Type 0 sets the display size as given.
    // For type 5 subtype 51, 1001 or 1002 in multi-window mode 1, the encoded size is scaled by
    // the global multidisplay_scalingratio setting and rounded down to even: 2000x1200 at 0.75
    // becomes 1500x900. The base size changes only in multi-window mode 2. Any other type sets all
    // six size fields.
    static boolean processResolutionChange(VideoEncoder videoEncoder, Bundle data, int newMultiWindowMode) {
        if (!data.containsKey("newWidth") || !data.containsKey("newHeight")) {
            log.error(TAG, "ERROR : Resolution is not change ");
            return false;
        }

        if (data.containsKey("resolutionChangeType")) {
            int newVideoWidth = data.getInt("newWidth");
            int newVideoHeight = data.getInt("newHeight");
            int changeType = data.getInt("resolutionChangeType");
            if (changeType == 0) {
                if (((videoEncoder.deviceType == 5 && videoEncoder.deviceSubType == 51)
                        || (videoEncoder.deviceType == 1001)
                        || (videoEncoder.deviceType == 1002))
                        && newMultiWindowMode == 1) {
                    float scaleRadio = Settings.Global.getFloat(videoEncoder.context.getContentResolver(),
                            "multidisplay_scalingratio", 1.0f);
                    videoEncoder.videoWidth = ((int) (newVideoWidth * scaleRadio) / 2) * 2;
                    videoEncoder.videoHeight = ((int) (newVideoHeight * scaleRadio) / 2) * 2;
                } else {
                    videoEncoder.videoWidth = newVideoWidth;
                    videoEncoder.videoHeight = newVideoHeight;
                }
                videoEncoder.currentVideoWidth = newVideoWidth;
                videoEncoder.currentVideoHeight = newVideoHeight;

                if (newMultiWindowMode == 2) {
                    videoEncoder.initialWidth = newVideoWidth;
                    videoEncoder.initialHeight = newVideoHeight;
                }
            } else { // CHANGE_RELATIVE_RESOLUTION
                videoEncoder.videoWidth = newVideoWidth;
                videoEncoder.videoHeight = newVideoHeight;
                videoEncoder.currentVideoWidth = newVideoWidth;
                videoEncoder.currentVideoHeight = newVideoHeight;
                videoEncoder.initialWidth = newVideoWidth;
                videoEncoder.initialHeight = newVideoHeight;
            }
            log.debug(TAG, "processResolutionChange in, mVideoWidth: " + videoEncoder.videoWidth +
                    ", mVideoHeight: " + videoEncoder.videoHeight +
                    ", mCurrentVideoWidth: " + videoEncoder.currentVideoWidth +
                    ", mCurrentVideoHeight: " + videoEncoder.currentVideoHeight +
                    ", mInitialVideoWidth: " + videoEncoder.initialWidth +
                    ", mInitialVideoHeight: " + videoEncoder.initialHeight);
            // Switching from mode 1 to 0, or from 0 to 2, re-reads the fold mode, fold sizes and
            // rotation and recomputes the sizes, so the standalone display layout is restored.
            if ((videoEncoder.multiWindowMode == 1 && newMultiWindowMode == 0)
                    || (videoEncoder.multiWindowMode == 0 && newMultiWindowMode == 2)) {
                videoEncoder.displayMode = HwFoldScreenManagerEx.getDisplayMode();
                log.info(TAG, "multiWindowMode change, mDisplayMode is " + videoEncoder.displayMode + ", multiWindowMode is " + newMultiWindowMode);
                videoEncoder.getFoldableScreenSize();
                videoEncoder.getCurrentRotation();
                videoEncoder.judgeDeviceRotated();
            }
            videoEncoder.multiWindowMode = newMultiWindowMode;
            return true;
        }

        log.error(TAG, "ERROR : Resolution type is invalid");
        return false;
    }

    // Runs on appStateThread. Messages 18 and 20 re-check whether a listed navigation app is in
    // front; every other message is only logged.
    private final class AppStateHandler extends Handler {

        AppStateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                log.error(TAG, "handleMessage, msg null.");
                return;
            }
            if (msg.what == 18 || msg.what == 20) {
                isMapNavigating = isAppOnForeground(VideoEncoder.this, context, navigationAppPackages);
            }
            log.info(TAG, "handleMessage id: " + msg.what + ", mIsMapNavigating is " + isMapNavigating);
        }
    }

    // Compares the package of the top running task with each listed name and returns true on the
    // first match. A missing service, an empty task list or a SecurityException returns false.
    static boolean isAppOnForeground(VideoEncoder videoEncoder, Context context, String[] packageNames) {
        if (context == null || packageNames.length <= 0) {
            log.error(TAG, "isAppOnForeground, param invalid.");
            return false;
        }
        Object contextService = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!(contextService instanceof ActivityManager)) {
            log.error(TAG, "isAppOnForeground, ActivityManager not acquired.");
            return false;
        }
        ActivityManager am = (ActivityManager) contextService;
        try {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo == null || taskInfo.size() <= 0) {
                log.error(TAG, "isAppOnForeground, runningTaskInfo null.");
                return false;
            }
            String name = taskInfo.get(0).topActivity.getPackageName();
            // 判断 该应用是否 是地图应用
            for (int i = 0; i < packageNames.length; i++) {
                if (packageNames[i].equals(name)) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            log.error(TAG, "ERROR : SecurityException");
        }
        return false;
    }

    // Scans every display and returns the id of the last one whose name matches, or 0 when none
    // matches or there is no context.
    static int findDisplayIdByName(VideoEncoder videoEncoder, String virtualDisplayName) {
        if (videoEncoder.context != null) {
            int virtualDisplayId = 0;
            Display[] allDisplays = new ReflectDisplayManager(videoEncoder.context.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
            for (Display d : allDisplays) {
                String displayName = d.getName();
                if (displayName != null && displayName.equals(virtualDisplayName)) {
                    virtualDisplayId = d.getDisplayId();
                    log.debug(TAG, " getDisplayId displayId " + virtualDisplayId + " displayName " + displayName);
                }
            }
            return virtualDisplayId;
        }
        return 0;
    }

    // Calls enableByDisplay(int) on the async rotation watcher by reflection. The watcher exists
    // only when the encoder was built in async cast mode; otherwise only an error is logged.
    static void enableRotationByDisplay(VideoEncoder videoEncoder, int virtualDisplayId) {
        log.info(TAG, " enableWatchRotationByDisplay, in");
        if (videoEncoder.virtualRotationWatcher == null) {
            log.error(TAG, " enableWatchRotationByDisplay, mVwRotationWatcher is null.");
        } else {
            try {
                Method enableByDisplay = videoEncoder.virtualRotationWatcher.getClass().getMethod("enableByDisplay", int.class);
                enableByDisplay.invoke(videoEncoder.virtualRotationWatcher, virtualDisplayId);
            } catch (IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException
                    | IllegalAccessException | ExceptionInInitializerError e) {
                log.error(TAG, "ERROR : enableWatchRotationByDisplay Exception " + e.toString());
            }
            log.info(TAG, " enableWatchRotationByDisplay, out");
        }
    }

    // Forwards valid fold mode changes as message 1, replacing any pending one. Values of 0 or
    // less, multi-window mode 1, and types 1001/1002 in async cast mode are ignored. It is
    // registered only after messageHandler exists.
    private final class FoldModeListener implements HwFoldScreenManagerEx.FoldDisplayModeListener {

        @Override
        public void onScreenDisplayModeChange(int displayMode) {
            log.info(TAG, "onScreenDisplayModeChange in, displayMode: " + displayMode);
            if (displayMode <= 0) {
                log.error(TAG, "invalid input: displayMode is negative");
                return;
            }
            if (multiWindowMode == 1) {
                log.info(TAG, "onScreenDisplayModeChange in, but mMultiWindowMode is " + multiWindowMode);
                return;
            }
            if ((deviceType == 1001 || deviceType == 1002) && CastUtils.isAsyncCastMode()) {
                log.debug(TAG, "onScreenDisplayModeChange in, but remote is magic car and in synCastMode.");
                return;
            }
            messageHandler.removeMessages(1);
            Message msg = Message.obtain();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putInt("displayMode", displayMode);
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
            log.info(TAG, "onScreenDisplayModeChange out");
        }
    }

    // Runs on encoderThread. Input arrives through the input Surface, so there are no input
    // buffers to handle.
    private final MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            // Milliseconds from the frame's pts to the uptime when the buffer arrived; above 15 ms
            // is also logged as an error.
            long codecStartMs = SystemClock.uptimeMillis() - info.presentationTimeUs / 1000L;
            log.verbose(TAG, "mediaCodec cost: " + codecStartMs);
            if (codecStartMs > 15L) {
                log.error(TAG, "NOTICE : mediaCodec cost: " + codecStartMs);
            }

            long currentTimeMillis = System.currentTimeMillis();

            // A dropped buffer has already been released by shouldDropFrame, so it must not reach
            // encodeOutputBuffer, which would release it again.
            if (shouldDropFrame(VideoEncoder.this, codec, index, info)) {
                return;
            }

            // The first-frame timestamps are recorded only once, while the stored value is still
            // 0.
            if (deviceType == 7) {
                if (CastPlusReportUtil.getEntry().getFirstFrameCollectEnd() == 0L) {
                    CastPlusReportUtil.getEntry().setFirstFrameCollectEnd(currentTimeMillis);
                    CastPlusReportUtil.getEntry().setFirstFrameSendStart(currentTimeMillis);
                }
            } else {
                if (ProcessReportUtil.getDfxEntry().getFirstFrameCollectEndTime() == 0L) {
                    ProcessReportUtil.getDfxEntry().setFirstFrameCollectEndTime(currentTimeMillis);
                    ProcessReportUtil.getDfxEntry().setFirstFrameSendStartTime(currentTimeMillis);
                }
            }

            synchronized (encodeLock) {
                log.verbose(TAG, "onOutputBufferAvailable enter, index is " + index);
                encodeOutputBuffer(VideoEncoder.this, codec, index, info, codecStartMs);
            }

            long cost = System.currentTimeMillis() - currentTimeMillis;
            log.verbose(TAG, "solve onOutputBufferAvailable done, cost: " + cost);
            if (cost > 8L) {
                log.error(TAG, "NOTICE : solve onOutputBufferAvailable cost: " + cost);
            }
        }

        @SuppressWarnings({"IllegalCatch", "OverrunMethod"})
        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            log.info(TAG, "MediaCodec Callback onOutputFormatChanged");
            try {
                onOutputFormatChanged2(codec.getOutputFormat());
            } catch (IllegalStateException e) {
                // MediaCodec状态异常，非法调用
                log.error(TAG, "ERROR : onOutputFormatChanged IllegalStateException : " + e.toString());
            }
        }

        // Errors are only logged; the codec is not restarted.
        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException exception) {
            log.error(TAG, "ERROR : MediaCodec Callback onError : " + exception.toString());
        }
    };

    // Called under encodeLock. A valid index goes through encodeToVideoTrack and is counted for
    // the per-second report, including slices that are only buffered and frames whose encryption
    // fails. INFO_OUTPUT_FORMAT_CHANGED refreshes SPS/PPS. The finally block releases the buffer
    // index whenever codec is non-null, so an early return or an exception does not leak the
    // output buffer.
    @SuppressWarnings({"NestedTryDepth", "OverrunMethod"})
    static void encodeOutputBuffer(VideoEncoder videoEncoder, MediaCodec codec, int index, MediaCodec.BufferInfo bufferInfo, long codecStartMs) {
        try {
            if (videoEncoder.mediaCodec == null || codec == null) {
                log.error(TAG, "ERROR : onOutputBufferAvailable MediaCodec is null");
                return;
            }

            if (index >= 0) {
                ByteBuffer encodeData = codec.getOutputBuffer(index);
                if (encodeData == null || bufferInfo == null) {
                    log.error(TAG, "ERROR : encodeToVideoTrack, encodeData or bufferInfo is null");
                    return;
                }
                videoEncoder.encodeToVideoTrack(encodeData, bufferInfo, codecStartMs);
                videoEncoder.framesSinceReport++;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                videoEncoder.onOutputFormatChanged2(codec.getOutputFormat());
            }

        } catch (IllegalStateException e) {
            // MediaCodec状态异常，非法调用
            log.error(TAG, "ERROR : onOutputBufferAvailable IllegalStateException : " + e.toString());
        } finally {
            try {
                if (codec != null) {
                    codec.releaseOutputBuffer(index, false);
                }
            } catch (IllegalStateException e) {
                // MediaCodec状态异常，非法调用
                log.error(TAG, "ERROR : onOutputBufferAvailable IllegalStateException : " + e.toString());
            }
        }
    }

    /**
     * 当Display发生变化时注册或注销通知事件
     */
    private void registerDisplayListener() {
        // Works only in async cast mode and at most once until unregistered. The flag is set
        // before the reflective call, so a failed registration is not retried. The listener's
        // Handler binds to the calling thread's Looper.
        if (!CastUtils.isAsyncCastMode()) {
            log.info(TAG, "registerDisplayUpdateListener, not asyn cast mode, return.");
            return;
        }
        if (displayListenerRegistered) {
            return;
        }
        displayListenerRegistered = true;
        if (displayHelper != null) {
            log.info(TAG, "registerDisplayUpdateListener.");
            try {
                Class displayManager = ReflectDisplayManager.getDisplayManagerClass();
                Method registerDisplayListener = displayManager.getMethod("registerDisplayListener", DisplayManager.DisplayListener.class, Handler.class);
                registerDisplayListener.invoke(displayHelper.getDisplayManagerInstance(), displayListener, new Handler());
            } catch (IllegalArgumentException | InvocationTargetException | NoSuchMethodException | IllegalAccessException
                    | SecurityException | ExceptionInInitializerError e) {
                log.error(TAG, "ERROR : registerDisplayUpdateListener Exception " + e.toString());
            }
        }
    }

    // Does nothing unless registration was attempted; the flag is cleared first so a second
    // release does not repeat the reflective call.
    private void unregisterDisplayListener() {
        if (!displayListenerRegistered) {
            return;
        }
        displayListenerRegistered = false;
        if (displayHelper != null) {
            log.info(TAG, "unregisterDisplayUpdateListener.");
            try {
                Class displayManager = ReflectDisplayManager.getDisplayManagerClass();
                Method unregisterDisplayListener = displayManager.getMethod("unregisterDisplayListener", DisplayManager.DisplayListener.class);
                unregisterDisplayListener.invoke(displayHelper.getDisplayManagerInstance(), displayListener);
            } catch (IllegalArgumentException | InvocationTargetException | NoSuchMethodException | IllegalAccessException
                    | SecurityException | ExceptionInInitializerError e) {
                log.error(TAG, "ERROR : unregisterDisplayUpdateListener Exception " + e.toString());
            }
        }
    }

    // Singleton adapter used by getVideoMediaFormat to change the size and fps and to set only the
    // format keys the platform supports.
    private AdapterManager platformAdapter;

    // Opens the dump file when the dump property is on, creates the rotation watchers (the async
    // watcher only in async cast mode), and fixes device type, rotation watching, bitrate range
    // and stream id. Types 5, 6, 7, 1001 and 1002 watch rotation and use 8/3/10 Mbps; type 8 uses
    // the same rates without rotation watching; all other types use 2/1/2 Mbps and no rotation
    // watching.
    public VideoEncoder(Context context, int deviceType, int subTypeOfPad, CastCallback callback,
                        RtpPacketizer packer, int streamIdOffset, TorriNiaSession.FirstFrameListener cb) {
        log.info(TAG, "VideoEncoder Constructor in" + ",deviceType is " + deviceType + "deviceSubType is " + subTypeOfPad);
        this.context = context;
        platformAdapter = AdapterManager.getInstance();
        if (context != null) {
            if (SC_MEDIA_DUMP_OPEN) {
                try {
                    File videoDumpFile = new File(context.getFilesDir(), "TorriNia_Media_Video.es");
                    // An existing dump file is deleted and recreated, so each encoder instance
                    // starts a fresh dump.
                    if (videoDumpFile.exists()) {
                        log.debug(TAG, "File is delete : " + videoDumpFile.delete());
                    }
                    log.debug(TAG, "New file is create : " + videoDumpFile.createNewFile());
                    dumpStream = new FileOutputStream(videoDumpFile);
                    bufferedDumpStream = new BufferedOutputStream(dumpStream);
                } catch (IOException | SecurityException ex) {
                    log.error(TAG, "ERROR : TorriNia VideoDump Exception : " + ex.toString());
                }
            }

            Context windowContext = this.context;
            if (windowContext == null) {
                log.error(TAG, "initRotationWatcher, context is null.");
            } else {
                defaultRotationWatcher = new MultiWindowRotationWatcher(this, windowContext);
                if (!CastUtils.isAsyncCastMode()) {
                    log.info(TAG, "initRotationWatcher, not asyn cast mode, return.");
                } else {
                    virtualRotationWatcher = new AsyncRotationWatcher(this, windowContext);
                }
            }
        }

        sliceStream = new ByteArrayOutputStream();
        this.deviceType = deviceType;
        this.deviceSubType = subTypeOfPad;

        if (deviceType == 5
                || deviceType == 6
                || deviceType == 1001
                || deviceType == 1002) {
            watchRotation = true;
            defaultBitrate = VIDEO_TRACK_BITRATE_1080P60FPS;
            minBitrate = VIDEO_TRACK_MINBITRATE;
            maxBitrate = VIDEO_TRACK_MAXBITRATE;
        } else if (deviceType == 7) {
            watchRotation = true;
            defaultBitrate = VIDEO_TRACK_BITRATE_1080P60FPS;
            minBitrate = VIDEO_TRACK_MINBITRATE;
            maxBitrate = VIDEO_TRACK_MAXBITRATE;
        } else if (deviceType == 8) {
            watchRotation = false;
            defaultBitrate = VIDEO_TRACK_BITRATE_1080P60FPS;
            minBitrate = VIDEO_TRACK_MINBITRATE;
            maxBitrate = VIDEO_TRACK_MAXBITRATE;
        } else {
            watchRotation = false;
            defaultBitrate = 2000000;
            minBitrate = 1000000;
            maxBitrate = 2000000;
        }

        // The saved maximum starts equal to the maximum, so lifting a temperature cap that was
        // never applied changes nothing.
        savedMaxBitrate = maxBitrate;
        // A null callback leaves stateListener null.
        if (callback != null) {
            stateListener = callback;
        }
        log.info(TAG, "DefaultVideoBitrate is : " + MediaManager.formatMbps(defaultBitrate) + ", minVideoBitrate is " + MediaManager.formatMbps(minBitrate) + ", maxVideoBitrate is " + MediaManager.formatMbps(maxBitrate));

        packetPacker = packer;
        // Example: offset 10 gives 234; offset 20 would give 244, which is above 239, so 224 is
        // used.
        if (streamIdOffset + VIDEO_TRACK_DEFAULT_STREAM_ID > 239) {
            log.error(TAG, "ERROR : Video StreamId is : " + (streamIdOffset + VIDEO_TRACK_DEFAULT_STREAM_ID) + ", so we use " + VIDEO_TRACK_DEFAULT_STREAM_ID);
            streamId = VIDEO_TRACK_DEFAULT_STREAM_ID;
        } else {
            streamId = streamIdOffset + VIDEO_TRACK_DEFAULT_STREAM_ID;
        }

        if (cb != null) {
            sessionCallback = cb;
        }
        log.info(TAG, "VideoEncoder Constructor out");
    }
}
