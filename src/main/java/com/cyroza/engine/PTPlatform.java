package com.cyroza.engine;

import android.app.Activity;

import com.cyroza.engine.controller.PTController;
import com.cyroza.manager.AnalyticsManager;
import com.cyroza.network.NetworkUtil;
import com.cyroza.utils.Debug;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Entry point of the CyroZa tracker. {@link #init} reads the CyroZaSDK.xml asset and answers
 * the callback with {@link #INIT_OK}, {@link #INIT_CONFIG_MISSING} or {@link #INIT_CONFIG_BROKEN}.
 */
public class PTPlatform {
	private static final String TAG = "PTPlatform";

	public static final int INIT_OK = 0;
	/** The config asset cannot be opened. */
	public static final int INIT_CONFIG_MISSING = 1;
	/** The config asset is not valid XML or lacks appid, appkey, biagent or bisecret. */
	public static final int INIT_CONFIG_BROKEN = 2;

	public interface PlatformInitCompleteCallback {
		void onPlatformInitComplete(int code);
	}

	private static final PTPlatform INSTANCE = new PTPlatform();

	private final AnalyticsManager analyticsManager = new AnalyticsManager();

	public static PTPlatform getInstance() {
		return INSTANCE;
	}

	public AnalyticsManager getAnalyticsManager() {
		return analyticsManager;
	}

	public static void init(Activity activity, PlatformInitCompleteCallback callback) {
		int code = readConfig(activity);
		Debug.i(TAG, "init complete, code=" + code);
		callback.onPlatformInitComplete(code);
	}

	private static int readConfig(Activity activity) {
		Document document;
		try {
			InputStream in = activity.getAssets().open("CyroZaSDK.xml");
			try {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Debug.w(TAG, "CyroZaSDK.xml not found: " + e.getMessage());
			return INIT_CONFIG_MISSING;
		} catch (Exception e) {
			Debug.w(TAG, "CyroZaSDK.xml cannot be parsed: " + e);
			return INIT_CONFIG_BROKEN;
		}

		PTRunConfig config = new PTRunConfig(text(document, "appid"), text(document, "appkey"),
				text(document, "biagent"), text(document, "biagent_backup"), text(document, "bisecret"));
		if (config.getAppId().isEmpty() || config.getAppKey().isEmpty()
				|| config.getBiagent().isEmpty() || config.getBiSecret().isEmpty()) {
			Debug.w(TAG, "CyroZaSDK.xml lacks appid, appkey, biagent or bisecret");
			return INIT_CONFIG_BROKEN;
		}

		PTController controller = PTController.getInstance();
		controller.setContext(activity.getApplicationContext());
		controller.setAppId(config.getAppId());
		controller.setAppKey(config.getAppKey());
		NetworkUtil.setHostAddress(config);
		return INIT_OK;
	}

	/** Trimmed text of the first element with this name, "" when it is absent. */
	private static String text(Document document, String name) {
		NodeList nodes = document.getElementsByTagName(name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}
}
