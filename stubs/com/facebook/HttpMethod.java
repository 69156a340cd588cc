/* Stand-in for the Facebook Android SDK class com.facebook.HttpMethod. */
package com.facebook;

/** The method of a Graph request. */
public enum HttpMethod {
	/**
	 * The SDK's HttpMethod also has DELETE, which this stub lacks.
	 */
	GET,
	POST
}
