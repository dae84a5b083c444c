package com.hihonor.devicemanager.device;

import java.util.function.BiConsumer;

/**
 * Sets this node id on each DeviceServiceWatcher it receives. The key argument is ignored.
 */
public final class NodeIdBiConsumer implements BiConsumer {
    public final String nodeId;

    public NodeIdBiConsumer(String nodeId) {
        this.nodeId = nodeId;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object key, Object session) {
        ((DeviceServiceWatcher) session).setNodeId(this.nodeId);
    }
}
