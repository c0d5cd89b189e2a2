/*
 * Debug helpers for the package com.selrorel.deli. checkPermissions reads the permissions that
 * package requests from its package info, logs each name and passes it to checkPermission.
 * checkPermission then logs whether that permission is granted.
 */
package com.zendavo.deli.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PackUtils {

	public static void checkPermission(Context context, String permission) {

		// The package name is fixed rather than taken from the context, so the result always
		// describes that package, whichever app makes the call.
		boolean granted = (context.getPackageManager().checkPermission(permission,
				"com.selrorel.deli") == PackageManager.PERMISSION_GRANTED);

		if (granted)// 有这个权限在

			Log.e("PackUtils", "有这个权限");
		else
			Log.e("PackUtils", "木有有这个权限");

	}

	public static void checkPermissions(Context context) {
		PackageManager localPackageManager = context.getPackageManager();
		PackageInfo localPackageInfo;

		try {
			localPackageInfo = localPackageManager.getPackageInfo(
					"com.selrorel.deli", PackageManager.GET_PERMISSIONS);
			String[] strRequestPermission = localPackageInfo.requestedPermissions;
			for (String permission : strRequestPermission) {
				Log.e("checkPermissions", permission);
				checkPermission(context, permission);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
}
