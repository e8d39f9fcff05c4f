/*
 * Collects a feedback message and posts it together with the user's stored mobile number. The
 * confirm button trims the text and submits only when it has 1 to 300 characters; otherwise it
 * focuses the input and shows a prompt. submit shows a loading dialog and sends mobile and content
 * to the feedback endpoint. On success it clears the input, thanks the user and closes the screen;
 * on error it stays open and shows the server message.
 */
package com.obvavio.cdw.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.bean.model.Result;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.UIManager;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;

/**
 * 意见反馈页面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_top_common_return;
    private TextView tv_top_common_title,tv_feedback_sure;
    private EditText et_feedback_content;
    private Dialog dialog;
    private String mobile,content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // The dialog is created here, before any click can reach submit, which shows it.
        dialog = UIManager.getLoadingDialog(this);
        findView();
        initView();
    }

    private void findView() {
        tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
        iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
        tv_feedback_sure = (TextView) findViewById(R.id.tv_feedback_sure);
        et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
        iv_top_common_return.setVisibility(View.VISIBLE);
        tv_top_common_title.setText(R.string.cdw_feedback);
		// The mobile number is read once when the screen is built; if none is stored it becomes an
		// empty string and is still sent.
		mobile = MyApplication.userInfoSp.getString("mobile", "");
    }

    private void initView() {
        iv_top_common_return.setOnClickListener(this);
        tv_feedback_sure.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_common_return:
                finish();
                break;
            case R.id.tv_feedback_sure:
            	content = et_feedback_content.getText().toString().trim();
				// Length is measured after trimming, so input made only of spaces counts as empty;
				// 300 characters are accepted and 301 are rejected.
				if (content.length() <= 0) {
					et_feedback_content.requestFocus();
					ToastUtils.showToast(getResources().getString(
							R.string.report_prompt));
				} else if (content.length() > 300) {
					et_feedback_content.requestFocus();
					ToastUtils.showToast(getResources().getString(
							R.string.report_context_prompt));
				} else {
						submit(content);
				}
                break;
            default:
                break;
        }
    }
    
    private void submit(String content) {
		dialog.show();
		HttpPrarmsUtils.Build prarme = HttpPrarmsUtils.create();
		prarme.addParam("mobile", mobile);
		prarme.addParam("content", content);
		VolleyRequest.RequestPost(this, Tools.getDomain("personal")+"feedback", 
				"feedback",prarme.getParms(), new VolleyInterFace<Result>(Result.class) {
					
					@Override
					public void onMySuccess(Result result) {
						// The dialog is dismissed in both callbacks, so it closes whichever way
						// the request ends.
						dialog.dismiss();
						et_feedback_content.setText("");
						ToastUtils.showToast("提交成功，感谢您的宝贵意见");
						finish();
					}
					
					@Override
					public void onMyError(int errorNo, String strMsg) {
						dialog.dismiss();
						ToastUtils.showToast(strMsg);
						
					}
				});
	}
}
