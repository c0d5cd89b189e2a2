/*
 * Collects a title, an optional content view and up to two buttons, then build inflates
 * dialog_common, fills it and installs it as the given dialog's content. The setters only store
 * values, so they must be called before build. A button whose text was never set is hidden. A
 * button's listener receives the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; a button without a
 * listener just dismisses. Subclasses in this package can set contentView.
 */
package com.zendavo.deli.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrorel.deli.R;

/** 各弹层共用的构建: 标题, 内容, 确定和取消按钮 **/
class DialogBuilder {

	protected Context context;
	/**
	 * build adds this view into the dialog_content frame when it is non-null. A view can have only
	 * one parent, so building twice with the same view throws.
	 */
	protected View contentView;
	private String title;
	private String positiveText, negativeText;
	private DialogInterface.OnClickListener positiveListener, negativeListener;

	DialogBuilder(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
	}

	<T extends Dialog> T build(T dialog) {
		View layout = View.inflate(context, R.layout.dialog_common, null);
		((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
		if (contentView != null) {
			((FrameLayout) layout.findViewById(R.id.dialog_content)).addView(contentView);
		}
		bindButton(dialog, (Button) layout.findViewById(R.id.dialog_positive),
				positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
		bindButton(dialog, (Button) layout.findViewById(R.id.dialog_negative),
				negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
		// requestWindowFeature must be called before setContentView, otherwise Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		return dialog;
	}

	private void bindButton(final Dialog dialog, Button button, String text,
			final DialogInterface.OnClickListener listener, final int which) {
		// The text decides visibility: a listener set without text is never attached.
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A listener replaces the default dismiss. It must dismiss the dialog itself if
				// that is wanted, as the listener in RepairActivity.failed does.
				if (listener != null) {
					listener.onClick(dialog, which);
				} else {
					dialog.dismiss();
				}
			}
		});
	}
}
