/*
 * Abstract connection service with a listener, connect, disconnect and a getRemoteService that may
 * throw RemoteException; it is obtained through newBuilder(context).build(), which returns a
 * ConnectionServiceImpl for that context.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

public abstract class ConnectionService {

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract RemoteService getRemoteService() throws RemoteException;

    public abstract void setListener(ServiceListener listener);

    public abstract void connect();

    public abstract void disconnect();

    public static final class Builder {

        private final Context context;

        private Builder(Context ctx) {
            this.context = ctx;
        }

        /**
         * Creates the connection service for the builder's context
         *
         * @return a new connection service
         */
        public ConnectionService build() {

            // The null check runs at build time, not in newBuilder, so a Builder holding a null
            // context can exist but never yields a service.
            if (this.context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }


            return new ConnectionServiceImpl(context);

        }
    }
}
