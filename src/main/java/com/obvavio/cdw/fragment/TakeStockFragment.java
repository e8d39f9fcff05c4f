/*
 * Hosts a two-page ViewPager under a row of tab slots. The layout has three tabs, but the center
 * one is hidden, so the left tab maps to page 0 and the right tab to page 1. Tab clicks go through
 * setSelect, which recolors the tabs and moves the pager, while swipes reach setTab through the
 * page-change listener. Page 0 is a RechargeRecordsFragment and page 1 a RefundRecordsFragment,
 * both created in initFragment and served by a FragmentPagerAdapter on the child fragment manager.
 */
package com.obvavio.cdw.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.fragment.bean.BaseFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment") public class TakeStockFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout ll_financial_details_left, ll_financial_details_center, ll_financial_details_right;
	private TextView tv_financial_details_left, tv_financial_details_left_line, tv_financial_details_center, tv_financial_details_center_line, tv_financial_details_right,
			tv_financial_details_right_line;
	private ViewPager vp_take_stock;
	private List<Fragment> mFragments;
	private FragmentPagerAdapter mAdapter;
	
	@SuppressWarnings("unused")
	private Context context;
	public TakeStockFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new view and a new list of child fragments are built on every call; nothing is cached
		// as in the record fragments.
		View view = inflater.inflate(R.layout.activity_fragment_take_stock, container, false);
		findView(view);
		initView();
		// Runs before initFragment, so the pager has no adapter yet and this call mainly sets the
		// tab colors for page 0.
		setSelect(0);
		initFragment();
		return view;
	}

	private void findView(View v) {
		ll_financial_details_left = (LinearLayout) v.findViewById(R.id.ll_financial_details_left);
		ll_financial_details_center = (LinearLayout) v.findViewById(R.id.ll_financial_details_center);
		ll_financial_details_right = (LinearLayout) v.findViewById(R.id.ll_financial_details_right);

		tv_financial_details_left = (TextView) v.findViewById(R.id.tv_financial_details_left);
		tv_financial_details_left_line = (TextView) v.findViewById(R.id.tv_financial_details_left_line);
		tv_financial_details_center = (TextView) v.findViewById(R.id.tv_financial_details_center);
		tv_financial_details_center_line = (TextView) v.findViewById(R.id.tv_financial_details_center_line);
		tv_financial_details_right = (TextView) v.findViewById(R.id.tv_financial_details_right);
		tv_financial_details_right_line = (TextView) v.findViewById(R.id.tv_financial_details_right_line);

		vp_take_stock = (ViewPager) v.findViewById(R.id.vp_take_stock);

		tv_financial_details_left.setText(R.string.recharge_records);
		tv_financial_details_center.setText(R.string.donation_records);
		tv_financial_details_right.setText(R.string.refund_records);
		
		// Because the center tab is gone, the pager holds only two pages and the right tab selects
		// index 1.
		ll_financial_details_center.setVisibility(View.GONE);
	}

	private void initView() {
		ll_financial_details_left.setOnClickListener(this);
		ll_financial_details_center.setOnClickListener(this);
		ll_financial_details_right.setOnClickListener(this);
	}

	/**
	 * Used for clicks so the highlight and the page stay in step; swipes call setTab alone because
	 * the pager has already moved.
	 */
	private void setSelect(int i) {
		setTab(i);
		vp_take_stock.setCurrentItem(i);
	}

	/**
	 * 选择的Tab
	 * 
	 * @param i
	 */
	private void setTab(int i) {
		resetColorAndLine(tv_financial_details_left, tv_financial_details_left_line);
		resetColorAndLine(tv_financial_details_center, tv_financial_details_center_line);
		resetColorAndLine(tv_financial_details_right, tv_financial_details_right_line);

		// Index 1 highlights the right tab, not the center one; any other index leaves all three
		// tabs in the reset colors.
		switch (i) {
		case 0:
			selectedColorAndLine(tv_financial_details_left, tv_financial_details_left_line);
			break;
		case 1:
			selectedColorAndLine(tv_financial_details_right, tv_financial_details_right_line);
			break;
		}
	}

	/**
	 * 重置颜色
	 */
	private void resetColorAndLine(TextView tv, TextView tv_line) {
		// The unselected state pairs a grey-style text color with an underline in the main color,
		// so the line blends in until selected.
		tv.setTextColor(getResources().getColor(R.color.forget_password_color));
		tv_line.setBackgroundColor(getResources().getColor(R.color.main_color));
	}

	/**
	 * 选中颜色
	 */
	private void selectedColorAndLine(TextView tv, TextView tv_line) {
		tv.setTextColor(getResources().getColor(R.color.home_red_color));
		tv_line.setBackgroundColor(getResources().getColor(R.color.home_red_color));
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		mFragments = new ArrayList<>();
		// Both children receive fa as their constructor context; list order fixes page order, so
		// recharge is page 0 and refund is page 1.
		Fragment rechargeRecordsFragment = new RechargeRecordsFragment(fa);
		Fragment refundRecordsFragment = new RefundRecordsFragment(fa);
		mFragments.add(rechargeRecordsFragment);
		mFragments.add(refundRecordsFragment);

		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public int getItemPosition(Object object) {
				// Reporting every item as POSITION_NONE makes the pager drop and re-instantiate
				// its pages on notifyDataSetChanged instead of keeping them in place.
				return POSITION_NONE;// notifyDataSetChanged有效
			}

			@Override
			public int getCount() {
				// The count follows mFragments, whose two entries match the two visible tabs.
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};

		vp_take_stock.setAdapter(mAdapter);

		// Page changes from swiping update only the tab colors, using the same index mapping as
		// setTab.
		vp_take_stock.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * Left empty; this fragment fetches nothing itself.
	 */
	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_financial_details_left:
			setSelect(0);
			break;
		// Cannot be tapped while the center slot is GONE, but it would select page 1 like the
		// right tab.
		case R.id.ll_financial_details_center:
			setSelect(1);
			break;
		case R.id.ll_financial_details_right:
			// 中间的Tab已隐藏，右侧Tab对应第二页
			setSelect(1);
			break;
		default:
			break;
		}
	}

}
