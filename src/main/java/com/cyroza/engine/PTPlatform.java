package com.cyroza.engine;

import android.app.Activity;
import android.content.Context;

import com.cyroza.engine.controller.PTController;
import com.cyroza.manager.AnalyticsManager;
import com.cyroza.network.NetworkUtil;
import com.cyroza.utils.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Entry point of the CyroZa tracker. {@link #init} reads the CyroZaSDK.xml asset and answers
 * the callback with {@link #INIT_OK}, {@link #INIT_CONFIG_MISSING} or {@link #INIT_CONFIG_BROKEN}.
 */
public class PTPlatform {
	private static final String TAG = "PTPlatform";
	public static final String CONFIG_ASSET = "CyroZaSDK.xml";

	public static final int INIT_OK = 0;
	/** The config asset cannot be opened. */
	public static final int INIT_CONFIG_MISSING = 1;
	/** The config asset is not valid XML, lacks appid/appkey/biagent/bisecret, or the secret is no AES key. */
	public static final int INIT_CONFIG_BROKEN = 2;

	public interface PlatformInitCompleteCallback {
		void onPlatformInitComplete(int code);
	}

	private static final PTPlatform INSTANCE = new PTPlatform();

	private final AnalyticsManager analyticsManager = new AnalyticsManager();

	private PTPlatform() {
	}

	public static PTPlatform getInstance() {
		return INSTANCE;
	}

	public AnalyticsManager getAnalyticsManager() {
		return analyticsManager;
	}

	public static void init(Activity activity, PlatformInitCompleteCallback callback) {
		int code;
		try {
			code = doInit(activity);
		} catch (Exception e) {
			Debug.w(e);
			code = INIT_CONFIG_BROKEN;
		}
		Debug.i(TAG, "init complete, code=" + code);
		if (callback != null) {
			callback.onPlatformInitComplete(code);
		}
	}

	private static int doInit(Activity activity) {
		Document document;
		InputStream in;
		try {
			in = activity.getAssets().open(CONFIG_ASSET);
		} catch (IOException e) {
			Debug.w(TAG, CONFIG_ASSET + " not found: " + e.getMessage());
			return INIT_CONFIG_MISSING;
		}
		try {
			document = newDocumentBuilder().parse(in);
		} catch (Exception e) {
			Debug.w(TAG, CONFIG_ASSET + " cannot be parsed: " + e);
			return INIT_CONFIG_BROKEN;
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}

		PTRunConfig config = new PTRunConfig(
				text(document, "appid"),
				text(document, "appkey"),
				text(document, "biagent"),
				text(document, "biagent_backup"),
				text(document, "bisecret"));
		if (config.getAppId() == null || config.getAppKey() == null
				|| config.getBiagent() == null || config.getBiSecret() == null) {
			Debug.w(TAG, CONFIG_ASSET + " lacks appid, appkey, biagent or bisecret");
			return INIT_CONFIG_BROKEN;
		}
		int keyLength = config.getBiSecret().getBytes(StandardCharsets.UTF_8).length;
		if (keyLength != 16 && keyLength != 24 && keyLength != 32) {
			Debug.w(TAG, CONFIG_ASSET + ": bisecret must be 16 characters");
			return INIT_CONFIG_BROKEN;
		}

		Context appContext = activity.getApplicationContext();
		PTController controller = PTController.getInstance();
		controller.setContext(appContext != null ? appContext : activity);
		controller.setAppId(config.getAppId());
		controller.setAppKey(config.getAppKey());
		NetworkUtil.setHostAddress(config);
		return INIT_OK;
	}

	private static DocumentBuilder newDocumentBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		factory.setExpandEntityReferences(false);
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception ignored) {
			// not every parser knows this feature
		}
		return factory.newDocumentBuilder();
	}

	/** Trimmed text of the first element with this name, or null when it is absent or empty. */
	private static String text(Document document, String name) {
		NodeList nodes = document.getElementsByTagName(name);
		if (nodes.getLength() == 0) {
			return null;
		}
		Node node = nodes.item(0);
		String value = node.getTextContent();
		if (value == null) {
			return null;
		}
		value = value.trim();
		return value.isEmpty() ? null : value;
	}
}
