package torrinia.multipath;

/**
 * Holds one app's multipath settings, an app pid string and eight integers, each with a plain
 * getter and setter and no range checks.
 */
public final class PolicyConfig {
    // multipath parameter
    private String appPid = "";
    /**
     * Every integer setting starts at zero and the pid at an empty string, so a field never set
     * reads back as 0 or "".
     */
    private int policyType = 0;
    private int flowType = 0;
    private int flowScale = 0;
    private int mode = 0;
    private int priority = 0;
    private int retryCount = 0;
    private int timeout = 0;
    private int state = 0;

    public int getTimeout() {
        return timeout;
    }

    public int getFlowType() {
        return flowType;
    }

    public int getState() {
        return state;
    }

    public int getPolicyType() {
        return policyType;
    }

    public int getMode() {
        return mode;
    }

    public int getFlowScale() {
        return flowScale;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getPriority() {
        return priority;
    }

    public String getAppPid() {
        return appPid;
    }


    public void setTimeout(int value) {
        timeout = value;
    }

    public void setFlowType(int value) {
        flowType = value;
    }

    public void setState(int value) {
        state = value;
    }

    public void setPolicyType(int value) {
        policyType = value;
    }

    public void setMode(int value) {
        mode = value;
    }

    public void setFlowScale(int value) {
        flowScale = value;
    }

    public void setRetryCount(int value) {
        retryCount = value;
    }

    public void setPriority(int value) {
        priority = value;
    }

    /**
     * Stores the value as given, null included; getAppPid hands back the same reference.
     */
    public void setAppPid(String value) {
        appPid = value;
    }
}
