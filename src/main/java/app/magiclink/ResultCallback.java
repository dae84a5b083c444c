package app.magiclink;

/**
 * A generic service result callback.
 */
public interface ResultCallback {
    /**
     * when operation is performed.
     *
     * @param operationId operation id
     * @param code        the result code
     * @param result      the result description
     */
    void onResult(int operationId, int code, String result);
}
