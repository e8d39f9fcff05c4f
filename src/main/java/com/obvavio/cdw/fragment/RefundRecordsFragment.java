/*
 * Shows a paged, pull-to-refresh list of records fetched by POSTing the page number and a fixed
 * status of 6 to the getmsales endpoint. onCreateView builds and caches the root view once, marks
 * the fragment prepared and, if the network is up, calls lazyLoad. lazyLoad fetches only when the
 * fragment is prepared, visible and not yet loaded. A pull from the top resets page to 1 and
 * replaces the adapter's list, while a pull from the bottom increments page and appends. The
 * request tag built from status is reused by onDestroyView.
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
import com.obvavio.cdw.adapter.RefundRecordsAdapter;
import com.obvavio.cdw.bean.result.FinancialDetailsResult;
import com.obvavio.cdw.fragment.bean.BaseFragment;
import com.obvavio.cdw.tools.DebugUtility;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.NetManager;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;

@SuppressLint("ValidFragment") public class RefundRecordsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	private View view;
	private PullToRefreshListView ptlv_recharge_records;
	private ListView lv;
	private int page = 1;

	/**
	 * Sent as the status parameter and appended to the request tag, giving "getmsales6" both in
	 * getData and in onDestroyView.
	 */
	private int status = 6;

	private RefundRecordsAdapter refundRecordsAdapter;
	
	@SuppressWarnings("unused")
	private Context context;
	public RefundRecordsFragment(Context context) {
		super();
		this.context = context;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated only on the first call and reused afterwards, so the adapter,
		// page and loaded flag outlive later onCreateView calls.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_fragment_recharge_records, container, false);
			findView(view);
			initView();
			// Must be set before lazyLoad, whose guard otherwise returns without fetching.
			isPrepared = true;
			if (NetManager.isNetworkConnected(fa.getApplicationContext()))
				lazyLoad();
			else {
				// With no network nothing is requested, and the refresh indicator is closed so the
				// list is not left spinning.
				ptlv_recharge_records.onRefreshComplete();
				ToastUtils.showToast(fa.getApplicationContext(), getResources().getString(R.string.no_network_prompt));
			}
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void findView(View v) {
		ptlv_recharge_records = (PullToRefreshListView) v.findViewById(R.id.ptlv_recharge_records);
		ptlv_recharge_records.setOnRefreshListener(this);
		// BOTH enables a top pull (reload) and a bottom pull (next page); onRefresh tells them
		// apart with isHeaderShown.
		ptlv_recharge_records.setMode(PullToRefreshBase.Mode.BOTH);
		lv = ptlv_recharge_records.getRefreshableView();
	}

	private void initView() {

	}

	/**
	 * isShow puts the list into its loading state before the request; onRefresh passes false for
	 * next-page loads so the current rows stay visible.
	 */
	private void getData(boolean isShow) {
		DebugUtility.showLog("当前page:" + page);
		if (isShow) ptlv_recharge_records.showLoading();
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("p", page+"");
		build.addParam("status", status+"");
		VolleyRequest.RequestPost(fa, Tools.getDomain("personal")+"getmsales", "getmsales"+status , build.getParms(), new VolleyInterFace<FinancialDetailsResult>(FinancialDetailsResult.class) {
			@Override public void onMySuccess(FinancialDetailsResult result) {
				// Set on any reply, even an empty one, so lazyLoad never fetches again after the
				// first answer.
				mHasLoadedOnce = true;
				ptlv_recharge_records.onRefreshComplete();
				// An empty result goes through onMyError: past page 1 it means no more data, on
				// page 1 it means there is nothing to show.
				if (result.isEmpty()) {
					if (page > 1)
						onMyError(-200, "没有更多数据");
					else
						onMyError(-200, "暂无数据");
				} else {
					// The first non-empty reply builds the adapter from the whole result; later
					// replies edit the adapter's own list and then notify it.
					if (refundRecordsAdapter == null) {
						refundRecordsAdapter = new RefundRecordsAdapter(fa, result);
						lv.setAdapter(refundRecordsAdapter);
					} else {
						if (page > 1)
							refundRecordsAdapter.getData().addAll(result.getData());
						else {
							refundRecordsAdapter.getData().clear();
							refundRecordsAdapter.getData().addAll(result.getData());
						}
						refundRecordsAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override public void onMyError(int status, String info) {
				ptlv_recharge_records.onRefreshComplete();
				// A failed or empty next page undoes the increment from onRefresh, e.g. page 3
				// fails and page returns to 2, so the next bottom pull asks for 3 again. On page 1
				// a list already shown only gets a toast; with no adapter the list shows an error
				// view whose click retries with getData(true).
				if (page > 1) {
					page--;
					ToastUtils.showToast(info);
				} else if (lv.getAdapter() != null)
					ToastUtils.showToast(info);
				else
					if (ptlv_recharge_records != null) ptlv_recharge_records.showError(info, null, new View.OnClickListener() {

						@Override public void onClick(View v) {
							getData(true);
						}
					});
			}
		});
	}

	private boolean isPrepared;// 标志位，标志已经初始化完成
	private boolean mHasLoadedOnce;// 是否已被加载过一次，第二次就不再去请求数据了

	/**
	 * Fetches only when the view is built, the inherited isVisible flag is true and no reply has
	 * arrived yet.
	 */
	@Override protected void lazyLoad() {
		if (!isPrepared || !isVisible || mHasLoadedOnce) { return; }
		getData(true);

	}

	@Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		ptlv_recharge_records.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_load)); 
		ptlv_recharge_records.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading)); 
		ptlv_recharge_records.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss"));
		// A header pull reloads page 1 with the loading state shown; a footer pull moves to the
		// next page without it.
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
		// Uses the same tag string that getData gives the request, so status must not change
		// between the two.
		closeRequest("getmsales" + status);
	}
}
