package tv.listener;

/**
 * A listener registered with TvEventManager for one message id; notified when the TV service
 * sends that message.
 */
public interface BitrateListener {
    void onNotify();
}
