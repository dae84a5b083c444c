/*
 * Adds nothing to ScrollTracker beyond passing the Context to its constructor.
 */
package app.torrinia;

import android.content.Context;

import app.input.ScrollTracker;

public final class ContextTracker extends ScrollTracker {

    public ContextTracker(Context context) {
        super(context);
    }
}
