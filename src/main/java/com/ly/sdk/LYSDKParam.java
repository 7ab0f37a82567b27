/*
 * Loads key/value settings from a properties asset and answers lookups by single key or by a list
 * of names. load never returns null. If the asset cannot be opened or read, the error is logged
 * and empty settings come back, so every lookup then gives null or an empty map.
 */
package com.ly.sdk;

import android.content.Context;

import com.ly.sdk.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK's settings, read from the app's assets.
 */
public class LYSDKParam {

	public static final String CONFIG_FILE = "ly_sdk.properties";

	/**
	 * Receives the map that getParams builds; LYPlatform.getInitParams hands it over.
	 */
	public interface IParamsContent {
		void getParamsContent(Map<String, String> paramsMap);
	}

	final Properties properties = new Properties();

	public static LYSDKParam load(Context context) {
		LYSDKParam param = new LYSDKParam();
		try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
			param.properties.load(in);
		} catch (IOException e) {
			Log.e("LYSDK", "load " + CONFIG_FILE + " failed." + e);
		}
		return param;
	}

	public String getString(String key) {
		return properties.getProperty(key);
	}

	/** The values of those names that the settings hold. */
	public Map<String, String> getParams(String[] names) {
		Map<String, String> map = new HashMap<String, String>();
		for (String name : names) {
			String value = properties.getProperty(name);
			// Names absent from the settings are left out rather than mapped to null; a name given
			// twice just writes the same entry again.
			if (value != null) {
				map.put(name, value);
			}
		}
		return map;
	}
}
