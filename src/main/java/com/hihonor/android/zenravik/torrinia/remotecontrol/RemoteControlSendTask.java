/*
 * Runnable that sends one prebuilt packet to the remote-control peer when it runs, so a caller can
 * hand the send off to another thread. TorriNiaSession.isMagic is read when run executes, not when
 * the task is built, and it picks between the server's magic link manager and the buffered socket
 * stream passed to the constructor. An IOException from the stream is logged and not rethrown, so
 * a failed send just ends the task.
 */
package com.hihonor.android.zenravik.torrinia.remotecontrol;

import app.magiclink.MagicLinkManager;

import app.logging.LogMessages;

import com.hihonor.android.zenravik.torrinia.TorriNiaSession;

import java.io.BufferedOutputStream;
import java.io.IOException;

final class RemoteControlSendTask implements Runnable {
    final RemoteControlServer server;

    final byte[] data;

    final BufferedOutputStream stream;

    RemoteControlSendTask(RemoteControlServer server, byte[] data, BufferedOutputStream stream) {
        this.server = server;
        this.data = data;
        this.stream = stream;
    }

    @Override
    public final void run() {
        BufferedOutputStream outputStream = this.stream;
        RemoteControlServer.logger.verbose("TorriNia-RemoteControl", "sendPacket send msg in.");
        try {
            boolean magic = TorriNiaSession.isMagic;
            byte[] packet = this.data;
            // Magic sessions go over the magic link, others over the socket stream.
            if (magic) {
                RemoteControlServer.logger.verbose("TorriNia-RemoteControl", "RemoteControlServer sendPacket magic.");
                this.server.magicLinkManager.sendDataSingle(MagicLinkManager.remoteSessionName, packet);
            } else {
                RemoteControlServer.logger.verbose("TorriNia-RemoteControl", "RemoteControlServer sendPacket original.");
                outputStream.write(packet, 0, packet.length);
                // Flushing pushes the packet out of the buffer at once instead of leaving it until
                // later writes fill the buffer.
                outputStream.flush();
            }
        } catch (IOException e) {
            LogMessages.errorIoException(e, new StringBuilder("sendPacket"), RemoteControlServer.logger, "TorriNia-RemoteControl");
        }
    }
}
