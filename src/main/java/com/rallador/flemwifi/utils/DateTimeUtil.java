/*
 * Formats hour/minute strings, converts between hours/minutes and second offsets, and maps a
 * 7-flag day selection to and from a byte whose bits 0 to 6 come from the selection and whose bit
 * 7 is zero.
 */
package com.rallador.flemwifi.utils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class DateTimeUtil {

	/**
	 * For example (9, 5) gives "09:05".
	 */
	public static String getTimeStr(int hourOfDay, int minute) {
		StringBuilder builder = new StringBuilder();
		builder.append(padToDoubleFigures(hourOfDay)).append(":")
				.append(padToDoubleFigures(minute));
		return builder.toString();
	}

	/**
	 * Negative values still get the prefix: -5 gives "0-5".
	 */
	private static String padToDoubleFigures(int figures) {
		return figures >= 10 ? String.valueOf(figures) : "0"
				+ String.valueOf(figures);
	}

	/**
	 * 获取倒计时时间偏移 单位秒
	 * 
	 * @param hour
	 *            时
	 * @param minute
	 *            分
	 * @return 偏移量
	 */
	public static int getCountDownOffset(int hour, int minute) {
		// For example 1 hour 30 minutes gives 5400 seconds.
		return hour * 3600 + minute * 60;
	}

	/**
	 * 获取定时重复日期码
	 * 
	 * @param flagByte
	 * @param dayNamesInEnglish
	 * @return
	 */
	public static String getRepeatDays(byte flagByte, String[] dayNamesInEnglish) {
		StringBuilder builder = new StringBuilder();
		// Day 6 is listed first, then days 0 to 5, each followed by ", "; the trailing ", " is cut
		// off, and an empty string results when no bit is set.
		boolean todayIsSelect = ByteUtil.getBit(flagByte, 6);
		if (todayIsSelect) {
			builder.append(dayNamesInEnglish[6]).append(", ");
		}
		for (int index = 0; index < 6; index++) {
			boolean daySelect = ByteUtil.getBit(flagByte, index);
			if (daySelect) {
				builder.append(dayNamesInEnglish[index]).append(", ");
			}
		}
		String result = "";
		if (builder.length() > 0) {
			builder.delete(builder.length() - 2, builder.length());
			result = builder.toString();
		}
		return result;
	}

	/**
	 * 获取表示定时重复日期的字节码
	 * 
	 * @param selectFlags
	 * @return
	 */
	public static byte getFlagByte(boolean[] selectFlags) {
		byte result = 0;
		// An array of any other length yields 0.
		if (selectFlags.length == 7) {
			StringBuilder flagBuilder = new StringBuilder();
			flagBuilder.append("0");// 高位补零
			// Flags are appended from index 6 down to 0, so flag i sits i places from the right:
			// only index 0 true gives "00000001".
			for (int index = selectFlags.length - 1; index >= 0; index--) {
				flagBuilder.append(selectFlags[index] ? "1" : "0");
			}
			result = ByteUtil.parseBinaryString(flagBuilder.toString());
		}
		return result;
	}

	public static long[] calculateCountDown(int targetTime) {
		long nowTime = System.currentTimeMillis();
		// targetTime is in epoch seconds; the long literal 1000l widens it before multiplying,
		// avoiding int overflow. A target 90 minutes ahead gives {1, 30}, and a past target gives
		// negative values.
		long dTime = targetTime * 1000l - nowTime;// 毫秒差
		long[] receive = new long[2];
		receive[0] = dTime / (60 * 60 * 1000);// 时
		receive[1] = (dTime - receive[0] * 60 * 60 * 1000) / (60 * 1000);// 分
		return receive;
	}

	public static long[] calculateCountDownOffset(int targetTime) {
		long[] receive = new long[2];
		// For example 5400 gives {1, 30}; leftover seconds are dropped.
		receive[0] = targetTime / 3600;// 时
		receive[1] = (targetTime - receive[0] * 3600) / 60;// 分
		return receive;
	}

	public static String utc2Local(long utctime) {
		SimpleDateFormat utcFormater = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Formats epoch milliseconds in the device's default time zone.
		utcFormater.setTimeZone(TimeZone.getDefault());
		return utcFormater.format(utctime);
	}
}
