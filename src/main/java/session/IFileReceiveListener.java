package session;

/**
 * Listener of files received over a sheer channel.
 */
public interface IFileReceiveListener {
}
