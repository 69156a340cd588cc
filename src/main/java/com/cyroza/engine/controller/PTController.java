package com.cyroza.engine.controller;

import android.content.Context;

/** Holds the tracker's state once {@code PTPlatform.init} has read the config. */
public class PTController {
	/** When true, BI data is sent with "testing"=1. */
	public static boolean GAME_DEBUG = false;

	private static final PTController INSTANCE = new PTController();

	private volatile Context context;
	private volatile String appId;
	private volatile String appKey;

	private PTController() {
	}

	public static PTController getInstance() {
		return INSTANCE;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
