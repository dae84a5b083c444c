/*
 * Keeps, for each device id, a stack of ConnectionState objects, so a connection over one protocol
 * can sit on top of another. When the upper connection disconnects, the earlier one becomes
 * current again. A single process-wide instance is created lazily, and every read or write of the
 * map happens while holding the map's lock. updateState decides whether a new state is pushed,
 * pops the top, changes the top's status in place, or is ignored; getState and getProtocol report
 * the top of the stack. An entry is removed once its stack becomes empty, so a missing entry and
 * an empty stack both read as no connection.
 */
package com.hihonor.android.zenravik.connection;

import java.util.HashMap;
import java.util.Stack;

import zenravik.util.Logger;

public final class ConnectionManager {

    private static Logger logger = Logger.getInstance();

    /**
     * volatile makes sure the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile ConnectionManager instance;

    /**
     * <p>
     * 存储每个设备的连接状态的HashMap
     *
     */
    private final HashMap stateStacks;

    private ConnectionManager() {
        stateStacks = new HashMap();
    }

    /**
     * <p>
     * return the instance of ConnectionManager.
     *
     * @return instance.
     */
    public static ConnectionManager getInstance() {
        // The first check skips locking once the instance exists; the second check, made under the
        // lock, stops two racing threads from both creating an instance.
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * <p>
     * 通过 deviceId 获取 ConnectionState
     *
     * @param deviceId
     *            device id
     * @return ConnectionState
     */
    public ConnectionState getState(String deviceId) {
        if (deviceId == null) {
            logger.warn("ConnectionManager", "return null because deviceId is null.");
            return null;
        }
        synchronized (stateStacks) {
            Stack states = (Stack) stateStacks.get(deviceId);
            if (states == null || states.isEmpty()) {
                return null;
            }
            // Returns the stored object itself, so a later setStatus call, whether from
            // updateState or from a caller, is visible to everyone holding it.
            return (ConnectionState) states.peek();
        }
    }

    /**
     * <p>
     * 通过 deviceId 获取 EProjectionProtocol
     *
     * @param deviceId
     *            device id
     * @return EProjectionProtocol , return invalid if not found
     * @see com.hihonor.android.zenravik.connection.EProjectionProtocol
     */
    public EProjectionProtocol getProtocol(String deviceId) {
        if (deviceId == null) {
            logger.warn("ConnectionManager", "return invalid because deviceId is null.");
            return EProjectionProtocol.INVALID;
        }
        synchronized (stateStacks) {
            Stack states = (Stack) stateStacks.get(deviceId);
            if (states == null || states.isEmpty()) {
                return EProjectionProtocol.INVALID;
            }
            // INVALID covers both a null id and a device with no stored states.
            return ((ConnectionState) states.peek()).getProtocol();
        }
    }

    /**
     * Drops the top state without comparing status or protocol, and does nothing for an unknown
     * device.
     */
    public void popState(String deviceId) {
        if (deviceId == null) {
            logger.warn("ConnectionManager", "removePreviousScenes failed because deviceId is null.");
            return;
        }
        synchronized (stateStacks) {
            Stack states = (Stack) stateStacks.get(deviceId);
            if (states == null || states.isEmpty()) {
                return;
            }
            logger.info("ConnectionManager", "stateStack pop current connection state");
            states.pop();
            if (states.isEmpty()) {
                logger.info("ConnectionManager", "stateStack is empty so remove");
                stateStacks.remove(deviceId);
            }
        }
    }

    /**
     * newState must not be null, because its device id is read before any check. A null device id
     * is logged and ignored.
     */
    public void updateState(ConnectionState newState) {
        if (newState.getDeviceId() == null) {
            logger.warn("ConnectionManager", "updateState failed because deviceId is null.");
            return;
        }
        synchronized (stateStacks) {
            // 开始状态判断的时候，先判断当前是否存在该 deviceId 的 state 栈
            Stack curStack = (Stack) stateStacks.get(newState.getDeviceId());
            // The first state for an unknown device gets a new stack, whatever its status or
            // protocol, even DISCONNECTED.
            if (curStack == null) {
                curStack = new Stack();
                curStack.push(newState);
                stateStacks.put(newState.getDeviceId(), curStack);
                logger.info("ConnectionManager", "stack is null, create stack and push state" + newState + " to stack");
                return;
            }

            if (curStack.isEmpty()) {
                curStack.push(newState);
                logger.info("ConnectionManager", "stack is empty, push state" + newState + " to stack");
                return;
            }
            ConnectionState curState = (ConnectionState) curStack.peek();
            logger.info("ConnectionManager", "updateState in, current state:" + curState + ", " + "new state:" + newState);

            if (curState == null) { // never happen
                return;
            }

            // Example: with CASTPLUS CONNECTED on top, a new MIRACAST CONNECTING state is pushed
            // and becomes current. If a MIRACAST DISCONNECTED then arrives while CASTPLUS is on
            // top, it is ignored, even if a MIRACAST state lies lower in the stack.
            if (curState.getProtocol() != newState.getProtocol()) {
                if (newState.getStatus() != ConnectionState.EStatus.DISCONNECTED) {
                    curStack.push(newState);
                    return;
                } else {
                    return;
                }
            }
            // A disconnect for the top state's protocol pops it. Example: with [CASTPLUS
            // CONNECTED, MIRACAST CONNECTED], a MIRACAST DISCONNECTED makes CASTPLUS current
            // again. Popping the last state also removes the device.
            if (newState.getStatus() == ConnectionState.EStatus.DISCONNECTED) {
                curStack.pop();
                if (curStack.isEmpty()) {
                    logger.info("ConnectionManager", "stateStack is empty so remove");
                    stateStacks.remove(newState.getDeviceId());
                }
            } else if (newState.getStatus() != curState.getStatus()) {
                // The status is changed on the stored state in place; newState itself is not
                // stored, and the stack depth stays the same.
                curState.setStatus(newState.getStatus());
            } else {
                logger.info("ConnectionManager", "same state, not need update");
            }
        }
    }
}
