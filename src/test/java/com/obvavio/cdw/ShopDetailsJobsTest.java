/*
 * Exercises the shop details screen and the screens it leads to: navigation with AMap or Baidu,
 * calling the shop, the photo album and paying the shop with coupons. Tests that change a shop on
 * the test server (its coupon or latitude) save the value first and put it back in finally, so
 * later tests still see the stock data. shop() signs in with the demo account and waits until the
 * shop's name is shown. sheetItem() reads rows of the phone dialog's sheet, and untilPhotosShown()
 * finds the album page on screen by its position.
 */
package com.obvavio.cdw;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavio.cdw.activity.AMapNaviActivity;
import com.obvavio.cdw.activity.ExchangeConsumptionCouponsActivity;
import com.obvavio.cdw.activity.MerchantPhotoAlbumActivity;
import com.obvavio.cdw.activity.PayForBusinessActivity;
import com.obvavio.cdw.activity.ShopDetailsActivity;
import com.obvavio.cdw.activity.TransactionDetailsActivity;
import com.obvavio.cdw.adapter.MerchantPhotoAlbumTabAdapter;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.location.BD_NaviUtil;
import com.obvavio.cdw.location.BNGuideActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** a shop's details, navigation, call, photo album and paying it */
public class ShopDetailsJobsTest extends AppTest {

	/** name, coupon, address, service tags, more shops with distance; reload on "add_tcj" */
	@Test
	public void shopDetailsShowTheShopAndReloadOnAddTcj() {
		// Saved so the finally block can restore the coupon changed below.
		String stock = server.shop("1").get("coupon").getAsString();
		try {
			ShopDetailsActivity a = shop("1");
			assertEquals("东城区正义路12号", text(a, R.id.tv_details_address));
			ViewGroup tags = (ViewGroup) a.findViewById(R.id.all_service);
			// Three service tags are expected, the second being the parking tag.
			assertEquals(3, tags.getChildCount());
			assertEquals("可停车", ((TextView) tags.getChildAt(1)).getText().toString());
			// 其他商家, 离我最近的在前
			ListView more = (ListView) a.findViewById(R.id.mlv_details_list);
			run(100);
			// The other shops list has three rows, the nearest first.
			assertEquals(3, more.getChildCount());
			View row = more.getChildAt(0);
			assertEquals("悦美发型设计", text(row, R.id.tv_home_shop_name));
			// The distance is shown with two decimals and "Km".
			assertEquals("1.50Km", text(row, R.id.tv_home_shop_distance));

			server.shop("1").addProperty("coupon", "4321.5");
			// Marking userInfo changed with "add_tcj" makes the screen reload; the new coupon then
			// shows with two decimals.
			MyApplication.instance.userInfo.setChanged("add_tcj");
			untilText(a, R.id.tv_details_consumption_price, "4321.50");
			run(100);
			// After the reload the list still has three rows, so the other shops are replaced
			// rather than added again.
			assertEquals(3, more.getChildCount());
		} finally {
			server.shop("1").addProperty("coupon", stock);
		}
	}

	/** AMap with GCJ-02 points, Baidu guide to the shop; a shop missing a coordinate opens neither */
	@Test
	public void addressNavigatesWithAMapOrBaidu() {
		String latitude = server.shop("2").get("latitude").getAsString();
		// An empty latitude makes the shop lack a coordinate.
		server.shop("2").addProperty("latitude", "");
		try {
			ShopDetailsActivity a = shop("2");
			tap(a, R.id.tv_details_address);
			// Item 0 of the address sheet is AMap; with no coordinate only the failure toast
			// appears.
			sheetItem(0).performClick();
			untilToast("打开导航功能失败");
		} finally {
			// Restored before the next part, which needs the real coordinate.
			server.shop("2").addProperty("latitude", latitude);
		}
		ShopDetailsActivity a = shop("2");
		tap(a, R.id.tv_details_address);
		sheetItem(0).performClick();
		AMapNaviActivity amap = open(AMapNaviActivity.class, untilStarted(a, AMapNaviActivity.class));
		assertEquals("川味小馆", text(amap, R.id.tv_amap_navi_name));
		// The start point comes from the phone's location and is shown with six decimals.
		assertEquals("起点 经度 116.410244 纬度 39.916404", text(amap, R.id.tv_amap_navi_start));

		// Granting these permissions lets the Baidu item go straight to the guide instead of
		// asking for them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BD_NaviUtil.authBaseArr);
		tap(a, R.id.tv_details_address);
		// Item 1 of the sheet is the Baidu guide.
		sheetItem(1).performClick();
		BNGuideActivity guide = open(BNGuideActivity.class, untilStarted(a, BNGuideActivity.class));
		assertEquals("我的位置", text(guide, R.id.tv_bn_guide_name));
		assertEquals("经度 116.404000 纬度 39.915000", text(guide, R.id.tv_bn_guide_point));
		assertEquals("川味小馆", text(guide, R.id.tv_bn_guide_end_name));
		// The end point shown is the shop's, with six decimals.
		assertEquals("经度 116.429800 纬度 39.915000", text(guide, R.id.tv_bn_guide_end_point));
	}

	/** phone icon -> the shop's mobile -> the dialer (ACTION_DIAL, no runtime permission) */
	@Test
	public void phoneIconCallsTheShop() {
		ShopDetailsActivity a = shop("3");
		tap(a, R.id.iv_details_phone);
		TextView item = sheetItem(0);
		// The sheet lists the shop's mobile number.
		assertEquals("01065120003", item.getText().toString());
		item.performClick();
		// The dial intent is started directly on the click.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:01065120003", call.getDataString());
	}

	/** the photo count opens the album: a tab per photo category, each with its photos */
	@Test
	public void photoAlbumShowsATabPerCategory() throws Exception {
		ShopDetailsActivity a = shop("1");
		// The count is the total over all categories: 1 + 3 = 4 photos.
		assertEquals("4张", text(a, R.id.tv_details_count));
		tap(a, R.id.tv_details_count);
		final MerchantPhotoAlbumActivity album = open(MerchantPhotoAlbumActivity.class,
				untilStarted(a, MerchantPhotoAlbumActivity.class));
		final ViewPager pager = (ViewPager) album.findViewById(R.id.vp_album_viewpager);
		// With two tabs a ViewPager keeps both pages built, so two children means both categories
		// are loaded.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getVisibility() == View.VISIBLE && pager.getChildCount() == 2;
			}
		});
		// The indicator's first child holds one view per tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) album.findViewById(R.id.tp_album_indicator)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		assertEquals("门面", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("菜品", ((TextView) tabs.getChildAt(1)).getText().toString());
		// The first category has one photo.
		untilPhotosShown(pager, 1);
		tabs.getChildAt(1).performClick();
		// The second tab shows three.
		untilPhotosShown(pager, 3);
		// the photos change and the pages reload: the pages show the new (empty) list
		MerchantPhotoAlbumTabAdapter adapter = (MerchantPhotoAlbumTabAdapter) pager.getAdapter();
		// The adapter's private list is the one its pages read from.
		final ArrayList<?> photos = (ArrayList<?>) field(adapter, "list");
		adapter.setOnReloadListener(new MerchantPhotoAlbumTabAdapter.OnReloadListener() {
			public void onReload() {
				// The reload listener empties that shared list, so each page must show the new,
				// empty content.
				photos.clear();
			}
		});
		adapter.reLoad();
		// Both pages must reach zero photos while both stay in the pager.
		until(new Callable<Boolean>() {
			public Boolean call() {
				int shown = 0;
				for (int i = 0; i < pager.getChildCount(); i++) {
					shown += ((GridView) pager.getChildAt(i).findViewById(R.id.gv_album_photo)).getCount();
				}
				return pager.getChildCount() == 2 && shown == 0;
			}
		});
	}

	/** no coupons yet -> exchange some ("complete" reloads the pay screen) -> pay -> details */
	@Test
	public void payAShopFromItsCoupons() {
		String stock = server.shop("6").get("coupon").getAsString();
		// The new account has no consumption coupons, so the first payment must fail.
		signIn(newMobile(), "123456", "100");
		try {
			final PayForBusinessActivity pay = open(PayForBusinessActivity.class, intent(PayForBusinessActivity.class, "6"));
			untilText(pay, R.id.tv_pay_business_balance, "可用消费券: ¥0.00");
			type(pay, R.id.et_pay_business_money, "12.5");
			tap(pay, R.id.tv_pay_business_sure);
			// Paying 12.5 with a 0.00 balance only shows the shortage toast.
			untilToast("您的消费券余额不足，请兑换消费券");

			tap(pay, R.id.tv_pay_business_exchange);
			ExchangeConsumptionCouponsActivity ex = open(ExchangeConsumptionCouponsActivity.class,
					untilStarted(pay, ExchangeConsumptionCouponsActivity.class));
			untilText(ex, R.id.tv_purchase_coupons_money, "通吃券余额: ¥105.00");
			type(ex, R.id.et_purchase_coupons_money, "30");
			// Exchanging 30 needs the pay password before the details screen appears.
			tap(ex, R.id.tv_purchase_coupons_sure);
			payPassword("123456");
			// Finishing the details screen reloads the pay screen, which then shows the 30.00 just
			// exchanged.
			tap(open(TransactionDetailsActivity.class, untilStarted(ex, TransactionDetailsActivity.class)),
					R.id.tv_transaction_details_complete);
			untilText(pay, R.id.tv_pay_business_balance, "可用消费券: ¥30.00");

			run(1100);
			tap(pay, R.id.tv_pay_business_sure);
			payPassword("123456");
			TransactionDetailsActivity done = open(TransactionDetailsActivity.class,
					untilStarted(pay, TransactionDetailsActivity.class));
			assertEquals("付款成功", text(done, R.id.tv_transaction_details_name));
			// The paid 12.5 is shown with two decimals.
			assertEquals("12.50", text(done, R.id.tv_transaction_details_money));
			assertEquals("商    家: 江南点心铺", text(done, R.id.tv_transaction_details_business));
			assertEquals(View.VISIBLE, done.findViewById(R.id.tv_transaction_details_status).getVisibility());
		} finally {
			// Restores the shop's coupon changed by the payment.
			server.shop("6").addProperty("coupon", stock);
		}
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField only sees fields declared on the object's own runtime class, not
		// inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static Intent intent(Class<?> screen, String shopId) {
		// The screens find their shop through the "shop_id" extra.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("shop_id", shopId);
	}

	/** the details screen as a home row's tap opens it, once loaded (the demo account's session
	 *  gives the device token the splash would have got) */
	private static ShopDetailsActivity shop(String id) {
		signIn(DEMO, "123456", null);
		ShopDetailsActivity a = open(ShopDetailsActivity.class, intent(ShopDetailsActivity.class, id));
		// Waiting for the name means the shop's data has arrived before the test goes on.
		untilText(a, R.id.tv_details_name, server.shop(id).get("shop_name").getAsString());
		return a;
	}

	/** item n (from 0) of the PhoneDialog sheet */
	private static TextView sheetItem(int n) {
		// The sheet rows are the children of the dialog's item list, in order.
		return (TextView) ((ViewGroup) inDialog(R.id.ll_phone_dialog_items)).getChildAt(n);
	}

	/** the pager's current page has this many photos (the page lies at its index times the width) */
	private static void untilPhotosShown(final ViewPager pager, final int photos) {
		until(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					View page = pager.getChildAt(i);
					// A page whose left edge equals the current index times the pager width is the
					// one on screen; a width of 0 skips pages not yet laid out.
					if (page.getWidth() > 0 && page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
						return ((GridView) page.findViewById(R.id.gv_album_photo)).getCount() == photos;
					}
				}
				// No page on screen yet, so the wait goes on.
				return false;
			}
		});
	}
}
