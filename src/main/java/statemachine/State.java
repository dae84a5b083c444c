package statemachine;

import zenravik.util.Logger;
import android.os.Message;

/**
 * State类，用来定义状态
 *
 */
public class State {
    private static Logger logger = Logger.getInstance();

    private String logTag;

    private String stateName;

    public State(String logTag, String stateName) {
        this.logTag = logTag;
        this.stateName = stateName;
    }

    /**
     * enter the state.
     */
    public void enter() {
        // Subclasses that override enter or exit lose this log line unless they call super.
        logger.info(logTag, stateName + " enter.");
    }

    /**
     * exit the state.
     */
    public void exit() {
        logger.info(logTag, stateName + " exit.");
    }

    /**
     * Final, so the name given at construction is what the machine logs and what
     * getCurrentStateName returns.
     */
    @Override
    public final String toString() {
        return stateName;
    }

    /**
     * handler messages. subclasses override this method.
     *
     * @param msg the message to handle
     * @return true,false, if return true, can stop bubbling, if return false,
     *         continue bubbling.
     */
    public boolean processMessage(Message msg) {
        throw null;
    }

}
