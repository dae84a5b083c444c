/*
 * Binder callback type; openSession callers must pass implementations extending its stub.
 */
package networkengine;

import android.os.Binder;
import android.os.IInterface;

public interface EngineCallback extends IInterface {
    abstract class EngineCallbackStub extends Binder implements EngineCallback {
    }
}
