/*
 * Dialog type whose Builder adds nothing to DialogBuilder. create passes a new WifiDialog to build
 * and returns the result.
 */
package com.zendavo.deli.view;

import android.app.Dialog;
import android.content.Context;

public class WifiDialog extends Dialog {

	public WifiDialog(Context context) {
		super(context);
	}

	public static class Builder extends DialogBuilder {

		public Builder(Context context) {
			super(context);
		}

		public WifiDialog create() {
			return build(new WifiDialog(context));
		}
	}
}
