/*
 * Holds a pending seek position, kept as a string, and a flag saying whether the seek must be
 * repeated. Sync workers receive it through push, and clear returns both fields to their initial
 * state.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dmc.sync;

/**
 * FirstSeek
 *
 */
public class FirstSeek {
    private String mPosition;

    private boolean mNeedSeekAgain;

    public void clear() {
        // After clearing, the position is null and the flag is false, matching a fresh instance.
        mPosition = null;
        mNeedSeekAgain = false;
    }

    /**
     * getPosition
     *
     * @return mPosition
     */
    public String getPosition() {
        return mPosition;
    }

    /**
     * isNeedSeekAgain
     *
     * @return mNeedSeekAgain
     */
    public boolean isNeedSeekAgain() {
        return mNeedSeekAgain;
    }

    /**
     * setNeedSeekAgain
     *
     * @param needSeekAgain (boolean) needSeekAgain
     */
    public void setNeedSeekAgain(boolean needSeekAgain) {
        this.mNeedSeekAgain = needSeekAgain;
    }

    /**
     * setPosition
     *
     * @param position (String) position
     */
    public void setPosition(String position) {
        this.mPosition = position;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // An unset position prints as null.
        builder.append("FirstSeek [ needSeekAgain is ")
                .append(mNeedSeekAgain)
                .append(", position is ")
                .append(mPosition)
                .append(" ]");

        return builder.toString();
    }
}
