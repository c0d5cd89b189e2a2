/*
 * Dialog type with a Builder based on DialogBuilder. The builder stores a caller's content view,
 * and create hands a new AbnormalDialog to build and returns the result.
 */
package com.zendavo.deli.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** 异常登陆时输入短信验证码的弹层 **/
public class AbnormalDialog extends Dialog {

	public AbnormalDialog(Context context) {
		super(context);
	}

	public static class Builder extends DialogBuilder {

		public Builder(Context context) {
			super(context);
		}

		public void setContentView(View view) {
			contentView = view;
		}

		public AbnormalDialog create() {
			return build(new AbnormalDialog(context));
		}
	}
}
