/*
 * Sets up the coupon detail screen: the header shows a back arrow and a title, the shop image is
 * set to circular display, and three views get this activity as their click listener. Clicks go
 * through onClick. The back arrow closes the screen. The purchase row opens
 * ExchangeConsumptionCouponsActivity for the shop_id this screen was started with. The scan label
 * starts CaptureActivity.
 */
package com.obvavio.cdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.adapter.PayForBusinessAdapter;
import com.obvavio.cdw.view.MyListView;
import com.obvavio.cdw.view.RoundImageView;
import com.zxing.CaptureActivity;

/**
 * 消费券页面
 */
public class ConsumptionCouponsDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_top_common_return;
    private TextView tv_top_common_title, tv_consumption_coupons_detail_money, tv_consumption_coupons_detail_scan,
            tv_consumption_coupons_detail_name;
    private RoundImageView riv_consumption_coupons_detail_img;
    private RelativeLayout rl_consumption_coupons_detail_purchase;
    private MyListView mlv_coupons_details_list;
    private PayForBusinessAdapter consumptionCouponsDetailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumption_coupons_detail);
        // findView has to run first, because initView calls setOnClickListener on fields that stay
        // null until findView assigns them.
        findView();
        initView();
        getData(true);
    }

    // 绑定布局文件
    private void findView() {
        tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
        iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
        riv_consumption_coupons_detail_img = (RoundImageView) findViewById(R.id.riv_consumption_coupons_detail_img);
        tv_consumption_coupons_detail_name = (TextView) findViewById(R.id.tv_consumption_coupons_detail_name);
        tv_consumption_coupons_detail_money = (TextView) findViewById(R.id.tv_consumption_coupons_detail_money);
        rl_consumption_coupons_detail_purchase = (RelativeLayout) findViewById(R.id.rl_consumption_coupons_detail_purchase);
        mlv_coupons_details_list = (MyListView) findViewById(R.id.mlv_coupons_details_list);
        tv_consumption_coupons_detail_scan = (TextView) findViewById(R.id.tv_consumption_coupons_detail_scan);

        iv_top_common_return.setVisibility(View.VISIBLE);
        tv_top_common_title.setText(R.string.cdw_consumption_coupons_detail);
        riv_consumption_coupons_detail_img.setType(RoundImageView.TYPE_CIRCLE);
    }

    // 初始化界面
    private void initView() {
        iv_top_common_return.setOnClickListener(this);
        rl_consumption_coupons_detail_purchase.setOnClickListener(this);
        tv_consumption_coupons_detail_scan.setOnClickListener(this);
    }

    private void getData(boolean cache) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_common_return:
                finish();
                break;
            case R.id.rl_consumption_coupons_detail_purchase: // 跳转到兑换消费券
                // The shop_id extra is read from this screen's own intent and passed on unchanged;
                // launch puts it into the new intent, where the exchange screen reads it again for
                // each request, so a missing extra arrives there as null.
                ExchangeConsumptionCouponsActivity.launch(this, getIntent().getStringExtra("shop_id"));
                break;
            case R.id.tv_consumption_coupons_detail_scan: // 扫一扫
                // This uses the startActivity(Class) overload inherited through BaseActivity, so
                // only the target class is given and no extras reach the scanner.
                startActivity(CaptureActivity.class);
                break;
            default:
                break;
        }
    }
}
