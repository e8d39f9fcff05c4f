/*
 * Base for the app's fragments: it stores the host activity and fragment manager on attach, then
 * runs the subclass hooks findViews, init and setListener in that order once the activity is
 * created. MobclickAgent page timing starts in onResume and stops in onPause under the host
 * activity's class name, and onPause also cancels the shared toast. Visibility hints become
 * onVisible and onInvisible calls, and onVisible runs lazyLoad so subclasses can defer loading
 * data.
 */
package com.obvavio.cdw.fragment.bean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obvavio.cdw.R;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

	public FragmentManager fm;
	public FragmentActivity fa;

	
	/**
	 * Mirrors the last visibility hint; true while the fragment is shown to the user.
	 */
	protected boolean isVisible;
    
	private String pageName;

    /**
     * 在这里实现Fragment数据的缓加载.
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back after the superclass stores it, so lazyLoad runs on every true
        // hint, not only the first one.
        if(getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }
    
    protected void onVisible(){
        lazyLoad();
    }

    protected abstract void lazyLoad();

    protected void onInvisible(){}

	/**
	 * 保存宿主Activity、FragmentManager及页面统计名
	 * @param activity
	 */
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host is not a FragmentActivity.
		fa = (FragmentActivity) activity;
		fm = getFragmentManager();
		//使用父类Activity的类名作为页面统计名
		pageName = ((FragmentActivity) activity).getLocalClassName();
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findViews runs before init and setListener, so views found there are ready for both.
		findViews();
		MobclickAgent.openActivityDurationTrack(false);//禁止默认的页面统计方式
		MobclickAgent.setSessionContinueMillis(1000);
		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(fa, "YOUR_UMENG_APP_KEY", "Umeng", MobclickAgent.EScenarioType.E_UM_NORMAL));
		MobclickAgent.setScenarioType(fa, MobclickAgent.EScenarioType.E_UM_NORMAL);
		init();
		setListener();
	}

	/**
	 * 这里执行view的初始化,如Button b = (Button)findViewById(XXX); b.setOnXXX()
	 */
	protected void findViews() {}
	
	/**
	 * 这里适合对一些对象的实例化，初始化工作
	 */
	protected void init() {}
	
	/**
	 * 这里适合进行事件监听，如果一些双击，长按事件
	 */
	protected void setListener() {}

	@Override
	public void onResume() {
		super.onResume();
		//统计时长
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(fa);
	}

	@Override
	public void onPause() {
		super.onPause();
		//统计时长
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(fa);
		//取消Toast
		ToastUtils.cancelToast();
	}
	
	protected void startActivity(Class<?> classs) {
		Intent intent = new Intent(fa, classs);
		startActivity(intent);
		// Called right after startActivity so the fade animations replace the default transition
		// for this launch.
		fa.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	/**
	 * 带参启动
	 * @param classs
	 * @param index
	 */
	protected void startActivity(Class<?> classs,String index) {
		Intent intent = new Intent(fa, classs);
		// The started activity reads the string under the key "index".
		intent.putExtra("index", index);
		startActivity(intent);
		fa.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	/**
	 * 根据Tag取消对应的请求队列
	 * @param tags
	 */
	protected void closeRequest(String... tags) {
		// Does nothing when the request queue has not been created or no tags are passed.
		if (MyApplication.queues != null) {
			for (String tag : tags) {
				MyApplication.queues.cancelAll(tag);
			}
		}
	}

}
