/*
 * Screen that shows the name and coordinates of two route nodes, with the back icon in the common
 * title bar closing it. The first is the start node passed in the launching intent under the key
 * routePlanNode; the second is the last node of the route that BaiduNaviManager holds. onCreate
 * inflates the layout, binds the views and then fills them, so every TextView exists before
 * showNode writes to it.
 */
package com.obvavio.cdw.location;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;

import java.util.List;

/**
 * 百度导航引导页: 引导引擎为替身, 只显示传入的起点(routePlanNode)及引擎所算路线终点的名称及坐标
 */
public class BNGuideActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_top_common_title, tv_bn_guide_name, tv_bn_guide_point, tv_bn_guide_end_name,
			tv_bn_guide_end_point;
	private ImageView iv_top_common_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bn_guide);
		findView();
		initView();
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_bn_guide_name = (TextView) findViewById(R.id.tv_bn_guide_name);
		tv_bn_guide_point = (TextView) findViewById(R.id.tv_bn_guide_point);
		tv_bn_guide_end_name = (TextView) findViewById(R.id.tv_bn_guide_end_name);
		tv_bn_guide_end_point = (TextView) findViewById(R.id.tv_bn_guide_end_point);

		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.bn_guide_title);
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		// The launching intent must carry extras with a serializable BNRoutePlanNode under
		// routePlanNode; with no extras at all, getExtras() returns null and this line throws.
		showNode((BNRoutePlanNode) getIntent().getExtras().getSerializable("routePlanNode"), tv_bn_guide_name,
				tv_bn_guide_point);
		List<BNRoutePlanNode> route = BaiduNaviManager.getInstance().getRoute();
		// The last element is used as the end point, so the route list must hold at least one
		// node; an empty list throws IndexOutOfBoundsException.
		showNode(route.get(route.size() - 1), tv_bn_guide_end_name, tv_bn_guide_end_point);
	}

	private void showNode(BNRoutePlanNode node, TextView name, TextView point) {
		name.setText(node.getName());
		// The navi_point format string receives longitude first and latitude second.
		point.setText(getString(R.string.navi_point, node.getLongitude(), node.getLatitude()));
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
