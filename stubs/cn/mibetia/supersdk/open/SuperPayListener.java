package cn.mibetia.supersdk.open;

/*
 * Stand-in for the YiWan SuperSDK (cn.mibetia.supersdk) class of this name: a plain sign-in and
 * billing stand-in with no network.
 */
public interface SuperPayListener {
	void onComplete();

	void onFail(String msg);

	void onCancel();
}
