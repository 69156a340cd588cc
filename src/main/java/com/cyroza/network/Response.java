package com.cyroza.network;

import org.json.JSONObject;

/**
 * Receives the outcome of a {@link Request}. Result code 0 means the server answered with a
 * JSON body; the network clients use 1 (no network), 2 (timed out), 4 (HTTP status not 200),
 * 5 (request failed) and 6 (body is not JSON).
 */
public abstract class Response {

	public abstract void onResponse(Result result);

	public static class Result {
		private final int code;
		private final JSONObject data;

		public Result(int code, JSONObject data) {
			this.code = code;
			this.data = data;
		}

		public int getCode() {
			return code;
		}

		public JSONObject getData() {
			return data;
		}
	}
}
