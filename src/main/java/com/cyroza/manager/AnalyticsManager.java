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

	public AnalyticsManager() {
	}

	/**
	 * Sends the user's fields to the BI agent: "type" and each non-null field under its name,
	 * registTime only when it is not empty. Outcome is logged; nothing is thrown.
	 */
	public void analyticsUser(int type, GameUserInfo info) {
		if (info == null) {
			Debug.w(TAG, "analyticsUser: no user info");
			return;
		}
		if (NetworkUtil.sDebug_statistic_hoat_address == null) {
			Debug.w(TAG, "analyticsUser: tracker not initialised");
			return;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", String.valueOf(type));
		put(params, "gameUserName", info.gameUserName);
		put(params, "gameUserId", info.gameUserId);
		put(params, "serverId", info.serverId);
		put(params, "userId", info.userId);
		if (info.registTime != null && !info.registTime.isEmpty()) {
			params.put("registTime", info.registTime);
		}
		put(params, "channelId", info.channelId);

		BIRequest request;
		try {
			request = new BIRequest(NetworkUtil.getStatisticHostAddress() + USER_PATH, params) {
				@Override
				protected void onSuccess(int code, String message) {
					Debug.i(TAG, "analyticsUser onSuccess code=" + code + " message=" + message);
				}

				@Override
				protected void onFailed(int code, String message) {
					Debug.w(TAG, "analyticsUser onFailed code=" + code + " message=" + message);
				}
			};
		} catch (RuntimeException e) {
			Debug.w(TAG, "analyticsUser: cannot build request: " + e);
			return;
		}
		request.connect();
	}

	private static void put(Map<String, String> params, String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}
}
