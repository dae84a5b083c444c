/*
 * Reacts to display rotation only when multiWindowMode is not 1 and async cast mode is off, and
 * applies no device-type check. It records the previous rotation on the shared VideoEncoder. While
 * encoding, it replaces any queued what=0 message with one carrying the new rotation, which
 * EncoderHandler turns into a currRotation update and an encoder restart.
 */
package zenravik.torrinia.encoder;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import zenravik.util.CastUtils;
import com.hihonor.android.view.RotationWatcherEx;

/**
 * Rotation watcher used outside multi window mode and async cast mode
 */
final class MultiWindowRotationWatcher extends RotationWatcherEx {
    final VideoEncoder encoder;

    MultiWindowRotationWatcher(VideoEncoder encoder, Context context) {
        super(context);
        this.encoder = encoder;
    }

    @Override
    public void onRotationChanged(int newRotation) {
        if (encoder.multiWindowMode == 1 || CastUtils.isAsyncCastMode()) {
            VideoEncoder.log.warn(
                    "TorriNia-M-EncoderVideo",
                    "onRotationChanged in, but mMultiWindowMode is "
                            + encoder.multiWindowMode
                            + " AsynCastMode is "
                            + CastUtils.isAsyncCastMode());
            return;
        }
        VideoEncoder.log.warn(
                "TorriNia-M-EncoderVideo",
                "onRotationChanged, CurrRotation "
                        + encoder.currRotation
                        + ", OldRotation "
                        + encoder.oldRotation
                        + ", rotation "
                        + newRotation);
        // oldRotation is updated even when not encoding, while currRotation changes only once the
        // handler processes the message.
        encoder.oldRotation = encoder.currRotation;
        if (encoder.encoding) {
            // Removing pending what=0 messages keeps only the newest rotation queued, so a burst
            // of rotations leads to a single restart.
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
