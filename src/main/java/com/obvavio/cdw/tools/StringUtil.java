/*
 * Formats numbers and times using BigDecimal and SimpleDateFormat. Timestamps are read as seconds
 * since the epoch. Text that does not parse becomes 0 for numbers, and date text that does not
 * parse is returned unchanged.
 */
package com.obvavio.cdw.tools;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description 数字、时间格式化
 **/
public class StringUtil {

	/**
	 * 保留scale位小数(非数字按0)
	 */
	public static String formatNumber(String number, int scale) {
		return formatNumber(StringToDouble(number), scale);
	}

	public static String formatNumber(double number, int scale) {
		// Rounds half-up on the decimal form: 2.345 with scale 2 gives "2.35". toPlainString keeps
		// exponent notation out of the result.
		return BigDecimal.valueOf(number).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 秒转为日期 yyyy-MM-dd
	 */
	public static String formatDatetime(String time) {
		return formatDatetime(time, "yyyy-MM-dd");
	}

	/**
	 * 秒转为时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDatetimeSecond(String time) {
		return formatDatetime(time, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 秒按格式输出
	 */
	public static String formatDatetime(long time, String pattern) {
		// Multiplied by 1000 because Date takes milliseconds, and formatted in the device's
		// default time zone.
		return new SimpleDateFormat(pattern).format(new Date(time * 1000L));
	}

	/**
	 * 非秒数原样返回
	 */
	private static String formatDatetime(String time, String pattern) {
		try {
			// Null input also lands in the catch, so it is returned as null.
			return formatDatetime(Long.parseLong(time.trim()), pattern);
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * 字符串转float,非数字为0
	 */
	public static float StringToFloat(String text) {
		try {
			return Float.parseFloat(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 字符串转double,非数字为0
	 */
	public static double StringToDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
