/*
 * Runs a search screen that shows either a grid of saved search terms or a paged, pull-up-to-load
 * list of shops fetched by POST. The cancel/confirm button, the keyboard's search action and taps
 * on a history item all end in searchContent. That method records the term through HistoryDAOImpl,
 * resets page to 1 and calls getData. The shared fields page and searchContent carry the current
 * query into later pull-up loads. getData's callback replaces the list on page 1, appends on later
 * pages, and steps page back when a load fails or returns nothing.
 */
package com.obvavio.cdw.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.adapter.HomeAdapter;
import com.obvavio.cdw.adapter.SearchHistoryAdapter;
import com.obvavio.cdw.bean.result.HomeResult;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.database.HistoryDAOImpl;
import com.obvavio.cdw.tools.DebugUtility;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;
import com.obvavio.cdw.view.MyGridView;

/**
 * Acts as its own click, editor-action and pull-to-refresh listener, so the views below are wired
 * by passing this activity.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
				TextView.OnEditorActionListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	// 历史记录插件
	private HistoryDAOImpl dao;

	// 取消, 删除历史
	private TextView tv_search_cancel, tv_delete_record;

	// 搜索框
	private EditText et_search_content;

	// 历史搜索 ,历史纪录提示
	private TextView tv_history_search;

	// 显示历史 、显示列表
	private MyGridView mgv_search_list;

	// 网络显示列表
	private PullToRefreshListView mgv_shop_list;

	/**
	 * The inner ListView of the pull-to-refresh widget; the shop adapter is set on it, not on the
	 * wrapper.
	 */
	private ListView gv;

	// 历史搜索
	private SearchHistoryAdapter searchHistoryAdapter;

	// 搜索内容
	private String searchContent;

	// 商家data列表页
	protected HomeAdapter homeAdapter;

	// 页码
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// Created before findView and initView, because initView's changeList(0x01) reaches
		// formatHistory, which queries dao.
		dao = new HistoryDAOImpl(SearchActivity.this);

		findView();

		initView();
	}

	private void findView() {
		// 取消
		tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
		// 删除历史记录
		tv_delete_record = (TextView) findViewById(R.id.tv_delete_record);
		// 搜索框
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		// 历史记录提示
		tv_history_search = (TextView) findViewById(R.id.tv_history_search);
		// 显示历史 、显示列表
		mgv_search_list = (MyGridView) findViewById(R.id.mgv_search_list);
		// 网络显示列表
		mgv_shop_list = (PullToRefreshListView) findViewById(R.id.mgv_shop_list);

		mgv_shop_list.getLoadingLayoutProxy().setPullLabel(
						getString(R.string.pull_to_load));
		mgv_shop_list.getLoadingLayoutProxy().setRefreshingLabel(
						getString(R.string.loading));
		// The last-updated label is set only here, from the time when the views are first found.
		mgv_shop_list.getLoadingLayoutProxy().setLastUpdatedLabel(
						Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss"));

		mgv_shop_list.setOnRefreshListener(SearchActivity.this);
		// Only pulling up from the end triggers a refresh, so onPullDownToRefresh can stay empty
		// and onPullUpToRefresh loads the next page.
		mgv_shop_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		gv = mgv_shop_list.getRefreshableView();

		// 输入框文字改变监听
		et_search_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
							int count) {
				// The text is trimmed, so whitespace-only input counts as empty and brings back
				// the history grid.
				String context = et_search_content.getText().toString().trim();
				if (context == null || context.isEmpty()) {
					// 为空
					changeList(0x01);
					// The button's label decides what onClick does: the cancel text closes the
					// screen, the sure text runs a search.
					tv_search_cancel.setText(getString(R.string.cancel));
				} else {
					// 不为空
					tv_search_cancel.setText(getString(R.string.sure));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initView() {
		// 取消
		tv_search_cancel.setOnClickListener(SearchActivity.this);
		// 删除历史记录
		tv_delete_record.setOnClickListener(SearchActivity.this);
		// 软件盘的完成
		et_search_content.setOnEditorActionListener(SearchActivity.this);

		// The screen starts in history mode.
		changeList(0x01);

	}

	private void changeList(int mode) {
		// 0x01 refreshes and shows the history grid; any other value (callers pass 0x02) shows the
		// shop list instead.
		if (mode == 0x01) {
			formatHistory();
			mgv_search_list.setVisibility(View.VISIBLE);
			mgv_shop_list.setVisibility(View.GONE);
		} else {
			mgv_search_list.setVisibility(View.GONE);
			mgv_shop_list.setVisibility(View.VISIBLE);
		}
	}

	private void formatHistory() {
		// The prompt and the delete button are visible only while at least one saved record
		// exists.
		if (dao.getAllHistoryInfo().size() > 0) {
			tv_history_search.setVisibility(View.VISIBLE);
			tv_delete_record.setVisibility(View.VISIBLE);
		} else {
			tv_history_search.setVisibility(View.GONE);
			tv_delete_record.setVisibility(View.GONE);
		}
		// The adapter is built once from the first history list; later calls only notify, so new
		// data must be pushed with setList beforehand.
		if (searchHistoryAdapter == null) {
			DebugUtility.showLog("dao.getAllHistoryInfo():" + dao.getAllHistoryInfo());
			searchHistoryAdapter = new SearchHistoryAdapter(SearchActivity.this,
							dao.getAllHistoryInfo());
			mgv_search_list.setAdapter(searchHistoryAdapter);
		} else {
			searchHistoryAdapter.notifyDataSetChanged();
		}
		// item点击事件
		mgv_search_list
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
								searchContent = searchHistoryAdapter.getItem(
												position).getName();
								// setText fires onTextChanged, which switches the button to the
								// sure label because the text is not empty.
								et_search_content.setText(searchContent);
								searchContent(searchContent);
							}
						});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_cancel:
			// The button label is compared with a literal: only that text closes the screen, and
			// any other label runs a search.
			if (tv_search_cancel.getText().equals("取消")) {
				finish();
			} else {
				// 搜索
				search();
			}
			break;
		case R.id.tv_delete_record:
			// 删除历史
			dao.deleteAllHistoryInfo();
			// 改变list列表
			searchHistoryAdapter.setList(dao.getAllHistoryInfo());
			// After deletion the list is empty, so this hides the history prompt and the delete
			// button.
			formatHistory();
			break;

		default:
			break;
		}

	}

	private void search() {
		// 获取搜索文字
		searchContent = et_search_content.getText().toString().trim();
		// Empty or whitespace-only input shows a toast and sends no request.
		if (TextUtils.isEmpty(searchContent)) {
			ToastUtils.showToast(getResources().getString(
							R.string.search_empty_propmt));
			return;
		} else {
			searchContent(searchContent);
		}
	}

	private void searchContent(String content) {
		// 建立历史搜索
		dao.insertHistory(content);
		// 改变list列表
		searchHistoryAdapter.setList(dao.getAllHistoryInfo());

		// The term is saved before the request, so it stays in history even if the load fails.
		// Resetting page makes the callback replace the old results rather than append to them.
		page = 1;

		 getData();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is handled. It hides the keyboard and runs the same search as the
		// button, and returning false leaves the action unconsumed.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS); // 先隐藏键盘
			DebugUtility.showLog("先隐藏键盘:");
			search();
		}
		return false;
	}

	/**
	 * Reads the page and searchContent fields, so callers must set them before calling.
	 */
	private void getData() {

		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();

		build.addParam("p", page + "");
		build.addParam("shop_name", searchContent);
		build.addParam("cateid", "");
		// Longitude and latitude come from the application-wide location object and are sent as
		// strings.
		build.addParam("longitude", MyApplication.instance.location
						.getLongitude()
						+ "");
		build.addParam("latitude",
						MyApplication.instance.location.getLatitude() + "");
		build.addParam("distance", "");
		build.addParam("auto_order", "1");

		VolleyRequest.RequestPost(
						this,
						Tools.getDomain("index") + "chidinglist",
						"chidinglist",
						build.getParms(),
						new VolleyInterFace<HomeResult>(HomeResult.class) {
							@Override
							public void onMySuccess(HomeResult result) {
								mgv_shop_list.onRefreshComplete();
								// An empty page after the first is routed through onMyError, which
								// steps page back. For example, an empty page 3 sets page to 2, so
								// the next pull asks for page 3 again. An empty first page clears
								// the list so results of an earlier term do not remain.
								if (result.isEmpty()) {
									if (page > 1) {
										onMyError(-200, "没有更多商家");
									} else {
										if (homeAdapter != null) {
											homeAdapter.getData().clear();
											homeAdapter.notifyDataSetChanged();
										}
										onMyError(-200, "没有搜索到相关商家");
									}
								} else {

									changeList(0x02);

									// On a fresh search, also hides the history prompt and delete
									// button, which changeList leaves untouched.
									if (page == 1) {
										// 隐藏搜索列表
										mgv_search_list
														.setVisibility(View.GONE);
										tv_delete_record
														.setVisibility(View.GONE);
										tv_history_search
														.setVisibility(View.GONE);
									}

									// The first non-empty result creates the adapter on gv.
									// Afterwards page 1 clears and refills the data, and later
									// pages append to it.
									if (homeAdapter == null) {
										homeAdapter = new HomeAdapter(
														SearchActivity.this,
														result.getData());
										gv.setAdapter(homeAdapter);
									} else {
										if (page == 1) {
											homeAdapter.getData().clear();
										}
										homeAdapter.getData().addAll(
														result.getData());
										homeAdapter.notifyDataSetChanged();
									}

								}
							}

							@Override
							public void onMyError(int status, String info) {
								// Undoes the increment made by onPullUpToRefresh, so a failed page
								// can be requested again.
								if (page > 1) {
									// 当错误的时候，页面减一恢复原来的页面
									page = page - 1;
									ToastUtils.showToast(info);
								}
								// 网络错误或者服务端错误
								ToastUtils.showToast(info);
								mgv_shop_list.onRefreshComplete();
							}

						});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without an adapter no search has yet succeeded, so a pull only ends the refresh
		// animation.
		if (homeAdapter == null) {
			mgv_shop_list.onRefreshComplete();
		} else {
			page++;
			getData();
		}
	}

}
