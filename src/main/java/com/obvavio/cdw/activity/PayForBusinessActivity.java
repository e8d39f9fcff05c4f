/*
 * Loads a shop's photo, name, the user's spendable coupon balance and a list of offers from the
 * "index" domain's "pay_to_shop" endpoint, then lets the user pay that shop. getData fills coupon
 * and shopName. The confirm button parses the amount, checks it against the balance, and opens
 * PaymentPasswordDialog, whose callback calls to_pay. A successful payment opens
 * TransactionDetailsActivity for a result, and returning from it reloads the data. The "shop_id"
 * extra set by launch drives every request and the exchange screen, and an "add_tcj" notice from
 * the shared userInfo observable also triggers a reload.
 */
package com.obvavio.cdw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.adapter.PayForBusinessAdapter;
import com.obvavio.cdw.bean.model.Result;
import com.obvavio.cdw.bean.result.PayForResult;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.dialog.PaymentPasswordDialog;
import com.obvavio.cdw.dialog.PaymentPasswordDialog.OnActionSheetSelected;
import com.obvavio.cdw.tools.EncryptUtils;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.StringUtil;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;
import com.obvavio.cdw.view.MyListView;
import com.obvavio.cdw.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Observable;
import java.util.Observer;

public class PayForBusinessActivity extends BaseActivity implements OnClickListener,Observer {

	private TextView tv_top_common_title;
	private ImageView iv_top_common_return;
	private RoundImageView riv_pay_business_img;
	private TextView tv_pay_business_name,tv_pay_business_balance,tv_pay_business_exchange,tv_pay_business_sure;
	private EditText et_pay_business_money;
	private MyListView mlv_pay_business_list;
	private PayForBusinessAdapter payForBusinessAdapter;
	/**
	 * Balance from the latest load; it stays 0 until a load succeeds, so any amount above zero is
	 * refused before then.
	 */
	protected float coupon;
	/**
	 * Set when confirm is pressed and reused by to_pay and startOneActivity, so the amount sent
	 * and shown is the one that was checked.
	 */
	private float money;
	protected String shopName;
	/**
	 * Request code for the details screen; onActivityResult reloads for it whatever the result
	 * code.
	 */
	private static final int PAY_REQUEST = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_for_business);
		findView();
		initView();
		getData(true);
		MyApplication.instance.userInfo.addObserver(this);
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		riv_pay_business_img = (RoundImageView) findViewById(R.id.riv_pay_business_img);
		tv_pay_business_name = (TextView) findViewById(R.id.tv_pay_business_name);
		tv_pay_business_balance = (TextView) findViewById(R.id.tv_pay_business_balance);
		tv_pay_business_exchange = (TextView) findViewById(R.id.tv_pay_business_exchange);
		tv_pay_business_sure = (TextView) findViewById(R.id.tv_pay_business_sure);
		et_pay_business_money = (EditText) findViewById(R.id.et_pay_business_money);
		mlv_pay_business_list = (MyListView) findViewById(R.id.mlv_pay_business_list);
		
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.cdw_pay_for_business);
		
		riv_pay_business_img.setType(RoundImageView.TYPE_CIRCLE);
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		tv_pay_business_sure.setOnClickListener(this);
		tv_pay_business_exchange.setOnClickListener(this);
	}

	/** 获取资料 */
	private void getData(boolean isShow) {
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		// launch puts the shop id in this extra.
		build.addParam("shop_id", getIntent().getStringExtra("shop_id"));
		
		VolleyRequest.RequestPost(this, Tools.getDomain("index")
				+ "pay_to_shop", "pay_to_shop", build.getParms(),
				new VolleyInterFace<PayForResult>(PayForResult.class) {

					@Override
					public void onMySuccess(PayForResult result) {
						// Coupon and shopName are only updated when shop data is present;
						// otherwise they keep their earlier values.
						if (result.getData() != null) {//商家信息
							ImageLoader.getInstance().displayImage(Tools.getTextData(result.getData().getShop_photo()), riv_pay_business_img);
							tv_pay_business_name.setText(Tools.getTextData(result.getData().getShop_name()));
							tv_pay_business_balance.setText("可用消费券: ¥"+StringUtil.formatNumber(Tools.getTextData(result.getData().getCoupon()+""),2));
							coupon = result.getData().getCoupon();
							shopName = result.getData().getShop_name();
						}
						// The offer list is only replaced when the array is non-empty; an empty
						// array leaves the previous adapter in place.
						if (result.getExplain_data() != null&&result.getExplain_data().length > 0) {//优惠
							payForBusinessAdapter = new PayForBusinessAdapter(PayForBusinessActivity.this, result.getExplain_data());
							mlv_pay_business_list.setAdapter(payForBusinessAdapter);
						}
					}

					@Override
					public void onMyError(int status, String info) {
						ToastUtils.showToast(info);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return://返回
			finish();
			break;
		case R.id.tv_pay_business_sure://确认支付
			String moneyText = et_pay_business_money.getText().toString().trim();
			money = StringUtil.StringToFloat(moneyText);
			// A zero amount is refused before the balance check.
			if (money == 0) {// 请输入支付金额
				ToastUtils.showToast("请输入付款金额");
				return;
			}
			// With a balance of 50, paying 60 is refused, while exactly 50 is allowed because only
			// a strictly smaller balance blocks it.
			if (coupon < money) {
				ToastUtils.showToast("您的消费券余额不足，请兑换消费券");
				return;
			}
			// The password dialog opens only when Tools.isFastClick returns false, so quick
			// repeated taps do not open it again.
			if (!Tools.isFastClick()) {
				PaymentPasswordDialog.showSheet(this, new OnActionSheetSelected() {
					
					@Override
					public void onClick(String pwd) {
						to_pay(pwd);
					}
				},StringUtil.formatNumber(Tools.getTextData(money+""),2), "向"+shopName+"付款");
			}
			break;
		case R.id.tv_pay_business_exchange:// 兑换消费券
			ExchangeConsumptionCouponsActivity.launch(this, getIntent().getStringExtra("shop_id"));
			break;
		}
	}
	
	/**向商家支付*/
	protected void to_pay(String pwd) {
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("shop_id", getIntent().getStringExtra("shop_id"));
		// Consumer id comes from the saved user preferences, defaulting to "0" when none is
		// stored.
		build.addParam("consumer_id", MyApplication.userInfoSp.getString("id", "0"));
		build.addParam("money", money+"");
		// The entered password is RC4-encrypted with a fixed key and then Base64-encoded before it
		// is sent.
		build.addParam("paypassword", EncryptUtils.encryptToBase64(EncryptUtils.encryptRC4Byte(pwd, "RC4_KEY_PLACEHOLDER")));
		build.addParam("type", "1");
		
		VolleyRequest.RequestPost(this, Tools.getDomain("index")
				+ "pay_money", "pay_money", build.getParms(),
				new VolleyInterFace<Result>(Result.class) {

					@Override
					public void onMySuccess(Result result) {
						// The details screen receives the status text together with the amount and
						// shop name.
						startOneActivity(TransactionDetailsActivity.class, getResources().getString(R.string.payment_success));
						finish();
					}

					@Override
					public void onMyError(int status, String info) {
						ToastUtils.showToast(info);
					}
				});
	}
	
	
	@Override
	public void update(Observable observable, Object data) {
		// The data is cast to String; only "add_tcj" triggers a reload, without a loading overlay.
		if (((String) data).equals("add_tcj")) {
			getData(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the shared observable so it is no longer notified after
		// destruction.
		MyApplication.instance.userInfo.deleteObserver(this);
	}
	
	//跳转详情
	protected void startOneActivity(Class<?> c,String paystatus) {
		// Passes the status text, amount and shop name as extras and starts the screen with
		// PAY_REQUEST so that its return reloads the shop data.
		Intent intent = new Intent(this, c);
		intent.putExtra("paystatus", paystatus);
		intent.putExtra("money", money);
		intent.putExtra("shopName", shopName);
		startActivityForResult(intent, PAY_REQUEST);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PAY_REQUEST:
			getData(true);
			break;
		}
	}
	
	/**
	 * Entry point that puts the shop id extra read by every request here, then starts the screen
	 * with a fade transition.
	 */
	public static void launch(Activity context, String shop_id) {
		Intent intent = new Intent(context, PayForBusinessActivity.class);
		intent.putExtra("shop_id", shop_id);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

}
