/* Stand-in for the Facebook Android SDK class com.facebook.SessionState. */
package com.facebook;

/** The states a stand-in Session goes through. */
public enum SessionState {
	CREATED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	/**
	 * Unlike the SDK, this stub has no OPENING or CLOSED_LOGIN_FAILED states.
	 */
	CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
