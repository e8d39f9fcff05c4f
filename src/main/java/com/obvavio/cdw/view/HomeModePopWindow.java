/*
 * Full-width drop-down popup that lists string modes. When the adapter reports a tapped row, the
 * position is passed to the registered OnHomeModePopClickListener and the popup closes. A tap on
 * the surrounding ll_home_mode area also closes it. showPopupWindow switches between shown and
 * hidden. The highlighted row starts at 0 and setCurrPosition moves it.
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
import com.obvavio.cdw.adapter.HomeModePopWindowAdapter;

/**
 * 首页 筛选 排序/附近
 */
public class HomeModePopWindow extends PopupWindow implements HomeModePopWindowAdapter.OnHomeModePopAdapterClickListener, View.OnClickListener {
    private Context mcontext;
    //布局
    private LinearLayout ll_home_mode;
    //列表
    private ListView lv_home_mode;
    //适配器
    private HomeModePopWindowAdapter homeModePopWindowAdapter;
    //全局变量
    private String[] modes;
    private OnHomeModePopClickListener listener;

    public HomeModePopWindow(Activity context, String[] modes) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View conentView = inflater.inflate(R.layout.activity_home_mode_popwindow, null);
        mcontext = context;
        this.modes = modes;
        //获取窗口的宽度
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(conentView);
        // 设置宽高
        setWidth(w);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Outside touches are turned off, so a tap on the empty area closes the popup through the
        // ll_home_mode click handler instead. The transparent background set below lets the back
        // key dismiss it.
        setFocusable(true);
        setOutsideTouchable(false);
        // 刷新状态
        update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        setBackgroundDrawable(dw);
        // 设置popWindow的显示和消失动画
        setAnimationStyle(R.style.AnimationPreview);
        findView(conentView);
        initView();
    }

    private void findView(View conentView) {
        ll_home_mode = (LinearLayout) conentView.findViewById(R.id.ll_home_mode);
        lv_home_mode = (ListView) conentView.findViewById(R.id.lv_home_mode);
        //默认选中
        homeModePopWindowAdapter = new HomeModePopWindowAdapter(mcontext, modes, 0);
        // The adapter is created with row 0 highlighted and reports taps back through
        // getAdapterPosition.
        homeModePopWindowAdapter.setHomeModePopAdapterClickListener(this);
        lv_home_mode.setAdapter(homeModePopWindowAdapter);
    }

    private void initView() {
        ll_home_mode.setOnClickListener(this);
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Each call flips the popup: it shows below parent shifted right by half of parent's
        // layout width, or dismisses it if already showing. The offset uses LayoutParams, not the
        // measured width, so MATCH_PARENT (-1) gives 0 and WRAP_CONTENT (-2) gives -1.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * 设置选中的位置
     *
     * @param position
     */
    public void setCurrPosition(int position) {
        // Only the highlight changes; notifyDataSetChanged redraws the rows, and no listener is
        // called.
        homeModePopWindowAdapter.setCurrPosition(position);
        homeModePopWindowAdapter.notifyDataSetChanged();
    }

    /**
     * 选中的位置
     *
     * @param position
     */
    @Override
    public void getAdapterPosition(int position) {
        // The listener must be set through setHomeModePopClickListener before any row is tapped,
        // otherwise this call throws NullPointerException.
        listener.getModePosition(position);
        dismiss();
    }

    /**
     * @param listener 内部监听
     */
    public void setHomeModePopClickListener(OnHomeModePopClickListener listener) {
        this.listener = listener;
    }

    public interface OnHomeModePopClickListener {
        /**
         * Called with the position the adapter reported, just before the popup closes.
         */
        public void getModePosition(int position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 点击列表外空白处关闭
            case R.id.ll_home_mode:
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
