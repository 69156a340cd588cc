/*
 * Keeps the host addresses taken from the run config in static fields, and builds the encoded data
 * string that BIRequest sends as its only GET parameter. setHostAddress must run before any
 * address is read or BIRequest retries to its backup. makeDataString turns the map into JSON and
 * URL-encodes it. It pairs that with a sign from EncryptUtil.encryptString over the data plus the
 * app key, then passes the pair through EncryptUtil.nativeAES and Base64.
 */
package com.cyroza.network;

import android.util.Base64;

import com.cyroza.engine.PTRunConfig;
import com.cyroza.engine.controller.Constants;
import com.cyroza.engine.controller.PTController;
import com.cyroza.utils.Debug;
import com.cyroza.utils.EncryptUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

	public static String sBiSecret;
	public static String sDebug_bi_host_address_backup;
	public static String sDebug_bi_host_address;
	public static String sDebug_statistic_host_address;
	public static String sDebug_statistic_host_address_backup;

	public static String getStatisticHostAddress() {
		return "http://" + sDebug_statistic_host_address;
	}

	public static String getHostIP(){
		if(PTController.GAME_DEBUG){
			return "203.0.113.10";
		}else{
			return "203.0.113.11";
		}
	}

	public static String makeDataString(Map<String, String> dataMap) {
		if(Constants.DEBUG||PTController.GAME_DEBUG){
			// Writes into the caller's map, so the added "testing" entry stays in it after the
			// call.
			dataMap.put("testing", "1");
		}

		JSONObject jsonObj = new JSONObject(dataMap);
		Debug.i("params : "+jsonObj.toString());
		// The one-argument encode uses the platform's default charset.
		String dataStr = URLEncoder.encode(jsonObj.toString());
		String signStr = EncryptUtil.encryptString(dataStr + PTController.getInstance().getAppKey());

		JSONObject json = new JSONObject();
		try {
			json.put("sign", signStr);
			json.put("data", dataStr);
		} catch (JSONException e) {

		}

		byte[] encrypted_data = EncryptUtil.nativeAES(json.toString());
		// Base64.DEFAULT inserts line breaks, which the client later URL-encodes along with the
		// rest of the value.
		encrypted_data = Base64.encode(encrypted_data, Base64.DEFAULT);

		// Stays null only if the UTF-8 charset cannot be found.
		String data = null;
		try {
			data = new String(encrypted_data, "UTF-8");

		} catch (UnsupportedEncodingException e) {

		}
		return data;
	}
	
	public static void setHostAddress(PTRunConfig runConfig) {
		try {
			sBiSecret = runConfig.getBiSecret();
			sDebug_statistic_host_address = runConfig.getBiagent() + "/bi-agent";
			sDebug_bi_host_address = runConfig.getBiagent() + "/bi-agent";
			if (runConfig.getBiagent_backup()!=null&&!"".equals(runConfig.getBiagent_backup())) {
				sDebug_bi_host_address_backup = runConfig.getBiagent_backup();
				sDebug_statistic_host_address_backup = runConfig.getBiagent_backup();
			}else{
				sDebug_bi_host_address_backup = runConfig.getBiagent();
				sDebug_statistic_host_address_backup = runConfig.getBiagent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
