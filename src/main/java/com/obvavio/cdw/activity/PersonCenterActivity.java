/*
 * Shows a summary of the signed-in user's profile (nickname, member id, balance and avatar) and
 * sends each tap to another screen. When nobody is signed in, it hides the profile block, shows a
 * login prompt and sends most taps to LoginActivity. onCreate binds the views and listeners,
 * fetches the profile with a POST and registers with the app-wide userInfo observable. Every child
 * screen is started with one shared request code. Because of that, returning from any of them,
 * including login, re-checks login state and fetches the profile again.
 */
package com.obvavio.cdw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.bean.result.UserInfoResult;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;
import com.obvavio.cdw.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Observable;
import java.util.Observer;

public class PersonCenterActivity extends BaseActivity implements View.OnClickListener, Observer {

	private ImageView iv_top_common_return, iv_top_common_img;
	private TextView tv_person_balance, tv_person_give, tv_person_name,
			tv_top_common_title, tv_person_id, tv_person_login;
	private RelativeLayout rl_person_center, rl_my_consumption_coupons,
			rl_recharge_coupons, rl_financial_details, rl_my_take_stock,
			rl_help_center, rl_setting;
	private RoundImageView riv_person_img;
	/**
	 * The single request code used by startOneActivity, so onActivityResult handles a return from
	 * every child screen the same way.
	 */
	private final static int PERSON_CENTER_REQUEST = 0;
	private LinearLayout ll_person_center;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center);
		findView();
		initView();
		getUserInfo();
		// Paired with deleteObserver in onDestroy, so the app-wide observable drops its reference
		// to this activity when it is destroyed.
		MyApplication.instance.userInfo.addObserver(this);
	}
	
	private void findView() {
		tv_person_balance = (TextView) findViewById(R.id.tv_person_balance);
		tv_person_give = (TextView) findViewById(R.id.tv_person_give);
		tv_person_name = (TextView) findViewById(R.id.tv_person_name);
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		iv_top_common_img = (ImageView) findViewById(R.id.iv_top_common_img);
		tv_person_id = (TextView) findViewById(R.id.tv_person_id);
		rl_person_center = (RelativeLayout) findViewById(R.id.rl_person_center);
		rl_my_consumption_coupons = (RelativeLayout) findViewById(R.id.rl_my_consumption_coupons);
		rl_recharge_coupons = (RelativeLayout) findViewById(R.id.rl_recharge_coupons);
		rl_financial_details = (RelativeLayout) findViewById(R.id.rl_financial_details);
		rl_my_take_stock = (RelativeLayout) findViewById(R.id.rl_my_take_stock);
		rl_help_center = (RelativeLayout) findViewById(R.id.rl_help_center);
		rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
		riv_person_img = (RoundImageView) findViewById(R.id.riv_person_img);
		ll_person_center = (LinearLayout) findViewById(R.id.ll_person_center);
		tv_person_login = (TextView) findViewById(R.id.tv_person_login);
		riv_person_img.setType(RoundImageView.TYPE_CIRCLE);
		iv_top_common_return.setVisibility(View.VISIBLE);
		iv_top_common_img.setImageResource(R.drawable.message);
		iv_top_common_img.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.person_center);
		// Sets the starting login-dependent layout; onActivityResult repeats the same branch after
		// any child screen returns.
		if (MyApplication.instance.isLogin()) {
			ll_person_center.setVisibility(View.VISIBLE);
			tv_person_login.setVisibility(View.GONE);
		} else {
			ll_person_center.setVisibility(View.GONE);
			tv_person_login.setVisibility(View.VISIBLE);
			tv_person_balance.setText("0.00");
		}
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		iv_top_common_img.setOnClickListener(this);
		tv_person_give.setOnClickListener(this);
		rl_person_center.setOnClickListener(this);
		rl_my_consumption_coupons.setOnClickListener(this);
		rl_recharge_coupons.setOnClickListener(this);
		rl_financial_details.setOnClickListener(this);
		rl_help_center.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
		rl_my_take_stock.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back, help and settings always act; any other id acts only when signed in, and otherwise
		// opens login. For example, tapping consumption coupons while signed out opens
		// LoginActivity, and its return runs onActivityResult with code 0, which refreshes this
		// screen.
		if (v.getId() == R.id.iv_top_common_return || v.getId() == R.id.rl_help_center || v.getId() == R.id.rl_setting || MyApplication.instance.isLogin()) {
			switch (v.getId()) {
			case R.id.iv_top_common_return:
				this.finish();
				break;
			case R.id.rl_person_center:
				startOneActivity(PersonDataActivity.class);
				break;
			case R.id.tv_person_give:
				startOneActivity(GiveTakeCouponsActivity.class);
				break;
			case R.id.rl_my_consumption_coupons:
				startOneActivity(MyConsumptionCouponsActivity.class);
				break;
			case R.id.rl_financial_details:
				startOneActivity(FinancialDetailsActivity.class);
				break;
			case R.id.rl_help_center:
				// The help page URL is read from MyApplication.user under the key "help", with an
				// empty string if it is absent.
				WebViewActivity.create(this, MyApplication.user.getString("help", ""), getResources().getString(R.string.cdw_help_center));
				break;
			case R.id.rl_setting:
				startOneActivity(SettingActivity.class);
				break;
			case R.id.rl_recharge_coupons:
				startOneActivity(RechargeCouponsActivity.class);
				break;
			case R.id.rl_my_take_stock:
				startOneActivity(MyTakeStockActivity.class);
				break;
			case R.id.iv_top_common_img:
				startOneActivity(MessageCenterActivity.class);
				break;
			default:
				break;
			}
		} else {
			startOneActivity(LoginActivity.class);
		}
	}

	/**
	 * Does nothing when signed out; the request is tagged "userinfo", and its callback fills the
	 * views only when the response carries data.
	 */
	private void getUserInfo() {
		if (MyApplication.instance.isLogin()) {
			VolleyRequest.RequestPost(this, Tools.getDomain("personal") + "userinfo", "userinfo", HttpPrarmsUtils.create().getParms(), new VolleyInterFace<UserInfoResult>(UserInfoResult.class) {
				@Override
				public void onMySuccess(UserInfoResult result) {
					if (result.getData() != null) {
						// An empty username is replaced by fixed placeholder text.
						tv_person_name.setText(Tools.isEmpty(result.getData().getUsername()) ? "未填写昵称" : result.getData().getUsername());
						// Shows the id after a "会员id: " label.
						tv_person_id.setText(Tools.isEmpty(String.valueOf(result.getData().getId())) ? "" : "会员id: "+ result.getData().getId());
						// A missing balance becomes "0.00" before it goes through
						// Tools.getFormatMoney.
						tv_person_balance.setText(Tools.getFormatMoney(Tools.isEmpty(result.getData().getSum_alleat_reel()) ? "0.00" : result.getData().getSum_alleat_reel()));
						// Loads the avatar from its URL when there is one; otherwise shows the
						// bundled logo.
						if (!Tools.isEmpty(result.getData().getPic())) {
							ImageLoader.getInstance().displayImage(result.getData().getPic(), riv_person_img);
						} else {
							riv_person_img.setImageResource(R.drawable.logo);
						}
					}
				}

				@Override
				public void onMyError(int status, String info) {
					ToastUtils.showToast(info);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 0 is handled, and every screen this activity starts uses it.
		switch (requestCode) {
		case PERSON_CENTER_REQUEST:
			if (MyApplication.instance.isLogin()) {
				ll_person_center.setVisibility(View.VISIBLE);
				tv_person_login.setVisibility(View.GONE);
				// Fetches again so that a fresh login, or edits made in the profile screen, show
				// on return.
				getUserInfo();
			} else {
				ll_person_center.setVisibility(View.GONE);
				tv_person_login.setVisibility(View.VISIBLE);
				tv_person_balance.setText("0.00");
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		MyApplication.instance.userInfo.deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		String userInfoJson = (String) data;
		userInfoJson.equals("add_tcj");
	}

	/**
	 * Starts the screen for a result with the shared code and a fade transition, so its return
	 * comes back to onActivityResult.
	 */
	private void startOneActivity(Class<?> pClass) {
		startActivityForResult(new Intent(PersonCenterActivity.this, pClass), PERSON_CENTER_REQUEST);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
