/*
 * Shows the result of a recharge: the amount paid, the bonus and the total, taken from a PayInfo
 * passed in the "data" extra. The recharge screen opens it through launch, which adds the extra
 * and applies a fade transition. initView reads the extra and fills four labels. The complete
 * button records an "add_tcj" change on the app-wide user info before closing, while the back
 * arrow only closes.
 */
package com.obvavio.cdw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.bean.result.PayInfo;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.tools.Tools;

/**
 * 充值通吃券成功详情页
 */
public class RechargeCouponsSuccessActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_top_common_return;
    private TextView tv_top_common_title, tv_recharge_success_money, tv_recharge_coupons, tv_give_coupons, tv_total_money,
            tv_recharge_coupons_complete;
    /**
     * PayInfo read from the intent in initView; the labels below call its getters, so launch must
     * always supply it.
     */
    private PayInfo data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_coupons_success);

        findView();
        initView();
    }

    /**
     * 查找控件
     */
    private void findView() {
        tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
        iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
        tv_recharge_success_money = (TextView) findViewById(R.id.tv_recharge_success_money);
        tv_recharge_coupons = (TextView) findViewById(R.id.tv_recharge_coupons);
        tv_give_coupons = (TextView) findViewById(R.id.tv_give_coupons);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_recharge_coupons_complete = (TextView)findViewById(R.id.tv_recharge_coupons_complete);

        iv_top_common_return.setVisibility(View.VISIBLE);
        tv_top_common_title.setText(R.string.cdw_recharge_coupons_success);
    }

    /**
     * 初始化view
     */
    private void initView() {
        iv_top_common_return.setOnClickListener(this);
        tv_recharge_coupons_complete.setOnClickListener(this);
        // The key "data" must match the one launch uses in putExtra.
        data = (PayInfo) getIntent().getSerializableExtra("data");

        // The headline and the total line both show sum_money. For example, a payment of 200 with
        // a bonus of 20 shows 220 in both places.
        tv_recharge_success_money.setText(Tools.getFormatMoney(data.getSum_money() + "")+"元");
        tv_recharge_coupons.setText("充值通吃券:  " + Tools.getFormatMoney(data.getPay_money() + "") + "元");
        tv_give_coupons.setText("赠送通吃券:  " + Tools.getFormatMoney(data.getGiving_money() + "") + "元");
        tv_total_money.setText("合计:  " + Tools.getFormatMoney(data.getSum_money() + "") + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recharge_coupons_complete:
                // The change flag is set only by the complete button; leaving through the back
                // arrow does not set it.
                MyApplication.instance.userInfo.setChanged("add_tcj");//通吃券充值成功
                finish();
                break;
            case R.id.iv_top_common_return:
                finish();
                break;
        }
    }

    /**
     * 启动
     *
     * @param context
     */
    public static void launch(Activity context, PayInfo data) {
        Intent intent = new Intent(context, RechargeCouponsSuccessActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
        // Replaces the default opening animation with a fade, and must run right after
        // startActivity to take effect.
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
