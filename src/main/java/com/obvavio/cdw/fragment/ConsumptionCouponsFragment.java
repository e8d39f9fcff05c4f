/*
 * Shows three record lists under a row of three clickable tabs, with a ViewPager beneath them.
 * onCreateView inflates the layout, wires the tab clicks, highlights tab 0 and then builds the
 * pager's three child fragments. A tab click goes through setSelect, which restyles the tabs and
 * moves the pager. A swipe reports back through onPageSelected, which only restyles. Tab index and
 * page index share one numbering: 0 consumption, 1 purchase, 2 return records.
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

/**
 * Silences Android lint's rule that fragments need a public no-argument constructor, since this
 * one takes a Context.
 */
@SuppressLint("ValidFragment")
public class ConsumptionCouponsFragment extends BaseFragment implements View.OnClickListener {

    private Context context = null;

    public ConsumptionCouponsFragment(Context context) {
        this.context = context;
    }

    private LinearLayout ll_financial_details_left;

    private LinearLayout ll_financial_details_center;

    private LinearLayout ll_financial_details_right;

    private TextView tv_financial_details_left;

    private TextView tv_financial_details_left_line;

    private TextView tv_financial_details_center;

    private TextView tv_financial_details_center_line;

    private TextView tv_financial_details_right;

    private TextView tv_financial_details_right_line;

    private ViewPager vp_consumption_coupons;

    private List<Fragment> mFragments;

    private FragmentPagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg2) {
        // Passing false leaves attaching the view to the fragment machinery; container only
        // supplies layout params.
        View view = inflater.inflate(R.layout.activity_fragment_consumption_coupons, container, false);
        findView(view);
        initView();
        // Tab 0 is highlighted before initFragment attaches the adapter, and the ViewPager's own
        // current item also starts at 0, so tab and page agree on first display.
        setSelect(0);
        initFragment();
        return view;
    }

    private void findView(View view) {
        ll_financial_details_left = (LinearLayout) view.findViewById(R.id.ll_financial_details_left);
        ll_financial_details_center = (LinearLayout) view.findViewById(R.id.ll_financial_details_center);
        ll_financial_details_right = (LinearLayout) view.findViewById(R.id.ll_financial_details_right);
        tv_financial_details_left = (TextView) view.findViewById(R.id.tv_financial_details_left);
        tv_financial_details_left_line = (TextView) view.findViewById(R.id.tv_financial_details_left_line);
        tv_financial_details_center = (TextView) view.findViewById(R.id.tv_financial_details_center);
        tv_financial_details_center_line = (TextView) view.findViewById(R.id.tv_financial_details_center_line);
        tv_financial_details_right = (TextView) view.findViewById(R.id.tv_financial_details_right);
        tv_financial_details_right_line = (TextView) view.findViewById(R.id.tv_financial_details_right_line);
        vp_consumption_coupons = (ViewPager) view.findViewById(R.id.vp_consumption_coupons);

        // The labels follow the same left-to-right order as the child pages added in initFragment.
        tv_financial_details_left.setText(R.string.consumption_records);
        tv_financial_details_center.setText(R.string.purchase_records);
        tv_financial_details_right.setText(R.string.return_records);

    }

    private void initView() {
        // All three tab containers share this fragment as their listener, and onClick tells them
        // apart by view id.
        ll_financial_details_left.setOnClickListener(this);
        ll_financial_details_center.setOnClickListener(this);
        ll_financial_details_right.setOnClickListener(this);
    }

    /**
     * 设置点击的touchUnit
     * 
     * @param i
     */
    private void setSelect(int i) {
        // 设置Tab界面
        setTab(i);
        // 界面选中某一页
        vp_consumption_coupons.setCurrentItem(i);
    }

    /**
     * 设置Tab界面
     * 
     * @param i
     */
    private void setTab(int i) {
        // Every tab is reset first and then at most one is restyled. Calling setTab twice with the
        // same index gives the same look, and an index outside 0..2 leaves all three unselected.
        resetColorAndLine(tv_financial_details_left, tv_financial_details_left_line);
        resetColorAndLine(tv_financial_details_center, tv_financial_details_center_line);
        resetColorAndLine(tv_financial_details_right, tv_financial_details_right_line);

        switch (i) {
        case 0:
            selectedColorAndLine(tv_financial_details_left, tv_financial_details_left_line);
            break;
        case 1:
            selectedColorAndLine(tv_financial_details_center, tv_financial_details_center_line);
            break;
        case 2:
            selectedColorAndLine(tv_financial_details_right, tv_financial_details_right_line);
            break;
        default:
            break;
        }
    }

    /**
     * 设置未选中页面的样式
     * 
     * @param tv
     * @param tv_line
     */
    private void resetColorAndLine(TextView tv, TextView tv_line) {
        tv.setTextColor(getResources().getColor(R.color.forget_password_color));
        tv_line.setBackgroundColor(getResources().getColor(R.color.main_color));
    }

    /**
     * 设置选中页面的样式
     * 
     * @param tv
     * @param tv_line
     */
    private void selectedColorAndLine(TextView tv, TextView tv_line) {
        // The selected tab uses home_red_color for both its text and its underline, so its line
        // stands out against the main_color lines of the other tabs.
        tv.setTextColor(getResources().getColor(R.color.home_red_color));
        tv_line.setBackgroundColor(getResources().getColor(R.color.home_red_color));
    }

    /**
     * 初始化ViewPager的Fragment
     * 
     */
    private void initFragment() {
        // List order is page order, so it must match the indices that setTab and onClick use: 0
        // consumption, 1 purchase, 2 return.
        mFragments = new ArrayList<Fragment>();
        // Each child receives the base class field fa as its Context argument.
        Fragment consumptionRecordsFragment = new ConsumptionRecordsFragment(fa);
        Fragment purchaseRecordsFragment = new PurchaseRecordsFragment(fa);
        Fragment returnRecordsFragment = new ReturnRecordsFragment(fa);

        mFragments.add(consumptionRecordsFragment);
        mFragments.add(purchaseRecordsFragment);
        mFragments.add(returnRecordsFragment);

        // The child fragment manager keeps the page fragments nested under this fragment rather
        // than under the activity.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instance, so each position maps to the same fragment object
                // every time.
                return mFragments.get(position);
            }

            // 得到item的position
            @Override
            public int getItemPosition(Object object) {
                // With POSITION_NONE, ViewPager treats every existing page as removed whenever
                // notifyDataSetChanged runs, and it rebuilds those pages.
                return POSITION_NONE;
            }
        };
        vp_consumption_coupons.setAdapter(mAdapter);
        // A swipe ends here, and only the tab styling is updated because the pager has already
        // moved. A tab click also lands here once setCurrentItem changes the page, so setTab runs
        // twice with the same index, which gives the same result.
        vp_consumption_coupons.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // arg0:当前页
            @Override
            public void onPageSelected(int arg0) {
                int currentItem = arg0;
                setTab(currentItem);
            }

            // arg0:当前页 ，arg1:当前页偏移量 arg2:偏移的像素
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * This fragment loads nothing itself; each child page does its own loading.
     */
    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onClick(View v) {
        // The ids map left, center and right to 0, 1 and 2; any other id is ignored.
        switch (v.getId()) {
        case R.id.ll_financial_details_left:
            setSelect(0);
            break;
        case R.id.ll_financial_details_center:
            setSelect(1);
            break;
        case R.id.ll_financial_details_right:
            setSelect(2);
            break;
        default:
            break;
        }
    }
}
