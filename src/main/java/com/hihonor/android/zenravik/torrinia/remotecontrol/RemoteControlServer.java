package com.hihonor.android.zenravik.torrinia.remotecontrol;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import app.flags.StreamParams;
import app.keys.HwReflectUtil;
import app.logging.LogMessages;
import app.magiclink.MagicLinkManager;
import app.magiclink.MagicLinkSession;

import cast.CastMediaFormats;

import com.hihonor.android.zenravik.api.RemoteCtrlEventProcessor;
import com.hihonor.android.zenravik.torrinia.TorriNiaSession;

import device.TorriNiaDevice;

import multipath.FrameInfo;

import torrinia.multipath.CrashHandler;
import torrinia.multipath.StateListener;
import torrinia.netsession.NetSessionImpl;

import zenravik.util.CastUtils;
import zenravik.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The remote-input (UIBC) server the session opens for the sink at SETUP. The sink connects to the
 * returned port; input events it sends are handed to the registered RemoteCtrlEventProcessor, and
 * the phone's own remote input and its display info (FrameInfo, resize) go the other way.
 * Framing and encryption are the session's: a 4-byte big-endian length, then the body encrypted
 * with the device payload and the negotiated media cipher. A body is an int type, an int length and
 * that many bytes; display info travels as type -1 (FrameInfo JSON) and a resize as type -2
 * ("width,height"). StateListener: onStop = connected, onStart = failed, onReset = disconnected.
 * In MagicLink mode no socket is opened: the same packets go over the session's REMOTE MagicLink
 * session, each one frame, in clear as the RTSP session's are.
 */
public final class RemoteControlServer {
    private static final String TAG = "TorriNia-RemoteControl";

    private static final int TYPE_FRAME_INFO = -1;

    private static final int TYPE_RESIZE = -2;

    private static final int HEADER_SIZE = 8;

    private static final int MAX_FRAME_SIZE = 65000;

    /** The port told for the REMOTE MagicLink session, as NetSessionImpl tells it for its own. */
    private static final int MAGIC_PORT = 99999;

    static Logger logger = Logger.getInstance();

    private static RemoteControlServer current;

    MagicLinkManager magicLinkManager;

    private final Context context;

    private final StateListener listener;

    private ServerSocket serverSocket;

    private Socket client;

    private BufferedOutputStream outputStream;

    private ExecutorService sendExecutor;

    private RemoteCtrlEventProcessor processor;

    private String processorTag;

    private byte[] cipherKey;

    private int cipherType;

    private volatile boolean running;

    private volatile boolean connected;

    public RemoteControlServer(Context context, StateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Called by CrashHandler when a remote-control thread dies: the open server is closed and the
     * session is told the link is gone.
     */
    public static void onUncaughtException() {
        RemoteControlServer server;
        synchronized (RemoteControlServer.class) {
            server = current;
        }
        logger.error(TAG, "uncaught exception in remote control");
        if (server != null && server.running) {
            server.stop();
            server.listener.onReset();
        }
    }

    /**
     * Fills the local UIBC capabilities offered in M3: generic input (isPaused, getStreams) and
     * HIDC (isSecure, getOutputs).
     */
    public final void setParamInfo(StreamParams params) {
        params.setUibcEnabled(true);
        params.setPaused(true);
        params.setSecure(true);
        params.getStreams().clear();
        params.getStreams().addAll(Arrays.asList("Keyboard", "Mouse", "SingleTouch", "MultiTouch"));
        params.getOutputs().clear();
        params.getOutputs().addAll(Arrays.asList("Keyboard/USB", "Mouse/USB"));
    }

    /**
     * Opens the server on the device's local address, or the REMOTE MagicLink session in MagicLink
     * mode, when UIBC was negotiated.
     *
     * @return the TCP port the sink is to connect to (99999 for the MagicLink session), or -1 when
     *     remote control is not used
     */
    public final int start(CastMediaFormats formats, TorriNiaDevice device, StreamParams params) {
        if (params == null || !params.isUibcEnabled() || device == null) {
            logger.info(TAG, "remote control not negotiated, not started");
            return -1;
        }
        stop();
        this.cipherKey = device.getPayload() == null ? null : device.getPayload().clone();
        this.cipherType = params.getMediaAlgorithmId();
        this.magicLinkManager = MagicLinkManager.getInstance();
        final String remoteIp = device.getSerial();
        final boolean magic = TorriNiaSession.isMagic;
        try {
            if (!magic) {
                serverSocket = new ServerSocket();
                serverSocket.bind(new InetSocketAddress(device.getModel(), 0));
            }
        } catch (IOException e) {
            LogMessages.errorIoException(e, new StringBuilder("start"), logger, TAG);
            stop();
            return -1;
        }
        running = true;
        sendExecutor = Executors.newSingleThreadExecutor();
        synchronized (RemoteControlServer.class) {
            current = this;
        }
        int port = magic ? MAGIC_PORT : serverSocket.getLocalPort();
        Thread receiver = new Thread(() -> {
            if (magic) {
                connectAndReceive();
            } else {
                acceptAndReceive(remoteIp);
            }
        }, "TorriNia-RC");
        receiver.setUncaughtExceptionHandler(new CrashHandler());
        receiver.start();
        LogMessages.infoConcatInt("remote control server port ", port, logger, TAG);
        return port;
    }

    private void acceptAndReceive(String remoteIp) {
        InputStream input;
        try {
            Socket socket = serverSocket.accept();
            if (!socket.getInetAddress().getHostAddress().equalsIgnoreCase(remoteIp)) {
                logger.error(TAG, "accept result is not expected remote peer");
                socket.close();
                stop();
                listener.onStart();
                return;
            }
            socket.setTcpNoDelay(true);
            client = socket;
            outputStream = new BufferedOutputStream(socket.getOutputStream());
            input = new BufferedInputStream(socket.getInputStream());
        } catch (IOException e) {
            if (running) {
                logger.error(TAG, "accept failed");
                stop();
                listener.onStart();
            }
            return;
        }
        connected = true;
        listener.onStop();
        receive(input);
        onReceiveEnd();
    }

    /**
     * The REMOTE MagicLink session, connected as the session's other MagicLink sessions are: -2
     * (not opened this time) ends here untold. Each frame the sink sends holds one packet.
     */
    private void connectAndReceive() {
        String sessionName = MagicLinkManager.remoteSessionName;
        int ret = magicLinkManager.connect(sessionName, sessionName, TorriNiaSession.lastMagicDeviceId);
        if (ret == -2) {
            logger.error(TAG, "remote session is not opened in this time");
            return;
        }
        if (ret != 0) {
            logger.error(TAG, "remote session connect failed");
            stop();
            listener.onStart();
            return;
        }
        connected = true;
        listener.onStop();
        while (running) {
            MagicLinkSession.MagicLinkDataFrame frame = magicLinkManager.onRemoteControl(sessionName);
            // The session's end marker, or a frame that is not one whole packet, ends the read.
            if (frame == null || frame.data == null || frame.data.length <= 4
                    || NetSessionImpl.bytesToInt(frame.data) != frame.data.length - 4
                    || !handlePacket(Arrays.copyOfRange(frame.data, 4, frame.data.length))) {
                break;
            }
        }
        onReceiveEnd();
    }

    private void onReceiveEnd() {
        if (running) {
            logger.info(TAG, "peer closed remote control");
            stop();
            listener.onReset();
        }
    }

    private void receive(InputStream input) {
        byte[] lengthBuff = new byte[4];
        while (running) {
            if (!readFully(input, lengthBuff)) {
                return;
            }
            int length = NetSessionImpl.bytesToInt(lengthBuff);
            if (length <= 0 || length > MAX_FRAME_SIZE) {
                logger.error(TAG, "invalid frame length " + length);
                return;
            }
            byte[] frame = new byte[length];
            if (!readFully(input, frame) || !handlePacket(frame)) {
                return;
            }
        }
    }

    /** Decrypts one packet's frame and hands its event on; false when it is not a valid packet. */
    private boolean handlePacket(byte[] frame) {
        byte[] body = isEncrypted() ? HwReflectUtil.decryptAes(cipherType, frame, cipherKey) : frame;
        if (body == null || body.length < HEADER_SIZE) {
            logger.error(TAG, "invalid remote control packet");
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(body);
        int type = buffer.getInt();
        int size = buffer.getInt();
        if (size < 0 || size > buffer.remaining()) {
            logger.error(TAG, "invalid remote control payload size " + size);
            return false;
        }
        byte[] data = new byte[size];
        buffer.get(data);
        dispatch(type, data);
        return true;
    }

    private boolean readFully(InputStream input, byte[] buffer) {
        int pos = 0;
        try {
            while (pos < buffer.length) {
                int ret = input.read(buffer, pos, buffer.length - pos);
                if (ret < 0) {
                    return false;
                }
                pos += ret;
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    private void dispatch(int type, byte[] data) {
        RemoteCtrlEventProcessor eventProcessor = processor;
        if (eventProcessor == null) {
            logger.warn(TAG, "no remote control event processor, event dropped");
            return;
        }
        try {
            if (TextUtils.isEmpty(processorTag)) {
                eventProcessor.sendControlData(type, data);
            } else {
                eventProcessor.sendControlDataWithTag(type, data, processorTag);
            }
        } catch (RemoteException e) {
            logger.error(TAG, "remote control event processor gone");
        }
    }

    private boolean isEncrypted() {
        return cipherType > 0 && cipherKey != null && cipherKey.length > 0 && !TorriNiaSession.isMagic;
    }

    /**
     * Queues one packet to the sink on the sender thread.
     *
     * @return 0 when queued, -1 when no sink is connected or the packet cannot be built
     */
    private int sendPacket(int type, byte[] data, int size) {
        ExecutorService executor = sendExecutor;
        BufferedOutputStream stream = outputStream;
        if (!running || !connected || executor == null || size < 0 || (data == null ? 0 : data.length) < size) {
            logger.error(TAG, "sendPacket: remote control not connected or bad size");
            return -1;
        }
        ByteBuffer body = ByteBuffer.allocate(HEADER_SIZE + size);
        body.putInt(type).putInt(size);
        if (size > 0) {
            body.put(data, 0, size);
        }
        byte[] payload = isEncrypted() ? HwReflectUtil.encryptAes(cipherType, body.array(), cipherKey) : body.array();
        if (payload == null || payload.length == 0) {
            logger.error(TAG, "sendPacket: encrypt failed");
            return -1;
        }
        byte[] packet = new byte[4 + payload.length];
        System.arraycopy(CastUtils.intToBytes(payload.length), 0, packet, 0, 4);
        System.arraycopy(payload, 0, packet, 4, payload.length);
        executor.execute(new RemoteControlSendTask(this, packet, stream));
        return 0;
    }

    public final int sendRemoteInput(int type, int size, byte[] data) {
        return sendPacket(type, data, size);
    }

    public final void setRemoteControlConfig(RemoteCtrlEventProcessor processor, String tag) {
        this.processor = processor;
        this.processorTag = tag;
    }

    public final void onFrameReady(FrameInfo frame) {
        sendFrameInfo(frame);
    }

    public final void onOutputBuffer(FrameInfo frame) {
        sendFrameInfo(frame);
    }

    private void sendFrameInfo(FrameInfo frame) {
        if (frame != null && connected) {
            byte[] json = frame.toJson().getBytes(StandardCharsets.UTF_8);
            sendPacket(TYPE_FRAME_INFO, json, json.length);
        }
    }

    public final void onResize(int width, int height) {
        if (connected) {
            byte[] size = (width + "," + height).getBytes(StandardCharsets.UTF_8);
            sendPacket(TYPE_RESIZE, size, size.length);
        }
    }

    public final void stop() {
        running = false;
        connected = false;
        try {
            if (client != null) {
                client.close();
            }
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            LogMessages.errorIoException(e, new StringBuilder("stop"), logger, TAG);
        }
        client = null;
        serverSocket = null;
        outputStream = null;
        if (sendExecutor != null) {
            sendExecutor.shutdown();
            sendExecutor = null;
        }
        if (cipherKey != null) {
            Arrays.fill(cipherKey, (byte) 0);
        }
        synchronized (RemoteControlServer.class) {
            if (current == this) {
                current = null;
            }
        }
    }
}
