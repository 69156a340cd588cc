package cn.mibetia.supersdk.open;

/*
 * Stand-in for the YiWan SuperSDK (cn.mibetia.supersdk) class of this name: a plain sign-in and
 * billing stand-in with no network.
 */
public class SuperLogin {
	private final String openid;
	private final String token;
	private final String username;

	public SuperLogin(String openid, String token, String username) {
		this.openid = openid;
		this.token = token;
		this.username = username;
	}

	public String getOpenid() {
		return openid;
	}

	public String getToken() {
		return token;
	}

	public String getUsername() {
		return username;
	}
}
