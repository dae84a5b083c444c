/*
 * Adapts the projection service's ProjectionCallback events onto a client's AidlHwListener,
 * forwarding each callback to the matching listener method. Every forward runs inside a try block,
 * so a failed remote call is logged with a short exception label and swallowed instead of reaching
 * the caller. In that case the two boolean callbacks report false. Equality and hashing go by the
 * value of the listener's getPid(), so two proxies wrapping listeners that report the same pid
 * count as one entry in hashed collections.
 */
package app.player.bridge;

import android.os.RemoteException;

import zenravik.util.Logger;
import com.hihonor.android.zenravik.api.Event;
import com.hihonor.android.zenravik.api.ProjectionCallback;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.client.AidlHwListener;

public final class EventListenerProxy implements ProjectionCallback {
    private static final String TAG = "EventListenerProxy";
    private static Logger logger = Logger.getInstance();
    /**
     * May be null. onCheck, onRequest and equals test for that, while the other forwards let the
     * resulting exception fall into their catch blocks, where it is logged as UnknownException.
     */
    private AidlHwListener mListener;

    public EventListenerProxy(AidlHwListener listener) {
        this.mListener = listener;
    }

    /**
     * Maps an exception to a fixed label for logging. A subclass of either checked type gets that
     * type's label, and everything else, including NullPointerException, is reported as
     * UnknownException.
     */
    private static String exceptionName(Exception exception) {
        if (exception instanceof RemoteException) {
            return "RemoteException";
        }
        if (exception instanceof IllegalStateException) {
            return "IllegalStateException";
        }
        return "UnknownException";
    }

    @Override // com.hihonor.android.zenravik.api.ProjectionCallback
    public final boolean onCheck(String str, int i, String str2) {
        try {
            if (this.mListener != null) {
                // The client's answer becomes the callback's result. With no listener, or on any
                // exception, the check is refused by returning false.
                return this.mListener.validateSession(str, i, str2);
            }
            return false;
        } catch (Exception e) {
            logger.error(TAG, "onEvent get a ".concat(String.valueOf(exceptionName(e))));
            return false;
        }
    }

    @Override // com.hihonor.android.zenravik.api.ProjectionCallback
    public final void onLegacyStatus(int i, String str, String str2, int i2, boolean z) {
        try {
            this.mListener.onSessionStart(i, str, str2, i2, z);
        } catch (Exception e) {
            logger.error(TAG, "onMirrorUpdate get a ".concat(String.valueOf(exceptionName(e))));
        }
    }

    @Override // com.hihonor.android.zenravik.api.ProjectionCallback
    public final boolean onRequest(int i, String str) {
        try {
            if (this.mListener != null) {
                return this.mListener.acceptConnection(i, str);
            }
            return false;
        } catch (Exception e) {
            logger.error(TAG, "onEvent get a ".concat(String.valueOf(exceptionName(e))));
            return false;
        }
    }

    @Override // com.hihonor.android.zenravik.api.ProjectionCallback
    public final void onLegacyError(int i, int i2, String str, String str2) {
        try {
            this.mListener.onStatusUpdate(i, i2, str, str2);
        } catch (Exception e) {
            logger.error(TAG, "onDisplayUpdate get a ".concat(String.valueOf(exceptionName(e))));
        }
    }

    @Override // com.hihonor.android.zenravik.api.ProjectionCallback
    public final void onEvent(Event event) {
        try {
            this.mListener.onEvent(event);
        } catch (Exception e) {
            logger.error(TAG, "onEventHandle error ".concat(String.valueOf(exceptionName(e))));
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        EventListenerProxy eventListenerProxy = (EventListenerProxy) obj;
        if (this.mListener == null) {
            return eventListenerProxy.mListener == null;
        }
        // If this listener is non-null but the other proxy's listener is null, the getPid call on
        // it throws, and the catch turns that into false.
        try {
            return this.mListener.getPid() == eventListenerProxy.mListener.getPid();
        } catch (Exception e) {
            logger.error(TAG, "equal get a ".concat(String.valueOf(exceptionName(e))));
            return false;
        }
    }

    @Override // com.hihonor.android.zenravik.api.ProjectionCallback
    public final void onDeviceChanged(int i, ProjectionDevice projectionDevice) {
        try {
            this.mListener.onDeviceChanged(i, projectionDevice);
        } catch (Exception e) {
            logger.error(TAG, "onProjectionDeviceUpdate get a ".concat(String.valueOf(exceptionName(e))));
        }
    }

    /**
     * Returns 31 plus the listener's getPid value, or 31 with no listener, so proxies equal under
     * equals hash alike. For example, a pid of 1234 gives 1265.
     */
    @Override
    public final int hashCode() {
        int i;
        int i2 = 0;
        try {
            if (this.mListener != null) {
                i2 = this.mListener.hashCode();
                i2 = this.mListener.getPid();
            }
            i = 31 + i2;
        } catch (Exception e) {
            i = 31 + i2;
            logger.error(TAG, "hashCode get a ".concat(String.valueOf(exceptionName(e))));
        }
        return i;
    }
}
