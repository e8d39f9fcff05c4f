/*
 * Lets the user type a recharge amount, shows the amount to pay and a bonus worked out from
 * app-wide rules while typing, and submits the payment through one of two channels. findView picks
 * which channel rows are shown and which one is preselected, using flags in MyApplication.user.
 * onClick changes the selection or calls rechargeCoupons, which checks the input and then takes
 * one of two paths: a signing request followed by the PayUtils Ali flow, or a direct "payment"
 * request. Both paths close this screen and open RechargeCouponsSuccessActivity with the amounts.
 * The text watcher writes the fields coupons and giveCoupons, and the submit paths read them
 * later.
 */
package com.obvavio.cdw.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pay.ErrorInfo;
import com.android.pay.OnPayListener;
import com.android.pay.PayUtils;
import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.bean.result.PayInfo;
import com.obvavio.cdw.bean.result.RechargeResult;
import com.obvavio.cdw.bean.result.ServiceTimeResult;
import com.obvavio.cdw.bean.result.StringResult;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.tools.DebugUtility;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.UIManager;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;

import java.util.ArrayList;

/**
 * 充值通吃卷
 *
 */
public class RechargeCouponsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_top_common_title, tv_give_coupons, tv_need_payment, tv_recharge_coupons_sure;
    private ImageView iv_top_common_return, iv_payment_wechat, iv_payment_alipay;
    private RelativeLayout rl_payment_wechat, rl_payment_alipay;
    private EditText et_recharge_coupons;
    /**
     * Loading dialog shown before each network request and dismissed in both of that request's
     * callbacks.
     */
    private Dialog dialog;

    /**
     * 支付方式
     */
    private int paymentType = 1;
    /**
     * 支付类型
     */
    private String orderfrom = "wechat";
    /**
     * 支付状态
     */
    private int status = 3;
    /**
     * 充值金额
     */
    private String coupons;
    /**
     * 赠送金额
     */
    private String giveCoupons;
    /**
     * 最大充值金额
     */
    private long maxCoupons = 100000;
    /**
     * Bonus rules re-read from MyApplication on every text change; each rule has a lower bound
     * (exclusive), an upper bound (inclusive) and a percentage.
     */
    private ArrayList<ServiceTimeResult.Rule> myRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_coupons);

        dialog = UIManager.getLoadingDialog(this);

        findView();
        initView();
    }

    /**
     * 查找控件
     */
    private void findView() {
        tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
        tv_give_coupons = (TextView) findViewById(R.id.tv_give_coupons);
        tv_need_payment = (TextView) findViewById(R.id.tv_need_payment);
        tv_recharge_coupons_sure = (TextView) findViewById(R.id.tv_recharge_coupons_sure);
        iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
        iv_payment_wechat = (ImageView) findViewById(R.id.iv_payment_wechat);
        iv_payment_alipay = (ImageView) findViewById(R.id.iv_payment_alipay);
        et_recharge_coupons = (EditText) findViewById(R.id.et_recharge_coupons);
        rl_payment_wechat = (RelativeLayout) findViewById(R.id.rl_payment_wechat);
        rl_payment_alipay = (RelativeLayout) findViewById(R.id.rl_payment_alipay);

        iv_top_common_return.setVisibility(View.VISIBLE);
        tv_top_common_title.setText(R.string.cdw_recharge_coupons);

        // Only the exact flag "1" enables a channel, and a missing flag reads as "". With both
        // enabled, both rows are shown and wechat is preselected. With only wechat, the alipay row
        // is hidden. With only alipay, paymentType becomes 2. With neither, paymentType becomes 0.
        if (MyApplication.user.getString("wechat", "").equals("1")) {
            rl_payment_wechat.setVisibility(View.VISIBLE);
            paymentType = 1;
            if (MyApplication.user.getString("alipay", "").equals("1")) {
                iv_payment_wechat.setImageResource(R.drawable.payment_selected);
                iv_payment_alipay.setImageResource(R.drawable.payment_normal);
                orderfrom = "wechat";
            } else {
                rl_payment_alipay.setVisibility(View.GONE);
                iv_payment_wechat.setImageResource(R.drawable.payment_selected);
                orderfrom = "wechat";
            }
        } else {
            rl_payment_wechat.setVisibility(View.GONE);
            if (MyApplication.user.getString("alipay", "").equals("1")) {
                paymentType = 2;
                rl_payment_alipay.setVisibility(View.VISIBLE);
                iv_payment_alipay.setImageResource(R.drawable.payment_selected);
                orderfrom = "alipay";
            } else {
                // paymentType 0 means no channel is open, so rechargeCoupons shows the "not open"
                // toast and sends nothing.
                paymentType = 0;
                rl_payment_alipay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        iv_top_common_return.setOnClickListener(this);
        rl_payment_wechat.setOnClickListener(this);
        rl_payment_alipay.setOnClickListener(this);
        tv_recharge_coupons_sure.setOnClickListener(this);
        et_recharge_coupons.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 微信充值方式
            case R.id.rl_payment_wechat:
                // paymentType and orderfrom change together: paymentType picks the request path in
                // rechargeCoupons, and orderfrom is sent as a parameter on the direct payment
                // path.
                paymentType = 1;
                orderfrom = "wechat";
                iv_payment_wechat.setImageResource(R.drawable.payment_selected);
                iv_payment_alipay.setImageResource(R.drawable.payment_normal);
                break;
            // 支付宝充值方式
            case R.id.rl_payment_alipay:
                paymentType = 2;
                orderfrom = "alipay";
                iv_payment_wechat.setImageResource(R.drawable.payment_normal);
                iv_payment_alipay.setImageResource(R.drawable.payment_selected);
                break;
            // 确定充值
            case R.id.tv_recharge_coupons_sure:
                rechargeCoupons();
                break;
            case R.id.iv_top_common_return:
                finish();
                break;
        }
    }

    /**
     * 充值
     */
    private void rechargeCoupons() {
        // Re-reads the field here rather than relying on the value the watcher stored.
        coupons = et_recharge_coupons.getText().toString().trim();
        if (coupons.length() <= 0) {
            et_recharge_coupons.requestFocus();
            ToastUtils.showToast(getResources().getString(R.string.intput_recharge_money));
        } else if (coupons.equals("0")) {
            et_recharge_coupons.requestFocus();
            ToastUtils.showToast(getResources().getString(R.string.intput_correct_recharge_money));
        } else if (Float.parseFloat(coupons) > maxCoupons) {
            ToastUtils.showToast("单笔充值不能超过10万");
        } else if (paymentType == 0) {
            ToastUtils.showToast("充值通道暂未开通");
        } else {
            // A tap that Tools.isFastClick reports as too quick is ignored without a message.
            if (!Tools.isFastClick()) {
                if (paymentType == 2) {// 支付宝
                    payAliOrder();
                } else {// 微信
                    toRechargeCoupons();
                }
            }
        }
    }

    /**
     * 支付宝
     */
    private void payAliOrder() {
        dialog.show();
        HttpPrarmsUtils.Build prarme = HttpPrarmsUtils.create();
        prarme.addParam("amount", coupons);
        // Posts the amount to the alipay domain's "sign" endpoint under the tag "alipay", which
        // onDestroy uses to cancel it. The returned data string is the payment info handed to
        // alipay().
        VolleyRequest.RequestPost(this, Tools.getDomain("alipay") + "sign", "alipay", prarme.getParms(),
                new VolleyInterFace<StringResult>(StringResult.class) {
                    @Override
                    public void onMySuccess(StringResult result) {
                        // The payment flow is started before the loading dialog is dismissed.
                        alipay(result.getData());
                        dialog.dismiss();
                    }

                    @Override
                    public void onMyError(int status, String info) {
                        dialog.dismiss();
                        ToastUtils.showToast(info);
                    }
                });
    }

    /**
     * 提交充值
     */
    private void toRechargeCoupons() {
        dialog.show();
        HttpPrarmsUtils.Build prarme = HttpPrarmsUtils.create();
        // consumer_id falls back to "" if no id is stored. status is the fixed field value 3, and
        // pay_account and order_no are sent empty.
        prarme.addParam("consumer_id", MyApplication.userInfoSp.getString("id", ""));
        prarme.addParam("money", coupons);
        prarme.addParam("status", status + "");
        prarme.addParam("orderfrom", orderfrom);
        prarme.addParam("pay_account", "");
        prarme.addParam("order_no", "");
        // Tagged "payment" so onDestroy can cancel it.
        VolleyRequest.RequestPost(this, Tools.getDomain("index") + "payment", "payment", prarme.getParms(),
                new VolleyInterFace<RechargeResult>(RechargeResult.class) {
                    @Override
                    public void onMySuccess(RechargeResult result) {
                        dialog.dismiss();
                        ToastUtils.showToast("充值成功");
                        // finish() only schedules the close, so this activity can still start the
                        // success screen on the next line.
                        finish();
                        //充值成功启动充值成功页
                        RechargeCouponsSuccessActivity.launch(RechargeCouponsActivity.this, result.getData());
                    }

                    @Override
                    public void onMyError(int status, String info) {
                        dialog.dismiss();
                        ToastUtils.showToast(info);
                    }
                });
    }

    /**
     * 支付宝支付
     *
     * @param info 支付信息
     */
    private void alipay(String info) {
        // On success the PayInfo is built on the device from coupons and giveCoupons, not from a
        // server reply. For example, coupons "200" and giveCoupons "20.00" give PayInfo(200, 20,
        // 220).
        PayUtils.payAli(this, info, new OnPayListener() {

            @Override
            public void onSucceed() {
                ToastUtils.showToast("充值成功");
                finish();
                float money = Float.parseFloat(coupons);
                RechargeCouponsSuccessActivity.launch(RechargeCouponsActivity.this, new PayInfo(money, Float.parseFloat(giveCoupons), Float.parseFloat(giveCoupons) + money));
            }

            @Override
            public void onFilded(ErrorInfo errorInfo) {
                // On failure the user only sees a toast, and the screen stays open so they can try
                // again.
                ToastUtils.showToast(errorInfo.getError());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged "alipay" and "payment", the tags used by the two submit paths.
        closeRequest("alipay", "payment");
    }

    /**
     * 充值EdiText监听器
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Reads the EditText instead of charSequence, then updates the payable amount first
            // and the bonus label after it.
            coupons = et_recharge_coupons.getText().toString().trim();
            if (coupons.length() == 0 || coupons.equals("")) {// 空
                tv_need_payment.setText("¥" + Tools.getFormatMoney("0"));
            } else {
                // An amount over the limit is replaced with "100000". That setText fires this
                // watcher again with the capped value, and on that second pass the payable amount
                // is updated. The cursor is then moved to the end of the text.
                if (Float.parseFloat(coupons) > maxCoupons) {// 大于10万元
                    et_recharge_coupons.requestFocus();
                    et_recharge_coupons.setText(String.valueOf(maxCoupons) + "");
                    et_recharge_coupons.setSelection(et_recharge_coupons.getText().length());
                    ToastUtils.showToast("单笔充值不能超过10万");
                } else {
                    tv_need_payment.setText("¥" + Tools.getFormatMoney(coupons));
                }
            }

            // 获取赠送规则
            myRule = MyApplication.instance.getRule();

            // Empty input or no rules shows a bonus of 0, and giveCoupons is left unchanged.
            if (myRule == null || myRule.size() <= 0 || coupons.equals("")) {
                tv_give_coupons.setText("+" + Tools.getFormatMoney("0"));
            } else {
                // The first rule whose range holds the amount wins. For example, with min 100, max
                // 500 and 10%, input 250 matches, but input 100 does not because the lower bound
                // is exclusive. If no rule matches, the label and giveCoupons keep their earlier
                // values.
                for (int i = 0; i < myRule.size(); i++) {
                    if (Float.parseFloat(myRule.get(i).getPay_money_min()) < Float.parseFloat(coupons)
                            && Float.parseFloat(coupons) <= Float.parseFloat(myRule.get(i).getPay_money_max())) {

                        // The bonus is rounded down to a whole unit, so 123 at 10% gives 12.3,
                        // floored to 12.0 and then formatted.
                        giveCoupons = String.valueOf(Math.floor(Float.parseFloat(myRule.get(i).getGive_percent()) / 100 * Float.parseFloat(coupons)));
                        giveCoupons = Tools.getFormatMoney(giveCoupons + "");
                        // Logs the unrounded bonus next to the rounded and formatted one.
                        DebugUtility.showLog("实际赠送:" + (Float.parseFloat(myRule.get(i).getGive_percent()) / 100 * Float.parseFloat(coupons)) + "换算后:" + giveCoupons);
                        tv_give_coupons.setText("+" + giveCoupons);
                        break;
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

}
