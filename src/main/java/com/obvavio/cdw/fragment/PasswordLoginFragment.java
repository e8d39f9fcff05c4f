/*
 * Password login screen: it checks the phone and password fields, posts them to the server's
 * "open" login endpoint and, on success, stores the returned user info and opens the home screen.
 * Taps arrive through onClick and the Enter key through onKey; both end in login(), which
 * validates before calling toGetLogin(). The login button is disabled while a request is pending,
 * and the handler turns it back on after a failed one. isFirstGo keeps the Enter key from starting
 * another login once a login has succeeded.
 */
package com.obvavio.cdw.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.ForgetPasswordActivity;
import com.obvavio.cdw.activity.HomeActivity;
import com.obvavio.cdw.activity.RegisterActivity;
import com.obvavio.cdw.bean.result.LoginResult;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.fragment.bean.BaseFragment;
import com.obvavio.cdw.tools.EncryptUtils;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;

/**
 * 密码登录Fragment
 */
@SuppressLint("ValidFragment")
public class PasswordLoginFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {
	/**
	 * Message code for the handler: when it is delivered, the login button is enabled again.
	 */
	protected static final int TO_ENABLED = 0;
	private Context context;
	private EditText et_password_login_account;
	private EditText et_password_login_password;
	private TextView tv_password_login;
	private TextView tv_password_register;
	private TextView tv_password_forget_password;
	private String phone;
	private String pwd;

	/**
	 * Cleared when a login succeeds and set again when it fails. onKey only logs in while it is
	 * true, so Enter is ignored after a successful login.
	 */
	private boolean isFirstGo = true;

	private ImageView iv_password_login_account_fork;
	private ImageView iv_password_login_password_fork;

	/**
	 * Runs on the thread that creates the fragment. onMyError uses it to re-enable the button one
	 * second after a failed request rather than at once.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_ENABLED:
				tv_password_login.setEnabled(true);
				break;
			}
		}
	};

	public PasswordLoginFragment(Context context) {
		this.context = context;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_fragment_password_login, container, false);
		findView(view);
		initView();
		return view;
	}

	private void findView(View v) {
		et_password_login_account = (EditText) v.findViewById(R.id.et_password_login_account);
		et_password_login_password = (EditText) v.findViewById(R.id.et_password_login_password);
		tv_password_login = (TextView) v.findViewById(R.id.tv_password_login);
		tv_password_register = (TextView) v.findViewById(R.id.tv_password_register);
		tv_password_forget_password = (TextView) v.findViewById(R.id.tv_password_forget_password);
		iv_password_login_account_fork = (ImageView) v.findViewById(R.id.iv_password_login_account_fork);
		iv_password_login_password_fork = (ImageView) v.findViewById(R.id.iv_password_login_password_fork);
	}

	private void initView() {
		tv_password_login.setOnClickListener(this);
		tv_password_register.setOnClickListener(this);
		tv_password_forget_password.setOnClickListener(this);
		iv_password_login_account_fork.setOnClickListener(this);
		iv_password_login_password_fork.setOnClickListener(this);

		et_password_login_account.setOnKeyListener(this);
		et_password_login_password.setOnKeyListener(this);
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_password_login_account_fork:
			et_password_login_account.setText("");
			break;
		case R.id.iv_password_login_password_fork:
			et_password_login_password.setText("");
			break;
		case R.id.tv_password_login:
			login();
			break;
		case R.id.tv_password_register:
			RegisterActivity.create(fa);
			break;
		case R.id.tv_password_forget_password:
			startActivity(ForgetPasswordActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in this order and stop at the first failure, each moving focus to the field at
	 * fault: empty phone, phone rejected by Tools.isMobile, empty password, then password length.
	 * Both fields are trimmed first, so input made only of spaces counts as empty.
	 */
	private void login() {
		phone = et_password_login_account.getText().toString().trim();
		pwd = et_password_login_password.getText().toString().trim();
		if (phone.length() <= 0) {
			et_password_login_account.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_phone_number));
		} else if (!Tools.isMobile(phone)) {
			et_password_login_account.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_correct_phone));
		}else if (pwd.length() <= 0) {
			et_password_login_password.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_password));
		} else {
			// Accepted lengths are 6 to 16 inclusive. A 5-character password warns, and 6 or 16
			// characters go on to toGetLogin().
			boolean warn = (pwd.length() < 6) | (pwd.length() > 16);
			if (warn) {
				et_password_login_password.requestFocus();
				ToastUtils.showToast(getResources().getString(R.string.input_password16));
			} else {
				toGetLogin();
			}
		}

	}

	/**
	 * Disables the button first so repeated taps can't send another request. Only the error
	 * callback schedules it to be enabled again; on success the activity is finished.
	 */
	private void toGetLogin() {
		tv_password_login.setEnabled(false);
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("mobile", phone);
		// The password is RC4-encrypted with a fixed key and the resulting bytes are
		// Base64-encoded, so the plain text never goes into the request parameters.
		build.addParam("password",
				EncryptUtils.encryptToBase64(EncryptUtils.encryptRC4Byte(pwd, "RC4_KEY_PLACEHOLDER")));
		build.addParam("yzm", "");
		// The device IMEI is sent as a SHA hash, not as the raw value.
		build.addParam("ua", EncryptUtils.encryptToSHA(Tools.getPhoneImei(fa)));
		VolleyRequest.RequestPost(fa, Tools.getDomain("open") + "login", "login", build.getParms(),
				new VolleyInterFace<LoginResult>(LoginResult.class) {

					@Override
					public void onMySuccess(LoginResult result) {
						// Saves the user data and the current time, finishes the host activity and
						// then starts the home screen.
						isFirstGo = false;
						MyApplication.instance.saveLoginUserInfo(result.getData());
						MyApplication.instance.saveCurrTime(String.valueOf(System.currentTimeMillis()));
						fa.finish();
						startActivity(HomeActivity.class);
					}

					@Override
					public void onMyError(int state, String info) {
						// Turns the button back on one second later and allows Enter to log in
						// again.
						handler.sendEmptyMessageDelayed(TO_ENABLED, 1000);
						isFirstGo = true;
						// Known server state codes each get a fixed message. Any other code shows
						// the info text the server returned.
						if (state == 111) {
							ToastUtils.showToast("短信验证码错误");
						} else if (state == 500) {
							ToastUtils.showToast("禁止注册，接口认证失败");
						} else if (state == 102) {
							ToastUtils.showToast("账号未注册");
						} else if (state == 103) {
							ToastUtils.showToast("密码错误");
						} else if (state == 104) {
							ToastUtils.showToast("密码错误，需图形验证码");
						} else if (state == 110) {
							ToastUtils.showToast("图形验证码错误");
						} else if (state == 131) {
							ToastUtils.showToast("验证码未过期");
						} else if (state == 132) {
							ToastUtils.showToast("发送短信失败");
						} else {
							ToastUtils.showToast(info);
						}
					}
				});
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on ACTION_DOWN, so a single Enter press, which also sends an ACTION_UP event,
		// starts at most one login.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isFirstGo) {
				phone = et_password_login_account.getText().toString().trim();
				pwd = et_password_login_password.getText().toString().trim();
				login();
			}
		}
		// Returning false leaves the key event unconsumed, so the EditText still handles it
		// normally.
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Uses the same "login" tag passed to RequestPost, so a request still in flight is closed
		// along with the view.
		closeRequest("login");
	}

}
