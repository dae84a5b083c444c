/*
 * Declares callbacks a sender uses to report start, events, messages, errors and toggles, and to
 * read state, count and status.
 */
package torrinia.bitrate;

public interface SenderCallback {
    void onStart();

    int getState();

    void startSend(int code);

    int getCount();

    void onEvent(int code, String message);

    void onMessage(String message);

    int getStatus();

    void onError(int code, String message);

    void onChanged(String name, boolean enabled);
}
