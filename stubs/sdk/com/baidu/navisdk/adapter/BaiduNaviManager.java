// Stand-in for the Baidu navigation SDK's engine (com.baidu.navisdk.adapter.BaiduNaviManager).
// There is no navigation engine here: init always succeeds (initStart, onAuthResult 0,
// initSuccess, in that order, on the caller's thread), and launchNavigator takes any route as
// planned, keeps it for the guide screen (getRoute) and calls onJumpToNavigator at once.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;

import java.util.List;

public class BaiduNaviManager {

	private static BaiduNaviManager instance;

	private List<BNRoutePlanNode> route;

	/** 初始化回调 */
	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	/** 算路回调 */
	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	/** 外部语音播报器 */
	public interface TTSPlayer {
	}

	/** 语音播报状态回调 */
	public interface TTSPlayStateListener {
		void playStart();

		void playEnd();
	}

	public static BaiduNaviManager getInstance() {
		if (instance == null) {
			instance = new BaiduNaviManager();
		}
		return instance;
	}

	public void init(Activity activity, String sdcardPath, String appFolderName, NaviInitListener listener,
			TTSPlayer ttsPlayer, Handler ttsHandler, TTSPlayStateListener ttsStateListener) {
		listener.initStart();
		listener.onAuthResult(0, "success");
		listener.initSuccess();
	}

	public void launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
			RoutePlanListener listener) {
		route = nodes;
		listener.onJumpToNavigator();
	}

	/** 最近一次算路的节点(起点在前, 终点在后) */
	public List<BNRoutePlanNode> getRoute() {
		return route;
	}
}
