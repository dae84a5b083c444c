/*
 * Lazily creates one shared SingletonHolder with double-checked locking, and the volatile field
 * lets other threads see the fully built object.
 */
package tv.client;

public final class SingletonHolder {
    private static volatile SingletonHolder instance;

    private SingletonHolder() {
    }

    public static SingletonHolder getInstance() {
        if (instance == null) {
            synchronized (SingletonHolder.class) {
                if (instance == null) {
                    instance = new SingletonHolder();

                }
            }
        }
        return instance;
    }
}
