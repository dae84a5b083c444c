// Stand-in for the data-bus JNI library (libdatabus session natives): the epoll listener that watches the
// descriptors of direct channels, and the reads and writes on those descriptors. It keeps each listener's
// triggers by descriptor. The stand-in data bus (DdmpDataBusServiceStandIn) hands out proxy channels only,
// never a descriptor, so no descriptor reaches the read and write calls: they fail as on a closed one.
package com.hihonor.hwddmp.servicebus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class DataBusSessionNative {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    /** Trigger mode of each watched descriptor, by listener handle. */
    private static final Map<Long, Map<Integer, Integer>> TRIGGERS = new ConcurrentHashMap<>();

    private DataBusSessionNative() {
    }

    static long createListenerNative(BaseListener listener, Object attr, int flags) {
        long handle = NEXT_HANDLE.getAndIncrement();
        TRIGGERS.put(handle, new ConcurrentHashMap<>());
        return handle;
    }

    static void freeListenerNative(long handle) {
        TRIGGERS.remove(handle);
    }

    static int addTriggerNative(long handle, int fd, int mode) {
        Map<Integer, Integer> triggers = TRIGGERS.get(handle);
        if (triggers == null || triggers.putIfAbsent(fd, mode) != null) {
            return -1;
        }
        return 0;
    }

    static int modTriggerNative(long handle, int fd, int mode) {
        Map<Integer, Integer> triggers = TRIGGERS.get(handle);
        return triggers != null && triggers.replace(fd, mode) != null ? 0 : -1;
    }

    static int delTriggerNative(long handle, int fd) {
        Map<Integer, Integer> triggers = TRIGGERS.get(handle);
        return triggers != null && triggers.remove(fd) != null ? 0 : -1;
    }

    static long recvDataNative(int fd, byte[] buffer, int offset, int maxSize, int flags) {
        return -1;
    }

    static long sendDataNative(int fd, byte[] buffer, int offset, int length, int flags) {
        return -1;
    }
}
