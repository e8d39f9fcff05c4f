/*
 * Drives app startup. If the guide flag is off and a network is up, it fetches a remote config,
 * saves one of its domains chosen at random, and compares this build's version with the latest and
 * minimum versions in the config. When nothing blocks, getServiceTime stores the server time,
 * links and rule. getToken then runs if no token is stored. Once a token exists, a message delayed
 * 3 seconds closes this screen and opens HomeActivity. Location updates start in onStart.
 * onDestroy closes the requests by tag and drops the pending message.
 */
package com.obvavio.cdw.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.bean.result.BaseUrlResult;
import com.obvavio.cdw.bean.result.ServiceTimeResult;
import com.obvavio.cdw.bean.result.TokenResult;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.dialog.ServiceErrorDialog;
import com.obvavio.cdw.dialog.VersionDialog;
import com.obvavio.cdw.location.LocationListener;
import com.obvavio.cdw.location.LocationService;
import com.obvavio.cdw.tools.DebugUtility;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.NetManager;
import com.obvavio.cdw.tools.PersimmionsUtil;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.UpdateManager;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {

	/**
	 * Message code 0 for the handler, not a duration; the 3000 ms delay is given where the message
	 * is sent.
	 */
	private static final int SPLASH_TIME = 0;
	private LocationListener mListener;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Only code 0 is
	 * acted on: it closes the splash and opens HomeActivity, and any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SPLASH_TIME:
				finish();
				startActivity(HomeActivity.class);
				break;
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the guide flag set, only GuideActivity is started: no layout is set and no config
		// is fetched. The permission request at the end of onCreate still runs in both branches.
		if (MyApplication.instance.isGuide()) {
			startActivity(GuideActivity.class);
		} else {
			setContentView(R.layout.activity_splash);
			// Without a connection only a toast is shown, and startup goes no further.
			if (NetManager.isNetworkConnected(getApplicationContext())) {
				try {
					// When Tools.isExisFile() is true, debug logging is switched on and the test
					// config address is used; otherwise the production one is used. An exception
					// while starting either request is caught here, and startup then goes no
					// further.
					if (Tools.isExisFile()) {
						DebugUtility.isDebugEnable = true;
						getTestBaseUrl();
					} else {
						getBaseUrl();
					}
				} catch (Exception e) {
				}
			} else {
				ToastUtils.showToast(getResources().getString(
						R.string.no_network_prompt));
			}
		}
		getPersimmions();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start and registers a new listener each time. The "from" extra picks the
		// option: 0 or absent gives the default client option, 1 gives getOption(), and any other
		// value keeps the option the service already has.
		LocationService mLocService = MyApplication.instance.locationService;
		mListener = new LocationListener();
		mLocService.registerListener(mListener);
		int type = getIntent().getIntExtra("from", 0);
		if (type == 0) {
			mLocService.setLocationOption(mLocService
					.getDefaultLocationClientOption());
		} else if (type == 1) {
			mLocService.setLocationOption(mLocService.getOption());
		}
		mLocService.start();
	}

	/**
	 * Requests the test config with a Referer header under the tag "test_version", which onDestroy
	 * closes. On success it saves one random domain and then goes on to the version check,
	 * possibly after a message dialog. On error it only shows a toast.
	 */
	private void getTestBaseUrl() {
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("Referer", "http://www.vendor.example");
		VolleyRequest.RequestAddHeadGet(
				this,
				"http://config-test.example/version_test",
				"test_version", headParams,
				new VolleyInterFace<BaseUrlResult>(BaseUrlResult.class, false) {

					@Override
					public void onMySuccess(final BaseUrlResult result) {
						// randomDomain returns an index in 0..size-1, so each listed domain can be
						// chosen.
						String domain = result.getDomain().get(
								randomDomain(result.getDomain()));
						MyApplication.instance.saveDomain(domain, SplashActivity.this);
						DebugUtility.showLog("保存的基地址:" + domain);

						// A non-null, non-empty message shows a dialog first. Only button 0 goes
						// on to the version check, and any other button ends startup there.
						if (result.getMsg() != null
								&& !result.getMsg().equals("")
								&& result.getMsg().length() > 0) {
							ServiceErrorDialog.showSheet(SplashActivity.this,
									new ServiceErrorDialog.OnActionSheetSelected() {

										@Override
										public void onClick(int whichButton) {
											switch (whichButton) {
											case 0:
												showVeisionDialog(result);
												break;

											default:
												break;
											}

										}

									}, null, result.getMsg());
						} else {
							showVeisionDialog(result);
						}

					}

					@Override
					public void onMyError(int errorNo, String strMsg) {
						ToastUtils.showToast(strMsg);
					}
				});
	}

	/**
	 * Same flow as getTestBaseUrl, but against the production config address and under the tag
	 * "version".
	 */
	private void getBaseUrl() {
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("Referer", "http://www.vendor.example");
		VolleyRequest.RequestAddHeadGet(this,
				"http://config.example/version",
				"version", headParams,
				new VolleyInterFace<BaseUrlResult>(BaseUrlResult.class, false) {

					@Override
					public void onMySuccess(final BaseUrlResult result) {
						String domain = result.getDomain().get(
								randomDomain(result.getDomain()));
						MyApplication.instance.saveDomain(domain, SplashActivity.this);
						DebugUtility.showLog("保存的基地址:" + domain);

						if (result.getMsg() != null
								&& !result.getMsg().equals("")
								&& result.getMsg().length() > 0) {
							ServiceErrorDialog.showSheet(SplashActivity.this,
									new ServiceErrorDialog.OnActionSheetSelected() {

										@Override
										public void onClick(int whichButton) {
											switch (whichButton) {
											case 0:
												showVeisionDialog(result);
												break;

											default:
												break;
											}

										}

									}, null, result.getMsg());
						} else {
							showVeisionDialog(result);
						}

					}

					@Override
					public void onMyError(int errorNo, String strMsg) {
						ToastUtils.showToast(strMsg);
					}
				});
	}

	/**
	 * Posts to the "open" domain's keepline endpoint under the tag "keep_line". This needs a
	 * domain already saved by the config step, so it is only called after that step has run.
	 */
	protected void getServiceTime() {
		DebugUtility.showLog("keep_line:" + Tools.getDomain("open")
				+ "keepline");
		VolleyRequest.RequestPost(this,
				Tools.getDomain("open") + "keepline",
				"keep_line", null,
				new VolleyInterFace<ServiceTimeResult>(ServiceTimeResult.class) {

					@Override
					public void onMySuccess(ServiceTimeResult result) {
						DebugUtility.showLog("data_time:" + result.getData());
						DebugUtility.showLog("native_time:"
								+ new Date().getTime()
								/ 1000L);
						// Stores the server's time string together with local Unix seconds. For
						// example, 1700000000123 ms divides to "1700000000".
						MyApplication.instance
								.saveServiceTime(result.getData(), ""
										+ System.currentTimeMillis()
										/ 1000L);
						MyApplication.instance.saveLink(result);
						MyApplication.instance.setRule(result.getRule());
						// A token is fetched when there is no user, or when the user's stored
						// values have no "token" key. Otherwise the home screen opens after 3000
						// ms.
						if (MyApplication.user == null || MyApplication.user.getAll().get("token") == null) {
							getToken();
						} else {
							handler.sendEmptyMessageDelayed(SPLASH_TIME, 3000);
						}
					}

					@Override
					public void onMyError(int errorNo, String strMsg) {
						ToastUtils.showToast(getApplicationContext(), strMsg);
					}
				});
	}

	/**
	 * Encodes versions as major*1000+minor. For example, versionName "2.15.3" splits into
	 * ["2","15","3"], which gives 2015, and the patch part is ignored. versionName needs at least
	 * two numeric parts separated by dots. The ordering holds while the minor part stays below
	 * 1000.
	 */
	private void showVeisionDialog(final BaseUrlResult bur) {// 版本
		PackageInfo packageInfo = Tools.getPackageInfo(this);
		DebugUtility.showLog("versionName:" + packageInfo.versionName);
		String[] split = packageInfo.versionName.split("\\.");
		DebugUtility.showLog("split.length:" + split.length);
		final int currVersion = Integer.parseInt(split[0]) * 1000
				+ Integer.parseInt(split[1]);
		DebugUtility.showLog("versionName:" + currVersion);
		// The latest version (major/minor) and the minimum version (min_major/min_minor) from the
		// config use the same encoding, so all four strings must parse as integers.
		int version = Integer.parseInt(bur.getMajor()) * 1000
				+ Integer.parseInt(bur.getMinor());
		final int minVersion = Integer.parseInt(bur.getMin_major())
				* 1000 + Integer.parseInt(bur.getMin_minor());
		DebugUtility.showLog("version:" + version);
		DebugUtility.showLog("minVersion:" + minVersion);
		// An up-to-date build goes straight to getServiceTime. An older build branches on type:
		// "0" shows the info toast and continues, "1" asks the user, and "2" forces the download.
		// For any other type no branch runs, so getServiceTime is not called.
		if (currVersion < version) { // 当前版本小于版本号
			if (bur.getType().equals("0")) { // 未开启更新
				if (bur.getInfo().length() > 0) { // 字符的长度大于0
					ToastUtils.showToast(getApplicationContext(), bur.getInfo()); // 进行提示
				}
				getServiceTime();
			} else if (bur.getType().equals("1")) { // 弹窗提示更新
				VersionDialog.showSheet(this,
						new VersionDialog.OnActionSheetSelected() {

							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0://取消更新
									// Cancelling while below the minimum shows a blocking dialog.
									// Its button 0 sends the user to the home screen and ends the
									// process with System.exit(0).
									if (currVersion < minVersion) {
										ServiceErrorDialog
												.showSheet(
														SplashActivity.this,
														new ServiceErrorDialog.OnActionSheetSelected() {

															@Override
															public void onClick(
																	int whichButton1) {
																switch (whichButton1) {
																case 0:
																	Intent i = new Intent(
																			Intent.ACTION_MAIN);
																	i.addCategory(Intent.CATEGORY_HOME);
																	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																	startActivity(i);
																	System.exit(0);
																	break;

																default:
																	break;
																}

															}

														}, null, "当前版本已失效,请更新后使用!");
									} else {
										// Cancelling is allowed only at or above the minimum
										// version, and startup continues.
										getServiceTime();
									}
									break;
								case 1:// 确定更新
									// Starts the download dialog and closes the version dialog;
									// startup does not continue from here.
									new UpdateManager(SplashActivity.this, bur.getDownlink()).showDownloadDialog();
									VersionDialog.dismissDialog();
									break;
								default:
									break;
								}

							}

						}, null, bur.getUrl());
			} else if (bur.getType().equals("2")) { // 提示强制更新
				// Forced update: only the download dialog is shown, and getServiceTime is never
				// reached.
				new UpdateManager(this, bur.getDownlink()).showDownloadDialog();
			}
		} else {
			getServiceTime();
		}
	}

	/**
	 * Math.random() lies in [0,1), so with 3 domains, 0.7 becomes 2.1 and truncates to 2. The
	 * clamps keep the result inside the list bounds, and an empty list yields 0.
	 */
	protected int randomDomain(ArrayList<String> domain) {
		int random = (int) (Math.random() * domain.size());
		if (random >= domain.size()) {
			random = domain.size() - 1;
		}

		if (random < 0) {
			random = 0;
		}
		return random;
	}
	
	/**
	 * Posts the token parameters from HttpPrarmsUtils to the "open" domain's auth endpoint under
	 * the tag "token". On success it saves the token and schedules the home screen after 3000 ms.
	 * On failure it shows a toast and the splash stays open.
	 */
	private void getToken() {
		VolleyRequest.RequestPost(this,
				Tools.getDomain("open") + "auth",
				"token", HttpPrarmsUtils.create().getToken(),
				new VolleyInterFace<TokenResult>(TokenResult.class) {

					@Override
					public void onMySuccess(TokenResult result) {
						DebugUtility.showLog("获取token成功");
						MyApplication.instance.saveToken(result);
						handler.sendEmptyMessageDelayed(SPLASH_TIME, 3000);
					}

					@Override
					public void onMyError(int errorNo, String strMsg) {
						DebugUtility.showLog("获取token失败");
						ToastUtils.showToast(strMsg);
					}
				});
	}

	@TargetApi(23)
	private void getPersimmions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> permissions = new ArrayList<String>();
			/***
			 * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
			 */
			// 定位精确位置
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			addPermission(this, permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			addPermission(this, permissions, Manifest.permission.READ_PHONE_STATE);
			if (permissions.size() > 0) {
				requestPermissions(permissions.toArray(new String[permissions.size()]), PersimmionsUtil.SDK_PERMISSION_REQUEST);
			}
		}
	}

	@TargetApi(23)
	public boolean addPermission(Activity context, ArrayList<String> permissionsList, String permission) {
		boolean isGoOn = true;
		if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			// 进入到这里代表没有权限.
			if (!context.shouldShowRequestPermissionRationale(permission)) {
				permissionsList.add(permission);
				isGoOn = false;
			}
		}
		return isGoOn;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the tags of all four requests to closeRequest. Removing every handler message
		// drops a pending 3 s navigation, so HomeActivity is not opened after this screen is
		// destroyed.
		closeRequest("token", "keep_line", "version", "test_version");
		handler.removeCallbacksAndMessages(null);
	}
}
