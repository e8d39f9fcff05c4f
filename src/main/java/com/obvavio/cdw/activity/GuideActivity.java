/*
 * Shows a swipeable guide of three coloured pages, then restarts the app at the splash page. The
 * adapter builds each page from matching slots of TEXTS and COLORS. Only the last page gets a
 * visible start button, and its clicks land in onClick, which sets the application's guide flag to
 * false before relaunching.
 */
package com.obvavio.cdw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.config.MyApplication;

/**
 * 首次启动引导页, 看完后进入启动页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	/** 引导文字 */
	private static final int[] TEXTS = { R.string.guide_page_1, R.string.guide_page_2, R.string.guide_page_3 };
	/** 引导背景色 */
	private static final int[] COLORS = { 0xFFFF7F24, 0xFF3CB371, 0xFF1E90FF };

	private ViewPager vp_guide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		vp_guide.setAdapter(new GuideAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_guide_start:// 立即体验
			MyApplication.instance.setGuide(false);
			// 清掉等待引导的页面, 重新走启动流程
			Intent intent = new Intent(this, SplashActivity.class);
			intent.putExtra("from", 1);
			// NEW_TASK with CLEAR_TASK finishes every activity in the current task, so the splash
			// page becomes the only page and back cannot return to the guide.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
			break;
		default:
			break;
		}
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return TEXTS.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough here.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.item_guide_page, container, false);
			// COLORS is indexed by the same position as TEXTS while getCount uses TEXTS.length, so
			// COLORS needs at least as many entries or this line throws.
			page.setBackgroundColor(COLORS[position]);
			((TextView) page.findViewById(R.id.tv_guide_text)).setText(TEXTS[position]);
			TextView tv_guide_start = (TextView) page.findViewById(R.id.tv_guide_start);
			// 最后一页显示进入按钮
			if (position == TEXTS.length - 1) {
				tv_guide_start.setVisibility(View.VISIBLE);
				tv_guide_start.setOnClickListener(GuideActivity.this);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
