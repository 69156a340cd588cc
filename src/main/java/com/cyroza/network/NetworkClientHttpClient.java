/*
 * Sends one Request over Apache HttpClient and reports the outcome as a Result code: 0 carries the
 * whole parsed JSON body, 1 means no active network, 2 a timeout or interruption, 4 a non-200
 * status, 5 other failures or a null response, and 6 a body that is not JSON. The constructor
 * builds the client over its own thread-safe connection manager. _connect builds the HTTP request
 * from the Request's address, method and parameter map, and blocks in execute until the call
 * returns. It then passes the Result to the Request's Response unless the request was interrupted.
 */
package com.cyroza.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cyroza.engine.controller.PTController;
import com.cyroza.network.Response.Result;
import com.cyroza.utils.Debug;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkClientHttpClient extends NetworkClient {
	private static final String TAG = "NetworkClientHttpClient";
	private ClientConnectionManager connectManager = null;
	private HttpClient httpClient = null;
	
	protected NetworkClientHttpClient() {
		super();

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// ISO-8859-1 is only the default; the POST entity and the GET query values are encoded as
		// UTF-8 explicitly below.
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpProtocolParams.setUserAgent(params, "CyroZaSDK - Android - Version : 1.0.18");
		// Both limits are 10,000 ms: a connect timeout raises ConnectTimeoutException, while a
		// read timeout raises a socket timeout, which is an InterruptedIOException; both end as
		// code 2.
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
        
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// One connection manager per instance; BIRequest.connect creates a new client for every
		// send, including its backup retry.
		connectManager = new ThreadSafeClientConnManager(params, schemeRegistry);
		httpClient = new DefaultHttpClient(connectManager, params);
	}

	@Override
	protected void _connect(Request request) {
		Log.e("NetworkClientHttpClientimpl", "NetworkClientHttpClientimpl   _connect");
		Result result = null;
		if (isNetworkAvailable()) {
			Debug.i(TAG, "---------------Send Http Request---------------");
			Debug.i(TAG, "RequestURL : " + request.getRequestAddress());
			HttpUriRequest httpRequest = null;
			try {
				if (request.getRequestMethod() == "POST") {
					httpRequest = new HttpPost(request.getRequestAddress());
					List<NameValuePair> requestData = new ArrayList<NameValuePair>();
					for(Map.Entry<String,String> entry : request.getParamMap().entrySet()){
						requestData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
					((HttpPost) httpRequest).setEntity(new UrlEncodedFormEntity(requestData, HTTP.UTF_8));
				} else if(request.getRequestMethod() == "GET") {
					// Query built as key=value& per entry, then the last character dropped: {a=X}
					// gives "addr?a=X", and an empty map drops the "?" and leaves the bare
					// address. Only values are URL-encoded, keys go in as they are.
					StringBuilder sb = new StringBuilder();
					sb.append(request.getRequestAddress());
					sb.append("?");
					for(Map.Entry<String,String> entry : request.getParamMap().entrySet()){
						sb.append(entry.getKey());
						sb.append("=");
						sb.append(URLEncoder.encode(entry.getValue(), HTTP.UTF_8));
						sb.append("&");
					}
					sb.deleteCharAt(sb.length()-1);
					Debug.i(TAG, sb.toString());
					httpRequest = new HttpGet(sb.toString());
				} else {
					// Caught by the final Exception branch below, so an unknown method ends as
					// code 5.
					throw new RuntimeException("Unknow Http Request Method : " + request.getRequestMethod());
				}
				
				// Interrupted before sending: returns with no callback at all.
				if (request.isInterrupted()) {
					return;
				}
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (request.isInterrupted()) {
					// releases the pooled connection without reading the answer
					httpRequest.abort();
					return;
				}
				
				if (httpResponse != null) {
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					// Only 200 reads the body; any other status is aborted and reported as 4,
					// which BIRequest treats as a reason to try its backup host.
					if (statusCode == 200) {
						try {
							String data = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
							Debug.i(TAG, data);
							JSONObject jsonData = new JSONObject(data);
							// The whole JSON object becomes the data, so callers such as BIRequest
							// read their fields from its top level.
							result = new Result(0, jsonData);
						} catch (JSONException e) {
							result = new Result(6, null);
						}
					} else {
						httpRequest.abort();
						result = new Result(4, null);
						Debug.i(TAG, "Server return error code : " + statusCode);
					}
				} else {
					result = new Result(5, null);
				}
			} catch (ConnectTimeoutException e) {
				Debug.i(TAG, "---------------Request Timed Out---------------");
				String url = request.getRequestAddress();
				if(request.getRequestMethod() == "POST" && (url.contains("api/pingback/open")||url.contains("api/pay/update_order"))){
					Debug.w(TAG, "Retry by GET");
					request.setRequestMethod("GET");
					_connect(request);
					return;
				}
				result = new Result(2, null);
			} catch (InterruptedIOException e) {
				Debug.i(TAG, "---------------Request Interrupted---------------");
				String url = request.getRequestAddress();
				if(request.getRequestMethod() == "POST" && (url.contains("api/pingback/open")||url.contains("api/pay/update_order"))){
					Debug.w(TAG, "Retry by GET");
					request.setRequestMethod("GET");
					_connect(request);
					return;
				}
				result = new Result(2, null);
			} catch (ClientProtocolException e) {
				Debug.i(TAG, "---------------Request Failed---------------\r\n http execute throws ClientProtocolException");
				Debug.w(e);
				result = new Result(5, null);
			} catch (IOException e) {
				Debug.i(TAG, "---------------Request Failed---------------\r\n http execute throws IOException");
				Debug.w(e);
				String url = request.getRequestAddress();
				if(request.getRequestMethod() == "POST" && (url.contains("api/pingback/open")||url.contains("api/pay/update_order"))){
					Debug.w(TAG, "Retry by GET");
					request.setRequestMethod("GET");
					_connect(request);
					return;
				}
				result = new Result(5, null);
			} catch (Exception e) {
				Debug.i(TAG, "---------------Request Failed---------------\r\n http execute throws Unknown Exception");
				Debug.w(e);
				result = new Result(5, null);
			}
		} else {
			// No request is attempted without an active network; the Response still gets code 1.
			result = new Result(1, null);
		}

		// Every path that reaches here has set result, and an interruption during execute
		// suppresses the callback.
		if (request.getResponse() != null && !request.isInterrupted()) {
			request.getResponse().onResponse(result);
		}
	}
	
	@Override
	protected void onConnectStart(Request request) {
	}

	@Override
	protected void onConnectStop(Request request) {
		// each BIRequest.connect makes a client of its own: its connections close when it is done
		connectManager.shutdown();
	}
	
	@Override
	public boolean isNetworkAvailable() {
		boolean result = false;

		// Returns true only when the service exists and an active network is reported available;
		// the context comes from PTController's shared instance.
		ConnectivityManager manager = (ConnectivityManager)PTController.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if(info != null && info.isAvailable()) result = true;
		}
		
		return result;
	}

}
