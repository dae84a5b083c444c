/*
 * Constants for SenderQueue: the time unit of its empty-event offers and whether congestion drops
 * frames, read once from a system setting.
 */
package torrinia.bitrate;

import app.keys.HwReflectUtil;

import java.util.concurrent.TimeUnit;

public interface SenderQueueConfig
{
    public static final TimeUnit offerTimeUnit = TimeUnit.MILLISECONDS;
    public static final boolean dropFrameEnabled = HwReflectUtil.getSystemBoolean("debug.torrinia.dropFrame", true);
}
