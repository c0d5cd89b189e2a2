/*
 * Dialog type whose Builder adds nothing to DialogBuilder. create passes a new ErrorDialog to
 * build and returns the result.
 */
package com.zendavo.deli.view;

import android.app.Dialog;
import android.content.Context;

public class ErrorDialog extends Dialog {

	public ErrorDialog(Context context) {
		super(context);
	}

	public static class Builder extends DialogBuilder {

		public Builder(Context context) {
			super(context);
		}

		public ErrorDialog create() {
			return build(new ErrorDialog(context));
		}
	}
}
