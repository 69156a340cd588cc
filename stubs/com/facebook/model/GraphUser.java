/* Stand-in for the Facebook Android SDK class com.facebook.model.GraphUser. */
package com.facebook.model;

import org.json.JSONObject;

/** A Graph user; other fields (such as email) are read from the inner JSON object. */
public class GraphUser extends GraphObject {
	/**
	 * In the SDK, GraphUser is an interface as well, not a class built from a JSONObject.
	 */
	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getName() {
		return getInnerJSONObject().optString("name", null);
	}
}
