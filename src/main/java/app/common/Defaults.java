/*
 * Holds a public zero constant and a private lock object.
 */
package app.common;

public class Defaults {
    public static final int ZERO = 0;

    private static final Object LOCK = new Object();
}
