/*
 * Stores an error code per thread in a ThreadLocal, so a code set on one thread is read only by
 * that thread; getErrorCode returns 0 and logs when nothing is set.
 */
package errorcode;

import android.util.Log;

public final class ErrorCodeHolder {
    private static ThreadLocal errorCode = new ThreadLocal();

    public static void clearErrorCode() {
        if (errorCode.get() != null) {
            errorCode.remove();
        }
    }

    public static int getErrorCode() {
        Integer code = (Integer) errorCode.get();
        if (code == null) {
            Log.i("SoftBusErrCode", "getErrCode: none error code obtained");
            return 0;
        }
        return code;
    }

    public static void setErrorCode(int errorCodeParam) {
        errorCode.set(errorCodeParam);
    }
}
