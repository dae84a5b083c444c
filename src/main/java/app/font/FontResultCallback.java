package app.font;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A class that acts as a callback mechanism with the Typeface used when creating fonts.
 * Users need to implement {@link #onTypefaceReady(Typeface)} to handle when the
 * appropriate Typeface was obtained.
 */
public abstract class FontResultCallback {
    /**
     * Method FontResultCallback
     *
     * @param typeface return the typeface when it is ready.
     */
    public abstract void onTypefaceReady(@NonNull Typeface typeface);

    /**
     * Posts the failure notification to the provided handler or to the application's main
     * looper.
     *
     * @param reason the failure reason
     * @param handler the font handler
     */
    public final void notifyFailure(final int reason, @Nullable Handler handler) {
        // Without a handler the callback is posted to the main looper, so it runs on the main
        // thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Failures are not passed on to subclasses.
            }
        });
    }

    /**
     * Invokes the success callback method on the provided handler or on the application's main
     * looper.
     *
     * @param typeface the font of typeface
     * @param handler the font for handler
     */
    public final void notifySuccess(final Typeface typeface, @Nullable Handler handler) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Captured so the anonymous Runnable can reach the outer instance.
        final FontResultCallback callback = this;

        // Always posted, so onTypefaceReady runs later on the handler's thread, never inside this
        // call, even when already on that thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTypefaceReady(typeface);
            }
        });
    }
}
