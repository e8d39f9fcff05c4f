/*
 * Settings screen that shows the cache size and login state, with entries for personal data,
 * clearing the cache, an about page, feedback and logging in or out. onClick lets back, clear
 * cache and about through for everyone and sends logged-out users to the login screen for any
 * other entry. Logging out asks for confirmation in a dialog, posts a loginout request, and on
 * success clears the stored user info and returns to the home screen.
 */
package com.obvavio.cdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.bean.model.Result;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.dialog.CommonDialog;
import com.obvavio.cdw.tools.DataCleanManager;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_top_common_title, tv_setting_login, tv_setting_cache_size;
	private ImageView iv_top_common_return;
	private RelativeLayout rl_setting_person_data, rl_setting_clear_cache, rl_setting_about, rl_setting_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findView();
		initView();
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		rl_setting_person_data = (RelativeLayout) findViewById(R.id.rl_setting_person_data);
		rl_setting_clear_cache = (RelativeLayout) findViewById(R.id.rl_setting_clear_cache);
		rl_setting_about = (RelativeLayout) findViewById(R.id.rl_setting_about);
		rl_setting_feedback = (RelativeLayout) findViewById(R.id.rl_setting_feedback);
		tv_setting_login = (TextView) findViewById(R.id.tv_setting_login);
		tv_setting_cache_size = (TextView) findViewById(R.id.tv_setting_cache_size);
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.cdw_setting);
		// Reading the cache size may throw; on failure the stack trace is printed and the label is
		// left unchanged.
		try {
			tv_setting_cache_size.setText(DataCleanManager.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The label is chosen once here from the login state at creation and is not refreshed
		// elsewhere in this class.
		if (MyApplication.instance.isLogin()) {
			tv_setting_login.setText(R.string.loginout);
		} else {
			tv_setting_login.setText(R.string.immediately_login);
		}
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		rl_setting_person_data.setOnClickListener(this);
		rl_setting_clear_cache.setOnClickListener(this);
		rl_setting_about.setOnClickListener(this);
		rl_setting_feedback.setOnClickListener(this);
		tv_setting_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back, clear cache and about work for everyone; any other view, including the login
		// label, runs its case only when logged in and otherwise opens LoginActivity. For example,
		// a logged-out tap on feedback opens login instead of FeedBackActivity.
		if (v.getId() == R.id.iv_top_common_return || v.getId() == R.id.rl_setting_clear_cache || v.getId() == R.id.rl_setting_about || MyApplication.instance.isLogin()) {
			switch (v.getId()) {
			case R.id.iv_top_common_return:
				finish();
				break;
			case R.id.rl_setting_person_data:
				startActivity(PersonDataActivity.class);
				break;
			case R.id.rl_setting_clear_cache:// 清除缓存
				// Clearing is skipped when the label already reads 0.00M, so this check relies on
				// getTotalCacheSize formatting an empty cache as exactly that text. Otherwise the
				// image loader's memory and disk caches are cleared, then the app caches, and the
				// size is read again for the label.
				if (!tv_setting_cache_size.getText().toString().equals("0.00M")) {
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiscCache();
					DataCleanManager.clearAllCache(this);
					try {
						tv_setting_cache_size.setText(DataCleanManager.getTotalCacheSize(this));
					} catch (Exception e) {
						e.printStackTrace();
					}
					ToastUtils.showToast(getResources().getString(R.string.clear_success));
				}
				break;
			case R.id.rl_setting_about:
				// The about URL comes from stored user preferences and defaults to an empty
				// string.
				WebViewActivity.create(this, MyApplication.user.getString("about", ""), getResources().getString(R.string.cdw_about_cdw));
				break;
			case R.id.rl_setting_feedback:
				startActivity(FeedBackActivity.class);
				break;
			case R.id.tv_setting_login:
				CommonDialog.showSheet(SettingActivity.this, new CommonDialog.OnActionSheetSelected() {
					@Override
					public void onClick(int whichButton) {
						// Only button index 1 triggers logout; any other index does nothing.
						switch (whichButton) {
						case 1:
							loginOut();
							break;
						default:
							break;
						}
					}
				}, null, getResources().getString(R.string.prompt), getResources().getString(R.string.isloginout), getResources().getString(R.string.cancel),
						getResources().getString(R.string.sure));
				break;
			default:
				break;
			}
		} else {
			startActivity(LoginActivity.class);
		}
	}

	/**
	 * Posts an empty parameter set. Stored user info is cleared only after the server reports
	 * success, so a failed request leaves it in place and shows the server's info text.
	 */
	protected void loginOut() {
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		VolleyRequest.RequestPost(this, Tools.getDomain("open") + "loginout", "loginout", build.getParms(), new VolleyInterFace<Result>(Result.class) {
			@Override
			public void onMySuccess(Result result) {
				MyApplication.instance.clearUserInfo(SettingActivity.this);
				startActivity(HomeActivity.class);
				finish();
			}

			@Override
			public void onMyError(int status, String info) {
				ToastUtils.showToast(info);
			}
		});
	}

	/**
	 * Cancels the pending loginout request by its tag when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeRequest("loginout");
	}
}
