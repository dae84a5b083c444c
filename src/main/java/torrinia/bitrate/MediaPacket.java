/*
 * Holds one media payload with its timestamps, type and frame flags; only the payload can be
 * replaced after construction.
 */
package torrinia.bitrate;

/**
 * Packet payload with its attributes.
 */
public final class MediaPacket {
    private final int size;
    private boolean lastFragment;
    private boolean discardable;
    private int type;
    private long receiveTime;
    private byte[] payload;
    private long timestamp;
    private long pts;
    private long duration;
    private long dts;
    private boolean keyFrame;

    /**
     * Reads payload.length, so a null payload throws NullPointerException; the array reference is
     * stored as given.
     */
    public MediaPacket(byte[] payload, int type, boolean keyFrame, boolean lastFragment,
             boolean discardable, long pts, long dts, long duration, long timestamp, long receiveTime) {
        this.payload = payload;
        this.size = payload.length;
        this.type = type;
        this.keyFrame = keyFrame;
        this.lastFragment = lastFragment;
        this.discardable = discardable;
        this.pts = pts;
        this.dts = dts;
        this.duration = duration;
        this.timestamp = timestamp;
        this.receiveTime = receiveTime;
    }

    public final int getType() {
        return type;
    }

    public final long getPts() {
        return pts;
    }

    /**
     * size keeps the original length, so getSize does not follow a replaced payload.
     */
    public final void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public final boolean isLastFragment() {
        return lastFragment;
    }

    public final boolean isKeyFrame() {
        return keyFrame;
    }

    public final long getReceiveTime() {
        return receiveTime;
    }

    public final byte[] getPayload() {
        return payload;
    }

    public final boolean isDiscardable() {
        return discardable;
    }

    public final int getSize() {
        return size;
    }

    public final long getDuration() {
        return duration;
    }

    public final long getDts() {
        return dts;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
