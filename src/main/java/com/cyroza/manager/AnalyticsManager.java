package com.cyroza.manager;

import com.cyroza.network.BIRequest;
import com.cyroza.network.NetworkUtil;
import com.cyroza.utils.Debug;

import java.util.LinkedHashMap;
import java.util.Map;

/** Reports game events to the BI agent. */
public class AnalyticsManager {
	private static final String TAG = "AnalyticsManager";
	/** Path of the user report under the BI agent. */
	public static final String USER_PATH = "/user";

	public static class GameUserInfo {
		public String gameUserName;
		public String gameUserId;
		public String serverId;
		public String userId;
		public String registTime;
		public String channelId;

		@Override
		public String toString() {
			return "GameUserInfo{gameUserName=" + gameUserName
					+ ", gameUserId=" + gameUserId
					+ ", serverId=" + serverId
					+ ", userId=" + userId
					+ ", registTime=" + registTime
					+ ", channelId=" + channelId + "}";
		}
	}

	/**
	 * Sends the user's fields to the BI agent: "type" and each field that is set, under its name.
	 * The outcome is logged.
	 */
	public void analyticsUser(int type, GameUserInfo info) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", String.valueOf(type));
		put(params, "gameUserName", info.gameUserName);
		put(params, "gameUserId", info.gameUserId);
		put(params, "serverId", info.serverId);
		put(params, "userId", info.userId);
		put(params, "registTime", info.registTime);
		put(params, "channelId", info.channelId);

		BIRequest request = new BIRequest(NetworkUtil.getStatisticHostAddress() + USER_PATH, params) {
			@Override
			protected void onSuccess(int code, String message) {
				Debug.i(TAG, "analyticsUser onSuccess code=" + code + " message=" + message);
			}

			@Override
			protected void onFailed(int code, String message) {
				Debug.w(TAG, "analyticsUser onFailed code=" + code + " message=" + message);
			}
		};
		request.connect();
	}

	private static void put(Map<String, String> params, String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}
}
