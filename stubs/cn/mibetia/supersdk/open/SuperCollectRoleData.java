package cn.mibetia.supersdk.open;

/*
 * Stand-in for the YiWan SuperSDK (cn.mibetia.supersdk) class of this name: a plain sign-in and
 * billing stand-in with no network.
 */
public class SuperCollectRoleData {
	public static final int createRole = 1;
	public static final int loginRole = 2;
	public static final int lvUpRole = 3;
	public static final int exitRole = 4;

	public static String getCollectRoleDataType(int type) {
		switch (type) {
		case createRole:
			return "createRole";
		case loginRole:
			return "loginRole";
		case lvUpRole:
			return "lvUpRole";
		case exitRole:
			return "exitRole";
		default:
			return "unknown";
		}
	}
}
