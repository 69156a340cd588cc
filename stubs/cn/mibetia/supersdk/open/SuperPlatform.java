package cn.mibetia.supersdk.open;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/*
 * Stand-in for the YiWan SuperSDK (cn.mibetia.supersdk) class of this name: a plain sign-in and
 * billing stand-in with no network.
 */
public class SuperPlatform {
	private static final String TAG = "SuperSDKStandIn";
	private static SuperPlatform instance;

	private SuperLoginListener loginListener;

	public static synchronized SuperPlatform getInstance() {
		if (instance == null) {
			instance = new SuperPlatform();
		}
		return instance;
	}

	/** Succeeds when app id, sign key and packet id are all given. */
	public void init(Activity activity, InitInfo info, SuperInitListener listener) {
		Log.i(TAG, "init " + info);
		if (TextUtils.isEmpty(info.getAppId()) || TextUtils.isEmpty(info.getSignKey())
				|| TextUtils.isEmpty(info.getPacketid())) {
			listener.onFail("app id, sign key and packet id are required");
		} else {
			listener.onSuccess();
		}
	}

	/** Signs in a fresh guest account. */
	public void login(Activity activity, SuperLoginListener listener) {
		loginListener = listener;
		SuperLogin login = guest();
		Log.i(TAG, "login openid=" + login.getOpenid());
		listener.onLoginSuccess(login);
	}

	public boolean isHasSwitchAccount() {
		return true;
	}

	public void switchAccount(Activity activity) {
		Log.i(TAG, "switchAccount");
		if (loginListener != null) {
			loginListener.onSwitchAccountSuccess(guest());
		}
	}

	/** There is no exit dialog of the SDK's own: the game shows its own. */
	public void logout(Activity activity, SuperLogoutListener listener) {
		Log.i(TAG, "logout");
		listener.onGamePopExitDialog();
	}

	/** Billing is not available here: every payment answers unpaid. */
	public void pay(Activity activity, PayInfo info, SuperPayListener listener) {
		Log.i(TAG, "pay " + info);
		listener.onFail("unpaid");
	}

	public void collectData(Activity activity, CollectInfo info) {
		Log.i(TAG, "collectData " + info);
	}

	public void exit(Activity activity) {
		Log.i(TAG, "exit");
	}

	public void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public void onNewIntent(Activity activity, Intent intent) {
		Log.i(TAG, "onNewIntent " + intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
	}

	private static SuperLogin guest() {
		String openid = UUID.randomUUID().toString().replace("-", "");
		return new SuperLogin(openid, UUID.randomUUID().toString(), "guest_" + openid.substring(0, 8));
	}
}
