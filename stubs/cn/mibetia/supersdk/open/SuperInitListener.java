package cn.mibetia.supersdk.open;

/*
 * Stand-in for the YiWan SuperSDK (cn.mibetia.supersdk) class of this name: a plain sign-in and
 * billing stand-in with no network.
 */
public interface SuperInitListener {
	void onSuccess();

	void onFail(String msg);
}
