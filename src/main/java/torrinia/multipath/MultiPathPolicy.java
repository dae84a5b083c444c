/*
 * Builds small JSON parameter objects and passes them, with a session string, to the shared
 * multipath manager to turn a session's multipath policy on or off or to query its state. Enabling
 * and disabling both rebuild the flow-scale object from the app pid first, so the two JSON fields
 * reflect only the most recent call. Each public method logs and returns early on an empty
 * argument. Otherwise it logs the manager's integer return code, with zero counted as success.
 */
package torrinia.multipath;

import android.text.TextUtils;

import multipath.MultipathManager;
import zenravik.util.Logger;
import app.logging.LogMessages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enables, disables and initialises the multipath policy of a session through {@link MultipathManager}.
 */
public final class MultiPathPolicy {
    private static final Logger logger = Logger.getInstance();
    private final static String TAG = "TorriNia-MultiPathPolicy";
    private MultipathManager engine;
    private JSONObject policyPara;
    private JSONObject flowScalePara;

    public MultiPathPolicy() {
        engine = MultipathManager.getInstance();
        policyPara = null;
        flowScalePara = null;
    }

    /**
     * Replaces flowScalePara with a fresh object on every call, so no value from an earlier app
     * pid carries over; scale 3 and type 1 are fixed here.
     */
    private void setFlowScalePara(String appPid) {
        flowScalePara = new JSONObject();
        try {
            flowScalePara.put("multipath_flow_scale", 3);
            flowScalePara.put("multipath_flow_type", 1);
            flowScalePara.put("multipath_app_pid", appPid);

        } catch (JSONException e) {
            String err = "setFlowScalePara ERROR " + e.toString();
            logger.error(TAG, err);
        }
    }

    public final void enableMultiPath(String session, String appPid) {
        if (TextUtils.isEmpty(session) || TextUtils.isEmpty(appPid)) {
            logger.error(TAG, "enableMP ERROR : param is empty");
            return;
        }
        // Must run before the manager call, because the call below reads flowScalePara.
        this.setFlowScalePara(appPid);
        this.policyPara = new JSONObject();
        try {
            this.policyPara.put("multipath_policy_type", 2);
        } catch (JSONException e) {
            logger.error(TAG, "setMultiPathPara ERROR " + e.toString());
        }
        // Both objects are sent as their string form; a non-zero code is only logged and is not
        // returned to the caller.
        int retCode = this.engine.setMultipathParams(session, this.flowScalePara.toString(),
            this.policyPara.toString());
        if (retCode != 0) {
            LogMessages.errorConcatInt("ERROR : enableMP error ", retCode, logger, TAG);
        } else {
            logger.info(TAG,  "enableMP success");
        }
    }

    public final void disableMultiPath(String session, String appPid) {
        if (TextUtils.isEmpty(session) || TextUtils.isEmpty(appPid)) {
            logger.error(TAG, "disableMP ERROR : param is empty");
            return;
        }
        this.setFlowScalePara(appPid);
        // Disabling sends only the flow-scale object; policyPara from an earlier enable is left
        // untouched.
        int retCode = this.engine.disableMultipathPolicy(session,
            this.flowScalePara.toString());
        if (retCode != 0) {
            LogMessages.errorConcatInt("ERROR : disableMP error ", retCode, logger, TAG);
        } else {
            logger.info(TAG, "disableMP success");
        }
    }

    public final void initPolicy(String session) {
        if (TextUtils.isEmpty(session)) {
            logger.error(TAG, "ERROR : param is empty");
            return;
        }
        // The state code is only logged; nothing is stored or returned.
        int retCode = this.engine.getMultipathState(session);
        LogMessages.infoConcatInt("initMultiPolicy retCode : ", retCode, logger, TAG);
    }
}
