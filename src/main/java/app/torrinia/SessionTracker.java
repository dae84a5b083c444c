/*
 * Declares no members; all its behaviour comes from MouseWheelDispatcher, and it cannot be
 * subclassed.
 */
package app.torrinia;

import app.input.MouseWheelDispatcher;

public final class SessionTracker extends MouseWheelDispatcher {
}
