// Stand-in for Google Play services' GoogleApiClient (a device service; not on Maven Central):
// connect() succeeds when Play services are available on the device, else reports that code.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle bundle);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
			client.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListeners.add(listener);
			return this;
		}

		/**
		 * Ignores the API, which Play services would add.
		 */
		public Builder addApi(Object api) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private Context context;
	private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
	private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
	private boolean connected = false;

	/**
	 * Calls back synchronously, unlike the asynchronous Play services client; failures carry no
	 * resolution.
	 */
	public void connect() {
		int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		connected = code == ConnectionResult.SUCCESS;
		if (connected) {
			for (ConnectionCallbacks c : new ArrayList<>(callbacks))
				c.onConnected(null);
		} else {
			for (OnConnectionFailedListener l : new ArrayList<>(failedListeners))
				l.onConnectionFailed(new ConnectionResult(code, null));
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Always false here; the real client is true while connecting.
	 */
	public boolean isConnecting() {
		return false;
	}

	public void clearDefaultAccountAndReconnect() {
		disconnect();
		connect();
	}

	public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
		this.callbacks.remove(callbacks);
	}

	public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
		failedListeners.remove(listener);
	}
}
