/*
 * Dialog type whose Builder starts with the R.layout.edittext layout inflated as its content view.
 */
package com.zendavo.deli.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selrorel.deli.R;

/** 输入保险箱密码的弹层, 密码框为 R.id.input **/
public class SelrorelDialog extends Dialog {

	public SelrorelDialog(Context context) {
		super(context);
	}

	public static class Builder extends DialogBuilder {

		public Builder(Context context) {
			super(context);
			contentView = View.inflate(context, R.layout.edittext, null);
		}

		/**
		 * Gives the caller the inflated layout, for example to find its views and read what was
		 * typed.
		 */
		public View getContentView() {
			return contentView;
		}

		public SelrorelDialog create() {
			return build(new SelrorelDialog(context));
		}
	}
}
