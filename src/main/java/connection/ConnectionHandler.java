/*
 * Runs connection steps on a looper thread by sending each message, chosen by its what code, to
 * the ConnectionManager singleton. Codes 1 to 5 return a success flag. When one of them fails, the
 * handler may report an event and then always asks the manager to handle a connection exception.
 * Codes 6 to 9 only start manager actions and never count as failures.
 */
package connection;

import zenravik.util.Logger;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import app.torrinia.reporter.EventReporter;
import app.logging.LogMessages;

public final class ConnectionHandler extends Handler {
    private static Logger logger = Logger.getInstance();

    ConnectionHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
        if (message == null) {
            logger.warn("TorriNia-ConnectionHandler", "handleMessage: msg is null");
            return;
        }
        Logger log = logger;
        LogMessages.debugAppendInt(new StringBuilder("handleMessage: msg.what="), message.what, log, "TorriNia-ConnectionHandler");
        // These stay at -1 unless a case sets them, so only codes 1 and 5 can produce a report; a
        // failure in codes 2 to 4 still runs exception handling.
        int failedStep = -1;
        boolean success = true;
        int errorCode = -1;
        switch (message.what) {
            case 1:
                success = ConnectionManager.getInstance().sendThroughAuthData(message.getData());
                errorCode = 6;
                failedStep = 2;
                break;
            case 2:
                success = ConnectionManager.getInstance().handleReceivedAuthData(message.getData());
                break;
            case 3:
                success = ConnectionManager.getInstance().handleAuthCode(message.getData());
                break;
            case 4:
                success = ConnectionManager.getInstance().handleAuthResult(message.getData());
                break;
            case 5:
                // Takes its input from arg1 instead of the data bundle.
                success = ConnectionManager.getInstance().sendCastplusHandshake(message.arg1);
                failedStep = 1;
                errorCode = 4;
                break;
            case 6:
                ConnectionManager.getInstance().disconnectAuthChannel();
                break;
            case 7:
                ConnectionManager.getInstance().disconnectDevice();
                break;
            case 8:
                ConnectionManager.getInstance().handleConnectionException();
                break;
            case 9:
                logger.info("TorriNia-ConnectionHandler", "MESSAGE_CONFLICT_EXCEPTION in");
                ConnectionManager.getInstance().handleConflictException(message.getData());
                break;
            // Unknown codes fall through with success still true, so nothing else happens.
            default:
                break;
        }
        // Example: what=5 with a failed handshake reports (1, 4, 0) and then calls
        // handleConnectionException; a failure on what=3 skips the report because failedStep is
        // -1.
        if (!success) {
            EventReporter reporter = EventReporter.getInstance();
            // A null reporter only skips the report, not the exception handling below.
            if (reporter != null && failedStep > 0) {
                reporter.reportEvent(failedStep, errorCode, 0);
            }
            ConnectionManager.getInstance().handleConnectionException();
        }
    }
}
