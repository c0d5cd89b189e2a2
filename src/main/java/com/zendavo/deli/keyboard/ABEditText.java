/*
 * EditText subclass that adds only the constructor used when inflating it from XML.
 */
package com.zendavo.deli.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ABEditText extends EditText {

	public ABEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
