/*
 * Runs the source side of a TorriNia RTSP negotiation and session. It answers requests and
 * responses that RtspController delivers through the RtspSessionHandler callbacks, sends its own
 * numbered requests, and passes the results to a SessionController listener. The usual path starts
 * when the peer's ANNOUNCE triggers our own ANNOUNCE (state 11). Its answer leads to M1 OPTIONS
 * (state 1) or straight to M3 (state 3). The M3 answer is parsed into negotiatedParams, then M4
 * (state 4) is sent, and SETUP (state 5) follows. setLocalParams must run before negotiation,
 * because localParams and negotiatedParams start null.
 */
package app.rtcp;

import app.flags.RtspController;
import app.flags.RtspMessage;
import app.flags.RtspSessionHandler;
import app.flags.StreamParams;
import app.torrinia.reporter.EventReporter;
import app.torrinia.reporter.ProcessEntry;
import app.torrinia.reporter.ProcessReportUtil;
import zenravik.util.Logger;
import app.keys.HwReflectUtil;
import R.SessionController;
import device.TorriNiaDevice;

import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.zenravik.torrinia.TorriNiaSession;
import com.hihonor.android.zenravik.torrinia.media.encoder.PlatformAdapter.AdapterManager;
import com.hihonor.android.zenravik.torrinia.media.sender.FtSocket;
import com.hihonor.android.zenravik.torrinia.rtsp.rtspcommon.RtspEncap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Rtsp session controller
 */
public final class RtspSessionController implements RtspSessionHandler {
    private static final String TAG = "TorriNia-RTSP-Ctl";

    /**
     * Phase of the last request we sent, which onResponse uses to interpret the next answer: 0
     * idle, 1 M1 OPTIONS, 3 M3, 4 M4, 5 SETUP/PLAY/PAUSE action, 10 keep-alive, 11 our ANNOUNCE.
     */
    private int state = 0;

    /**
     * Connection phase: 0 stopped, 1 server started by start(), 2 peer gone, 3 SETUP response
     * sent. start() refuses to run while this is 2.
     */
    private int connectionState = 0;

    /**
     * Either the value returned by startServer or the fixed 10000 used when
     * TorriNiaSession.isMagic is set.
     */
    private int port;

    /**
     * Source address recorded by start() and placed into the M4 request.
     */
    private String localAddress;

    private SessionController listener;

    /**
     * Created in the constructor with this object as its handler, so its events come back into
     * onRequest, onResponse, onPeerReady and onPeerGone.
     */
    private RtspController rtspClient = null;

    /**
     * Pre-incremented before every outgoing request, so the first request carries 1 and every
     * later one a new higher value.
     */
    private int requestSeq;

    /**
     * CSeq of the most recent SETUP request from the peer. sendSetupResponse echoes it because the
     * SETUP answer is sent later, outside onRequest.
     */
    private int cseq;

    /**
     * Sequence number of the last keep-alive sent. onResponse treats any response whose cseq
     * equals it as a keep-alive answer, whatever the current state.
     */
    private int keepAliveSeq = 0;

    private Logger logger = Logger.getInstance();

    private EventReporter eventReporter;

    /**
     * Consulted in processM3Response when the sink's asymmetric flag leaves fps or bitrate choice
     * to the platform.
     */
    private AdapterManager platformAdapter;

    /**
     * Our own capabilities. The M3 answer can shrink its capability set to the part shared with
     * the sink.
     */
    private StreamParams localParams;

    /**
     * Starts as a clone of localParams and is narrowed field by field by the sink's M3 answer.
     * Later steps (M4, SETUP, PLAY, UIBC) read it as the agreed values.
     */
    private StreamParams negotiatedParams;

    /**
     * Constructor, setup event listener
     * @param listener  listener
     */
    public RtspSessionController(SessionController listener) {
        // Not checked for null here. start() refuses to run when it is null, but other callbacks
        // call it directly.
        this.listener = listener;
        // Passes this object as the handler, so every network event reaches this class.
        rtspClient = new RtspController(this);
        state = 0;
        connectionState = 0;
        requestSeq = 0;
        eventReporter = EventReporter.getInstance();
        platformAdapter = AdapterManager.getInstance();
    }

    /**
     * Enable keep-alive feature
     */
    public void enableKeepAlive() {
        // Only adjusts the client's keep-alive interval. The keep-alive timer itself is started by
        // sendSetupResponse.
        rtspClient.setCastKeepAliveIntervals();
        logger.info(TAG, "Detect keep alive feature, set cast keep alive interval.");
    }

    /**
     * Get negotiated feature set
     * @return Negotiated features
     */
    public HashSet<Integer> getCapabilities() {
        // Reads the set held by negotiatedParams, so it needs setLocalParams first. After an M3
        // answer without his_feature, the set is empty.
        return negotiatedParams.getCapabilities();
    }

    /**
     * send capability negotiation request
     */
    public void sendM4Request() {
        logger.warn(TAG, "Module custom params negotiation done,"
            + "send M4 request: " + keepAliveSeq);
        boolean result = false;
        // The M4 request carries the negotiated values, our version, the local address from
        // start() and the next sequence number.
        String rtspRequestString = RtspEncap.encapSetParameterRequest(negotiatedParams,
            localParams.getVersion(), localAddress, ++requestSeq);
        if (TextUtils.isEmpty(rtspRequestString)) {
            logger.error(TAG, "Send M4 request string is null");
        } else {
            result = rtspClient.sendRequest(rtspRequestString);
        }
        // State 4 is set even when encoding or sending failed, so the next response is still
        // checked as an M4 answer.
        state = 4;
        logger.warn(TAG, "Send M4 request,result: " + result);
    }

    /**
     * Get port number on which RTSP is listening.
     * @return Port number
     */
    public int getPort() {
        return port;
    }

    /**
     * Set port
     * @param  port Port number
     */
    public void setPort(int port) {
        // In magic mode the argument is ignored and the port is pinned to 10000, matching the
        // fixed port start() uses in that mode.
        if (TorriNiaSession.isMagic) {
            this.port = 10000;
        } else {
            this.port = port;
        }
    }

    /**
     * Peer is gone
     * @param graceful Graceful disconnect
     */
    public void onPeerGone(boolean graceful) {
        // Marking the peer as gone blocks start() until teardown or a TEARDOWN request sets the
        // state back to 0.
        connectionState = 2;
        logger.error(TAG, "On peer gone, disconnect flag is " + graceful);

        // A graceful disconnect only disables the listener. Any other loss resets it fully.
        if (graceful) {
            listener.setEnabled(false);
        } else {
            listener.reset();
        }
    }

    /**
     * Peer is ready
     */
    public void onPeerReady() {
        logger.info(TAG, "On peer ready");
        // Stops the negotiation timer that an incoming ANNOUNCE armed.
        rtspClient.setNegotiationTimer(false);
        // With device extension info present, the ANNOUNCE and OPTIONS exchanges are skipped and
        // M3 goes out at once. State 3 routes its answer to processM3Response.
        if (!TextUtils.isEmpty(TorriNiaSession.deviceExtInfo)) {
            sendM3Request();
            state = 3;
        }
    }

    /**
     * Called when request has been received
     * @param request Request parameters
     * @return true: event dealed successfully, false: failed
     */
    public boolean onRequest(RtspMessage request) {
        // Dispatches on the start-line prefix. Each branch sets result, and a false result at the
        // end resets the listener.
        logger.info(TAG, "On request " + request.getStartLine());
        boolean result = false;
        if (request.getStartLine().startsWith("ANNOUNCE")) {
            //  Rtsp server process device authentication negotiation
            rtspClient.setNegotiationTimer(true);
            String response = RtspEncap.encapCommonResponse(request);
            rtspClient.sendRequest(response);
            result = processAnnounce(request);
        } else if (request.getStartLine().startsWith("OPTIONS")) {
            // The version is appended directly after "torrinia" with no separator. This string
            // forms the Public header of the M2 answer.
            String option = "Public: torrinia" +
                localParams.getVersion() +
                ", SETUP, TEARDOWN, PLAY, PAUSE, GET_PARAMETER, SET_PARAMETER";
            String response = RtspEncap.encapSinkOptionResponse(request, option);
            result = rtspClient.sendRequest(response);
            if (!result) {
                logger.error("TorriNia-RTSP-Ctl", "Send M2 response error.");
                // A failed M2 answer is reported as status 3 with cause 18, and the final reset
                // also runs.
                eventReporter.reportStatus(3, 18, 0);
            }

            boolean isOptionsSuccess = result;
            // M3 is sent only after the M2 answer went out, and state 3 routes the reply to
            // processM3Response.
            if (isOptionsSuccess) {
                sendM3Request();
                state = 3;
            }
        } else if (request.getStartLine().startsWith("SETUP")) {
            //  Beginning of TorriNia engine session, process setup request parameters.
            eventReporter.reportState(2, 4);
            result = true;
            // The SETUP answer is not sent here. The cseq is kept for sendSetupResponse, which
            // sends it once the listener knows its ports.
            cseq = RtspMessage.parseIntValue((String) request.getHeaders().get("cseq"));
            int clientPort = -1;
            // The client port is parsed only for device type 7 or when vtp was negotiated;
            // otherwise the listener receives -1.
            if (negotiatedParams.getDeviceType() == 7
                || negotiatedParams.isVtpSupported()) {
                clientPort = parseClientPort(request);
            }
            listener.containsPath(negotiatedParams, clientPort);
        } else if (request.getStartLine().startsWith("PLAY")) {
            if (request.getStartLine().startsWith("PLAY")) {
                String response = RtspEncap.encapCommonResponse(request);
                // Add session parameters
                response += "Session: timeout=30" + System.lineSeparator();
                response += "Range: npt=now-" + System.lineSeparator();
                result = rtspClient.sendRequest(response);
            }
            int clientPort = -1;
            // For PLAY only the vtp flag decides parsing, unlike SETUP, which also parses for
            // device type 7.
            if (negotiatedParams.isVtpSupported()) {
                clientPort = parseClientPort(request);
            }
            // Called whatever the send result was. A failed send still resets the listener at the
            // end through result.
            listener.removePath(negotiatedParams, clientPort);
        } else if (request.getStartLine().startsWith("PAUSE")) {
            //  Pause
            if (request.getStartLine().startsWith("PAUSE")) {
                String response = RtspEncap.encapCommonResponse(request);
                // The listener is paused even if the PAUSE answer failed to send.
                result = rtspClient.sendRequest(response);
            }
            listener.pause();
        } else if (request.getStartLine().startsWith("TEARDOWN")) {
            eventReporter.reportTeardown();
            logger.info(TAG, "Receive sink teardown request.");
            //  Teardown
            if (request.getStartLine().startsWith("TEARDOWN")) {
                // Keep-alive is cancelled before answering, so no keep-alive is sent toward a
                // socket that is about to close.
                rtspClient.cancelKeepAlive();
                String response = RtspEncap.encapCommonResponse(request);
                result = rtspClient.sendRequest(response);
                if (!result) {
                    logger.error(TAG, "Send teardown request fail.");
                }
                logger.info(TAG, "Stop engine.");
                // Setting the state back to 0 lets start() run again for a new session.
                connectionState = 0;
                rtspClient.closeSocket();
            }
            // A peer TEARDOWN re-enables the listener, while a graceful peer loss in onPeerGone
            // disables it.
            listener.setEnabled(true);
        } else if (request.getStartLine().startsWith("RENDER_READY")) {
            // readyFlag stays -1 when the answer fails to send or the readyflag header is missing.
            // addPath is still called, and result is true either way.
            int readyFlag = -1;
            logger.info(TAG, "Receive render ready request.");
            String rtspRequestString = RtspEncap.encapCommonResponse(request);
            boolean isSendSuccess = rtspClient.sendRequest(rtspRequestString);
            if (!isSendSuccess) {
                logger.error(TAG, "Send render ready request fail.");
            } else {
                HashMap<String, String> requestParams = request.getHeaders();
                // Header names are looked up in lower case here and in the other branches ("cseq",
                // "trigger", "module_id").
                String readyFlagStr = requestParams.get("readyflag");
                if (readyFlagStr != null) {
                    readyFlag = RtspMessage.parseIntValue(readyFlagStr);
                    logger.warn(TAG, "Ready flag is " + readyFlag);
                }
            }
            listener.addPath(negotiatedParams, readyFlag);
            result = true;
        } else if (request.getStartLine().startsWith("SET_PARAMETER")) {
            logger.info(TAG, "Receive sink set param request.");
            // The trigger and event headers are processed only after the answer was sent. A failed
            // send skips them and makes result false.
            boolean isSetSuccess = true;
            String rtspRequestString = RtspEncap.encapCommonResponse(request);
            isSetSuccess = rtspClient.sendRequest(rtspRequestString);
            if (!isSetSuccess) {
                logger.error(TAG, "Send set parameter request fail.");
            } else {
                HashMap<String, String> requestParams = request.getHeaders();
                String triggerStr = requestParams.get("trigger");
                if (triggerStr != null) {
                    logger.info(TAG, "Receive get trigger request " + triggerStr);
                    int trigger = RtspMessage.parseIntValue(triggerStr);
                    logger.warn(TAG, "Trigger is " + trigger);
                    // A parsed trigger of -1 is skipped, so setMode only ever sees other values.
                    if (trigger != -1) {
                        listener.setMode(trigger);
                    }
                }

                String triggerMethod = requestParams.get("his_trigger_method");
                if (triggerMethod != null) {
                    logger.info(TAG, "Trigger method is " + triggerMethod);
                    // Only a his_trigger_method containing SEND_EVENT_CHANGE is handled. Other
                    // methods are answered and otherwise ignored.
                    if (triggerMethod.contains("SEND_EVENT_CHANGE")) {
                        logger.info(TAG, "Receive event change data request.");
                        int moduleId = -1;
                        int eventId = -1;
                        if (requestParams.containsKey("module_id")) {
                            moduleId = RtspMessage.parseIntValue(requestParams.get("module_id"));
                        }
                        if (requestParams.containsKey("event")) {
                            eventId = RtspMessage.parseIntValue(requestParams.get("event"));
                        }
                        String errorInfo = null;
                        if (requestParams.containsKey("param")) {
                            errorInfo = requestParams.get("param");
                        }

                        boolean isMagicSink = TorriNiaSession.isMagic;
                        // For module 1003 the trace id is set before notifyError and cleared right
                        // after, so it applies only while the listener handles this event.
                        if (moduleId == 1003 && requestParams.containsKey("traceid")) {
                            String traceId = requestParams.get("traceid");
                            eventReporter.setTraceId(traceId);
                        }
                        logger.info(TAG, "Receive event change request module " + moduleId
                            + " event " + eventId);
                        // The listener is notified only when module_id, event and param are all
                        // present and the two ids did not parse to -1.
                        if (moduleId != -1 && eventId != -1 && errorInfo != null) {
                            listener.notifyError(moduleId, eventId, errorInfo);
                        }
                        if (moduleId == 1003 && requestParams.containsKey("traceid")) {
                            eventReporter.clearTraceId();
                        }
                    }
                }
            }
            result = isSetSuccess;
        } else if (request.getStartLine().startsWith("GET_PARAMETER")) {
            boolean isGetParamSuccess = true;
            logger.info(TAG, "Receive sink get param request.");
            String rtspRequestString = RtspEncap.encapCommonResponse(request);
            // GET_PARAMETER from the peer is only acknowledged. Nothing in the request is read.
            isGetParamSuccess = rtspClient.sendRequest(rtspRequestString);
            if (!isGetParamSuccess) {
                logger.error(TAG, "Send rtsp request fail.");
            }
            result = isGetParamSuccess;
        } else {
            // Any other method gets a 405 answer that echoes the request's CSeq, with lines joined
            // by the platform line separator. The builder's 16 is only an initial capacity.
            StringBuilder requestBuilder = new StringBuilder(16);
            requestBuilder.append("RTSP/1.0 405 Method Not Allowed")
                .append(System.lineSeparator());
            requestBuilder.append("CSeq: ")
                .append(request.getCseq())
                .append(System.lineSeparator());
            String response = requestBuilder.toString();
            result = rtspClient.sendRequest(response);
        }
        // Any failed branch, including a failed 405 send, resets the listener.
        if (!result) {
            logger.error(TAG, "On request error.");
            listener.reset();
        }
        return result;
    }

    /**
     * Chooses ciphers from the peer's encrypt_list, keeping only aes128ctr and aes128gcm. Control
     * prefers gcm; media needs ctr. Ids are 1 for ctr and 2 for gcm. It replies with our own
     * ANNOUNCE listing the kept ciphers. Example: "AES128GCM, aes128ctr, rsa" keeps [aes128gcm,
     * aes128ctr], giving control 2, media 1, and the list "aes128gcm, aes128ctr". Each failure
     * resets the listener and returns false without changing state.
     */
    private boolean processAnnounce(RtspMessage request) {
        boolean result = false;
        HashMap<String, String> requestParams = request.getHeaders();
        String encryptDescription = requestParams.get("encrypt_description");
        if (encryptDescription == null) {
            logger.error(TAG, "Process announce, not carry encrypt_description field.");
            listener.reset();
            return result;
        }

        //  Get encrypt method list
        String encryptList = RtspMessage.extractBetween(encryptDescription,
            "encrypt_list=", ";");
        logger.debug(TAG, "processAnnounce encrypt_list=" + encryptList);
        if (encryptList == null) {
            logger.error(TAG, "Process announce get encrypt method list fail.");
            listener.reset();
            return result;
        }

        //  Determine local algorithm
        String[] encryptItems = encryptList.split(", ");
        LinkedList<String> cipherItem = new LinkedList<>();
        for (int encryptIndex = 0; encryptIndex < encryptItems.length; encryptIndex++) {
            if (encryptItems[encryptIndex].trim().compareToIgnoreCase("aes128ctr") == 0) {
                cipherItem.add("aes128ctr");
            } else if (encryptItems[encryptIndex].trim().compareToIgnoreCase("aes128gcm") == 0) {
                cipherItem.add("aes128gcm");
            }
        }
        // With no usable cipher left, the negotiation is abandoned.
        if (cipherItem.isEmpty()) {
            logger.error(TAG, "Process announce parse cipher item fail.");
            listener.reset();
            return result;
        }
        //  Get control channel encrypt algorithm
        String controlChannelAlgorithm = null;
        boolean isCipherContain = false;
        // A gcm entry ends the loop at once, so gcm is chosen whenever it is present, even if ctr
        // comes first. The ctr flag is only the fallback.
        for (String str : cipherItem) {
            if ("aes128gcm".equals(str)) {
                controlChannelAlgorithm = "aes128gcm";
                break;
            }
            if ("aes128ctr".equals(str)) {
                isCipherContain = true;
            }
        }
        if (controlChannelAlgorithm == null) {
            if (isCipherContain) {
                controlChannelAlgorithm = "aes128ctr";
            }
        }
        if (controlChannelAlgorithm == null) {
            logger.error(TAG, "Process announce controlChannelAlgorithm == null.");
            listener.reset();
            return result;
        }
        // Algorithm ids: aes128ctr is 1 and aes128gcm is 2.
        int controlChannelAlgorithmId = 0;
        if (controlChannelAlgorithm.
            compareToIgnoreCase("aes128ctr") == 0) {
            controlChannelAlgorithmId = 1;
        } else if (controlChannelAlgorithm.
            compareToIgnoreCase("aes128gcm") == 0) {
            controlChannelAlgorithmId = 2;
        }
        localParams.setControlAlgorithmId(controlChannelAlgorithmId);

        //  Get media channel encrypt algorithm
        String mediaChannelAlgorithm = null;
        // Media needs aes128ctr. A gcm-only list such as "aes128gcm" picks a control algorithm and
        // then fails here with a reset.
        for (String str : cipherItem) {
            if ("aes128ctr".equals(str)) {
                mediaChannelAlgorithm = "aes128ctr";
                break;
            }
        }
        if (mediaChannelAlgorithm == null) {
            logger.error(TAG, "Process announce mediaChannelAlgorithm == null.");
            listener.reset();
            return result;
        }

        int mediaChannelAlgorithmId = 2;
        if (mediaChannelAlgorithm.
            compareToIgnoreCase("aes128ctr") == 0) {
            mediaChannelAlgorithmId = 1;
        } else if (mediaChannelAlgorithm.
            compareToIgnoreCase("aes128gcm") != 0) {
            mediaChannelAlgorithmId = 0;
        }
        localParams.setMediaAlgorithmId(mediaChannelAlgorithmId);
        result = true;
        // Each kept cipher is followed by ", ". The trailing two characters are cut below, which
        // is possible because the list is not empty here.
        StringBuffer localEncrypt = new StringBuffer();
        for (String str : cipherItem) {
            localEncrypt.append(str);
            localEncrypt.append(", ");
        }
        //  Delete suffix ", "
        String finalEncrypt = localEncrypt.substring(0, localEncrypt.length() - 2);
        logger.info(TAG, "AuthNeg: We rcv encrypt data " + encryptList
            + ", send data=" + finalEncrypt
            + ", get version 1, get ControlAlgId = " + localParams.getControlAlgorithmId()
            + ", get MediaAlgId = " + localParams.getMediaAlgorithmId());
        // Our ANNOUNCE carries the current trace id, and its send result is not checked. State 11
        // makes its answer run processRsaResponse.
        String rtspRequestString = RtspEncap.encapAnnounceRequest(++requestSeq, finalEncrypt,
            eventReporter.getTraceId());
        rtspClient.sendRequest(rtspRequestString);
        state = 11;
        return result;
    }

    /**
     * Called when response has been received
     * @param response  Response parameters
     * @return true: event dealed successfully, false: failed
     */
    public boolean onResponse(RtspMessage response) {
        //  Rtsp engine process response from sink
        logger.info(TAG, "On response, State:" + state);
        // result decides whether a status is reported, while operateResult decides the reset and
        // the return value. They differ only after state 11.
        boolean result = false;
        boolean operateResult = true;
        HashMap<String, String> requestParams = response.getHeaders();
        int causeId = -1;
        int responseCseq = RtspMessage.parseIntValue(requestParams.get("cseq"));

        // Keep-alive answers are handled before the state switch and never change state. A non-200
        // answer only logs; it does not report or reset.
        if (responseCseq == keepAliveSeq) {
            if (200 != response.getStatusCode()) {
                logger.error(TAG, "Send M10 response status is not 200 ok, status code is "
                    + response.getStatusCode());
            } else {
                result = true;
            }
            return result;
        }

        // The state is captured first because cases 4 and 11 change it, and the cause mapping
        // compares the old and new state.
        int lastState = state;
        switch (lastState) {
            case 1:
                // An M1 answer is only checked for 200. The next step waits for the peer's own
                // OPTIONS request, which onRequest answers by sending M3.
                if (200 != response.getStatusCode()) {
                    logger.error(TAG, "Send M1 response status is not 200 ok, status code is "
                        + response.getStatusCode());
                    operateResult = false;
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(TorriNiaSession.deviceExtInfo)) {
                    // Re-arms the negotiation timer that onPeerReady stopped on the extension-info
                    // path.
                    rtspClient.setNegotiationTimer(true);
                }
                operateResult = processM3Response(response);
                break;
            case 4:
                if (200 != response.getStatusCode()) {
                    logger.error(TAG, "Send M4 response status is not 200 ok");
                    operateResult = false;
                }
                // The negotiation end time is stamped for any M4 answer, successful or not.
                ProcessEntry reportUtil = ProcessReportUtil.getDfxEntry();
                reportUtil.setRtspNegoEndTime(System.currentTimeMillis());
                if (operateResult) {
                    // On the extension-info path no SETUP exchange happens. The listener gets port
                    // 10000 directly and the state returns to idle.
                    if (!TextUtils.isEmpty(TorriNiaSession.deviceExtInfo)) {
                        state = 0;
                        logger.info(TAG, "On request setup, port 10000, vtp support "
                            + negotiatedParams.isVtpSupported());
                        listener.containsPath(negotiatedParams, 10000);
                    } else {
                        // Otherwise we send SETUP ourselves, and state 5 checks its answer.
                        operateResult = sendAction(RtspEncap.ActionType.SETUP);
                        state = 5;
                    }
                }
                break;
            case 5:
                if (200 != response.getStatusCode()) {
                    logger.error(TAG, "Send M5 response status is not 200 ok, status code is "
                        + response.getStatusCode());
                    operateResult = false;
                }
                state = 0;
                break;
            case 10:
                state = 0;
                break;
            case 11:
                // Only here does result come from the handler. operateResult stays true, so a
                // failed M1 or M3 send is reported but does not reset the listener.
                result = processRsaResponse();
                break;
            default:
                logger.error(TAG, "Response state is " + state);
                break;
        }
        if (lastState != 11) {
            result = operateResult;
        }

        if (!result) {
            // Cause id depends on the state the response arrived in and the state reached after it
            if (lastState == 1) {
                causeId = 17;
            } else if (lastState == 11) {
                causeId = state == 1 ? 15 : 16;
            } else if (lastState == 4) {
                causeId = state == 4 ? 24 : 25;
            } else if (lastState == 5) {
                causeId = 26;
            }
            eventReporter.reportStatus(3, causeId, 0);
        }

        // The reset follows operateResult, so a failed state-11 step is reported but not reset.
        if (!operateResult) {
            logger.error(TAG, "On response error in state" + state);
            listener.reset();
        }
        return operateResult;
    }

    /**
     * Turns the sink's M3 headers into negotiatedParams. It returns false only for empty headers,
     * a non-200 status or missing his_version, or missing his_video_formats. Every later field is
     * optional, and when it is absent or out of range the value cloned from localParams remains.
     */
    private boolean processM3Response(RtspMessage response) {
        boolean result = false;
        HashMap<String, String> requestParams = response.getHeaders();
        //  Handler for responses to rtsp request
        if (requestParams.isEmpty()) {
            logger.error(TAG, "Response header is empty.");
            return result;
        }

        //  Negotiate with the parameters carried by the sink
        if (200 != response.getStatusCode()
            || !requestParams.containsKey("his_version")) {
            logger.error(TAG, "Process M3 Responce Error, status is not 200 ok, status code is "
                + response.getStatusCode() + "or not carry his_version field.");
            // Cause 19 is a non-200 status and 21 is a 200 answer without his_version.
            int causeId = 21;
            if (response.getStatusCode() != 200) {
                causeId = 19;
            }
            eventReporter.reportStatus(3, causeId, 0);
            return result;
        }

        // The sink version is parsed as a floating value.
        negotiatedParams.setVersion(RtspMessage.parseDoubleValue(
            requestParams.get("his_version")));
        logger.info(TAG, "Sink TorriNia version is "
            + negotiatedParams.getVersion());

        // Parse device type and sub type,and process video format
        String devType = requestParams.get("his_device_type");
        if (devType != null) {
            logger.info(TAG, devType);
            int devicetype = 0;
            String devTypeValue = RtspMessage.extractBetween(devType,
                "device_type", ";");
            if (devTypeValue != null) {
                devicetype = RtspMessage.parseIntValue(devTypeValue);
            }
            // Only positive device type and subtype values override. Otherwise the values cloned
            // from localParams remain.
            if (devicetype > 0) {
                negotiatedParams.setDeviceType(devicetype);
            }

            int subtype = 0;
            String subtypeValue = RtspMessage.extractBetween(devType,
                "subtype", ";");
            if (subtypeValue != null) {
                subtype = RtspMessage.parseIntValue(subtypeValue);
            }
            if (subtype > 0) {
                negotiatedParams.setDeviceSubtype(subtype);
            }
            logger.info(TAG, "Sink device type " + devicetype + " subtype " + subtype);
        } else {
            // Without his_device_type, the sink is assumed to have the local device type and
            // subtype 0.
            negotiatedParams.setDeviceType(localParams.getDeviceType());
            negotiatedParams.setDeviceSubtype(0);
            logger.info(TAG, "The device type is not carried, Sink device type "
                + negotiatedParams.getDeviceType() + " subtype " + negotiatedParams.getDeviceSubtype());
        }

        //  Get the video_formats parameter
        String videoFormat = requestParams.get("his_video_formats");
        if (videoFormat != null) {
            logger.info(TAG, "His_video_formats: " + videoFormat);
        } else {
            logger.error(TAG, "Process M3 Rsp Error, sink not carry his_video_formats field.");
            eventReporter.reportStatus(3, 22, 0);
            return result;
        }

        // Keys for display sizes include a trailing space, and each missing or unparsed value
        // counts as 0.
        String fullW = RtspMessage.extractBetween(videoFormat,
            "full-w ", ";");
        String fullH = RtspMessage.extractBetween(videoFormat,
            "full-h ", ";");

        // Parse display support format
        int displayFullWidth = 0;
        if (fullW != null) {
            displayFullWidth = RtspMessage.parseIntValue(fullW);
        }
        int displayFullHeight = 0;
        if (fullH != null) {
            displayFullHeight = RtspMessage.parseIntValue(fullH);
        }

        // Main display resolution
        String mainW = RtspMessage.extractBetween(videoFormat,
            "main-w ", ";");
        String mainH = RtspMessage.extractBetween(videoFormat,
            "main-h ", ";");
        int mainDisplayWidth = 0;
        if (mainW != null) {
            mainDisplayWidth = RtspMessage.parseIntValue(mainW);
        }
        int mainDisplayHeight = 0;
        if (mainH != null) {
            mainDisplayHeight = RtspMessage.parseIntValue(mainH);
        }

        // Sub display support width and height
        String subW = RtspMessage.extractBetween(videoFormat,
            "sub-w ", ";");
        String subH = RtspMessage.extractBetween(videoFormat,
            "sub-h", ";");
        int subDisplayWidth = 0;
        if (subW != null) {
            subDisplayWidth = RtspMessage.parseIntValue(subW);
        }

        int subDisplayHeight = 0;
        if (subH != null) {
            subDisplayHeight = RtspMessage.parseIntValue(subH);
        }

        // Sink width and height support
        String height = null;
        // When both full and main widths are known, "height" ends at ";". Otherwise it runs with
        // no end marker.
        if (displayFullWidth > 0 && mainDisplayWidth > 0) {
            height = RtspMessage.extractBetween(videoFormat,
                "height", ";");
        } else {
            height = RtspMessage.extractBetween(videoFormat,
                "height", null);
        }
        String width = RtspMessage.extractBetween(videoFormat,
            "width", ";");
        int sinkHeight = 0;
        if (height != null) {
            sinkHeight = RtspMessage.parseIntValue(height);
        }
        int sinkWidth = 0;
        if (width != null) {
            sinkWidth = RtspMessage.parseIntValue(width);
        }

        // Each width and height pair is stored only when both sides are positive, so a half-given
        // pair leaves the cloned values.
        if (displayFullWidth > 0 && displayFullHeight > 0) {
            negotiatedParams.setFullScreenHeight(displayFullHeight);
            negotiatedParams.setFullScreenWidth(displayFullWidth);
        }

        if (mainDisplayWidth > 0 && mainDisplayHeight > 0) {
            negotiatedParams.setMainScreenHeight(mainDisplayHeight);
            negotiatedParams.setMainScreenWidth(mainDisplayWidth);
        }

        if (subDisplayWidth > 0 && subDisplayHeight > 0) {
            negotiatedParams.setSubScreenHeight(subDisplayHeight);
            negotiatedParams.setSubScreenWidth(subDisplayWidth);
        }

        // The sink size is stored first and then possibly scaled down below to fit localParams'
        // maximum side length.
        if (sinkHeight > 0 && sinkWidth > 0) {
            negotiatedParams.setHeight(sinkHeight);
            negotiatedParams.setWidth(sinkWidth);
            logger.debug(TAG, "negotiateResolution in, width: " + sinkWidth + " height: " + sinkHeight);

            int sideLengthMax = localParams.getMaxSideLength();
            // A non-positive local maximum disables the downscale, and the sink size is kept as
            // given.
            if (sideLengthMax <= 0) {
                logger.debug(TAG, "negotiateResolution, invalid sideLengthMax.");
            } else {
                logger.debug(TAG, "negotiateResolution, sideLengthMax: " + sideLengthMax);

                int outHeight = sinkHeight;
                int outWidth = sinkWidth;
                if (sinkHeight > sideLengthMax || sinkWidth > sideLengthMax) {
                    logger.debug(TAG, "negotiateResolution, reduce resolution");
                    // The larger of the two side-to-max ratios scales both sides, and each result
                    // is truncated to an even number. Example with max 1920 and a 3840x2160 sink:
                    // the ratios are 2.0 and 1.125, so 2.0 is used and the result is 1920x1080.
                    double d = (double) sideLengthMax;
                    double ratioNum = Math.max(sinkHeight / d, sinkWidth / d);
                    outHeight = (int) (sinkHeight / ratioNum) / 2 * 2;
                    outWidth = (int) (sinkWidth / ratioNum) / 2 * 2;
                }

                // Only decides the log line. Both branches store the out values, which equal the
                // sink size when nothing was scaled.
                if (outHeight != sinkHeight || outWidth != sinkWidth) {
                    logger.debug(TAG, "negotiateResolution out, neg VideoWidth: "
                       + outWidth + ", neg VideoHeight: " + outHeight);
                } else {
                    logger.debug(TAG, "negotiateResolution out, but resolution not changed ");
                }
                negotiatedParams.setHeight(outHeight);
                negotiatedParams.setWidth(outWidth);
            }
        }

        int srcCodecs = localParams.getCodecs();
        int dstCodecs = 1;
        // Codecs default to 1, which remains when the sink gives none. A positive sink value is
        // capped by the local value; for example, local 3 and sink 1 give 1.
        negotiatedParams.setCodecs(dstCodecs);
        String codec = RtspMessage.extractBetween(videoFormat,
             "codecs", ";");
        dstCodecs = 0;
        if (null != codec) {
           dstCodecs = RtspMessage.parseIntValue(codec);
        }
        if (dstCodecs > 0) {
            int negCodecs = (dstCodecs <= srcCodecs) ? dstCodecs : srcCodecs;
            logger.warn(TAG, "processSinkVideoCodecs, sourcecodecs: " + srcCodecs
                + " sinkcodecs: " + dstCodecs
                + " negcodecs: " + negCodecs);
            negotiatedParams.setCodecs(negCodecs);
        }

        //  After succeed or no support for asymmetric setting,set current fps
        boolean canSetFps = false;
        String asymmentric_flag = RtspMessage.extractBetween(videoFormat,
            "asymmetric", ";");
        int asymmentric = 0;
        if (!TextUtils.isEmpty(asymmentric_flag)) {
            asymmentric = RtspMessage.parseIntValue(asymmentric_flag);
        }
        // Bit 0 of the asymmetric flag set means the platform adapter chooses fps. Clear means fps
        // is the smaller of sink and local, kept only if it is within 20 to 60.
        if ((asymmentric & 1) == 0) {
            canSetFps = true;
        }
        negotiatedParams.setAsymmetricFlags(asymmentric);
        if (!canSetFps) {
            logger.info(TAG, "processSinkVideo, not suport asymmetric fps set.");
            StreamParams tempNegParams = negotiatedParams;
            //  Processing sink capability
            platformAdapter.processSinkVideo(tempNegParams);
        } else {
            logger.info(TAG, "processSinkVideo, is suport asymmetric fps set.");
            String fps = RtspMessage.extractBetween(videoFormat,
                "fps", ";");
            if (!TextUtils.isEmpty(fps)) {
                int value = RtspMessage.parseIntValue(fps);
                int fpsValue = Math.min(value, localParams.getFps());
                // Example: sink 90 and local 60 give 60, which is stored. A sink value of 15 gives
                // 15, which is rejected and leaves the cloned fps.
                if (fpsValue >= 20 && fpsValue <= 60) {
                    negotiatedParams.setFps(fpsValue);
                }
            }
        }

        String gop = RtspMessage.extractBetween(videoFormat,
            "gop", ";");
        if (!TextUtils.isEmpty(gop)) {
            int gopValue = RtspMessage.parseIntValue(gop);
            // A gop of -1 or a value from 30 to 600 is accepted. Anything else keeps the cloned
            // gop.
            if (gopValue == -1 || (gopValue >= 30 && gopValue <= 600)) {
                negotiatedParams.setGop(gopValue);
            }
        }

        String dpi = RtspMessage.extractBetween(videoFormat, "dpi", ";");
        if (!TextUtils.isEmpty(dpi)) {
            int dpiValue = RtspMessage.parseIntValue(dpi);
            // dpi is stored unchecked once present.
            negotiatedParams.setDpi(dpiValue);
        }

        String screenWidth = RtspMessage.extractBetween(videoFormat, "scr-w", ";");
        String screenHeight = RtspMessage.extractBetween(videoFormat, "scr-h", ";");
        int srcWidth = 0;
        int srcHeight = 0;
        if (!TextUtils.isEmpty(screenHeight)) {
            srcHeight = RtspMessage.parseIntValue(screenHeight);
        }
        if (!TextUtils.isEmpty(screenWidth)) {
            srcWidth = RtspMessage.parseIntValue(screenWidth);
        }
        // The screen size is stored only when both scr-w and scr-h are positive.
        if (srcHeight > 0 && srcWidth > 0) {
            negotiatedParams.setScreenHeight(srcHeight);
            negotiatedParams.setScreenWidth(srcWidth);
        }

        String asymmentric_bitrate = RtspMessage.extractBetween(videoFormat,
            "asymmetric", ";");
        int bitAsy = 0;
        if (!TextUtils.isEmpty(asymmentric_bitrate)) {
            bitAsy = RtspMessage.parseIntValue(asymmentric_bitrate);
        }

        boolean canSetBit = false;
        // Uses the same bit 0 rule as fps: set hands the raw bitrate and vbr values to the
        // platform adapter.
        if ((bitAsy & 1) == 0) {
            canSetBit = true;
        }
        String bitrate = RtspMessage.extractBetween(videoFormat,
            "bitrate", ";");
        int minBitrate = 0;
        if (bitrate != null) {
            minBitrate = RtspMessage.parseIntValue(bitrate);
        }
        String vbrRangeMin = RtspMessage.extractBetween(videoFormat,
            "vbr-min", ";");
        String vbrRangeMax = RtspMessage.extractBetween(videoFormat,
            "vbr-max", ";");
        int vbrRangeMinData = 0;
        if (vbrRangeMin != null) {
            vbrRangeMinData = RtspMessage.parseIntValue(vbrRangeMin);
        }
        int vbrRangeMaxData = 0;
        if (vbrRangeMax != null) {
            vbrRangeMaxData = RtspMessage.parseIntValue(vbrRangeMax);
        }
        if (!canSetBit) {
            logger.info(TAG, "processSinkVideo, not suport asymmetric bitrate set.");
            StreamParams tempNegParams = negotiatedParams;
            //  Processing sink capability
            platformAdapter.processSinkBitrate(tempNegParams, minBitrate, vbrRangeMinData, vbrRangeMaxData);
        } else {
            logger.info(TAG, "processSinkVideo, is suport asymmetric bitrate set.");
            // A bitrate outside 500000 to 20000000 falls back to the middle of a valid vbr range.
            // Example: an absent bitrate (0) with vbr 1000000 to 3000000 gives 2000000, with min
            // 1000000 and max 3000000.
            if (minBitrate < 500000 || minBitrate > 20000000) {
                if (vbrRangeMinData >= 500000 && vbrRangeMaxData <= 20000000 &&
                    vbrRangeMinData <= vbrRangeMaxData) {
                    minBitrate = Math.round((vbrRangeMinData + vbrRangeMaxData) / 2.0f);
                    negotiatedParams.setBitrate(minBitrate);
                    negotiatedParams.setMinBitrate(vbrRangeMinData);
                    negotiatedParams.setMaxBitrate(vbrRangeMaxData);
                }
                logger.warn(TAG, "Sink bitrate " + minBitrate + " vbr-min " + vbrRangeMinData +
                    " vbr-max " + vbrRangeMaxData);
            } else if (vbrRangeMinData >= 500000 && vbrRangeMaxData <= 20000000 &&
                minBitrate >= vbrRangeMinData && minBitrate <= vbrRangeMaxData) {
                logger.info(TAG, "Sink vbr-min " + vbrRangeMinData +
                    " vbr-max " + vbrRangeMaxData);
                negotiatedParams.setMinBitrate(vbrRangeMinData);
                negotiatedParams.setMaxBitrate(vbrRangeMaxData);
                logger.warn(TAG, "Sink bitrate " + minBitrate);
                negotiatedParams.setBitrate(minBitrate);
            } else if (vbrRangeMinData == 0 && vbrRangeMaxData == 0) {
                logger.info(TAG, "Sink vbr range not setting, vbr-min and vbr-max using default value");
                logger.warn(TAG, "Sink bitrate " + minBitrate);
                negotiatedParams.setBitrate(minBitrate);
            } else {
                logger.error(TAG, "Sink bitrate illegal " + minBitrate + " min " + vbrRangeMinData +
                    " max " + vbrRangeMaxData);
            }
        }
        logger.info(TAG, "neg video formats: " + negotiatedParams.toString());

        //  Get the feature set parameter
        String featureSet = requestParams.get("his_feature");
        if (featureSet == null) {
            // Unsupported
            negotiatedParams.getCapabilities().clear();
        } else {
            String featureListKey = RtspMessage.extractBetween(featureSet,
                "input_feature_set=",
                ";");
            if (featureListKey == null) {
                logger.error(TAG, "Process feature set, not carry input_feature_set field.");
            } else if (localParams.getCapabilities().isEmpty()) {
                logger.error(TAG, "Process feature set, local feature is empty.");
            } else {
                HashSet<Integer> supportedFeatureSet = new HashSet<Integer>();
                // The sink list is split on ", ". Empty and non-numeric entries are skipped.
                String[] featureList = featureListKey.trim().split(", ");
                for (int i = 0; i < featureList.length; ++i) {
                    if (TextUtils.isEmpty(featureList[i])) {
                        continue;
                    }
                    logger.info(TAG, "Sink feature: " + featureList[i]);
                    try {
                        supportedFeatureSet.add(Integer.valueOf(featureList[i]));
                    } catch (NumberFormatException e) {
                        logger.error(TAG, "Exception: parameter not valid "
                            + featureList[i]);
                    }
                }
                // The negotiated set keeps only features the sink lists, and the local set then
                // keeps only those. Example: local {1, 2, 5} and sink "2, 5, 7" leave {2, 5} in
                // both.
                negotiatedParams.getCapabilities().retainAll(supportedFeatureSet);
                localParams.getCapabilities().retainAll(
                    negotiatedParams.getCapabilities());
            }
        }
        final String audioCodecKey = "his_audio_codecs";
        String audioCodecs = requestParams.get(audioCodecKey);
        if (audioCodecs != null) {
            int sinkAudioCodecs = RtspMessage.parseIntValue(audioCodecs);
            // Audio codecs must match the local value exactly. Any other sink value negotiates to
            // 0, and a missing header keeps the cloned value.
            if (sinkAudioCodecs != localParams.getAudioCodecs()) {
                sinkAudioCodecs = 0;
            }
            negotiatedParams.setAudioCodecs(sinkAudioCodecs);
            logger.info(TAG, "Sink audioCodecs " + sinkAudioCodecs + " negotiated value "
                + negotiatedParams.getAudioCodecs());
        }

        // Process UIBC capability set
        final String uibcCapabilityKey = "his_uibc_capability";
        String uibcCapabilityValue = requestParams.get(uibcCapabilityKey);
        if (null == uibcCapabilityValue) {
            negotiatedParams.setUibcEnabled(false);
            logger.info(TAG, "Sink doesn't appear to support UIBC.");
        } else {
            // processUibc decides the flag and fills the negotiated UIBC lists.
            negotiatedParams.setUibcEnabled(processUibc(uibcCapabilityValue));
            logger.info(TAG, "Negotiated UIBC result is " + negotiatedParams.isUibcEnabled());
        }

        final String vtpKey = "his_vtp";
        String vtpValue = requestParams.get(vtpKey);
        // The checks run in order. "supportAV" takes the local vtp mode before any device check.
        // Local type 5 with a subtype other than 51, or type 1001 or 1002, then forces 0, even if
        // the sink says "supported". Otherwise "supported", or "support_power_saving" when
        // FtSocket.VTP_PC_ENABLED is set, gives mode 1.
        if (null == vtpValue) {
            logger.info(TAG, "Peer not support vtp.");
            negotiatedParams.setVtpMode(0);
        } else if ("supportAV".equalsIgnoreCase(vtpValue)) {
            negotiatedParams.setVtpMode(localParams.getVtpMode());
            logger.info(TAG, "Peer support vtp, Negotiated Vtp result is "
                + negotiatedParams.getVtpMode());
        } else if (localParams.getDeviceType() == 5
            && localParams.getDeviceSubtype() != 51) {
            logger.info(TAG, "set peer not support vtp");
            negotiatedParams.setVtpMode(0);
        } else if (localParams.getDeviceType() == 1001
                || localParams.getDeviceType() == 1002) {
            logger.info(TAG, "set peer not support vtp");
            negotiatedParams.setVtpMode(0);
        } else if ("supported".equalsIgnoreCase(vtpValue)
            || (FtSocket.VTP_PC_ENABLED
            && "support_power_saving".equalsIgnoreCase(vtpValue))) {
            negotiatedParams.setVtpMode(1);
            logger.info(TAG, "Peer support vtp for video, result is "
                + negotiatedParams.getVtpMode());
        } else {
            logger.info(TAG, "Peer carries invalid vtp flag " + vtpValue);
            negotiatedParams.setVtpMode(0);
        }

        String networkSet = requestParams.get("his_network_config");
        if (networkSet == null) {
            logger.error(TAG, "Process network config, not carry his_network_config.");
        } else {
            String featureListKey = RtspMessage.extractBetween(networkSet,
                "wifi_frequency=",
                ";");
            if (featureListKey == null) {
                logger.error(TAG, "Process network config, not carry wifi_frequency field.");
            } else {
                int wifiFeq = RtspMessage.parseIntValue(featureListKey);
                // A wifi frequency that parses to -1 is logged but not stored.
                if (wifiFeq != -1) {
                    negotiatedParams.setWifiFrequency(wifiFeq);
                }
                logger.warn(TAG, "Process network config, sink WiFi frequency: " + wifiFeq);
            }
        }

        final String magicAudio = "hn_magic_audio_enabled";
        String magicAudioValue = requestParams.get(magicAudio);
        logger.info(TAG, "processSinkDCS in");
        // A missing flag and "supported" both enable setAudioSupported; any other value disables it.
        if (null == magicAudioValue) {
            logger.info(TAG, "Peer not in DCS.");
            negotiatedParams.setAudioSupported(true);
        } else if ("supported".equalsIgnoreCase(magicAudioValue)) {
            logger.info(TAG, "processSinkDCS in, sink is supportAudio");
            negotiatedParams.setAudioSupported(true);
            logger.info(TAG, "Peer support hn magic audio, Negotiated hn magic audio result is "
                + negotiatedParams.isAudioSupported());
        } else {
            logger.info(TAG, "processSinkDCS in, sink is supportAudio");
            negotiatedParams.setAudioSupported(false);
            logger.info(TAG, "Peer support hn magic audio, Negotiated hn magic audio result is "
                + negotiatedParams.isAudioSupported());
        }

        final String magicData = "hn_magic_data_contains_time_info";
        String magicDataValue = requestParams.get(magicData);
        // Only "supported", in any case, turns on time info in data. Absent or other values turn
        // it off.
        if (null == magicDataValue) {
            logger.info(TAG, "Peer not support data contains time info.");
            negotiatedParams.setDataContainsTimeInfo(false);
        } else if ("supported".equalsIgnoreCase(magicDataValue)) {
            negotiatedParams.setDataContainsTimeInfo(true);
            logger.info(TAG, "Peer support data contains time info, result is "
                + negotiatedParams.isDataContainsTimeInfo());
        } else {
            logger.info(TAG, "Peer carries invalid data contains time info flag "
                + magicDataValue);
            negotiatedParams.setDataContainsTimeInfo(false);
        }

        //  Multimodal capability negotiation
        String controllerParams = requestParams
            .get("his_player_controller_capability");
        String mediaParams = requestParams.get("his_media_capability");
        logger.info(TAG, "processModuleCustomParams in, controllerParams: "
            + controllerParams + ",mediaParams " + mediaParams);
        listener.setAddress(controllerParams, mediaParams);
        result = true;
        return result;
    }

    /**
     * Runs when the answer to our ANNOUNCE arrives. It installs the chosen control algorithm on
     * the client and copies both cipher ids into negotiatedParams. It then sends M3 directly when
     * the local device type is 4, and otherwise starts with the M1 OPTIONS request.
     */
    private boolean processRsaResponse() {
        boolean result = false;
        // The control id chosen in processAnnounce is installed on the client before any further
        // request is sent.
        rtspClient.setNegotiatedAlgorithm(localParams.getControlAlgorithmId());
        negotiatedParams.setControlAlgorithmId(localParams.getControlAlgorithmId());
        negotiatedParams.setMediaAlgorithmId(localParams.getMediaAlgorithmId());
        int format = localParams.getDeviceType();
        if (format == 4) {
            result = sendM3Request();
            state = 3;
        } else {
            String rtspRequestString = RtspEncap.encapOptionRequest(++requestSeq);
            if (TextUtils.isEmpty(rtspRequestString)) {
                logger.error(TAG, "Send M1 request string is null");
            } else {
                result = rtspClient.sendRequest(rtspRequestString);
            }
            // State 1 is set even when encoding or sending failed, so onResponse's report maps the
            // failure to cause 15.
            state = 1;
        }
        return result;
    }

    /**
     * Callers set state 3 themselves. An empty encoding returns false without sending.
     */
    private boolean sendM3Request() {
        String rtspRequestString = RtspEncap.encapCapabilityGetParameterRequest(localParams, ++requestSeq);
        if (TextUtils.isEmpty(rtspRequestString)) {
            logger.error(TAG, "Send M3 request string is null");
            return false;
        }
        return rtspClient.sendRequest(rtspRequestString);
    }

    /**
     * Send keep-alive signal to sink device
     */
    public void sendKeepAlive() {
        String rtspMessage = RtspEncap.encapGetParameterRequest(++requestSeq, localParams.getVersion());
        if (TextUtils.isEmpty(rtspMessage)) {
            logger.error(TAG, "Send M10 keep-alive request is null.");
        } else {
            // keepAliveSeq changes only when a message was built, so onResponse can pick out its
            // answer. The send result is ignored.
            keepAliveSeq = requestSeq;
            logger.warn(TAG, "Send M10, current keep-alive sequence id: "
                + keepAliveSeq);
            rtspClient.sendRequest(rtspMessage);
            state = 10;
        }
    }

    /**
     * Send action request to sink device
     * @param action action type
     * @return Operation result
     */
    private boolean sendAction(RtspEncap.ActionType action) {
        logger.info(TAG, "Send action method is " + action);
        boolean result = false;
        // Does not touch state. Each caller sets the state that matches the action.
        String rtspRequestString = RtspEncap.encapActionRequest(action, localParams.getVersion(), ++requestSeq);
        if (TextUtils.isEmpty(rtspRequestString)) {
            logger.error(TAG, "Send action request string is null");
        } else {
            result = rtspClient.sendRequest(rtspRequestString);
        }
        return result;
    }

    /**
     * Send request to sink device to pause
     * @return Operation result
     */
    public boolean pause() {
        logger.info(TAG, "Pause");
        boolean result = false;
        // State 5 is set before sending, so the answer is checked as an M5 answer. play() does the
        // same.
        state = 5;
        result = sendAction(RtspEncap.ActionType.PAUSE);
        return result;
    }

    /**
     * Send request to sink device to play
     * @return Operation result
     */
    public boolean play() {
        logger.info(TAG, "Play");
        boolean result = false;
        state = 5;
        result = sendAction(RtspEncap.ActionType.PLAY);
        return result;
    }

    /**
     * Send event change signal
     * @param moduleId module id
     * @param eventId event id
     * @param param event param
     * @return Operation result
     */
    public boolean sendEventChange(int moduleId, int eventId, String param) {
        logger.debug(TAG, "Send event change, module id " + moduleId
            + " send event " + eventId);
        String rtspRequestString = RtspEncap.encapEventChangeRequest(moduleId,
            eventId, param, localParams.getVersion(), ++requestSeq);
        boolean isMagicSink = TorriNiaSession.isMagic;
        // For module 1003 with a param containing CAST_PLAY, a "traceid:" header line with the
        // current trace id is appended to the encoded request.
        if (moduleId == 1003 && param.contains("CAST_PLAY")) {
            String traceId = eventReporter.getTraceId();
            int defaultValue = RtspMessage.STATUS_NONE;
            rtspRequestString += ("traceid:" + traceId + "\r\n");
        }
        if (TextUtils.isEmpty(rtspRequestString)) {
            logger.error(TAG, "Send event change message is null.");
            return false;
        }
        return rtspClient.sendRequest(rtspRequestString);
    }

    /**
     * Start ta listening service
     * @param sink TorriNiaDevice
     * @return Startup result
     */
    public boolean start(TorriNiaDevice sink) {
        // The device's model string is used as the local address, its serial as the remote address
        // and its payload bytes as the remote MAC for startServer.
        String sourceIpAddress = sink.getModel();
        String serverIpAddress = sink.getSerial();
        byte[] serverMacAddress = sink.getPayload();
        boolean result = false;
        // Refused when no listener is set or when the peer was marked gone.
        if (listener != null && connectionState != 2) {
            if (!TorriNiaSession.isMagic) {
                logger.info(TAG, "Start device type "
                    + localParams.getDeviceType()
                    + ", subtype "
                    + localParams.getDeviceSubtype() + ","
                    + "local " + HwReflectUtil.maskIpAddress(sourceIpAddress)
                    + ",remote " + HwReflectUtil.maskIpAddress(serverIpAddress));
            }
            localAddress = sourceIpAddress;
            port = rtspClient.startServer(sourceIpAddress, serverIpAddress, serverMacAddress);
            // Magic mode always uses port 10000 and succeeds whatever startServer returned.
            // Otherwise a non-positive port fails and connectionState stays unchanged.
            if (TorriNiaSession.isMagic) {
                port = 10000;
                logger.error(TAG, "use magiclink port :" + port);
            } else if (!TorriNiaSession.isMagic && port <= 0) {
                return result;
            }
            result = true;
            // Only a successful start sets connectionState to 1.
            connectionState = 1;
        } else {
            Log.e(TAG, "Start server, listener is not set or state invalid "
                + connectionState);
        }
        return result;
    }

    /**
     * Set the media capability for the negotiation
     * @param mediaCapability media capability
     */
    public void setMediaCapability(String mediaCapability) {
        // Writes into negotiatedParams, so it needs setLocalParams first. A later setLocalParams
        // replaces the value with a fresh clone.
        negotiatedParams.setMediaCapability(mediaCapability);
    }

    /**
     * Set the player controller capability for the negotiation
     * @param playerControllerCapability player controller capability
     */
    public void setPlayerControllerCapability(String playerControllerCapability) {
        negotiatedParams.setPlayerControllerCapability(playerControllerCapability);
    }

    /**
     * Set Local Params
     * @param localParameters local parameters
     */
    public void setLocalParams(StreamParams localParameters) {
        localParams = localParameters;
        // negotiatedParams restarts as a clone of the new local values, which discards any earlier
        // negotiation.
        negotiatedParams = (StreamParams) localParameters.clone();
    }

    /**
     * Send response for setup request
     * @param videoPort video port
     * @param audioPort audio port
     * @param vtpPort vtp port
     */
    public void sendSetupResponse(int videoPort, int audioPort, int vtpPort) {
        // Keep-alive is scheduled before the SETUP answer, which echoes the cseq saved from the
        // SETUP request.
        rtspClient.scheduleKeepAlive();
        String response = RtspEncap.encapSetupResponse(cseq, videoPort, audioPort, vtpPort);
        boolean isSetupRspSuccess = rtspClient.sendRequest(response);
        // connectionState becomes 3 even when the send fails; the listener is then reset.
        connectionState = 3;
        if (!isSetupRspSuccess) {
            logger.error(TAG, "Send setup response error");
            listener.reset();
        }
    }

    /**
     * Teardown created sink session
     */
    public void teardown() {
        logger.info(TAG, "Teardown");
        // The TEARDOWN send result is ignored. The socket is closed and the state cleared in every
        // case, so start() can run again.
        sendAction(RtspEncap.ActionType.TEARDOWN);
        logger.info(TAG, "Stop engine.");
        connectionState = 0;
        rtspClient.closeSocket();
    }

    /**
     * Parse client port
     * @param request Request parameters
     * @return client port, -1 if absent
     */
    private int parseClientPort(RtspMessage request) {
        HashMap<String, String> requestParams = request.getHeaders();
        String transStr = requestParams.get("transport");
        if (null == transStr) {
            logger.error(TAG, "Process setup request, not carry transport field.");
            return -1;
        }

        // The port text is taken after "client_port=" with no end marker. A missing transport
        // header or key gives -1.
        String client = RtspMessage.extractBetween(transStr, "client_port=", null);
        if (null == client) {
            logger.error(TAG, "Get vtp port str is null.");
            return -1;
        }
        int vtpPort = RtspMessage.parseIntValue(client);
        if (vtpPort == -1) {
            logger.info(TAG, "Get vtp port is invalid.");
        }
        return vtpPort;
    }

    /**
     * Process UIBC capability
     * @param uibcStr uibc capability value carried by the sink
     * @return Operation result
     */
    private boolean processUibc(String uibcStr) {
        // Local UIBC support is required first. GENERIC needs the local secure flag and a
        // non-empty streams list, and marks negotiatedParams paused. HIDC needs the local
        // encrypted flag and outputs, and marks it secure. Negotiation fails unless
        // negotiatedParams ends up secure or encrypted. The vendor list is then optional.
        if (!localParams.isUibcEnabled()) {
            logger.error(TAG, "Process Uibc, local not support uibc.");
            return false;
        }
        // Process uibc category list
        String categoryList = RtspMessage.extractBetween(uibcStr,
            "input_category_list=", ";");
        if (categoryList == null) {
            logger.error(TAG, "Process Uibc, not carry include input_category_list field.");
            return false;
        } else if (!(categoryList.contains("HIDC")
            || categoryList.contains("GENERIC"))) {
            logger.error(TAG, "Process Uibc, input_category_list not HIDC or GENERIC.");
            return false;
        }
        //  Determine generic uibc list
        if (categoryList.contains("GENERIC") && localParams.isSecure()) {
            String genericCapList = RtspMessage.extractBetween(uibcStr,
                "generic_cap_list=", ";");
            if (genericCapList == null) {
                logger.error(TAG, "Process Uibc, no generic_cap_list.");
                return false;
            }
            if (localParams.getStreams().isEmpty()) {
                logger.error(TAG, "Process Uibc, local genericList is empty.");
                return false;
            }

            // Type 1 matches sink entries against the local streams list.
            collectUibcCaps(1, genericCapList);
            negotiatedParams.setPaused(true);
        }

        //  Determine HIDC uibc list
        if (categoryList.contains("HIDC") && localParams.isEncrypted()) {
            String hidcCapList = RtspMessage.extractBetween(uibcStr,
                "hidc_cap_list=", ";");
            if (hidcCapList == null) {
                logger.error(TAG, "Process Uibc, no hidc_cap_list.");
                return false;
            }
            if (localParams.getOutputs().isEmpty()) {
                logger.error(TAG, "Process Uibc, local hidcList is empty.");
                return false;
            }

            // Type 2 matches sink entries against the local outputs list.
            collectUibcCaps(2, hidcCapList);
            negotiatedParams.setSecure(true);
        }

        // The flags checked here may also carry values cloned from localParams, not only those set
        // just above.
        if (!negotiatedParams.isSecure() && !negotiatedParams.isEncrypted()) {
            logger.error(TAG, "Process Uibc, Negotiated result not support generic and not hidc.");
            return false;
        }

        //  Determine vendor list; a missing vendor list does not fail the negotiation
        if (localParams.isPaused()) {
            String vendorList = RtspMessage.extractBetween(uibcStr,
                "vendor_cap_list=", ";");
            if (vendorList == null) {
                logger.error(TAG, "Process Uibc, no vendor_cap_list.");
            } else if (localParams.getTracks().isEmpty()) {
                logger.error(TAG, "Process Uibc, local vendor_list is empty.");
            } else {
                // Type 3 matches against the local tracks list. The vendor step never fails the
                // negotiation.
                collectUibcCaps(3, vendorList);
                negotiatedParams.setEncrypted(true);
            }
        }

        return true;
    }

    /**
     * Splits the sink list on ", " and appends each entry found in the matching local list to the
     * same list in negotiatedParams (1 streams, 2 outputs, 3 tracks). Sink order is kept and
     * duplicates are not filtered. Example: local outputs [Keyboard, Mouse] and sink "Mouse, Pen"
     * append only Mouse.
     */
    private void collectUibcCaps(int listType, String inputList) {
        int index = -1;
        String[] list = inputList.split(", ");
        for (int i = 0; i < list.length; ++i) {
            switch (listType) {
                case 2:
                    index = localParams.getOutputs().indexOf(list[i]);
                    break;
                case 1:
                    index = localParams.getStreams().indexOf(list[i]);
                    break;
                case 3:
                    index = localParams.getTracks().indexOf(list[i]);
                    break;
            }
            logger.verbose(TAG, "Determine Uibc listType " + listType + ", determine str is " + list[i] + ", localList "
                + "index " + index);
            switch (listType) {
                case 2:
                    if (index != -1) {
                        negotiatedParams.getOutputs().add(list[i]);
                    }
                    break;
                case 1:
                    if (index != -1) {
                        negotiatedParams.getStreams().add(list[i]);
                    }
                    break;
                case 3:
                    if (index != -1) {
                        negotiatedParams.getTracks().add(list[i]);
                    }
                    break;
            }
        }
    }
}
