/*
 * Callback contract delivering coded JSON data or coded error messages.
 */
package connection;

import org.json.JSONObject;

public interface ConnectionListener {
    void onData(int code, JSONObject data);

    void onError(int code, String message);
}
