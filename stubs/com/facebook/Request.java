/* Stand-in for the Facebook Android SDK class com.facebook.Request. */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph request answered locally (no network), synchronously on the caller's thread:
 * GET "me", GET "me/friends" and POST "me/feed". Anything else, or no open session, answers an
 * error.
 */
public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static final Random RANDOM = new Random();

	private final Session session;
	private final String graphPath;
	private final HttpMethod method;
	private final Callback callback;
	private Bundle parameters;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
		this.method = method != null ? method : HttpMethod.GET;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					GraphObject me = response.getGraphObject();
					GraphUser user = me != null ? new GraphUser(me.getInnerJSONObject()) : null;
					callback.onCompleted(user, response);
				}
			}
		});
	}

	public Session getSession() {
		return session;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters != null ? parameters : new Bundle();
	}

	/**
	 * Returns after the callback has already run, unlike the Facebook SDK, whose task is still
	 * pending when this returns.
	 */
	public RequestAsyncTask executeAsync() {
		return new RequestAsyncTask(this).execute();
	}

	void run() {
		Log.i(Session.TAG, "request " + method + " " + graphPath + " " + parameters);
		Response response;
		try {
			response = new Response(this, new GraphObject(answer()), null);
		} catch (FacebookException e) {
			Log.i(Session.TAG, "request failed: " + e.getMessage());
			response = new Response(this, null, e);
		} catch (JSONException e) {
			response = new Response(this, null, new FacebookException(e.getMessage()));
		}
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	private JSONObject answer() throws JSONException {
		if (session == null || !session.isOpened()) {
			throw new FacebookException("no open session");
		}
		String path = graphPath != null && graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		if (method == HttpMethod.GET && "me".equals(path)) {
			return Session.localUser();
		}
		if (method == HttpMethod.GET && "me/friends".equals(path)) {
			return Session.friendList();
		}
		if (method == HttpMethod.POST && "me/feed".equals(path)) {
			// Nothing is stored, so no later request sees the post; the id only joins the local
			// user id and a random non-negative number.
			long postId = RANDOM.nextLong() & Long.MAX_VALUE;
			return new JSONObject().put("id", Session.localUserId() + "_" + postId);
		}
		throw new FacebookException("stand-in does not answer " + method + " " + graphPath);
	}
}
