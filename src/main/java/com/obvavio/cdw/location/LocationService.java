/*
 * Wraps one Baidu LocationClient built on the application context, so the client does not keep an
 * activity alive. Each listener passed to registerListener is also stored in a list, which lets
 * unregisterListener remove all of them in one call. start and stop pass straight through to the
 * client.
 */
package com.obvavio.cdw.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位服务, 包装百度LocationClient
 */
public class LocationService {
	private LocationClient client;
	private LocationClientOption mOption;
	/** 已注册的监听 */
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationService(Context context) {
		client = new LocationClient(context.getApplicationContext());
		client.setLocOption(getDefaultLocationClientOption());
	}

	/** 注册定位监听 */
	public void registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
		// The list keeps duplicates, so a listener registered twice is also unregistered twice.
		listeners.add(listener);
	}

	/** 注销全部定位监听 */
	public void unregisterListener() {
		for (BDLocationListener listener : listeners) {
			client.unRegisterLocationListener(listener);
		}
		listeners.clear();
	}

	/** 设置定位参数, 定位中则先停止 */
	public void setLocationOption(LocationClientOption option) {
		// The new option is applied while the client is stopped and it is not restarted here, so
		// callers must call start again afterwards.
		if (client.isStarted()) {
			client.stop();
		}
		client.setLocOption(option);
	}

	/** 默认定位参数: 打开GPS, 每5秒定位一次 */
	public LocationClientOption getDefaultLocationClientOption() {
		// Built once and cached, so every call returns the same instance and any change made to it
		// is shared.
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setOpenGps(true);
			mOption.setScanSpan(5000);
		}
		return mOption;
	}

	/** 当前定位参数 */
	public LocationClientOption getOption() {
		return client.getLocOption();
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
