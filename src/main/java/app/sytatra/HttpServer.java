/*
 * Runs a small local HTTP server. start binds a ServerSocket on a system-chosen port at the given
 * host with backlog 8, starts an accept thread and waits on a latch until that thread runs. Each
 * accepted socket goes to an 8-thread pool, where handleConnection reads the request head, parses
 * it into an HttpFileRequest and hands it to LocalUrlConverter.serveRequest. The host given to the
 * constructor must be a SytaTraHost, because handleConnection casts to that type to reach the
 * converter. stop shuts the pool, interrupts the accept thread and closes the server socket.
 */
package app.sytatra;

import zenravik.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpServer {
    private static Logger logger = Logger.getInstance();
    private ExecutorService executor;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private ServerHost host;

    /**
     * Declares no members. handleConnection casts the host to SytaTraHost.
     */
    public interface ServerHost {
    }

    HttpServer(SytaTraHost host) {
        this.host = host;
        executor = Executors.newFixedThreadPool(8);
    }

    /**
     * Reads 1024-byte chunks until the accumulated text contains a blank line ("\r\n\r\n") or the
     * stream ends. Any request body is ignored. The whole buffer is decoded again after every
     * chunk.
     */
    static void handleConnection(HttpServer server, Socket clientLocalSocket) {
        int port = clientLocalSocket.getPort();

        try (OutputStream outputStream = clientLocalSocket.getOutputStream()) {
            InputStream inputStream = clientLocalSocket.getInputStream();
            ByteArrayOutputStream requestBytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int readLen;
            while ((readLen = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                requestBytes.write(buffer, 0, readLen);
                if (new String(requestBytes.toByteArray(), StandardCharsets.UTF_8).contains("\r\n\r\n")) {
                    break;
                }
            }
            // A peer that closes without sending anything ends up here and is logged as an IO
            // failure.
            if (requestBytes.size() == 0) {
                throw new IOException("read fail");
            }

            String rawRequest = new String(requestBytes.toByteArray(), StandardCharsets.UTF_8);
            HttpFileRequest fileRequest = new HttpFileRequest(rawRequest, port);
            LocalUrlConverter.serveRequest(((SytaTraHost) server.host).server, outputStream,
                    fileRequest);
        } catch (IllegalArgumentException e) {
            logger.error("TorriNia-SytaTra", "illegal http request");
        } catch (IOException e) {
            logger.error("TorriNia-SytaTra", "io exception");
        } finally {
            // Whether serving succeeded or failed, the client socket is shut down and closed.
            closeSocket(clientLocalSocket);
        }
    }

    private static void closeSocket(Socket socket) {
        try {
            // Each direction is checked first, so an already shut side does not raise another
            // exception.
            if (!socket.isInputShutdown()) {
                socket.shutdownInput();
            }

            if (!socket.isOutputShutdown()) {
                socket.shutdownOutput();
            }

            if (!socket.isClosed()) {
                socket.close();
            }
        } catch (SocketException e) {
            logger.error("TorriNia-SytaTra", "socket error when close local socket:" + socket);
        } catch (IOException e) {
            logger.error("TorriNia-SytaTra", "IO error when close local socket:" + socket);
        }
    }

    private final class ClientRunnable implements Runnable {
        private final Socket clientSocket;

        ClientRunnable(Socket clientSocket) {
            this.clientSocket = clientSocket;
        }

        @Override
        public final void run() {
            handleConnection(HttpServer.this, clientSocket);
        }
    }

    /**
     * Counts down before entering the loop, so start returns once this thread is running. The loop
     * ends only when the thread's interrupt flag is set. In stop, closing the server socket makes
     * a blocked accept throw, and the interrupt set just before then ends the loop.
     */
    private final class AcceptRunnable implements Runnable {
        private final CountDownLatch startLatch;

        AcceptRunnable(CountDownLatch startLatch) {
            this.startLatch = startLatch;
        }

        @Override
        public final void run() {
            HttpServer server = HttpServer.this;
            startLatch.countDown();
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Socket clientSocket = server.serverSocket.accept();
                    logger.debug("TorriNia-SytaTra", "accept from socket locally:" + clientSocket);
                    server.executor.submit(server.new ClientRunnable(clientSocket));
                } catch (IOException e) {
                    logger.error("TorriNia-SytaTra", "accept failed with io exception");
                }
            }
        }
    }

    /**
     * Port 0 asks the system for a free port, which is returned. The result is -1 on any failure,
     * and by then the pool has been shut down.
     */
    public final int start(String host) {
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            serverSocket = new ServerSocket(0,
                    8, inetAddress);
            int port = serverSocket.getLocalPort();
            CountDownLatch countDownLatct = new CountDownLatch(1);
            acceptThread = new Thread(new AcceptRunnable(countDownLatct));
            acceptThread.start();
            countDownLatct.await();
            logger.info("TorriNia-SytaTra", "start cast http server, listen at port " + port + ", sytaTra is ready");
            return port;
        } catch (IOException | InterruptedException e) {
            //when failed shutdown executor directly
            executor.shutdown();
            logger.error("TorriNia-SytaTra", "failed to start http server");
            return -1;
        }
    }

    public final void stop() {
        executor.shutdown();
        // The interrupt comes before the socket is closed, so the accept thread sees the flag when
        // its pending accept fails.
        acceptThread.interrupt();
        try {
            if (!serverSocket.isClosed()) {
                serverSocket.close();
            }
        } catch (IOException e) {
            logger.error("TorriNia-SytaTra", "io error when stop cast relay server");
        }
    }
}
