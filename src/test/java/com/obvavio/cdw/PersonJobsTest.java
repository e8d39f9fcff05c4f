/*
 * Drives the person centre, profile, avatar, nickname, settings, logout and feedback screens end
 * to end under Robolectric. Each test either runs the real start through the splash or signs in,
 * then opens a screen, taps rows and waits for the intent, dialog, toast or text the app produces.
 * Screens started from a tested screen are not run on their own, so their return is fed back by
 * hand with receiveResult, and the parent must refresh on that return. The profile tests share
 * personData(), which signs in a number from newMobile(), so the expected blank nickname and
 * default gender are what they start with.
 */
package com.obvavio.cdw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obvavio.cdw.activity.FeedBackActivity;
import com.obvavio.cdw.activity.HomeActivity;
import com.obvavio.cdw.activity.LoginActivity;
import com.obvavio.cdw.activity.MyConsumptionCouponsActivity;
import com.obvavio.cdw.activity.NickNameActivity;
import com.obvavio.cdw.activity.PersonCenterActivity;
import com.obvavio.cdw.activity.PersonDataActivity;
import com.obvavio.cdw.activity.SettingActivity;
import com.obvavio.cdw.activity.SplashActivity;
import com.obvavio.cdw.activity.WebViewActivity;
import com.obvavio.cdw.config.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** person centre, profile, settings, logout, feedback */
public class PersonJobsTest extends AppTest {

	@Test
	public void personCentreShowsUserAndOpensRows() {
		// The splash runs first so that the help page link is already known when the help row is
		// tapped.
		startApp();
		final PersonCenterActivity a = open(PersonCenterActivity.class, null);
		// While logged out, the coupons row starts the login screen instead; that intent is kept
		// so it can be answered at the step below.
		tap(a, R.id.rl_my_consumption_coupons);
		Intent login = untilStarted(a, LoginActivity.class);
		tap(a, R.id.rl_help_center);
		// The help link is the server's base URL plus "page/help", so it comes from the start-up
		// data and is not fixed in the app.
		assertEquals(server.baseUrl() + "page/help", untilStarted(a, WebViewActivity.class).getStringExtra("url"));

		// logged in there and back: the page shows the user
		signIn(DEMO, "123456", null);
		// The result code is CANCELED even though the sign-in succeeded, so the name shown
		// afterwards proves the screen reloads the user on any return from login, not only on
		// RESULT_OK.
		shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
		untilText(a, R.id.tv_person_name, "演示用户");
		// The balance is shown with two decimals.
		assertEquals("220.00", text(a.getWindow().getDecorView(), R.id.tv_person_balance));
		assertTrue(text(a.getWindow().getDecorView(), R.id.tv_person_id).startsWith("会员id: "));
		// The same row, now logged in, opens the coupon list rather than the login screen.
		tap(a, R.id.rl_my_consumption_coupons);
		untilStarted(a, MyConsumptionCouponsActivity.class);
	}

	@Test
	public void personDataShowsProfileAndChangesGender() {
		PersonDataActivity a = personData();
		// A fresh account has no nickname, so the placeholder text is shown.
		untilText(a, R.id.tv_person_name, "未填写昵称");
		assertEquals("男", text(a.getWindow().getDecorView(), R.id.tv_person_gender));
		tap(a, R.id.rl_person_gender);
		// The gender choice is made in a dialog; the female item both sends the change and closes
		// it.
		untilDialog().findViewById(R.id.tv_gender_female).performClick();
		untilToast("修改成功");
		// The label changes only after the server has confirmed with the success toast.
		untilText(a, R.id.tv_person_gender, "女");
	}

	@Test
	public void avatarFromAlbumIsUploaded() throws Exception {
		PersonDataActivity a = personData();
		tap(a, R.id.rl_person_head_portrait);
		untilDialog().findViewById(R.id.tv_head_album).performClick();
		// The album item starts ACTION_PICK straight away, so the intent is taken without waiting.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real 4x4 JPEG is written because the app reads and decodes the picked file before
		// uploading it.
		File image = new File(a.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		untilToast("头像上传成功");
		// After the upload the server's avatar URL is stored in userInfoSp under "pic".
		assertTrue(MyApplication.userInfoSp.getString("pic", "").startsWith(server.baseUrl() + "upload/avatar_"));
	}

	@Test
	public void nicknameIsCheckedSavedAndShown() {
		PersonDataActivity data = personData();
		untilText(data, R.id.tv_person_name, "未填写昵称");
		tap(data, R.id.rl_person_nickname);
		Intent intent = untilStarted(data, NickNameActivity.class);
		NickNameActivity a = open(NickNameActivity.class, intent);
		// A space and "!" make the nickname invalid, so only the error toast appears and nothing
		// is sent.
		type(a, R.id.et_nickname, "小 明!");
		tap(a, R.id.tv_nickname_save);
		untilToast(a.getString(R.string.input_nickname_error));
		// Letters, digits and an underscore pass the check and are saved on the server.
		type(a, R.id.et_nickname, "小明_01");
		tap(a, R.id.tv_nickname_save);
		untilToast("修改成功");
		// A successful save closes the nickname screen.
		assertTrue(a.isFinishing());
		// The data screen is answered with CANCELED and must still show the new name, so it
		// reloads on any return.
		shadowOf(data).receiveResult(intent, Activity.RESULT_CANCELED, null);
		untilText(data, R.id.tv_person_name, "小明_01");
	}

	@Test
	public void settingsClearCacheAndAbout() throws Exception {
		startApp();
		// 2048 bytes in the app cache read as "2.00K" (2048 / 1024), so nothing else may sit in
		// the cache at this point.
		FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.tmp"));
		out.write(new byte[2048]);
		out.close();
		SettingActivity a = open(SettingActivity.class, null);
		assertEquals("2.00K", text(a.getWindow().getDecorView(), R.id.tv_setting_cache_size));
		tap(a, R.id.rl_setting_clear_cache);
		// Checked before any waiting, so the cache is cleared during the tap itself; an empty
		// cache is shown in M, not K.
		assertEquals("0.00M", text(a.getWindow().getDecorView(), R.id.tv_setting_cache_size));
		untilToast(a.getString(R.string.clear_success));
		tap(a, R.id.rl_setting_about);
		assertEquals(server.baseUrl() + "page/about", untilStarted(a, WebViewActivity.class).getStringExtra("url"));
	}

	@Test
	public void logoutEndsTheSession() {
		signIn(newMobile(), "", null);
		SettingActivity a = open(SettingActivity.class, null);
		// While signed in, the button offers logging out.
		assertEquals(a.getString(R.string.loginout), text(a.getWindow().getDecorView(), R.id.tv_setting_login));
		tap(a, R.id.tv_setting_login);
		// Logging out needs confirming in the common dialog before anything happens.
		untilDialog().findViewById(R.id.tv_common_dialog_sure).performClick();
		untilStarted(a, HomeActivity.class);
		// A new settings screen is opened, so its label shows the state stored after logout, not
		// the old screen's view.
		SettingActivity again = open(SettingActivity.class, null);
		assertEquals(a.getString(R.string.immediately_login), text(again.getWindow().getDecorView(), R.id.tv_setting_login));
	}

	@Test
	public void feedbackIsCheckedAndSent() {
		signIn(newMobile(), "", null);
		FeedBackActivity a = open(FeedBackActivity.class, null);
		// Sending with no text only shows the prompt toast.
		tap(a, R.id.tv_feedback_sure);
		untilToast(a.getString(R.string.report_prompt));
		type(a, R.id.et_feedback_content, "希望多些商家");
		tap(a, R.id.tv_feedback_sure);
		untilToast("提交成功，感谢您的宝贵意见");
		// A successful send closes the feedback screen.
		assertTrue(a.isFinishing());
	}

	/** the start as the user has it: splash (keepline links, device token) until Home */
	private static void startApp() {
		// Waits until the splash has started Home, so the start-up work is done before the test
		// goes on.
		untilStarted(open(SplashActivity.class, null), HomeActivity.class);
	}

	private static PersonDataActivity personData() {
		// Each call signs in a number from newMobile(), so the profile starts blank.
		signIn(newMobile(), "", null);
		return open(PersonDataActivity.class, null);
	}
}
