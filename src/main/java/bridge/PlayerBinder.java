package bridge;

import android.content.Context;
import android.os.Handler;

import app.player.bridge.PlayerManager;
import com.hihonor.android.zenravik.player.ProjectionService;

/**
 * The binder PlayerService returns from onBind: AIDL clients reach it through the stub, the
 * device picker in this process as a ProjectionService.
 */
public class PlayerBinder extends ProjectionService {
    public PlayerBinder(Context context, PlayerManager playerManager, Handler serviceHandler) {
        super(context, playerManager, serviceHandler);
    }
}
