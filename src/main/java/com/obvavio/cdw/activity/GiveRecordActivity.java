/*
 * Shows a pull-to-refresh list of give records with pulling allowed from both ends. Pulling the
 * header resets page to 1, and pulling the footer increments it. Both pulls then call getData,
 * which is also called once from onCreate. getData puts a new GiveRecordAdapter built from the
 * activity on the list and ends the refresh indicator.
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
import com.obvavio.cdw.adapter.GiveRecordAdapter;
import com.obvavio.cdw.tools.Tools;

/**
 * 赠送记录
 */
public class GiveRecordActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView> {
	private TextView tv_top_common_title,tv_empty_propmt;
	private ImageView iv_top_common_return;
	private PullToRefreshListView ptlv_give_record;
	private LinearLayout ll_empty;
	
	private ListView lv;
	private GiveRecordAdapter giveRecordAdapter;
	/**
	 * Page counter: a header pull sets it to 1, a footer pull adds one.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_record);
		findView();
		initView();
		getData(true);
	}

	/**
	 * 初始化view
	 */
	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		ptlv_give_record = (PullToRefreshListView) findViewById(R.id.ptlv_give_record);
		tv_empty_propmt =(TextView)findViewById(R.id.tv_empty_propmt);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
	
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.cdw_give_record);
		tv_empty_propmt.setText(R.string.list_record_empty);
		
		ptlv_give_record.setOnRefreshListener(this);
		// BOTH enables the header pull (refresh) and the footer pull (load more); onRefresh tells
		// them apart through isHeaderShown.
		ptlv_give_record.setMode(PullToRefreshBase.Mode.BOTH);
		// The inner ListView is kept so that getData can set its adapter.
		lv = ptlv_give_record.getRefreshableView();

	}

	/**
	 * 事件监听
	 */
	private void initView() {
		iv_top_common_return.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;

		}
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		ptlv_give_record.getLoadingLayoutProxy().setPullLabel(
				getString(R.string.pull_to_load));
		ptlv_give_record.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.loading));
		// The last-updated label shows the time of this pull in the given pattern.
		ptlv_give_record.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss"));
		if (refreshView.isHeaderShown()) {
			page = 1;
			getData(true);
		} else {
			page++;
			getData(false);
		}

	
		
	}
	
	private void getData(boolean isShow) {
		// Each call replaces the list's adapter with a new one, whichever end was pulled.
		giveRecordAdapter=new GiveRecordAdapter(this);
		lv.setAdapter(giveRecordAdapter);
		// Ends the refresh animation started by the pull.
		ptlv_give_record.onRefreshComplete();
		
	}

}
