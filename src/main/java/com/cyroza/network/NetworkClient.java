package com.cyroza.network;

/**
 * Runs requests off the caller's thread: each {@link #connect(Request)} starts a new thread
 * that calls {@link #onConnectStart}, {@link #_connect} and {@link #onConnectStop}.
 */
public abstract class NetworkClient {
	protected NetworkClient() {
	}

	public void connect(final Request request) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				onConnectStart(request);
				_connect(request);
				onConnectStop(request);
			}
		}, "CyroZa-NetworkClient");
		thread.start();
	}

	protected abstract void _connect(Request request);

	protected abstract void onConnectStart(Request request);

	protected abstract void onConnectStop(Request request);

	public abstract boolean isNetworkAvailable();
}
