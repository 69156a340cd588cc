/* Stand-in for the Facebook Android SDK class com.facebook.model.GraphObject. */
package com.facebook.model;

import org.json.JSONObject;

/** A Graph answer, wrapping its JSON object. */
public class GraphObject {
	private final JSONObject json;

	/**
	 * In the SDK, GraphObject is an interface obtained through GraphObject.Factory, not a class
	 * with a constructor.
	 */
	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
