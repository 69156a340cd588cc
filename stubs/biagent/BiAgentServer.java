// Stand-in for the BI agent server (the CyroZa tracker's statistics endpoint), for local runs
// and tests only. It listens on 127.0.0.1, decodes the "a" parameter the way the tracker's
// NetworkUtil.makeDataString encodes it, and answers {"code":0,"message":"ok"}.
package biagent;

import com.cyroza.utils.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class BiAgentServer {
	/** Defaults: the values in src/main/assets/CyroZaSDK.xml. */
	public static final int DEFAULT_PORT = 18090;
	public static final String DEFAULT_SECRET = "tankbisecret0001";
	public static final String DEFAULT_APP_KEY = "tankappkey0001";
	public static final String CONTEXT = "/bi-agent";

	public static final int CODE_OK = 0;
	public static final int CODE_BAD_REQUEST = 101;
	public static final int CODE_BAD_SIGN = 102;

	/** Decoded "data" objects of the accepted requests, in arrival order. */
	public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

	private final HttpServer server;
	private final ExecutorService executor;
	private final String secret;
	private final String appKey;

	private BiAgentServer(HttpServer server, ExecutorService executor, String secret, String appKey) {
		this.server = server;
		this.executor = executor;
		this.secret = secret;
		this.appKey = appKey;
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port). */
	public static BiAgentServer start(int port, String secret, String appKey) {
		HttpServer httpServer;
		try {
			httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
		}
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "bi-agent");
			t.setDaemon(true);
			return t;
		});
		BiAgentServer agent = new BiAgentServer(httpServer, executor, secret, appKey);
		httpServer.createContext(CONTEXT, agent::handle);
		httpServer.setExecutor(executor);
		httpServer.start();
		return agent;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String a = queryParam(exchange.getRequestURI().getRawQuery(), "a");
			if (a == null) {
				answer(exchange, 200, CODE_BAD_REQUEST, "bad request");
				return;
			}
			JSONObject envelope;
			try {
				byte[] encrypted = Base64.getMimeDecoder().decode(a);
				envelope = new JSONObject(new String(decrypt(encrypted), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException | GeneralSecurityException | JSONException e) {
				answer(exchange, 200, CODE_BAD_REQUEST, "bad request");
				return;
			}
			String sign = envelope.optString("sign", null);
			String data = envelope.optString("data", null);
			if (sign == null || data == null) {
				answer(exchange, 200, CODE_BAD_REQUEST, "bad request");
				return;
			}
			if (!sign.equalsIgnoreCase(MD5Util.md5(data + appKey))) {
				answer(exchange, 200, CODE_BAD_SIGN, "bad sign");
				return;
			}
			JSONObject json;
			try {
				json = new JSONObject(URLDecoder.decode(data, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException | JSONException e) {
				answer(exchange, 200, CODE_BAD_REQUEST, "bad request");
				return;
			}
			received.add(json);
			System.out.println("[bi-agent] " + path + " " + json);
			answer(exchange, 200, CODE_OK, "ok");
		} finally {
			exchange.close();
		}
	}

	/** URL-decoded value of the first parameter with this name, or null. */
	private static String queryParam(String rawQuery, String name) {
		if (rawQuery == null) {
			return null;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			try {
				if (name.equals(URLDecoder.decode(key, StandardCharsets.UTF_8))) {
					return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				}
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}

	private byte[] decrypt(byte[] encrypted) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher.doFinal(encrypted);
	}

	private static void answer(HttpExchange exchange, int status, int code, String message) throws IOException {
		JSONObject body = new JSONObject();
		try {
			body.put("code", code);
			body.put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		int port = Integer.parseInt(args.length > 0 ? args[0]
				: System.getProperty("biagent.port", String.valueOf(DEFAULT_PORT)));
		String secret = args.length > 1 ? args[1] : System.getProperty("biagent.secret", DEFAULT_SECRET);
		String appKey = args.length > 2 ? args[2] : System.getProperty("biagent.appkey", DEFAULT_APP_KEY);
		final BiAgentServer agent = start(port, secret, appKey);
		Runtime.getRuntime().addShutdownHook(new Thread(agent::stop));
		System.out.println("[bi-agent] listening on http://127.0.0.1:" + agent.getPort() + CONTEXT);
		Thread.currentThread().join();
	}
}
