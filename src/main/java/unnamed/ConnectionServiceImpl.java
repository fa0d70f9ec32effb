/*
 * Adapts the store's InstallReferrerClient to ConnectionService. connect starts the client
 * connection and forwards its two callbacks to the ServiceListener; getRemoteService wraps the
 * current referrer details, and disconnect ends the connection. setListener must come before
 * connect, because both callbacks call the listener without a check.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

/**
 * Connection to the store's install referrer service through its client library.
 */
class ConnectionServiceImpl extends ConnectionService {

    private final InstallReferrerClient client;
    private ServiceListener listener;

    ConnectionServiceImpl(Context context) {
        client = InstallReferrerClient.newBuilder(context).build();
    }

    @Override
    public RemoteService getRemoteService() throws RemoteException {
        // Asks the client for details each time; call it after the listener has heard
        // onSetupFinished.
        return new RemoteService(client.getInstallReferrer());
    }

    @Override
    public void setListener(ServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void connect() {
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // The client's response code is passed on unchanged.
                listener.onSetupFinished(responseCode);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                listener.onServiceDisconnected();
            }
        });
    }

    @Override
    public void disconnect() {
        client.endConnection();
    }
}
