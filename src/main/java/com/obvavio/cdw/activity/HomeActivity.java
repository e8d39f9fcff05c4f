/*
 * Shows the home list, loaded page by page from the "chidinglist" endpoint, with pull-down to
 * reload from page 1 and pull-up to append the next page. Three filter bars (category, nearby,
 * ordering) open pop-up windows. Each choice stores a request field (cateid, distanceid or order),
 * resets page to 1 and calls getData again. getData sends the page, the filters and the app's
 * stored location. On success it also fills the category and distance choices, so those two
 * pop-ups open only after one successful load.
 */
package com.obvavio.cdw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.adapter.HomeAdapter;
import com.obvavio.cdw.bean.result.HomeResult;
import com.obvavio.cdw.config.Config;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.dialog.HomeDialog;
import com.obvavio.cdw.tools.DebugUtility;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;
import com.obvavio.cdw.view.HomeDistancePopWindow;
import com.obvavio.cdw.view.HomeModePopWindow;
import com.obvavio.cdw.view.HomeTypePopWindow;
import com.zxing.CaptureActivity;

import java.util.ArrayList;

/**
 * 首页
 * 
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, HomeTypePopWindow.OnHomeTypePopClickListener,
		HomeModePopWindow.OnHomeModePopClickListener, HomeDistancePopWindow.OnHomeDistancePopClickListener {
	/** 全部分类tv */
	private TextView tv_home_all_type;
	/** 智能排序tv */
	private TextView tv_home_intelligent_ordering;
	/** 附近tv */
	private TextView tv_home_nearby;
	/** 全部分类ll */
	private LinearLayout ll_home_all_type;
	/** 智能排序ll */
	private LinearLayout ll_home_intelligent_ordering;
	/** 附近ll */
	private LinearLayout ll_home_nearby;
	/** 首页列表 */
	private PullToRefreshListView ptlv_home_list;
	/** listView */
	private ListView lv;
	/** title */
	private TextView tv_top_common_title;
	/** logo */
	private ImageView iv_top_common_cdw;
	/** user */
	private ImageView iv_home_user_center;
	/** 搜索&扫一扫 */
	private ImageView iv_top_common_img, iv_top_common_img2;
	/** home分类pop */
	private HomeTypePopWindow homeTypePopWindow;
	/** 排序pop */
	private HomeModePopWindow homeModePopWindow;
	/** 附近pop */
	private HomeModePopWindow homeNearbyPopWindow;
	/** 距离pop */
	private HomeDistancePopWindow homeDistancePopWindow;
	/** 分类适配 */
	private HomeAdapter homeAdapter;
	/** 顶部View */
	private View i_home_top;
	/** 退出时间 */
	private long exitTime;
	/** 分类 */
	private ArrayList<HomeResult.CateList> cateList;
	/** 刷新页数 */
	private int page = 1;

	/**
	 * Fixed option tables from Config: modes labels the ordering pop-up, and the distance tables
	 * feed the three-level distance pop-up.
	 */
	private String[] types = Config.TYPES;
	private String[] modes = Config.MODES;
	private String[] distanceLefts = Config.DISTANCE_LEFTS;
	private String[][] distanceRights = Config.DISTANCES;

	/**
	 * An empty id matches the "全部分类" entry that getData inserts at position 0 of cateList, so ""
	 * requests every category.
	 */
	private String cateid = "";
	/** 距离 */
	private String[] distanceList;
	/** 智能排序 */
	private String order = "1";
	/**
	 * Values sent as the distance filter, indexed one below the pop-up position because the pop-up
	 * list has "附近" prepended. A successful response replaces them with the server's list.
	 */
	private String[] distance = new String[] { "附近", "3Km", "5Km", "7Km", "100Km" };

	/** 系统默认距离 */
	private String distanceid = "";
	/**
	 * Request code passed to startActivityForResult by startSearchActivity.
	 */
	private static final int HOME_UPDATE_REQUEST = 0x000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// While the guide is pending, only GuideActivity is started: no layout, views or data load
		// are set up in this instance.
		if (MyApplication.instance.isGuide()) {
			startActivity(GuideActivity.class);
		} else {
			setContentView(R.layout.activity_home);
			findView();
			initView();
			getData(true);

			// The registration prompt appears only while the first-visit flag is set. Both dialog
			// buttons and onBackPressed call homeFirst.
			if (MyApplication.instance.isHomeFirst()) {
				initDialog();
			}
		}
	}

	/** 引导注册弹窗 */
	private void initDialog() {
		HomeDialog.showSheet(this, new HomeDialog.OnActionSheetSelected() {
			@Override
			public void onClick(int whichButton) {
				// 0 is cancel and 1 is register. Any other value leaves the first-visit state
				// untouched.
				switch (whichButton) {
				case 0:
					// 取消
					MyApplication.instance.homeFirst();
					break;
				case 1:
					// 注册
					MyApplication.instance.homeFirst();
					startActivity(RegisterActivity.class);
					break;
				default:
					break;
				}
			}
		}, null, getResources().getString(R.string.home_dialog_error));
	}

	/**
	 * 通过ID寻找控件
	 */
	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_img = (ImageView) findViewById(R.id.iv_top_common_img);
		iv_top_common_img2 = (ImageView) findViewById(R.id.iv_top_common_img2);
		iv_top_common_cdw = (ImageView) findViewById(R.id.iv_top_common_cdw);
		iv_home_user_center = (ImageView) findViewById(R.id.iv_home_user_center);
		ptlv_home_list = (PullToRefreshListView) findViewById(R.id.ptlv_home_list);
		tv_home_all_type = (TextView) findViewById(R.id.tv_home_all_type);
		tv_home_nearby = (TextView) findViewById(R.id.tv_home_nearby);
		ll_home_all_type = (LinearLayout) findViewById(R.id.ll_home_all_type);
		ll_home_nearby = (LinearLayout) findViewById(R.id.ll_home_nearby);
		ll_home_intelligent_ordering = (LinearLayout) findViewById(R.id.ll_home_intelligent_ordering);
		tv_home_intelligent_ordering = (TextView) findViewById(R.id.tv_home_intelligent_ordering);
		i_home_top = findViewById(R.id.i_home_top);
		tv_top_common_title.setVisibility(View.GONE);
		iv_top_common_cdw.setVisibility(View.VISIBLE);
		iv_top_common_cdw.setImageResource(R.drawable.home_top_logo);
		iv_top_common_img.setVisibility(View.VISIBLE);
		iv_top_common_img2.setVisibility(View.VISIBLE);
		iv_top_common_img.setImageResource(R.drawable.red_search);
		iv_top_common_img2.setImageResource(R.drawable.scan);
		ptlv_home_list.setOnRefreshListener(this);
		// BOTH enables pull-down and pull-up; onRefresh tells them apart with isHeaderShown.
		ptlv_home_list.setMode(PullToRefreshBase.Mode.BOTH);
		// The inner ListView, which later receives the HomeAdapter.
		lv = ptlv_home_list.getRefreshableView();
	}

	/** 设置点击事件 */
	private void initView() {
		iv_top_common_img.setOnClickListener(this);
		iv_top_common_img2.setOnClickListener(this);
		ll_home_all_type.setOnClickListener(this);
		ll_home_nearby.setOnClickListener(this);
		ll_home_intelligent_ordering.setOnClickListener(this);
		iv_home_user_center.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home_user_center:
			// 跳转到个人中心
			startActivity(PersonCenterActivity.class);
			break;
		case R.id.ll_home_all_type:
			// 全部分类
			if (cateList != null && cateList.size() != 0) {
				initTypePopWindow();
			}
			break;
		case R.id.ll_home_nearby:
			// 附近
			if (distanceList != null) {
				initNearbyPopWindow();
			}
			break;
		case R.id.ll_home_intelligent_ordering:
			// 智能排序
			initModePopWindow();
			break;
		case R.id.iv_top_common_img2:
			// scan
			if (!MyApplication.instance.isLogin()) {
				startActivity(LoginActivity.class);
			} else {
				startSearchActivity(CaptureActivity.class);
			}
			break;
		case R.id.iv_top_common_img:
			// 搜索
			startSearchActivity(SearchActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the target for a result under HOME_UPDATE_REQUEST, using translate_in as both the
	 * enter and exit animation.
	 */
	protected void startSearchActivity(Class<?> clazz) {
		Intent intent = new Intent(HomeActivity.this, clazz);
		startActivityForResult(intent, HOME_UPDATE_REQUEST);
		overridePendingTransition(R.anim.translate_in, R.anim.translate_in);
	}

	/** 分类 */
	private void initTypePopWindow() {
		if (cateList != null) {
			// The pop-up is built once with the list held at that moment. Later responses assign a
			// new list to cateList but do not hand it to the existing pop-up.
			if (homeTypePopWindow == null) {
				homeTypePopWindow = new HomeTypePopWindow(HomeActivity.this,
						cateList);
			}
			// The listener is set again on each open; this activity receives getTypePosition.
			homeTypePopWindow.setHomeTypePopClickListener(this);
			homeTypePopWindow.showPopupWindow(i_home_top);
		}
	}

	/** 附近带三级 */
	private void initDistancePopWindow() {
		if (homeDistancePopWindow == null) {
			homeDistancePopWindow = new HomeDistancePopWindow(
					HomeActivity.this, distanceLefts, distanceRights);
		}
		homeDistancePopWindow.setHomeDistancePopClickListener(this);
		homeDistancePopWindow.showPopupWindow(i_home_top);
	}

	/** 附近不带三级 */
	private void initNearbyPopWindow() {
		// Built once from distanceList. Selections go to the anonymous listener below, not to this
		// class's getModePosition.
		if (homeNearbyPopWindow == null) {
			homeNearbyPopWindow = new HomeModePopWindow(HomeActivity.this,
					distanceList);
		}
		homeNearbyPopWindow
				.setHomeModePopClickListener(new HomeModePopWindow.OnHomeModePopClickListener() {
					@Override
					public void getModePosition(int position) {
						tv_home_nearby.setText(distanceList[position]);
						// Position 0 is "附近", meaning no distance filter. Example: the server
						// returns {"3","5"}, so the list is {"附近","3Km","5Km"}; picking 2 sends
						// distance[1] = "5".
						if (position == 0) {
							distanceid = "";
						} else {
							distanceid = distance[position - 1];
						}
						// Resetting to page 1 makes the response replace the list instead of
						// appending.
						page = 1;
						getData(true);
					}
				});
		homeNearbyPopWindow.showPopupWindow(i_home_top);
	}

	/** 模式 */
	private void initModePopWindow() {
		if (homeModePopWindow == null) {
			homeModePopWindow = new HomeModePopWindow(HomeActivity.this, modes);
		}
		homeModePopWindow.setHomeModePopClickListener(this);
		homeModePopWindow.showPopupWindow(i_home_top);
	}

	@Override
	public void onBackPressed() {
		MyApplication.instance.homeFirst();
		// exitTime starts at 0, so the first press always shows the toast. A second press within
		// 2000 ms sends the home-screen intent and kills the process.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtils.showToast(getResources().getString(R.string.quit_remind));
			exitTime = System.currentTimeMillis();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);

			intent.addCategory(Intent.CATEGORY_HOME);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);

			android.os.Process.killProcess(android.os.Process.myPid());

			this.finish();
		}
	}

	/** 刷新事件 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pull labels are reset on every refresh, and the last-updated label is stamped with
		// the current time.
		ptlv_home_list.getLoadingLayoutProxy().setPullLabel(
				getString(R.string.pull_to_load));
		ptlv_home_list.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.loading));
		ptlv_home_list.getLoadingLayoutProxy().setLastUpdatedLabel(
				Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss"));
		// Header shown means pull-down, which reloads page 1.
		if (refreshView.isHeaderShown()) {
			// 下拉刷新
			page = 1;
			getData(true);
		} else {
			// 上拉加载更多
			page++;
			// page is already advanced. If the response is empty or fails, the callback decrements
			// it so the next pull-up asks for the same page.
			getData(false);
		}
	}

	/** 获取首页信息 */
	private void getData(boolean isShow) {
		DebugUtility.showLog("当前page:" + page);
		// Only explicit reloads cover the list with the loading view; pull-up passes false.
		if (isShow) {
			ptlv_home_list.showLoading();
		}
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("p", page + "");
		build.addParam("shop_name", "");
		build.addParam("cateid", cateid);
		build.addParam("longitude", MyApplication.instance.location
				.getLongitude() + "");
		build.addParam("latitude", MyApplication.instance.location.getLatitude()
				+ "");
		build.addParam("distance", distanceid);
		// order is "1" or "2", as set by getModePosition.
		build.addParam("auto_order", order + "");
		// The "chidinglist" tag lets onDestroy cancel this request.
		VolleyRequest.RequestPost(this, Tools.getDomain("index")
				+ "chidinglist", "chidinglist", build.getParms(),
				new VolleyInterFace<HomeResult>(HomeResult.class) {

					@Override
					public void onMySuccess(HomeResult result) {
						ptlv_home_list.onRefreshComplete();
						// An empty later page only reverts page and toasts. An empty first page
						// goes through onMyError with -200 so the error view is shown.
						if (result.isEmpty()) {
							// 返回数据为空
							if (page > 1) {
								page--;
								ToastUtils.showToast("没有更多数据");
							} else {
								onMyError(-200, "暂无数据");
							}
						} else {
							if (result.getCate_list() != null) {
								cateList = result.getCate_list();
								// The "全部分类" entry with empty id is inserted at index 0, which
								// getTypePosition treats as clearing the category filter.
								cateList.add(0, new HomeResult().getCate("",
										"全部分类"));
							}
							if (result.getDistance_list() != null) {
								distance = result.getDistance_list();
								// One slot longer than distance, so index 0 can hold "附近" and each
								// server value gets a "Km" suffix.
								distanceList = new String[distance.length + 1];
								distanceList[0] = "附近";
								for (int i = 0; i < distance.length; i++) {
									distanceList[i + 1] = distance[i] + "Km";
								}
							} else {
								// With no server list, the nearby pop-up offers only "附近", and
								// position 0 clears the filter without reading distance.
								distance = new String[] { "" };
								distanceList = new String[] { "附近" };
							}
							// The adapter is created on the first success. Afterwards page 1
							// replaces its data and later pages append.
							if (homeAdapter == null) {
								homeAdapter = new HomeAdapter(
										HomeActivity.this, result.getData());
								lv.setAdapter(homeAdapter);
							} else {
								if (page > 1) {
									homeAdapter.getData()
											.addAll(result.getData());
								} else {
									homeAdapter.getData().clear();
									homeAdapter.getData()
											.addAll(result.getData());
								}
								homeAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onMyError(int status, String info) {
						ptlv_home_list.onRefreshComplete();
						// A failed later page keeps the loaded rows. A failed first page clears
						// them and shows the error view, whose retry reloads the current page.
						if (page > 1) {
							page--;
							ToastUtils.showToast(info);
						} else {
							if (homeAdapter != null) {
								homeAdapter.getData().clear();
								homeAdapter.notifyDataSetChanged();
							}
							if (ptlv_home_list != null) {
								ptlv_home_list.showError(info, null,
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// 获取首页数据
												getData(true);
											}
										});
							}
						}
					}
				});
	}

	@Override
	public void getTypePosition(int position) {
		// Position 0 is the "all" entry. It also clears the distance filter and resets the nearby
		// pop-up to "附近".
		tv_home_all_type.setText(cateList.get(position).getCate_name());
		cateid = cateList.get(position).getId();
		if (position == 0) {
			distanceid = "";
			tv_home_nearby.setText("附近");
			if (homeNearbyPopWindow != null) {
				homeNearbyPopWindow.setCurrPosition(0);
			}
		}
		page = 1;
		getData(true);
	}

	@Override
	public void getDistancePosition(int leftPosition, int rightPosition) {
		// Only updates the label; no filter is stored and no reload is made.
		tv_home_nearby.setText(distanceLefts[leftPosition]);
	}

	@Override
	public void getModePosition(int position) {
		tv_home_intelligent_ordering.setText(modes[position]);
		// The second entry selects order "2"; every other position selects "1".
		if (position == 1) {
			order = "2";
		} else {
			order = "1";
		}
		page = 1;
		getData(true);
	}

	@Override
	protected void onStop() {
		// Location updates stop whenever the screen stops.
		MyApplication.instance.locationService.unregisterListener();
		MyApplication.instance.locationService.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending list request still tagged "chidinglist".
		closeRequest("chidinglist");
	}
}
