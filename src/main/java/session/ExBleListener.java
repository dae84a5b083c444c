package session;

/**
 * A session data listener that also takes messages received over a BLE characteristic.
 */
public interface ExBleListener extends SessionListener {
}
