/*
 * A full-width popup with two linked lists for picking a range. The left list shows distanceLefts,
 * and the right list shows the row of distanceRights for the chosen left index. Choosing a left
 * entry rebuilds the right adapter for that row with its first item selected. Choosing a right
 * entry reports both indexes to the registered listener and closes the popup. The adapters call
 * back into this class through the two adapter listener interfaces it implements, and a tap on
 * ll_home_distance also closes it.
 */
package com.obvavio.cdw.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obvavio.cdw.R;
import com.obvavio.cdw.adapter.HomeDistanceLeftPopWindowAdapter;
import com.obvavio.cdw.adapter.HomeDistanceRightPopWindowAdapter;
import com.obvavio.cdw.tools.DebugUtility;

/**
 * 首页 筛选 范围
 */
public class HomeDistancePopWindow extends PopupWindow implements HomeDistanceLeftPopWindowAdapter.OnHomeDistancesLeftPopAdapterClickListener,HomeDistanceRightPopWindowAdapter.OnHomeDistancesRightPopAdapterClickListener, View.OnClickListener {
    private Context mcontext;
    //布局
    private LinearLayout ll_home_distance;
    //左右列表
    private ListView lv_home_distance_left, lv_home_distance_right;
    //适配器
    private HomeDistanceLeftPopWindowAdapter homeDistanceLeftPopWindowAdapter;
    private HomeDistanceRightPopWindowAdapter homeDistanceRightPopWindowAdapter;
    //全局变量
    private String[] distanceLefts;
    /**
     * Row i holds the right-hand options for left entry i, so there must be a row for every left
     * position that can be selected.
     */
    private String[][] distanceRights;
    /**
     * Both start at 0. currLeftPosition picks the row shown on the right, and both values are
     * reported together when a right item is chosen.
     */
    private int currLeftPosition = 0, currRightPosition = 0;
    private OnHomeDistancePopClickListener listener;

    public HomeDistancePopWindow(Activity context, String[] distanceLefts, String[][] distanceRights) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View conentView = inflater.inflate(R.layout.activity_home_distance_popwindow, null);
        mcontext = context;
        this.distanceLefts = distanceLefts;
        this.distanceRights = distanceRights;
        //获取窗口的高度
        context.getWindowManager().getDefaultDisplay().getHeight();
        //获取窗口的宽度
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(conentView);
        // 设置宽高
        setWidth(w);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        // 刷新状态
        update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        setBackgroundDrawable(dw);
        // 设置popWindow的显示和消失动画
        setAnimationStyle(android.R.style.Animation_Dialog);
        // The second style call replaces the first, so the app's AnimationPreview style is the one
        // in effect.
        setAnimationStyle(R.style.AnimationPreview);
        findView(conentView);
        initView();
    }

    private void findView(View conentView) {
        ll_home_distance = (LinearLayout) conentView.findViewById(R.id.ll_home_distance);

        lv_home_distance_left = (ListView) conentView.findViewById(R.id.lv_home_distance_left);
        lv_home_distance_right = (ListView) conentView.findViewById(R.id.lv_home_distance_right);
        DebugUtility.showLog("选中的currLeftPosition:" + currLeftPosition+"...currRightPosition"+currRightPosition);
        //默认选中
        if (homeDistanceLeftPopWindowAdapter == null) {
            homeDistanceLeftPopWindowAdapter = new HomeDistanceLeftPopWindowAdapter(mcontext, distanceLefts, currLeftPosition);
            homeDistanceLeftPopWindowAdapter.setHomeDistancesLeftPopAdapterClickListener(this);
            lv_home_distance_left.setAdapter(homeDistanceLeftPopWindowAdapter);
        } else {
            homeDistanceLeftPopWindowAdapter.notifyDataSetChanged();
        }
        //默认选中
        if (homeDistanceRightPopWindowAdapter == null) {
            // At construction both positions are 0, so this shows row 0 of distanceRights with its
            // first item selected.
            homeDistanceRightPopWindowAdapter = new HomeDistanceRightPopWindowAdapter(mcontext, distanceLefts, distanceRights[currRightPosition], currRightPosition);
            homeDistanceRightPopWindowAdapter.setHomeDistancesRightPopAdapterClickListener(this);
            lv_home_distance_right.setAdapter(homeDistanceRightPopWindowAdapter);
        } else {
            homeDistanceRightPopWindowAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        ll_home_distance.setOnClickListener(this);
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Acts as a toggle: a call while the popup is shown closes it.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, parent.getLayoutParams().width/2, 0);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 选中左的位置
     *
     * @param position
     */
    @Override
    public void getLeftAdapterPosition(int position) {
        currLeftPosition = position;
        DebugUtility.showLog("选中的currLeftPosition:" + currLeftPosition);
        // The right adapter is discarded and rebuilt on every left choice, so the new row appears
        // with selection reset to index 0; e.g. choosing left 2 shows distanceRights[2] with item
        // 0 marked.
        if (homeDistanceRightPopWindowAdapter != null) {
            homeDistanceRightPopWindowAdapter = null;
        }
        //默认选中
        if (homeDistanceRightPopWindowAdapter == null) {
            homeDistanceRightPopWindowAdapter = new HomeDistanceRightPopWindowAdapter(mcontext, distanceLefts, distanceRights[currLeftPosition], 0);
            homeDistanceRightPopWindowAdapter.setHomeDistancesRightPopAdapterClickListener(this);
            lv_home_distance_right.setAdapter(homeDistanceRightPopWindowAdapter);
        } else {
            homeDistanceRightPopWindowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选中右的位置
     *
     * @param position
     */
    @Override
    public void getRightAdapterPosition(int position) {
        currRightPosition = position;
        DebugUtility.showLog("选中的currRightPosition:" + currRightPosition);
        // The listener must be set before a right item can be chosen, or this throws
        // NullPointerException; the popup closes right after reporting.
        listener.getDistancePosition(currLeftPosition, currRightPosition);
        dismiss();
    }

    /**
     * @param listener 内部监听
     */
    public void setHomeDistancePopClickListener(OnHomeDistancePopClickListener listener) {
        this.listener = listener;
    }
    public interface OnHomeDistancePopClickListener {
        public void getDistancePosition(int leftPosition, int rightPosition);

    }


    @Override
    public void onClick(View view) {
        // Only ll_home_distance is registered with this handler, by initView.
        switch (view.getId()) {
            case R.id.ll_home_distance:
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
