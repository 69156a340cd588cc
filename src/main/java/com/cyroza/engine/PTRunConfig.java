package com.cyroza.engine;

/** The values read from the CyroZaSDK.xml asset. */
public class PTRunConfig {
	private final String appId;
	private final String appKey;
	private final String biagent;
	private final String biagentBackup;
	private final String biSecret;

	public PTRunConfig(String appId, String appKey, String biagent, String biagentBackup, String biSecret) {
		this.appId = appId;
		this.appKey = appKey;
		this.biagent = biagent;
		this.biagentBackup = biagentBackup;
		this.biSecret = biSecret;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	/** BI agent as host:port, without scheme. */
	public String getBiagent() {
		return biagent;
	}

	/** Backup BI agent as host:port, without scheme; "" when there is none. */
	public String getBiagent_backup() {
		return biagentBackup;
	}

	public String getBiSecret() {
		return biSecret;
	}
}
