/*
 * Drives the phone-number registration screen: the user requests an SMS code, then enters the code
 * and a password, and a successful registration is followed by an automatic login and a switch to
 * HomeActivity. Clicks and the Enter key lead to getCode or to register, which checks the input
 * and calls toRegister. After a successful register response, handler waits one second and then
 * calls toGetLogin. The fields phone, code and pwd are shared between these steps, so the login
 * sends whatever they last held. codeHandler runs the resend countdown, and onDestroy cancels the
 * tagged requests and any pending messages.
 */
package com.obvavio.cdw.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.obvavio.cdw.bean.result.LoginResult;
import com.obvavio.cdw.config.ActivityPageManager;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.tools.EncryptUtils;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.UIManager;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {

    /**
     * Read from the "backType" intent extra in onCreate; when the extra is absent it is 0.
     */
    private int backType;
    /**
     * Read from the "backClass" intent extra; it is null when the extra is absent, as with
     * create(Context).
     */
    private String clsName;

    private ImageView iv_top_common_return, iv_register_phone_fork,
            iv_register_new_password_fork;
    private TextView tv_top_common_title, tv_register_sure,
            tv_get_verification_code;

    private LinearLayout ll_get_verification_code;
    private EditText et_register_phone, et_register_verification_code,
            et_register_new_password;

    /**
     * The most recently read input values. getCode, register and onKey overwrite them, and
     * toRegister and toGetLogin read them later, after the network round trip.
     */
    private String phone, code, pwd;
    /**
     * Seconds left in the resend countdown. codeHandler decrements it before showing it, so the
     * first label shows 59, and it is reset to 60 once it reaches 0.
     */
    private int count = 60;
    /**
     * Sent as the "type" parameter of the sendsms request.
     */
    private String type = "1"; // 验证码类型
    /**
     * Controls whether Enter in an input field may submit. It becomes false after a successful
     * register or login, and true again after either request fails.
     */
    private boolean isFirstGo = true; // 防止快速点击多次提交拦截处理

    private Dialog loadingDialog;// 加载弹框

    /**
     * The what values handled by handler. Both are posted with a one-second delay from the
     * register callbacks.
     */
    protected static final int TO_LOGIN = 0; // 前往登录
    protected static final int TO_FIRST_LOGIN = 1; // 恢复注册按钮

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Registration succeeded, so toGetLogin starts the automatic login. The register
                // button becomes enabled again at the same moment.
                case TO_LOGIN:
                    toGetLogin();
                    tv_register_sure.setEnabled(true);
                    break;
                // Registration failed, so only the register button is enabled again. toRegister
                // disabled it.
                case TO_FIRST_LOGIN:
                    tv_register_sure.setEnabled(true);
                    break;
                default:
                    break;
            }
        }

        ;

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // If the extra is missing, getIntExtra returns 0.
        backType = getIntent().getIntExtra("backType", 0); // 跳转来源处理
        clsName = getIntent().getStringExtra("backClass");

        // One dialog instance is shared by getCode and toRegister. Each shows it and hides it
        // again in both success and error callbacks through UIManager.toggleDialog.
        loadingDialog = UIManager.getLoadingDialog(this);
        findView();
        initView();
    }

    /**
     * 初始化View
     */
    private void findView() {
        tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
        iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
        tv_register_sure = (TextView) findViewById(R.id.tv_register_sure);
        et_register_phone = (EditText) findViewById(R.id.et_register_phone);
        et_register_verification_code = (EditText) findViewById(R.id.et_register_verification_code);
        et_register_new_password = (EditText) findViewById(R.id.et_register_new_password);
        ll_get_verification_code = (LinearLayout) findViewById(R.id.ll_get_verification_code);
        tv_get_verification_code = (TextView) findViewById(R.id.tv_get_verification_code);

        iv_register_phone_fork = (ImageView) findViewById(R.id.iv_register_phone_fork);
        iv_register_new_password_fork = (ImageView) findViewById(R.id.iv_register_new_password_fork);

        // The return arrow is made visible here, and clicking it finishes the activity.
        iv_top_common_return.setVisibility(View.VISIBLE);
        tv_top_common_title.setText(R.string.cdw_register);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The activity is the single click listener for all five views and dispatches on the view
        // id in onClick.
        iv_top_common_return.setOnClickListener(this);
        ll_get_verification_code.setOnClickListener(this);
        tv_register_sure.setOnClickListener(this);
        iv_register_phone_fork.setOnClickListener(this);
        iv_register_new_password_fork.setOnClickListener(this);

        // A key listener on each of the three fields lets Enter submit from any of them. See
        // onKey.
        et_register_phone.setOnKeyListener(this);
        et_register_verification_code.setOnKeyListener(this);
        et_register_new_password.setOnKeyListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_common_return: // 返回上页
                finish();
                break;
            case R.id.iv_register_phone_fork: // 清空手机号
                et_register_phone.setText("");
                break;
            case R.id.iv_register_new_password_fork: // 清空密码
                et_register_new_password.setText("");
                break;
            case R.id.ll_get_verification_code: // 获取验证码
                // The code request checks only the phone number. It must be non-empty after
                // trimming and must pass Tools.isMobile, and each failure focuses the field and
                // shows a toast.
                phone = et_register_phone.getText().toString().trim();
                if (phone.length() <= 0) {
                    et_register_phone.requestFocus();
                    ToastUtils.showToast(getResources().getString(
                            R.string.input_phone_number2));
                    return;
                }

                if (!Tools.isMobile(phone)) {
                    et_register_phone.requestFocus();
                    ToastUtils.showToast(getResources().getString(
                            R.string.input_correct_phone));
                    return;
                }

                // The dialog is shown and the SMS request sent only when Tools.isFastClick returns
                // false, so a rapid second tap sends nothing.
                if (!Tools.isFastClick()) {
                    loadingDialog.show();
                    getCode();// 发送短信请求
                }

                break;
            case R.id.tv_register_sure: // 立即注册
                register();
                break;
            default:
                break;
        }
    }

    /**
     * 用户注册
     */
    private void register() {
        // The fields are read again here, because register can be reached from a click as well as
        // from onKey. The checks run in the order phone, code, password, and the first failure
        // stops with a toast and focus on that field.
        phone = et_register_phone.getText().toString().trim();
        code = et_register_verification_code.getText().toString().trim();
        pwd = et_register_new_password.getText().toString().trim();

        if (phone.length() <= 0) {
            et_register_phone.requestFocus();
            ToastUtils.showToast(getResources().getString(
                    R.string.input_phone_number2));
            return;
        }

        if (!Tools.isMobile(phone)) {
            et_register_phone.requestFocus();
            ToastUtils.showToast(getResources().getString(
                    R.string.input_correct_phone));
            return;
        }

        if (code.length() <= 0) {
            et_register_verification_code.requestFocus();
            ToastUtils.showToast(getResources().getString(
                    R.string.input_verification_code));
            return;
        }

        if (pwd.length() <= 0) {
            et_register_new_password.requestFocus();
            ToastUtils.showToast(getResources().getString(
                    R.string.input_password_hint));
            return;
        }

        // Only lengths 6 to 16 inclusive pass. For example, a 5-character password is rejected and
        // a 16-character one goes through. The non-short-circuit | gives the same result as ||
        // here.
        if (pwd.length() < 6 | pwd.length() > 16) {
            et_register_new_password.requestFocus();
            ToastUtils.showToast(getResources().getString(
                    R.string.input_password16));
            return;
        }

        // The loading dialog appears only after every check has passed. toRegister hides it in
        // both callbacks.
        loadingDialog.show();
        toRegister();
    }

    /**
     * 请求注册
     */
    private void toRegister() {
        // Disabling the button blocks a second click while the request is in flight. It is enabled
        // again one second after the response, through handler.
        tv_register_sure.setEnabled(false);

        HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
        build.addParam("mobile", phone);
        // The password is RC4-encrypted and then Base64-encoded. toGetLogin applies the same
        // transformation with the same key, so the two must stay identical for the automatic login
        // to match.
        build.addParam("pwd", EncryptUtils.encryptToBase64(EncryptUtils
                .encryptRC4Byte(pwd, "RC4_KEY_PLACEHOLDER")));
        build.addParam("verify", code);

        // The "register" tag is one of those that onDestroy passes to closeRequest, which cancels
        // this request if the screen closes first.
        VolleyRequest
                .RequestPost(this, Tools.getDomain("open") + "reg",
                        "register", build.getParms(),
                        new VolleyInterFace<Result>(Result.class) {

                            @Override
                            public void onMySuccess(Result result) {
                                UIManager.toggleDialog(loadingDialog);
                                // Clearing the flag stops Enter in the fields from starting
                                // another registration while the login is pending.
                                isFirstGo = false;
                                ToastUtils.showToast("注册成功");
                                // The one-second delay lets the success toast appear before
                                // TO_LOGIN starts the login. The register button stays disabled
                                // until then.
                                handler.sendEmptyMessageDelayed(TO_LOGIN, 1000);
                            }

                            @Override
                            public void onMyError(int code, String message) {
                                UIManager.toggleDialog(loadingDialog);
                                // On any error code the button is enabled again one second later.
                                // Codes 101, 111 and 151 show fixed texts, and any other code
                                // shows the server message only if it is non-empty.
                                handler.sendEmptyMessageDelayed(TO_FIRST_LOGIN,
                                        1000);
                                isFirstGo = true;
                                if (code == 101) {
                                    ToastUtils.showToast(
                                            getApplicationContext(), "账号已注册");
                                } else if (code == 111) {
                                    ToastUtils.showToast(
                                            getApplicationContext(), "短信验证码错误");
                                } else if (code == 151) {
                                    ToastUtils.showToast(
                                            getApplicationContext(), "注册失败");
                                } else {
                                    isFirstGo = true;
                                    if (message.length() > 0) {
                                        ToastUtils.showToast(message);
                                    }
                                }
                            }
                        });
    }

    /**
     * 获取短信验证码
     */
    private void getCode() {
        // The request is built from the phone value that onClick just checked, plus the fixed
        // type.
        HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
        build.addParam("mobile", phone);
        build.addParam("type", type);

        VolleyRequest.RequestPost(this, Tools.getDomain("personal")
                + "sendsms", "code", build.getParms(),
                new VolleyInterFace<Result>(Result.class) {

                    @Override
                    public void onMySuccess(Result result) {
                        UIManager.toggleDialog(loadingDialog);
                        // Message 0 starts the countdown. Each later tick is posted by codeHandler
                        // itself, one second apart.
                        codeHandler.sendEmptyMessage(0);
                        ToastUtils.showToast("验证码发送成功");
                    }

                    @Override
                    public void onMyError(int code, String message) {
                        UIManager.toggleDialog(loadingDialog);
                        // Each error branch shows its own text, and most of them also restore the
                        // "get code" label and re-enable the text view. Codes 132 and unknown
                        // codes only show a toast.
                        if (code == 131) {
                            tv_get_verification_code.setText(getResources()
                                    .getString(R.string.get_verification_code));
                            tv_get_verification_code.setEnabled(true);
                            ToastUtils.showToast(getApplicationContext(),
                                    "验证码未过期");
                        } else if (code == 132) {
                            ToastUtils.showToast(getApplicationContext(),
                                    "短信发送失败");
                        } else if (code == 110) {
                            tv_get_verification_code.setText(getResources()
                                    .getString(R.string.get_verification_code));
                            tv_get_verification_code.setEnabled(true);
                        } else if (code == 160) {
                            tv_get_verification_code.setText(getResources()
                                    .getString(R.string.get_verification_code));
                            tv_get_verification_code.setEnabled(true);
                            if (message.length() > 0) {
                                ToastUtils.showToast(message);
                            }
                        } else if (code == 101) {
                            tv_get_verification_code.setText(getResources()
                                    .getString(R.string.get_verification_code));
                            tv_get_verification_code.setEnabled(true);
                            ToastUtils.showToast(getApplicationContext(),
                                    "账号已被注册");
                        } else if (code == 102) {
                            tv_get_verification_code.setText(getResources()
                                    .getString(R.string.get_verification_code));
                            tv_get_verification_code.setEnabled(true);
                            ToastUtils.showToast(getApplicationContext(),
                                    "账号不存在");
                        } else {
                            ToastUtils.showToast(getApplicationContext(),
                                    "获取数据错误");
                        }
                    }
                });
    }

    /**
     * 保持倒计时处理
     */
    private Handler codeHandler = new Handler() {
        // Each message lowers count by one. While it is still positive, the handler shows "(Ns)",
        // disables both the text and its clickable container, and posts the next tick. At 0 it
        // restores the label and re-enables both views. Starting from 60, this shows 59 down to 1
        // and re-enables after about 60 seconds.
        @Override
        public void handleMessage(Message msg) {
            count--;
            if (count > 0) {
                tv_get_verification_code.setText("(" + count + "s)");
                tv_get_verification_code.setEnabled(false);
                ll_get_verification_code.setEnabled(false);

                // 倒计时循环
                codeHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                // 重置倒计时状态
                tv_get_verification_code.requestFocus();
                // The count is reset before the views are re-enabled, so the next successful code
                // request again counts down from 59.
                count = 60;
                tv_get_verification_code.setText(R.string.get_verification_code);
                tv_get_verification_code.setEnabled(true);
                ll_get_verification_code.setEnabled(true);
            }
        }
    };

    /**
     * 注册后自动登录
     */
    protected void toGetLogin() {
        // The login reuses the phone and pwd fields stored by register. It is only called from
        // handler's TO_LOGIN branch.
        HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
        build.addParam("mobile", phone);
        build.addParam("password", EncryptUtils.encryptToBase64(EncryptUtils
                .encryptRC4Byte(pwd, "RC4_KEY_PLACEHOLDER")));
        // An empty "yzm" parameter is sent with every login from this screen.
        build.addParam("yzm", "");
        // The "ua" parameter is a SHA digest of the value from Tools.getPhoneImei, computed
        // through EncryptUtils.encryptToSHA.
        build.addParam("ua", EncryptUtils.encryptToSHA(Tools
                .getPhoneImei(getApplicationContext())));

        VolleyRequest.RequestPost(this, Tools.getDomain("open") + "login",
                "login", build.getParms(),
                new VolleyInterFace<LoginResult>(LoginResult.class) {

                    @Override
                    public void onMySuccess(LoginResult result) {
                        isFirstGo = false;
                        // LoginActivity is closed through ActivityPageManager, then the user data
                        // and the current time in milliseconds, as a string, are saved before
                        // HomeActivity opens.
                        ActivityPageManager.getInstance().finishActivity(
                                LoginActivity.class);

                        MyApplication.instance.saveLoginUserInfo(result
                                .getData());
                        MyApplication.instance.saveCurrTime(System
                                .currentTimeMillis() + "");

                        // 登录成功前往首页
                        startActivity(HomeActivity.class);
                        finish();
                    }

                    @Override
                    public void onMyError(int code, String message) {
                        isFirstGo = true;
                        // A login failure leaves the user on this screen with isFirstGo true, so
                        // Enter can submit again. The server message is the fallback for codes not
                        // listed.
                        if (code == 111) {
                            ToastUtils.showToast("短信验证码错误");
                        } else if (code == 500) {
                            ToastUtils.showToast("禁止注册，接口认证失败");
                        } else if (code == 102) {
                            ToastUtils.showToast("账号未注册");
                        } else if (code == 103) {
                            ToastUtils.showToast("密码错误");
                        } else if (code == 104) {
                            ToastUtils.showToast("密码错误，需图形验证码");
                        } else if (code == 110) {
                            ToastUtils.showToast("图形验证码错误");
                        } else if (code == 131) {
                            ToastUtils.showToast(getApplicationContext(),
                                    "验证码未过期");
                        } else if (code == 132) {
                            ToastUtils.showToast(getApplicationContext(),
                                    "发送短信失败");
                        } else {
                            ToastUtils.showToast(message);
                        }
                    }
                });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of Enter acts, so one key press starts register once rather than
        // twice (once for down and once for up).
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN && isFirstGo) {
            phone = et_register_phone.getText().toString().trim();
            code = et_register_verification_code.getText().toString().trim();
            pwd = et_register_new_password.getText().toString().trim();
            register();
        }
        // Returning false leaves the key event unconsumed, so the EditText still handles Enter in
        // its own way.
        return false;
    }

    /** 创建Intent */
    public static void create(Context context) {
        // No extras are added, so onCreate sees backType as 0 and clsName as null.
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭请求进程
        closeRequest("code", "register", "login");
        // Removing every queued message stops a delayed TO_LOGIN or countdown tick from running
        // against the destroyed activity and its views. closeRequest cancels the requests tagged
        // "code", "register" and "login", the same tags used in getCode, toRegister and
        // toGetLogin.
        handler.removeCallbacksAndMessages(null);
        codeHandler.removeCallbacksAndMessages(null);
    }

}
