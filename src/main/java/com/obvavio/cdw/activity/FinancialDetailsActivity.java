/*
 * Runs a two-tab financial details screen in which the left header text selects a coupons page
 * (index 0) and the right one a stock page (index 1). onCreate selects index 0, and each tap calls
 * setSelect, which restyles both header tabs through setTab and swaps the page through setContent.
 * Each page fragment is created only the first time its tab is chosen; after that it is hidden and
 * shown again, never rebuilt. The two fragment fields therefore stay null until first use, and
 * hideFragment has to check them.
 */
package com.obvavio.cdw.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseFragmentActivity;
import com.obvavio.cdw.fragment.ConsumptionCouponsFragment;
import com.obvavio.cdw.fragment.TakeStockFragment;

/**
 * 财务明细
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FinancialDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView tv_common_top_left, tv_common_top_right;
	private ImageView iv_common_top_return;
	/**
	 * Set by setContent to the index of the page last put on screen.
	 */
	private int currentItem = 0;
	private TakeStockFragment takeStockFragment;
	private ConsumptionCouponsFragment consumptionCouponsFragment;
	/**
	 * Replaced by a fresh transaction on every setContent call.
	 */
	private FragmentTransaction transaction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored (they take a context, so the system can't rebuild
		// them): setSelect below adds the page afresh.
		super.onCreate(null);
		setContentView(R.layout.activity_financial_details);
		findView();
		initView();
		// The first page must be selected after findView, because setTab writes to the header
		// views that findView looks up.
		setSelect(0);
	}
	/**
	 * 初始化view
	 */
	private void findView() {
		tv_common_top_left = (TextView) findViewById(R.id.tv_common_top_left);
		tv_common_top_right = (TextView) findViewById(R.id.tv_common_top_right);
		iv_common_top_return = (ImageView) findViewById(R.id.iv_common_top_return);		
		iv_common_top_return.setVisibility(View.VISIBLE);
		tv_common_top_left.setText(R.string.consumption_coupons);
		tv_common_top_right.setText(R.string.take_stock);
	}
	/**
	 * 事件监听
	 */
	private void initView() {
		iv_common_top_return.setOnClickListener(this);
		tv_common_top_left.setOnClickListener(this);
		tv_common_top_right.setOnClickListener(this);

	}
	
	/**
	 * 设置选中界面
	 * 
	 * @param index
	 */
	private void setSelect(int index) {
		//设置选中状态
		setTab(index);
		//设置显示界面
		setContent(index);
	}	
	// 设置显示的Fragment
	private void setContent(int index) {
		currentItem = index;
		FragmentManager fragmentManager = getSupportFragmentManager();
		// One transaction both hides the old page and adds or shows the new one, so the switch is
		// applied as a single step.
		transaction = fragmentManager.beginTransaction();
		// 隐藏原先界面
		hideFragment(transaction);
		// For example, starting on tab 0 and tapping right hides the coupons page and adds a new
		// stock page. Tapping left then hides both pages and shows the existing coupons page
		// again.
		switch (index) {
		case 0:
			if (consumptionCouponsFragment == null) {
				// The fragment gets the activity through its constructor; its tag lets the
				// fragment manager find it by name.
				consumptionCouponsFragment = new ConsumptionCouponsFragment(this);
				transaction.add(R.id.fl_financial_details_content, consumptionCouponsFragment, "consumptionCouponsFragment");
			} else {
				transaction.show(consumptionCouponsFragment);
			}
			break;
		case 1:
			if (takeStockFragment == null) {
				takeStockFragment = new TakeStockFragment(this);
				transaction.add(R.id.fl_financial_details_content, takeStockFragment, "takeStockFragment");
			} else {
				transaction.show(takeStockFragment);
			}
			break;

		}
		// Unlike commit, this does not throw if the activity has already saved its state, but the
		// change may then be lost on restore.
		transaction.commitAllowingStateLoss();
	}	
	//设置tab键的样式
	private void setTab(int index) {
		// The chosen tab gets main_color text and its selected background, and the other tab gets
		// home_red_color and its normal background. Any index other than 0 or 1 leaves both tabs
		// unchanged.
		switch (index) {
		case 0:
			tv_common_top_left.setTextColor(getResources().getColor(
					R.color.main_color));
			tv_common_top_right.setTextColor(getResources().getColor(
					R.color.home_red_color));
			tv_common_top_left.setBackgroundResource(R.drawable.top_left_selected_bg);
			tv_common_top_right.setBackgroundResource(R.drawable.top_right_normal_bg);
			break;
		case 1:
			tv_common_top_left.setTextColor(getResources().getColor(
					R.color.home_red_color));
			tv_common_top_right.setTextColor(getResources().getColor(
					R.color.main_color));
			tv_common_top_left.setBackgroundResource(R.drawable.top_left_normal_bg);
			tv_common_top_right.setBackgroundResource(R.drawable.top_right_selected_bg);
			break;

		}
	}
	
	// 隐藏所有的Fragment
	private void hideFragment(FragmentTransaction transaction) {
		// Each check is needed because a page exists only after its tab has been chosen once. On
		// the very first setSelect(0), both fields are null and nothing is hidden.
		if (consumptionCouponsFragment != null) {
			transaction.hide(consumptionCouponsFragment);
		}
		if (takeStockFragment != null) {
			transaction.hide(takeStockFragment);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_top_return:
			finish();
			break;
		case R.id.tv_common_top_left:
			setSelect(0);
			break;
		case R.id.tv_common_top_right:
			setSelect(1);
			break;
		}

	}
	
}
