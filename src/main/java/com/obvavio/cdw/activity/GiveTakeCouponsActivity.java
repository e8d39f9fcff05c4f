/*
 * Builds a form for giving pickup coupons, with account and amount fields, a balance label and a
 * confirm button. findView looks up the views and sets the title. initView connects the back and
 * confirm buttons to onClick, where both finish the activity. The input fields and balance label
 * are only looked up.
 */
package com.obvavio.cdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;

/**
 * 赠送提货券
 */
public class GiveTakeCouponsActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_top_common_title, tv_give_coupons_sure;
	private ImageView iv_top_common_return;
	private EditText et_give_coupons_account, et_give_coupons_money;
	private TextView tv_give_coupons_balance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_take_coupons);
		findView();
		initView();
	}

	/**
	 * 初始化view
	 */
	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_give_coupons_balance = (TextView) findViewById(R.id.tv_give_coupons_balance);
		et_give_coupons_account = (EditText) findViewById(R.id.et_give_coupons_account);
		et_give_coupons_money = (EditText) findViewById(R.id.et_give_coupons_money);
		tv_give_coupons_sure = (TextView) findViewById(R.id.tv_give_coupons_sure);
	
		// The shared top bar hides its return icon unless it is made visible here.
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.cdw_give_coupons);
		

	}

	/**
	 * 事件监听
	 */
	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		tv_give_coupons_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
		// Confirm closes the screen the same way as the back icon; the entered account and amount
		// are not read.
		case R.id.tv_give_coupons_sure:
			finish();
			break;
		}
	}
	
}
