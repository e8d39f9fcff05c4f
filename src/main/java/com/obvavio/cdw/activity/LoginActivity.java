/*
 * Login screen with two tabs, password login and verification-code login, switched by tapping the
 * two title texts. setSelect restyles the tabs and then swaps the visible fragment. Each fragment
 * is created and added only the first time its tab is chosen; after that it is shown, and every
 * other fragment is hidden. create starts this screen with a back type and a class name stored as
 * extras.
 */
package com.obvavio.cdw.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseFragmentActivity;
import com.obvavio.cdw.fragment.PasswordLoginFragment;
import com.obvavio.cdw.fragment.VerificationCodeLoginFragment;
import com.obvavio.cdw.tools.DebugUtility;
import com.obvavio.cdw.tools.UIManager;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/** fragment */
	private PasswordLoginFragment passwordLoginFragment;
	/**
	 * Created lazily by setContent and kept so later tab switches can show it instead of adding it
	 * again.
	 */
	private VerificationCodeLoginFragment verificationCodeLoginFragment;
	private FragmentTransaction transaction;
	/**
	 * Index of the tab last selected: 0 is password, 1 is verification code.
	 */
	private int currentItem = 0;
	/** layout控件 */
	private TextView tv_common_top_left, tv_common_top_right;
	private ImageView iv_common_top_return;
	private Dialog loadingDialog;
	
	public static final int BACK = -1;

	public static final String INDEX="index";
	public static final String BACKTYPE="backType";
	public static final String BACKCLASS="backClass";
	
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored (they take a context, so the system can't rebuild
		// them): setSelect below adds the page afresh.
		super.onCreate(null);
		setContentView(R.layout.activity_login);
		loadingDialog = UIManager.getLoadingDialog(this);
		findView();
		initView();
		setSelect(0);
	}

	/**
	 * 通过ID找到控件
	 */
	private void findView() {
		tv_common_top_left = (TextView) findViewById(R.id.tv_common_top_left);
		tv_common_top_right = (TextView) findViewById(R.id.tv_common_top_right);
		iv_common_top_return = (ImageView) findViewById(R.id.iv_common_top_return);
		iv_common_top_return.setVisibility(View.VISIBLE);
		tv_common_top_left.setText(R.string.password_login);
		tv_common_top_right.setText(R.string.verification_code_login);
	}

	/** 初始化控件事件 */
	private void initView() {
		iv_common_top_return.setOnClickListener(this);
		tv_common_top_left.setOnClickListener(this);
		tv_common_top_right.setOnClickListener(this);
	}
	
	/**
	 * Passes backType and activityName under the BACKTYPE and BACKCLASS keys and starts the screen
	 * from the given context.
	 */
	public static void create(Context context, int backType,String activityName){
		Intent intent=new Intent(context,LoginActivity.class);
			intent.putExtra(BACKTYPE, backType);
			intent.putExtra(BACKCLASS, activityName);
			DebugUtility.showLog(activityName);
			context.startActivity(intent);
	}
	
	/**
	 * Styling and content switching take the same index, so an index other than 0 or 1 changes
	 * neither.
	 */
	private void setSelect(int i) {
		setTab(i);
		setContent(i);
	}

	/**
	 * 根据 i 来切换页面
	 * 
	 * @param i
	 */
	private void setContent(int i) {
		currentItem = i;
		FragmentManager fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();
		// Hiding every existing fragment first means only the one shown or added next stays
		// visible.
		hideFragment(transaction);
		switch (i) {
		case 0:
			if (passwordLoginFragment == null) {
				// Added under a tag into fl_login_content; later selections reuse this instance
				// through the field.
				passwordLoginFragment = new PasswordLoginFragment(this);
				transaction.add(R.id.fl_login_content, passwordLoginFragment,
						"PasswordLoginFragment");
			} else {
				transaction.show(passwordLoginFragment);
			}
			break;
		case 1:
			if (verificationCodeLoginFragment == null) {
				verificationCodeLoginFragment = new VerificationCodeLoginFragment(
						this);
				transaction
						.add(R.id.fl_login_content,
								verificationCodeLoginFragment, "VerificationCodeLoginFragment");
			} else {
				transaction.show(verificationCodeLoginFragment);
			}
			break;
		default:
			break;
		}
		// commitAllowingStateLoss lets the switch go through even after the activity's state has
		// been saved, but that change may not survive a restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 更改标签背景 高亮
	 * 
	 * @param i
	 */
	private void setTab(int i) {
		// The selected tab gets main_color text and a selected background. The other gets
		// home_red_color text and a normal background.
		switch (i) {
		case 0:
			tv_common_top_left
					.setTextColor(getResources().getColor(R.color.main_color));
			tv_common_top_right.setTextColor(getResources().getColor(
					R.color.home_red_color));
			tv_common_top_left.setBackgroundResource(R.drawable.top_left_selected_bg);
			tv_common_top_right
					.setBackgroundResource(R.drawable.top_right_normal_bg);
			break;
		case 1:
			tv_common_top_left.setTextColor(getResources().getColor(
					R.color.home_red_color));
			tv_common_top_right.setTextColor(getResources().getColor(
					R.color.main_color));
			tv_common_top_left.setBackgroundResource(R.drawable.top_left_normal_bg);
			tv_common_top_right
					.setBackgroundResource(R.drawable.top_right_selected_bg);
			break;
		default:
			break;
		}
	}

	/** 隐藏所有页面 */
	private void hideFragment(FragmentTransaction transaction) {
		if (passwordLoginFragment != null) {
			transaction.hide(passwordLoginFragment);
		}
		if (verificationCodeLoginFragment != null) {
			transaction.hide(verificationCodeLoginFragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_top_return:
			// The return arrow closes the screen.
			finish();
			break;
		case R.id.tv_common_top_left:
			setSelect(0);
			break;
		case R.id.tv_common_top_right:
			setSelect(1);
			break;
		default:
			break;
		}
	}
}
