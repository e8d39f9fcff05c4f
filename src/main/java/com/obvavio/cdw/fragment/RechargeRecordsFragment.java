/*
 * Paged list of recharge records, fetched from the same personal "getmsales" endpoint with status
 * 3. The list loads lazily once, when the view is ready and visible. After that, pull-down reloads
 * page 1 and pull-up appends the next page. Returned pages fill a new adapter, replace its list or
 * extend it. A failure restores the previous page number, and an empty list with nothing shown
 * turns into an error view whose retry calls getData again.
 */
package com.obvavio.cdw.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvavio.cdw.R;
import com.obvavio.cdw.adapter.RechargeRecordsAdapter;
import com.obvavio.cdw.bean.result.FinancialDetailsResult;
import com.obvavio.cdw.fragment.bean.BaseFragment;
import com.obvavio.cdw.tools.DebugUtility;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.NetManager;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;

/**
 * 充值记录 Fragment
 */
@SuppressLint("ValidFragment")
public class RechargeRecordsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * True once findView has run. lazyLoad does nothing until then.
	 */
	private boolean isPrepared;
	/**
	 * Set by the first successful response, so lazyLoad never fetches again.
	 */
	private boolean mHasLoadedOnce;
	private Context context;

	private View view;
	private PullToRefreshListView ptlv_recharge_records;
	private RechargeRecordsAdapter rechargeRecordsAdapter;
	private ListView lv;
	/**
	 * 1-based page of the latest request. It is decremented when a request for a page after the
	 * first fails.
	 */
	private int page = 1;
	private int status = 3;

	public RechargeRecordsFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are inflated and bound only on the first call. Later calls reuse the cached view.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_fragment_recharge_records, container, false);
			findView(view);
			initView();
			isPrepared = true;
			// Without a network, no request is made and mHasLoadedOnce stays false, so lazyLoad
			// can still load later.
			if (NetManager.isNetworkConnected(fa.getApplicationContext())) {
				lazyLoad();
			} else {
				ptlv_recharge_records.onRefreshComplete();
				ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.no_network_prompt));
			}
		}
		// A view can have only one parent, so the cached view is removed from its old container
		// before it is returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void findView(View v) {
		ptlv_recharge_records = (PullToRefreshListView) v.findViewById(R.id.ptlv_recharge_records);
		ptlv_recharge_records.setOnRefreshListener(this);
		// Both pull directions are enabled, and onRefresh uses isHeaderShown to tell them apart.
		ptlv_recharge_records.setMode(PullToRefreshBase.Mode.BOTH);
		lv = ptlv_recharge_records.getRefreshableView();
	}

	private void initView() {

	}

	private void getData(boolean isShow) {
		DebugUtility.showLog("当前page:" + page);
		if (isShow) {
			ptlv_recharge_records.showLoading();
		}
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("p", page + "");
		build.addParam("status", status + "");
		// The tag "getmsales3" includes the status, so closing this request does not close a
		// request for another status on the same endpoint.
		VolleyRequest.RequestPost(fa, Tools.getDomain("personal") + "getmsales", "getmsales" + status,
				build.getParms(), new VolleyInterFace<FinancialDetailsResult>(FinancialDetailsResult.class) {

					@Override
					public void onMySuccess(FinancialDetailsResult result) {
						mHasLoadedOnce = true;
						ptlv_recharge_records.onRefreshComplete();
						// An empty result is reported through onMyError with state -200. For
						// example, an empty page 2 shows "no more data" and sets page back to 1.
						if (result.isEmpty()) {
							if (page > 1) {
								onMyError(-200, "没有更多数据");
							} else {
								onMyError(-200, "暂无数据");
							}
						} else {
							// The adapter is built from the first data received. Page 1 results
							// then clear and refill its list, and later pages are appended.
							if (rechargeRecordsAdapter == null) {
								rechargeRecordsAdapter = new RechargeRecordsAdapter(fa, result.getData());
								lv.setAdapter(rechargeRecordsAdapter);
							} else {
								if (page > 1) {
									rechargeRecordsAdapter.getData().addAll(result.getData());
								} else {
									rechargeRecordsAdapter.getData().clear();
									rechargeRecordsAdapter.getData().addAll(result.getData());
								}
								rechargeRecordsAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onMyError(int state, String info) {
						ptlv_recharge_records.onRefreshComplete();
						// A failed later page undoes the increment made in onRefresh, so the next
						// pull-up retries that page.
						if (page > 1) {
							page--;
							ToastUtils.showToast(info);
						} else {
							// Records already shown keep the list and get only a toast. An empty
							// list is replaced by an error view whose retry calls getData(true).
							if (lv.getAdapter() != null) {
								ToastUtils.showToast(info);
							} else {
								if (ptlv_recharge_records != null) {
									ptlv_recharge_records.showError(info, null, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											getData(true);
										}
									});
								}
							}
						}
					}
				});
	}

	@Override
	protected void lazyLoad() {
		// Loads only when the views are ready, the base class's isVisible flag is true and no
		// response has been received yet.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		getData(true);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		ptlv_recharge_records.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_load));
		ptlv_recharge_records.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
		ptlv_recharge_records.getLoadingLayoutProxy()
				.setLastUpdatedLabel(Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss"));
		// Pull-down resets to page 1 with the loading view. Pull-up moves to the next page without
		// it.
		if (refreshView.isHeaderShown()) {
			page = 1;
			getData(true);
		} else {
			page++;
			getData(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes any pending request using the status-based tag it was sent with.
		closeRequest("getmsales" + status);
	}
}
