/* Stand-in for the Facebook Android SDK class com.facebook.FacebookOperationCanceledException. */
package com.facebook;

/** The user cancelled an operation. The stand-in never cancels, but callers test for this type. */
public class FacebookOperationCanceledException extends FacebookException {
	/**
	 * Only the message constructor, unlike the SDK class.
	 */
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
