package com.hihonor.android.security.deviceauth;

/**
 * Stand-in for the device-auth framework service's answer to a peer's request: whether it is
 * accepted (0x80000006 accepts, 0x80000005 rejects), the PIN and the session key length.
 */
public final class ConfirmParams {
    private final int confirmation;
    private final String pin;
    private final int keyLength;

    public ConfirmParams(int confirmation, String pin, int keyLength) {
        this.confirmation = confirmation;
        this.pin = pin;
        this.keyLength = keyLength;
    }

    public int getConfirmation() {
        return confirmation;
    }

    public String getPin() {
        return pin;
    }

    public int getKeyLength() {
        return keyLength;
    }
}
