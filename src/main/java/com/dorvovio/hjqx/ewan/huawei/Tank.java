/*
 * Starts the game activity by loading the native cocos2dlua library when the class loads, then in
 * onCreate registering AndroidYiWanService with GameAPI through a no-op callback and running
 * GameAPI's custom-function setup.
 */
package com.dorvovio.hjqx.ewan.huawei;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.cyverex.adapter.cocos2dx.RCocos2dxActivity;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.util.ActionListener;

import org.json.JSONObject;

public class Tank extends RCocos2dxActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			GameAPI.setup(this, new AndroidYiWanService(), new ActionListener() {
				@Override
				public void callback(int actionType, JSONObject res) {

				}
			});
			GameAPI.initCustomFunctions(savedInstanceState, this);
		} catch (Error e) {
			Log.d("111",e.getMessage());
		}
		// Blocks the main thread for one second after setup.
		SystemClock.sleep(1000);
	}

	static {
		System.loadLibrary("cocos2dlua");
	}

}
