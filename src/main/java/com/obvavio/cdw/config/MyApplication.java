/*
 * Application object that sets up shared state when the process starts: two SharedPreferences
 * files, a Volley request queue, the location service and the image loader. It then acts as the
 * store for device settings and the logged-in user. Device data (guide flags, base address, token,
 * links, time offset) lives in "user", and login data lives in "user_info". clearUserInfo empties
 * only the second file, so the token and the device settings survive a logout. Static fields are
 * null until onCreate has run.
 */
package com.obvavio.cdw.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvavio.cdw.bean.result.LoginResult;
import com.obvavio.cdw.bean.result.ServiceTimeResult;
import com.obvavio.cdw.bean.result.TokenResult;
import com.obvavio.cdw.location.LocationEntity;
import com.obvavio.cdw.location.LocationService;

import java.util.ArrayList;
import java.util.Observable;

/**
 * @description 全局Application
 **/
public class MyApplication extends Application {
	/** 设备信息(token、基地址、链接、首次标记等) */
	private static final String USER = "user";
	/** 登录用户信息 */
	private static final String USER_INFO = "user_info";

	/**
	 * Set in onCreate; null before the application has been created.
	 */
	public static MyApplication instance;
	/**
	 * user holds device settings and userInfoSp holds login data; keeping them in separate files
	 * lets a logout clear one without touching the other.
	 */
	public static SharedPreferences user, userInfoSp;
	/** 请求队列 */
	public static RequestQueue queues;
	/** 当前位置,定位前为默认位置 */
	public LocationEntity location = new LocationEntity(39.915, 116.404);
	/** 定位服务 */
	public LocationService locationService;
	/** 用户信息变化通知 */
	public UserInfo userInfo = new UserInfo();
	/** 充值赠送规则 */
	private ArrayList<ServiceTimeResult.Rule> rule;

	/**
	 * Runs once per process, before any activity, so the fields set here are ready for the rest of
	 * the app.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		user = getSharedPreferences(USER, Context.MODE_PRIVATE);
		userInfoSp = getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		// The queue is built on the application context, so it does not hold on to any one
		// activity.
		queues = Volley.newRequestQueue(getApplicationContext());
		locationService = new LocationService(getApplicationContext());
		initImageLoader();
	}

	/** 图片加载初始化 */
	private void initImageLoader() {
		// Every displayImage call that does not pass its own options gets both memory and disk
		// caching from these defaults.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options).build();
		// ImageLoader must be initialised before the first displayImage call, such as the one in
		// MerchantPhotoAlbumTabFragment.
		ImageLoader.getInstance().init(config);
	}

	public static RequestQueue getHttpQueues() {
		return queues;
	}

	/**
	 * 用户信息被观察者,setChanged(data)通知所有观察者
	 */
	public static class UserInfo extends Observable {
		/**
		 * Observable only notifies observers when it is marked changed, so setChanged must come
		 * first; each call passes data to every registered observer.
		 */
		public void setChanged(String data) {
			setChanged();
			notifyObservers(data);
		}
	}

	/** 是否需要显示引导页(引导页看过之前为true) */
	public boolean isGuide() {
		// Defaults to true when the key is missing, so a fresh install shows the guide.
		return user.getBoolean("guide", true);
	}

	/** 记录引导页状态,看完引导页后传false */
	public void setGuide(boolean guide) {
		// commit writes synchronously; its boolean result is ignored here.
		user.edit().putBoolean("guide", guide).commit();
	}

	/** 是否首次进入首页 */
	public boolean isHomeFirst() {
		// Also defaults to true until homeFirst has been called once.
		return user.getBoolean("home_first", true);
	}

	/** 已进入过首页 */
	public void homeFirst() {
		user.edit().putBoolean("home_first", false).commit();
	}

	/** 是否已登录 */
	public boolean isLogin() {
		// Logged in means the stored id is non-empty; a missing key reads as "" and gives false,
		// as it does after clearUserInfo.
		return userInfoSp.getString("id", "").length() > 0;
	}

	/** 保存基地址 */
	public void saveDomain(String domain, Context context) {
		// Overwrites any earlier base address under the key "domain".
		user.edit().putString("domain", domain).commit();
	}

	/**
	 * 保存服务器时间与本地时间之差(秒)
	 */
	public void saveServiceTime(String serviceTime, String localTime) {
		// Stores server time minus local time. For example, serviceTime "1000" and localTime "990"
		// store 10. A string that is not a number throws NumberFormatException and nothing is
		// saved.
		user.edit().putLong("time_difference", Long.parseLong(serviceTime) - Long.parseLong(localTime)).commit();
	}

	/** 保存帮助、关于页链接及支付方式开关 */
	public void saveLink(ServiceTimeResult result) {
		// Expects both the links and the config parts of the result to be present; if either is
		// null, the chained call throws before anything is committed.
		user.edit().putString("help", result.getLinks().getHelp()).putString("about", result.getLinks().getAbout())
				.putString("wechat", result.getConfig().getWechat()).putString("alipay", result.getConfig().getAlipay())
				.commit();
	}

	public void setRule(ArrayList<ServiceTimeResult.Rule> rule) {
		// Kept in memory only, not in preferences, so it is null again after the process restarts
		// until it is set once more.
		this.rule = rule;
	}

	public ArrayList<ServiceTimeResult.Rule> getRule() {
		return rule;
	}

	/** 保存token */
	public void saveToken(TokenResult result) {
		// Stored in the device file, so clearUserInfo does not remove it.
		user.edit().putString("token", result.getData()).commit();
	}

	/** 保存登录用户信息 */
	public void saveLoginUserInfo(LoginResult.Data data) {
		// Overwrites id, mobile and username in one commit; a non-empty id makes isLogin true.
		userInfoSp.edit().putString("id", data.getId()).putString("mobile", data.getMobile())
				.putString("username", data.getUsername()).commit();
	}

	/** 记录登录时间 */
	public void saveCurrTime(String time) {
		// Stored next to the user data, so a logout clears it as well.
		userInfoSp.edit().putString("login_time", time).commit();
	}

	/** 保存头像地址 */
	public void saveAvatar(String pic) {
		userInfoSp.edit().putString("pic", pic).commit();
	}

	/** 清除登录用户信息(token保留) */
	public void clearUserInfo(Context context) {
		// Clears every key in the login file (id, mobile, username, login_time, pic); the device
		// file is left as it is.
		userInfoSp.edit().clear().commit();
	}

	/** 登录失效,退出登录 */
	public void logout() {
		// Logout consists only of clearing the stored user data.
		clearUserInfo(this);
	}
}
