/*
 * Money flows end to end against the local backend. They cover recharging stored value, exchanging
 * it for a shop's coupons with the payment password, and paying a shop. They also cover
 * stored-value records with paging and refund, the financial and message screens, and the give and
 * coupon-detail screens. Most tests sign in a fresh account seeded with a recharge and drive a
 * screen through the inherited wait helpers. When one screen starts the next, the test builds the
 * next from the recorded intent to read what it was given. The private helpers open the exchange
 * screen once its balance shows, exchange with password 123456, and count or fetch rows past the
 * list headers.
 */
package com.obvavio.cdw;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvavio.cdw.activity.ApplyRefundSuccessActivity;
import com.obvavio.cdw.activity.ConsumptionCouponsDetailActivity;
import com.obvavio.cdw.activity.ExchangeConsumptionCouponsActivity;
import com.obvavio.cdw.activity.FinancialDetailsActivity;
import com.obvavio.cdw.activity.GiveRecordActivity;
import com.obvavio.cdw.activity.GiveTakeCouponsActivity;
import com.obvavio.cdw.activity.MessageCenterActivity;
import com.obvavio.cdw.activity.MyConsumptionCouponsActivity;
import com.obvavio.cdw.activity.MyTakeStockActivity;
import com.obvavio.cdw.activity.PayForBusinessActivity;
import com.obvavio.cdw.activity.RechargeCouponsActivity;
import com.obvavio.cdw.activity.RechargeCouponsSuccessActivity;
import com.obvavio.cdw.activity.SetPaymentPasswordActivity;
import com.obvavio.cdw.activity.TakeStockDetailActivity;
import com.obvavio.cdw.activity.TransactionDetailsActivity;
import com.obvavio.cdw.config.MyApplication;
import com.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** coupons and money */
public class MoneyJobsTest extends AppTest {

	@Test
	public void rechargeShowsGiftPaysByWeChatAndNotByAlipay() {
		signIn(newMobile(), "123456", null);
		// The launcher start runs first, so the app holds the recharge rules and pay channels this
		// screen uses.
		startUpToKeepline();
		RechargeCouponsActivity a = open(RechargeCouponsActivity.class, null);
		tap(a, R.id.tv_recharge_coupons_sure);
		untilToast("请输入充值金额");
		type(a, R.id.et_recharge_coupons, "200");
		// Typing updates both labels at once: 200.00 to pay and a gift of 20.00.
		assertEquals("¥200.00", text(a, R.id.tv_need_payment));
		assertEquals("+20.00", text(a, R.id.tv_give_coupons));
		tap(a, R.id.rl_payment_alipay);
		tap(a, R.id.tv_recharge_coupons_sure);
		// Alipay does not complete here and leaves a toast, while the screen stays open for the
		// WeChat attempt.
		untilToast("支付宝支付未完成");
		run(1100);
		tap(a, R.id.rl_payment_wechat);
		tap(a, R.id.tv_recharge_coupons_sure);
		// The success screen is built from the recorded intent, so its labels show what the
		// recharge screen passed on.
		Activity s = open(RechargeCouponsSuccessActivity.class, untilStarted(a, RechargeCouponsSuccessActivity.class));
		assertEquals("赠送通吃券:  20.00元", text(s, R.id.tv_give_coupons));
		// The total is amount plus gift: 200.00 + 20.00 = 220.00.
		assertEquals("合计:  220.00元", text(s, R.id.tv_total_money));
	}

	@Test
	public void exchangeTakesPaymentPasswordAndShowsTransaction() {
		signIn(newMobile(), "123456", "300");
		ExchangeConsumptionCouponsActivity a = exchangeScreen("1");
		// A 300 recharge shows as 330.00, the same ratio as 200 to 20 above.
		assertEquals("通吃券余额: ¥330.00", text(a, R.id.tv_purchase_coupons_money));
		tap(a, R.id.tv_purchase_coupons_sure);
		// An empty amount is refused with a toast before any dialog opens.
		untilToast("请输入兑换金额");
		Activity t = open(TransactionDetailsActivity.class, exchange(a, "50"));
		assertEquals("兑换成功", text(t, R.id.tv_transaction_details_name));
		assertEquals("50.00", text(t, R.id.tv_transaction_details_money));
		// Shop 1's name comes from the server's seed data.
		assertEquals("商    家: 老北京炸酱面馆", text(t, R.id.tv_transaction_details_business));
	}

	@Test
	public void exchangeWithoutPaymentPasswordOffersToSetOne() {
		// With an empty payment password, confirming offers a dialog to set one rather than asking
		// for a password.
		signIn(newMobile(), "", "300");
		ExchangeConsumptionCouponsActivity a = exchangeScreen("1");
		type(a, R.id.et_purchase_coupons_money, "50");
		tap(a, R.id.tv_purchase_coupons_sure);
		inDialog(R.id.tv_common_dialog_sure).performClick();
		untilStarted(a, SetPaymentPasswordActivity.class);
	}

	@Test
	public void myCouponsListTheExchangedShopAndPayThere() {
		signIn(newMobile(), "123456", "300");
		exchange(exchangeScreen("2"), "40");
		MyConsumptionCouponsActivity a = open(MyConsumptionCouponsActivity.class, null);
		// Waits for exactly one coupon row, the shop just exchanged at.
		final ListView list = untilRows(a, R.id.ptlv_my_consumption_coupons, 1);
		View row = row(list, 0);
		assertEquals("川味小馆", text(row, R.id.tv_my_consumption_coupons_name));
		assertEquals("40.00", text(row, R.id.tv_my_consumption_coupons_balance));
		row.findViewById(R.id.tv_my_consumption_coupons_payment).performClick();
		Intent payIntent = untilStarted(a, PayForBusinessActivity.class);
		// The row's pay button passes its shop on as shop_id.
		assertEquals("2", payIntent.getStringExtra("shop_id"));
		PayForBusinessActivity pay = open(PayForBusinessActivity.class, payIntent);
		untilText(pay, R.id.tv_pay_business_balance, "可用消费券: ¥40.00");
		type(pay, R.id.et_pay_business_money, "30");
		run(1100);
		tap(pay, R.id.tv_pay_business_sure);
		payPassword("123456");
		// 完成 notifies every open screen at once: each refetch sends its own parameters
		tap(open(TransactionDetailsActivity.class, untilStarted(pay, TransactionDetailsActivity.class)),
				R.id.tv_transaction_details_complete);
		// Waits for the refreshed row: 30.00 spent of the 40.00 bought.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(row(list, 0), R.id.tv_my_consumption_coupons_money).equals("已消费: 30.00");
			}
		});
		// The remaining balance is 40.00 - 30.00 = 10.00.
		assertEquals("10.00", text(row(list, 0), R.id.tv_my_consumption_coupons_balance));
		// The list refetched its first page, while the payment request carried shop 2.
		assertEquals("1", server.lastParams("myconsumer").get("p"));
		assertEquals("2", server.lastParams("pay_to_shop").get("shop_id"));
	}

	@Test
	public void storedValueDetailAndRefund() {
		// 11 recharges: page 2 holds the 11th; a new coupon's notice reloads from page 1
		String many = newMobile();
		// One recharge at sign-in and ten more in the loop make 11 records.
		signIn(many, "123456", "10");
		for (int i = 0; i < 10; i++) {
			server.recharge(many, "10");
		}
		MyTakeStockActivity all = open(MyTakeStockActivity.class, null);
		// The first page holds 10 of the 11, and the pull that follows fetches the second page.
		untilRows(all, R.id.ptlv_my_take_stock, 10);
		((PullToRefreshListView) all.findViewById(R.id.ptlv_my_take_stock)).pullToRefresh(false);
		untilRows(all, R.id.ptlv_my_take_stock, 11);
		// The notice goes through userInfo, and the reload drops back to page 1's 10 rows.
		MyApplication.instance.userInfo.setChanged("add_tcj");
		untilRows(all, R.id.ptlv_my_take_stock, 10);

		// A second fresh account, so the refund checks below see a single record.
		signIn(newMobile(), "123456", "300");
		MyTakeStockActivity a = open(MyTakeStockActivity.class, null);
		View row = row(untilRows(a, R.id.ptlv_my_take_stock, 1), 0);
		// The record's amount includes the 30.00 gift on the 300 recharge.
		assertEquals("微信充值:330.00(含赠送)", text(row, R.id.tv_my_take_stock_money));
		row.performClick();
		final TakeStockDetailActivity d = open(TakeStockDetailActivity.class, untilStarted(a, TakeStockDetailActivity.class));
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Only the 300.00 paid is refundable, and the 30.00 gift is shown apart.
				return text(d, R.id.tv_stock_detail_refundable_amount).equals("300.00");
			}
		});
		assertEquals("30.00", text(d, R.id.tv_stock_detail_gift_amount));
		tap(d, R.id.tv_stock_detail_apply_refund);
		// A wrong password gives a toast and no refund screen, so the test retries after the tap
		// spacing.
		payPassword("111111");
		untilToast("支付密码错误");
		run(1100);
		tap(d, R.id.tv_stock_detail_apply_refund);
		payPassword("123456");
		Activity r = open(ApplyRefundSuccessActivity.class, untilStarted(d, ApplyRefundSuccessActivity.class));
		// The refund screen shows the full refundable 300.00.
		assertEquals("300.00", text(r, R.id.tv_apply_refund_money));
	}

	@Test
	public void financialDetailsShowPurchaseAndRechargeRecords() {
		signIn(newMobile(), "123456", "300");
		// An exchange at shop 3 leaves a purchase record for the financial screen to list.
		exchange(exchangeScreen("3"), "60");
		// recreated (as on rotation): one page, and it works
		FinancialDetailsActivity a = Robolectric.buildActivity(FinancialDetailsActivity.class).setup().recreate().get();
		// After recreation the activity still holds a single fragment, not a duplicate.
		assertEquals(1, a.getSupportFragmentManager().getFragments().size());
		// The centre tab lists purchases with shop 3's name, and the top-right control switches to
		// recharges showing +300.00.
		tap(a, R.id.ll_financial_details_center);
		untilShows(a, "星光KTV");
		tap(a, R.id.tv_common_top_right);
		untilShows(a, "+300.00");
	}

	@Test
	public void messageCentreShowsNotices() {
		signIn(newMobile(), "123456", "300");
		MessageCenterActivity a = open(MessageCenterActivity.class, null);
		// Waits for the recharge notice, then checks the registration notice is on screen as well.
		untilShows(a, "充值成功");
		assertTrue(shows(a.getWindow().getDecorView(), "注册成功"));
	}

	@Test
	public void giveScreenOnlyClosesAndGiveRecordIsEmpty() {
		// No sign-in happens here; confirming on the give screen just finishes it.
		GiveTakeCouponsActivity g = open(GiveTakeCouponsActivity.class, null);
		tap(g, R.id.tv_give_coupons_sure);
		assertTrue(g.isFinishing());
		GiveRecordActivity r = open(GiveRecordActivity.class, null);
		PullToRefreshListView records = (PullToRefreshListView) r.findViewById(R.id.ptlv_give_record);
		// The record list starts with no data rows.
		assertEquals(0, rows(records.getRefreshableView()));
		// a pull ends (the header goes) and the list stays empty
		records.pullToRefresh(true);
		assertFalse(records.isHeaderShown());
		assertEquals(0, rows(records.getRefreshableView()));
	}

	@Test
	public void couponDetailGoesToExchangeAndScan() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ConsumptionCouponsDetailActivity.class);
		ConsumptionCouponsDetailActivity c = open(ConsumptionCouponsDetailActivity.class, i.putExtra("shop_id", "2"));
		tap(c, R.id.rl_consumption_coupons_detail_purchase);
		// The purchase tile passes shop 2 on to the exchange screen, and the scan button opens
		// CaptureActivity.
		assertEquals("2", untilStarted(c, ExchangeConsumptionCouponsActivity.class).getStringExtra("shop_id"));
		tap(c, R.id.tv_consumption_coupons_detail_scan);
		untilStarted(c, CaptureActivity.class);
	}

	/** the exchange screen as the shop screens launch it, once it shows the balances */
	private static ExchangeConsumptionCouponsActivity exchangeScreen(String shopId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ExchangeConsumptionCouponsActivity.class);
		final ExchangeConsumptionCouponsActivity a = open(ExchangeConsumptionCouponsActivity.class, i.putExtra("shop_id", shopId));
		// The balance text is empty until the screen's request returns. Waiting on it keeps later
		// taps from racing that load.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.tv_purchase_coupons_money).length() > 0;
			}
		});
		return a;
	}

	/** exchanges this amount with payment password 123456; returns the transaction screen's intent */
	private static Intent exchange(ExchangeConsumptionCouponsActivity a, String money) {
		// The account needs payment password 123456 and enough balance. Otherwise no
		// TransactionDetailsActivity starts, and untilStarted fails after 15 s.
		type(a, R.id.et_purchase_coupons_money, money);
		tap(a, R.id.tv_purchase_coupons_sure);
		payPassword("123456");
		return untilStarted(a, TransactionDetailsActivity.class);
	}

	private static int rows(ListView list) {
		// Data rows only. With one header and no footer, 11 records give getCount() = 12 and 12 -
		// 1 - 0 = 11.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		// getChildAt indexes visible children, so this is data row i only while the list is
		// scrolled to its top.
		return list.getChildAt(list.getHeaderViewsCount() + i);
	}

	private static ListView untilRows(Activity a, int id, final int count) {
		final ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Also requires a laid-out child past the headers, so row() finds a view right
				// after the wait.
				return rows(list) == count && list.getChildCount() > list.getHeaderViewsCount();
			}
		});
		return list;
	}
}
