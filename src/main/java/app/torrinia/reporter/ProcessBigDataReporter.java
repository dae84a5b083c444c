/*
 * Turns connection-failure, link-break, end-to-end, service-start, abnormal-latency and periodic
 * performance data into JSON events sent through HiViewEx.report. The public methods on the
 * singleton only post messages, keyed by a what code, to a ReportHandler bound to the single
 * ReporterThread looper, so every JSON build and report runs in order on that background thread.
 * init must run before any report method, because each of them goes through handler. ProcessEntry,
 * DeviceStatistics and PerformanceStats are read when a message is handled, not when it is posted.
 * Abnormal reports share a static counter that the caller increments and the handler resets.
 */
package app.torrinia.reporter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hihonor.android.zenravik.reported.ApDfxConstants;
import com.hihonor.android.app.HiViewEx;

import zenravik.util.Logger;
import app.logging.LogMessages;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProcessBigDataReporter {
    private static final Logger LOG = Logger.getInstance();

    public static final int DEFAULT_STATE = 0;

    /**
     * Base for the event ids of the 12, 13 and performance messages: the code is added to it, so
     * 12 reports as 991970012, 13 as 991970013 and the performance event (0x0e) as 991970014.
     */
    private static int BASE_EVENT_ID = 991970000;

    /**
     * Set by init and null before it, so a report call made before init throws a
     * NullPointerException.
     */
    private Handler handler;

    /**
     * Passed to HiViewEx.byContent for the events built from a string; the byJson events do not
     * use it.
     */
    private Context context;

    /**
     * Number of reportAbnormalData calls in the current window. Only the first three post a
     * report. It returns to 0 on the third call when the window took longer than a second, or when
     * the delayed -4 message is handled.
     */
    private static int abnormalCount = 0;

    /**
     * Wall-clock time of the first call in the current abnormal window, compared against on the
     * third call.
     */
    private static long reportStartTime;

    /**
     * Package-private, so code outside the package reaches the reporter only through getInstance.
     */
    ProcessBigDataReporter() {
    }

    public static ProcessBigDataReporter getInstance() {
        // Holder idiom: INSTANCE is created when InstanceHolder is first used, and class
        // initialization makes that happen once.
        return InstanceHolder.INSTANCE;
    }

    /**
     * init
     *
     * @param context context
     */
    public synchronized void init(Context context) {
        // Each call replaces context and creates a new handler, but obtainLooper always returns
        // the same thread's looper, so all handlers process their messages on that one thread.
        this.context = context;
        this.handler = new ReportHandler(ReporterThread.obtainLooper());
    }

    /**
     * Report abnormal data.
     */
    public void reportAbnormalData() {
        // Example: calls at 0, 200 and 500 ms post three -3 messages. The third is within 1000 ms
        // of the first, so -4 is scheduled 60 s later, and calls four, five and onward before then
        // only raise the count and post nothing.
        abnormalCount++;
        if (abnormalCount == 1) {
            // A window opens only on the first call after a reset, and only that call records the
            // time.
            reportStartTime = System.currentTimeMillis();
        }
        if (abnormalCount <= 3) {
            LOG.info("Torrinia-ProcessBigDataReporter", "abnormal monitoring data , report to DFX");
            // There is no payload: DeviceStatistics is read when the message is handled, not when this
            // call is made.
            handler.sendEmptyMessage(-3);
        }
        // Reached 3 times within one second: wait 1 minute before reporting again
        if (abnormalCount == 3) {
            if (System.currentTimeMillis() - reportStartTime <= 1000) {
                LOG.info("Torrinia-ProcessBigDataReporter", "reported three times, wait for one minute to report");
                handler.sendEmptyMessageDelayed(-4, 1000 * 60);
            } else {
                // Three calls spread over more than one second are not throttled. If the third
                // comes at 1500 ms, the count drops to 0 and the next call opens a new window.
                abnormalCount = 0;
            }
        }
    }

    /**
     * Report a connection failure.
     *
     * @param processEntry the process entry
     */
    public void reportConnectFail(ProcessEntry processEntry) {
        LOG.info("Torrinia-ProcessBigDataReporter", "reportConnectFail in.");
        // The entry travels as msg.obj, and its getters run only when the handler builds event
        // 950005009, so the JSON shows the entry's state at handling time, not at this call.
        Message msg = handler.obtainMessage(-1, processEntry);
        handler.sendMessage(msg);
    }

    /**
     * report E2E End.
     *
     * @param processEntry the process entry
     */
    public void reportE2EEnd(ProcessEntry processEntry) {
        LOG.info("Torrinia-ProcessBigDataReporter", "reportE2EEnd in.");
        // Message 12 becomes event 991970012 with the full end-to-end timing breakdown of the
        // entry.
        Message msg = handler.obtainMessage(12, processEntry);
        handler.sendMessage(msg);
    }

    /**
     * report Init Service.
     *
     * @param processEntry the process entry
     */
    public void reportInitService(ProcessEntry processEntry) {
        LOG.info("Torrinia-ProcessBigDataReporter", "reportInitService in.");
        // Message 13 becomes event 991970013, which holds the service-start duration.
        Message msg = handler.obtainMessage(13, processEntry);
        handler.sendMessage(msg);
    }

    /**
     * Report link disconnect information.
     *
     * @param processEntry the process entry
     */
    public void reportLinkBreak(ProcessEntry processEntry) {
        LOG.info("Torrinia-ProcessBigDataReporter", "reportLinkBreak in.");
        // Sent as event 950005010. After handling it, the handler clears ProcessReportUtil's
        // entry-exists flag.
        Message msg = handler.obtainMessage(-2, processEntry);
        handler.sendMessage(msg);
    }

    /**
     * Performance report starts.
     */
    public void startPerformanceReport() {
        LOG.info("Torrinia-ProcessBigDataReporter", "start performance reporting");
        // The first periodic report fires 300000 ms (five minutes) later. Handling 14 posts the
        // same delay again, so a report follows every five minutes until stopPerformanceReport.
        handler.sendEmptyMessageDelayed(14, 5 * 1000 * 60);
    }

    /**
     * Performance reporting stops.
     */
    public void stopPerformanceReport() {
        LOG.info("Torrinia-ProcessBigDataReporter", "stop performance reporting, report for the last time.");
        // Removing any pending 14 first ends the periodic chain, so the -5 report is the last
        // performance report until the next start.
        handler.removeMessages(14);
        handler.sendEmptyMessage(-5);
    }

    static final class InstanceHolder {
        static final ProcessBigDataReporter INSTANCE = new ProcessBigDataReporter();
    }

    /**
     * Builds each event's JSON from msg.what and msg.obj and reports it. It runs only on the
     * ReporterThread looper, so reports go out in the order they were posted.
     */
    static final class ReportHandler extends Handler {
        public ReportHandler(Looper looper) {
            super(looper);
        }

        /**
         * Build the performance json and report it.
         */
        static void reportPerformanceEvent() {
            // 991970000 + 0x0e = 991970014, the same id whether this call comes from the periodic
            // 14 or the final -5.
            int eventId = BASE_EVENT_ID + 0x0e;
            JSONObject obj = null;
            // Only a window that has samples is reported; an empty one just moves its begin label
            // to now.
            if (PerformanceStats.getInstance().getSampleCount() > 0) {
                // One timestamp closes this window (version, sent as EndTime) and, after reset,
                // opens the next (label, sent as BeginTime), so consecutive windows meet without a
                // gap.
                String endTime = Long.toString(System.currentTimeMillis());
                PerformanceStats.getInstance().setVersion(endTime);
                // Summaries are refreshed before the getters below read them.
                PerformanceStats.getInstance().updateSummaries();
                obj = new JSONObject();
                try {
                    // Each key is filled by a PerformanceStats getter whose name often differs
                    // from the key, so trace a value by the getter, not by the key.
                    obj.put("businessType", PerformanceStats.getInstance().getMode());
                    obj.put("costType", PerformanceStats.getInstance().COST_REPORT_TYPE);
                    obj.put("LocalDevType", PerformanceStats.getInstance().getDeviceType());
                    obj.put("PeerDevType", PerformanceStats.getInstance().getLevel());
                    obj.put("LocalFreq", PerformanceStats.getInstance().getChannel());
                    obj.put("PeerFreq", PerformanceStats.getInstance().getPriority());
                    obj.put("P2pFreq", PerformanceStats.getInstance().getScene());
                    obj.put("BeginTime", PerformanceStats.getInstance().getLabel());
                    obj.put("EndTime", PerformanceStats.getInstance().getVersion());
                    obj.put("E2ECostDetail", PerformanceStats.getInstance().getOverallSummary());
                    obj.put("TouchInputCostDetail", PerformanceStats.getInstance().getL1Summary());
                    obj.put("AACostDetail", PerformanceStats.getInstance().getL2Summary());
                    obj.put("PCACostDetail", PerformanceStats.getInstance().getL3Summary());
                    obj.put("SinkHandleICostDetail", PerformanceStats.getInstance().getTaskTimeSummary());
                    obj.put("TransferICostDetail", PerformanceStats.getInstance().getL6Summary());
                    obj.put("HandleCostDetail", PerformanceStats.getInstance().getL7Summary());
                    obj.put("InjectCostDetail", PerformanceStats.getInstance().getL8Summary());
                    obj.put("EncoderCostDetail", PerformanceStats.getInstance().getPendingSummary());
                    obj.put("PackerCostDetail", PerformanceStats.getInstance().getIdleSummary());
                    obj.put("SourceHandleCostDetail", PerformanceStats.getInstance().getWaitSummary());
                    obj.put("TransferCostDetail", PerformanceStats.getInstance().getScheduleSummary());
                    obj.put("SinkHandlePCostDetail", PerformanceStats.getInstance().getIoSummary());
                    obj.put("DepackerCostDetail", PerformanceStats.getInstance().getNetSummary());
                    obj.put("DecoderCostDetail", PerformanceStats.getInstance().getGpuSummary());
                } catch (JSONException e) {
                    obj = null;
                    LOG.error("Torrinia-ProcessBigDataReporter", "create getPerformanceJsonInfo json obj fail: "
                            + e.getMessage());
                }
                // The reset comes after the JSON is built, so the next five-minute window starts
                // empty and begins at endTime.
                PerformanceStats.getInstance().reset();
                PerformanceStats.getInstance().setLabel(endTime);
                LOG.debug("Torrinia-ProcessBigDataReporter", LogMessages.
                        buildWithInt("torrinia-report performance event ", eventId, ": ")
                        .append(obj.toString())
                        .toString());
                // Reported through byContent with the singleton's context, so init must already
                // have set it.
                HiViewEx.report(HiViewEx.byContent(eventId, InstanceHolder.INSTANCE.context, obj.toString()));
            } else {
                LOG.info("Torrinia-ProcessBigDataReporter", "torrinia-report performance event "
                        + eventId + " has no data to report");
                String endTime = Long.toString(System.currentTimeMillis());
                // Moving the label here keeps the next reported window from reaching back over
                // this empty one.
                PerformanceStats.getInstance().setLabel(endTime);
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg == null) {
                LOG.error("Torrinia-ProcessBigDataReporter", "message is null");
                return;
            }
            int eventId;
            JSONObject obj = null;
            // Negative codes carry fixed event ids or control the schedule; 12 and 13 derive their
            // id from BASE_EVENT_ID.
            switch (msg.what) {
                case -5:
                    // Last reporting of performance statistics
                    reportPerformanceEvent();
                    break;

                case -4:
                    // Reported three times, one minute later restart the report frequency control
                    abnormalCount = 0;
                    break;

                case -3:
                    // Abnormal monitoring data , report to DFX
                    obj = new JSONObject();
                    try {
                        // Each -3 message reads DeviceStatistics as it is when that message runs,
                        // so the three throttled reports show successive snapshots.
                        obj.put("businessType", DeviceStatistics.getInstance().businessType);
                        obj.put("costType", DeviceStatistics.getInstance().COST_REPORT_TYPE);
                        obj.put("LocalDevType", DeviceStatistics.getInstance().localDevType);
                        obj.put("PeerDevType", DeviceStatistics.getInstance().peerDevType);
                        obj.put("LocalFreq", DeviceStatistics.getInstance().localFreq);
                        obj.put("PeerFreq", DeviceStatistics.getInstance().peerFreq);
                        obj.put("P2pFreq", DeviceStatistics.getInstance().p2pFreq);
                        obj.put("ReportType", DeviceStatistics.getInstance().ABNORMAL_DATA_REPORT_TYPE);
                        obj.put("LastCostDetail", DeviceStatistics.getInstance().getLastCostDetail());
                    } catch (JSONException e) {
                        obj = null;
                        LOG.error("Torrinia-ProcessBigDataReporter", "create getLatencyJsonInfo json obj fail: "
                                + e.getMessage());
                    }
                    LOG.info("Torrinia-ProcessBigDataReporter", "torrinia-report monitor event 950005011: "
                            + obj.toString());
                    // Fixed id 950005011, sent as a string together with the context.
                    HiViewEx.report(HiViewEx.byContent(950005011,
                            InstanceHolder.INSTANCE.context, obj.toString()));
                    break;

                case -2:
                    obj = new JSONObject();
                    // If msg.obj is not a ProcessEntry, the empty object is still reported under
                    // this id.
                    if (msg.obj instanceof ProcessEntry) {
                        ProcessEntry processEntry = (ProcessEntry) msg.obj;
                        try {
                            obj.put("sourceDevType", processEntry.getLocalDevType());
                            obj.put("sinkDevType", processEntry.getRemoteDevType());
                            obj.put("linkFailCode", processEntry.getLinkFailCode());
                            obj.put("linkFailSubCode", processEntry.getLinkFailSubCode());
                            // 0 + 1 = 1, the side value used by both the link-break and
                            // connect-failure events.
                            obj.put("reportSide", DEFAULT_STATE + 0x01);
                            // A null or empty name becomes "", so the sessionName key is always
                            // present.
                            obj.put("sessionName",
                                TextUtils.isEmpty(processEntry.getSessionName()) ? "" : processEntry.getSessionName());
                        } catch (JSONException e) {
                            obj = null;
                            LOG.error("Torrinia-ProcessBigDataReporter", "create getLinkBreak json obj fail: "
                                    + e.getMessage());
                        }
                    }
                    LOG.info("Torrinia-ProcessBigDataReporter", "torrinia-report event 950005010: " + obj);
                    // byJson takes the object itself and no context.
                    HiViewEx.report(HiViewEx.byJson(950005010, obj));
                    break;

                case -1:
                    obj = new JSONObject();
                    if (msg.obj instanceof ProcessEntry) {
                        ProcessEntry processEntry = (ProcessEntry) msg.obj;
                        try {
                            obj.put("sourceDevType", processEntry.getLocalDevType());
                            obj.put("sinkDevType", processEntry.getRemoteDevType());
                            obj.put("asSetupCode", processEntry.getAsSetupCode());
                            obj.put("asSetupSubCode", processEntry.getAsSetupSubCode());
                            // Same side value of 1 as the link-break event.
                            obj.put("reportSide", DEFAULT_STATE + 0x01);
                            obj.put("sessionName",
                                    TextUtils.isEmpty(processEntry.getSessionName()) ? "" : processEntry.getSessionName());

                            LOG.error("Torrinia-ProcessBigDataReporter", "getConnectFailed in json obj : " + obj);
                        } catch (JSONException e) {
                            obj = null;
                            LOG.error("Torrinia-ProcessBigDataReporter", "create getConnectFailed json obj fail: "
                                    + e.getMessage());
                        }
                    }
                    LOG.info("Torrinia-ProcessBigDataReporter", "torrinia-report event 950005009: " + obj);
                    // Fixed id 950005009, sent through byJson like the link-break event.
                    HiViewEx.report(HiViewEx.byJson(950005009, obj));
                    break;

                case 12:
                    // 991970000 + 12 = 991970012.
                    eventId = BASE_EVENT_ID + msg.what;
                    obj = new JSONObject();
                    if (msg.obj instanceof ProcessEntry) {
                        ProcessEntry processEntry = (ProcessEntry) msg.obj;
                        try {
                            // Concatenating with "" turns each value into text, so a null field
                            // appears as the string "null" and numbers appear as decimal strings.
                            // The device types and setup codes below stay numeric.
                            obj.put("businessType", "" + processEntry.getBusinessType());
                            obj.put("localType", "" + processEntry.getLocalType());
                            // Each duration getter recomputes its value now from the stored start
                            // and end times, giving 0 when either time is missing or the start is
                            // after the end.
                            obj.put("initServiceTime", "" + processEntry.getInitServiceTime());
                            obj.put("e2eFailType", "" + processEntry.getE2eFailType());
                            obj.put("e2eFailReason", "" + processEntry.getE2eFailReason());
                            // The reporter calls equals on e2eStep below, so the entry's step must
                            // be set before this message is handled.
                            String e2eStep = processEntry.getE2eStep();
                            obj.put("e2eStep", e2eStep);
                            obj.put("E2EResult", "" + processEntry.getE2eResult());
                            obj.put("initConnTime", "" + processEntry.getInitConnTime());
                            obj.put("RTSPConnectTime", "" + processEntry.getRtspConnectTime());
                            obj.put("RTSPNegoTime", "" + processEntry.getRtspNegoTime());
                            obj.put("createMediacodecTime", "" + processEntry.getCreateMediacodecTime());
                            obj.put("createDisplayTime", "" + processEntry.getCreateDisplayTime());
                            obj.put("e2eStartTime", "" + processEntry.getE2eStartTime());
                            obj.put("connectTime", "" + processEntry.getConnectTime());
                            obj.put("pauseTime", "" + processEntry.getPauseTime());
                            obj.put("playTime", "" + processEntry.getPlayTime());
                            obj.put("rendingTime", "" + processEntry.getRendingTime());
                            obj.put("e2eTime", "" + processEntry.getE2eTime());
                            obj.put("sourceDevType", processEntry.getLocalDevType());
                            obj.put("sinkDevType", processEntry.getRemoteDevType());
                            // A run that reached END reports the SETUP_SUCESS value for both setup
                            // codes, whatever the entry holds; any other step sends the entry's
                            // own codes.
                            if (e2eStep.equals(ApDfxConstants.E2eStep.END.getValue())) {
                                obj.put("asSetupCode", ApDfxConstants.AsSetupCode.SETUP_SUCESS.getValue());
                                obj.put("asSetupSubCode", ApDfxConstants.AsSetupCode.SETUP_SUCESS.getValue());
                            } else {
                                obj.put("asSetupCode", processEntry.getAsSetupCode());
                                obj.put("asSetupSubCode", processEntry.getAsSetupSubCode());
                            }
                            // 0 when the entry has no session name and 1 otherwise. The entry's
                            // own newProcess field is not read here.
                            obj.put("newProcess", (TextUtils.isEmpty(processEntry.getSessionName())) ? 0 : 1);
                            obj.put("channelSetupTime", "" + processEntry.getChannelSetupTime());
                            obj.put("mediaConnectTime", "" + processEntry.getMediaConnectTime());
                            obj.put("rCtrlConnectTime", "" + processEntry.getRCtrlConnectTime());
                            obj.put("1stFrameCollectEncodeTime", "" + processEntry.getFirstFrameCollectEncodeTime());
                            obj.put("1stFrameSendTime", "" + processEntry.getFirstFrameSendTime());
                            // First-frame wait, receive, decode and render are always sent as "0".
                            obj.put("1stFrameWaitTime", "" + 0);
                            obj.put("1stFrameReceiveTime", "" + 0);
                            obj.put("1stFrameDecodeTime", "" + 0);
                            obj.put("1stFrameRenderTime", "" + 0);
                            obj.put("wnSessionName",
                                TextUtils.isEmpty(processEntry.getSessionName()) ? "" : processEntry.getSessionName());
                        } catch (JSONException e) {
                            obj = null;
                            LOG.error("Torrinia-ProcessBigDataReporter", "create getAllProcessObject json obj fail: "
                                    + e.getMessage());
                        }
                    }
                    LOG.info("Torrinia-ProcessBigDataReporter", "torrinia-report event " + eventId + ": " + obj);
                    HiViewEx.report(HiViewEx.byContent(eventId, InstanceHolder.INSTANCE.context, obj.toString()));
                    break;

                case 13:
                    // 991970000 + 13 = 991970013.
                    eventId = BASE_EVENT_ID + msg.what;
                    obj = new JSONObject();
                    if (msg.obj instanceof ProcessEntry) {
                        ProcessEntry processEntry = (ProcessEntry) msg.obj;
                        try {
                            obj.put("localDevType", processEntry.getLocalDevType());
                            // Always the SOURCE value, never the entry's localType.
                            obj.put("localType", ApDfxConstants.LocalType.SOURCE.getValue());
                            obj.put("initServiceTime", "" + processEntry.getInitServiceTime());
                        } catch (JSONException e) {
                            obj = null;
                            LOG.error("Torrinia-ProcessBigDataReporter", "create getInitServiceJsonInfo json obj fail: "
                                    + e.getMessage());
                        }
                    }
                    LOG.info("Torrinia-ProcessBigDataReporter", "torrinia-report event " + eventId + ": " + obj);
                    HiViewEx.report(HiViewEx.byContent(eventId, InstanceHolder.INSTANCE.context, obj.toString()));
                    break;

                case 14:
                    // The performance statistics data is reported periodically
                    reportPerformanceEvent();
                    // Restart the timer
                    sendEmptyMessageDelayed(14, 5 * 1000 * 60);
                    break;

                default:
                    // Unknown codes report nothing.
                    LOG.error("Torrinia-ProcessBigDataReporter", "get report obj null");
                    break;
            }

            // Runs after both connect-failure and link-break reports, including when an empty
            // object was sent.
            if (msg.what == -1 || msg.what == -2) {
                ProcessReportUtil.setEntryExist(false);
            }
        }
    }

    /**
     * The single HandlerThread whose looper every ReportHandler the reporter creates is built on.
     */
    public static final class ReporterThread extends HandlerThread {
        private static ReporterThread instance;

        private ReporterThread() {
            super("ReporterThread");
        }

        public static Looper obtainLooper() {
            HandlerThread thread;
            // The class lock makes the lazy create-and-start happen once, even when callers race.
            synchronized (ReporterThread.class) {
                if (instance == null) {
                    instance = new ReporterThread();
                    instance.start();
                }
                thread = instance;
            }
            // getLooper is called outside the lock. HandlerThread.getLooper waits until the
            // started thread has prepared its looper.
            return thread.getLooper();
        }
    }
}
