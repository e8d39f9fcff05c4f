/*
 * Shows a web page in a WebView under a title bar with a back arrow. Callers use create, which
 * takes any Context and passes the URL and title as extras. findView fills the title, then
 * initView wires the arrow and loads the URL.
 */
package com.obvavio.cdw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;

/**
 * 网页页面(帮助中心、关于等)
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_top_common_title;
	private ImageView iv_top_common_return;
	private WebView wv_web_view;

	/**
	 * 打开网页
	 * @param context
	 * @param url 网址
	 * @param title 标题
	 */
	public static void create(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		findView();
		initView();
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		wv_web_view = (WebView) findViewById(R.id.wv_web_view);

		iv_top_common_return.setVisibility(View.VISIBLE);
		// The title comes only from the extra, so a launch without it leaves the title empty.
		tv_top_common_title.setText(getIntent().getStringExtra("title"));
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		// 页面内链接仍在本页打开
		wv_web_view.setWebViewClient(new WebViewClient());
		// The client is set before loading, so that redirects of this first load are handled
		// inside the WebView rather than handed to another app.
		wv_web_view.loadUrl(getIntent().getStringExtra("url"));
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
