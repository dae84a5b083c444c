/*
 * Runs a bounded system ping against a local IPv4 address on its own background thread and turns
 * the text output into network-quality callbacks. startPing posts a message to PingHandler, whose
 * looper thread calls runPing; runPing starts the ping process, drains stdout through OutputReader
 * and stderr through ErrorReader, and waits only for the stdout reader. Each stdout line goes to
 * checkPingResult, which logs slow replies, maps unreachable messages to the cast callback and
 * weak-network events, and classifies the final rtt summary. release quits the looper and clears
 * localIp, so later starts do nothing.
 */
package app.ping;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zenravik.linkspeed.LinkSpeedManager;
import zenravik.util.CastUtils;
import zenravik.util.Logger;
import app.keys.HwReflectUtil;
import app.logging.LogMessages;
import cast.CastCallback;

public final class PingTool {

    private static final Logger logger = Logger.getInstance();

    // rtt thresholds in ms
    private static final int RTT_AVG_GOOD = 10;
    /**
     * An average at or above 10 ms but below this value counts as normal, for example avg 22 ms.
     */
    private static final int RTT_AVG_NORMAL = 30;
    /**
     * Only checked against single reply times, never against the summary; a reply of 52.1 ms is
     * logged as bad.
     */
    private static final int RTT_MAX_BAD = 50;

    /**
     * The only message id PingHandler acts on; removeMessages uses it to drop a pending run.
     */
    private static final int MSG_PING = 103;

    /**
     * Read once when the class loads and defaults to true; when false, startPing still posts
     * messages but runPing returns before starting any process.
     */
    private static final boolean autoPingEnabled = HwReflectUtil.getSystemBoolean("debug.torrinia.autoping", true);

    /**
     * Stays null when the constructor rejects the address and is reset to null by release;
     * startPing and runPing both return early on null.
     */
    private String localIp = null;

    /**
     * May be null; set from the caller's thread and read on the OutputReader thread inside
     * checkPingResult.
     */
    private CastCallback torriNiaCallback = null;

    private LinkSpeedManager.LinkSpeedListener linkSpeedCallback = null;

    private final HandlerThread pingThread;

    private final PingHandler handler;

    /**
     * A rejected address still starts PingThread, so release is needed either way.
     */
    public PingTool(String localIp) {
        logger.debug("TorriNia-T-PingTool", "PingTool Constructor in");

        if (!CastUtils.isIpv4Address(localIp)) {
            logger.error("TorriNia-T-PingTool", "ERROR : PingTool Constructor in, localIp is illegal");
        } else {
            this.localIp = localIp;
        }

        pingThread = new HandlerThread("PingThread");
        pingThread.start();
        // getLooper waits until the started thread has its looper, so handleMessage always runs on
        // PingThread.
        handler = new PingHandler(pingThread.getLooper());

        logger.debug("TorriNia-T-PingTool", "PingTool Constructor out");
    }

    /**
     * start
     *
     * @param delay delay
     */
    public void startPing(int delay) {
        if (localIp == null) {
            return;
        }
        // Each run sends a fixed 10 echo requests.
        int count = 10;
        // Drops a run that is queued but not started, so repeated calls leave at most one pending;
        // a run already executing is not stopped.
        handler.removeMessages(MSG_PING);
        // The message is sent at once; delay is the gap between echo requests in milliseconds, not
        // a start delay.
        Message msg = handler.obtainMessage(MSG_PING, count, delay);
        handler.sendMessage(msg);
    }

    /**
     * Needs at least two digits in the number, so "time=12.3 ms" and "time=0.45 ms" match while
     * "time=5 ms" does not.
     */
    private final Pattern rttTimePattern = Pattern.compile("time=([0-9]+\\.?[0-9]+) ms", Pattern.CASE_INSENSITIVE);

    private final Pattern netUnreachablePattern = Pattern.compile("Destination Net Unreachable", Pattern.CASE_INSENSITIVE);

    private final Pattern hostUnreachablePattern = Pattern.compile("Destination Host Unreachable", Pattern.CASE_INSENSITIVE);

    private final Pattern networkUnreachablePattern = Pattern.compile("Network is unreachable", Pattern.CASE_INSENSITIVE);

    /**
     * Captures min, avg, max and mdev as decimals; group 2 is avg and group 3 is max. Unlike the
     * other patterns it is case-sensitive.
     */
    private final Pattern rttSummaryPattern = Pattern
            .compile("rtt\\s+min\\/avg\\/max\\/mdev\\s+=\\s+(\\d+\\.\\d+)\\/(\\d+\\.\\d+)\\/(\\d+\\.\\d+)\\/(\\d+\\.\\d+)\\s+ms");

    private final class PingHandler extends Handler {

        PingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PING:
                    int count = msg.arg1;
                    int delay = msg.arg2;
                    runPing(count, delay);
                    break;
                default:
                    logger.error("TorriNia-T-PingTool", "ERROR : unknown msg : " + msg.what);
                    return;
            }
        }
    }

    private void runPing(int count, int delay) {
        if (localIp == null) {
            return;
        }
        if (!autoPingEnabled) {
            return;
        }
        // For delay 200 the command is "ping -c 10 -i 0.2" followed by the address; delay 1000
        // gives "-i 1.0".
        String command = "ping -c " + count + " -i " + (delay / 1000d) + " " + localIp;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            Thread outputReader = new OutputReader(process.getInputStream());
            outputReader.start();

            Thread errorReader = new ErrorReader(process.getErrorStream());
            errorReader.start();

            // Blocks PingThread until the stdout reader finishes, so a newly queued run waits; the
            // error reader is not joined and may still be running when the process is destroyed.
            outputReader.join();
        } catch (RuntimeException | IOException | InterruptedException e) {
            logger.error("TorriNia-T-PingTool", "ERROR : doPingOperate Exception");
        } finally {
            if (process != null) {
                try {
                    // Ends ping even when the reader stopped early, such as after the summary or
                    // at a line cap.
                    process.destroy();
                } catch (Exception e) {
                    logger.error("TorriNia-T-PingTool", "ERROR : doPingOperate Exception : destroy ping process exception.");
                }
            }
        }
    }

    /**
     * Inner rather than static because it calls checkPingResult on the enclosing instance.
     */
    private final class OutputReader extends Thread {

        private final InputStream stream;

        OutputReader(InputStream inputStream) {
            this.stream = inputStream;
        }

        @Override
        public void run() {
            if (stream == null) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            // Caps the read at 100 lines and 512 chars per line; 10 pings normally produce far
            // fewer lines.
            int maxLines = 100;
            int maxLength = 512;
            int lines = 0;
            StringBuilder inputLine = new StringBuilder(256);
            int c;
            try {
                // Reads char by char so the length cap can fire before a newline ever arrives.
                while ((c = reader.read()) != -1) {
                    inputLine.append((char) c);
                    if (c == '\n') {
                        lines++;
                        if (lines > maxLines) {
                            logger.error("TorriNia-T-PingTool", "ERROR : doPingOperate InputStream read too many lines");
                            break;
                        }
                        String result = inputLine.toString();
                        // Stops at the summary line; any later output is discarded.
                        if (checkPingResult(result)) {
                            break;
                        }
                        // The buffer is cleared only after a full line is checked, so partial
                        // lines keep accumulating.
                        inputLine.setLength(0);
                    }
                    // could be a long line
                    if (inputLine.length() >= maxLength) {
                        logger.error("TorriNia-T-PingTool", "ERROR : doPingOperate InputStream read too long");
                        break;
                    }
                }
            } catch (IOException e) {
                logger.error("TorriNia-T-PingTool", "ERROR : doPingOperate InputStream read Exception");
            } finally {
                try {
                    // Closing the reader also closes the wrapped stream; the second close has no
                    // further effect.
                    reader.close();
                    stream.close();
                } catch (IOException e) {
                    logger.error("TorriNia-T-PingTool", "ERROR : doPingOperate close errorStream Exception");
                }
            }
        }
    }

    /**
     * Static because it only logs; it collects all of stderr, up to 100000 chars, and reports it
     * once at the end.
     */
    private static final class ErrorReader extends Thread {

        private final InputStream stream;

        ErrorReader(InputStream inputStream) {
            this.stream = inputStream;
        }

        @Override
        public void run() {
            if (stream == null) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            int maxLength = 100000;
            StringBuilder inputLine = new StringBuilder(256);
            int c;
            try {
                while ((c = reader.read()) != -1) {
                    inputLine.append((char) c);
                    // could be a long errStream
                    if (inputLine.length() >= maxLength) {
                        logger.error("TorriNia-T-PingTool", "ERROR : doPingOperate ErrorStream read too long");
                        break;
                    }
                }
            } catch (IOException e) {
                logger.error("TorriNia-T-PingTool", "ERROR : doPingOperate errorStream read Exception");
            } finally {
                try {
                    // Logged as one error only when something was read, including after a read
                    // failure or hitting the cap.
                    if (inputLine.length() > 0) {
                        logger.error("TorriNia-T-PingTool", "ERROR : doPingOperate errorStream : " + inputLine.toString());
                    }
                    reader.close();
                    stream.close();
                } catch (IOException e) {
                    logger.error("TorriNia-T-PingTool", "ERROR : doPingOperate close errorStream Exception");
                }
            }
        }
    }

    // returns true only once the rtt summary line has been seen
    private boolean checkPingResult(String result) {
        // Checks run in a fixed order, per-reply time, three unreachable texts, then the summary,
        // and the first match returns, so one line triggers at most one branch.
        if (result == null || "".equals(result)) {
            return false;
        }
        try {
            Matcher timeMatcher = rttTimePattern.matcher(result);
            if (timeMatcher.find()) {
                double time = Double.parseDouble(timeMatcher.group(1));
                if (time >= RTT_MAX_BAD) {
                    logger.error("TorriNia-T-PingTool", "NOTICE : Bad rtt time : " + timeMatcher.group());
                }
                return false;
            }
            Matcher matcher = netUnreachablePattern.matcher(result);
            if (matcher.find()) {
                logger.error("TorriNia-T-PingTool", "NOTICE : PingResult : " + matcher.group());

                // Net unreachable calls onResume, host unreachable onPause and network unreachable
                // onFlush; each also sends its own weak-network type and returns false so reading
                // goes on.
                if (torriNiaCallback != null) {
                    torriNiaCallback.onResume();
                }

                notifyNetworkWeak("LOCALNETWORK_UNREACHABLE");

                return false;
            }
            matcher = hostUnreachablePattern.matcher(result);
            if (matcher.find()) {
                logger.error("TorriNia-T-PingTool", "NOTICE : PingResult : " + matcher.group());

                if (torriNiaCallback != null) {
                    torriNiaCallback.onPause();
                }

                notifyNetworkWeak("HOSTNETWORK_UNREACHABLE");

                return false;
            }
            matcher = networkUnreachablePattern.matcher(result);
            if (matcher.find()) {
                logger.error("TorriNia-T-PingTool", "NOTICE : PingResult : " + matcher.group());

                if (torriNiaCallback != null) {
                    torriNiaCallback.onFlush();
                }

                notifyNetworkWeak("NETWORK_UNREACHABLE");

                return false;
            }
            matcher = rttSummaryPattern.matcher(result);
            if (matcher.find()) {
                // Example: avg 8.5 is good and avg 22 is normal, both calling onP2pNetworkGood;
                // avg 35 with max 60 reports NETWORK_WEAK.
                double avg = Double.parseDouble(matcher.group(2));
                double max = Double.parseDouble(matcher.group(3));
                if (avg < RTT_AVG_GOOD) {
                    logger.info("TorriNia-T-PingTool", "NOTICE : PingResult : " + matcher.group() + ", network is good");
                    if (linkSpeedCallback != null) {
                        linkSpeedCallback.onP2pNetworkGood();
                    }
                } else if (avg < RTT_AVG_NORMAL) {
                    logger.info("TorriNia-T-PingTool", "NOTICE : PingResult : " + matcher.group() + ", network is normal");
                    if (linkSpeedCallback != null) {
                        linkSpeedCallback.onP2pNetworkGood();
                    }
                } else if (avg >= RTT_AVG_NORMAL && max >= RTT_AVG_GOOD) {
                    logger.error("TorriNia-T-PingTool", "NOTICE : PingResult : " + matcher.group() + ", network is bad");
                    notifyNetworkWeak("NETWORK_WEAK");
                } else {
                    logger.info("TorriNia-T-PingTool", "NOTICE : PingResult : " + matcher.group());
                }
                // Returns true for any parsed summary, whatever its class, so OutputReader stops.
                return true;
            }
            return false;
        } catch (IllegalStateException | IndexOutOfBoundsException | NumberFormatException e) {
            logger.error("TorriNia-T-PingTool", "ERROR : PingResultCheck Exception : " + e.toString());
        }
        return false;
    }


    /**
     * Forwards the event type to the link-speed listener when one is set; nothing happens when it
     * is null.
     */
    private void notifyNetworkWeak(String eventType) {
        logger.debug("TorriNia-T-PingTool", "notifyP2pNetworkWeak in, eventId is 3400, eventType is ".concat(eventType));
        if (linkSpeedCallback != null) {
            linkSpeedCallback.onP2pNetworkWeak(eventType);
        }
    }

    /**
     * pause
     */
    public void pausePing() {
        logger.info("TorriNia-T-PingTool", "pausePing in");
        // Only removes a pending message; a ping already running continues until its 10 requests
        // finish.
        handler.removeMessages(MSG_PING);
    }

    /**
     * release 资源
     */
    public void release() {
        logger.info("TorriNia-T-PingTool", "release in");
        if (pingThread != null) {
            // quit stops the looper and discards queued messages; its return value is logged.
            LogMessages.infoConcatBool("PingThread quit returns : ", pingThread.quit(), logger, "TorriNia-T-PingTool");
        } else {
            logger.error("TorriNia-T-PingTool", "ERROR : release in, but PingThread is null");
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        } else {
            logger.error("TorriNia-T-PingTool", "ERROR : release in, but PingThread is null");
        }

        // Makes later startPing calls return at once; a reader still running can deliver callbacks
        // afterwards.
        localIp = null;
    }

    /**
     * 设置事件回调
     *
     * @param torriNiaCallback 回调
     */
    public void setTorriNiaPingCallback(CastCallback torriNiaCallback) {
        logger.debug("TorriNia-T-PingTool", "setTorriNiaPingCallback in");
        // Passing null stops the unreachable callbacks.
        this.torriNiaCallback = torriNiaCallback;
    }

    /**
     * 设置速率处理Callback
     *
     * @param linkSpeedCallback callback
     */
    public void setLinkSpeedHandleCallback(LinkSpeedManager.LinkSpeedListener linkSpeedCallback) {
        logger.debug("TorriNia-T-PingTool", "setLinkSpeedHandleCallback in");
        // Passing null stops both good and weak network reports.
        this.linkSpeedCallback = linkSpeedCallback;
    }
}
