/*
 * Key names for values kept through SharedPreferencesUtils; GetUserData, for instance, reads
 * USERCODE and writes USERNAME, USERCODE, USERADDR, USERSIGN and USERSEX after fetching the
 * profile.
 */
package com.zendavo.deli.utils;

public class Constance {

	public static final String RemmberCheck = "RemmberCheck";

	public static final String USERNAME = "username";

	public static final String UserPwd = "userpwd";

	public static final String USERCODE = "usercode";

	public static final String UserPhone = "userphone";

	public static final String USERSIGN = "sign";

	public static final String CID = "cid";

	public static final String USERADDR = "useraddress";

	public static final String USERSEX = "sex";

	public static final String ImageName = "imageName";

	/**
	 * ImagePath, RemmberLOGIN and abnormal are not final, so any code can reassign them.
	 */
	public static String ImagePath="imageurl";

	public static String RemmberLOGIN = "isloginremmber";

	public static String abnormal = "abnormal";

}
