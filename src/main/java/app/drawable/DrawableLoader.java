/*
 * Resolves drawable resources through ContextCompat, which handles platform-version differences in
 * loading a drawable by id.
 */
package app.drawable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.WeakHashMap;

@SuppressLint({"RestrictedAPI" })
public final class DrawableLoader {
    public static final int defaultValue = 0;

    private static final Object lock;

    static {
        new ThreadLocal<>();
        new WeakHashMap<>(0);
        lock = new Object();
    }

    // Returns whatever ContextCompat.getDrawable gives for resId, with no caching here.
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
