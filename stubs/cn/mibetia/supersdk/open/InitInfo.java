package cn.mibetia.supersdk.open;

/*
 * Stand-in for the YiWan SuperSDK (cn.mibetia.supersdk) class of this name: a plain sign-in and
 * billing stand-in with no network.
 */
public class InitInfo {
	private String appId;
	private String signKey;
	private String packetid;
	private int debugMode;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSignKey() {
		return signKey;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public String getPacketid() {
		return packetid;
	}

	public void setPacketid(String packetid) {
		this.packetid = packetid;
	}

	public void setDebugMode(int debugMode) {
		this.debugMode = debugMode;
	}

	@Override
	public String toString() {
		return "appId=" + appId + " signKey=" + signKey + " packetid=" + packetid + " debugMode=" + debugMode;
	}
}
