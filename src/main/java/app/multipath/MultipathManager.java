/*
 * Validates caller input and forwards multipath policy requests to the system service registered
 * as "HiMPEngineService". Each public entry point checks the package name, looks up the service
 * through getEngineService, checks its JSON strings with checkParamJson, and only then calls the
 * remote EngineManager. Results use fixed codes: -2 for bad input, -1 when the service is missing,
 * and -3 for a failed remote call or an incompatible system; any other value is whatever the
 * remote call returns. checkParamJson picks a rule set by an int type and returns the string
 * "paramCheckFinish" on success, or the first problem it finds. The class keeps no state, so calls
 * may come in any order.
 */
package app.multipath;

import networkengine.EngineCallback;
import networkengine.EngineManager;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.hihonor.android.os.ServiceManagerEx;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multipath Manager class is the interface between Multipath app and HiMPEngineService.
 */
public final class MultipathManager {
    /**
     * Check multipath preferred app parameters.
     *
     * @param jsonObject app parameters JSONObject.
     * @return Check result.
     */
    private static String checkAppParam(JSONObject jsonObject) {
        /*
         * JSON Object：
         * {
         *      "multipath_app_pkgname": "com.example.app",
         *      "multipath_app_switch": 1,
         *      "multipath_switch_time": "2018-10-11 10:20:00"
         * }
         */
        if (jsonObject == null) {
            // A null entry is reported under the list's key, since this method only checks single
            // items of "multipath_app_list".
            return "Format error: \"multipath_app_list\"";
        }

        // Checks run in a fixed order (package name, switch, then time), and the first failure is
        // the only message returned.
        if (jsonObject.has("multipath_app_pkgname")) {
            try {
                String multipathAppPkgname = jsonObject.getString("multipath_app_pkgname");
                // Each dot-separated part must start with a letter and then hold only letters,
                // digits or underscores. For example, "com.example.app" passes, while "com.1app",
                // "1com" and "com..app" fail.
                if (multipathAppPkgname == null
                        || !multipathAppPkgname.matches("^[a-zA-Z]+[0-9a-zA-Z_]*(\\.[a-zA-Z]+[0-9a-zA-Z_]*)*$")) {
                    return "Illegal \"multipath_app_pkgname\"";
                }
            } catch (JSONException e) {
                return "Format error: \"multipath_app_pkgname\"";
            }
        } else {
            return "No value for \"multipath_app_pkgname\"";
        }

        // A missing switch is an error, and "multipath_switch_time" is only checked once the
        // switch is present and within 0 to 3.
        if (jsonObject.has("multipath_app_switch")) {
            try {
                int multipathAppSwitch = jsonObject.getInt("multipath_app_switch");
                if (multipathAppSwitch != 0
                        && multipathAppSwitch != 1
                        && multipathAppSwitch != 2
                        && multipathAppSwitch != 3) {
                    return "Illegal \"multipath_app_switch\"";
                }
            } catch (JSONException e) {
                return "Format error: \"multipath_app_switch\"";
            }

            if (jsonObject.has("multipath_switch_time")) {
                try {
                    String multipathSwitchTime = jsonObject.getString("multipath_switch_time");
                    // The formatter is created on each call, so no SimpleDateFormat instance is
                    // shared between threads.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Only whether parsing succeeds matters here; the parsed Date is discarded.
                    sdf.parse(multipathSwitchTime);
                } catch (JSONException e) {
                    return "Format error: \"multipath_switch_time\"";
                } catch (ParseException e) {
                    return "Format error: \"multipath_switch_time\"";
                }
            } else {
                return "No value for \"multipath_switch_time\"";
            }

        } else {
            return "No value for \"multipath_app_switch\"";
        }

        // Callers compare against this exact string to detect success, so it must match the
        // literal used in checkParamJson.
        return "paramCheckFinish";
    }

    /**
     * Checks an optional integer field: an absent key passes and returns null, a negative value or
     * a value that cannot be read as an int returns a message, and 0 or more returns null.
     * checkParamJson treats null as passing.
     */
    private static String checkIntField(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                int val = json.getInt(key);
                if (val < 0) {
                    return "Illegal " + key + ": " + val;
                }
            } catch (JSONException e) {
                return "Format error: " + key;
            }
        }
        return null;
    }

    /**
     * Matches two fixed caller strings against a pattern of 1 to 16 letters, digits or
     * underscores. Both strings are constants, so every call gets the same result.
     */
    private static boolean checkApiParams() {
        String callerName = "MPSDKJava";
        String callerId = "500000001";
        if (!callerName.matches("^[a-zA-Z0-9_]{1,16}$") || !callerId.matches("^[a-zA-Z0-9_]{1,16}$")) {
            Log.e("HiMPEngineManagerMP", "Bad method to access API!");
            return false;
        }

        return true;
    }

    /*
     * ------------------------------ Application layer interfaces. ------------------------------
     */

    /**
     * Create Multipath Manager Object by app.
     *
     * @return Multipath Manager Object.
     */
    public static MultipathManager create() {
        // A new instance is returned each time, but every public operation is static, so the
        // instance holds nothing.
        return new MultipathManager();
    }

    /**
     * Private constructor.
     */
    private MultipathManager() {
    }

    /**
     * Enable multipath policies.
     *
     * @param pkgName            service name string.
     * @param flowScaleParamJson flow scale string.
     * @param paramJson          policy string.
     * @param mpCallback         multipath callback.
     * @return static int result.
     */
    public static int enableMultipathPolicy(String pkgName, String flowScaleParamJson, String paramJson,
                                            EngineCallback mpCallback) {
        // The same package-name pattern as in checkAppParam is used here. A null name fails the
        // check before the regex runs, so no NullPointerException can occur.
        boolean pkgNameFormatLegal = pkgName != null
                && pkgName.matches("^[a-zA-Z]+[0-9a-zA-Z_]*(\\.[a-zA-Z]+[0-9a-zA-Z_]*)*$");
        if (!pkgNameFormatLegal || !checkApiParams()) {
            Log.e("HiMPEngineManagerMP", "enableMultipathPolicy: Format error");
            return -2;
        }

        EngineManager engineManager = null;
        // The service lookup comes before the JSON checks, so a missing service returns -1 even
        // when the parameters are also malformed.
        engineManager = getEngineService();
        if (engineManager == null) {
            return -1;
        }

        // Type 1 applies the policy rules to paramJson and type 2 applies the flow-scale rules to
        // flowScaleParamJson. A null string fails both checks.
        String paramResultPolicy = checkParamJson(1, paramJson);
        if (!"paramCheckFinish".equals(paramResultPolicy)) {
            Log.e("HiMPEngineManagerMP", "enableMultipathPolicy: " + paramResultPolicy + ", sdk return -2");
            return -2;
        }

        String paramResultFlowScale = checkParamJson(2, flowScaleParamJson);
        if (!"paramCheckFinish".equals(paramResultFlowScale)) {
            Log.e("HiMPEngineManagerMP", "enableMultipathPolicy: " + paramResultFlowScale + ", sdk return -2");
            return -2;
        }

        // The compatibility probe only runs when a callback is supplied. Without one, the call
        // goes straight to openSession.
        if (mpCallback != null) {
            boolean isCompatible = false;
            // Parcels come from a shared pool and must be recycled, which the finally block below
            // does on every path, exceptions included.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The service is looked up again for the probe, separately from the EngineManager
                // already obtained above.
                IBinder mremote = ServiceManagerEx.getService("HiMPEngineService");
                if (mremote != null) {
                    data.writeInterfaceToken("com.hihonor.systemserver.networkengine.IHiMPEngineManager");
                    // Transaction code 14 carries only the interface token. A false return, a
                    // missing service or a RemoteException each leaves isCompatible false and
                    // leads to -3.
                    if (mremote.transact(14, data, reply, 0)) {
                        isCompatible = true;
                    } else {
                        Log.e("HiMPEngineManagerMP", "enableMultipathPolicy: system incompatible.");
                    }
                } else {
                    Log.e("HiMPEngineManagerMP", "get service failed.");
                }
            } catch (RemoteException e) {
                // A failed probe counts as incompatible.
                isCompatible = false;
            } finally {
                data.recycle();
                reply.recycle();
            }

            if (!isCompatible) {
                return -3;
            }
        }

        // On success, openSession's return value is passed straight back to the caller. Only a
        // RemoteException turns into -3.
        try {
            return engineManager.openSession(pkgName, flowScaleParamJson, paramJson, mpCallback);
        } catch (RemoteException e) {
            Log.e("HiMPEngineManagerMP", "enableMultipathPolicy RemoteException");
        }
        return -3;
    }

    /**
     * Disable multipath policies.
     *
     * @param pkgName            service name string.
     * @param flowScaleParamJson flow scale string.
     * @return static int result.
     */
    public static int disableMultipathPolicy(String pkgName, String flowScaleParamJson) {
        // Follows the same order as enableMultipathPolicy: package name, then service lookup, then
        // the flow-scale JSON check, then the remote call. It has no policy JSON and no
        // compatibility probe.
        boolean pkgNameFormatLegal = pkgName != null
                && pkgName.matches("^[a-zA-Z]+[0-9a-zA-Z_]*(\\.[a-zA-Z]+[0-9a-zA-Z_]*)*$");
        if (!pkgNameFormatLegal || !checkApiParams()) {
            Log.e("HiMPEngineManagerMP", "disableMultipathPolicy: Format error: packageName");
            return -2;
        }

        EngineManager engineManager = null;
        engineManager = getEngineService();
        if (engineManager == null) {
            return -1;
        }

        String paramResultFlowScale = checkParamJson(2, flowScaleParamJson);
        if (!"paramCheckFinish".equals(paramResultFlowScale)) {
            Log.e("HiMPEngineManagerMP", "disableMultipathPolicy: " + paramResultFlowScale);
            return -2;
        }

        try {
            // The disable request goes through setParams with only the package name and the
            // flow-scale JSON, and setParams's result is returned unchanged.
            return engineManager.setParams(pkgName, flowScaleParamJson);
        } catch (RemoteException e) {
            Log.e("HiMPEngineManagerMP", "disableMultipathPolicy RemoteException: " + e);
        }

        return -3;
    }

    /**
     * Get multipath supported statues.
     *
     * @param pkgName service name string.
     * @return static int result.
     */
    public static int getMultipathSupported(String pkgName) {
        // Only the package name is validated here; no JSON is checked.
        boolean pkgNameFormatLegal = pkgName != null
                && pkgName.matches("^[a-zA-Z]+[0-9a-zA-Z_]*(\\.[a-zA-Z]+[0-9a-zA-Z_]*)*$");
        if (!pkgNameFormatLegal || !checkApiParams()) {
            Log.e("HiMPEngineManagerMP", "getMultipathSupported: Format error");
            return -2;
        }
        EngineManager engineManager = null;
        engineManager = getEngineService();
        if (engineManager == null) {
            return -1;
        }

        try {
            // The result is whatever closeSession returns for this package. A RemoteException
            // falls through to -3.
            return engineManager.closeSession(pkgName);
        } catch (RemoteException e) {
            Log.e("HiMPEngineManagerMP", "getMultipathSupported RemoteException");
        }

        return -3;
    }

    /**
     * Returns null when the service is not registered, and every caller turns that into -1.
     * Otherwise asInterface wraps the binder as an EngineManager.
     */
    private static EngineManager getEngineService() {
        IBinder mremote = null;
        mremote = ServiceManagerEx.getService("HiMPEngineService");
        EngineManager engineManager = null;
        if (mremote != null) {
            engineManager = EngineManager.EngineManagerStub.asInterface(mremote);
        } else {
            Log.e("HiMPEngineManagerMP", "get service failed.");
        }
        return engineManager;
    }

    /**
     * Each case stops at its first failure through break and leaves the message in result. A pass
     * can leave result null after an int-field check, which the final return maps back to
     * "paramCheckFinish".
     */
    private static String checkParamJson(int paramType, String paramJson) {
        String result = "paramCheckFinish";

        // Types 1, 2 and 3 pick the policy, flow-scale and app-list rules. Any other value skips
        // validation and returns "paramCheckFinish".
        switch (paramType) {
            /*
             * ------------------------------ Policy parameters check ------------------------------.
             */
            case 1: {
                /*
                 * JSON Object：
                 * {
                 *      "multipath_policy_type": 1,
                 *      "multipath_scenario_flag": 0,
                 *      "multipath_param_rtt": 0,
                 *      "multipath_param_bandwidth": 0
                 * }.
                 */
                if (paramJson != null) {
                    JSONObject jsonObject = null;
                    try {
                        // Text that is not a JSON object fails here with the generic
                        // "multipathparam" message, before any field is looked at.
                        jsonObject = new JSONObject(paramJson);
                    } catch (JSONException e) {
                        result = "Format error: \"multipathparam\"";
                        break;
                    }

                    // "multipath_policy_type" is required and must be 1, 2 or 3. The fields
                    // checked after it are optional.
                    if (jsonObject.has("multipath_policy_type")) {
                        try {
                            int multipathPolicyType = jsonObject.getInt("multipath_policy_type");
                            if (multipathPolicyType != 1
                                    && multipathPolicyType != 2
                                    && multipathPolicyType != 3) {
                                result = "Illegal \"multipath_policy_type\": " + multipathPolicyType;
                                break;
                            }

                            // An absent scenario flag passes. When present, it must be 0, 1 or 2.
                            if (jsonObject.has("multipath_scenario_flag")) {
                                try {
                                    int multipathScenarioFlag = jsonObject.getInt("multipath_scenario_flag");
                                    if (multipathScenarioFlag != 0
                                            && multipathScenarioFlag != 1
                                            && multipathScenarioFlag != 2) {
                                        result = "Illegal \"multipath_scenario_flag\": " + multipathScenarioFlag;
                                        break;
                                    }
                                } catch (JSONException e) {
                                    result = "Format error: \"multipath_scenario_flag\"";
                                    break;
                                }
                            }

                            // RTT and bandwidth may be omitted, but any value given must be 0 or
                            // more. For example, -5 gives "Illegal multipath_param_rtt: -5".
                            result = checkIntField(jsonObject, "multipath_param_rtt");
                            if (result != null) {
                                break;
                            }

                            result = checkIntField(jsonObject, "multipath_param_bandwidth");
                            if (result != null) {
                                break;
                            }
                        } catch (JSONException e) {
                            result = "Format error: \"multipath_policy_type\"";
                            break;
                        }
                    } else {
                        result = "No value for \"multipath_policy_type\"";
                        break;
                    }
                } else {
                    // A null policy string is treated as a format error rather than skipped.
                    result = "Format error: \"multipathparam\"";
                    break;
                }
                break;
            }
            case 2: {
                /*
                 * JSON Object:
                 * {
                 * "multipath_flow_scale": 1,
                 * "multipath_flow_type": 1,
                 * "multipath_ip_address": "192.168.10.1",
                 * "multipath_ip_port": "100,110:120,130,140:200",
                 * "multipath_ip_carrier": 0,
                 * "multipath_ip_deploytype": 0,
                 * "multipath_ip_group": 0,
                 * }.
                 */
                if (paramJson == null) {
                    // A null string fails here, before parsing, with the same message as
                    // unparsable text.
                    result = "Format error: \"flowScaleParamJson\"";
                    break;
                }

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(paramJson);
                } catch (JSONException e) {
                    result = "Format error: \"flowScaleParamJson\"";
                    break;
                }

                // The flow scale must be present and between 1 and 4. The flow type is then
                // required and must be between 1 and 3.
                if (jsonObject.has("multipath_flow_scale")) {
                    int multipathFlowScale = 0;
                    try {
                        multipathFlowScale = jsonObject.getInt("multipath_flow_scale");
                    } catch (JSONException e) {
                        result = "Format error: \"multipath_flow_scale\"";
                        break;
                    }

                    if (multipathFlowScale != 1
                            && multipathFlowScale != 2
                            && multipathFlowScale != 3
                            && multipathFlowScale != 4) {
                        result = "Illegal \"multipath_flow_scale\": " + multipathFlowScale;
                        break;
                    }

                    if (jsonObject.has("multipath_flow_type")) {
                        int multipathFlowType = 0;
                        try {
                            multipathFlowType = jsonObject.getInt("multipath_flow_type");
                        } catch (JSONException e) {
                            result = "Format error: \"multipath_flow_type\"";
                            break;
                        }

                        if (multipathFlowType != 1
                                && multipathFlowType != 2
                                && multipathFlowType != 3) {
                            result = "Illegal \"multipath_flow_type\": " + multipathFlowType;
                            break;
                        }

                        // Flow scale 2 is MP_ENABLETYPE_IPPORT, flow type 3 is MP_PROTOCOLTYPE_TCPUDP.
                        if (multipathFlowScale == 2) {
                            // With scale 2, type 3 is rejected, and both an address and a port
                            // string become required. Other scales skip the address and port
                            // checks entirely.
                            if (multipathFlowType == 3) {
                                result = "Illegal for \"multipath_flow_scale\": MP_ENABLETYPE_IPPORT"
                                        + " and \"multipath_flow_type\": MP_PROTOCOLTYPE_TCPUDP";
                                break;
                            }

                            if (jsonObject.has("multipath_ip_address")) {
                                try {
                                    String multipathIpAddress = jsonObject.getString("multipath_ip_address");
                                    if (!multipathIpAddress.matches(
                                            "^((2[0-4]\\d|25[0-5]|[1-9]?\\d|1\\d{2})\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$")) {
                                        result = "Illegal \"multipath_ip_address\"";
                                        break;
                                    }
                                } catch (JSONException e) {
                                    result = "Format error: \"multipath_ip_address\"";
                                    break;
                                }
                            } else {
                                result = "No value for \"multipath_ip_address\"";
                                break;
                            }

                            if (jsonObject.has("multipath_ip_port")) {
                                try {
                                    String multipathIpPort = jsonObject.getString("multipath_ip_port");
                                    // Accepts a comma list of single ports or colon ranges, such
                                    // as "100,110:120,130". Spaces, a trailing comma or a dash
                                    // such as "100-120" fail.
                                    if (!multipathIpPort.matches("^((\\d+)|(\\d+:\\d+))((,(\\d+))|(,(\\d+:\\d+)))*$")) {
                                        result = "Illegal \"multipath_ip_port\"";
                                        break;
                                    }
                                } catch (JSONException e) {
                                    result = "Format error: \"multipath_ip_port\"";
                                    break;
                                }
                            } else {
                                result = "No value for \"multipath_ip_port\"";
                                break;
                            }
                        }

                        // These three optional fields are checked for every flow scale and must be
                        // 0 or more when present.
                        result = checkIntField(jsonObject, "multipath_ip_carrier");
                        if (result != null) {
                            break;
                        }

                        result = checkIntField(jsonObject, "multipath_ip_deploytype");
                        if (result != null) {
                            break;
                        }

                        result = checkIntField(jsonObject, "multipath_ip_group");
                        if (result != null) {
                            break;
                        }

                    } else {
                        // A valid scale alone is not enough; the flow type must be present as
                        // well.
                        result = "No value for \"multipath_flow_type\"";
                        break;
                    }
                } else {
                    result = "No value for \"multipath_flow_scale\"";
                    break;
                }
                break;
            }
            /*
             * ------------------------------ App list(User id) check ------------------------------.
             */
            case 3: {
                /*
                 * JSON Object：
                 * {
                 *      "multipath_user_id": "user0",
                 *      "multipath_app_list": [
                 *          {
                 *              "multipath_app_pkgname": "com.example.app",
                 *              "multipath_app_switch": 1,
                 *              "multipath_switch_time": "2018-10-11 10:20:00",
                 *          },
                 *          ...
                 *      ]
                 * }.
                 */
                if (paramJson != null) {
                    // Text that is not a JSON object is reported under "appListParamJson", the
                    // name used for this parameter set.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(paramJson);
                    } catch (JSONException e) {
                        result = "Format error: \"appListParamJson\"";
                        break;
                    }

                    // The user id is required and must start with a letter, followed only by
                    // letters, digits or the listed symbols. For example, "user0" passes and
                    // "0user" fails.
                    if (jsonObject.has("multipath_user_id")) {
                        try {
                            String multipathUserId = jsonObject.getString("multipath_user_id");
                            if (multipathUserId == null || !multipathUserId
                                    .matches("^[a-zA-Z]+[0-9a-zA-Z@#$%&\\*()\\[\\]<>?_\\.]*$")) {
                                result = "Format error: \"multipath_user_id\"";
                                break;
                            }
                        } catch (JSONException e) {
                            result = "Format error: \"multipath_user_id\"";
                            break;
                        }
                    } else {
                        result = "No value for \"multipath_user_id\"";
                        break;
                    }

                    // The app list is optional, and an empty array passes. Each element must be a
                    // JSON object; an element that is not an object throws JSONException and is
                    // reported as a list format error.
                    if (jsonObject.has("multipath_app_list")) {
                        try {
                            JSONArray jsonArr = jsonObject.getJSONArray("multipath_app_list");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jo = jsonArr.getJSONObject(i);
                                String appParamResult = checkAppParam(jo);
                                // This break leaves only the loop, not the switch, but result
                                // already holds the first failing item's message, and the case's
                                // final break returns it.
                                if (!"paramCheckFinish".equals(appParamResult)) {
                                    result = appParamResult;
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            result = "Format error: \"multipath_app_list\"";
                            break;
                        }
                    }
                } else {
                    result = "Format error: \"appListParamJson\"";
                    break;
                }
                break;
            }
            // Unknown types keep the initial "paramCheckFinish", so they pass without any JSON
            // being parsed.
            default:
                break;
        }

        // Passing int field checks leave result null, which means the check finished.
        return result != null ? result : "paramCheckFinish";
    }
}
