package com.hihonor.android.zenravik.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import app.player.bridge.PlayerManager;
import playback.PlayerManagerService;

/**
 * What the device picker needs from the service binder in the same process: the source manager,
 * its own subscription, and the service's WLAN dialog (messages 5 and 6 of PlayerService).
 */
public class ProjectionService extends PlayerManagerService {
    public ProjectionService(Context context, PlayerManager playerManager, Handler serviceHandler) {
        super(context, playerManager, serviceHandler);
    }

    public PlayerSourceManager getSourceManager() {
        return playerManager.getPlayer();
    }

    public void registerCaller(int pid, String serverType) throws RemoteException {
        setSessionName(pid, serverType);
    }

    /** Asks the service to show the turn-on-WLAN dialog, which reconnects this address after. */
    public void handleNetworkDisabled(String reconnectAddress) {
        Message message = serviceHandler.obtainMessage(5);
        Bundle data = new Bundle();
        data.putString("reconDevAddress", reconnectAddress);
        message.setData(data);
        serviceHandler.sendMessage(message);
    }

    public void closeDialog() {
        serviceHandler.sendEmptyMessage(6);
    }
}
