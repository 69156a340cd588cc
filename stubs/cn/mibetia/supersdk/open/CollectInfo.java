package cn.mibetia.supersdk.open;

/*
 * Stand-in for the YiWan SuperSDK (cn.mibetia.supersdk) class of this name: a plain sign-in and
 * billing stand-in with no network.
 */
public class CollectInfo {
	private final String dataType;
	private final String serverId;
	private final String serverName;
	private final String roleId;
	private final String roleName;
	private final int roleLevel;
	private final String extend;

	public CollectInfo(String dataType, String serverId, String serverName, String roleId,
			String roleName, int roleLevel, String extend) {
		this.dataType = dataType;
		this.serverId = serverId;
		this.serverName = serverName;
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.extend = extend;
	}

	@Override
	public String toString() {
		return "type=" + dataType + " serverId=" + serverId + " serverName=" + serverName + " roleId="
				+ roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " extend=" + extend;
	}
}
