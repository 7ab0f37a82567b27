/*
 * Shows a cancelable dialog with a title, a message and an OK button that only closes it.
 */
package jp.briberel.makessei.popupmessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class PopupMessage {
	private AlertDialog.Builder alertDialogBuilder;

	public void Initialize(Activity activity){
		alertDialogBuilder = new AlertDialog.Builder(activity);
	}

	/**
	 * The one builder is reused, so each call overwrites the previous title and message; call this
	 * from the UI thread.
	 */
	public void PopupMessage(final String title, final String text){
		// 説明ダイアログ作成
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(text);
		alertDialogBuilder.setCancelable(true);
		//ボタン
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialogBuilder.create().show();
	}
}
