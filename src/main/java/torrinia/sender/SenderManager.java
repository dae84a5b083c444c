/*
 * Accepts up to two TCP clients on one listening socket, binds each to a slot by the client's
 * remote port, and streams length-prefixed frames from that slot's queue to it. setClientConfig
 * fills the slot tables first, startServer binds an ephemeral port and runs an accept thread that
 * calls acceptOne repeatedly, and each accepted client gets a ClientChannel with a configured
 * socket. startAll then starts one send thread per connected channel. stopAll clears the shared
 * running and sending flags and closes the listening socket so both kinds of thread wind down.
 * Connection, failure and send-failure events go to the listener.
 */
package torrinia.sender;

import zenravik.util.CastUtils;
import zenravik.util.Logger;
import app.logging.LogMessages;
import torrinia.bitrate.MediaPacket;
import torrinia.bitrate.SenderQueue;
import torrinia.bitrate.SenderQueueConfig;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.IllegalBlockingModeException;

public final class SenderManager {
    private static final Logger LOG = Logger.getInstance();

    private ServerSocket serverSocket;

    /**
     * Accepted socket per slot, written when a client is taken and cleared again if its channel
     * could not be set up.
     */
    private final Socket[] clientSockets = {null, null};

    /**
     * Receives connection and failure events; acceptOne calls it without a null check, so a
     * manager that accepts clients needs a non-null listener.
     */
    private final TorriNiaSender.SenderListener listener;

    /**
     * Expected remote port for each slot; an incoming connection goes to the first slot whose
     * entry equals its remote port, so a slot left at 0 never matches an accepted client.
     */
    private final int[] clientPorts = {0, 0};

    /**
     * Live channel per slot, replaced when the same port connects again; slot 0 is labelled Video
     * and slot 1 Audio in the logs.
     */
    private final ClientChannel[] clientChannels = {null, null};

    private final SenderQueueConfig[] senderQueues = {null, null};

    /**
     * Volatile because the accept thread reads it while stopAll clears it from another thread.
     */
    private volatile boolean running = false;

    /**
     * One connected client: its socket, buffered stream, source queue and a sending flag that its
     * send thread polls.
     */
    private final class ClientChannel {
        private final SenderQueueConfig senderQueue;

        private final String label;

        /**
         * Volatile so a stopSending call from another thread is seen by the loop on its next
         * check.
         */
        private volatile boolean sending;

        private Socket socket;

        private BufferedOutputStream outputStream;

        private final int index;

        ClientChannel(SenderQueueConfig senderQueue, int clientIndex) {
            this.senderQueue = senderQueue;
            this.sending = false;
            this.index = clientIndex;
            this.label = (clientIndex == 0) ? "Video" : "Audio";
        }

        /**
         * The socket is stored before the try, so the channel holds it even on failure; if any
         * option call or getOutputStream throws, outputStream stays null, which acceptOne treats
         * as a failed setup. The send buffer is set to 512 KiB and the receive buffer to 1 MiB.
         */
        static void configure(ClientChannel channel, Socket newSocket) {
            channel.socket = newSocket;
            try {
                channel.socket.setSendBufferSize(512 * 1024);
                channel.socket.setReceiveBufferSize(1024 * 1024);
                LOG.info("TorriNia-M-TorriNiaSenderManager",
                        "TCP SendBufferSize is : " + channel.socket.getSendBufferSize());
                channel.socket.setTrafficClass(0xbc);
                channel.socket.setTcpNoDelay(true);
                channel.socket.setKeepAlive(true);
                channel.outputStream = new BufferedOutputStream(channel.socket.getOutputStream());
            } catch (IOException e) {
                LogMessages.errorIoException(e, new StringBuilder("ERROR : configure IOException : "),
                        LOG, "TorriNia-M-TorriNiaSenderManager");
            }
        }

        /**
         * Only clears the flag; the send thread sees it on its next pass and then closes the
         * channel's stream and socket itself.
         */
        static void stopSending(ClientChannel channel) {
            channel.sending = false;
        }

        /**
         * The flag is set before the thread starts so sendLoop does not exit on its first check.
         */
        static void startSending(final ClientChannel channel) {
            channel.sending = true;
            new Thread(() -> {
                sendLoop(channel);
            }).start();
        }

        /**
         * Each frame goes out as a 4-byte length from CastUtils.intToBytes followed by the
         * payload, flushed per frame, so a 1200-byte payload puts 1204 bytes on the wire. A null
         * packet skips straight to the next check of the flags. The loop ends when sending is
         * cleared or a write fails, and in both cases the stream and socket are closed afterwards.
         */
        public static void sendLoop(ClientChannel channel) {
            boolean running = true;
            while (running && channel.sending) {
                final String label = channel.label;
                final MediaPacket packet = ((SenderQueue) channel.senderQueue).takePacket();
                if (packet == null) {
                    continue;
                }

                byte[] payload = packet.getPayload();
                try {
                    int frameLength = payload.length;
                    LOG.debug("TorriNia-M-TorriNiaSenderManager", "[" + label
                            + "] TCP send frame, SequenceNumber = " + packet.getType()
                            + ", frameLength is : " + frameLength);
                    byte[] headLengthData = CastUtils.intToBytes(frameLength);
                    channel.outputStream.write(headLengthData);
                    channel.outputStream.write(payload);
                    channel.outputStream.flush();
                    LOG.debug("TorriNia-M-TorriNiaSenderManager", "[" + label
                            + "] TCP send frame done, frameLength is: " + frameLength);
                } catch (IOException e) {
                    LogMessages.errorIoException(e, new StringBuilder("ERROR : sendData IOException : "),
                            LOG, "TorriNia-M-TorriNiaSenderManager");
                    // Reaches the enclosing manager to report the failed slot index; running is
                    // cleared so no further writes are tried on the broken stream.
                    SenderManager outer = channel.getOuter();
                    if (outer.listener != null) {
                        outer.listener.onSendFailed(channel.index);
                    }
                    running = false;
                }
            }

            // done sending, clean up
            try {
                // Closing the buffered stream also closes the socket's stream, and the socket is
                // then closed on its own.
                if (channel.outputStream != null) {
                    channel.outputStream.close();
                }
                if (channel.socket != null) {
                    channel.socket.close();
                }
            } catch (IOException e) {
                LogMessages.errorIoException(e, new StringBuilder("ERROR : IOException : "),
                        LOG, "TorriNia-M-TorriNiaSenderManager");
            }
        }

        private SenderManager getOuter() {
            return SenderManager.this;
        }
    }

    public SenderManager(TorriNiaSender.SenderListener listener) {
        this.listener = listener;
    }

    /**
     * True only when the socket's remote address, as CastUtils.getRemoteIp reports it, equals the
     * expected sink address; a null remote address fails.
     */
    private static boolean judgeRemoteIp(String streamSinkIp, Socket socket) {
        LOG.error("TorriNia-M-TorriNiaSenderManager", "judgeRemoteIp in");
        String remoteIp = CastUtils.getRemoteIp(socket);
        if (remoteIp != null && remoteIp.equals(streamSinkIp)) {
            LOG.error("TorriNia-M-TorriNiaSenderManager", "judgeRemoteIp out, return true");
            return true;
        } else {
            LOG.error("TorriNia-M-TorriNiaSenderManager", "ERROR : judgeRemoteIp out, return false");
            return false;
        }
    }

    /**
     * index must be 0 or 1, the size of the slot arrays; call this before the matching client
     * connects, because acceptOne reads both values at accept time.
     */
    public final void setClientConfig(int index, int port, SenderQueueConfig queue) {
        clientPorts[index] = port;
        senderQueues[index] = queue;
    }

    /**
     * Binds to port 0 so the system picks a free port on ip, and returns it, or -1 if creating or
     * binding fails, in which case no accept thread starts. running is set first so the accept
     * loop passes its first check. Only connections from sinkIp are kept.
     */
    public final int startServer(String ip, String sinkIp) {
        running = true;
        final String remoteIp = sinkIp;
        int port = -1;

        try {
            serverSocket = new ServerSocket();
            serverSocket.bind(new InetSocketAddress(ip, 0));
            port = serverSocket.getLocalPort();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            closeServerSocket("ERROR : startServer IOException : ");
            return port;
        }

        new Thread() {
            @Override
            public final void run() {
                // running is checked only between accepts. stopAll also closes the server socket,
                // so a pending accept fails at once and the loop ends.
                while (running) {
                    acceptOne(SenderManager.this, remoteIp);
                }
                closeServerSocket("ERROR : stop IOException : ");
            }
        }.start();

        return port;
    }

    /**
     * Starts a send thread for each slot that already has a channel; clients that connect later
     * are not started by this call.
     */
    public final void startAll() {
        for (ClientChannel clientChannel : clientChannels) {
            if (clientChannel != null) {
                ClientChannel.startSending(clientChannel);
            }
        }
    }

    /**
     * Closing the listening socket makes a blocked accept throw, and because running is already
     * false acceptOne does not report that as a failure.
     */
    public final void stopAll() {
        running = false;
        closeServerSocket("ERROR : stop IOException : ");
        for (ClientChannel clientChannel : clientChannels) {
            if (clientChannel != null) {
                ClientChannel.stopSending(clientChannel);
            }
        }
    }

    /**
     * May run twice, from stopAll and from the end of the accept thread; closing an already closed
     * ServerSocket has no effect.
     */
    private void closeServerSocket(String logPrefix) {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                LogMessages.errorIoException(e, new StringBuilder(logPrefix),
                        LOG, "TorriNia-M-TorriNiaSenderManager");
            }
        }
    }

    /**
     * Handles one incoming connection: waits in accept, checks the sender address, then matches
     * the remote port to a slot. With clientPorts {5000, 5002}, a client from port 5002 lands in
     * slot 1 and onConnected(1) fires, while a client from port 6000 matches no slot and is closed
     * with no callback.
     */
    static void acceptOne(SenderManager manager, String sinkIp) {
        final int[] clientPorts = manager.clientPorts;
        ServerSocket server = manager.serverSocket;
        TorriNiaSender.SenderListener listener = manager.listener;

        try {
            server.getLocalPort();
            listener.onAccepting();
            Socket socket = server.accept();
            if (SenderManager.judgeRemoteIp(sinkIp, socket)) {
                boolean found = false;
                int index;
                for (index = 0; index < clientPorts.length; index++) {
                    if (socket.getPort() == clientPorts[index]) {
                        // A reconnect on the same port replaces the old channel: a sending one is
                        // told to stop and closes its own socket, an idle one has its socket
                        // closed here.
                        ClientChannel previous = manager.clientChannels[index];
                        if (previous != null) {
                            if (previous.sending) {
                                ClientChannel.stopSending(previous);
                            } else if (previous.socket != null) {
                                previous.socket.close();
                            }
                        }
                        manager.clientSockets[index] = socket;
                        manager.clientChannels[index] =
                                manager.new ClientChannel(manager.senderQueues[index], index);
                        SenderManager.ClientChannel.configure(manager.clientChannels[index], socket);
                        // configure leaves outputStream null on failure, so that is the test for a
                        // usable channel; a failed slot is emptied and the socket is closed below.
                        found = manager.clientChannels[index].outputStream != null;
                        if (!found) {
                            manager.clientChannels[index] = null;
                            manager.clientSockets[index] = null;
                        }
                        break;
                    }
                }

                if (found) {
                    LOG.info("TorriNia-M-TorriNiaSenderManager", "ServerSocket accept client");
                    listener.onConnected(index);
                } else {
                    socket.close();
                }
            } else {
                LOG.error("TorriNia-M-TorriNiaSenderManager",
                        "ERROR : ServerSocket.accept, but judgeRemoteIp return false!");
                // A wrong-address connection is reported as onFailed(0) whatever slot its port
                // would have matched.
                listener.onFailed(0);
                socket.close();
            }
        } catch ( IOException | SecurityException
                | IllegalArgumentException | IllegalBlockingModeException e ) {
            LOG.error("TorriNia-M-TorriNiaSenderManager", "ERROR : setupInSource IOException : " + e.toString());
            // Failures caused by stopAll closing the socket are not reported, since running is
            // already false by then.
            if (manager.running) {
                listener.onFailed(0);
            }
        }
    }
}
