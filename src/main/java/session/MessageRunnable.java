/*
 * Handler-thread task that passes one received byte array for a channel id to
 * SessionManager.onChannelDataAvailable and logs the returned code, which reaches no one else.
 */
package session;

import app.keys.HwReflectUtil;
import app.logging.LogMessages;

final class MessageRunnable implements Runnable {
    final long channelId;
    final byte[] bytes;

    MessageRunnable(long channelId, byte[] byteArray) {
        this.channelId = channelId;
        this.bytes = byteArray;
    }

    @Override
    public final void run() {
        int ret = SessionManager.getInstance().onChannelDataAvailable(channelId, bytes);
        HwReflectUtil.logDebug("NearbyInterface", LogMessages.concatWithInt("onMessageReceived ret: ", ret));
    }
}
