/*
 * Shows a phone-number plus SMS-code login form, requests SMS codes and submits the login. Clicks
 * and Enter key presses are routed through onClick and onKey. Both the get-code and login paths
 * validate the phone field first, then send a Volley POST built with HttpPrarmsUtils. A successful
 * code request starts codeHandler, which counts down once per second on the get-code button and
 * re-enables it at zero. A successful login saves the returned user data and the login time
 * through MyApplication, finishes LoginActivity and opens HomeActivity. Pending requests and
 * countdown messages are cancelled in onDestroyView.
 */
package com.obvavio.cdw.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.obvavio.cdw.activity.HomeActivity;
import com.obvavio.cdw.activity.LoginActivity;
import com.obvavio.cdw.activity.RegisterActivity;
import com.obvavio.cdw.bean.model.Result;
import com.obvavio.cdw.bean.result.LoginResult;
import com.obvavio.cdw.config.ActivityPageManager;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.fragment.bean.BaseFragment;
import com.obvavio.cdw.tools.EncryptUtils;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.UIManager;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;

/**
 * @describe 验证码登录
 */
@SuppressLint("ValidFragment")
public class VerificationCodeLoginFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {

    /**
     * The six views below are looked up in findView and wired up in initView.
     */
    private EditText et_verification_code_login_phone;// 手机号
    private ImageView iv_verification_code_login_fork;// 手机号清除
    private EditText et_verification_code_login_code;// 验证码
    private TextView tv_verification_code_get;// 获取验证码
    private TextView tv_verification_code_login;// 登录
    private TextView tv_verification_code_register;// 注册

    /**
     * Filled from the phone field by the click, login and key handlers just before use, so each
     * request reads the latest trimmed text.
     */
    private String phone; // 手机号
    private String code;

    private Dialog loadingDialog;

    /**
     * Seconds left in the resend countdown. codeHandler decrements it before each display, so the
     * button first shows "(59s)". It is reset to 60 when it reaches zero.
     */
    private int count = 60;
    /**
     * Sent unchanged as the "type" parameter of the SMS request.
     */
    private String type = "4";
    private Context context;

    /**
     * Keeps the given context in a field. A fragment constructor that takes arguments is what the
     * class-level ValidFragment lint suppression covers.
     */
    public VerificationCodeLoginFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_verification_code_login, container, false);
        // Created once per view and shown before a code request. Both request callbacks pass it to
        // UIManager.toggleDialog.
        loadingDialog = UIManager.getLoadingDialog(fa);

        findView(view);
        // Listeners are attached after findView, which must run first so that the view fields are
        // not null.
        initView();
        return view;
    }

    private void findView(View v) {
        et_verification_code_login_phone = (EditText) v.findViewById(R.id.et_verification_code_login_phone);
        iv_verification_code_login_fork = (ImageView) v.findViewById(R.id.iv_verification_code_login_fork);
        et_verification_code_login_code = (EditText) v.findViewById(R.id.et_verification_code_login_code);
        tv_verification_code_login = (TextView) v.findViewById(R.id.tv_verification_code_login);
        tv_verification_code_register = (TextView) v.findViewById(R.id.tv_verification_code_register);
        tv_verification_code_get = (TextView) v.findViewById(R.id.tv_verification_code_get);
    }

    private void initView() {
        tv_verification_code_login.setOnClickListener(this);
        tv_verification_code_register.setOnClickListener(this);
        tv_verification_code_get.setOnClickListener(this);
        iv_verification_code_login_fork.setOnClickListener(this);

        et_verification_code_login_phone.setOnKeyListener(this);
        et_verification_code_login_code.setOnKeyListener(this);
    }

    /**
     * No deferred loading is done; the form is ready as soon as the view is created.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_verification_code_login_fork:
                // Only the phone field is cleared; any code already typed stays.
                et_verification_code_login_phone.setText("");// 手机号清除
                break;
            case R.id.tv_verification_code_get:
                // 验证码获取
                phone = et_verification_code_login_phone.getText().toString().trim();// 手机号
                // Phone checks run in order: the empty field first, then the Tools.isMobile format
                // check. Each failure focuses the phone field and returns without a request.
                if (phone.length() <= 0) {
                    et_verification_code_login_phone.requestFocus();
                    ToastUtils.showToast(getResources().getString(R.string.input_phone_number2));
                    return;
                }
                if (!Tools.isMobile(phone)) {
                    et_verification_code_login_phone.requestFocus();
                    ToastUtils.showToast(getResources().getString(R.string.input_correct_phone));
                    return;
                }
                // The dialog and request happen only when Tools.isFastClick returns false, so a
                // quickly repeated tap sends nothing.
                if (!Tools.isFastClick()) {
                    loadingDialog.show();
                    getCode();
                }
                break;
            case R.id.tv_verification_code_login:
                // 登录
                login();
                break;
            case R.id.tv_verification_code_register:
                // 注册
                startActivity(RegisterActivity.class);
                break;
            default:
                break;
        }
    }

    private void login() {
        phone = et_verification_code_login_phone.getText().toString().trim();// 手机号
        code = et_verification_code_login_code.getText().toString().trim();// 验证码
        // Validation stops at the first failing rule: empty phone, invalid phone, empty code, then
        // a code shorter than six characters. For example, "12345" (length 5) is rejected while
        // "123456" passes, and longer codes are also accepted.
        if (phone.length() <= 0) {
            et_verification_code_login_phone.requestFocus();
            ToastUtils.showToast(getResources().getString(R.string.input_phone_number));
        } else if (!Tools.isMobile(phone)) {
            et_verification_code_login_phone.requestFocus();
            ToastUtils.showToast(getResources().getString(R.string.input_correct_phone));
        } else if (code.length() <= 0) {
            et_verification_code_login_code.requestFocus();
            // Cancels any toast already showing before the empty-code message appears.
            ToastUtils.cancelToast();
            ToastUtils.showToast(getResources().getString(R.string.input_verification_code));
        } else if (code.length() < 6) {
            et_verification_code_login_code.requestFocus();
            ToastUtils.showToast(getResources().getString(R.string.input_verification_code_propmt));
        } else {
            // Same repeated-tap guard as on the get-code button.
            if (!Tools.isFastClick()) {
                toGetLogin();
            }
        }
    }

    /**
     * 登录
     */
    private void toGetLogin() {
        HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
        build.addParam("mobile", phone);
        // The password is sent empty; the SMS code travels in the "yzm" parameter.
        build.addParam("password", "");
        build.addParam("yzm", code);
        // The "ua" value is the result of Tools.getPhoneImei passed through
        // EncryptUtils.encryptToSHA, not the raw value.
        build.addParam("ua", EncryptUtils.encryptToSHA(Tools.getPhoneImei(fa)));
        // The tag "login" is the same one that closeRequest cancels in onDestroyView.
        VolleyRequest.RequestPost(fa, Tools.getDomain("open") + "login", "login", build.getParms(),
                new VolleyInterFace<LoginResult>(LoginResult.class) {
                    @Override
                    public void onMySuccess(LoginResult result) {

                        // Clearing the flag makes onKey ignore further Enter presses once a login
                        // has succeeded.
                        isFirstGo = false;
                        // LoginActivity is finished through the page manager first. The user data
                        // and the current time in milliseconds, as a string, are saved before the
                        // home screen is started.
                        ActivityPageManager.getInstance().finishActivity(LoginActivity.class);
                        MyApplication.instance.saveLoginUserInfo(result.getData());
                        MyApplication.instance.saveCurrTime(System.currentTimeMillis() + "");// 记录登录时间
                        fa.finish();
                        startActivity(HomeActivity.class);
                    }

                    @Override
                    public void onMyError(int status, String info) {
                        // Setting the flag again lets Enter trigger a login after a failure.
                        isFirstGo = true;
                        // Known status codes get fixed messages. Any other status shows the
                        // server's info text as given.
                        if (status == 111) {
                            ToastUtils.showToast("短信验证码错误");
                        } else if (status == 500) {
                            ToastUtils.showToast("禁止注册，接口认证失败");
                        } else if (status == 102) {
                            ToastUtils.showToast("账号未注册");
                        } else if (status == 103) {
                            ToastUtils.showToast("密码错误");
                        } else if (status == 104) {
                            ToastUtils.showToast("密码错误，需图形验证码");
                        } else if (status == 110) {
                            ToastUtils.showToast("图形验证码错误");
                        } else if (status == 131) {
                            ToastUtils.showToast("验证码未过期");
                        } else if (status == 132) {
                            ToastUtils.showToast("发送短信失败");
                        } else {
                            ToastUtils.showToast(info);
                        }
                    }
                });
    }

    /**
     * 验证码
     */
    private void getCode() {
        HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
        build.addParam("mobile", phone);
        build.addParam("type", type);
        // Tagged "code" so that closeRequest in onDestroyView can cancel it.
        VolleyRequest.RequestPost(fa, Tools.getDomain("personal") + "sendsms", "code", build.getParms(),
                new VolleyInterFace<Result>(Result.class) {
                    @Override
                    public void onMySuccess(Result result) {
                        UIManager.toggleDialog(loadingDialog);
                        // One empty message starts the countdown; codeHandler then keeps
                        // rescheduling itself.
                        codeHandler.sendEmptyMessage(0);
                        ToastUtils.showToast("验证码发送成功");
                    }

                    @Override
                    public void onMyError(int status, String info) {
                        UIManager.toggleDialog(loadingDialog);
                        // For statuses 131, 110, 160, 101 and 102, the get-code button's text,
                        // border background and enabled state are restored. Status 132 and unknown
                        // statuses only show a toast.
                        if (status == 131) {
                            tv_verification_code_get.setText(getResources().getString(R.string.get_verification_code));
                            tv_verification_code_get.setBackgroundResource(R.drawable.to_consumption_border);
                            tv_verification_code_get.setEnabled(true);
                            ToastUtils.showToast("验证码未过期");
                        } else if (status == 132) {
                            ToastUtils.showToast("短信发送失败");
                        } else if (status == 110) {
                            tv_verification_code_get.setText(getResources().getString(R.string.get_verification_code));
                            tv_verification_code_get.setBackgroundResource(R.drawable.to_consumption_border);
                            tv_verification_code_get.setEnabled(true);
                        } else if (status == 160) {
                            tv_verification_code_get.setText(getResources().getString(R.string.get_verification_code));
                            tv_verification_code_get.setBackgroundResource(R.drawable.to_consumption_border);
                            tv_verification_code_get.setEnabled(true);
                            // The server text for status 160 is shown only when it is non-empty.
                            if (info.length() > 0) {
                                ToastUtils.showToast(info);
                            }
                        } else if (status == 101) {
                            tv_verification_code_get.setText(getResources().getString(R.string.get_verification_code));
                            tv_verification_code_get.setBackgroundResource(R.drawable.to_consumption_border);
                            tv_verification_code_get.setEnabled(true);
                            ToastUtils.showToast("账号已被注册");
                        } else if (status == 102) {
                            tv_verification_code_get.setText(getResources().getString(R.string.get_verification_code));
                            tv_verification_code_get.setBackgroundResource(R.drawable.to_consumption_border);
                            tv_verification_code_get.setEnabled(true);
                            ToastUtils.showToast("账号不存在");
                        } else {
                            ToastUtils.showToast("获取数据错误");
                        }
                    }
                });
    }

    // 验证码获取
    private Handler codeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Each message decrements first. Starting from 60, the button shows 59 down to 1, one
            // second apart, and the message that brings count to 0 restores the button.
            count--;
            if (count > 0) {
                tv_verification_code_get.setText("(" + count + "s)");
                tv_verification_code_get.setTextColor(fa.getResources().getColor(R.color.home_red_color));
                tv_verification_code_get.setBackgroundColor(fa.getResources().getColor(R.color.main_color));
                // The button stays disabled while counting, so no new code can be requested
                // mid-countdown.
                tv_verification_code_get.setEnabled(false);
                // The next tick is queued 1000 ms later. Removing pending messages ends the chain.
                codeHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                tv_verification_code_get.requestFocus();
                // Reset to 60 so that a later successful request starts a full countdown again.
                count = 60;
                tv_verification_code_get.setText(R.string.get_verification_code);
                tv_verification_code_get.setBackgroundResource(R.drawable.to_consumption_border);
                tv_verification_code_get.setEnabled(true);
            }

        };
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 停止请求
        closeRequest("code", "login");
        // Drops queued countdown ticks so none run after the view is destroyed.
        codeHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Gate for Enter-key login: true until a login succeeds, and set back to true after any login
     * error.
     */
    private boolean isFirstGo = true;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Any Enter key event on either field, while the gate is open, runs the same validation
        // and request as the login button.
        if (keyCode == KeyEvent.KEYCODE_ENTER && isFirstGo) {
            phone = et_verification_code_login_phone.getText().toString().trim();
            code = et_verification_code_login_code.getText().toString().trim();
            login();
        }
        // Returning false leaves the key event unconsumed, so the fields still get their default
        // Enter handling.
        return false;
    }
}
