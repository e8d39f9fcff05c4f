/*
 * Static helpers for the Baidu navigation setup: a shared permission list that hasBasePhoneAuth
 * checks one entry at a time, callbacks for voice prompt messages and play state that only write
 * log lines, and initDirs, which makes sure a named folder exists under external storage.
 */
package com.obvavio.cdw.location;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.obvavio.cdw.tools.DebugUtility;

import java.io.File;

/**
 * 百度导航工具: 目录、权限及语音播报回调
 */
public class BD_NaviUtil {

	/** 导航所需基础权限 */
	public static final String[] authBaseArr = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION };

	/** 语音播报消息 */
	public static Handler ttsHandler = new Handler(Looper.getMainLooper()) {
		// Bound to the main looper, so messages posted from any thread are handled on the UI
		// thread, and msg.what is logged as a raw number.
		@Override
		public void handleMessage(Message msg) {
			DebugUtility.showLog("导航语音消息:" + msg.what);
		}
	};

	/** 语音播报状态 */
	public static BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {
		@Override
		public void playStart() {
			DebugUtility.showLog("导航语音播报开始");
		}

		@Override
		public void playEnd() {
			DebugUtility.showLog("导航语音播报结束");
		}
	};

	/**
	 * 在SD卡下建导航目录
	 * @param appFolderName 目录名
	 * @return 目录可用
	 */
	public static boolean initDirs(String appFolderName) {
		// Returns true at once when the folder already exists. Otherwise it returns the result of
		// mkdirs, which is false if any level of the path could not be created.
		File f = new File(Environment.getExternalStorageDirectory(), appFolderName);
		if (!f.exists()) {
			return f.mkdirs();
		}
		return true;
	}

	/**
	 * 是否已有导航基础权限
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean hasBasePhoneAuth(Context context) {
		// Returns false at the first permission that is not granted. checkSelfPermission needs API
		// 23, which the TargetApi annotation marks.
		for (String auth : authBaseArr) {
			if (context.checkSelfPermission(auth) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
