/*
 * Lists the user's consumption coupons in a pull-to-refresh list paged through the myconsumer
 * endpoint, and reloads the list when the shared user info object announces a new coupon.
 * onRefresh and update set the page field, and getData posts it. The request callbacks read page
 * to replace or append rows, or to roll it back on an empty or failed later page. onCreate
 * registers the activity as an observer of MyApplication.instance.userInfo after the first load
 * starts, and onDestroy removes it.
 */
package com.obvavio.cdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.adapter.MyConsumptionCouponsAdapter;
import com.obvavio.cdw.bean.result.MyConsumptionCouponsResult;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.tools.DebugUtility;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;

import java.util.Observable;
import java.util.Observer;

public class MyConsumptionCouponsActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, Observer {

	private ImageView iv_top_common_return;// 返回按钮
	private TextView tv_top_common_title;// 标题
	private PullToRefreshListView ptlv_my_consumption_coupons;
	private ListView lv;
	/**
	 * Page number sent as p, starting at 1; a pull-down or update resets it, a pull-up advances
	 * it, and an empty or failed later page undoes the advance.
	 */
	private int page = 1;
	private MyConsumptionCouponsAdapter myConsumptionCouponsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_consumption_coupons);
		findView();
		initView();
		getData(true);
		MyApplication.instance.userInfo.addObserver(this);
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		ptlv_my_consumption_coupons = (PullToRefreshListView) findViewById(R.id.ptlv_my_consumption_coupons);
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.cdw_my_consumption_coupons);
		// These labels are set only once here; after that, only the last-updated label changes,
		// and only when a non-empty page arrives.
		ptlv_my_consumption_coupons.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_load)); // 下拉的时候提示信息
		ptlv_my_consumption_coupons.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading)); // 刷新的时候提示信息
		ptlv_my_consumption_coupons.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss")); // 最后更新时间
		ptlv_my_consumption_coupons.setOnRefreshListener(this);
		ptlv_my_consumption_coupons.setMode(PullToRefreshBase.Mode.BOTH);
		lv = ptlv_my_consumption_coupons.getRefreshableView();
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.iv_top_common_return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down reloads page 1 behind the loading view, while a pull-up fetches the next
		// page and keeps the current rows on screen.
		if (refreshView.isHeaderShown()) {
			page = 1;
			getData(true);
		} else {
			page += 1;
			getData(false);
		}
	}

	private void getData(boolean load) {
		DebugUtility.showLog("当前page:" + page);
		if(load){
			ptlv_my_consumption_coupons.showLoading();
		}
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("p", String.valueOf(page));
		VolleyRequest.RequestPost(this, Tools.getDomain("personal") + "myconsumer", "myconsumer", build.getParms(),
				new VolleyInterFace<MyConsumptionCouponsResult>(MyConsumptionCouponsResult.class) {

					@Override
					public void onMySuccess(MyConsumptionCouponsResult result) {
						ptlv_my_consumption_coupons.onRefreshComplete();
						// Empty results go to onMyError: past page 1 this means the list has run
						// out, and on page 1 it means there are no coupons at all.
						if (result.isEmpty()) {
							if (page > 1) {
								onMyError(-200, "没有更多数据");
							} else {
								onMyError(-200, "暂无数据");
							}
						} else {
							ptlv_my_consumption_coupons.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss"));
							// Only the first non-empty result creates the adapter; after that its
							// list is edited in place (cleared first for page 1, appended to for
							// later pages), and notifyDataSetChanged redraws it.
							if (myConsumptionCouponsAdapter == null) {
								myConsumptionCouponsAdapter = new MyConsumptionCouponsAdapter(MyConsumptionCouponsActivity.this, result.getData());
								lv.setAdapter(myConsumptionCouponsAdapter);
							} else {
								if (page > 1) {
									myConsumptionCouponsAdapter.getData().addAll(result.getData());
								} else {
									myConsumptionCouponsAdapter.getData().clear();
									myConsumptionCouponsAdapter.getData().addAll(result.getData());
								}
								myConsumptionCouponsAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onMyError(int error, String msg) {
						ptlv_my_consumption_coupons.onRefreshComplete();
						// Example: if page 2 fails, page goes back to 1 and a toast shows, so the
						// next pull-up asks for page 2 again. On page 1, the full error view
						// replaces the list only when no adapter has ever been set; its retry
						// calls getData(true) with page still 1.
						if (page > 1) {
							page -= 1;
							ToastUtils.showToast(msg);
						} else if (lv.getAdapter() != null) {
							ToastUtils.showToast(msg);
						} else {
							if (ptlv_my_consumption_coupons != null) {
								ptlv_my_consumption_coupons.showError(msg, null, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										getData(true);
									}
								});
							}
						}
					}
				});
	}

	/**
	 * The notification data is cast to String and compared directly, so each notification from
	 * userInfo must carry a non-null String; only "add_tcj" triggers a reload.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// 添加了新的优惠券
		if (((String) data).equals("add_tcj")) {
			// Refetches from page 1 without the full loading view.
			page = 1;
			getData(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// userInfo is reached through the static MyApplication.instance, so without this removal
		// the Observable would keep a reference to the destroyed activity and would still call its
		// update.
		MyApplication.instance.userInfo.deleteObserver(this);
	}

}
