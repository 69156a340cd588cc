package cn.mibetia.supersdk.open;

/*
 * Stand-in for the YiWan SuperSDK (cn.mibetia.supersdk) class of this name: a plain sign-in and
 * billing stand-in with no network.
 */
public interface SuperLoginListener {
	void onLoginSuccess(SuperLogin login);

	void onLoginFail(String reason);

	void onLoginCancel();

	void onSwitchAccountSuccess(SuperLogin login);

	void onNoticeGameToSwitchAccount();
}
