/*
 * Two timeout constants, one for connecting and one for receiving data.
 */
package com.zendavo.deli.utils;

public class TimeUtils {
	/**
	 * 连接数据超时
	 */
	public static final int CONNECTION_TIMEOUT = 3000;
	/**
	 * 接收数据超时
	 */
	public static final int SO_TIMEOUT = 4000;
}
