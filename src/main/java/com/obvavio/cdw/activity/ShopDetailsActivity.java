/*
 * Shows one shop's details, loaded from the server's shop_details endpoint using the "shop_id"
 * intent extra and the app's current location, and fills the header, service tags, intro and a
 * list of further items. Taps on the views open the photo album, the coupon exchange or payment
 * screens (after a login check), a phone-dial sheet, or a navigation sheet that routes either
 * through AMapNaviActivity or the Baidu navigation SDK. Baidu navigation is set up lazily:
 * directories, runtime permissions, then engine init, and only then route planning. The activity
 * also observes the shared userInfo object and reloads the data when it is told "add_tcj".
 */
package com.obvavio.cdw.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.adapter.ShopDetailsAdapter;
import com.obvavio.cdw.bean.result.ShopDetailsResult;
import com.obvavio.cdw.config.Config;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.dialog.PhoneDialog;
import com.obvavio.cdw.location.BD_NaviUtil;
import com.obvavio.cdw.location.BNGuideActivity;
import com.obvavio.cdw.location.LocationEntity;
import com.obvavio.cdw.location.PositionUtil;
import com.obvavio.cdw.tools.DebugUtility;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.StringUtil;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.UIManager;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;
import com.obvavio.cdw.view.AutoLinefeedLayout;
import com.obvavio.cdw.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** 提留成金-商家详情 */
public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener, Observer {
	private TextView tv_top_common_title, tv_details_consumption_price, tv_details_count, tv_details_name,
			tv_details_consumption, tv_details_address, tv_details_more_infomation, tv_details_to_consumption,
			tv_details_to_exchange;
	private ImageView iv_top_common_return, iv_details_img, iv_details_phone;
	private MyListView mlv_details_list;
	private ShopDetailsAdapter shopDetailsAdapter;
	private AutoLinefeedLayout all_service;

	/**
	 * Loading dialog, shown at the start of every getData call and dismissed in both the success
	 * and error callbacks.
	 */
	private Dialog dialog;
	/**
	 * Last raw response. It is stored even when empty, and the phone sheet reads the shop's mobile
	 * number from it.
	 */
	private ShopDetailsResult detailsResult;
	/**
	 * Set only in initSuccess. It decides whether a Baidu tap must initialize the engine first or
	 * can plan the route at once.
	 */
	private boolean isNaviInit = false;
	/**
	 * Stays 1 in this class. It decides whether results replace or extend the list, and which
	 * empty-result message is shown.
	 */
	private int page = 1;

	/**
	 * Route endpoints, treated as WGS84. Both stay null until a response carries the shop's
	 * latitude and longitude, and both navigation paths toast a failure while they are null.
	 */
	private LocationEntity sLoc = null;
	private LocationEntity eLoc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_details);
		// Created before getData runs, because getData calls dialog.show() straight away.
		dialog = UIManager.getLoadingDialog(this);
		findView();
		initView();
		getData(true);

		// Registered here and removed in onDestroy, so the application-wide userInfo does not keep
		// calling a destroyed activity.
		MyApplication.instance.userInfo.addObserver(this);
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		tv_details_consumption_price = (TextView) findViewById(R.id.tv_details_consumption_price);

		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		iv_details_img = (ImageView) findViewById(R.id.iv_details_img);
		tv_details_count = (TextView) findViewById(R.id.tv_details_count);
		tv_details_to_exchange = (TextView) findViewById(R.id.tv_details_to_exchange);

		tv_details_name = (TextView) findViewById(R.id.tv_details_name);
		tv_details_consumption = (TextView) findViewById(R.id.tv_details_consumption);
		tv_details_to_consumption = (TextView) findViewById(R.id.tv_details_to_consumption);
		tv_details_address = (TextView) findViewById(R.id.tv_details_address);
		iv_details_phone = (ImageView) findViewById(R.id.iv_details_phone);
		tv_details_more_infomation = (TextView) findViewById(R.id.tv_details_more_infomation);
		mlv_details_list = (MyListView) findViewById(R.id.mlv_details_list);

		all_service = (AutoLinefeedLayout) findViewById(R.id.all_service);

		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.cdw_shop_details);

		// Makes the header image focusable in touch mode and gives it focus, so the screen opens
		// focused on the image and not on another view.
		iv_details_img.requestFocus();
		iv_details_img.setFocusable(true);
		iv_details_img.setFocusableInTouchMode(true);
		iv_details_img.requestFocus();
		iv_details_img.requestFocusFromTouch();

	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		iv_details_img.setOnClickListener(this);

		tv_details_count.setOnClickListener(this);
		tv_details_to_consumption.setOnClickListener(this);
		iv_details_phone.setOnClickListener(this);
		tv_details_to_exchange.setOnClickListener(this);
		tv_details_address.setOnClickListener(this);

	}

	private void getData(final boolean isShow) {
		dialog.show();
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		// The same "shop_id" extra is later passed to the exchange and payment screens.
		build.addParam("shop_id", getIntent().getStringExtra("shop_id"));
		build.addParam("longitude", MyApplication.instance.location.getLongitude() + "");
		build.addParam("latitude", MyApplication.instance.location.getLatitude() + "");
		VolleyRequest.RequestPost(this, Tools.getDomain("index") + "shop_details", "shop_details",
				build.getParms(), new VolleyInterFace<ShopDetailsResult>(ShopDetailsResult.class) {

					@Override
					public void onMySuccess(ShopDetailsResult result) {
						// Assigned before the emptiness check, so detailsResult is non-null after
						// any successful response.
						detailsResult = result;
						dialog.dismiss();
						// Empty results go through onMyError, so the toast and the page rollback
						// are handled in one place.
						if (result.isEmpty()) {
							if (page > 1) {
								onMyError(-200, "没有更多数据");
							} else {
								onMyError(-200, "暂无数据");
							}
						} else {

							all_service.setAdapter(ShopDetailsActivity.this, R.layout.item_shop_service, result
									.getData().getService_ensure());
							// Until this is set, the album, exchange and pay taps do nothing,
							// because each of them checks data for null.
							data = result.getData();
							ImageLoader.getInstance().displayImage(Tools.getTextData(result.getData().getTop_img()),
									iv_details_img);
							tv_details_name.setText(Tools.getTextData(result.getData().getShop_name()));
							tv_details_consumption_price.setText(StringUtil.formatNumber(
									Tools.getTextData(result.getData().getCoupon()), 2));
							tv_details_address.setText(Tools.getTextData(result.getData().getAddress()));
							tv_details_more_infomation
									.setText(Html.fromHtml(Tools.getTextData(result.getData().getIntro())));
							// For example, an imgnum of "12" is shown as "12张".
							tv_details_count.setText(Tools.getTextData(result.getData().getImgnum()) + "张");

							// Navigation endpoints are built only when both coordinates are
							// non-empty. The start point is the app location at response time, not
							// at the time of the tap.
							if (!Tools.isEmpty(result.getData().getLatitude())
									&& !Tools.isEmpty(result.getData().getLongitude())) {
								sLoc = new LocationEntity(MyApplication.instance.location.getLatitude(),
										MyApplication.instance.location.getLongitude());
								eLoc = new LocationEntity(StringUtil.StringToDouble(result.getData().getLatitude()),
										StringUtil.StringToDouble(result.getData().getLongitude()));
								eLoc.setAddress(result.getData().getShop_name());
							}

							// The first success creates the adapter. Later successes with page 1,
							// such as an "add_tcj" reload, clear and refill its list, and page > 1
							// appends instead.
							if (shopDetailsAdapter == null) {
								shopDetailsAdapter = new ShopDetailsAdapter(ShopDetailsActivity.this, result
										.getMore_data());
								mlv_details_list.setAdapter(shopDetailsAdapter);
							} else {
								if (page > 1) {
									shopDetailsAdapter.getData().addAll(result.getMore_data());
								} else {
									shopDetailsAdapter.getData().clear();
									shopDetailsAdapter.getData().addAll(result.getMore_data());
								}
								shopDetailsAdapter.notifyDataSetChanged();
							}

						}
					}

					@Override
					public void onMyError(int status, String info) {
						dialog.dismiss();
						// Rolling back the page means a failed "load more" can be retried with the
						// same page number. For example, page 2 with an empty result shows
						// "没有更多数据" and returns to page 1.
						if (page > 1) {
							page--;
							ToastUtils.showToast(info);
						} else {
							if (mlv_details_list.getAdapter() != null) {
								ToastUtils.showToast(info);
							} else {
								ToastUtils.showToast(info);
							}
						}
					}
				});
	}

	/**
	 * Payload of the last non-empty response. Click handlers use it as a "loaded" flag and as the
	 * source of the album id.
	 */
	protected ShopDetailsResult.Data data;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:// 返回
			finish();
			break;
		case R.id.iv_details_img:// 首页图查看
			if (data != null) {
				// The header image and the image-count label open the same album with the shop's
				// id.
				startActivity(MerchantPhotoAlbumActivity.class, data.getId());
			}
			break;
		case R.id.tv_details_count:// 图片数量
			if (data != null) {
				startActivity(MerchantPhotoAlbumActivity.class, data.getId());
			}
			break;
		case R.id.tv_details_to_exchange:// 兑换提留成金
			// The login check comes before the data check, so a logged-out user is sent to login
			// even before the details have loaded.
			if (!MyApplication.instance.isLogin()) {
				startActivity(LoginActivity.class);
				return;
			}
			if (data != null) {
				ExchangeConsumptionCouponsActivity.launch(this, getIntent().getStringExtra("shop_id"));
			}
			break;
		case R.id.tv_details_to_consumption:// 去埋单
			if (!MyApplication.instance.isLogin()) {
				startActivity(LoginActivity.class);
				return;
			}
			if (data != null) {
				PayForBusinessActivity.launch(this, getIntent().getStringExtra("shop_id"));
			}
			break;
		case R.id.tv_details_address:// 商家导航
			PhoneDialog.showSheet(ShopDetailsActivity.this, new PhoneDialog.OnActionSheetSelected() {
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					// whichButton 1 routes through AMapNaviActivity and 2 through Baidu
					// navigation, matching the label order passed to showSheet.
					case 1:
						if (sLoc != null && eLoc != null) {
							// Both points are converted from WGS84 to GCJ-02 for the AMap route.
							// The Baidu path instead passes raw coordinates tagged as WGS84.
							LocationEntity sGps = PositionUtil.gps84_To_Gcj02(sLoc.getLatitude(), sLoc.getLongitude());
							LocationEntity eGps = PositionUtil.gps84_To_Gcj02(eLoc.getLatitude(), eLoc.getLongitude());
							AMapNaviActivity.launch(ShopDetailsActivity.this, eLoc.getAddress(), sGps.getLongitude(),
									sGps.getLatitude(), eGps.getLongitude(), eGps.getLatitude());
						} else {
							ToastUtils.showToast("打开导航功能失败");
						}
						break;
					case 2:
						// On the first Baidu tap, initDirs and then initNavi run, and initNavi
						// calls toNavi on success. Later taps navigate directly.
						if (!isNaviInit) {
							if (BD_NaviUtil.initDirs("baidu_map")) {
								initNavi();
							} else {
								ToastUtils.showToast("打开导航功能失败");
							}
						} else {
							toNavi();
						}
						break;
					default:
						break;
					}
				}
			}, null, new String[] { "高德地图", "百度地图" }, getResources().getString(R.string.cancel));
			break;
		case R.id.iv_details_phone:// 电话询价
			// Nothing happens until a response has arrived. The sheet's single label is the shop's
			// mobile number, and tapping it dials that number.
			if (detailsResult != null) {
				PhoneDialog.showSheet(ShopDetailsActivity.this, new PhoneDialog.OnActionSheetSelected() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 1:
							// ACTION_DIAL opens the dialer with the number; it needs no runtime
							// permission.
							Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
									+ Tools.getTextData(detailsResult.getData().getShop_mobile())));
							// NEW_TASK starts the dialer in its own task.
							phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(phoneIntent);
							break;
						default:
							break;
						}
					}
				}, null, new String[] { Tools.getTextData(detailsResult.getData().getShop_mobile()) },
						getResources().getString(R.string.cancel));
			}
			break;
		default:
			break;
		}
	}

	private void toNavi() {
		DebugUtility.showLog(MyApplication.instance.location.getLatitude() + "=="
				+ MyApplication.instance.location.getLongitude());
		if (sLoc != null && eLoc != null) {
			BNRoutePlanNode sNode = new BNRoutePlanNode(sLoc.getLongitude(), sLoc.getLatitude(), "我的位置", null,
					BNRoutePlanNode.CoordinateType.WGS84);
			BNRoutePlanNode eNode = new BNRoutePlanNode(eLoc.getLongitude(), eLoc.getLatitude(), eLoc.getAddress(),
					null, BNRoutePlanNode.CoordinateType.WGS84);
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			// The list order is start then end. The start node is handed to the listener, which
			// passes it on to the guide screen.
			BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new BDRoutePlanListener(sNode));
		} else {
			ToastUtils.showToast("打开导航功能失败");
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void initNavi() {
		// On API 23 and above, missing base permissions are requested with code 1 and init is
		// abandoned. onRequestPermissionsResult calls initNavi again once every permission is
		// granted.
		if (Build.VERSION.SDK_INT >= 23) {
			if (!BD_NaviUtil.hasBasePhoneAuth(this)) {
				this.requestPermissions(BD_NaviUtil.authBaseArr, 1);
				return;
			}
		}
		BaiduNaviManager.getInstance().init(this, Config.DOWNLOGO_PATH, "baidu_map",
				new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						// A non-zero auth status only shows a toast, posted to the UI thread. It
						// does not stop init, and success is still signalled through initSuccess.
						if (status != 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showToast("百度导航引擎初始化失败");
								}
							});
						}
					}

					@Override
					public void initStart() {
					}

					@Override
					public void initSuccess() {
						// The flag is set before toNavi, so later taps skip init even if this
						// route planning fails.
						isNaviInit = true;
						toNavi();
					}

					@Override
					public void initFailed() {
						ToastUtils.showToast("百度导航引擎初始化失败");
					}
				}, null, BD_NaviUtil.ttsHandler, BD_NaviUtil.ttsPlayStateListener);
	}

	// 实现结果回调
	public class BDRoutePlanListener implements BaiduNaviManager.RoutePlanListener {
		private BNRoutePlanNode mBNRoutePlanNode = null;// 算路成功后开启导航引导页的起终点参数

		public BDRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			// 算路成功后开启导航引导页
			Intent intent = new Intent(ShopDetailsActivity.this, BNGuideActivity.class);
			Bundle bundle = new Bundle();
			// The start node travels in the intent extras under "routePlanNode" for
			// BNGuideActivity to read.
			bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
			// 算路失败的处理逻辑
			ToastUtils.showToast("计算路径失败");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 1 matches the request in initNavi. Any denied entry shows a toast and stops. An
		// empty grantResults array passes the loop, so initNavi runs again and re-checks
		// permissions.
		if (requestCode == 1) {
			for (int ret : grantResults) {
				if (ret != PackageManager.PERMISSION_GRANTED) {
					ToastUtils.showToast("请允许打开定位相关权限");
					return;
				}
			}
			initNavi();
		} else if (requestCode == 2) {
			toNavi();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// The notification argument is cast to String. Only "add_tcj" triggers a reload, and since
		// page is 1 the list is replaced, not appended.
		if (((String) data).equals("add_tcj")) {
			getData(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addObserver in onCreate.
		MyApplication.instance.userInfo.deleteObserver(this);
	}
}
