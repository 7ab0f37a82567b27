/*
 * Each request builds a form from the app id and channel id plus fields for that call, posts it
 * through one shared helper, and gets back the data object of a successful answer or null. Every
 * failure turns into null and is only logged: no settings, no server URL, a non-200 status, an
 * unreadable body, bad JSON, or a state other than 1. Callers therefore tell success from failure
 * by null alone. auth turns null into a failed UToken, getOrder passes null on, and
 * submitExtraData ignores the answer.
 */
package com.ly.sdk.verify;

import com.ly.sdk.LYSDK;
import com.ly.sdk.LYSDKParam;
import com.ly.sdk.PayParams;
import com.ly.sdk.UserExtraData;
import com.ly.sdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests to the LY server, at LY_SERVER_URL of the SDK settings. Each runs on the calling
 * thread, so call them off the UI thread. The server answers {"state":1,"data":{…}} on success.
 */
public class LYProxy {

	/** Signs this device in; a failed sign-in gives a UToken whose isSuc() is false. */
	public static UToken auth(String deviceId) {
		Map<String, String> params = appParams();
		params.put("deviceID", deviceId);
		JSONObject data = post("/user/getToken", params);
		// A null here stands for any failure in post. The no-argument UToken marks the sign-in as
		// failed, so LYSDK keeps the current player.
		if (data == null) {
			return new UToken();
		}
		// optInt and optString fill absent keys with 0 and empty strings, so a data object with
		// missing fields still yields a successful token.
		return new UToken(true, data.optInt("userID"), data.optString("sdkUserID"),
				data.optString("username"), data.optString("sdkUsername"),
				data.optString("token"), data.optString("extension"));
	}

	public static void submitExtraData(UserExtraData data) {
		Map<String, String> params = appParams();
		params.put("dataType", String.valueOf(data.getDataType()));
		params.put("roleID", data.getRoleID());
		params.put("roleName", data.getRoleName());
		params.put("roleLevel", String.valueOf(data.getRoleLevel()));
		params.put("serverID", data.getServerID());
		params.put("serverName", data.getServerName());
		params.put("moneyNum", String.valueOf(data.getMoneyNum()));
		params.put("roleCreateTime", String.valueOf(data.getRoleCreateTime()));
		params.put("roleLevelUpTime", String.valueOf(data.getRoleLevelUpTime()));
		// The answer is dropped, so a failure shows only in the log.
		post("/user/submitExtraData", params);
	}

	/** An order for these params, or null when the server gives none. */
	public static UOrder getOrder(PayParams data) {
		Map<String, String> params = appParams();
		UToken token = LYSDK.getInstance().getToken();
		// Before sign-in the userID is sent empty rather than left out.
		params.put("userID", token == null ? "" : String.valueOf(token.getUserID()));
		params.put("productID", data.getProductId());
		params.put("productName", data.getProductName());
		params.put("productDesc", data.getProductDesc());
		params.put("price", String.valueOf(data.getPrice()));
		params.put("buyNum", String.valueOf(data.getBuyNum()));
		params.put("coinNum", String.valueOf(data.getCoinNum()));
		params.put("serverID", data.getServerId());
		params.put("serverName", data.getServerName());
		params.put("roleID", data.getRoleId());
		params.put("roleName", data.getRoleName());
		params.put("roleLevel", String.valueOf(data.getRoleLevel()));
		params.put("vip", data.getVip());
		params.put("extension", data.getExtension());
		params.put("payNotifyUrl", data.getPayNotifyUrl());
		params.put("sdkExInfo", data.getSdkExInfo());
		params.put("deviceID", data.getDeviceId());
		params.put("packageName", data.getPackageName());
		JSONObject result = post("/pay/getOrderID", params);
		if (result == null) {
			return null;
		}
		// optString turns an absent orderID into an empty string, so a UOrder comes back whenever
		// the answer carries a data object.
		return new UOrder(result.optString("orderID"), result.optString("extension"));
	}

	private static Map<String, String> appParams() {
		// LinkedHashMap keeps insertion order, so appID and channelID lead every form body and the
		// other fields follow in the order they were put. A settings object without the key stores
		// null here, which post then sends as an empty value.
		Map<String, String> params = new LinkedHashMap<String, String>();
		LYSDKParam settings = LYSDK.getInstance().getParams();
		params.put("appID", settings == null ? "" : settings.getString("LY_APPID"));
		params.put("channelID", settings == null ? "" : settings.getString("LY_CHANNELID"));
		return params;
	}

	private static JSONObject post(String path, Map<String, String> params) {
		LYSDKParam settings = LYSDK.getInstance().getParams();
		// Without settings or a server URL nothing is sent; calls made before init end here.
		if (settings == null || settings.getString("LY_SERVER_URL") == null) {
			Log.e("LYSDK", "no LY_SERVER_URL: init first.");
			return null;
		}
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Null values are sent as empty strings. Keys are written as they are, and values
				// are URL-encoded as UTF-8: appID 7, channelID 3 and roleName "A B" give
				// appID=7&channelID=3&roleName=A+B.
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(settings.getString("LY_SERVER_URL") + path).openConnection();
			// Connect and read timeouts of 5 s and 10 s bound how long the calling thread can
			// block.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			// Any status other than 200 is a failure, other 2xx codes included.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("LYSDK", path + " answered " + conn.getResponseCode());
				return null;
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				// Copies the body in 4 KB chunks until read reports the end of the stream.
				for (int n; (n = in.read(buf)) > 0; ) {
					answer.write(buf, 0, n);
				}
			}
			JSONObject json = new JSONObject(answer.toString("UTF-8"));
			// A missing or non-numeric state reads as 0 and counts as a failure.
			if (json.optInt("state") != 1) {
				Log.e("LYSDK", path + " failed: " + json);
				return null;
			}
			// This can still be null when state is 1 but data is absent or is not an object.
			return json.optJSONObject("data");
		} catch (Exception e) {
			// Any exception, a body that is not JSON among them, becomes null here.
			Log.e("LYSDK", path + " failed. " + e);
			return null;
		}
	}
}
