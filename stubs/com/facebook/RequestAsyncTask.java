/* Stand-in for the Facebook Android SDK class com.facebook.RequestAsyncTask. */
package com.facebook;

/** Runs a Request. The stand-in has no network, so it answers at once on the caller's thread. */
public class RequestAsyncTask {
	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	public RequestAsyncTask execute() {
		request.run();
		return this;
	}
}
