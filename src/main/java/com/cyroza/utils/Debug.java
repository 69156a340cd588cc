package com.cyroza.utils;

import android.util.Log;

/** Logging for the CyroZa tracker, over android.util.Log. */
public class Debug {
	public static final String TAG = "CyroZa";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(Throwable tr) {
		Log.w(TAG, String.valueOf(tr), tr);
	}
}
