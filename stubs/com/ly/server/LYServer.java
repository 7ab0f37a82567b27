// Stand-in for the LY server, which signs players in and issues orders: a small HTTP server on
// this machine, at the address the SDK settings give (LY_SERVER_URL).
package com.ly.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class LYServer {

	/** The role data it was sent, one map of fields each. */
	public final List<Map<String, String>> roles = new ArrayList<Map<String, String>>();

	private final String url;
	private final boolean webPay;
	private final HttpServer server;
	private final Map<String, Integer> userIds = new HashMap<String, Integer>();
	private final AtomicInteger nextOrder = new AtomicInteger(1);

	/** With webPay on, each order's extension sends the player to this server's pay page. */
	public LYServer(String url, boolean webPay) throws IOException {
		this.url = url;
		this.webPay = webPay;
		URI uri = URI.create(url);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		answer("/user/getToken", this::getToken);
		answer("/user/submitExtraData", role -> {
			synchronized (roles) {
				roles.add(role);
			}
			return new JSONObject();
		});
		answer("/pay/getOrderID", this::getOrderID);
		server.createContext("/pay/web", exchange -> send(exchange, "text/html",
				"<html><body><p>" + exchange.getRequestURI().getQuery() + "</p>"
				+ "<a href=\"https://pay.example/wap/success\">pay</a> "
				+ "<a href=\"https://pay.example/wap/failed\">fail</a></body></html>"));
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized JSONObject getToken(Map<String, String> form) throws JSONException {
		String deviceId = form.get("deviceID");
		if (deviceId == null || deviceId.isEmpty()) {
			return null;
		}
		Integer userId = userIds.get(deviceId);
		if (userId == null) {
			userId = 1000 + userIds.size() + 1;
			userIds.put(deviceId, userId);
		}
		return new JSONObject()
				.put("userID", userId)
				.put("sdkUserID", deviceId)
				.put("username", "player" + userId)
				.put("sdkUsername", "player" + userId)
				.put("token", UUID.nameUUIDFromBytes((deviceId + ":" + UUID.randomUUID()).getBytes()).toString())
				.put("extension", "");
	}

	private JSONObject getOrderID(Map<String, String> form) throws JSONException {
		String orderId = form.get("appID") + System.currentTimeMillis() + nextOrder.getAndIncrement();
		String extension = "";
		if (webPay) {
			extension = new JSONObject()
					.put("cmgeWebPayUrl", url + "/pay/web?orderID=" + orderId + "&price=" + form.get("price"))
					.put("payCallbackUrl", url + "/pay/callback")
					.toString();
		}
		return new JSONObject().put("orderID", orderId).put("extension", extension);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(body);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private interface Request {
		JSONObject answer(Map<String, String> form) throws JSONException;
	}

	/** Answers {"state":1,"data":…}, or {"state":0} when the request gives no data. */
	private void answer(String path, Request request) {
		server.createContext(path, exchange -> {
			try {
				JSONObject data = request.answer(form(exchange));
				JSONObject json = data == null ? new JSONObject().put("state", 0) : new JSONObject().put("state", 1).put("data", data);
				send(exchange, "application/json", json.toString());
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
	}

	private static void send(HttpExchange exchange, String type, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
