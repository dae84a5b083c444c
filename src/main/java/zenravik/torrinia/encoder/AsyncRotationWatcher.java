/*
 * Reacts to display rotation only in async cast mode, and only when the encoder's device type is
 * not 1001. It records the previous rotation on the shared VideoEncoder. While encoding, it queues
 * a what=0 message carrying the new rotation to the encoder's message handler, which updates
 * currRotation and restarts the encoder on the handler's looper. MultiWindowRotationWatcher
 * handles rotation when async cast mode is off.
 */
package zenravik.torrinia.encoder;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import zenravik.util.CastUtils;
import com.hihonor.android.view.RotationWatcherEx;

/**
 * hi cast rotation watcher for async cast mode
 */
final class AsyncRotationWatcher extends RotationWatcherEx {
    final VideoEncoder encoder;

    AsyncRotationWatcher(VideoEncoder encoder, Context context) {
        super(context);
        this.encoder = encoder;
    }

    @Override
    public void onRotationChanged(int newRotation) {
        if (!CastUtils.isAsyncCastMode()) {
            VideoEncoder.log.warn(
                    "TorriNia-M-EncoderVideo", "mVwRotationWatcher, not asyn cast mode, ignore it.");
            return;
        }
        if (encoder.deviceType == 1001) {
            VideoEncoder.log.warn(
                    "TorriNia-M-EncoderVideo", "mVwRotationWatcher, in hicar scene, ignore it.");
            return;
        }
        VideoEncoder.log.warn(
                "TorriNia-M-EncoderVideo",
                "mVwRotationWatcher, "
                        + "onRotationChanged, CurrRotation "
                        + encoder.currRotation
                        + ", OldRotation "
                        + encoder.oldRotation
                        + ", rotation "
                        + newRotation);
        // oldRotation takes currRotation even when not encoding, while currRotation itself changes
        // only when the handler processes the message.
        encoder.oldRotation = encoder.currRotation;
        if (encoder.encoding) {
            // Dropping any queued what=0 message first means rapid rotations collapse into one
            // restart that uses the latest value.
            encoder.messageHandler.removeMessages(0);
            Message msg = Message.obtain();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putInt("newRotation", newRotation);
            msg.setData(bundle);
            encoder.messageHandler.sendMessage(msg);
        }
    }
}
