/*
 * Shows one recharge record, chosen by the "alleat_id" intent extra, and lets the user ask for a
 * refund of its refundable amount. getData loads the record from the "personal" domain, fills the
 * amount fields with two decimals, lists entries through PayForBusinessAdapter and keeps the
 * refundable amount in pay_money. The refund button opens a payment-password dialog, and to_refund
 * sends the request. Success, or error code 201, opens ApplyRefundSuccessActivity and closes this
 * screen.
 */
package com.obvavio.cdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.adapter.PayForBusinessAdapter;
import com.obvavio.cdw.bean.result.StockInfoResult;
import com.obvavio.cdw.dialog.PaymentPasswordDialog;
import com.obvavio.cdw.tools.EncryptUtils;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.StringUtil;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;
import com.obvavio.cdw.view.MyListView;

public class TakeStockDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_top_common_title, tv_stock_detail_money, tv_stock_detail_time, tv_stock_detail_amount_charge,
			tv_stock_detail_gift_amount, tv_stock_detail_refundable_amount, tv_stock_detail_apply_refund;
	private ImageView iv_top_common_return;
	private MyListView mlv_stock_detail_list;
	/**
	 * The refundable amount from the last successful load. It stays null until getData succeeds,
	 * so a refund cannot start before the record has loaded.
	 */
	private String pay_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_stock_detail);
		findView();
		initView();
		getData(true);
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		tv_stock_detail_money = (TextView) findViewById(R.id.tv_stock_detail_money);
		tv_stock_detail_time = (TextView) findViewById(R.id.tv_stock_detail_time);
		tv_stock_detail_amount_charge = (TextView) findViewById(R.id.tv_stock_detail_amount_charge);
		tv_stock_detail_gift_amount = (TextView) findViewById(R.id.tv_stock_detail_gift_amount);
		tv_stock_detail_refundable_amount = (TextView) findViewById(R.id.tv_stock_detail_refundable_amount);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		mlv_stock_detail_list = (MyListView) findViewById(R.id.mlv_stock_detail_list);
		tv_stock_detail_apply_refund = (TextView) findViewById(R.id.tv_stock_detail_apply_refund);
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.cdw_take_stock_detail);
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		tv_stock_detail_apply_refund.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_stock_detail_apply_refund:// 申请退款
			// Opens the password dialog only when pay_money is not empty and Tools.isFastClick()
			// reports no rapid repeat. The dialog shows the amount and states that the refund goes
			// back by the original payment route.
			if (!Tools.isEmpty(pay_money) && !Tools.isFastClick()) {
				PaymentPasswordDialog.showSheet(TakeStockDetailActivity.this,
						new PaymentPasswordDialog.OnActionSheetSelected() {

							@Override
							public void onClick(String payPwd) {
								to_refund(payPwd);
							}
						}, pay_money, "退款方式为(原路返回)");
			}
			break;
		case R.id.iv_top_common_return:
			finish();
			break;
		}
	}

	/**
	 * Sends the record id and the password to the "index" domain's refund endpoint. The password
	 * is RC4-encrypted and then Base64-encoded. The details request names the same id "aid", while
	 * this one names it "alleat_id".
	 */
	private void to_refund(String payPwd) {
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("alleat_id", getIntent().getStringExtra("alleat_id"));
		build.addParam("paypassword", EncryptUtils.encryptToBase64(EncryptUtils.encryptRC4Byte(payPwd, "RC4_KEY_PLACEHOLDER")));
		VolleyRequest.RequestPost(this, Tools.getDomain("index") + "refund", "refund", build.getParms(),
				new VolleyInterFace<StockInfoResult>(StockInfoResult.class) {

					@Override
					public void onMySuccess(StockInfoResult result) {
						startActivity(ApplyRefundSuccessActivity.class, pay_money);
						finish();
					}

					@Override
					public void onMyError(int errorNo, String strMsg) {
						ToastUtils.showToast(strMsg);
						// Code 201 also opens the success screen after the toast, but without the
						// amount passed on success.
						if (errorNo == 201) {
							startActivity(ApplyRefundSuccessActivity.class);
							finish();
						}
					}
				});
	}

	private void getData(boolean flag) {
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("aid", getIntent().getStringExtra("alleat_id"));
		// Each amount passes through Tools.getTextData before being formatted to two decimals.
		// When data is null the fields keep their layout text, and the list is filled only when
		// alleat_info has at least one entry.
		VolleyRequest.RequestPost(this, Tools.getDomain("personal") + "alleat_details", "alleat_details",
				build.getParms(), new VolleyInterFace<StockInfoResult>(StockInfoResult.class) {

					@Override
					public void onMySuccess(StockInfoResult result) {
						if (result.getData() != null) {
							tv_stock_detail_money.setText(StringUtil.formatNumber(Tools.getTextData(result.getData().getMoney()), 2));
							tv_stock_detail_time.setText("充值日期: " + StringUtil.formatDatetime(
									result.getData().getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
							tv_stock_detail_amount_charge
									.setText(StringUtil.formatNumber(Tools.getTextData(result.getData().getTotal_pay_money()), 2));
							tv_stock_detail_gift_amount
									.setText(StringUtil.formatNumber(Tools.getTextData(result.getData().getTotal_giving_money()), 2));
							tv_stock_detail_refundable_amount
									.setText(StringUtil.formatNumber(Tools.getTextData(result.getData().getPay_money()), 2));
							pay_money = result.getData().getPay_money();
						}
						if (result.getAlleat_info() != null && result.getAlleat_info().length > 0) {
							mlv_stock_detail_list.setAdapter(new PayForBusinessAdapter(TakeStockDetailActivity.this, result.getAlleat_info()));
						}
					}

					@Override
					public void onMyError(int errorNo, String strMsg) {
						ToastUtils.showToast(strMsg);
					}
				});
	}
}
