/* Stand-in for the Facebook Android SDK class com.facebook.FacebookException. */
package com.facebook;

/** An error reported by the stand-in (for example: no open session). */
public class FacebookException extends RuntimeException {
	/**
	 * Only the message constructor; the SDK class also has no-argument, cause and format-argument
	 * constructors.
	 */
	public FacebookException(String message) {
		super(message);
	}
}
