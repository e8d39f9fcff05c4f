/*
 * Lets a logged-in user set a payment password: the phone field is prefilled from stored user info
 * and locked, a verification code is requested by SMS, and the code plus a new password are posted
 * to the server. Clicks route through onClick to getCode or setPaymentPassword, which checks the
 * fields in order before toSetPaymentPassword sends the request. Two main-thread Handlers drive
 * the UI afterwards: codeHandler ticks the resend countdown once a second using the shared count
 * field, and handler re-enables the confirm button a second after a failed submit. onDestroy tears
 * down both handlers and both tagged requests.
 */
package com.obvavio.cdw.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.bean.model.Result;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.tools.EncryptUtils;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.UIManager;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;

public class SetPaymentPasswordActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_top_common_return, iv_payment_new_password_fork;
	private TextView tv_top_common_title, tv_payment_sure, tv_get_verification_code;
	private EditText et_payment_phone, et_payment_verification_code, et_payment_new_password;
	private LinearLayout ll_get_verification_code;
	/**
	 * Seconds left in the resend countdown; codeHandler decrements it before each display, so a
	 * fresh run shows (59s) first, and it is reset to 60 when it reaches zero.
	 */
	private int count = 60;// 初始化验证码倒计时时间
	/**
	 * getCode and toSetPaymentPassword read these fields rather than the views, so onClick or
	 * setPaymentPassword must fill them before those calls.
	 */
	private String phone, code, pwd;
	/**
	 * Passed unchanged as the type parameter of the SMS request.
	 */
	private String type = "6";
	/**
	 * Shown before each network call and dismissed through UIManager.toggleDialog in every success
	 * and error callback.
	 */
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_password);
		loadingDialog = UIManager.getLoadingDialog(this);
		findView();
		initView();
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		iv_payment_new_password_fork = (ImageView) findViewById(R.id.iv_payment_new_password_fork);
		tv_payment_sure = (TextView) findViewById(R.id.tv_payment_sure);
		et_payment_phone = (EditText) findViewById(R.id.et_payment_phone);
		et_payment_verification_code = (EditText) findViewById(R.id.et_payment_verification_code);
		et_payment_new_password = (EditText) findViewById(R.id.et_payment_new_password);
		ll_get_verification_code = (LinearLayout) findViewById(R.id.ll_get_verification_code);
		tv_get_verification_code = (TextView) findViewById(R.id.tv_get_verification_code);
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.cdw_payment_password);
		// The phone comes from the stored user profile and the field is disabled, so the phone
		// checks below can fail only if that stored value is empty or malformed.
		et_payment_phone.setText(MyApplication.userInfoSp.getString("mobile", ""));
		et_payment_phone.setEnabled(false);
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		ll_get_verification_code.setOnClickListener(this);
		tv_payment_sure.setOnClickListener(this);
		iv_payment_new_password_fork.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
		case R.id.ll_get_verification_code:
			phone = et_payment_phone.getText().toString().trim();
			if (phone.length() <= 0) {
				et_payment_phone.requestFocus();
				ToastUtils.showToast(getResources().getString(R.string.input_phone_number2));
			} else if (!Tools.isMobile(phone)) {
				et_payment_phone.requestFocus();
				ToastUtils.showToast(getResources().getString(R.string.input_correct_phone));
			} else {
				// When Tools.isFastClick() returns true the tap is ignored: no dialog is shown and
				// no request is sent.
				if (!Tools.isFastClick()) {
					loadingDialog.show();
					getCode();
				}
			}
			break;
		case R.id.iv_payment_new_password_fork:
			et_payment_new_password.setText("");
			break;
		case R.id.tv_payment_sure:
			setPaymentPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order (phone empty, phone format, code empty, password empty, password
	 * shorter than 6) and stop at the first failure, focusing that field and showing a toast; for
	 * example, a filled code with a 5-character password passes every check but the last. Only
	 * when all checks pass is the dialog shown and the request sent.
	 */
	private void setPaymentPassword() {
		phone = et_payment_phone.getText().toString().trim();
		code = et_payment_verification_code.getText().toString().trim();
		pwd = et_payment_new_password.getText().toString().trim();
		if (phone.length() <= 0) {
			et_payment_phone.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_phone_number2));
		} else if (!Tools.isMobile(phone)) {
			et_payment_phone.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_correct_phone));
		} else if (code.length() <= 0) {
			et_payment_verification_code.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_verification_code));
		} else if (pwd.length() <= 0) {
			et_payment_new_password.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_password_hint));
		} else if (pwd.length() < 6) {
			et_payment_new_password.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_password6));
		} else {
			loadingDialog.show();
			// 网络访问
			toSetPaymentPassword();
		}
	}

	private void toSetPaymentPassword() {
		// The confirm button stays disabled while the request runs: success closes the screen, and
		// failure re-enables it through handler after one second, which blocks double submissions.
		tv_payment_sure.setEnabled(false);
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("mobile", phone);
		build.addParam("password", "");
		// The new password is RC4-encrypted through EncryptUtils and then Base64-encoded; the
		// phone and code are sent as plain text.
		build.addParam("paypassword", EncryptUtils.encryptToBase64(EncryptUtils.encryptRC4Byte(pwd, "RC4_KEY_PLACEHOLDER")));
		build.addParam("verify", code);
		// Tagged setPaymentPassword so onDestroy can cancel it through closeRequest.
		VolleyRequest.RequestPost(this, Tools.getDomain("personal") + "setpassword", "setPaymentPassword", build.getParms(),
				new VolleyInterFace<Result>(Result.class) {
					@Override
					public void onMySuccess(Result result) {
						UIManager.toggleDialog(loadingDialog);
						ToastUtils.showToast("设置成功");
						finish();
					}

					@Override
					public void onMyError(int status, String info) {
						// The one-second delay keeps the button unusable right after an error; if
						// the activity is destroyed first, onDestroy removes the pending message.
						handler.sendEmptyMessageDelayed(TO_ENABLED, 1000);
						UIManager.toggleDialog(loadingDialog);
						// Known status codes map to fixed messages; any other status shows the
						// server's info text.
						if (status == 101) {
							ToastUtils.showToast(getApplicationContext(), "账号已注册");
						} else if (status == 111) {
							ToastUtils.showToast(getApplicationContext(), "短信验证码错误");
						} else if (status == 151) {
							ToastUtils.showToast(getApplicationContext(), "注册失败");
						} else if (status == 102) {
							ToastUtils.showToast(getApplicationContext(), "账号未注册");
						} else if (status == 150) {
							ToastUtils.showToast(getApplicationContext(), "设置失败");
						} else {
							ToastUtils.showToast(info);
						}
					}
				});
	}

	/**
	 * On success the countdown starts through codeHandler. Statuses 131, 110, 160, 101 and 102
	 * reset the label to its default text and re-enable it, while 132 and unknown statuses only
	 * show a toast.
	 */
	private void getCode() {
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("mobile", phone);
		build.addParam("type", type);
		// Tagged code so onDestroy can cancel it.
		VolleyRequest.RequestPost(this, Tools.getDomain("personal") + "sendsms", "code", build.getParms(),
				new VolleyInterFace<Result>(Result.class) {
					@Override
					public void onMyError(int status, String info) {
						UIManager.toggleDialog(loadingDialog);
						if (status == 131) {
							tv_get_verification_code.setText(getResources().getString(R.string.get_verification_code));
							tv_get_verification_code.setEnabled(true);
							ToastUtils.showToast(getApplicationContext(), "验证码未过期");
						} else if (status == 132) {
							ToastUtils.showToast(getApplicationContext(), "短信发送失败");
						} else if (status == 110) {
							tv_get_verification_code.setText(getResources().getString(R.string.get_verification_code));
							tv_get_verification_code.setEnabled(true);
						} else if (status == 160) {
							tv_get_verification_code.setText(getResources().getString(R.string.get_verification_code));
							tv_get_verification_code.setEnabled(true);
							if (info.length() > 0) {
								ToastUtils.showToast(info);
							}
						} else if (status == 101) {
							tv_get_verification_code.setText(getResources().getString(R.string.get_verification_code));
							tv_get_verification_code.setEnabled(true);
							ToastUtils.showToast(getApplicationContext(), "账号已被注册");
						} else if (status == 102) {
							tv_get_verification_code.setText(getResources().getString(R.string.get_verification_code));
							tv_get_verification_code.setEnabled(true);
							ToastUtils.showToast(getApplicationContext(), "账号不存在");
						} else {
							ToastUtils.showToast(getApplicationContext(), "获取数据错误");
						}
					}

					@Override
					public void onMySuccess(Result result) {
						UIManager.toggleDialog(loadingDialog);
						// One immediate message starts the countdown; each handled tick posts the
						// next, giving one tick per second.
						codeHandler.sendEmptyMessage(TO_ENABLED);
						ToastUtils.showToast("验证码发送成功");
					}
				});
	}

	/**
	 * Used as the what-code by handler; codeHandler ignores msg.what and posts 0 to itself.
	 */
	protected static final int TO_ENABLED = 0;

	/**
	 * Handles only TO_ENABLED, re-enabling the confirm button after a failed submit.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_ENABLED:
				tv_payment_sure.setEnabled(true);
				break;
			}
		};
	};

	/**
	 * Each message lowers count by one. While count stays above zero, the label shows the
	 * remaining seconds, the label and its container are disabled, and the next tick is posted a
	 * second later. At zero, the default label returns, both views are re-enabled, and count is
	 * reset to 60 for the next run.
	 */
	private Handler codeHandler = new Handler() {
		public void handleMessage(Message msg) {
			count--;
			if (count > 0) {
				tv_get_verification_code.setText("(" + count + "s)");
				tv_get_verification_code.setEnabled(false);
				ll_get_verification_code.setEnabled(false);
				codeHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				tv_get_verification_code.requestFocus();
				count = 60;
				tv_get_verification_code.setText(R.string.get_verification_code);
				tv_get_verification_code.setEnabled(true);
				ll_get_verification_code.setEnabled(true);
			}
		};
	};

	/**
	 * Cancels both tagged requests through closeRequest and clears pending handler messages, so no
	 * countdown tick or button re-enable runs after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeRequest("code", "setPaymentPassword");
		handler.removeCallbacksAndMessages(null);
		codeHandler.removeCallbacksAndMessages(null);
	}
}
