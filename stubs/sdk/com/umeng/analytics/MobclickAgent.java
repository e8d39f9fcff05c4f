// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): same calls, records
// nothing and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/** 统计场景 */
	public enum EScenarioType {
		/**
		 * Only the normal scenario exists here; Umeng's enum also has game and OEM scenarios.
		 */
		E_UM_NORMAL
	}

	/** 统计配置 */
	public static class UMAnalyticsConfig {
		public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType type) {
		}
	}

	public static void openActivityDurationTrack(boolean enable) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void startWithConfigure(UMAnalyticsConfig config) {
	}

	public static void setScenarioType(Context context, EScenarioType type) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
