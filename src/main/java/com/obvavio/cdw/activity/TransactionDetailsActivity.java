/*
 * Shows the result of a payment using only intent extras, with no network request: "paystatus" as
 * the title line, "money" and "shopName". The time shown is the device's current time when the
 * screen opens. The status line is visible only when paystatus matches the payment_success string.
 * The complete button also marks "add_tcj" as changed on the user info before closing.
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

public class TransactionDetailsActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_top_common_title, tv_transaction_details_name, tv_transaction_details_money,
			tv_transaction_details_business, tv_transaction_details_status, tv_transaction_details_time,
			tv_transaction_details_complete;
	private ImageView iv_top_common_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_details);
		findView();
		initView();
		getData(true);
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_transaction_details_name = (TextView) findViewById(R.id.tv_transaction_details_name);
		tv_transaction_details_money = (TextView) findViewById(R.id.tv_transaction_details_money);
		tv_transaction_details_business = (TextView) findViewById(R.id.tv_transaction_details_business);
		tv_transaction_details_status = (TextView) findViewById(R.id.tv_transaction_details_status);
		tv_transaction_details_time = (TextView) findViewById(R.id.tv_transaction_details_time);
		tv_transaction_details_complete = (TextView) findViewById(R.id.tv_transaction_details_complete);
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.cdw_transaction_details);
		tv_transaction_details_name.setText(getIntent().getStringExtra("paystatus") == null ? ""
				: getIntent().getStringExtra("paystatus"));
		// A missing paystatus becomes "", which never matches, so the status line is hidden.
		if (tv_transaction_details_name.getText().toString().equals(getResources().getString(R.string.payment_success))) {
			tv_transaction_details_status.setVisibility(View.VISIBLE);
		} else {
			tv_transaction_details_status.setVisibility(View.GONE);
		}
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		tv_transaction_details_complete.setOnClickListener(this);
	}

	private void getData(boolean flag) {
		// A missing "money" extra defaults to 0.00f. The float is turned into a string by
		// concatenation before Tools.getFormatMoney formats it.
		tv_transaction_details_money.setText(Tools.getFormatMoney(getIntent().getFloatExtra("money", 0.00f) + ""));
		tv_transaction_details_business.setText("商    家: "+ getIntent().getStringExtra("shopName"));
		tv_transaction_details_time.setText("时    间: "+ Tools.formatCurrTime("yyyy-MM-dd  HH:mm:ss"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
		case R.id.tv_transaction_details_complete:
			// Only this button records the change. The back arrow closes the screen without it.
			MyApplication.instance.userInfo.setChanged("add_tcj");
			finish();
			break;
		}
	}
}
