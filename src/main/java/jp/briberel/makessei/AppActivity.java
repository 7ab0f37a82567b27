/*
 * Bridges Unity game code to the LYPlatform SDK and handles launches caused by scheduled alarms.
 * Unity calls the public methods (Init, Login, Pay, SubmitExtraData and others), which mostly hop
 * onto the UI thread before calling LYPlatform. SDK results come back through lyInitListener,
 * which packs them into JSON and sends them to the Unity object "PhoneManager". Every lifecycle
 * override first forwards to LYSDK. When an "ID" extra of 0 or more arrives, the window is woken
 * and shown over the lock screen. Unity reads that ID once through GetLaunchAlarmId and later
 * drops the flags through ClearAlarmFlags.
 */
package jp.briberel.makessei;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.WindowManager;

import com.ly.sdk.LYSDK;
import com.ly.sdk.LYSDKParam;
import com.ly.sdk.PayParams;
import com.ly.sdk.UserExtraData;
import com.ly.sdk.platform.LYInitListener;
import com.ly.sdk.platform.LYPlatform;
import com.ly.sdk.verify.UToken;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class AppActivity extends UnityPlayerActivity {
	/**
	 * Window flags added on an alarm launch so the activity turns the screen on and appears above
	 * the keyguard; the same mask is later cleared by runnable.
	 */
	private final int ALARM_LAUNCH_FLAGS = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

	/**
	 * A no-argument Handler binds to the constructing thread's looper, here the main thread, so
	 * anything posted to it runs there.
	 */
	private final Handler handler    = new Handler();
	private Runnable      runnable;
	/**
	 * -1 means no unread alarm launch; set from the "ID" extra in onCreate and onNewIntent,
	 * consumed by GetLaunchAlarmId.
	 */
	private int           launchAlarmId = -1;

	/**
	 * Static so AlarmBroadcastReceiver can read it without an instance; true only from onResume
	 * until the next onPause or onStop.
	 */
	private static boolean isForeground;
	/**
	 * Written by Unity through SetShowAds; while true, AlarmBroadcastReceiver does not bring the
	 * activity up.
	 */
	private static boolean isShowAds;

	/**
	 * Collects permission names from onRequestPermissionsResult; nothing in this class removes
	 * entries.
	 */
	public HashSet permissionRequestEnd = new HashSet();

	private static final String TAG = "__MY_SDK_LOG__";

	/**
	 * Passed to LYPlatform in Init; each callback forwards its result to a named method on the
	 * Unity object "PhoneManager".
	 */
	private LYInitListener lyInitListener = new LYInitListener() {

		@Override
		public void onInitResult(int code, String msg) {
			// 此处初始化结果回调,处理游戏内业务逻辑
			Log.d("LYSDK", "init result.code:" + code + ";msg:" + msg);
			// If a put throws, the message is still sent with whatever fields were added before
			// the failure.
			JSONObject callBackJsonObj = new JSONObject();
			try {
				callBackJsonObj.put("resultCode", code); // 返回码
				callBackJsonObj.put("msg", msg); // msg
			} catch (Exception e) {
				e.printStackTrace();
			}
			UnityPlayer.UnitySendMessage("PhoneManager", "OnInitCallback", callBackJsonObj.toString());
		}

		/**
		 * 登录结果回调
		 */
		@Override
		public void onLoginResult(int code, UToken uToken) {
			// 此处登陆结果回调,处理游戏内业务逻辑 {@link UToken#token}为用户的token,需要传递到游戏服中做校验。
			JSONObject callBackJsonObj = new JSONObject();
			// Carries the same fields as onSwitchAccount plus resultCode, so Unity can parse both
			// with one shape.
			try {
				callBackJsonObj.put("resultCode", code); // 返回码
				callBackJsonObj.put("suc", uToken.isSuc());  //是否成功
				callBackJsonObj.put("userId", uToken.getUserID()); // 用户ID
				callBackJsonObj.put("sdkUserID", uToken.getSdkUserID()); // sdk 内部用户ID根据不同的渠道包
				callBackJsonObj.put("username", uToken.getUsername()); //用户名
				callBackJsonObj.put("sdkUsername", uToken.getSdkUsername()); //sdk内部用户名如九游用户名，可显示在游戏公告栏
				callBackJsonObj.put("token", uToken.getToken()); //登录token，用于验证登录
				callBackJsonObj.put("extension", uToken.getExtension()); //登录的附加参数，一般为json
			} catch (Exception e) {
			}
			UnityPlayer.UnitySendMessage("PhoneManager", "OnLoginCallback", callBackJsonObj.toString());
		}

		/**
		 * 切换账号回调
		 */
		@Override
		public void onSwitchAccount(UToken uToken) {
			JSONObject callBackJsonObj = new JSONObject();
			try {
				callBackJsonObj.put("suc", uToken.isSuc());  //是否成功
				callBackJsonObj.put("userId", uToken.getUserID()); // 用户ID
				callBackJsonObj.put("sdkUserID", uToken.getSdkUserID()); // sdk 内部用户ID根据不同的渠道包
				callBackJsonObj.put("username", uToken.getUsername()); //用户名
				callBackJsonObj.put("sdkUsername", uToken.getSdkUsername()); //sdk内部用户名如九游用户名，可显示在游戏公告栏
				callBackJsonObj.put("token", uToken.getToken()); //登录token，用于验证登录
				callBackJsonObj.put("extension", uToken.getExtension()); //登录的附加参数，一般为json

			} catch (Exception e) {
			}
			UnityPlayer.UnitySendMessage("PhoneManager", "OnSwitchAccountCallback", callBackJsonObj.toString());
		}

		/**
		 * 用户登出回调
		 */
		@Override
		public void onLogout() {
			// Sends no payload; the Unity method is identified by name alone.
			UnityPlayer.UnitySendMessage("PhoneManager", "OnLogOutCallback", null);
		}

		/**
		 * 支付结果回调
		 */
		@Override
		public void onPayResult(int code, String msg) {
			// 如需获取订单号 在传参中的extension 所传的值中获取
			Log.d("LYSDK", "pay result. code:" + code + ";msg:" + msg);
			JSONObject callBackJsonObj = new JSONObject();
			try {
				callBackJsonObj.put("resultCode", code); // 返回码
				callBackJsonObj.put("msg", msg); //msg
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			UnityPlayer.UnitySendMessage("PhoneManager", "PayCallback", callBackJsonObj.toString());
		}

		/**
		 * 退出回调
		 */
		@Override
		public void onExit(int code) {
			// The code goes as a plain decimal string rather than JSON, e.g. 0 becomes "0".
			UnityPlayer.UnitySendMessage("PhoneManager", "OnExitCallback", "" + code);
		}

		/**
		 * 实名认证回调
		 */
		@Override
		public void onRealNameRegister(int code) {
			UnityPlayer.UnitySendMessage("PhoneManager", "OnRealNameRegisterCallback", "" + code);
		}
	};

	// 调用初始化SDK
	public void Init() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 初始化LYSDK
				LYPlatform.getInstance().init(AppActivity.this, lyInitListener);
			}
		});
	}

	public void Login() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LYPlatform.getInstance().login(AppActivity.this);
			}
		});
	}


	//提交用户信息
	public void SubmitExtraData(String extByJson){
		// Null or empty input logs and returns; nothing is submitted and no callback reaches
		// Unity.
		if(null == extByJson || extByJson.equals("")) {
			Log.i(TAG, "json is null");
			return;
		}

		final UserExtraData data = new UserExtraData();

		try {
			// opt* getters fill missing keys with 0 for numbers and "" for strings, so only
			// malformed JSON reaches the catch, which returns without submitting.
			JSONObject optJsonObj = new JSONObject(extByJson);
			data.setMoneyNum(optJsonObj.optInt("moneyNum"));
			data.setRoleCreateTime(optJsonObj.optLong("roleCreateTime"));
			data.setRoleID(optJsonObj.optString("roleID"));
			data.setRoleName(optJsonObj.optString("roleName"));
			data.setRoleLevel(optJsonObj.optInt("roleLevel"));
			data.setRoleLevelUpTime(optJsonObj.optLong("roleLevelUpTime"));
			data.setServerID(optJsonObj.optString("serverID"));
			data.setServerName(optJsonObj.optString("serverName"));
			data.setDataType(optJsonObj.optInt("dataType"));

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Parsing runs on the caller's thread; only the SDK call is moved to the UI thread, which
		// is why data is final.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LYPlatform.getInstance().submitExtraData(data);
			}
		});

	}

	//支付接口调用
	public void Pay(String json) {

		// Unlike SubmitExtraData, validation and parsing also run on the UI thread; empty input
		// logs and returns without any PayCallback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (null == json || json.equals("")) {
					Log.i(TAG, "json is null");
					return;
				}

				final PayParams data = new PayParams();

				try {
					// extension, serverId, serverName, payNotifyUrl and vip use getString and are
					// required; e.g. JSON without "vip" throws and goes to the catch below, while
					// other keys default through opt*.
					JSONObject optJsonObj = new JSONObject(json);
					// extension在支付结果回调时作为回调参数，可存放订单信息
					data.setBuyNum(optJsonObj.optInt("buyNum"));//购买的数量
					data.setCoinNum(optJsonObj.optInt("coinNum"));//购买所获得虚拟币的数量
					data.setExtension(optJsonObj.getString("extension"));//自定义扩充参数
					data.setPrice(optJsonObj.optInt("price"));
					data.setProductId(optJsonObj.optString("productId"));
					data.setProductName(optJsonObj.optString("productName"));
					data.setProductDesc(optJsonObj.optString("productDesc"));
					data.setRoleId(optJsonObj.optString("roleId"));
					data.setRoleName(optJsonObj.optString("roleName"));
					data.setRoleLevel(optJsonObj.optInt("roleLevel"));
					data.setServerId(optJsonObj.getString("serverId"));
					data.setServerName(optJsonObj.getString("serverName"));
					data.setPayNotifyUrl(optJsonObj.getString("payNotifyUrl"));
					data.setVip(optJsonObj.getString("vip"));
				} catch (Exception e) {
					// Uses the same resultCode/msg shape and target as onPayResult, so Unity sees
					// a parse failure as an ordinary failed payment with CODE_PAY_FAIL.
					JSONObject callBackJsonObj = new JSONObject();
					try {
						callBackJsonObj.put("resultCode", LYSDK.CODE_PAY_FAIL); // 返回码
						callBackJsonObj.put("msg", "创建订单失败"); // msg
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					UnityPlayer.UnitySendMessage("PhoneManager", "PayCallback", callBackJsonObj.toString());
					return;
				}

				// This code already runs on the UI thread, so runOnUiThread executes the runnable
				// at once rather than queueing it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 支付
						LYPlatform.getInstance().pay(AppActivity.this, data);
					}
				});

			}
		});


	}

	public void OnRealNameRegister(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LYPlatform.getInstance().realNameRegister();
			}
		});
	}

	/**
	 * Takes a semicolon-separated key list, e.g. "a;b" becomes ["a","b"]; unlike the other entry
	 * points it calls LYPlatform on the caller's thread, and empty input returns with no callback.
	 */
	public void getInitParams(String param){
		if (param == null || param.equals("")) {
			return;
		}

		String[] params = param.split(";");
		LYPlatform.getInstance().getInitParams(this,params,new LYSDKParam.IParamsContent(){
			@Override
			public void getParamsContent(Map<String, String> paramsMap) {
				// A null or empty result is reported as an empty string instead of "{}".
				if (paramsMap == null ||paramsMap.size() == 0) {
					UnityPlayer.UnitySendMessage("PhoneManager", "ParamsContentCallBack", "");
					return;
				}
				JSONObject json = new JSONObject();
				// The map becomes a flat JSON object; a failing put is swallowed and the partial
				// object is still sent.
				try{
					for (Map.Entry<String, String> entry:paramsMap.entrySet()) {
						json.put(entry.getKey(), entry.getValue());
					}
				}
				catch(Exception ex){}

				UnityPlayer.UnitySendMessage("PhoneManager", "ParamsContentCallBack", json.toString());
			}
		});
	}



	//退出
	public void ExitSDK(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LYPlatform.getInstance().exitSDK();
			}
		});
	}

	//登出账号
	public void LogOut(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LYPlatform.getInstance().logout();
			}
		});
	}

	/**
	 * Opens the system package installer for the given file path; from API 24 it needs a content
	 * URI.
	 */
	public void InstallApk(String fileFullName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File apkFile = new File(fileFullName);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// setFlags replaces any flags with the read grant that lets the installer open the
			// content URI.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				// The authority is the package name plus ".fileprovider" and must match a provider
				// declared for the app; if this throws, the intent is started without data.
				Uri contentUri = FileProvider.getUriForFile(AppActivity.this, getPackageName() + ".fileprovider", apkFile);
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			} catch (Exception e) {
			}
		} else {
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		}

		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Here the SDK is told after super; the other lifecycle overrides notify LYSDK before
		// calling super.
		LYSDK.getInstance().onCreate();

		// Alarmから起動されたインテントIDを取得
		launchAlarmId = getIntent().getIntExtra("ID", -1);
		if (launchAlarmId >= 0) {
			// スリープを解除する
			PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
			// The lock is held only while the flags are added; ACQUIRE_CAUSES_WAKEUP turns the
			// screen on and ON_AFTER_RELEASE keeps it lit a while after release.
			PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE,
					"disableLock");

			wakeLock.acquire();
			getWindow().addFlags(ALARM_LAUNCH_FLAGS);
			wakeLock.release();
		}

		// Clears the alarm flags so the screen can lock normally again; removeCallbacks drops any
		// further queued posts of this runnable.
		runnable = new Runnable() {
			@Override
			public void run() {
				getWindow().clearFlags(ALARM_LAUNCH_FLAGS);
				handler.removeCallbacks(runnable);
			}
		};
	}

	/**
	 * Reached when the receiver's SINGLE_TOP intent hits the running instance; only the flags are
	 * added here, with no wake lock.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LYSDK.getInstance().onNewIntent(intent);

		// Alarmから起動されたインテントIDを取得
		launchAlarmId = intent.getIntExtra("ID", -1);
		if (launchAlarmId >= 0) {
			// ロック画面上に表示して画面をオンにする
			getWindow().addFlags(ALARM_LAUNCH_FLAGS);
		}
	}

	/**
	 * Alarmから起動された場合のIDを返す
	 */
	public int GetLaunchAlarmId() {
		// Read-and-reset, so each alarm launch is reported once; a second call returns -1.
		int alarmId = launchAlarmId;
		launchAlarmId = -1;

		return alarmId;
	}

	/**
	 * アラームからの起動用フラグを下げる
	 */
	public void ClearAlarmFlags() {
		// Posting makes the window change run on the main thread whichever thread calls this.
		handler.post(runnable);
	}

	/**
	 * 広告表示中かどうかのフラグを設定する
	 * @param showAds 表示フラグ
	 */
	public static void SetShowAds(boolean showAds) {
		isShowAds = showAds;
	}

	@Override
	protected void onStart() {
		LYSDK.getInstance().onStart();
		super.onStart();
	}

	@Override
	protected void onResume() {
		LYSDK.getInstance().onResume();
		super.onResume();
		// Set after super so the receiver treats the activity as foreground only once it is fully
		// resumed.
		isForeground = true;
	}

	@Override
	protected void onStop() {
		LYSDK.getInstance().onStop();
		super.onStop();
		isForeground = false;
	}

	@Override
	protected void onPause() {
		LYSDK.getInstance().onPause();
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onRestart() {
		LYSDK.getInstance().onRestart();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		LYSDK.getInstance().onDestroy();
		super.onDestroy();
	}

	public static boolean IsForeground() {
		return isForeground;
	}

	public static boolean IsShowAds() { return isShowAds; }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK sees the result before the Unity player's handling in super.
		LYSDK.getInstance().onActivityResult(requestCode, resultCode, data); 
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Records every requested permission name whether granted or denied; requestCode and
		// grantResults are not used.
		for (int i = 0; i < permissions.length; i++) {
			permissionRequestEnd.add(permissions[i]);
		}
	}
}
