/*
 * Drives a TV cast service to configure an encoder channel, control the cast and poll for stream
 * info, which it passes to one static listener. init starts a dedicated handler thread and sets up
 * the display cast; requestStream then posts a StreamReader that polls the service and hands
 * frames or error codes to the listener. close stops readers by setting stopped and bumping
 * generation, drops the listener, quits the thread and makes a final service call. listenerLock
 * guards the listener and every call into it; handlerLock guards the handler, its thread and
 * generation changes. init, pause, resume, setAttr, requestIdrFrame and close return true only
 * when the service answers 0.
 */
package zenravik.torrinia.encoder;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.util.Log;

import zenravik.util.Logger;
import tv.client.SingletonHolder;
import tv.client.TvServiceConnector;
import tv.client.TvCastService;

import com.hihonor.tvapi.vo.cast.HnDispCastAttrInfo;
import com.hihonor.tvapi.vo.cast.HnVencChnAttrInfo;
import com.hihonor.tvapi.vo.cast.HnVencStreamInfo;

import java.util.Locale;
import java.util.Optional;

final class HiCastUtil {
    /**
     * The single receiver of frames and errors, read and written only under listenerLock; it stays
     * null after close until setListener is called again.
     */
    private static CastListener listener;
    private static final Object listenerLock = new Object();
    private static final Object handlerLock = new Object();
    private static final Logger logger = Logger.getInstance();
    private static final SingletonHolder castService = SingletonHolder.getInstance();

    /**
     * Set by close and cleared by init; a reader checks it before each poll.
     */
    private static volatile boolean stopped;
    /**
     * Incremented by close; each StreamReader keeps the value from its creation and exits once the
     * two differ.
     */
    private static volatile int generation;
    /**
     * Created lazily by init and cleared by close, both only under handlerLock; a null handler
     * means no cast thread is running.
     */
    private static Handler handler = null;
    private static HandlerThread handlerThread = null;

    public interface CastListener {
        void onError(String errorCode);

        void onStreamReceived(HnVencStreamInfo streamInfo);
    }

    /**
     * Returns false if init has not run since the last close. Otherwise it drops queued readers
     * and posts one new reader; readers run one at a time on the single handler thread.
     */
    public static boolean requestStream() {
        synchronized (handlerLock) {
            if (handler == null) {
                return false;
            } else {
                handler.removeCallbacksAndMessages(null);
                handler.post(new StreamReader());
                return true;
            }
        }
    }

    // Polls the cast service for encoded frames until the cast is closed.
    static final class StreamReader implements Runnable {
        /**
         * True after a frame was delivered, so the loop polls again at once; any other outcome
         * makes it sleep 10 ms before the next poll.
         */
        boolean gotStream = false;
        private final int gen = generation;

        StreamReader() {
            logger.info("Torrinia-HiCastUtil", "GetStream");
        }

        @Override
        public final void run() {
            Optional result;
            while (!stopped && gen == generation) {
                // The listener is called while listenerLock is held, so setListener and close wait
                // until a callback returns.
                synchronized (listenerLock) {
                    if (!isServiceNull()) {
                        result = Optional.empty();
                        try {
                            Optional<TvCastService> cs = TvServiceConnector.getCastService();
                            if (cs.isPresent()) {
                                result = Optional.ofNullable(cs.get().getStreamInfo());
                            } else {
                                Log.e("Hntv@Cast", "cast service is null!");
                            }
                        } catch (RemoteException e) {
                            Log.e("Hntv@Cast", "the method is null!");
                        }
                        // Empty when the service is absent, the call threw, or it returned null;
                        // all of these count as no frame.
                        if (result.isPresent()) {
                            final HnVencStreamInfo streamInfo = (HnVencStreamInfo) result.get();
                            if (streamInfo == null || listener == null) {
                                this.gotStream = false;
                            } else if (streamInfo.getResultCode() == 0) {
                                logger.debug("Torrinia-HiCastUtil", "tmpStreamInfo pts = " + streamInfo.getPtsMs());
                                listener.onStreamReceived(streamInfo);
                                this.gotStream = true;
                            } else if (streamInfo.getResultCode() == -2145583091) {
                                this.gotStream = false;
                            } else {
                                listener.onError("0x" + Integer.toHexString(streamInfo.getResultCode()).toUpperCase(Locale.ENGLISH));
                                this.gotStream = false;
                            }
                        } else {
                            this.gotStream = false;
                        }
                    }
                }
                try {
                    if (!this.gotStream) {
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e2) {
                    logger.error("Torrinia-HiCastUtil", "ERROR : hiCastAcquireStream Exception");
                }
            }
        }
    }

    /**
     * Must run before requestStream can post readers; an existing thread and handler are reused.
     */
    public static boolean init(HnVencChnAttrInfo hnVencChnAttrInfo) {
        logger.info("Torrinia-HiCastUtil", "hiCastInit in");
        synchronized (handlerLock) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("HiCastThread");
                handlerThread.start();
            }
            if (handler == null && handlerThread != null) {
                handler = new Handler(handlerThread.getLooper());
            }
        }
        // Cleared even when the service check below fails.
        stopped = false;
        if (isServiceNull()) {
            return false;
        }
        // The display attributes take their size from the channel's width and height.
        HnDispCastAttrInfo hnDispCastAttrInfo = new HnDispCastAttrInfo(hnVencChnAttrInfo.getWidth(), hnVencChnAttrInfo.getHeight());
        // Stays -1 when the service is absent or the call throws, so both cases return false.
        int castCode = -1;
        Log.i("Hntv@Cast", "initCast");
        try {
            Optional<TvCastService> cs = TvServiceConnector.getCastService();
            if (cs.isPresent()) {
                castCode = cs.get().setDisplayCast(hnDispCastAttrInfo, hnVencChnAttrInfo);
            } else {
                Log.e("Hntv@Cast", "cast service is null!");
            }
        } catch (RemoteException e) {
            Log.e("Hntv@Cast", "the method is null!");
        }
        if (castCode != 0) {
            logger.error("Torrinia-HiCastUtil", "ERROR : hiCastInit ret = " + castCode);
            return false;
        }
        logger.info("Torrinia-HiCastUtil", "hiCastInit out");
        return true;
    }

    /**
     * Succeeds only when getChannel returns 0; any other code, including -1 from a missing service
     * or a RemoteException, goes to the listener as a decimal string.
     */
    public static boolean pause() {
        if (isServiceNull()) {
            return false;
        }
        int castCode = -1;
        Log.i("Hntv@Cast", "pauseCast");
        try {
            Optional<TvCastService> cs = TvServiceConnector.getCastService();
            if (cs.isPresent()) {
                castCode = cs.get().getChannel();
            } else {
                Log.e("Hntv@Cast", "cast service is null!");
            }
        } catch (RemoteException e) {
            Log.e("Hntv@Cast", "the method is null!");
        }
        if (castCode == 0) {
            return true;
        }
        logger.error("Torrinia-HiCastUtil", "ERROR : hiCastPause ret = " + castCode);
        reportError(castCode);
        return false;
    }

    public static boolean close() {
        // Set before taking any lock, so a polling reader stops at its next loop check.
        stopped = true;
        synchronized (listenerLock) {
            listener = null;
        }
        synchronized (handlerLock) {
            generation++;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (handlerThread != null) {
                // A running reader is not interrupted. It returns once it sees stopped or the new
                // generation (the latter even if init has cleared stopped again), and queued ones
                // were already removed.
                handlerThread.quitSafely();
                handlerThread = null;
            }
        }
        // The thread and listener teardown above has already happened, even when this returns
        // false.
        if (isServiceNull()) {
            return false;
        }
        int castCode = -1;
        Log.i("Hntv@Cast", "closeCast");
        try {
            Optional<TvCastService> cs = TvServiceConnector.getCastService();
            if (cs.isPresent()) {
                castCode = cs.get().getStatus();
            } else {
                Log.e("Hntv@Cast", "cast service is null!");
            }
        } catch (RemoteException e) {
            Log.e("Hntv@Cast", "the method is null!");
        }
        if (castCode == 0) {
            return true;
        }
        logger.error("Torrinia-HiCastUtil", "ERROR : hiCastClose ret =" + castCode);
        return false;
    }

    /**
     * Follows the same pattern as pause, using the code from getMode.
     */
    public static boolean requestIdrFrame() {
        if (isServiceNull()) {
            return false;
        }
        int castCode = -1;
        Log.i("Hntv@Cast", "requestCastIDRFrame");
        try {
            Optional<TvCastService> cs = TvServiceConnector.getCastService();
            if (cs.isPresent()) {
                castCode = cs.get().getMode();
            } else {
                Log.e("Hntv@Cast", "cast service is null!");
            }
        } catch (RemoteException e) {
            Log.e("Hntv@Cast", "the method is null!");
        }
        if (castCode == 0) {
            return true;
        }
        logger.error("Torrinia-HiCastUtil", "ERROR : hiCastRequestIdrFrame ret= " + castCode);
        reportError(castCode);
        return false;
    }

    /**
     * Follows the same pattern, using the code from getState.
     */
    public static boolean resume() {
        if (isServiceNull()) {
            return false;
        }
        int castCode = -1;
        Log.i("Hntv@Cast", "resumeCast");
        try {
            Optional<TvCastService> cs = TvServiceConnector.getCastService();
            if (cs.isPresent()) {
                castCode = cs.get().getState();
            } else {
                Log.e("Hntv@Cast", "cast service is null!");
            }
        } catch (RemoteException e) {
            Log.e("Hntv@Cast", "the method is null!");
        }
        if (castCode == 0) {
            return true;
        }
        logger.error("Torrinia-HiCastUtil", "ERROR : hiCastResume ret = " + castCode);
        reportError(castCode);
        return false;
    }

    /**
     * Follows the same pattern, passing the channel attributes to setVencChannel.
     */
    public static boolean setAttr(HnVencChnAttrInfo hnVencChnAttrInfo) {
        if (isServiceNull()) {
            return false;
        }
        int tmpRet = -1;
        Log.i("Hntv@Cast", "setCastAttr");
        try {
            Optional<TvCastService> cs = TvServiceConnector.getCastService();
            if (cs.isPresent()) {
                tmpRet = cs.get().setVencChannel(hnVencChnAttrInfo);
            } else {
                Log.e("Hntv@Cast", "cast service is null!");
            }
        } catch (RemoteException e) {
            Log.e("Hntv@Cast", "the method is null!");
        }
        if (tmpRet == 0) {
            return true;
        }
        logger.error("Torrinia-HiCastUtil", "ERROR : hiCastSetAttr ret = " + tmpRet);
        reportError(tmpRet);
        return false;
    }

    /**
     * Unlike the reader's errors, codes go out in decimal, e.g. -1 becomes "-1"; nothing is sent
     * when no listener is set.
     */
    private static void reportError(int code) {
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onError(String.valueOf(code));
            }
        }
    }

    /**
     * Checks only the holder fetched at class load; each call still goes through
     * TvServiceConnector and checks its Optional separately.
     */
    private static boolean isServiceNull() {
        if (castService != null) {
            return false;
        }
        logger.error("Torrinia-HiCastUtil", "ERROR : sCast is null");
        return true;
    }

    /**
     * May be null; a running reader sees the change at its next poll, since both use listenerLock.
     */
    public static void setListener(CastListener listener2) {
        synchronized (listenerLock) {
            listener = listener2;
        }
    }
}
