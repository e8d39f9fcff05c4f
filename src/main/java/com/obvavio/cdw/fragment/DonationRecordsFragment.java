/*
 * Shows a paged, pull-to-refresh list of records from the getmsales endpoint filtered by status 5.
 * onCreateView inflates one view and keeps it, then lets lazyLoad start the first request only
 * when the view is prepared, the fragment is visible and no reply has arrived yet. onRefresh sets
 * the page and calls getData. Its success callback fills or extends DonationRecordsAdapter, while
 * empty replies and failures both end in onMyError, which rolls back the page, shows a toast, or
 * shows a retryable error view.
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
import com.obvavio.cdw.adapter.DonationRecordsAdapter;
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
 * Needed because the only constructor takes a Context.
 */
@SuppressLint("ValidFragment")
public class DonationRecordsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Found under the ptlv_recharge_records id in the activity_fragment_recharge_records layout.
     */
    private PullToRefreshListView ptlv_recharge_records;
    private View view;
    private Context context = null;
    private ListView lv;
    private DonationRecordsAdapter donationRecordsAdapter;
    /**
     * A 1-based page number sent as p. onRefresh moves it and onMyError rolls it back.
     */
    private int page = 1;
    /**
     * Status 5 is sent as a parameter and forms the request tag getmsales5.
     */
    private int status = 5;
    /**
     * Set on every successful reply, including an empty one, so lazyLoad fetches automatically at
     * most once after success; failures leave it false.
     */
    private boolean mHasLoadedOnce;
    private boolean isPrepared;

    public DonationRecordsFragment(Context context) {
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup happen once; a recreated fragment view reuses this cached view with
        // its rows.
        if (this.view == null) {
            this.view = inflater.inflate(R.layout.activity_fragment_recharge_records, container, false);
            findView(this.view);
            initView();
            this.isPrepared = true;
            // Offline, the first load is skipped and mHasLoadedOnce stays false, so lazyLoad can
            // still fetch later.
            if (NetManager.isNetworkConnected(this.fa.getApplicationContext())) {
                lazyLoad();
            } else {
                this.ptlv_recharge_records.onRefreshComplete();
                ToastUtils.showToast(this.fa.getApplicationContext(), getResources().getString(R.string.no_network_prompt));
            }
        }
        // The kept view may still belong to an old parent and must be detached before it is
        // returned again.
        ViewGroup viewGroup = (ViewGroup) this.view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this.view);
        }
        return this.view;
    }

    private void findView(View v) {
        this.ptlv_recharge_records = ((PullToRefreshListView) v.findViewById(R.id.ptlv_recharge_records));
        this.ptlv_recharge_records.setOnRefreshListener(this);
        // BOTH allows pull-down to reload and pull-up to fetch the next page.
        this.ptlv_recharge_records.setMode(PullToRefreshBase.Mode.BOTH);
        this.lv = this.ptlv_recharge_records.getRefreshableView();
    }

    private void initView() {
    }

    private void getData(boolean refresh) {
        DebugUtility.showLog("当前page:" + this.page);
        // true swaps in the loading view for first loads and pull-down reloads; pull-up passes
        // false so the rows stay visible while the next page arrives.
        if (refresh) {
            this.ptlv_recharge_records.showLoading();
        }
        HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
        build.addParam("p", this.page + "");
        build.addParam("status", this.status + "");
        // The tag getmsales5 must match the one passed to closeRequest in onDestroyView.
        VolleyRequest.RequestPost(this.fa, Tools.getDomain("personal") + "getmsales", "getmsales" + this.status, build.getParms(),
                new VolleyInterFace<FinancialDetailsResult>(FinancialDetailsResult.class) {
                    public void onMySuccess(FinancialDetailsResult financialDetailsResult) {

                        // 当前 mHasLoadedOnce 已处于被加载过并且已经显示在当前页面上状态
                        DonationRecordsFragment.this.mHasLoadedOnce = true;
                        DonationRecordsFragment.this.ptlv_recharge_records.onRefreshComplete();

                        // An empty page above 1 reports that there is no more data, while an empty
                        // page 1 reports that there is no data. Both go through onMyError, so the
                        // page rollback applies.
                        if (financialDetailsResult.isEmpty()) { /*如果当前数据为空*/
                            if (DonationRecordsFragment.this.page > 1) {
                                onMyError(-200, "没有更多数据");
                                return;
                            }
                            onMyError(-200, "暂无数据");
                            return;
                        }
                        // The adapter is built from the first reply's list. After that, page 1
                        // replaces the rows and any higher page appends them; for example, page 2
                        // adds its rows after those of page 1.
                        if (donationRecordsAdapter == null) {
                            donationRecordsAdapter = new DonationRecordsAdapter(DonationRecordsFragment.this.fa, financialDetailsResult.getData());
                            DonationRecordsFragment.this.lv.setAdapter(donationRecordsAdapter);
                        } else {
                            if (DonationRecordsFragment.this.page > 1) {
                                DonationRecordsFragment.this.donationRecordsAdapter.getData().addAll(financialDetailsResult.getData());
                            } else {
                                DonationRecordsFragment.this.donationRecordsAdapter.getData().clear();
                                DonationRecordsFragment.this.donationRecordsAdapter.getData().addAll(financialDetailsResult.getData());
                            }
                            DonationRecordsFragment.this.donationRecordsAdapter.notifyDataSetChanged();
                        }
                    }

                    // status here is the error-code argument and shadows the field of the same
                    // name.
                    public void onMyError(int status, String error) {

                        DonationRecordsFragment.this.ptlv_recharge_records.onRefreshComplete();
                        // Undoes the pull-up increment; for example, page 4 fails, page returns to
                        // 3, and the next pull-up requests 4 again.
                        if (DonationRecordsFragment.this.page > 1) {
                            DonationRecordsFragment fragment = DonationRecordsFragment.this;
                            fragment.page -= 1;
                            ToastUtils.showToast(error);
                            return;
                        }
                        // Reaching here means page is 1. If rows are already shown they stay, and
                        // only a toast reports the error.
                        if (lv.getAdapter() != null) {
                            ToastUtils.showToast(error);
                            return;
                        }
                        if (null != ptlv_recharge_records) {
                            // With nothing listed yet, the error view replaces the list, and its
                            // retry reloads page 1 with the loading view.
                            ptlv_recharge_records.showError(error, null, new View.OnClickListener() {
                                public void onClick(View v) {
                                    DonationRecordsFragment.this.getData(true);
                                }
                            });
                        }

                    }
                });
    }

    protected void lazyLoad() {
        // The first load waits for the view (isPrepared), for visibility (isVisible from the base
        // class), and for no earlier success.
        if ((!this.isPrepared) || (!this.isVisible) || (this.mHasLoadedOnce)) {
            return;
        }
        getData(true);
    }

    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        this.ptlv_recharge_records.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_load));
        this.ptlv_recharge_records.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
        this.ptlv_recharge_records.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss"));
        // A pull-down resets to page 1; otherwise a pull-up advances the page, for example 1 to 2,
        // and loads it without the loading view.
        if (refreshView.isHeaderShown()) {
            this.page = 1;
            getData(true);
            return;
        }
        this.page += 1;
        getData(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes the same tag that getData used when posting, getmsales5.
        closeRequest("getmsales" + this.status);
    }
}
