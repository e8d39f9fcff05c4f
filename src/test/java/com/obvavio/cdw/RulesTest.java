/*
 * Checks the rules the screen tests rest on: the request sign, SHA-1, RC4 and Base64 encodings,
 * how a reply's status is routed to the callbacks, money and date formats, a refund row, the
 * recharge gift and the search history store. Expected values are computed independently here,
 * with MessageDigest, java.util.Base64, java.time and a local RC4, never through the app's
 * helpers. Reply subclasses the app's reply handler and records each callback as a string, and
 * reply() feeds it a body directly so no network is involved. The 300 case and the recharge test
 * also use real screens, dialogs and toasts.
 */
package com.obvavio.cdw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.obvavio.cdw.activity.FeedBackActivity;
import com.obvavio.cdw.activity.LoginActivity;
import com.obvavio.cdw.activity.RechargeCouponsActivity;
import com.obvavio.cdw.adapter.RefundRecordsAdapter;
import com.obvavio.cdw.bean.model.HistoryInfo;
import com.obvavio.cdw.bean.model.Result;
import com.obvavio.cdw.bean.result.FinancialDetailsResult;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.database.HistoryDAOImpl;
import com.obvavio.cdw.tools.EncryptUtils;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.StringUtil;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.VolleyInterFace;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: request sign, encodings, reply statuses, money, recharge gift,
 *  search history. Expected values are computed here, not through the app's helpers. */
public class RulesTest extends AppTest {

	@Test
	public void signUsesFirstValueParamsServerTimeAndToken() throws Exception {
		// the server is 500 s ahead of the phone
		MyApplication.instance.saveServiceTime("1000000500", "1000000000");
		// local is the phone's second when the params were built; the loop makes sure it did not
		// change before the check.
		long local, real;
		Map<String, String> params, empty, auth;
		do { // the app reads the wall clock: made again if a second passed meanwhile
			local = System.currentTimeMillis() / 1000L;
			// Expected to be the phone clock plus the saved offset: 1000000500 - 1000000000 = 500
			// s.
			real = Tools.getRealTime();
			// commit() writes the token synchronously, so the next create() already reads T1.
			MyApplication.user.edit().putString("token", "T1").commit();
			HttpPrarmsUtils.Build build = HttpPrarmsUtils.create();
			build.addParam("shop_id", "7");
			build.addParam("p", "2");
			// Copied, because a later create() clears the map that getParms() returns.
			params = new HashMap<String, String>(build.getParms()); // the next create() clears it
			// no params: the token is the first value; a new build takes the token saved since
			MyApplication.user.edit().putString("token", "T2").commit();
			empty = new HashMap<String, String>(HttpPrarmsUtils.create().getParms());
			// getToken() is taken from its own new build, signed with nothing but the time.
			auth = HttpPrarmsUtils.create().getToken();
		} while (local != System.currentTimeMillis() / 1000L);
		long server = local + 500;
		assertEquals(server, real);
		assertEquals(Arrays.asList("7", "2", "T1"), Arrays.asList(params.get("shop_id"), params.get("p"), params.get("token")));
		// The sign is the SHA-1 of the first param value, then the params as a query string in the
		// order they were added, token last, then the server time, then the token: "7" +
		// "shop_id=7&p=2&token=T1" + server + "T1".
		assertEquals(sha1("7shop_id=7&p=2&token=T1" + server + "T1"), params.get("sign"));
		// With no params the token is both the only param and the first value.
		assertEquals(sha1("T2token=T2" + server + "T2"), empty.get("sign"));
		// getToken() signs only the server time written as decimal digits.
		assertEquals(sha1("" + server), auth.get("sign"));
	}

	@Test
	public void encodingsMatchTheStandardAlgorithms() throws Exception {
		// Chinese text makes the hash depend on the text being encoded as UTF-8.
		String text = "abc支付密码123";
		assertEquals(sha1(text), EncryptUtils.encryptToSHA(text));
		// RC4 test vector (key "Key", "Plaintext") and a round trip of UTF-8 text
		assertEquals("bbf316e8d940af0ad3", hex(EncryptUtils.encryptRC4Byte("Plaintext", "Key")));
		byte[] sealed = EncryptUtils.encryptRC4Byte(text, "密钥key");
		// RC4 is symmetric, so running the local cipher over the app's output with the UTF-8 key
		// bytes must give back the plain UTF-8 bytes.
		assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), rc4(sealed, "密钥key".getBytes(StandardCharsets.UTF_8)));
		// longer than one Base64 line: must stay on one line
		byte[] longer = new byte[100];
		for (int i = 0; i < longer.length; i++) {
			// i * 37 wraps at 256, giving varied bytes, negative ones included.
			longer[i] = (byte) (i * 37);
		}
		// 100 bytes give 136 Base64 characters, more than a 76-character MIME line; the standard
		// basic encoder never breaks lines, so any line break fails the check.
		assertEquals(Base64.getEncoder().encodeToString(longer), EncryptUtils.encryptToBase64(longer));
	}

	@Test
	public void replyStatusReachesTheRightCallback() {
		// The app's generic error text, used whenever a reply has no usable message.
		String error = RuntimeEnvironment.getApplication().getString(R.string.error);
		// Status 200 goes to onMySuccess with the parsed bean.
		Reply<Result> ok = reply(Result.class, true, "{\"status\":200,\"info\":\"ok\"}");
		assertEquals("ok", ok.calls.get(0));
		assertEquals(200, ok.result.getStatus());
		// Statuses 100 and 500 are mapped to fixed codes and texts; the server's info is ignored.
		assertEquals("-200 参数错误", reply(Result.class, true, "{\"status\":100,\"info\":\"x\"}").calls.get(0));
		assertEquals("-201 接口调用失败", reply(Result.class, true, "{\"status\":500,\"info\":\"x\"}").calls.get(0));
		// Any other status is passed on as is, with the server's info as the message.
		assertEquals("150 修改失败", reply(Result.class, true, "{\"status\":150,\"info\":\"修改失败\"}").calls.get(0));
		// An empty info falls back to the generic error text.
		assertEquals("150 " + error, reply(Result.class, true, "{\"status\":150,\"info\":\"\"}").calls.get(0));
		// a bad or empty body: one error, and nothing handed over
		assertEquals(Arrays.asList("-203 " + error), reply(Result.class, true, "{\"status\":").calls);
		// An empty body with verify off still fails, as -204.
		assertEquals(Arrays.asList("-204 " + error), reply(Result.class, false, "").calls);
		// a bean that is not a Result: refused when verified, handed over when not
		assertEquals("-202 " + error, reply(HistoryInfo.class, true, "{\"name\":\"n\"}").calls.get(0));
		// With verify off the same body is parsed into the bean and handed over.
		assertEquals("n", reply(HistoryInfo.class, false, "{\"name\":\"n\"}").result.getName());
		Reply<Result> transport = new Reply<Result>(Result.class, true);
		// A transport failure arrives through the error listener and becomes -205.
		transport.mErrorListener.onErrorResponse(new VolleyError("timeout"));
		assertEquals(Arrays.asList("-205 " + error), transport.calls);

		// 300: logged out, and the screen on top offers the login screen (a second 300 replaces
		// the first offer)
		signIn(DEMO, "123456", null);
		// The feedback screen is on top, so it is the one that must offer the login screen.
		Activity screen = open(FeedBackActivity.class, null);
		// Status 300 calls neither callback; it signs the user out and shows a dialog instead.
		assertTrue(reply(Result.class, true, "{\"status\":300,\"info\":\"\"}").calls.isEmpty());
		assertFalse(MyApplication.instance.isLogin());
		Dialog first = untilDialog();
		run(100);
		reply(Result.class, true, "{\"status\":300,\"info\":\"\"}");
		Dialog dialog = untilDialog();
		// The second 300 closes the first dialog, so only one offer is ever shown.
		assertFalse(first.isShowing());
		assertEquals("登录已过期/已在其它终端登录", text(dialog.getWindow().getDecorView(), R.id.tv_service_error));
		dialog.findViewById(R.id.tv_service_error_sure).performClick();
		Intent login = untilStarted(screen, LoginActivity.class);
		// The login intent names the screen that was on top under BACKCLASS.
		assertEquals(FeedBackActivity.class.getName(), login.getStringExtra(LoginActivity.BACKCLASS));
		// That screen is finished once login is offered.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void moneyAndDatesFormat() {
		// Money is cut to two decimals: .891 becomes .89.
		assertEquals("1234567.89", Tools.getFormatMoney("1234567.891"));
		// 0.126 becomes 0.13, so the third decimal rounds up rather than being dropped.
		assertEquals("0.13", Tools.getFormatMoney("0.126"));
		assertEquals("12.30", Tools.getFormatMoney(12.3f + ""));
		// A float in scientific notation, "1.0E7", is still parsed and printed in full.
		assertEquals("10000000.00", Tools.getFormatMoney(1.0E7f + ""));
		// Text that is not a number shows as "0.00".
		assertEquals("0.00", Tools.getFormatMoney("abc"));
		assertEquals("3.1", StringUtil.formatNumber("3.14159", 1));
		// A comma is not read as a decimal point, so the value falls back to 0.
		assertEquals(0, StringUtil.StringToDouble("1,5"), 0);
		assertEquals(0, StringUtil.StringToDouble(null), 0);
		// Spaces around the number are accepted.
		assertEquals(2.5, StringUtil.StringToDouble(" 2.5 "), 0);
		assertEquals(0f, StringUtil.StringToFloat(""), 0);
		assertEquals(1.5f, StringUtil.StringToFloat("1.5"), 0);
		long seconds = 1500000000L;
		// The value is seconds since the epoch, formatted in the phone's zone.
		assertEquals(date(seconds, "yyyy-MM-dd"), StringUtil.formatDatetime(seconds + ""));
		assertEquals(date(seconds, "yyyy-MM-dd HH:mm:ss"), StringUtil.formatDatetimeSecond(seconds + ""));
		assertEquals(date(seconds, "MM月dd日"), StringUtil.formatDatetime(seconds, "MM月dd日"));
		// An empty time gives an empty string.
		assertEquals("", StringUtil.formatDatetime(""));
	}

	@Test
	public void refundRowReusedForARecordWithoutStatusShowsNone() {
		// status_info maps status "1" to its label; the second record has an empty status.
		FinancialDetailsResult records = new Gson().fromJson("{\"status\":200,\"status_info\":{\"1\":\"退款中\"},"
				+ "\"data\":[{\"status\":\"1\",\"coupon\":\"5\"},{\"status\":\"\",\"coupon\":\"6\"}]}",
				FinancialDetailsResult.class);
		RefundRecordsAdapter adapter = new RefundRecordsAdapter(RuntimeEnvironment.getApplication(), records);
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, list);
		assertEquals("退款中", text(row, R.id.tv_refund_records_status));
		// The row made for the first record is passed back in for the second, so its label must be
		// cleared, not left over.
		assertEquals("", text(adapter.getView(1, row, list), R.id.tv_refund_records_status));
	}

	@Test
	public void rechargeGiftAtTheRuleBoundaries() {
		// the rules come with keepline at the start: (0,100] 5%, (100,1000] 10%, (1000,100000] 15%
		startUpToKeepline();
		RechargeCouponsActivity recharge = open(RechargeCouponsActivity.class, null);
		// 99 at 5% is 4.95, shown as 4.00.
		assertEquals("+4.00", gift(recharge, "99")); // rounded down
		assertEquals("+5.00", gift(recharge, "100")); // the upper bound belongs to its rule
		// 100.5 falls in the 10% rule: 10.05, shown as 10.00.
		assertEquals("+10.00", gift(recharge, "100.5"));
		assertEquals("+100.00", gift(recharge, "1000"));
		// 1001 at 15% is 150.15, shown as 150.00.
		assertEquals("+150.00", gift(recharge, "1001"));
		assertEquals("+15000.00", gift(recharge, "250000")); // cut to the single maximum
		// The amount field itself is rewritten to the maximum, and 15000 = 100000 at 15%.
		assertEquals("100000", text(recharge.getWindow().getDecorView(), R.id.et_recharge_coupons));
		// The limit message is shown in the error toast's own view.
		assertEquals("单笔充值不能超过10万", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_error));
	}

	@Test
	public void searchHistoryKeepsEachNameOnceUntilCleared() {
		HistoryDAOImpl dao = new HistoryDAOImpl(RuntimeEnvironment.getApplication());
		dao.insertHistory("火锅");
		// The apostrophe checks that names with quotes are stored and found again.
		dao.insertHistory("店'名");
		dao.insertHistory("火锅");
		// A second DAO reads the same stored rows: the repeated name appears once, in
		// first-inserted order.
		assertEquals(Arrays.asList("火锅", "店'名"), names(new HistoryDAOImpl(RuntimeEnvironment.getApplication())));
		assertEquals("店'名", dao.getHistoryInfo("店'名").getName());
		// A name not stored gives a HistoryInfo whose name is null, not a null object.
		assertNull(dao.getHistoryInfo("烤鸭").getName());
		dao.deleteAllHistoryInfo();
		assertTrue(dao.getAllHistoryInfo().isEmpty());
		assertFalse(dao.isExistsHistory("火锅"));
	}

	// ---------------------------------------------------------------- helpers

	/** records what the reply handling calls, in order */
	private static class Reply<T> extends VolleyInterFace<T> {
		/**
		 * Callbacks in call order, "ok" for a success and "code message" for an error.
		 */
		final List<String> calls = new ArrayList<String>();
		/**
		 * The bean handed to the last onMySuccess, null if none.
		 */
		T result;

		Reply(Class<T> cls, boolean verify) {
			// verify makes the handler check that the bean is a Result before handing it over.
			super(cls, verify);
		}

		@Override
		public void onMySuccess(T result) {
			this.result = result;
			calls.add("ok");
		}

		@Override
		public void onMyError(int errorNo, String strMsg) {
			calls.add(errorNo + " " + strMsg);
		}
	}

	/**
	 * Feeds the body straight to the success listener, as if the request had answered with it.
	 */
	private static <T> Reply<T> reply(Class<T> cls, boolean verify, String json) {
		Reply<T> r = new Reply<T>(cls, verify);
		r.mSuccessListener.onResponse(json);
		return r;
	}

	private static String gift(Activity recharge, String amount) {
		type(recharge, R.id.et_recharge_coupons, amount);
		// Typing the amount updates the gift label.
		return text(recharge.getWindow().getDecorView(), R.id.tv_give_coupons);
	}

	private static List<String> names(HistoryDAOImpl dao) {
		List<String> names = new ArrayList<String>();
		for (HistoryInfo info : dao.getAllHistoryInfo()) {
			names.add(info.getName());
		}
		return names;
	}

	private static String date(long seconds, String pattern) {
		// Uses the system default zone, the same one the app's formats run in.
		return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()));
	}

	private static String sha1(String text) throws Exception {
		// The digest of the UTF-8 bytes, as lowercase hex.
		return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff stops negative bytes from widening with a sign, so each byte gives exactly
			// two digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Plain RC4, kept independent of the app: the key schedule shuffles s with the key bytes, then
	 * each output byte is XORed with the next keystream byte.
	 */
	private static byte[] rc4(byte[] data, byte[] key) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		// Key schedule: the key is repeated over the 256 steps with i % key.length.
		for (int i = 0, j = 0, t; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[data.length];
		// Keystream step: i and j move on, s[i] and s[j] swap, and their sum picks the byte.
		for (int k = 0, i = 0, j = 0, t; k < data.length; k++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			t = s[i]; s[i] = s[j]; s[j] = t;
			out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
