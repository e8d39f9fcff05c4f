/*
 * Edits the user's nickname, prefilled from the "nickname" intent extra, and posts it to the
 * "personal" domain's "editinfo" endpoint under the request tag "nickname". Save runs three checks
 * in order (non-empty, length 2 to 12, Tools.isCorrectNickName), and the first one that fails
 * focuses the field, shows its own message and stops. A successful post shows a toast and closes
 * the screen. onDestroy releases requests under the same tag.
 */
package com.obvavio.cdw.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.bean.model.Result;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;

public class NickNameActivity extends BaseActivity implements OnClickListener{

	private ImageView iv_top_common_return;
	private EditText et_nickname;
	private ImageView iv_nickname_fork;
	/**
	 * Trimmed text from the last save press; modifyNickName sends this value.
	 */
	private String nickname;
	private TextView tv_nickname_save,tv_top_common_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		findView();
		initView();
	}

	private void findView() {
		tv_nickname_save = (TextView) findViewById(R.id.tv_nickname_save);
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		iv_nickname_fork = (ImageView) findViewById(R.id.iv_nickname_fork);
		et_nickname = (EditText) findViewById(R.id.et_nickname);

		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.cdw_nickname);
		
		// getStringExtra returns null when the extra is absent, so the field is only filled when a
		// nickname was passed.
		if (getIntent() != null&&getIntent().getStringExtra("nickname")!=null) {
			et_nickname.setText(getIntent().getStringExtra("nickname"));
			// Places the cursor after the prefilled text.
			et_nickname.setSelection(et_nickname.length());
		}
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		tv_nickname_save.setOnClickListener(this);
		iv_nickname_fork.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return://返回
			finish();
			break;
		case R.id.tv_nickname_save://保存
			// Trimming first means input made only of spaces counts as empty.
			nickname = et_nickname.getText().toString().trim();
			if (nickname.length() <= 0) {
				et_nickname.requestFocus();
				ToastUtils.showToast(getResources().getString(
						R.string.input_nickname));
				return;
			}
			// Length is counted after trimming: "a" (1) and a 13-character name are rejected,
			// while 2 and 12 characters pass.
			if (nickname.length() < 2|nickname.length()>12) {
				et_nickname.requestFocus();
				ToastUtils.showToast(getResources().getString(
						R.string.input_nickname12));
				return;
			}
			if (!Tools.isCorrectNickName(nickname)) {
				et_nickname.requestFocus();
				ToastUtils.showToast(getResources().getString(
						R.string.input_nickname_error));
				return;
			}
			modifyNickName();//修改昵称
			break;
		case R.id.iv_nickname_fork://清除
			et_nickname.setText("");
			break;
		}
	}

	/** 修改昵称 */
	private void modifyNickName() {
		HttpPrarmsUtils.Build parms = HttpPrarmsUtils.create();
		parms.addParam("username", nickname);
		// The tag "nickname" is the same one passed to closeRequest in onDestroy.
		VolleyRequest.RequestPost(this, Tools.getDomain("personal")
				+ "editinfo", "nickname", parms.getParms(),
				new VolleyInterFace<Result>(Result.class) {

					@Override
					public void onMySuccess(Result result) {
						ToastUtils.showToast("修改成功");
						finish();
					}

					@Override
					public void onMyError(int status, String info) {
						// Status 150 (failed) and 170 (sensitive words) get fixed messages; any
						// other status shows the server's info text.
						if (status == 150) {//修改失败
							ToastUtils.showToast("修改失败");
						}else if (status == 170) {//昵称中有敏感词汇
							ToastUtils.showToast("昵称中有敏感词汇");
						}else {
							ToastUtils.showToast(info);
						}
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeRequest("nickname");
	}
	
	
}
