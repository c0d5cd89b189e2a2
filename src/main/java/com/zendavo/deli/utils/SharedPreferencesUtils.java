/*
 * Static helpers that read and write string and boolean values in one private preferences file
 * named config, fetched again on each call.
 */
package com.zendavo.deli.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	/** 保存本地数据的文件 **/
	private static final String NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		// Returns defValue when key has not been saved.
		return getSp(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes to disk before returning. Its success flag is ignored.
		getSp(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}
}
