/*
 * Lets the user exchange their 通吃券 balance for a chosen shop's consumption coupons. On creation it
 * fetches both balances for the shop_id in its intent and registers as an observer of the shared
 * userInfo, so a later "add_tcj" notice fetches them again. The confirm button checks the typed
 * amount against those cached balances. It then fetches user info to see whether a payment
 * password exists, and either asks for that password or offers to set one. The entered password
 * goes to to_pay, which posts the exchange and on success replaces this screen with
 * TransactionDetailsActivity.
 */
package com.obvavio.cdw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.bean.model.Result;
import com.obvavio.cdw.bean.result.PayForResult;
import com.obvavio.cdw.bean.result.UserInfoResult;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.dialog.CommonDialog;
import com.obvavio.cdw.dialog.PaymentPasswordDialog;
import com.obvavio.cdw.tools.EncryptUtils;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.StringUtil;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.UIManager;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;
import com.obvavio.cdw.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Observable;
import java.util.Observer;

/**
 * 兑换页面
 */
public class ExchangeConsumptionCouponsActivity extends BaseActivity implements View.OnClickListener, Observer {
    private ImageView iv_top_common_return;
    private TextView tv_top_common_title, tv_purchase_coupons_money, tv_purchase_coupons_immediately,
            tv_purchase_coupons_name, tv_purchase_coupons_balance, tv_purchase_coupons_sure;
    private RoundImageView riv_purchase_coupons_img;
    private EditText et_purchase_coupons_money;
	private Dialog loading;
	/**
	 * The user's 通吃券 balance from the last exchange_coupon response; it stays 0 until that
	 * response arrives, so before then any positive amount fails the first balance check in
	 * onClick.
	 */
	protected float coupon_money;
	protected float coupon;
	/**
	 * Shop name from the response; it is used in the password dialog title and passed to the
	 * details screen.
	 */
	protected String shopName;
	/**
	 * The amount parsed from the input on each confirm click; to_pay and startOneActivity read it
	 * later, so they use the value checked by the last click.
	 */
	private float money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_consumption_coupons);
        findView();
        initView();
        // getData shows the loading dialog, so initView must create that dialog first.
        getData(true);
        // Paired with deleteObserver in onDestroy; while this activity is registered, update may
        // call getData on it.
        MyApplication.instance.userInfo.addObserver(this);
    }

    // 绑定布局文件
    private void findView() {
        tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
        iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
        riv_purchase_coupons_img = (RoundImageView) findViewById(R.id.riv_purchase_coupons_img);
        tv_purchase_coupons_name = (TextView) findViewById(R.id.tv_purchase_coupons_name);
        tv_purchase_coupons_balance = (TextView) findViewById(R.id.tv_purchase_coupons_balance);
        et_purchase_coupons_money = (EditText) findViewById(R.id.et_purchase_coupons_money);
        tv_purchase_coupons_money = (TextView) findViewById(R.id.tv_purchase_coupons_money);
        tv_purchase_coupons_immediately = (TextView) findViewById(R.id.tv_purchase_coupons_immediately);
        tv_purchase_coupons_sure = (TextView) findViewById(R.id.tv_purchase_coupons_sure);

        iv_top_common_return.setVisibility(View.VISIBLE);
        riv_purchase_coupons_img.setType(RoundImageView.TYPE_CIRCLE);
        tv_top_common_title.setText(R.string.cdw_purchase_consumption_coupons);
    }

    // 初始化界面
    private void initView() {
        iv_top_common_return.setOnClickListener(this);
        tv_purchase_coupons_immediately.setOnClickListener(this);
        tv_purchase_coupons_sure.setOnClickListener(this);
		loading = UIManager.getLoadingDialog(this);
    }
    
	private void getUserInfo() {
		// When the user is not logged in, nothing happens: no request is sent and no dialog
		// appears.
		if (MyApplication.instance.isLogin()) {
			String url = Tools.getDomain("personal") + "userinfo";
			HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
			VolleyRequest.RequestPost(this, url, "userinfo", build.getParms(),
					new VolleyInterFace<UserInfoResult>(UserInfoResult.class) {

						@Override
						public void onMySuccess(UserInfoResult result) {
							if (result.getData() != null) {
								String pay_password = result.getData()
										.getPaypassword();
								if (pay_password != null
										&& !pay_password.equals("")) { //已设置密码,弹窗输入
									PaymentPasswordDialog.showSheet(
											ExchangeConsumptionCouponsActivity.this,
											new PaymentPasswordDialog.OnActionSheetSelected() {

												@Override
												public void onClick(
														String pay_password) {
													to_pay(pay_password);
												}
											},
											StringUtil.formatNumber(Tools
													.getTextData(money + ""), 2),
											"兑换" + shopName + "消费券");
								} else {
									// 未设置密码,请到设置页设置
									CommonDialog
											.showSheet(
													ExchangeConsumptionCouponsActivity.this,
													new CommonDialog.OnActionSheetSelected() {

														@Override
														public void onClick(
																int whichButton) {
															// Only button value 1 opens the password setup
															// screen; any other value does nothing here.
															switch (whichButton) {
															case 1:
																startActivity(SetPaymentPasswordActivity.class);
																break;
															default:
																break;
															}
														}
													},
													null,
													getResources()
															.getString(
																	R.string.set_payment_password),
													getResources()
															.getString(
																	R.string.set_payment_password_prompt2),
													getResources().getString(
															R.string.cancel),
													getResources().getString(
															R.string.sure));
								}
							}
						}

						@Override
						public void onMyError(int errorNo, String strMsg) {
							ToastUtils.showToast(strMsg);
						}
					});
		}
	}

    // 获取网络数据
    private void getData(boolean cache) {
    	// The dialog is shown before posting and hidden in both callbacks, so it stays up until
    	// the request finishes either way.
    	loading.show();
		String url = Tools.getDomain("index") + "exchange_coupon";
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("shop_id", getIntent().getStringExtra("shop_id"));
		VolleyRequest.RequestPost(this, url, "exchange_coupon",
				build.getParms(), new VolleyInterFace<PayForResult>(
						PayForResult.class) {

					@Override
					public void onMySuccess(PayForResult result) {
						loading.hide();
						// If data is null, the views and the cached balances keep their earlier
						// values, which are zero on the first load.
						if (result.getData() != null) {
							ImageLoader.getInstance().displayImage(result.getData().getShop_photo(),riv_purchase_coupons_img);
							tv_purchase_coupons_name.setText(result.getData().getShop_name());
							tv_purchase_coupons_balance.setText(" \u00a5"+StringUtil.formatNumber(result.getData().getCoupon(), 2));
							tv_purchase_coupons_money.setText("通吃券余额: \u00a5"+StringUtil.formatNumber(result.getCoupon_money(), 2));
							coupon_money=result.getCoupon_money();
							coupon=result.getData().getCoupon();
							shopName= result.getData().getShop_name()	;
						}
					}

					@Override
					public void onMyError(int errorNo, String strMsg) {
						loading.hide();
						ToastUtils.showToast(strMsg);
					}

				});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_common_return:
                finish();
                break;
            case R.id.tv_purchase_coupons_immediately: // 跳转到充值页面
            	startActivity(RechargeCouponsActivity.class);
                break;
            case R.id.tv_purchase_coupons_sure: // 确定按钮
				String money = et_purchase_coupons_money.getText().toString()
						.trim();
				// The local String named money hides the field, so the parsed amount must be
				// written through this.money.
				this.money = StringUtil.StringToFloat(money);
				// The checks run in order and stop at the first failure: a zero amount, then the
				// 通吃券 balance, then the shop's balance, then the fast-click guard. Example: with
				// coupon_money 50, coupon 30 and an input of 40, the first balance check passes
				// but the second fails, so the shop-balance message is shown.
				if (this.money == 0) {
					ToastUtils.showToast("请输入兑换金额");
				} else if (coupon_money < this.money) {
					ToastUtils.showToast("您的通吃券余额不足，请充值通吃券");
				} else if (coupon < this.money) {
					ToastUtils.showToast("该店铺消费券余额不足");
				} else if (!Tools.isFastClick()) {
					getUserInfo();
				}
                break;
            default:
                break;
        }
    }
    protected void to_pay(String pay_password) {
		String url = Tools.getDomain("index") + "exchange";
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("shop_id", getIntent().getStringExtra("shop_id"));
		// The consumer id comes from the stored user info and falls back to "0" if no id is
		// stored.
		build.addParam("consumer_id", MyApplication.userInfoSp.getString("id", "0"));
		build.addParam("money", money+"");
		// The password is RC4-encrypted with a fixed key and then Base64-encoded, and that encoded
		// text, not the raw password, is what the request carries.
		build.addParam("paypassword",EncryptUtils.encryptToBase64(EncryptUtils.encryptRC4Byte(pay_password, "RC4_KEY_PLACEHOLDER")));
		build.addParam("type", "2");
		VolleyRequest.RequestPost(this, url, "exchange",
				build.getParms(),new VolleyInterFace<Result>(Result.class) {

					@Override
					public void onMySuccess(Result result) {
						// finish is called before the details screen starts, so going back from
						// that screen does not return here.
						finish();
						startOneActivity(TransactionDetailsActivity.class, getResources()
								.getString(R.string.pay_success));
					}

					@Override
					public void onMyError(int errorNo, String strMsg) {
						ToastUtils.showToast(strMsg);
					}
				
			});
	}
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here keeps it from outliving the activity, and deleting the
		// observer stops the shared userInfo from calling update on a destroyed screen.
		loading.dismiss();
		MyApplication.instance.userInfo.deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only the "add_tcj" key triggers a reload, as sent by the refund success screen's
		// complete button; getData(false) shows the loading dialog again.
		if (((String)data).equals("add_tcj")) {
			getData(false);
			}
	}
    protected void startOneActivity(Class<?> activity, String paystatus) {
			Intent intent = new Intent(this, activity);
			intent.putExtra("paystatus", paystatus);
			// money is stored as a float extra, so the receiving screen must read it as a float.
			intent.putExtra("money", money);
			intent.putExtra("shopName", shopName);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
		}

    /**
	 * 跳转的方法
	 */
	public static void launch(Activity activity,String shop_id) {
		// The shop_id put here is what getData and to_pay later read back from getIntent.
		Intent intent=new Intent(activity,ExchangeConsumptionCouponsActivity.class);
		intent.putExtra("shop_id", shop_id);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
}
