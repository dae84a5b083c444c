/*
 * Runs MagicLinkSession work on the looper given at construction. Each message is logged by name
 * and then dispatched on message.what. Received frames, outgoing frames and outgoing video packets
 * go to the session's put methods. Status bundles are unpacked and passed to the session's manager
 * through onLinkStatusChange.
 */
package app.magiclink;

import torrinia.bitrate.MediaPacket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MagicLinkSessionHandler extends Handler
{
    final MagicLinkSession session;
    
    MagicLinkSessionHandler(final MagicLinkSession session, final Looper looper) {
        super(looper);
        this.session = session;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        // This first switch only picks a readable name for the log line. The second switch does
        // the work.
        final int what = message.what;
        final MagicLinkSession session = this.session;
        String messageName = null;
        switch (what) {
            default: {
                messageName = "UNKNOWN MESSAGE.";
                break;
            }
            case 0: {
                messageName = "MESSAGE_PUT_FRAME";
                break;
            }
            case 1: {
                messageName = "MESSAGE_SEND_FRAME";
                break;
            }
            case 2: {
                messageName = "MESSAGE_MAGICLINK_STAT";
                break;
            }
            case 3: {
                messageName = "MESSAGE_SEND_VIDEO";
                break;
            }
        }
        MagicLinkSession.LOG.info("TorriNia-MgcLkSession", "msg.what = " + messageName);
        switch (message.what) {
            default: {
                MagicLinkSession.LOG.warn("TorriNia-MgcLkSession", "Unknown message");
                break;
            }
            case 0: {
                // The Frame carries its timestamp and data, which are handed to the session as two
                // separate values.
                final MagicLinkListener.Frame receivedFrame = (MagicLinkListener.Frame)message.obj;
                session.putReceiveFrame(receivedFrame.timestamp, receivedFrame.data);
                break;
            }
            case 1: {
                // arg1 is narrowed to a byte, so only its low eight bits reach putSendFrame.
                session.putSendFrame((byte[])message.obj, (byte)message.arg1);
                break;
            }
            case 2: {
                // instanceof is false for null, so a message with no object is rejected here too.
                if (!(message.obj instanceof Bundle)) {
                    MagicLinkSession.LOG.warn("TorriNia-MgcLkSession", "msg object invalid");
                    return;
                }
                final Bundle bundle = (Bundle)message.obj;
                if (bundle == null) {
                    MagicLinkSession.LOG.warn("TorriNia-MgcLkSession", "msg bundle is null");
                    return;
                }
                // With no manager attached, the status message is dropped without a log line.
                if (session.manager == null) {
                    break;
                }
                // The four values are read under fixed keys. A missing int key reads as 0 and a
                // missing string reads as null.
                final int eventType = bundle.getInt("EVENT_TYPE");
                final int statusCode = bundle.getInt("STATUS_CODE");
                final String sessionName = bundle.getString("SESSION_NAME");
                final int statusInfo = bundle.getInt("STATUS_INFO");
                session.manager.onLinkStatusChange(eventType, statusCode, statusInfo, sessionName);
                break;
            }
            case 3: {
                session.putSendVideo((MediaPacket)message.obj);
                break;
            }
        }
    }
}
