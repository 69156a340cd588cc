/* Stand-in for the Facebook Android SDK class com.facebook.Response. */
package com.facebook;

import com.facebook.model.GraphObject;

/** The answer to a Request: a graph object, or an error (then the graph object is null). */
public class Response {
	private final Request request;
	private final GraphObject graphObject;
	private final FacebookException error;

	Response(Request request, GraphObject graphObject, FacebookException error) {
		this.request = request;
		this.graphObject = graphObject;
		this.error = error;
	}

	public Request getRequest() {
		return request;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	/**
	 * The SDK returns a FacebookRequestError here, not a FacebookException.
	 */
	public FacebookException getError() {
		return error;
	}
}
