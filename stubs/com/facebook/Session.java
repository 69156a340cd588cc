/* Stand-in for the Facebook Android SDK class com.facebook.Session. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain sign-in with no network: opening signs in a local user at once, grants every permission
 * asked for, and tells the status callbacks synchronously on the caller's thread. The last opened
 * session is kept (like a token cache) until closeAndClearTokenInformation.
 * Tests set the local user and friends with setLocalUser and setFriends.
 */
public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		/**
		 * The activity is ignored; no login screen is ever started.
		 */
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions.clear();
			if (permissions != null) {
				this.permissions.addAll(permissions);
			}
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions = new ArrayList<String>();

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			if (permissions != null) {
				this.permissions.addAll(permissions);
			}
		}
	}

	static final String TAG = "FacebookStandIn";
	private static final String SAVED_KEY = "com.facebook.standin.Session";

	private static Session activeSession;
	private static Session keptSession;
	private static String userId = "100000000000001";
	private static String userName = "Local User";
	private static String userEmail = "local.user@example.com";
	private static JSONArray friends = new JSONArray();

	private SessionState state = SessionState.CREATED;
	private String accessToken = "";
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	/**
	 * The context is ignored; the only token store is the static keptSession.
	 */
	public Session(Context context) {
	}

	/** Sets who the stand-in signs in (the answer to "me"). */
	public static void setLocalUser(String id, String name, String email) {
		userId = id;
		userName = name;
		userEmail = email;
	}

	/**
	 * Sets the answer to "me/friends": objects with "id" and "name"; a friend without "picture"
	 * gets one. Null means no friends.
	 */
	public static void setFriends(JSONArray list) {
		friends = list != null ? list : new JSONArray();
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * allowLoginUI is ignored and a session is always opened, whereas the SDK returns null when
	 * login UI is not allowed and no token is cached.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Log.i(TAG, "openActiveSession");
		Session session = new Session(activity);
		session.addCallback(callback);
		setActiveSession(session);
		session.open(null);
		return session;
	}

	/** Returns the kept opened session (and makes it active), or null; it never opens one. */
	public static Session openActiveSessionFromCache(Context context) {
		if (keptSession == null || !keptSession.isOpened()) {
			Log.i(TAG, "openActiveSessionFromCache: no opened session");
			return null;
		}
		Log.i(TAG, "openActiveSessionFromCache: kept session");
		setActiveSession(keptSession);
		return keptSession;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session == null || bundle == null) {
			return;
		}
		Bundle saved = new Bundle();
		saved.putString("state", session.state.name());
		saved.putString("token", session.accessToken);
		saved.putStringArrayList("permissions", new ArrayList<String>(session.permissions));
		bundle.putBundle(SAVED_KEY, saved);
	}

	/** The cache argument is unused (callers pass null). */
	public static Session restoreSession(Context context, Object cache, StatusCallback callback, Bundle bundle) {
		Bundle saved = bundle != null ? bundle.getBundle(SAVED_KEY) : null;
		if (saved == null) {
			return null;
		}
		Session session = new Session(context);
		session.state = SessionState.valueOf(saved.getString("state"));
		session.accessToken = saved.getString("token");
		List<String> savedPermissions = saved.getStringArrayList("permissions");
		if (savedPermissions != null) {
			session.permissions.addAll(savedPermissions);
		}
		session.addCallback(callback);
		if (session.isOpened()) {
			keptSession = session;
		}
		Log.i(TAG, "restoreSession: " + session.state);
		return session;
	}

	/**
	 * Opens from any state with a fresh token, whereas the SDK throws unless the session is still
	 * CREATED or CREATED_TOKEN_LOADED.
	 */
	public void openForRead(OpenRequest request) {
		Log.i(TAG, "openForRead " + request.permissions);
		addCallback(request.callback);
		open(request.permissions);
	}

	/**
	 * No state check: any session ends in OPENED_TOKEN_UPDATED, whereas the SDK throws for a
	 * session that is not open.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		Log.i(TAG, "requestNewPublishPermissions " + request.permissions);
		grant(request.permissions);
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public void closeAndClearTokenInformation() {
		Log.i(TAG, "closeAndClearTokenInformation");
		accessToken = "";
		permissions.clear();
		if (keptSession == this) {
			keptSession = null;
		}
		setState(SessionState.CLOSED);
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Always false, ignoring its arguments; the SDK returns true for a login result it handles.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void open(List<String> asked) {
		accessToken = "STANDIN-" + UUID.randomUUID();
		grant(asked);
		keptSession = this;
		Log.i(TAG, "session opened for user " + userId);
		setState(SessionState.OPENED);
	}

	private void grant(List<String> asked) {
		if (asked == null) {
			return;
		}
		for (String permission : asked) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
	}

	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}

	static String localUserId() {
		return userId;
	}

	/** The "me" answer: id, name, email and picture.data.url. */
	static JSONObject localUser() throws JSONException {
		JSONObject user = new JSONObject();
		user.put("id", userId);
		user.put("name", userName);
		user.put("email", userEmail);
		user.put("picture", picture(userId));
		return user;
	}

	/** The "me/friends" answer: {"data": [...]}, each friend with a picture. */
	static JSONObject friendList() throws JSONException {
		JSONArray data = new JSONArray();
		for (int i = 0; i < friends.length(); i++) {
			JSONObject friend = new JSONObject(friends.getJSONObject(i).toString());
			if (!friend.has("picture")) {
				friend.put("picture", picture(friend.optString("id")));
			}
			data.put(friend);
		}
		return new JSONObject().put("data", data);
	}

	private static JSONObject picture(String id) throws JSONException {
		JSONObject url = new JSONObject().put("url", "https://graph.facebook.com/" + id + "/picture");
		return new JSONObject().put("data", url);
	}
}
