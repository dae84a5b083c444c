/*
 * Declares no members; all its behaviour comes from MotionCallbacks, and it cannot be subclassed.
 */
package app.torrinia;

import app.input.MotionCallbacks;

public final class EventTracker extends MotionCallbacks {
}
