// Stand-in for the Google Play services app behind GoogleApiClient: a Robolectric shadow of its Builder whose clients connect at once.
package com.nordeto.shadows;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The builder records the connection callbacks, and {@link #build()} gives a client whose
 * {@code connect()} reaches the Play services app at once: on the main looper, after the current
 * message, it is connected and calls {@code onConnected(null)} on each callback.
 */
@Implements(value = GoogleApiClient.Builder.class, isInAndroidSdk = false)
public class ShadowGoogleApiClientBuilder {

    @RealObject
    private GoogleApiClient.Builder mRealBuilder;
    private final List<GoogleApiClient.ConnectionCallbacks> mCallbacks = new ArrayList<GoogleApiClient.ConnectionCallbacks>();

    @Implementation
    protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener) {
        mCallbacks.add(listener);
        return mRealBuilder;
    }

    @Implementation
    protected GoogleApiClient build() {
        return new ConnectingClient(mCallbacks);
    }

    /** A client that connects on the next main-looper turn; what the app never calls is unsupported. */
    static class ConnectingClient extends GoogleApiClient {

        private final List<ConnectionCallbacks> mCallbacks;
        private boolean mConnecting;
        private boolean mConnected;

        ConnectingClient(List<ConnectionCallbacks> callbacks) {
            mCallbacks = callbacks;
        }

        @Override
        public void connect() {
            if (mConnecting || mConnected) {
                return;
            }
            mConnecting = true;
            // Connecting always succeeds one main-looper turn later and contacts no service,
            // unlike the real client, so no OnConnectionFailedListener is ever called.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!mConnecting) {
                        return; // disconnected meanwhile
                    }
                    mConnecting = false;
                    mConnected = true;
                    for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks)) {
                        callbacks.onConnected(null);
                    }
                }
            });
        }

        @Override
        public void disconnect() {
            mConnecting = false;
            mConnected = false;
        }

        @Override
        public boolean isConnected() {
            return mConnected;
        }

        @Override
        public boolean isConnecting() {
            return mConnecting;
        }

        /**
         * From here on every method throws UnsupportedOperationException, whereas the real client
         * answers: blockingConnect waits for the connection, reconnect disconnects and connects
         * again, and the register and unregister methods add or remove listeners, so only
         * callbacks given to the builder are ever told of a connection.
         */
        @Override
        public boolean hasConnectedApi(Api<?> api) { throw new UnsupportedOperationException(); }
        @Override
        public ConnectionResult getConnectionResult(Api<?> api) { throw new UnsupportedOperationException(); }
        @Override
        public ConnectionResult blockingConnect() { throw new UnsupportedOperationException(); }
        @Override
        public ConnectionResult blockingConnect(long timeout, TimeUnit unit) { throw new UnsupportedOperationException(); }
        @Override
        public void reconnect() { throw new UnsupportedOperationException(); }
        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(); }
        @Override
        public void stopAutoManage(FragmentActivity activity) { throw new UnsupportedOperationException(); }
        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks listener) { throw new UnsupportedOperationException(); }
        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) { throw new UnsupportedOperationException(); }
        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks listener) { throw new UnsupportedOperationException(); }
        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) { throw new UnsupportedOperationException(); }
        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { throw new UnsupportedOperationException(); }
        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { throw new UnsupportedOperationException(); }
        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { throw new UnsupportedOperationException(); }
    }
}
