/*
 * Shows an indeterminate progress dialog and dismisses it; the type argument does not change the
 * dialog.
 */
package com.ly.sdk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class SDKTools {

	public enum WattingDailogType {
		PAY
	}

	public static Dialog showProgressTip(Context context, String msg, WattingDailogType type) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.show();
		return dialog;
	}

	/**
	 * Does nothing for null or for a dialog that is no longer showing.
	 */
	public static void hideProgressTip(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
