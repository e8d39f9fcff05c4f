/*
 * Static helpers that read the server base address and a server clock offset from
 * MyApplication.user. They also cover text checks, a one-second click debounce, a device
 * identifier lookup and a check for a debug marker file on external storage.
 */
package com.obvavio.cdw.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obvavio.cdw.config.MyApplication;

import java.io.File;

/**
 * @description 通用工具
 **/
public class Tools {
	/** 调试标记文件 */
	private static final String DEBUG_FILE = "cdw_debug";
	/** 上次点击时间 */
	private static long lastClickTime;

	/**
	 * 接口地址: 基地址 + 模块 + "/"
	 */
	public static String getDomain(String key) {
		// No separator is added between the stored base and key: a base of "base" with key "user"
		// gives "baseuser/".
		return MyApplication.user.getString("domain", "") + key + "/";
	}

	/**
	 * 与服务器对齐的当前时间(秒)
	 */
	public static long getRealTime() {
		// Works in seconds, not milliseconds: local time plus the stored offset, which is 0 when
		// none is stored.
		return System.currentTimeMillis() / 1000L + MyApplication.user.getLong("time_difference", 0);
	}

	/**
	 * 按格式输出当前时间
	 */
	public static String formatCurrTime(String pattern) {
		return StringUtil.formatDatetime(getRealTime(), pattern);
	}

	/**
	 * 金额保留两位小数
	 */
	public static String getFormatMoney(String money) {
		return StringUtil.formatNumber(money, 2);
	}

	/**
	 * null转为空串
	 */
	public static String getTextData(String text) {
		return text == null ? "" : text;
	}

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * 手机号校验
	 */
	public static boolean isMobile(String mobile) {
		// Matches eleven digits that start with 1 and have 3 to 9 as the second digit; mobile must
		// not be null.
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 昵称只能是中文、字母、数字、下划线
	 */
	public static boolean isCorrectNickName(String nickName) {
		return nickName.matches("^[\\u4e00-\\u9fa5a-zA-Z0-9_]+$");
	}

	/**
	 * 1秒内重复点击
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// lastClickTime is static and shared by every caller, so any click within 1000 ms of the
		// last accepted one counts as fast. A fast click does not move the timestamp, so the
		// window always runs from the last accepted click.
		if (lastClickTime != 0 && time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 设备标识,取不到imei时用ANDROID_ID,都取不到为空串
	 */
	public static String getPhoneImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception here, such as a SecurityException when the phone-state permission is
			// missing, leaves imei null and the code falls back to ANDROID_ID.
			imei = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (imei == null) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * sd卡上是否有调试标记文件
	 */
	public static boolean isExisFile() {
		return new File(Environment.getExternalStorageDirectory(), DEBUG_FILE).exists();
	}
}
