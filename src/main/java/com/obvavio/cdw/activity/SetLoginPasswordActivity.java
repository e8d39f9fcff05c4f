/*
 * Sets the login password for the phone number stored under "mobile" in MyApplication.userInfoSp,
 * in two server steps. First, sendsms requests an SMS code; then setpassword submits the code with
 * the encrypted new password. Each step validates the fields locally, shows loadingDialog, and
 * dismisses it with UIManager.toggleDialog in both callbacks. The handler re-enables the confirm
 * button one second after a failed submission. codeHandler runs a countdown on the get-code button
 * once a code has been sent. onDestroy clears both handlers' queued messages.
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

/**点餐网--- 设置登录密码的界面*/
public class SetLoginPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	// 标题
	private TextView tv_top_common_title;
	// 返回键
	private ImageView iv_top_common_return;
	// 清空
	private ImageView iv_login_new_password_fork;
	// 确定
	private TextView tv_login_sure;
	// 登录手机号
	private EditText et_login_phone;
	// 登录验证码
	private EditText et_login_verification_code;
	// 新密码
	private EditText et_login_new_password;
	// 获取验证码
	private LinearLayout ll_get_verification_code;
	// 获取验证码
	private TextView tv_get_verification_code;

	// 登录手机号
	private String phone;
	// 登录验证码
	private String code;
	// 登录新的密码
	private String pwd;

	// 使能
	protected static final int TO_ENABLED = 0;
	// 延时处理
	private Handler handler = new Handler() {
		// Only TO_ENABLED is acted on; onMyError of the submission posts it with a 1000 ms delay.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_ENABLED:
				// 使能按钮
				tv_login_sure.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};
	// 加载OK
	private Dialog loadingDialog;

	// 设置计数为60s
	private int count = 60;

	/**
	 * Sent unchanged as the type parameter of the sendsms request.
	 */
	private String type = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_password);

		// The dialog is created before the click listeners are set, because the get-code and
		// confirm paths call show() on it.
		loadingDialog = UIManager.getLoadingDialog(SetLoginPasswordActivity.this);

		findView();

		initView();
	}

	private void findView() {
		// 标题
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		// 返回键
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		// 清空
		iv_login_new_password_fork = (ImageView) findViewById(R.id.iv_login_new_password_fork);
		// 确定
		tv_login_sure = (TextView) findViewById(R.id.tv_login_sure);
		// 登录手机号
		et_login_phone = (EditText) findViewById(R.id.et_login_phone);
		// 登录验证码
		et_login_verification_code = (EditText) findViewById(R.id.et_login_verification_code);
		// 新的密码
		et_login_new_password = (EditText) findViewById(R.id.et_login_new_password);
		// 获取验证码
		ll_get_verification_code = (LinearLayout) findViewById(R.id.ll_get_verification_code);
		// 获取验证码内容
		tv_get_verification_code = (TextView) findViewById(R.id.tv_get_verification_code);

		// 返回键
		iv_top_common_return.setVisibility(View.VISIBLE);
		// 标题
		tv_top_common_title.setText(R.string.cdw_login_password);
		// 号码
		et_login_phone.setText(MyApplication.userInfoSp.getString("mobile", ""));
		// 不可编辑
		et_login_phone.setEnabled(false);
	}

	private void initView() {
		// 返回键
		iv_top_common_return.setOnClickListener(SetLoginPasswordActivity.this);
		// 获取验证码
		ll_get_verification_code.setOnClickListener(SetLoginPasswordActivity.this);
		// 确定
		tv_login_sure.setOnClickListener(SetLoginPasswordActivity.this);
		// 清空
		iv_login_new_password_fork.setOnClickListener(SetLoginPasswordActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			// 关闭此界面
			finish();
			break;
		case R.id.ll_get_verification_code:
			// 获取服务验证码
			phone = et_login_phone.getText().toString().trim();
			// Empty and badly formed numbers are rejected before any request; the field is focused
			// and a toast explains why.
			if (phone.length() <= 0) {
				et_login_phone.requestFocus();
				ToastUtils.showToast(getResources().getString(R.string.input_phone_number2));
			} else if (!Tools.isMobile(phone)) {
				et_login_phone.requestFocus();
				ToastUtils.showToast(getResources().getString(R.string.input_correct_phone));
			} else {
				// When Tools.isFastClick returns true the tap is ignored, so no second code
				// request is sent.
				if (!Tools.isFastClick()) {
					// 加载OK
					loadingDialog.show();
					// 获取服务器验证码
					getCode();
				}
			}
			break;
		case R.id.iv_login_new_password_fork:
			// The fork icon clears only the new-password field.
			et_login_new_password.setText("");
			break;
		case R.id.tv_login_sure:
			// 设置登录密码
			setLoginPassword();
			break;

		}

	}

	/*===============================获取网络数据===============================*/

	private void setLoginPassword() {
		phone = et_login_phone.getText().toString().trim();
		code = et_login_verification_code.getText().toString().trim();
		pwd = et_login_new_password.getText().toString().trim();
		// Checks run in order (phone, code, password present, password length), and only the first
		// failing check shows its toast.
		if (phone.length() <= 0) {
			et_login_phone.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_phone_number2));
		} else if (!Tools.isMobile(phone)) {
			et_login_phone.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_correct_phone));
		} else if (code.length() <= 0) {
			et_login_verification_code.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_verification_code));
		} else if (pwd.length() <= 0) {
			et_login_new_password.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_password_hint));
		} else if (pwd.length() < 6 | pwd.length() > 16) {
			et_login_new_password.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_password16));
		} else {
			// 加载ok
			loadingDialog.show();
			toSetLoginPassword();
		}
	}

	/**
	 * Disabling the button stops repeated submissions. It is re-enabled only by the delayed
	 * TO_ENABLED message after an error; on success the screen closes instead.
	 */
	private void toSetLoginPassword() {
		// 不使能按钮
		tv_login_sure.setEnabled(false);

		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();

		build.addParam("mobile", phone);
		// The password is RC4-encrypted with a constant key through EncryptUtils and then
		// Base64-encoded before sending; paypassword goes out empty.
		build.addParam("password", EncryptUtils.encryptToBase64(EncryptUtils.encryptRC4Byte(pwd,
						"RC4_KEY_PLACEHOLDER")));
		build.addParam("paypassword", "");
		build.addParam("verify", code);

		VolleyRequest.RequestPost(this, Tools.getDomain("personal") + "setpassword", "setLoginPassword",
						build.getParms(), new VolleyInterFace<Result>(Result.class) {

							@Override
							public void onMySuccess(Result result) {
								// 取消加载OK
								UIManager.toggleDialog(loadingDialog);
								// 设置成功后关闭界面
								ToastUtils.showToast("设置成功");
								// Closing after success also leaves no enabled button to resubmit
								// with.
								finish();
							}

							@Override
							public void onMyError(int status, String info) {
								// 延时后，使能
								handler.sendEmptyMessageDelayed(TO_ENABLED,
												1000);
								// 取消加载OK
								UIManager.toggleDialog(loadingDialog);
								// Known status codes show fixed messages (101 already registered,
								// 111 wrong SMS code, 151 registration failed, 102 not registered,
								// 150 setting failed); any other status shows the server's info
								// text.
								if (status == 101) {
									ToastUtils.showToast(
											SetLoginPasswordActivity.this
													.getApplicationContext(),
											"账号已注册");
								} else if (status == 111) {
									ToastUtils.showToast(
											SetLoginPasswordActivity.this
													.getApplicationContext(),
											"短信验证码错误");
								} else if (status == 151) {
									ToastUtils.showToast(
											SetLoginPasswordActivity.this
													.getApplicationContext(),
											"注册失败");
								} else if (status == 102) {
									ToastUtils.showToast(
											SetLoginPasswordActivity.this
													.getApplicationContext(),
											"账号未注册");
								} else if (status == 150) {
									ToastUtils.showToast(
											SetLoginPasswordActivity.this
													.getApplicationContext(),
											"设置失败");
								} else {
									ToastUtils.showToast(info);
								}
							}
						});

	}

	/**
	 * Uses the phone field that onClick filled and validated just before the call.
	 */
	private void getCode() {

		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("mobile", phone);
		build.addParam("type", type);

		VolleyRequest.RequestPost(this, Tools.getDomain("personal") + "sendsms", "code",
						build.getParms(), new VolleyInterFace<Result>(Result.class) {

							@Override
							public void onMyError(int status, String info) {
								// 取消加载OK
								UIManager.toggleDialog(loadingDialog);

								// Statuses 131, 110, 160, 101 and 102 restore the get-code label
								// and enable its text view. Status 132 and unknown statuses only
								// show a toast.
								if (status == 131) {// 未过期
									// 改变提示
									tv_get_verification_code
													.setText(getResources()
																	.getString(
																					R.string.get_verification_code));
									// 按钮可用
									tv_get_verification_code.setEnabled(true);
									ToastUtils.showToast(
											SetLoginPasswordActivity.this
													.getApplicationContext(),
											"验证码未过期");
								} else if (status == 132) {
									ToastUtils.showToast(
											SetLoginPasswordActivity.this
													.getApplicationContext(),
											"短信发送失败");
								} else if (status == 110) {
									// 改变提示
									tv_get_verification_code
													.setText(getResources()
																	.getString(
																					R.string.get_verification_code));
									// 按钮可用
									tv_get_verification_code.setEnabled(true);
								} else if (status == 160) {
									// 改变提示
									tv_get_verification_code
													.setText(getResources()
																	.getString(
																					R.string.get_verification_code));
									// 按钮可用
									tv_get_verification_code.setEnabled(true);
									// For status 160 the server's text is shown only when it is
									// non-empty.
									if (info.length() > 0) {
										ToastUtils.showToast(info);
									}
								} else if (status == 101) {
									// 改变提示
									tv_get_verification_code
													.setText(getResources()
																	.getString(
																					R.string.get_verification_code));
									// 按钮可用
									tv_get_verification_code.setEnabled(true);
									ToastUtils.showToast(
											SetLoginPasswordActivity.this
													.getApplicationContext(),
											"账号已被注册");
								} else if (status == 102) {
									// 改变提示
									tv_get_verification_code
													.setText(getResources()
																	.getString(
																					R.string.get_verification_code));
									// 按钮可用
									tv_get_verification_code.setEnabled(true);
									ToastUtils.showToast(
											SetLoginPasswordActivity.this
													.getApplicationContext(),
											"账号不存在");
								} else {
									ToastUtils.showToast(
											SetLoginPasswordActivity.this
													.getApplicationContext(),
											"获取数据错误");
								}
							}

							@Override
							public void onMySuccess(Result result) {
								// 取消加载OK
								UIManager.toggleDialog(loadingDialog);

								// Starts the countdown; the first message takes count from 60 to
								// 59.
								codeHandler.sendEmptyMessage(0);
								ToastUtils.showToast("验证码发送成功");
							}
						});

	}

	// 验证码倒计时，每秒刷新一次
	private Handler codeHandler = new Handler() {
		// Each message lowers count by one. While count stays above zero it shows "(59s)", "(58s)"
		// and so on, keeps both get-code views disabled and queues the next tick 1000 ms later.
		// When count reaches zero the label and views are restored and count goes back to 60, so
		// the wait lasts about 59 seconds.
		public void handleMessage(android.os.Message msg) {
			count--;
			if (count > 0) {
				tv_get_verification_code.setText("(" + count + "s" + ")");
				tv_get_verification_code.setEnabled(false);
				ll_get_verification_code.setEnabled(false);
				codeHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				tv_get_verification_code.requestFocus();
				count = 60;
				tv_get_verification_code
								.setText(R.string.get_verification_code);
				tv_get_verification_code.setEnabled(true);
				ll_get_verification_code.setEnabled(true);
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages stops the countdown and the re-enable tick from touching views
		// after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		codeHandler.removeCallbacksAndMessages(null);
	}
}
