package com.cyroza.network;

import com.cyroza.utils.Debug;

/**
 * Runs requests off the caller's thread: each {@link #connect(Request)} starts a new thread
 * that calls {@link #onConnectStart}, {@link #_connect} and {@link #onConnectStop}.
 */
public abstract class NetworkClient {
	private static final String TAG = "NetworkClient";

	protected NetworkClient() {
	}

	public void connect(final Request request) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					onConnectStart(request);
					_connect(request);
				} catch (RuntimeException e) {
					// an uncaught exception would end the whole app process on Android
					Debug.w(TAG, "request failed: " + request.getRequestAddress());
					Debug.w(e);
				} finally {
					onConnectStop(request);
				}
			}
		}, "CyroZa-NetworkClient");
		thread.start();
	}

	protected abstract void _connect(Request request);

	protected abstract void onConnectStart(Request request);

	protected abstract void onConnectStop(Request request);

	public abstract boolean isNetworkAvailable();
}
