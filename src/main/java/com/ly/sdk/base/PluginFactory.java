package com.ly.sdk.base;

import com.ly.sdk.LYSDK;
import com.ly.sdk.LYSDKParam;
import com.ly.sdk.log.Log;

/** Creates the plugins whose classes the SDK settings name. */
public class PluginFactory {

	public static final int PLUGIN_TYPE_PAY = 2;

	private static PluginFactory instance;

	private PluginFactory() {
	}

	public static PluginFactory getInstance() {
		if (instance == null) {
			instance = new PluginFactory();
		}
		return instance;
	}

	/** The plugin of that type, or null when none is configured or it cannot be created. */
	public Object initPlugin(int type) {
		LYSDKParam params = LYSDK.getInstance().getParams();
		if (type != PLUGIN_TYPE_PAY || params == null) {
			return null;
		}
		String className = params.getString("LY_PAY_PLUGIN");
		if (className == null || className.trim().length() == 0) {
			return null;
		}
		try {
			return Class.forName(className.trim()).newInstance();
		} catch (Exception e) {
			Log.e("LYSDK", "init plugin " + className + " failed." + e);
			return null;
		}
	}
}
