/*
 * A Runnable that carries one deferred call and its argument, selected by kind. Kind 0 passes a
 * ConnectionHistoryRecord to DataBaseManager.updateConnectionRecord, and every other kind passes a
 * Map to MiraCastEngine.recordHwIE. target and payload must have the types the kind expects, or
 * the casts in run throw ClassCastException.
 */
package app.database;

import java.util.Map;

import com.hihonor.android.zenravik.miracast.MiraCastEngine;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object target;

    public DispatchTask(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DataBaseManager dataBaseManager = (DataBaseManager) this.target;
                ConnectionHistoryRecord entry = (ConnectionHistoryRecord) this.payload;
                DataBaseManager.updateConnectionRecord(dataBaseManager, entry);
                break;
            }
            default: {
                MiraCastEngine miraCastEngine = (MiraCastEngine) this.target;
                Map map = (Map) this.payload;
                MiraCastEngine.recordHwIE(miraCastEngine, map);
                break;
            }
        }
    }
}
