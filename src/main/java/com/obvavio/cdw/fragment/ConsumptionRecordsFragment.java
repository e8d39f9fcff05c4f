/*
 * Shows a paged, pull-to-refresh list of records fetched from the getmsales endpoint with status
 * 1. The inflated view is created once and reused. The first request starts only when lazyLoad
 * finds the view prepared, the fragment visible and nothing loaded yet. Pulling down reloads page
 * 1 and pulling up fetches the next page; both go through getData. Its callbacks either fill the
 * adapter or fall into onMyError, which rolls back the page counter, shows a toast, or shows an
 * error view with retry.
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
import com.obvavio.cdw.adapter.ConsumptionRecordsAdapter;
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
 * Needed because the constructor takes a Context instead of being a no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class ConsumptionRecordsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    private Context context = null;

    public ConsumptionRecordsFragment(Context context) {
        this.context = context;
    }

    private PullToRefreshListView ptlv_consumption_records;

    private ListView lv;

    private View view;

    /**
     * A 1-based page number sent as p. It is raised before a pull-up request and lowered again if
     * that request fails.
     */
    private int page = 1;

    /**
     * Sent as the status parameter and also used in the request tag, getmsales1.
     */
    private int status = 1;

    private ConsumptionRecordsAdapter consumptionRecordsAdapter;

    /**
     * Set on every successful reply, empty or not, so lazyLoad makes no further automatic load
     * after that; a failed request leaves it false.
     */
    private boolean mHasLoadedOnce;

    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg2) {

        // The view is inflated only on the first call and kept. Later calls return the same view
        // with its list and adapter intact.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_fragment_consumption_records, container, false);
            findView(view);
            initView();
            isPrepared = true;
            // With no network the first load is skipped and mHasLoadedOnce stays false, so a later
            // lazyLoad call can still fetch.
            if (NetManager.isNetworkConnected(fa.getApplicationContext())) {
                lazyLoad();
            } else {
                /** 停止刷新 */
                ptlv_consumption_records.onRefreshComplete();
                ToastUtils.showToast(fa.getApplicationContext(), this.getResources().getString(R.string.no_network_prompt));
            }
        }

        // A cached view may still sit in its previous container. It is detached first because a
        // view can have only one parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    private void findView(View view) {
        ptlv_consumption_records = (PullToRefreshListView) view.findViewById(R.id.ptlv_consumption_records);
        ptlv_consumption_records.setOnRefreshListener(this);
        // BOTH enables pull-down at the top and pull-up at the bottom, the two cases that
        // onRefresh tells apart.
        ptlv_consumption_records.setMode(PullToRefreshBase.Mode.BOTH);
        lv = ptlv_consumption_records.getRefreshableView();

    }

    private void initView() {
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from the base class, and all three conditions must allow the load.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        getData(true);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        ptlv_consumption_records.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_load));
        ptlv_consumption_records.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading));
        ptlv_consumption_records.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss"));
        // A shown header means pull-down: restart at page 1 with the loading view. Otherwise it is
        // a pull-up: for example, page 2 becomes 3 and is fetched without the loading view.
        if (refreshView.isHeaderShown()) {
            page = 1;
            getData(true);
        } else {
            page++;
            getData(false);
        }

    }

    private void getData(boolean isShow) {

        DebugUtility.showLog("当前page:" + page);
        if (isShow) {
            ptlv_consumption_records.showLoading();
        }
        HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
        build.addParam("p", page + "");
        build.addParam("status", status + "");

        // The URL is Tools.getDomain("personal") followed by getmsales. The tag getmsales1 is the
        // same one onDestroyView passes to closeRequest, so the two must change together.
        VolleyRequest.RequestPost(fa, Tools.getDomain("personal") + "getmsales", "getmsales" + status, build.getParms(),
                new VolleyInterFace<FinancialDetailsResult>(FinancialDetailsResult.class) {

                    @Override
                    public void onMySuccess(FinancialDetailsResult fdr) {
                        mHasLoadedOnce = true;
                        ptlv_consumption_records.onRefreshComplete();
                        // An empty reply is routed to onMyError: beyond page 1 it means no more
                        // data, and on page 1 it means there is no data at all.
                        if (fdr.isEmpty()) {
                            if (page > 1) {
                                onMyError(-200, "没有更多数据");
                            } else {
                                onMyError(-200, "暂无数据");
                            }
                        } else {
                            // The first reply creates the adapter with its list. Later replies
                            // reuse that adapter, replacing the rows for page 1 and appending them
                            // for higher pages.
                            if (consumptionRecordsAdapter == null) {
                                consumptionRecordsAdapter = new ConsumptionRecordsAdapter(fa, fdr.getData());
                                lv.setAdapter(consumptionRecordsAdapter);
                            } else {
                                if (page > 1) {
                                    consumptionRecordsAdapter.getData().addAll(fdr.getData());
                                } else {
                                    consumptionRecordsAdapter.getData().clear();
                                    consumptionRecordsAdapter.getData().addAll(fdr.getData());
                                }
                                consumptionRecordsAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onMyError(int status, String info) {
                        ptlv_consumption_records.onRefreshComplete();
                        // A failed page above 1 is undone; for example, page 3 goes back to 2, so
                        // the next pull-up asks for page 3 again and the rows already shown stay.
                        if (page > 1) {
                            page--;
                            ToastUtils.showToast(info);
                        } else {
                            // On page 1, any rows already listed are kept and only a toast
                            // appears. With no adapter yet, the list area shows the error with a
                            // retry that reloads page 1.
                            if (lv.getAdapter() != null) {
                                ToastUtils.showToast(info);
                            } else {
                                if (ptlv_consumption_records != null) {
                                    ptlv_consumption_records.showError(info, null, new View.OnClickListener() {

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
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same tag string as the request posted in getData.
        closeRequest("getmsales" + status);
    }

}
