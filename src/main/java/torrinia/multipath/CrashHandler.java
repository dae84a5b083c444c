/*
 * Reports any uncaught exception on threads it is installed on to the remote control server,
 * discarding the thread and throwable.
 */
package torrinia.multipath;

import com.hihonor.android.zenravik.torrinia.remotecontrol.RemoteControlServer;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread multipathTaskThread, Throwable throwable) {
        RemoteControlServer.onUncaughtException();
    }
}
