/*
 * Colours an activity's status bar from a colour resource, only on API 21 and later. Older
 * versions are left unchanged.
 */
package com.zendavo.deli.utils;

import android.app.Activity;
import android.os.Build;

public class SystemBarUtils {

	/** 设置statusbar颜色 **/
	public static void initSystemBar(Activity activity, int colorRes) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(
					activity.getResources().getColor(colorRes));
		}
	}
}
