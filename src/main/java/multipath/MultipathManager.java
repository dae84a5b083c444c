package multipath;

import android.util.Log;


/**
 * multipath manager
 */
public final class MultipathManager {
    /**
     * Set only by the constructor, which first runs on getInstance(). Until then every static
     * method returns -1.
     */
    private static app.multipath.MultipathManager engine;

    MultipathManager() {
        engine = app.multipath.MultipathManager.create();
    }

    /**
     * Disables the multipath policy.
     *
     * @return -2 if the JSON parameter is null, -1 if the engine is missing, else the engine's result
     */
    public static int disableMultipathPolicy(String srcNetInfo, String dstNetInfo) {
        // Only dstNetInfo is checked, and this check runs before the engine check, so -2 wins over
        // -1.
        if (dstNetInfo == null) {
            Log.e("HiMPEngineManager", "disableMultipathPolicy: JsonParam is null.");
            return -2;
        }

        if (engine == null) {
            Log.e("HiMPEngineManager", "mHiMPEngineManagerMP is null.");
            return -1;
        }

        // The engine instance only gates the call; the static engine method does the work.
        return app.multipath.MultipathManager.disableMultipathPolicy(srcNetInfo, dstNetInfo);
    }

    /**
     * Enables the multipath policy.
     *
     * @return -1 if the engine is missing, else the engine's result
     */
    public static int setMultipathParams(String networkInfo, String activeInfo, String passiveInfo) {
        if (engine == null) {
            Log.e("HiMPEngineManager", "mHiMPEngineManagerMP is null.");
            return -1;
        }

        // The fourth argument is always null.
        return app.multipath.MultipathManager.enableMultipathPolicy(networkInfo, activeInfo, passiveInfo, null);
    }

    /**
     * The holder class creates INSTANCE once, on first access, under class initialisation locking.
     */
    public static synchronized MultipathManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static int getMultipathState(String param) {
        if (engine == null) {
            Log.e("HiMPEngineManager", "mHiMPEngineManagerMP is null.");
            return -1;
        }

        return app.multipath.MultipathManager.getMultipathSupported(param);
    }

    private static final class InstanceHolder {
        private static final MultipathManager INSTANCE = new MultipathManager();
    }
}
