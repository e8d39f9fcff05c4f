/*
 * Gives fragment activities the same bookkeeping as BaseActivity: registration with
 * ActivityPageManager from onCreate to onDestroy, MobclickAgent page timing from resume to pause,
 * and tag-based cancelling of queued requests. It has no startActivity helpers.
 */
package com.obvavio.cdw.activity.bean;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obvavio.cdw.config.ActivityPageManager;
import com.obvavio.cdw.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPageManager.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//统计时长
		MobclickAgent.onPageStart(getLocalClassName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//统计时长
		MobclickAgent.onPageEnd(getLocalClassName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityPageManager.getInstance().removeActivity(this);
	}

	/**
	 * 根据Tag取消对应的请求队列
	 * @param tags
	 */
	protected void closeRequest(String... tags) {
		// Cancels the requests in MyApplication.queues tag by tag; while the queue is still null
		// nothing happens.
		if (MyApplication.queues != null) {
			for (String tag : tags) {
				MyApplication.queues.cancelAll(tag);
			}
		}
	}

}
