/*
 * End-to-end checks of the sign-in screens against the local backend: password login, SMS-code
 * login, registration, forgotten password, and setting the login and payment passwords. Most tests
 * take a fresh mobile number, type into the screen's fields and tap its buttons. They then wait
 * through the inherited helpers for a toast, a started activity or a countdown text. Every flow
 * that sets a password ends by showing the password works: either a password login reaches
 * HomeActivity, or an exchange accepts the payment password. The private helpers here add the
 * device token, the SMS-code step, a real touch event and prefix matching on text.
 */
package com.obvavio.cdw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obvavio.cdw.activity.ExchangeConsumptionCouponsActivity;
import com.obvavio.cdw.activity.ForgetPasswordActivity;
import com.obvavio.cdw.activity.HomeActivity;
import com.obvavio.cdw.activity.LoginActivity;
import com.obvavio.cdw.activity.RegisterActivity;
import com.obvavio.cdw.activity.SetLoginPasswordActivity;
import com.obvavio.cdw.activity.SetPaymentPasswordActivity;
import com.obvavio.cdw.activity.TransactionDetailsActivity;
import com.obvavio.cdw.config.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** login, register, passwords */
public class LoginJobsTest extends AppTest {

	/** on a login screen recreated (as on rotation) */
	@Test
	public void passwordLoginSavesTheUserAndOpensHome() {
		// A number no other test has used, so server accounts and SMS codes from earlier tests
		// cannot interfere.
		String mobile = newMobile();
		device(mobile);
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		run(100);
		// Recreated as a configuration change would do it. The fragment count asserted next checks
		// the new screen did not stack a second copy.
		LoginActivity login = screen.recreate().get();
		run(100);
		assertEquals(1, login.getSupportFragmentManager().getFragments().size());
		type(login, R.id.et_password_login_account, mobile);
		type(login, R.id.et_password_login_password, "123");
		tap(login, R.id.tv_password_login);
		// A three-character password is refused with the resource message, before any login
		// request is sent.
		untilToast(string(R.string.input_password16));
		type(login, R.id.et_password_login_password, "123456");
		tap(login, R.id.tv_password_login);
		untilStarted(login, HomeActivity.class);
		// Success means HomeActivity starts, the login screen finishes, and the mobile is saved in
		// userInfoSp.
		assertTrue(login.isFinishing());
		assertEquals(mobile, MyApplication.userInfoSp.getString("mobile", ""));
	}

	@Test
	public void smsCodeLoginCountsDownAndOpensHome() {
		String mobile = newMobile();
		device(mobile);
		LoginActivity login = openLogin();
		// The top-right control switches to the SMS-code tab.
		tap(login, R.id.tv_common_top_right);
		run(100);
		// A code request with an empty phone field is refused with the phone prompt.
		tap(login, R.id.tv_verification_code_get);
		untilToast(string(R.string.input_phone_number2));
		type(login, R.id.et_verification_code_login_phone, mobile);
		getCode(login, R.id.tv_verification_code_get, R.id.tv_verification_code_get);
		// The server keeps the code it issued to this number, which stands in for reading the SMS.
		type(login, R.id.et_verification_code_login_code, server.lastSmsCode(mobile));
		// A little over a second passes before the next tap, the spacing these tests keep before
		// every repeated tap.
		run(1100);
		tap(login, R.id.tv_verification_code_login);
		untilStarted(login, HomeActivity.class);
		assertTrue(MyApplication.instance.isLogin());
	}

	/** and the login screen then takes the password the register screen set */
	@Test
	public void registerLogsInAndThePasswordWorksOnTheLoginScreen() {
		// The device token belongs to the seed account, not to the number being registered.
		device(DEMO);
		String mobile = newMobile();
		RegisterActivity reg = open(RegisterActivity.class, null);
		tap(reg, R.id.tv_register_sure);
		untilToast(string(R.string.input_phone_number2));
		type(reg, R.id.et_register_phone, mobile);
		getCode(reg, R.id.ll_get_verification_code, R.id.tv_get_verification_code);
		// a touch on the code area during the countdown sends no second SMS
		int sms = server.calls("sendsms");
		run(1100);
		// touch is used rather than tap because performClick would run the listener even while the
		// countdown keeps the area disabled.
		touch(reg.findViewById(R.id.ll_get_verification_code));
		run(1100);
		// An unchanged sendsms count shows that touch sent no new request.
		assertEquals(sms, server.calls("sendsms"));
		type(reg, R.id.et_register_verification_code, server.lastSmsCode(mobile));
		type(reg, R.id.et_register_new_password, "reg2468");
		tap(reg, R.id.tv_register_sure);
		untilStarted(reg, HomeActivity.class);
		assertTrue(reg.isFinishing());
		// Proves the password set at registration through a fresh password login.
		passwordLogin(mobile, "reg2468");
	}

	@Test
	public void forgottenPasswordSetsANewOne() {
		String mobile = newMobile();
		device(mobile);
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, null);
		type(forget, R.id.et_forget_phone, mobile);
		getCode(forget, R.id.ll_get_verification_code, R.id.tv_get_verification_code);
		type(forget, R.id.et_forget_verification_code, server.lastSmsCode(mobile));
		// A short password first, to see the local length check before the valid one is sent.
		type(forget, R.id.et_forget_new_password, "123");
		tap(forget, R.id.tv_forget_sure);
		untilToast(string(R.string.input_password16));
		type(forget, R.id.et_forget_new_password, "forget135");
		run(1100);
		tap(forget, R.id.tv_forget_sure);
		untilToast("修改成功");
		// On success the screen toasts and finishes. The new password is then proven by logging in
		// with it.
		assertTrue(forget.isFinishing());
		passwordLogin(mobile, "forget135");
	}

	@Test
	public void setLoginPasswordThenLoginWithIt() {
		String mobile = newMobile();
		// Signed in with an empty payment password and no recharge. The screen fills the phone
		// field from this session.
		signIn(mobile, "", null);
		SetLoginPasswordActivity set = open(SetLoginPasswordActivity.class, null);
		assertEquals(mobile, text(set, R.id.et_login_phone));
		getCode(set, R.id.ll_get_verification_code, R.id.tv_get_verification_code);
		// A code was requested but not typed, so the confirm tap stops at the verification-code
		// prompt.
		tap(set, R.id.tv_login_sure);
		untilToast(string(R.string.input_verification_code));
		type(set, R.id.et_login_verification_code, server.lastSmsCode(mobile));
		type(set, R.id.et_login_new_password, "login9753");
		tap(set, R.id.tv_login_sure);
		untilToast("设置成功");
		assertTrue(set.isFinishing());
		passwordLogin(mobile, "login9753");
	}

	/** then an exchange takes that payment password */
	@Test
	public void setPaymentPasswordThenAnExchangeTakesIt() {
		String mobile = newMobile();
		// A 100 recharge gives the later exchange a balance to spend.
		signIn(mobile, "", "100");
		SetPaymentPasswordActivity set = open(SetPaymentPasswordActivity.class, null);
		getCode(set, R.id.ll_get_verification_code, R.id.tv_get_verification_code);
		type(set, R.id.et_payment_verification_code, server.lastSmsCode(mobile));
		type(set, R.id.et_payment_new_password, "123");
		tap(set, R.id.tv_payment_sure);
		// Payment passwords have their own length message, input_password6.
		untilToast(string(R.string.input_password6));
		type(set, R.id.et_payment_new_password, "975310");
		tap(set, R.id.tv_payment_sure);
		untilToast("设置成功");
		assertTrue(set.isFinishing());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeConsumptionCouponsActivity.class);
		ExchangeConsumptionCouponsActivity exchange = open(ExchangeConsumptionCouponsActivity.class,
				intent.putExtra("shop_id", "1"));
		// Waits until the balance label has loaded, that is, until its text starts with the
		// balance caption.
		until(shows(exchange, R.id.tv_purchase_coupons_money, "通吃券余额"));
		type(exchange, R.id.et_purchase_coupons_money, "10");
		run(1100);
		tap(exchange, R.id.tv_purchase_coupons_sure);
		// Six digits fill the PwdEditText, whose listener fires at six characters.
		// TransactionDetailsActivity starting shows the new password 975310 was accepted.
		Dialog dialog = untilDialog();
		((EditText) dialog.findViewById(R.id.pet_payment_password)).setText("975310");
		untilStarted(exchange, TransactionDetailsActivity.class);
	}

	/** a device that has its token (from the start) and nobody logged in; the account exists */
	private static void device(String mobile) {
		// Only the token store is written, unlike signIn, which also fills userInfoSp. The server
		// creates the account with an empty payment password.
		MyApplication.user.edit().putString("token", server.sessionFor(mobile, "", null)).commit();
	}

	private static LoginActivity openLogin() {
		LoginActivity login = open(LoginActivity.class, null);
		// A short run lets the login screen attach its fragments before fields are looked up.
		run(100);
		return login;
	}

	/** a login on the password tab: this password opens Home */
	private static void passwordLogin(String mobile, String pwd) {
		LoginActivity login = openLogin();
		type(login, R.id.et_password_login_account, mobile);
		type(login, R.id.et_password_login_password, pwd);
		tap(login, R.id.tv_password_login);
		untilStarted(login, HomeActivity.class);
	}

	/** taps for the SMS code and runs until it is sent and the button counts down */
	private static void getCode(Activity a, int tapId, int button) {
		tap(a, tapId);
		untilToast("验证码发送成功");
		// The toast confirms the send, and the button text starting with (59s) confirms the
		// countdown began.
		until(shows(a, button, "(59s)"));
	}

	/** a finger's tap on this view (unlike performClick, refused while it is disabled) */
	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at (1,1) in the view's own coordinates, with the same timestamp, make a
		// tap the view turns into a click only while it is enabled.
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static Callable<Boolean> shows(final Activity a, final int id, final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// A prefix match, so a text with more after the wanted start still passes.
				return text(a, id).startsWith(s);
			}
		};
	}

	private static String string(int id) {
		// Expected toasts are read from the app's string resources rather than written as
		// literals.
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
