/* Stand-in for the Facebook Android SDK class com.facebook.widget.WebDialog. */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.Random;

/**
 * A feed or requests dialog with no UI: show() completes at once on the caller's thread, as if the
 * user confirmed. The feed dialog answers "post_id"; the requests dialog answers "request" and the
 * ids given in the "to" parameter (comma-separated) as "to[0]", "to[1]", ... With no open
 * session it completes with a FacebookException.
 */
public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static final String TAG = "FacebookStandIn";
	private static final Random RANDOM = new Random();

	private final String action;
	private final Session session;
	private final Bundle params;
	private final OnCompleteListener listener;

	private WebDialog(String action, Session session, Bundle params, OnCompleteListener listener) {
		this.action = action;
		this.session = session;
		this.params = params != null ? params : new Bundle();
		this.listener = listener;
	}

	/**
	 * In the SDK, WebDialog extends android.app.Dialog and show() opens a web view; here it is a
	 * plain object and show() only works out the result.
	 */
	public void show() {
		Log.i(TAG, "dialog " + action + " " + params);
		Bundle values = null;
		FacebookException error = null;
		if (session == null || !session.isOpened()) {
			error = new FacebookException("no open session");
		} else if (action.equals("feed")) {
			values = new Bundle();
			values.putString("post_id", newId() + "_" + newId());
		} else {
			values = new Bundle();
			values.putString("request", newId());
			String to = params.getString("to");
			if (to != null) {
				int i = 0;
				for (String id : to.split(",")) {
					if (!id.trim().isEmpty()) {
						values.putString("to[" + i++ + "]", id.trim());
					}
				}
			}
		}
		Log.i(TAG, "dialog " + action + " completed: " + (error != null ? error.getMessage() : values));
		if (listener != null) {
			listener.onComplete(values, error);
		}
	}

	private static String newId() {
		return String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	/** What both dialog builders share: the session, the parameters and the listener. */
	public abstract static class BuilderBase<B extends BuilderBase<B>> {
		private final String action;
		private final Session session;
		private final Bundle params;
		private OnCompleteListener listener;

		BuilderBase(String action, Session session, Bundle params) {
			this.action = action;
			this.session = session;
			this.params = params;
		}

		@SuppressWarnings("unchecked")
		public B setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (B) this;
		}

		public WebDialog build() {
			return new WebDialog(action, session, params, listener);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			// The context is ignored here, while the SDK builder uses it to create the dialog.
			super("feed", session, params);
		}

		/** The stand-in shows no UI, so the theme is not used. */
		public FeedDialogBuilder setTheme(int theme) {
			return this;
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			super("apprequests", session, params);
		}
	}
}
