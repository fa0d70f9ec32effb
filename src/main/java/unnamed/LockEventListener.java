/*
 * Receives the events of a lock operation: success, waits, errors with a cause, whether the lock
 * was found, communication, and missing Bluetooth or location access.
 */
package unnamed;

public interface LockEventListener {

    void onSuccess();

    void onWaitStarted(int code);

    void onWaitFinished(int result, int kind);

    void onError(int errorCode, String cause);

    void onLockFound();

    void onLockNotFound();

    void onCommunicating();

    void onBluetoothUnavailable();

    void onLocationPermissionDenied();
}
