/*
 * Callbacks through which SenderQueue reports an empty queue or a congestion level with the queue
 * size.
 */
package torrinia.bitrate;

public interface SenderQueueListener
{
    void onError(final String p0);
    
    void onEmptyQueue();
    
    void onCongestionLevel(final int p0, final int p1);
}
