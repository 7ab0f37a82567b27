/*
 * Asks for one runtime permission and blocks the calling thread until the outcome is known,
 * polling every millisecond. RequestPermission starts each request, and GetRequestResult reports a
 * result once the permission name appears in AppActivity.permissionRequestEnd, removing it there.
 * The permission may be refused when the platform says a rationale is due. In that case a
 * non-cancelable explanation dialog is posted to the UI thread, the volatile isShowDialog flag
 * waits for its OK, and the request is made a second and last time. Initialize must run first, and
 * it must be given an AppActivity.
 */
package jp.briberel.makessei.permissioncheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.PermissionChecker;

import jp.briberel.makessei.AppActivity;

public class PermissionCheck {
	private Activity activity;
	private AlertDialog.Builder alertDialogBuilder;

	/**
	 * Must be called before CheckPermission; the builder is kept and reused for the explanation
	 * dialog.
	 */
	public void Initialize(Activity activity){
		this.activity = activity;
		alertDialogBuilder = new AlertDialog.Builder(activity);
	}
	
	// パーミッションの確認を行います。
	// 許可がない場合は許可ダイアログを表示します。
	// パーミッションを必要とする処理をを実行する前に実行して下さい。
	// reasonTitle, reasonは再度許可を求める前に表示する説明ダイアログのタイトルと本文です。
	public boolean CheckPermission(final String permission, final String reasonTitle, final String reason){
		// Call this off the UI thread, because the explanation dialog and its OK click run on the
		// UI thread while the loops below wait for them.
		boolean isGranted = false;
		if(PermissionChecker.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED){
			isGranted = true;
		}

		if(!isGranted){
			RequestPermission(permission);

			// 許可ダイアログの選択を待機
			int requestResult;
			while(true) {
				requestResult = GetRequestResult(permission);
				if (requestResult >= 0) { break; } // 選択結果が得られるまでループ
				// 待機
				SystemClock.sleep(1);
			}
			// 許可された
			if(requestResult == 1){ isGranted = true; }

			// Returns false with no second request when no rationale is due, for example after the
			// user chose not to be asked again, or always below Android 6.0.
			if(!isGranted){
				// 説明ダイアログを表示すべきでない場合、処理中断
				if(!ShouldShowRequestPermissionRationale(permission)){
					return isGranted;
				}
				// 再度許可ダイアログを表示するために表示する説明ダイアログを表示
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 説明ダイアログ作成
						alertDialogBuilder.setTitle(reasonTitle);
						alertDialogBuilder.setMessage(reason);
						alertDialogBuilder.setCancelable(false);
						//ボタン
						alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isShowDialog = true;
							}
						});
						alertDialogBuilder.create().show();
					}
				});
				while(true) {
					if (isShowDialog) { break; } // 選択結果が得られるまでループ
					// 待機
					SystemClock.sleep(1);
				}
				// Reset so that the next call waits for a fresh OK press.
				isShowDialog = false;

				// 許可ダイアログを再表示
				RequestPermission(permission);
				int requestResult2;
				while(true){
					requestResult2 = GetRequestResult(permission);
					if(requestResult2 >= 0){ break; } // 選択結果が得られるまでループ
					// 待機
					SystemClock.sleep(1);
				}

				if(requestResult2 == 1){
					// 許可された
					isGranted = true;
				}else{
					// 許可されなかった
					isGranted = false;
				}
			}
		}
		return isGranted;
	}
	/**
	 * Volatile because the UI thread sets it and the polling thread reads it.
	 */
	private volatile boolean isShowDialog = false;

	// 許可ダイアログを表示するための説明ダイアログを表示すべきかを返す
	// permission    : 許可を取得するためのパーミッション、例 : Manifest.permission.INTERNET
	private boolean ShouldShowRequestPermissionRationale(String permission){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return activity.shouldShowRequestPermissionRationale(permission);
		}else{
			return false;
		}
	}

	// 許可ダイアログを表示
	// permission    : 許可を取得するためのパーミッション、例 : Manifest.permission.INTERNET
	private void RequestPermission(String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Request code 0 is fixed for every permission; results are read back through
			// permissionRequestEnd.
			activity.requestPermissions(new String[]{permission}, 0);
		}else{
			// 6.0未満は処理は行わず一旦通過
			((AppActivity) activity).permissionRequestEnd.add(permission);
		}
	}

	// 許可ダイアログの結果を返す
	// permission    : 許可を取得するためのパーミッション、例Manifest.permission.INTERNET
	// 返り値        : 許可ダイアログの結果が出ていない場合 -1
	//               　許可されなかった場合 0
	//               　許可された場合 1
	private int GetRequestResult(String permission){
		int requestResult = -1;

		AppActivity appActivity = ((AppActivity) activity);
		// Below Android 6.0 RequestPermission added the name itself, so the first poll returns the
		// install-time state.
		if(appActivity.permissionRequestEnd.contains(permission)){
			// 許可ダイアログの結果が出ている場合
			// 結果を廃棄
			appActivity.permissionRequestEnd.remove(permission);

			if(PermissionChecker.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED){
				// 許可された
				requestResult = 1;
			}else{
				// 許可されなかった
				requestResult = 0;
			}
		}
		return requestResult;
	}
}
