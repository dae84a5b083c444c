package statemachine;

import zenravik.util.Logger;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 状态机实现类，需要对其继承使用
 *
 */
public class StateMachine extends Handler {
    private static Logger logger = Logger.getInstance();

    private String name;

    /**
     * Active branch, with the root at index 0 and the current leaf on top. Every access locks on
     * this list.
     */
    private final ArrayList stateStack = new ArrayList(1);

    // ArrayList为非线程安全的，需要在StateMachine的线程中使用该ArrayList
    private ArrayList tempStack = new ArrayList(1);

    /**
     * Keyed by State. Each state passed to addState gets one entry, holding its parent link and
     * active flag.
     */
    private HashMap stateInfoMap = new HashMap(1);

    /**
     * Set by transitionTo while a message is processed. It is applied only after bubbling
     * finishes, then cleared.
     */
    private State destState;

    /**
     * Copies of deferred messages, replayed at the front of the queue after the next transition.
     */
    private final ArrayList deferredMessages = new ArrayList(1);

    /**
     * construct function.
     *
     * @param looper the looper. can be the looper of current thread, or
     *            HandlerThread's looper.
     * @param name the state machine name. can be null, for logging.
     */
    public StateMachine(Looper looper, String name) {
        super(looper);
        this.name = name;
    }

    /**
     * add a state to the state machine.
     *
     * @param state the state.
     * @param parent parent the state.
     */
    public final void addState(State state, State parent) {
        // A state added twice keeps its first parent. A parent must be added before its children;
        // otherwise the child is not added at all.
        if (stateInfoMap.get(state) != null) {
            logWarn("the state already exists.");
            return;
        }

        StateInfo parentInfo = null;
        if (parent != null) {
            parentInfo = (StateInfo) stateInfoMap.get(parent);
            if (parentInfo == null) {
                logWarn("parent not exist.");
                return;
            }
        }

        StateInfo info = new StateInfo();
        info.state = state;
        info.parent = parentInfo;
        info.active = false;
        stateInfoMap.put(state, info);
    }

    /**
     * switch to a specified state. the enter() methods of all leaf nodes and
     * ancestors will be invoked in order from top to bottom.
     *
     * @param state target state
     */
    public final void switchToState(State state) {
        StateInfo info = (StateInfo) stateInfoMap.get(state);
        if (info == null) {
            logWarn("state not found " + state);
            return;
        }
        // Collects leaf to root. The move reverses the order, so enter() runs root first.
        while (info != null) {
            tempStack.add(info);
            info = info.parent;
        }
        moveTempStackToStateStack();
        invokeEnterMethods(0);
    }

    /**
     * transfer to other state. after the current message is handled, the
     * exit() methods of the active states below the common ancestor are
     * invoked, then the enter() methods of the target state's branch.
     *
     * @param state target state
     */
    public final void transitionTo(State state) {
        logInfo("transfer to: " + state);
        destState = state;
    }

    /**
     * defer this msg until a new state is transitioned, after transitioned, the
     * message will be automatically dispatched to the right states.
     *
     * @param msg call this function in process message
     */
    public final void deferMessage(Message msg) {
        synchronized (deferredMessages) {
            // A copy is queued because the Looper recycles the original once handleMessage
            // returns.
            Message newMsg = obtainMessage();
            newMsg.copyFrom(msg);
            deferredMessages.add(newMsg);
        }
    }

    /**
     * get current state, if in the current state machine state did not be
     * initialized, will return null.
     *
     * @return current state
     */
    public final State getCurrentState() {
        State state = null;
        synchronized (stateStack) {
            if (!stateStack.isEmpty()) {
                StateInfo info = (StateInfo) stateStack.get(stateStack.size() - 1);
                state = info.state;
            } // else, may be this state machine did not be initialized.
        }
        return state;
    }

    /**
     * get current state name. if current state is null, return null.
     *
     * @return current state name, may be null.
     */
    public final String getCurrentStateName() {
        final State state = getCurrentState();
        if (state != null) {
            return state.toString();
        }
        return null;
    }

    /**
     * subclasses override this method.
     *
     * @param what return the string that describe the "what" value.
     * @return description for the "what" param
     */
    public String whatToString(int what) {
        throw null;
    }

    /**
     * Enters every entry from stackIndexFrom up to the top, in stack order, and marks each active.
     */
    private void invokeEnterMethods(int stackIndexFrom) {
        synchronized (stateStack) {
            for (int i = stackIndexFrom; i < stateStack.size(); i++) {
                StateInfo info = (StateInfo) stateStack.get(i);
                info.state.enter();
                info.active = true;
            }
        }
    }

    /**
     * tempStack holds the leaf first, so pushing it in reverse puts ancestors below descendants.
     * Returns the old size, which is the index of the first pushed entry. Example: stack [A] with
     * tempStack [C, B] becomes [A, B, C] and returns 1.
     */
    private int moveTempStackToStateStack() {
        int startingSize = tempStack.size() - 1;
        int oldStackSize;
        synchronized (stateStack) {
            oldStackSize = stateStack.size();
            for (int i = startingSize; i >= 0; i--) {
                StateInfo si = (StateInfo) tempStack.get(i);
                stateStack.add(si);
            }
        }
        tempStack.clear();
        return oldStackSize;
    }

    /**
     * Pops and exits states until commonStateInfo is on top. With null, the whole stack is exited.
     */
    private void invokeExitMethods(StateInfo commonStateInfo) {
        synchronized (stateStack) {
            while ((stateStack.size() > 0)
                    && (commonStateInfo == null
                    || stateStack.get(stateStack.size() - 1) != commonStateInfo)) {
                StateInfo curStateInfo = (StateInfo) stateStack.get(stateStack.size() - 1);
                curStateInfo.state.exit();
                curStateInfo.active = false;
                stateStack.remove(stateStack.size() - 1);
            }
        }
    }

    private void processMsg(Message msg) {
        StateInfo curStateInfo = getStateInfoOnStack();

        if (curStateInfo != null) {
            boolean handled = false;
            // Message 处理的时候，会从栈顶向栈底寻找处理该消息的状态
            while (!handled && (curStateInfo != null)) {
                // Bubbles up to parents until one returns true. A message that no state handles is
                // dropped.
                handled = curStateInfo.state.processMessage(msg);
                curStateInfo = curStateInfo.parent;
            }
            // Exit and enter run only after processMessage returns, never inside it.
            if (destState != null) {
                logInfo("transfer to " + destState.toString());
                final State dest = destState;
                StateInfo commonStateInfo = (StateInfo) stateInfoMap.get(dest);
                // Builds the path from the target up to, but not including, its nearest active
                // ancestor. Targeting the current leaf C under active B gives path [C] and
                // ancestor B, so C exits and enters again. A state never added gives an empty path
                // and a null ancestor, so every state exits and none enters.
                tempStack.clear();
                while (commonStateInfo != null) {
                    tempStack.add(commonStateInfo);
                    commonStateInfo = commonStateInfo.parent;
                    if ((commonStateInfo != null) && commonStateInfo.active) {
                        break;
                    }
                }
                invokeExitMethods(commonStateInfo);
                invokeEnterMethods(moveTempStackToStateStack());

                // 处理在上一个状态中收到的消息
                final ArrayList arr = deferredMessages;
                int size = arr.size();
                // Walks backwards because each send goes to the very front. Deferred [m1, m2] ends
                // up queued as m1, m2, ahead of everything else.
                for (int i = size - 1; i >= 0; i--) {
                    sendMessageAtFrontOfQueue((Message) arr.get(i));
                }
                arr.clear();
                destState = null;
            }
        }
    }

    /**
     * Null until switchToState has filled the stack; processMsg then ignores the message.
     */
    private StateInfo getStateInfoOnStack() {
        StateInfo curStateInfo = null;
        synchronized (stateStack) {
            if (stateStack.isEmpty()) {
                logWarn("stack should not empty.");
                return null;
            }
            curStateInfo = (StateInfo) stateStack.get(stateStack.size() - 1);
        }
        return curStateInfo;
    }

    /**
     * handler messages. the message -1 terminates the state machine, other
     * messages are dispatched to the current states.
     *
     * @param msg the message to handle
     */
    @Override
    public final void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        String s = whatToString(msg.what);
        logInfo("handleMessage: what = " + s);

        // -1 is reserved. Quitting the looper discards pending messages, and the stack is cleared
        // without calling exit() on any state.
        if (msg.what == -1) {
            logInfo("this state machine terminated.");
            getLooper().quit();
            synchronized (stateStack) {
                stateStack.clear();
            }
            tempStack.clear();
            stateInfoMap.clear();
            deferredMessages.clear();
            return;
        }

        // Messages that arrive before any addState are ignored.
        if (stateInfoMap.isEmpty()) {
            logWarn("mStateInfoMap is empty.");
            return;
        }

        processMsg(msg);
    }

    /**
     * send a self message (without argument) to self.
     *
     * @param what message's what.
     */
    public final void sendSelfMessage(int what) {
        Message message = obtainMessage(what);
        sendMessage(message);
    }

    /**
     * send a self message (with one argument) to self.
     *
     * @param what message's what.
     * @param arg1 message's arg1
     */
    public final void sendSelfMessageWithArg(int what, int arg1) {
        // arg2 is always 0.
        Message message = obtainMessage(what, arg1, 0);
        sendMessage(message);
    }

    /**
     * send a self message (with one int argument and one object argument) to
     * self.
     *
     * @param what message's what.
     * @param arg1 message's arg1
     * @param obj message's obj
     */
    public final void sendSelfMessageWithObj(int what, int arg1, Object obj) {
        Message message = obtainMessage(what, arg1, 0, obj);
        sendMessage(message);
    }

    /**
     * terminated the state machine.
     */
    public final void terminate() {
        logInfo("terminated start.");
        // Queued behind pending messages, so those are handled before termination.
        sendSelfMessage(-1);   // -1 是约定好的做为结束状态的消息
    }

    private void logWarn(String msg) {
        // A null name yields the tag "null-SM".
        logger.warn(name + "-SM", msg);
    };

    private void logInfo(String msg) {
        logger.info(name + "-SM", msg);
    }

    @Override
    public final String toString() {
        final State currentState = this.getCurrentState();
        final StringBuilder sb = new StringBuilder("name=").append(name).append(" state=")
                .append(currentState);
        return sb.toString();
    }

    /**
     * StateInfo, 状态信息
     *
     */
    private static final class StateInfo {
        State state;

        boolean active;

        StateInfo parent;

        @Override
        public final String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("state=").append(state.toString()).append(",isActive=").append(active)
                    .append(",parent=");
            sb.append((parent == null) ? "null" : parent.state.toString());
            return sb.toString();
        }
    }
}
