/*
 * Shows a fixed success screen after a refund request: the header gets a visible back arrow and
 * the refund title, the status line gets a success string, and the amount and time come from the
 * launching intent and the clock. The back arrow only closes the screen. The complete button first
 * passes "add_tcj" to the shared userInfo object and then closes;
 * ExchangeConsumptionCouponsActivity.update checks for that same key before it reloads its
 * balances.
 */
package com.obvavio.cdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.tools.Tools;

/**
 * 提交申请页面
 */
public class ApplyRefundSuccessActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_top_common_return;
    private TextView tv_top_common_title, tv_apply_refund_name, tv_apply_refund_money, tv_apply_refund_explain,
            tv_apply_refund_time, tv_apply_refund_complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund_success);
        findView();
        initView();
    }

    private void findView() {
        tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
        iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
        tv_apply_refund_name = (TextView) findViewById(R.id.tv_apply_refund_name);
        tv_apply_refund_money = (TextView) findViewById(R.id.tv_apply_refund_money);
        tv_apply_refund_explain = (TextView) findViewById(R.id.tv_apply_refund_explain);
        tv_apply_refund_time = (TextView) findViewById(R.id.tv_apply_refund_time);
        tv_apply_refund_complete = (TextView) findViewById(R.id.tv_apply_refund_complete);

        iv_top_common_return.setVisibility(View.VISIBLE);
        tv_top_common_title.setText(R.string.cdw_apply_refund);
        tv_apply_refund_name.setText(R.string.refund_success);
    }

    private void initView() {
        iv_top_common_return.setOnClickListener(this);
        tv_apply_refund_complete.setOnClickListener(this);
        // The amount is shown exactly as the "index" string extra holds it, with no number
        // formatting; if the caller put no such extra, getStringExtra returns null.
        tv_apply_refund_money.setText(getIntent().getStringExtra("index"));
        // The time is taken when the screen is built, not when the refund was made, in the pattern
        // yyyy-MM-dd HH:mm:ss; HH is the 24-hour field, so 2 p.m. shows as 14:00:00.
        tv_apply_refund_time.setText("时    间:   " + Tools.formatCurrTime("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_common_return:
                finish();
                break;
            case R.id.tv_apply_refund_complete:
                MyApplication.instance.userInfo.setChanged("add_tcj");
                finish();
                break;
            default:
                break;
        }
    }
}
