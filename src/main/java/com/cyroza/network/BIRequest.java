/*
 * Packs a parameter map into one encoded GET parameter and turns the transport's numbered Result
 * into onSuccess or onFailed for subclasses. The constructor installs a Response that handles two
 * cases. When the transport code is 0, it reads "code" and "message" from the top level of the
 * returned JSON. When the code is 2, 4 or 5, it resends once to the backup host, keeping the path
 * from "/bi-agent" on. Each connect call hands this request to a new NetworkClientHttpClient.
 */
package com.cyroza.network;

import android.util.Log;

import com.cyroza.utils.MD5Util;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BIRequest extends Request{
	protected String GET_DATA_KEY = "a";
	/**
	 * Cleared on the first non-zero transport result, so the backup retry happens at most once per
	 * instance and a second failure goes straight to onFailed.
	 */
	private boolean firstConnect = true;
	public BIRequest(String address,Map<String,String> paramMap){
		setRequestAddress(address);
		addParam(GET_DATA_KEY, NetworkUtil.makeDataString(paramMap));
		setRequestMethod("GET");
		setResponse(new Response(){
			@Override
            public void onResponse(Result result) {
				int ret = result.getCode();
				JSONObject data = result.getData();
			    switch(ret){
			    case 0 :
					int code = 0;
					String message = "";
					try {
						code = data.getInt("code");
						message = data.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
						// A body without an int "code" or a string "message" is reported as 6, the
						// same number the transport uses for an unparsable body; break skips the
						// code check.
						onFailed(6, "");
						break;
					}
					if(code==0){
						onSuccess(code, message);
					}else{
						onFailed(code, message);
					}
					break;
			    default :
			    	String error = "Unknown Error";
					if (ret != 0 && firstConnect) {
						firstConnect = false;
						// on timeout or server failure, retry once against the backup host
						if (result.getCode()==2 || result.getCode()==4 || result.getCode()==5) {
							String url = getRequestAddress();
							int m = url.indexOf("/bi-agent");
							if(m>0){
								String path = url.substring(m, url.length());
								String backUrl = "http://"+NetworkUtil.sDebug_bi_host_address_backup+path;
								Log.d("BIRequest", "backup"+backUrl);
								setRequestAddress(backUrl);
								setRequestMethod("GET");
								// Only the address and method change, so the param map and its
								// already built data string are sent again unchanged.
								connect();
							}else{
								onFailed(ret, error);
							}
						}else{
							onFailed(ret, error);
						}
					}else{
						onFailed(ret, error);
					}
			    }
                		}
		});
	}
	/**
	 * Joins name=value pairs in TreeMap key order with no separator, appends the secret and hashes
	 * with MD5Util; {b=2, a=1} with secret s hashes "a=1b=2s".
	 */
	private String getSign(TreeMap<String,String> paramMap,String secret){
		String result = "";

		for (Map.Entry<String, String> entry : paramMap.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();

			if (result.equals("")) {
				result = name + "=" + value;
			} else {
				result = result + name + "=" + value;
			}
		}

		result = result + secret;

		return MD5Util.md5(result);
	}
	protected abstract void onFailed(int code,String message);
	protected abstract void onSuccess(int code,String message);
	@Override
	public void connect() {
		NetworkClient client = new NetworkClientHttpClient();
		client.connect(this);
	}

}
