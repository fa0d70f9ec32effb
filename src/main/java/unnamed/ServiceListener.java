/*
 * Receives the referrer client's outcomes: the setup result code or a dropped connection.
 */
package unnamed;

/**
 * Told how the connection of a {@link ConnectionService} goes.
 */
public interface ServiceListener {

    void onServiceDisconnected();

    /**
     * @param status 0 when the service is connected and ready
     */
    void onSetupFinished(int status);
}
