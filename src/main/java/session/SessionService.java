/*
 * Static entry points that check their arguments and then close sessions, remove session servers
 * or open sessions through SessionManager and NearbyInterface. Both close paths disconnect the
 * given channel first and record its id as user-closed in NearbyInterface when one exists. They
 * then look the session up again by id, so the close acts on whatever session is registered under
 * that id. Opening logs through a CommandFrame and, on failure, reports the error code as an SDK
 * event.
 */
package session;

import android.os.Looper;
import android.text.TextUtils;

import com.hihonor.android.app.HiViewEx;
import com.hihonor.hwddmp.sdkdfx.ReportSdkEvent;
import com.hihonor.hwddmp.servicebus.SessionAttribute;

import command.CommandFrame;
import errorcode.ErrorCodeHolder;
import app.logging.LogMessages;
import app.keys.HwReflectUtil;

public final class SessionService {
    /**
     * Returns -1 for a null channel, a call on the main thread, or an id with no registered
     * session. ST-channel sessions are closed terminally and return 0; others return the 0 or -1
     * from SessionManager.closeSession.
     */
    public static int closeSessionST(Channel channel) {
        if (channel == null) {
            HwReflectUtil.logError("SessionServiceST", "closeSession: invalid param");
            return -1;
        } else if (Looper.getMainLooper().equals(Looper.myLooper())) {
            HwReflectUtil.logError("SessionServiceST", "closeSession: can't close in main thread");
            return -1;
        } else {
            SessionManager instance = SessionManager.getInstance();
            if (instance == null) {
                HwReflectUtil.logError("SessionServiceST", "closeSession: get sessionManager failed");
                return -1;
            }
            // Disconnect and the user-close record happen before the lookup, so they take place
            // even when no session is registered for the id.
            channel.disconnect();
            long channelId = channel.getChannelId();
            if (NearbyInterface.getInstance() != null) {
                NearbyInterface.getInstance().addUserCloseChannel(channelId);
            }
            long channelId2 = channel.getChannelId();
            SessionImpl session = instance.getSession(channelId2);
            int i = -1;
            if (session == null) {
                HwReflectUtil.logError("SessionManager", "closeSessionST: no session for channelId=" + channelId2);
            } else {
                if (session.isForSTChannel()) {
                    session.closeSessionTerminal(true);
                    i = 0;
                } else {
                    i = instance.closeSession(session, false, true);
                }
                HwReflectUtil.logInfo("SessionManager", "closeSessionST: close channelId=" + channelId2 + " ret=" + i);
            }
            return i;
        }
    }

    /**
     * The cast means a non-SessionImpl argument throws ClassCastException. The registered instance
     * for the id is closed silently with notification, and its result is dropped.
     */
    public static void closeSession(BaseSession baseSession) {
        if (baseSession == null) {
            HwReflectUtil.logError("SessionService", "closeSession: invalid param");
            return;
        }
        SessionManager instance = SessionManager.getInstance();
        if (instance == null) {
            HwReflectUtil.logError("SessionService", "closeSession: get sessionManager failed");
            return;
        }
        SessionImpl session = (SessionImpl) baseSession;
        session.disconnect();
        long channelId = session.getChannelId();
        if (NearbyInterface.getInstance() != null) {
            NearbyInterface.getInstance().addUserCloseChannel(channelId);
        }
        long channelId2 = session.getChannelId();
        SessionImpl current = instance.getSession(channelId2);
        if (current == null) {
            HwReflectUtil.logError("SessionManager", "closeSession: no session for channelId=" + channelId2);
            return;
        }
        instance.closeSession(current, true, true);
    }

    /**
     * Delegates to NearbyInterface.removeSessionServer; returns -1 for an empty session name or
     * when no NearbyInterface is available.
     */
    public static int removeSessionServerST(String sessionName) {
        if (TextUtils.isEmpty("com.example.android.zenravik") || TextUtils.isEmpty(sessionName)) {
            HwReflectUtil.logError("SessionServiceST", "removeSessionServer: invalid param");
            return -1;
        }
        NearbyInterface instance = NearbyInterface.getInstance();
        if (instance == null) {
            HwReflectUtil.logError("SessionServiceST", "removeSessionServer: get serverManager failed");
            return -1;
        }
        return instance.removeSessionServer(sessionName);
    }

    /**
     * Same checks and delegation as removeSessionServerST, differing only in the log tag.
     */
    public static int removeSessionServer(String sessionName) {
        if (TextUtils.isEmpty("com.example.android.zenravik") || TextUtils.isEmpty(sessionName)) {
            HwReflectUtil.logError("SessionService", "removeSessionServer: invalid param");
            return -1;
        }
        NearbyInterface instance = NearbyInterface.getInstance();
        if (instance == null) {
            HwReflectUtil.logError("SessionService", "removeSessionServer: get serverManager failed");
            return -1;
        }
        return instance.removeSessionServer(sessionName);
    }

    /**
     * The frame is started before validation so the begin message can be logged through it. Empty
     * names or device id set error code 400001 and return null. sessionAttribute must be non-null
     * because its type is read without a check.
     */
    public static SessionImpl openSession(String mySessionName, String peerSessionName, String peerDeviceId, SessionAttribute sessionAttribute) {
        CommandFrame frame = new CommandFrame();
        frame.start();
        if (TextUtils.isEmpty(mySessionName) || TextUtils.isEmpty(peerSessionName) || TextUtils.isEmpty(peerDeviceId)) {
            HwReflectUtil.logError("SessionServiceST", "openSession: invalid param");
            ErrorCodeHolder.setErrorCode(400001);
            return null;
        }
        NearbyInterface instance = NearbyInterface.getInstance();
        if (instance == null) {
            HwReflectUtil.logError("SessionServiceST", "openSession: get serverManager failed");
            return null;
        }
        String pkgNameBySessionName = instance.getPkgNameBySessionName(mySessionName);
        frame.log(4, "OpenSession begin pkgName:%s mySessionName:%s, peerSessionName:%s, flags:%d", pkgNameBySessionName, mySessionName, peerSessionName, sessionAttribute.getType());
        SessionImpl session = instance.openSessionSt(mySessionName, peerSessionName, peerDeviceId, sessionAttribute);
        if (session == null) {
            int errorCode;
            // The reported code is the one left in ErrorCodeHolder, or -1 when NearbyInterface is
            // no longer available.
            if (NearbyInterface.getInstance() == null) {
                HwReflectUtil.logError("SessionServiceST", "openSession: get serverManager failed");
                errorCode = -1;
            } else {
                errorCode = ErrorCodeHolder.getErrorCode();
            }
            ReportSdkEvent reportSdkEvent = new ReportSdkEvent();
            reportSdkEvent.setPackageName(pkgNameBySessionName);
            // The peer device id is masked before it goes into the report.
            reportSdkEvent.setNodeId(HwReflectUtil.maskMiddle(peerDeviceId));
            reportSdkEvent.setMySessionName(mySessionName);
            reportSdkEvent.setPeerSessionName(peerSessionName);
            reportSdkEvent.setSessionType(sessionAttribute.getType());
            reportSdkEvent.setReportType(ReportSdkEvent.ReportType.OPENSESSION_EVENT);
            reportSdkEvent.clearErrorType();
            reportSdkEvent.setErrorCode(errorCode);
            HiViewEx.report(reportSdkEvent);
            HwReflectUtil.logError("SessionServiceST", LogMessages.concatWithInt("openSession: failed result=", errorCode));
        }
        return session;
    }
}
