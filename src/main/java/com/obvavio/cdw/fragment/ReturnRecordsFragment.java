/*
 * Shows a paged, pull-to-refresh list of return records fetched by POSTing the page number and a
 * fixed status of 4 to the same getmsales endpoint. The root view is cached after the first
 * onCreateView, and the first load goes through lazyLoad once the view is ready and visible. Top
 * pulls reload page 1 and replace the list, while bottom pulls request the next page and append to
 * it. Error and empty replies roll the page back or show a retryable error view.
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
import com.obvavio.cdw.adapter.ReturnRecordsAdapter;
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
 * 返还记录
 */
@SuppressLint("ValidFragment") public class ReturnRecordsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	private View view;
	private PullToRefreshListView ptlv_return_records;
	private ListView lv;
	private int page = 1;

	/**
	 * Decides which records the server returns and forms the request tag "getmsales4", which
	 * getData and onDestroyView must share.
	 */
	private int status = 4;

	private ReturnRecordsAdapter returnRecordsAdapter;

	private Context context;

	public ReturnRecordsFragment(Context context) {
		super();
		this.context = context;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation and setup run once; a returning fragment reuses the cached view and keeps its
		// loaded rows and page.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_fragment_return_records, container, false);
			findView(view);
			initView();
			// Set before lazyLoad so its guard lets the first fetch through.
			isPrepared = true;
			if (NetManager.isNetworkConnected(fa.getApplicationContext()))
				lazyLoad();
			else {
				// Without a network no request is made, and the refresh indicator is closed.
				ptlv_return_records.onRefreshComplete();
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
		ptlv_return_records = (PullToRefreshListView) v.findViewById(R.id.ptlv_return_records);
		ptlv_return_records.setOnRefreshListener(this);
		ptlv_return_records.setMode(PullToRefreshBase.Mode.BOTH);
		lv = ptlv_return_records.getRefreshableView();
	}

	private void initView() {

	}

	private void getData(boolean isShow) {
		DebugUtility.showLog("当前page:" + page);
		// Only full loads show the loading state; next-page loads pass false and keep the current
		// rows visible.
		if (isShow) ptlv_return_records.showLoading();
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("p", page+"");
		build.addParam("status", status+"");
		VolleyRequest.RequestPost(fa, Tools.getDomain("personal")+"getmsales", "getmsales"+status , build.getParms(), new VolleyInterFace<FinancialDetailsResult>(FinancialDetailsResult.class) {
			@Override public void onMySuccess(FinancialDetailsResult result) {
				// Any reply, even an empty one, blocks further lazyLoad calls.
				mHasLoadedOnce = true;
				ptlv_return_records.onRefreshComplete();
				// Empty replies are routed into onMyError with a no-more-data message past page 1
				// or a no-data message on page 1.
				if (result.isEmpty()) {
					if (page > 1)
						onMyError(-200, "没有更多数据");
					else
						onMyError(-200, "暂无数据");
				} else {
					// Unlike the refund list, this adapter is built from result.getData() rather
					// than the whole result; later replies modify its list in place.
					if (returnRecordsAdapter == null) {
						returnRecordsAdapter = new ReturnRecordsAdapter(fa, result.getData());
						lv.setAdapter(returnRecordsAdapter);
					} else {
						// Page 1 means a header refresh, so old rows are cleared first; higher
						// pages append.
						if (page > 1)
							returnRecordsAdapter.getData().addAll(result.getData());
						else {
							returnRecordsAdapter.getData().clear();
							returnRecordsAdapter.getData().addAll(result.getData());
						}
						returnRecordsAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override public void onMyError(int status, String info) {
				ptlv_return_records.onRefreshComplete();
				// A failed next page is decremented back, e.g. page 2 fails and page returns to 1,
				// so the next bottom pull asks for 2 again. On page 1 with rows shown, a toast is
				// enough; with no adapter an error view is shown and clicking it retries with
				// getData(true).
				if (page > 1) {
					page--;
					ToastUtils.showToast(info);
				} else if (lv.getAdapter() != null)
					ToastUtils.showToast(info);
				else
					if (ptlv_return_records != null) ptlv_return_records.showError(info, null, new View.OnClickListener() {

						@Override public void onClick(View v) {
							getData(true);
						}
					});
			}
		});
	}

	private boolean isPrepared;// 标志位，标志已经初始化完成
	private boolean mHasLoadedOnce;// 是否已被加载过一次，第二次就不再去请求数据了

	@Override protected void lazyLoad() {
		// The first request waits until the view exists, the fragment is visible and nothing has
		// loaded yet.
		if (!isPrepared || !isVisible || mHasLoadedOnce) { return; }
		getData(true);

	}

	@Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		ptlv_return_records.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_load));
		ptlv_return_records.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
		ptlv_return_records.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss"));
		// isHeaderShown separates a top pull (reset to page 1) from a bottom pull (advance one
		// page).
		if (refreshView.isHeaderShown()) {
			page = 1;
			getData(true);
		} else {
			page++;
			getData(false);
		}
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		// The tag must match the one passed to RequestPost in getData.
		closeRequest("getmsales"+status);
	}
}
