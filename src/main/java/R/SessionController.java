/*
 * Declares the calls a session controller must accept: pause, reset, addressing, enabling, mode,
 * path add, remove and lookup by stream parameters, and error reports.
 */
package R;

import app.flags.StreamParams;

public interface SessionController {
    boolean pause();
    void reset();
    void setAddress(String appId, String remoteAddr);
    void setEnabled(boolean enabled);
    void setMode(int mode);
    void addPath(StreamParams streamParams, int averageDelay);
    boolean removePath(StreamParams streamParams, int line);
    boolean containsPath(StreamParams streamParams, int line);
    void notifyError(int line, int channelId, String message);
}
