package session;

/**
 * Listener of files sent over a sheer channel.
 */
public interface IFileSendListener {
}
