/*
 * Shows a merchant's photo gallery as swipeable category tabs. onCreate reads the shop id from the
 * launching intent and calls getShopImage, which posts it to the shop_gallery endpoint behind a
 * loading dialog. A result with photos goes to init, which builds the pager adapter from the
 * categories and photos and ties the pager to the tab indicator. An empty or failed result leaves
 * only the reload prompt visible, and tapping it calls getShopImage again. onDestroy dismisses the
 * dialog and closes the request under the tag it was posted with.
 */
package com.obvavio.cdw.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseFragmentActivity;
import com.obvavio.cdw.adapter.MerchantPhotoAlbumTabAdapter;
import com.obvavio.cdw.bean.result.CateList;
import com.obvavio.cdw.bean.result.PhoneList;
import com.obvavio.cdw.bean.result.ShopGalleryReslut;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.UIManager;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class MerchantPhotoAlbumActivity extends BaseFragmentActivity implements View.OnClickListener {

	protected static final int GET_DATA = 0;

	/**
	 * Shop id from the "index" intent extra, sent as shop_id on the first load and on every
	 * reload.
	 */
	private String index;// id
	private ViewPager vp_album_viewpager;
	private TextView tv_top_common_title;
	private LinearLayout tv_album_fragment_reload;
	private ImageView iv_top_common_return;
	private TabPageIndicator tp_album_indicator;
	private TextView tv_album_text;
	private MerchantPhotoAlbumTabAdapter mAdapter;// ViewPager适配器
	/**
	 * Index of the selected tab page, written only by the page listener set up in init.
	 */
	private int currPosition = 0;// 当前选择的页面
	/**
	 * Created once in onCreate; the request callbacks only hide it so a reload can show it again.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_photo_album_main);
		findView();
		index = getIntent().getStringExtra("index");
		// showContentView(false) makes the reload prompt visible, so the next line hides it again;
		// until the first response arrives, the tabs, the pager and the prompt are all hidden.
		showContentView(false);
		tv_album_fragment_reload.setVisibility(View.GONE);
		dialog = UIManager.getLoadingDialog(this);
		getShopImage();
	}

	/**
	 * 获取商户图片分类
	 */
	private void getShopImage() {
		dialog.show();
		HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
		build.addParam("shop_id", index);
		build.addParam("photo_id", "");
		VolleyRequest.RequestPost(this,
				Tools.getDomain("index") + "shop_gallery", "shop_gallery",
				build.getParms(),
				new VolleyInterFace<ShopGalleryReslut>(
						ShopGalleryReslut.class) {
					@Override
					public void onMySuccess(ShopGalleryReslut result) {
						dialog.hide();
						// A null or empty photo list counts as failure: onMyError is called
						// directly, which hides the dialog and shows the reload prompt instead of
						// the pager.
						if (result.getPhoto_list() != null
								&& result.getPhoto_list().size() != 0) {
							showContentView(true);
							ArrayList<CateList> cateList = result.getCate_lis();
							if (cateList == null) {
								cateList = new ArrayList<CateList>();
							}
							// With no categories, a single "all" category built from zeros is
							// added so the adapter still has one page, and the tab strip that
							// showContentView(true) just made visible is hidden again.
							if (cateList.size() == 0) {// 添加全部数据
								tp_album_indicator.setVisibility(View.GONE);
								cateList.add(
										new CateList(0, "全部", 0));
							}
							init(cateList, result.getPhoto_list());
						} else {
							onMyError(200, "");
						}
					}

					@Override
					public void onMyError(int error, String msg) {
						dialog.hide();
						showContentView(false);
					}
				});
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		vp_album_viewpager = (ViewPager) findViewById(R.id.vp_album_viewpager);
		tv_album_text = (TextView) findViewById(R.id.tv_empty_propmt);
		tv_album_fragment_reload = (LinearLayout) findViewById(R.id.ll_empty);
		tp_album_indicator = (TabPageIndicator) findViewById(R.id.tp_album_indicator);
		iv_top_common_return.setVisibility(View.VISIBLE);
		tv_top_common_title.setText(R.string.cdw_merchant_photo_album);
		tv_album_text.setText(R.string.reload);
		tv_album_text.setOnClickListener(this);
		iv_top_common_return.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 * 
	 * @param cate 图片分类
	 * @param list 图片列表
	 */
	private void init(ArrayList<CateList> cate, ArrayList<PhoneList> list) {
		// 设置ViewPager的适配器
		mAdapter = new MerchantPhotoAlbumTabAdapter(getSupportFragmentManager(),
				cate, list);
		vp_album_viewpager.setAdapter(mAdapter);
		// setViewPager makes the indicator the pager's page listener, so page events are received
		// through the listener registered on the indicator below.
		tp_album_indicator.setViewPager(vp_album_viewpager);
		// 设置页卡切换监听，记录当前页卡位置
		ViewPager.OnPageChangeListener mListener = new ViewPager.OnPageChangeListener() {
			// Tab的焦点变化监听事件
			public void onPageSelected(int position) {
				currPosition = position; // 将当前选择的页卡位置标记为当前的位置
			}

			// 当页卡滚动的时候执行监听
			public void onPageScrolled(int position, float arg1, int arg2) {
			}

			// 页卡变化的状态改变监听事件
			public void onPageScrollStateChanged(int position) {

			}
		};
		// 将监听事件绑定在指示器上
		tp_album_indicator.setOnPageChangeListener(mListener);
	}

	/**
	 * Switches between two exclusive states: true shows the tab strip and the pager, false shows
	 * only the reload prompt.
	 */
	private void showContentView(boolean success) {
		if (success) {
			tp_album_indicator.setVisibility(View.VISIBLE);
			vp_album_viewpager.setVisibility(View.VISIBLE);
			tv_album_fragment_reload.setVisibility(View.GONE);
		} else {
			tp_album_indicator.setVisibility(View.GONE);
			vp_album_viewpager.setVisibility(View.GONE);
			tv_album_fragment_reload.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 重新加载按钮
		case R.id.tv_empty_propmt:
			getShopImage();
			break;
		// 返回按钮
		case R.id.iv_top_common_return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dismiss, unlike the hide used in the callbacks, removes the dialog window as the
		// activity goes away; closeRequest is given the same tag the gallery request was posted
		// with.
		dialog.dismiss();
		closeRequest("shop_gallery");
	}

}
