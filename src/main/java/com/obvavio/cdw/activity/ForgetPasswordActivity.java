/*
 * Resets an account password with a phone number, an SMS verification code and a new password.
 * Tapping the code button checks the phone number and calls getCode, which posts to the sendsms
 * endpoint; on success it starts a countdown through codeHandler that keeps the button disabled.
 * The confirm button, or Enter in any field, runs forgetPassword. That method validates all three
 * inputs before toForgetPassword posts the encrypted password to forgetPwd. Both requests are
 * tagged, so onDestroy can cancel them and clear both handlers.
 */
package com.obvavio.cdw.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.bean.model.Result;
import com.obvavio.cdw.tools.EncryptUtils;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.UIManager;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {
	private TextView tv_top_common_title, tv_forget_sure, tv_get_verification_code;
	private ImageView iv_top_common_return, iv_forget_phone_fork,
			iv_forget_new_password_fork;
	private LinearLayout ll_get_verification_code;
	private EditText et_forget_phone, et_forget_verification_code,
			et_forget_new_password;
	private Dialog loadingDialog;
	/**
	 * Countdown start value in seconds; codeHandler decrements it and puts it back to 60 when it
	 * runs out.
	 */
	private int count = 60;

	private String phone, code, pwd;
	/**
	 * Sent unchanged as the type parameter of the sendsms request.
	 */
	private String type="3";
	/**
	 * Set to false once the reset succeeds and back to true on error; onKey submits only while it
	 * is true.
	 */
	private boolean isFirstGo=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_forget_password);		
		loadingDialog = UIManager.getLoadingDialog(ForgetPasswordActivity.this);
		findView();
		initView();		
	}

	/**
	 * 初始化view
	 */
	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_forget_sure = (TextView) findViewById(R.id.tv_forget_sure);
		et_forget_phone = (EditText) findViewById(R.id.et_forget_phone);
		iv_forget_phone_fork = (ImageView) findViewById(R.id.iv_forget_phone_fork);
		iv_forget_new_password_fork = (ImageView) findViewById(R.id.iv_forget_new_password_fork);
		et_forget_verification_code = (EditText) findViewById(R.id.et_forget_verification_code);
		et_forget_new_password = (EditText) findViewById(R.id.et_forget_new_password);
		ll_get_verification_code = (LinearLayout) findViewById(R.id.ll_get_verification_code);
		tv_get_verification_code = (TextView) findViewById(R.id.tv_get_verification_code);

		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.cdw_forget_password);

	}

	/**
	 * 事件监听
	 */
	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		ll_get_verification_code.setOnClickListener(this);
		tv_forget_sure.setOnClickListener(this);

		iv_forget_phone_fork.setOnClickListener(this);
		iv_forget_new_password_fork.setOnClickListener(this);

		et_forget_phone.setOnKeyListener(this);
		et_forget_verification_code.setOnKeyListener(this);
		et_forget_new_password.setOnKeyListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
		case R.id.tv_forget_sure:
			forgetPassword();
			break;
		case R.id.ll_get_verification_code:
			// The phone number is checked in order: empty first, then format, then fast-click.
			// Each failed check focuses the field and shows its own toast.
			phone = et_forget_phone.getText().toString().trim();
			if (phone.length() <= 0) {
				et_forget_phone.requestFocus();
				ToastUtils.showToast(getResources().getString(
						R.string.input_phone_number2));
			} else if (!Tools.isMobile(phone)) {
				et_forget_phone.requestFocus();
				ToastUtils.showToast(getResources().getString(
						R.string.input_correct_phone));

			} else if (!Tools.isFastClick()) {
				loadingDialog.show();
				getCode();//获取验证码

			}			
			break;
		case R.id.iv_forget_phone_fork:
			et_forget_phone.setText("");
			break;
		case R.id.iv_forget_new_password_fork:
			et_forget_new_password.setText("");
			break;
		}
	}

	/**
	 * 忘记密码
	 */
	private void forgetPassword() {
		phone = et_forget_phone.getText().toString().trim();
		code = et_forget_verification_code.getText().toString().trim();
		pwd = et_forget_new_password.getText().toString().trim();
		// Checks run in field order and stop at the first failure, so only one toast appears per
		// attempt.
		if(phone.length()<=0){
			et_forget_phone.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_phone_number2));
		}
		else if(!Tools.isMobile(phone)){
			et_forget_phone.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_correct_phone));
		}
		else if(code.length()<=0){
			et_forget_verification_code.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_verification_code));
		}
		else if(pwd.length()<=0){
			et_forget_new_password.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_password_hint));
		}
		else if(pwd.length()<6|pwd.length()>16 ){
			et_forget_new_password.requestFocus();
			ToastUtils.showToast(getResources().getString(R.string.input_password16));
		}//验证密码长度
		
		else if(!Tools.isFastClick()){
			loadingDialog.show();
			toForgetPassword();			
		}
	}
	
	/**
	 * Message code that tells handler to enable the confirm button again.
	 */
	protected static final int TO_ENABLED = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_ENABLED:
				tv_forget_sure.setEnabled(true);
				
				break;

			}
		}
	};

	private void toForgetPassword() {
		// The button is disabled before the request is sent and re-enabled only from the error
		// path. On success the activity finishes instead.
		tv_forget_sure.setEnabled(false);
		HttpPrarmsUtils.Build build=HttpPrarmsUtils.create();
		build.addParam("mobile", phone);	
		// The new password is RC4-encrypted with a fixed key string, then Base64-encoded before it
		// is added as newpwd.
		build.addParam("newpwd", EncryptUtils.encryptToBase64(EncryptUtils.encryptRC4Byte(pwd, "RC4_KEY_PLACEHOLDER")));
		build.addParam("yzm", code);
		
		// The "forget" tag is what closeRequest uses in onDestroy to cancel this request.
		VolleyRequest.RequestPost(ForgetPasswordActivity.this, Tools.getDomain("personal")+"forgetPwd", "forget", build.getParms(), new VolleyInterFace<Result>(Result.class) {
			
			@Override
			public void onMySuccess(Result result) {
				
				// Passes the loading dialog opened in forgetPassword to UIManager.toggleDialog,
				// then closes the screen.
				UIManager.toggleDialog(loadingDialog);		
				isFirstGo=false;
				ToastUtils.showToast("修改成功");
				finish();
			}
			
			@Override
			public void onMyError(int code, String msg) {
				
				// Re-enables the confirm button one second after the failure arrives.
				handler.sendEmptyMessageDelayed(TO_ENABLED, 1000);
				UIManager.toggleDialog(loadingDialog);
				isFirstGo=true;
				// A few known codes each map to a fixed message; any other code shows the msg
				// string returned with the error.
				if (code == 101) {
					ToastUtils.showToast(getApplicationContext(), "账号已注册");
					
				} else if (code == 111) {
					ToastUtils.showToast(getApplicationContext(), "短信验证码错误");
					
				} else if (code == 151) {
					ToastUtils.showToast(getApplicationContext(), "注册失败");
				}else if (code == 102) {
					ToastUtils.showToast(getApplicationContext(), "账号未注册");
					
				} else if (code == 150) {
					ToastUtils.showToast(getApplicationContext(), "修改失败");
				} else {
					
					ToastUtils.showToast(msg);
				}
			}
		});
	}
	// 验证码倒计时,每秒刷新一次
	private Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Each message lowers count first, so the first tick shows (59s). About one second
			// later it posts the next message until count reaches 0, when the label, both views
			// and count = 60 are restored.
			count--;
			if (count > 0) {
				tv_get_verification_code.setText("(" + count+"s)");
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
		}
	};
	/**
	 * 获取验证码
	 */
	private void getCode() {
		HttpPrarmsUtils.Build build=HttpPrarmsUtils.create();
		build.addParam("mobile", phone);
		build.addParam("type", type);
		VolleyRequest.RequestPost(ForgetPasswordActivity.this, Tools.getDomain("personal")+"sendsms", "code", build.getParms(), new VolleyInterFace<Result>(Result.class) {
				
				@Override
				public void onMySuccess(Result result) {
					
					UIManager.toggleDialog(loadingDialog);
					// Starts the countdown only once the code has been sent; on failure the button
					// is never locked.
					codeHandler.sendEmptyMessage(0);
					ToastUtils.showToast("验证码发送成功");
				}
				
				@Override
				public void onMyError(int code, String msg) {
					UIManager.toggleDialog(loadingDialog);
					// Codes 131, 110, 160, 101 and 102 put back the button label and enable it.
					// Code 132 and any unlisted code only show a toast.
					if (code == 131) {
						tv_get_verification_code.setText(getResources().getString(R.string.get_verification_code));
						tv_get_verification_code.setEnabled(true);
						ToastUtils.showToast(getApplicationContext(), "验证码未过期");
						
					} else if (code == 132) {
						ToastUtils.showToast(getApplicationContext(), "短信发送失败");
					
					}else if (code == 110) {
						tv_get_verification_code.setText(getResources().getString(R.string.get_verification_code));
						tv_get_verification_code.setEnabled(true);
						
					} else if (code == 160) {							
						tv_get_verification_code.setText(getResources().getString(R.string.get_verification_code));
						tv_get_verification_code.setEnabled(true);
						// Code 160 shows the returned msg only when it is not empty.
						if(msg.length()>0){
							ToastUtils.showToast(msg);						}
						
					}else if (code == 101) {
						tv_get_verification_code.setText(getResources().getString(R.string.get_verification_code));
						tv_get_verification_code.setEnabled(true);
						ToastUtils.showToast(getApplicationContext(), "账号已被注册");
					
					}else if (code == 102) {
						tv_get_verification_code.setText(getResources().getString(R.string.get_verification_code));
						tv_get_verification_code.setEnabled(true);
						ToastUtils.showToast(getApplicationContext(), "账号不存在");
						
					}else{
						ToastUtils.showToast(getApplicationContext(), "获取数据错误");
					}
					
				}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tags match the ones passed to RequestPost, so answers arriving after destroy are
		// dropped. Clearing both handlers stops pending countdown ticks and re-enable messages
		// from touching views of the finished activity.
		closeRequest("code", "forget") ;
		handler.removeCallbacksAndMessages(null);
		codeHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		 // Enter in any of the three fields reads the inputs and runs the same validation as the
		 // confirm button.
		 if (keyCode == KeyEvent.KEYCODE_ENTER  ){
			 if(isFirstGo){
				 phone = et_forget_phone.getText().toString().trim();
					code = et_forget_verification_code.getText().toString().trim();
					pwd = et_forget_new_password.getText().toString().trim();
					forgetPassword();
			 }			
		 }
		// Returning false lets the EditText go on handling the key itself.
		return false;
	}
}
