/*
 * Wraps a native event listener handle together with two scheduled thread pools, one for requests
 * and one for responses. startListener creates the pools and then the native listener, passing
 * this object to it. addTrigger, modTrigger and delTrigger register, change and remove file
 * descriptors on that handle. onDataEvent turns each (events, fd) pair into a task on the response
 * pool that calls the subclass's processDataEvent, and stopListener frees the handle and shuts
 * both pools down. setTrafficClass separately sets the IP type-of-service byte on a socket
 * descriptor.
 */
package com.hihonor.hwddmp.servicebus;

import app.keys.HwReflectUtil;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

abstract class BaseListener {
    private static final String TAG = "BaseListener";

    /**
     * Event bits with the Linux epoll values; subclasses test them in processDataEvent.
     */
    protected static final int EPOLLHUP = 0x0010;

    protected static final int EPOLLERR = 0x0008;

    protected static final int EPOLLOUT = 0x0004;

    protected static final int EPOLLIN = 0x0001;

    /**
     * Trigger modes, passed unchanged to the native add and modify calls as triggerMode.
     */
    public static final int EDGE_TRIGGERED = 1;

    public static final int LEVEL_TRIGGERED = 0;

    public static final int ONESHOT_TRIGGERED = 2;

    public static final int ONESHOT_OUT_TRIGGERED = 3;

    /**
     * Values that setTrafficClass writes as IP_TOS.
     */
    public static final int HIGH_PRIORITY_TRAFFIC_CLASS = 0xF8;

    public static final int LOW_PRIORITY_TRAFFIC_CLASS = 0x20;

    public static final int NORMAL_PRIORITY_TRAFFIC_CLASS = 0x00;

    /**
     * Zero means no native listener exists; startListener and stopListener use it as the started
     * flag.
     */
    private long nativeHandle = 0;

    private ScheduledThreadPoolExecutor requestPool = null;

    private ScheduledThreadPoolExecutor responsePool = null;

    protected abstract void processDataEvent(int finalEvents, int finalFd);

    @SuppressWarnings("unused")
    public boolean addTrigger(int fd, int triggerMode) {
        // Negative descriptors are rejected before reaching native code; a native result of 0
        // means success.
        if (fd < 0) {
            return false;
        }

        return DataBusSessionNative.addTriggerNative(nativeHandle,
                fd, triggerMode) == 0;
    }

    @SuppressWarnings("unused")
    public boolean delTrigger(int fd) {
        if (fd < 0) {
            return false;
        }

        return DataBusSessionNative.delTriggerNative(nativeHandle, fd) == 0;
    }

    public boolean execute(Runnable command, boolean isRequest) {
        // A zero delay makes the pool run the task as soon as a thread is free; returns true only
        // when the task was accepted.
        return schedule(command, 0, TimeUnit.NANOSECONDS, isRequest) != null;
    }

    public boolean modTrigger(int fd, int triggerMode) {
        if (fd < 0) {
            return false;
        }

        return DataBusSessionNative.modTriggerNative(nativeHandle,
                fd, triggerMode) == 0;
    }

    public boolean onConnectEvent(int state, int fd, String devId) {
        HwReflectUtil.logError(TAG, "onConnectEvent should never be called");
        return false;
    }

    @SuppressWarnings("unused")
    public boolean onDataEvent(int events, int fd) {
        final int finalEvents = events;
        final int finalFd = fd;
        // Copies the arguments into a task so the event is handled on the response pool, not on
        // the calling thread.
        Runnable task = new Runnable() {
            public void run() {
                processDataEvent(finalEvents, finalFd);
            }
        };
        return execute(task, false);
    }

    @SuppressWarnings("unused")
    public Future schedule(Runnable command,
            long delay, TimeUnit unit, boolean isRequest) {
        if (command == null) {
            HwReflectUtil.logError(TAG, "schedule invalid param");
            return null;
        }

        ScheduledThreadPoolExecutor pool;
        // isRequest selects the pool. The method returns null for a null command, for a pool that
        // is absent or shut down, or for a rejected task.
        if (isRequest) {
            pool = this.requestPool;
        } else {
            pool = this.responsePool;
        }

        if (pool == null || pool.isShutdown()) {
            HwReflectUtil.logError(TAG, "threadPool is not available");
            return null;
        }

        Future futureTask = null;
        try {
            futureTask = pool.schedule(command, delay, unit);
        } catch (RejectedExecutionException e) {
            HwReflectUtil.logError(TAG, "schedule failed:" + e.getMessage());
        }
        return futureTask;
    }

    public void setTrafficClass(int fd, int trafficClass) {
        if (fd < 0) {
            HwReflectUtil.logError(TAG, "set traffic class failed: invalid param");
            return;
        }

        // Os.setsockoptInt needs a FileDescriptor, so the int fd is written into its private
        // descriptor field by reflection. The wrapper is not closed here, so the caller keeps
        // ownership of fd.
        FileDescriptor clientFd = new FileDescriptor();
        try {
            Field field = FileDescriptor.class.getDeclaredField("descriptor");
            field.setAccessible(true);
            field.set(clientFd, fd);

            Os.setsockoptInt(clientFd, OsConstants.IPPROTO_IP, OsConstants.IP_TOS, trafficClass);
            // Reads the option back through a reflectively looked-up Os.getsockoptInt and logs
            // whether it matches the requested value; every failure is logged, not thrown.
            Class<?> osClass = Class.forName("android.system.Os");
            java.lang.reflect.Method method = osClass.getMethod("getsockoptInt",
                    FileDescriptor.class, int.class, int.class);
            int tmp = (int) method.invoke(null, clientFd,
                    OsConstants.IPPROTO_IP, OsConstants.IP_TOS);
            if (tmp != trafficClass) {
                HwReflectUtil.logError(TAG, "set traffic class failed:  "
                        + fd + tmp + " " + trafficClass);
            } else {
                HwReflectUtil.logInfo(TAG, "set traffic class successfully:  " + fd + " " + tmp);
            }
        } catch (ClassNotFoundException | NoSuchFieldException | SecurityException |
                IllegalArgumentException | IllegalAccessException | ErrnoException |
                NoSuchMethodException | InvocationTargetException e) {
            HwReflectUtil.logError(TAG, "set traffic class error: " + e.getMessage());
        }
    }

    protected int startListener(int requestThreadNum, int responseThreadNum) {
        // Returns 0 without changes if a listener already exists. Existing pools are reused, and
        // if native creation fails the pools stay allocated and the call returns -1.
        if (requestThreadNum <= 0 || responseThreadNum <= 0) {
            HwReflectUtil.logError(TAG, "invalid param");
            return -1;
        }

        if (nativeHandle != 0) {
            HwReflectUtil.logInfo(TAG, "listener already started");
            return 0;
        }

        if (requestPool == null) {
            requestPool = new ScheduledThreadPoolExecutor(requestThreadNum);
        }

        if (responsePool == null) {
            responsePool = new ScheduledThreadPoolExecutor(responseThreadNum);
        }

        // A zero handle signals failure; nativeHandle stays 0, so a later call tries again.
        nativeHandle = DataBusSessionNative.createListenerNative(this, null, 0);
        if (nativeHandle == 0) {
            HwReflectUtil.logError(TAG, "create listener failed");
            return -1;
        }
        return 0;
    }

    /**
     * Each step checks its own resource, so repeated calls do nothing. shutdownNow interrupts
     * running tasks and drops queued ones, including pending data events.
     */
    protected void stopListener() {
        if (nativeHandle != 0) {
            DataBusSessionNative.freeListenerNative(nativeHandle);
            nativeHandle = 0;
        }

        if (requestPool != null) {
            requestPool.shutdownNow();
            requestPool = null;
        }

        if (responsePool != null) {
            responsePool.shutdownNow();
            responsePool = null;
        }
    }
}
