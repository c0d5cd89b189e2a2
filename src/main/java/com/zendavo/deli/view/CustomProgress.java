/*
 * Shows a loading dialog with a spinner beside a message, tracked in the static customProgress.
 * show first dismisses any dialog still tracked, then builds, shows and returns a new one.
 * CancleDilog dismisses the tracked dialog and forgets it.
 */
package com.zendavo.deli.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** 加载中的进度弹层 **/
public class CustomProgress extends Dialog {

	private static CustomProgress customProgress;

	public CustomProgress(Context context) {
		super(context);
	}

	public static CustomProgress show(Context context, CharSequence message,
			boolean cancelable, OnCancelListener cancelListener) {
		CancleDilog();
		customProgress = new CustomProgress(context);
		// Window features must be requested before setContentView adds content.
		customProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		TextView tv_message = new TextView(context);
		tv_message.setText(message);
		layout.addView(tv_message);
		customProgress.setContentView(layout);
		customProgress.setCancelable(cancelable);
		customProgress.setOnCancelListener(cancelListener);
		customProgress.show();
		return customProgress;
	}

	public static void CancleDilog() {
		if (customProgress != null) {
			customProgress.dismiss();
			// Clearing the field makes later calls do nothing until show runs again.
			customProgress = null;
		}
	}
}
