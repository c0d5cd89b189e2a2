/*
 * Server address and action names for the HTTP API; the base address can be overridden with the
 * deli.server system property.
 */
package com.zendavo.deli.utils;

public class HttpUri {

	// 基准url
	public static String Server = System.getProperty("deli.server", "http://203.0.113.10:80");

	/**
	 * Evaluated once when the class loads, so reassigning Server afterwards leaves Uri unchanged.
	 */
	public static String Uri = Server + "/public5001";

	// 注册用户名
	public static String registerUser = "registerUser.action";

	// 登陆
	public static String login = "login.action";

	// 重置密码
	public static String resetpass = "resetPassword.action";

	// 设备注册
	public static String regDev = "registerDevice.action";

	// 设备取消
	public static String cancelDev = "cancelDevice.action";

	// 获取设备条目
	public static String getDevList = "getDeviceList.action";

	public static String findDevice = "findDevice.action";

	public static String setUser = "setUserInfo.action";

	public static String getUser = "getUserInfo.action";

}
