/*
 * Shows the user's records as a paged pull-to-refresh list fetched from the "personal" domain's
 * "myalleat" endpoint, with a title-bar button that opens the recharge screen. onCreate binds the
 * views, loads page 1 and registers with the shared userInfo observable, and onDestroy
 * unregisters. Pulling down resets to page 1 and replaces the list, while pulling up requests the
 * next page and appends to it. One error handler covers both failures and empty results: it steps
 * the page back and shows either a toast or a full error view with retry, depending on whether a
 * list is already shown.
 */
package com.obvavio.cdw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.adapter.MyTakeStockAdapter;
import com.obvavio.cdw.bean.result.MyTakeStockResult;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.tools.DebugUtility;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;

import java.util.Observable;
import java.util.Observer;

public class MyTakeStockActivity extends BaseActivity implements OnClickListener,
		OnRefreshListener<ListView>, Observer {

	private TextView tv_top_common_title, tv_top_common_right;
	private ImageView iv_top_common_return;
	/**
	 * One-based page number sent as "p"; it is raised before each pull-up request and lowered
	 * again when a later page fails or comes back empty, so the next pull asks for the same page.
	 */
	private int page = 1;
	private PullToRefreshListView ptlv_my_take_stock;
	/**
	 * Inner ListView of the pull-to-refresh widget; whether it has an adapter yet decides how
	 * errors on page 1 are shown.
	 */
	private ListView lv;
	/**
	 * Created on the first non-empty result; later results change its list in place rather than
	 * replacing the adapter.
	 */
	private MyTakeStockAdapter myTakeStockAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_take_stock);
		findView();
		initView();
		getData(true);
		MyApplication.instance.userInfo.addObserver(this);
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		tv_top_common_right = (TextView) findViewById(R.id.tv_top_common_right);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		ptlv_my_take_stock = (PullToRefreshListView) findViewById(R.id.ptlv_my_take_stock);
		
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_right.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.cdw_my_take_stock);
		tv_top_common_right.setText(R.string.recharge);
		
		ptlv_my_take_stock.setOnRefreshListener(this);
		// BOTH enables the pull-down header and the pull-up footer; onRefresh tells them apart
		// with isHeaderShown.
		ptlv_my_take_stock.setMode(Mode.BOTH);
		lv = ptlv_my_take_stock.getRefreshableView();
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		tv_top_common_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:// 返回
			finish();
			break;
		case R.id.tv_top_common_right:// 充泰币
			startActivity(RechargeCouponsActivity.class);
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		ptlv_my_take_stock.getLoadingLayoutProxy().setPullLabel(
				getString(R.string.pull_to_load));
		ptlv_my_take_stock.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.loading));
		ptlv_my_take_stock.getLoadingLayoutProxy().setLastUpdatedLabel(
				Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss"));
		// The header shows for a pull-down, which reloads from the first page; otherwise it is a
		// pull-up for more.
		if (refreshView.isHeaderShown()) {
			page = 1;
			getData(true);
		} else {
			page += 1;
			getData(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 triggers a reload, and it runs without the loading overlay.
		if (resultCode == 200) {
			getData(false);
		}
	}

	/** 获取我的太彩卡 */
	private void getData(boolean isShow) {
		DebugUtility.showLog("当前page:" + page);

		if (isShow) {
			// The loading overlay appears only when the caller asks for it.
			ptlv_my_take_stock.showLoading();
		}
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("p", page + "");
		VolleyRequest.RequestPost(this, Tools.getDomain("personal")
				+ "myalleat", "myalleat", build.getParms(),
				new VolleyInterFace<MyTakeStockResult>(MyTakeStockResult.class) {

					@Override
					public void onMySuccess(MyTakeStockResult result) {
						// Stopping the refresh indicator first means the pull gesture ends
						// whatever the outcome.
						ptlv_my_take_stock.onRefreshComplete();
						// An empty result goes through onMyError with -200 so paging rollback and
						// display follow one path: pulling up to page 3 with nothing returned sets
						// page back to 2 and toasts "no more data".
						if (result.isEmpty()) {
							if (page > 1) {
								onMyError(-200, "没有更多数据");
							} else {
								onMyError(-200, "暂无数据");
							}
						} else {
							if (myTakeStockAdapter == null) {
								myTakeStockAdapter = new MyTakeStockAdapter(
										MyTakeStockActivity.this, result.getData());
								lv.setAdapter(myTakeStockAdapter);
							} else {
								// Later pages append; page 1 clears and refills the same list so
								// the adapter and scroll state are kept.
								if (page > 1) {
									myTakeStockAdapter.getData().addAll(result.getData());
								} else {
									myTakeStockAdapter.getData().clear();
									myTakeStockAdapter.getData().addAll(result.getData());
								}
								myTakeStockAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onMyError(int status, String info) {
						ptlv_my_take_stock.onRefreshComplete();
						if (page > 1) {
							page--;
							ToastUtils.showToast(info);
						} else {
							// An existing adapter means items are already visible, so a toast is
							// used instead of replacing them with the error view.
							if (lv.getAdapter() != null) {
								ToastUtils.showToast(info);
							} else {
								if (ptlv_my_take_stock != null)
									ptlv_my_take_stock.showError(info, null,
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													// Retry from the error view reloads the current page
													// with the loading overlay.
													getData(true);
												}
											});
							}
						}
					}
				});
	}

	@Override
	public void update(Observable observable, Object data) {
		// The data is cast to String; only the "add_tcj" event is handled, and it reloads from
		// page 1.
		if (((String) data).equals("add_tcj")) {
			page = 1;
			getData(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the application-wide observable from keeping and notifying this
		// destroyed activity.
		MyApplication.instance.userInfo.deleteObserver(this);
	}
}
