/*
 * Shows a destination name and its start and end coordinates on a page with a back button. Callers
 * open it through launch, which packs the name and four doubles into Intent extras. onCreate then
 * runs findView before initView, because initView writes into the views that findView looks up.
 * Only the back arrow is wired, and it finishes the page.
 */
package com.obvavio.cdw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;

/**
 * 高德导航页面: 地图引擎为替身, 只显示终点名称及起终点坐标(GCJ-02)
 */
public class AMapNaviActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_top_common_title, tv_amap_navi_name, tv_amap_navi_start, tv_amap_navi_end;
	private ImageView iv_top_common_return;

	/**
	 * 打开导航
	 * @param activity
	 * @param name 终点名称
	 * @param sLon 起点经度
	 * @param sLat 起点纬度
	 * @param eLon 终点经度
	 * @param eLat 终点纬度
	 */
	public static void launch(Activity activity, String name, double sLon, double sLat, double eLon, double eLat) {
		// The extra keys here must match the ones initView reads back; a key renamed on only one
		// side makes that coordinate show as 0.
		Intent intent = new Intent(activity, AMapNaviActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("sLon", sLon);
		intent.putExtra("sLat", sLat);
		intent.putExtra("eLon", eLon);
		intent.putExtra("eLat", eLat);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amap_navi);
		findView();
		initView();
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_amap_navi_name = (TextView) findViewById(R.id.tv_amap_navi_name);
		tv_amap_navi_start = (TextView) findViewById(R.id.tv_amap_navi_start);
		tv_amap_navi_end = (TextView) findViewById(R.id.tv_amap_navi_end);

		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.amap_navi_title);
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		Intent intent = getIntent();
		tv_amap_navi_name.setText(intent.getStringExtra("name"));
		// Longitude comes first and latitude second as the two format arguments of the resource
		// string, and a missing extra falls back to 0.
		tv_amap_navi_start.setText(getString(R.string.navi_start_point, intent.getDoubleExtra("sLon", 0),
				intent.getDoubleExtra("sLat", 0)));
		tv_amap_navi_end.setText(getString(R.string.navi_end_point, intent.getDoubleExtra("eLon", 0),
				intent.getDoubleExtra("eLat", 0)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			finish();
			break;
		default:
			break;
		}
	}
}
