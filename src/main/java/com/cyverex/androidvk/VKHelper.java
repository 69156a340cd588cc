package com.cyverex.androidvk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cyverex.adapter.cocos2dx.RCocos2dxActivity;
import com.cyverex.gameapi.GameAPI;

import org.json.JSONObject;

/**
 * Singleton bridge between VK and the game. There is no VK SDK: a feed is posted through VK's
 * public share page in the browser.
 */
public class VKHelper {
	private static final String SHARE_URL = "https://vk.com/share.php";

	/* singleton */
	private static VKHelper _instance = null;

	private RCocos2dxActivity _loginActivity = null;

	public static VKHelper getInstance() {
		if (_instance == null) {
			_instance = new VKHelper();
		}
		return _instance;
	}

	public void init(Bundle savedInstanceState, RCocos2dxActivity loginActivity) {
		_loginActivity = loginActivity;
	}

	// -- Public interfaces
	public void postFeed(String name, String caption, String description,
			String link, String picture, int callbackHandler) {
		Uri uri = Uri.parse(SHARE_URL).buildUpon()
				.appendQueryParameter("url", link)
				.appendQueryParameter("title", name)
				.appendQueryParameter("description", description)
				.appendQueryParameter("image", picture)
				.build();
		_loginActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));

		String message = "{\"success\":1" + ",\"callbackHandler\":" + callbackHandler + "}";
		GameAPI.apiResponse(23, message);
	}

	public void getFriend(JSONObject parms) {
		// Without a VK session there is nobody to ask: the game receives an empty object.
		GameAPI.outputResponse(26, "{}");
	}
}
