/*
 * Static helpers that split an int into its low and high bytes, rebuild an unsigned value from one
 * or two bytes, read the current local hour, and turn a string of fixed-width hex fields into a
 * readable timestamp.
 */
package com.zendavo.deli.netUtils;

import java.util.Calendar;

public class Util {

	public static byte getLow(int value) {
		return (byte) (value & 0xFF);
	}

	public static byte getHigh(int value) {
		return (byte) ((value >> 8) & 0xFF);
	}

	public static int getInt(byte value) {
		// Masking undoes sign extension, so (byte) 0xFF, which is -1 as a byte, comes back as 255.
		return value & 0xFF;
	}

	public static int getInt(byte high, byte low) {
		// Big-endian: high 0x01 and low 0xFF give 1 * 256 + 255 = 511.
		return getInt(high) * 256 + getInt(low);
	}

	public static int getHourOfDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Converts a hex time string (yyyyMMddHHmmss, each field in hex) into
	 * "y/M/dd HH:mm:ss".
	 */
	public static String HexStringToTimeString(String Time) {

		String year = Time.substring(0, 4);
		String month = Time.substring(4, 6);
		String day = Time.substring(6, 8);
		String hour = Time.substring(8, 10);
		String minute = Time.substring(10, 12);
		String second = Time.substring(12, 14);
		int y = HexStringToInt(year);
		int M = HexStringToInt(month);
		int d = HexStringToInt(day);
		// Day, hour, minute and second are padded to two digits (hex 09 gives 09, hex 1F gives
		// 31), but year and month are written without padding.
		if (d < 10) {
			day = "0" + d;
		} else {
			day = "" + d;
		}
		int h = HexStringToInt(hour);
		if (h < 10) {
			hour = "0" + h;
		} else {
			hour = "" + h;
		}

		int m = HexStringToInt(minute);
		if (m < 10) {
			minute = "0" + m;
		} else {
			minute = "" + m;
		}

		int s = HexStringToInt(second);
		if (s < 10) {
			second = "0" + s;
		} else {
			second = "" + s;
		}

		String time = y + "/" + M + "/" + day + " " + hour + ":" + minute + ":"
				+ second;
		return time;

	}

	public static int HexStringToInt(String hexString) {

		return Integer.parseInt(hexString, 16);
	}
}
