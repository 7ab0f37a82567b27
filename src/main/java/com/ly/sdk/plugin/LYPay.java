/*
 * Sends a purchase through the configured pay plugin, usually after fetching an order id from the
 * server. init loads the plugin from the factory and falls back to SimpleDefaultPay when none is
 * returned. It must run first, because pay and isSupport do nothing while the plugin is null. pay
 * fills the params with plugin extra info, device id and package name, then a background task
 * fetches the order and either passes the params to the plugin or opens a web pay activity.
 */
package com.ly.sdk.plugin;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.ly.sdk.IOrder;
import com.ly.sdk.IPay;
import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;
import com.ly.sdk.SDKTools;
import com.ly.sdk.WebPayActivity;
import com.ly.sdk.base.PluginFactory;
import com.ly.sdk.impl.SimpleDefaultPay;
import com.ly.sdk.log.Log;
import com.ly.sdk.utils.GUtils;
import com.ly.sdk.verify.LYProxy;
import com.ly.sdk.verify.UOrder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LYPay {

	private static LYPay instance;

	private IPay payPlugin;
	private Object pluginInstance;

	private LYPay() {

	}

	public static LYPay getInstance() {
		if (instance == null) {
			instance = new LYPay();
		}

		return instance;
	}

	public void init() {
		// The raw object is kept so pay can also check it for IOrder; the cast assumes the factory
		// returns an IPay or null.
		pluginInstance = PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_PAY);
		payPlugin = (IPay) pluginInstance;

		if (null == payPlugin) {
			payPlugin = new SimpleDefaultPay();
		}

	}

	public boolean isSupport(String arg) {
		if (payPlugin == null) {
			return false;
		}
		return payPlugin.isSupportMethod(arg);
	}

	public void pay(PayParams arg) {
		if (payPlugin == null || arg == null) {
			return;
		}
		// The default implementation is paid directly, with no device info, logging or server
		// order.
		if (payPlugin instanceof SimpleDefaultPay) {
			payPlugin.pay(arg);
			return;
		}

		try {
			// Plugins that also implement IOrder add extra fields, put into one JSON object stored
			// as sdkExInfo. For example, a map with keys a and b becomes a two-field JSON string.
			// A null map leaves sdkExInfo unset.
			if (pluginInstance instanceof IOrder) {
				Map<String, Object> map = ((IOrder) pluginInstance)
						.orderExInfo();
				if (map != null) {
					JSONObject json = new JSONObject();
					for (String key : map.keySet()) {
						json.put(key, map.get(key));
					}
					arg.setSdkExInfo(json.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arg.setDeviceId(GUtils.getDeviceID(LYSDK.getInstance().getContext()));
		arg.setPackageName(LYSDK.getInstance().getContext().getPackageName());
		Log.d("LYSDK", "****PayParams Print Begin****");
		Log.d("LYSDK", "deviceId=" + arg.getDeviceId());
		Log.d("LYSDK", "productId=" + arg.getProductId());
		Log.d("LYSDK", "productName=" + arg.getProductName());
		Log.d("LYSDK", "productDesc=" + arg.getProductDesc());
		Log.d("LYSDK", "price=" + arg.getPrice());
		Log.d("LYSDK", "coinNum=" + arg.getCoinNum());
		Log.d("LYSDK", "serverId=" + arg.getServerId());
		Log.d("LYSDK", "serverName=" + arg.getServerName());
		Log.d("LYSDK", "roleId=" + arg.getRoleId());
		Log.d("LYSDK", "roleName=" + arg.getRoleName());
		Log.d("LYSDK", "roleLevel=" + arg.getRoleLevel());
		Log.d("LYSDK", "vip=" + arg.getVip());
		Log.d("LYSDK", "orderID=" + arg.getOrderID());
		Log.d("LYSDK", "extension=" + arg.getExtension());
		Log.d("LYSDK", "****PayParams Print End****");

		startOrderTask(arg);
	}

	public void pay() {
		if (payPlugin == null) {
			return;
		}
	}

	private void startOrderTask(PayParams arg) {
		GetOrderTask task = new GetOrderTask(arg);
		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool executor
		// lets this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	class GetOrderTask extends AsyncTask<Void, Void, UOrder> {

		private PayParams data;
		private Dialog processTip;

		public GetOrderTask(PayParams data) {
			this.data = data;
		}

		@Override
		protected void onPreExecute() {
			processTip = SDKTools.showProgressTip(LYSDK.getInstance()
					.getContext(), "正在启动支付，请稍后...",
					SDKTools.WattingDailogType.PAY);
		}

		@Override
		protected UOrder doInBackground(Void... arg0) {
			Log.d("LYSDK", "begin to get order id from lyserver...");
			return LYProxy.getOrder(data);
		}

		@Override
		protected void onPostExecute(UOrder arg) {
			// The task only acts while the progress dialog is still showing; if the dialog was
			// already dismissed, the result is dropped and no callback is sent.
			if (processTip.isShowing()) {
				SDKTools.hideProgressTip(processTip);
				// A null order, a null order id or an empty id counts as failure and is reported
				// as CODE_PAY_FAIL.
				if (arg != null && arg.getOrder() != null
						&& arg.getOrder().length() != 0) {
					data.setOrderID(arg.getOrder());
					// This must happen before compatibleWebPaySystem, which reads the extension
					// back from data.
					data.setExtAppData(arg.getExtension());
					String cmgeUrl = compatibleWebPaySystem();
					// An empty url means the plugin pays natively. Otherwise the url opens in
					// WebPayActivity, and the new-task flag lets startActivity work from a
					// non-activity context.
					if (cmgeUrl.length() == 0) {
						payPlugin.pay(data);
					} else {
						// use cmge webpay system
						Intent intent = new Intent();
						intent.putExtra("url", cmgeUrl);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(LYSDK.getInstance().getContext(),
								WebPayActivity.class);
						LYSDK.getInstance().getContext().startActivity(intent);
					}
				} else {
					Log.e("LYSDK", "get order from lyserver failed.");
					LYSDK.getInstance().onResult(LYSDK.CODE_PAY_FAIL, "sdk pay failed.");
				}
			}
		}

		// Reads the web pay url and pay callback url from the order's extension data
		private String compatibleWebPaySystem() {
			String cmgeUrl = "";
			String extAppData = data.getExtAppData();
			// Blank or malformed extension data gives an empty url and leaves payCallUrl
			// unchanged. Valid JSON without the keys gives an empty url and sets payCallUrl to
			// empty.
			if (extAppData != null && !"".equals(extAppData.trim())) {
				try {
					JSONObject o = new JSONObject(extAppData);
					cmgeUrl = o.optString("cmgeWebPayUrl", "");
					try {
						String payCallbackUrl = o.optString("payCallbackUrl",
								"");
						data.setPayCallUrl(payCallbackUrl);
					} catch (Exception e) {
					}
				} catch (Exception e) {
				}

			}
			return cmgeUrl;
		}

	}

}
