/*
 * Shows the user's notices in a pull-to-refresh list that pages through the getnotice endpoint.
 * The page field is shared by onRefresh and the request callbacks. onRefresh sets it to 1 for a
 * pull-down or advances it for a pull-up. The callbacks read it to decide whether to replace or
 * append rows, and to roll it back when a later page is empty or fails. onCreate wires the views
 * and loads page 1 behind the full loading view.
 */
package com.obvavio.cdw.activity;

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
import com.obvavio.cdw.adapter.MessageCenterAdapter;
import com.obvavio.cdw.bean.result.NoticeResult;
import com.obvavio.cdw.tools.DebugUtility;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;

public class MessageCenterActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private ImageView iv_top_common_return;// 返回按钮
	private TextView tv_top_common_title;// 标题
	private PullToRefreshListView ptlv_message_center;
	private ListView lv;
	/**
	 * Page number sent as p, starting at 1; only onRefresh moves it forward and only onMyError
	 * moves it back.
	 */
	private int page = 1;
	private MessageCenterAdapter messageCenterAdapter;
	private TextView tv_empty_propmt;
	private LinearLayout ll_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		findView();
		initView();
		getData(true);
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		ptlv_message_center = (PullToRefreshListView) findViewById(R.id.ptlv_message_center);
		tv_empty_propmt = (TextView) findViewById(R.id.tv_empty_propmt);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.cdw_message_center);
		tv_empty_propmt.setText(R.string.message_content_empty);
		ptlv_message_center.setOnRefreshListener(this);
		// BOTH enables pull-down refresh and pull-up loading of the next page; onRefresh tells
		// them apart with isHeaderShown.
		ptlv_message_center.setMode(PullToRefreshBase.Mode.BOTH);
		lv = ptlv_message_center.getRefreshableView();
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
		// The labels are rewritten on every pull, so the last-updated text shows when the current
		// pull began.
		ptlv_message_center.getLoadingLayoutProxy().setPullLabel(
				getString(R.string.pull_to_load)); // 下拉的时候提示信息
		ptlv_message_center.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.loading)); // 刷新的时候提示信息
		ptlv_message_center.getLoadingLayoutProxy().setLastUpdatedLabel(
				Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss")); // 最后更新时间
		if (refreshView.isHeaderShown()) {
			page = 1;
			getData(true);
		} else {
			// A pull-up loads the next page without the full loading view, so the rows already
			// shown stay visible.
			page += 1;
			getData(false);
		}
	}

	private void getData(boolean isShow) {
		DebugUtility.showLog("当前page:" + page);
		if (isShow) {
			ptlv_message_center.showLoading();
		}
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("p", String.valueOf(page));
		VolleyRequest.RequestPost(this, Tools.getDomain("personal")
				+ "getnotice", "getnotice", build.getParms(),
				new VolleyInterFace<NoticeResult>(NoticeResult.class) {
					@Override
					public void onMySuccess(NoticeResult result) {
						ptlv_message_center.onRefreshComplete();
						// Empty pages go through onMyError so the rollback and the messages stay
						// in one place; for example, an empty page 3 sets page back to 2 and shows
						// the no-more-data toast.
						if (result.isEmpty()) {
							if (page > 1) {
								onMyError(-200, "没有更多数据");
							} else {
								onMyError(-200, "暂无数据");
							}
						} else {
							// The adapter is created once, from the first non-empty result; later
							// results edit its list in place, with page 1 replacing it and higher
							// pages appending to it.
							if (messageCenterAdapter == null) {
								messageCenterAdapter = new MessageCenterAdapter(
										MessageCenterActivity.this, result.getData());
								lv.setAdapter(messageCenterAdapter);
							} else {
								if (page > 1) {
									messageCenterAdapter.getData().addAll(result.getData());
								} else {
									messageCenterAdapter.getData().clear();
									messageCenterAdapter.getData().addAll(result.getData());
								}
								messageCenterAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onMyError(int error, String msg) {
						ptlv_message_center.onRefreshComplete();
						// A failed later page undoes its increment so the next pull-up asks for it
						// again; a failed page 1 with rows already shown only toasts and keeps
						// them; with no adapter yet, the full error view appears with a retry that
						// reloads page 1.
						if (page > 1) {
							page -= 1;
							ToastUtils.showToast(msg);
						} else if (lv.getAdapter() != null) {
							ToastUtils.showToast(msg);
						} else {
							if (ptlv_message_center != null) {
								ptlv_message_center.showError(msg, null,
										new View.OnClickListener() {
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
}
