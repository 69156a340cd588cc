package com.cyroza.network;

import java.util.LinkedHashMap;

/**
 * One request to a CyroZa server: address, HTTP method, parameters (kept in the order they
 * were added) and the {@link Response} that receives the result.
 */
public abstract class Request {
	private String requestAddress;
	private String requestMethod = "GET";
	private final LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
	private Response response;
	private boolean interrupted = false;

	public String getRequestAddress() {
		return requestAddress;
	}

	public void setRequestAddress(String requestAddress) {
		this.requestAddress = requestAddress;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public void addParam(String key, String value) {
		paramMap.put(key, value);
	}

	public LinkedHashMap<String, String> getParamMap() {
		return paramMap;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public abstract void connect();
}
