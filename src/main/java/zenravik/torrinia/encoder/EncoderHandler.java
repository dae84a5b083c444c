/*
 * Runs encoder reconfiguration on the looper given at construction, so rotation, restart and
 * resolution requests are handled one at a time in the order they were queued. Each message may
 * carry displayMode, which defaults to 0 and is passed on to VideoEncoder.restartEncoder. The what
 * value selects three things: whether currRotation is updated first, whether multi-window mode 1
 * suppresses the request, and, for what 3, whether processResolutionChange must approve the
 * restart while encodeLock is held.
 */
package zenravik.torrinia.encoder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.logging.LogMessages;

/**
 * Encoder handle message
 */
final class EncoderHandler extends Handler {
    final VideoEncoder encoder;

    EncoderHandler(VideoEncoder encoder, Looper looper) {
        super(looper);
        this.encoder = encoder;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        int displayMode = 0;
        if (data.containsKey("displayMode")) {
            displayMode = data.getInt("displayMode");
        }
        LogMessages.debugAppendInt(
                new StringBuilder("handle message: ")
                        .append(msg.what)
                        .append(", displayMode is ")
                        .append(displayMode)
                        .append(", mMultiWindowMode is "),
                encoder.multiWindowMode, VideoEncoder.log, "TorriNia-M-EncoderVideo");
        switch (msg.what) {
            // Rotation messages come from both watchers. They are skipped while multiWindowMode is
            // 1; otherwise the carried rotation, when present, is stored in currRotation before
            // restartEncoder runs with its first flag true.
            case 0:
                if (encoder.multiWindowMode == 1) {
                    LogMessages.debugAppendInt(
                            new StringBuilder("handle message: ")
                                    .append(msg.what)
                                    .append(", but mMultiWindowMode is "),
                            encoder.multiWindowMode, VideoEncoder.log, "TorriNia-M-EncoderVideo");
                    return;
                }
                if (data.containsKey("newRotation")) {
                    encoder.currRotation = data.getInt("newRotation");
                }
                VideoEncoder.restartEncoder(encoder, true, displayMode, false);
                return;
            // Restarts with the first flag false, but unlike what 2 is suppressed while
            // multiWindowMode is 1.
            case 1:
                if (encoder.multiWindowMode == 1) {
                    LogMessages.debugAppendInt(
                            new StringBuilder("handle message: ")
                                    .append(msg.what)
                                    .append(", but mMultiWindowMode is "),
                            encoder.multiWindowMode, VideoEncoder.log, "TorriNia-M-EncoderVideo");
                    return;
                }
                VideoEncoder.restartEncoder(encoder, false, displayMode, false);
                return;
            // Restarts with the first flag false in every multi-window mode.
            case 2:
                VideoEncoder.restartEncoder(encoder, false, displayMode, false);
                return;
            // Reads the new multi-window mode, defaulting to 0, and holds encodeLock across both
            // the check and the restart. The restart happens only when processResolutionChange
            // returns true, and this is the only case that passes true as the last restartEncoder
            // argument.
            case 3:
                int i = 0;
                if (data.containsKey("multiWindowMode")) {
                    i = data.getInt("multiWindowMode");
                }
                synchronized (encoder.encodeLock) {
                    if (VideoEncoder.processResolutionChange(encoder, data, i)) {
                        VideoEncoder.restartEncoder(encoder, false, displayMode, true);
                    }
                }
                return;
            // Like what 0, this stores the carried rotation and restarts with the first flag true,
            // but it is not suppressed while multiWindowMode is 1.
            case 4:
                if (data.containsKey("newRotation")) {
                    encoder.currRotation = data.getInt("newRotation");
                }
                VideoEncoder.restartEncoder(encoder, true, displayMode, false);
                return;
            default:
                VideoEncoder.log.info(
                        "TorriNia-M-EncoderVideo", "unsupported msg type.");
        }
    }
}
