package com.obvavio.cdw;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvavio.cdw.activity.GuideActivity;
import com.obvavio.cdw.activity.HomeActivity;
import com.obvavio.cdw.activity.LoginActivity;
import com.obvavio.cdw.activity.MessageCenterActivity;
import com.obvavio.cdw.activity.ShopDetailsActivity;
import com.obvavio.cdw.activity.SplashActivity;
import com.obvavio.cdw.config.MyApplication;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** start and shell */
public class StartJobsTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** offline only the prompt; online splash -> config (the release one, no debug marker),
	 *  keepline, auth -> Home */
	@Test
	public void startGoesFromSplashToHome() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		open(SplashActivity.class, null);
		untilToast(app.getString(R.string.no_network_prompt));
		shadowOf(cm).setActiveNetworkInfo(online);
		int configs = server.calls("version");
		SplashActivity splash = open(SplashActivity.class, null);
		untilStarted(splash, HomeActivity.class);
		assertEquals(configs + 1, server.calls("version"));
	}

	/** first run shows the guide; its last page goes back to the start, which then reaches Home */
	@Test
	public void firstRunShowsGuideThenTheApp() {
		MyApplication.instance.setGuide(true);
		GuideActivity guide = open(GuideActivity.class, untilStarted(open(SplashActivity.class, null), GuideActivity.class));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			run(100);
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.tv_guide_start);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
		Intent splash = untilStarted(guide, SplashActivity.class);
		assertTrue(guide.isFinishing());
		untilStarted(open(SplashActivity.class, splash), HomeActivity.class);
	}

	/** 1.0 below the minimum 1.1: update -> download with progress -> install; cancel -> invalid, exit;
	 *  a newer version with updates off only tells of it and goes on to Home */
	@Test
	public void newVersionUpdatesOrExits() {
		server.setVersion(1, 1, 1, 0, "0");
		try {
			SplashActivity splash = open(SplashActivity.class, null);
			untilToast("新版本 1.1 已发布");
			untilStarted(splash, HomeActivity.class);
			server.setVersion(1, 1, 1, 1, "1");
			open(SplashActivity.class, null);
			Dialog version = untilDialog();
			assertTrue(text(decor(version), R.id.tv_version_dialog_content).startsWith("新版本 1.1"));
			version.findViewById(R.id.tv_version_dialog_update).performClick();
			final Dialog progress = untilDialog();
			until(new Callable<Boolean>() {
				public Boolean call() {
					return !progress.isShowing();
				}
			});
			assertEquals("100%", text(decor(progress), R.id.tv_tools_update_progress));
			Intent install = nextStarted(Intent.ACTION_VIEW);
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(256 * 1024, new File(install.getData().getPath()).length());

			open(SplashActivity.class, null);
			untilDialog().findViewById(R.id.tv_version_dialog_cancel).performClick();
			Dialog invalid = untilDialog();
			assertEquals("当前版本已失效,请更新后使用!", text(decor(invalid), R.id.tv_service_error));
			assertEquals(0, exitStatus(invalid.findViewById(R.id.tv_service_error_sure)));
			assertTrue(nextStarted(Intent.ACTION_MAIN).hasCategory(Intent.CATEGORY_HOME));
		} finally {
			server.setVersion(1, 0, 1, 0, "0");
		}
	}

	/** a fix at a shop's door, taken as the splash starts location, puts that shop at 0 Km */
	@Test
	public void locationFixDrivesShopDistances() {
		JsonObject shop = server.shop("6");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(shop.get("latitude").getAsDouble());
		fix.setLongitude(shop.get("longitude").getAsDouble());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		HomeActivity home = open(HomeActivity.class, untilStarted(open(SplashActivity.class, null), HomeActivity.class));
		final ListView list = ((PullToRefreshListView) home.findViewById(R.id.ptlv_home_list)).getRefreshableView();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
			}
		});
		Adapter rows = list.getAdapter();
		String distance = null;
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			if (row.findViewById(R.id.tv_home_shop_name) != null
					&& text(row, R.id.tv_home_shop_name).equals(shop.get("shop_name").getAsString())) {
				distance = text(row, R.id.tv_home_shop_distance);
			}
		}
		assertEquals("0.00Km", distance);
	}

	/** an ended session on a login-only screen logs out and offers the login screen */
	@Test
	public void expiredSessionOffersLogin() {
		signIn(DEMO, "123456", null);
		server.endSessions();
		MessageCenterActivity screen = open(MessageCenterActivity.class, null);
		Dialog expired = untilDialog();
		assertEquals("登录已过期/已在其它终端登录", text(decor(expired), R.id.tv_service_error));
		assertFalse(MyApplication.instance.isLogin());
		expired.findViewById(R.id.tv_service_error_sure).performClick();
		Intent login = untilStarted(screen, LoginActivity.class);
		assertEquals(MessageCenterActivity.class.getName(), login.getStringExtra(LoginActivity.BACKCLASS));
		assertTrue(screen.isFinishing());
	}

	/** back once on Home only prompts; twice within 2 s leaves the app */
	@Test
	public void backTwiceOnHomeExits() {
		HomeActivity home = open(HomeActivity.class, null);
		home.onBackPressed();
		untilToast(app.getString(R.string.quit_remind));
		assertFalse(home.isFinishing());
		run(1000);
		home.onBackPressed();
		assertTrue(nextStarted(Intent.ACTION_MAIN).hasCategory(Intent.CATEGORY_HOME));
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** a clicked push opens the shop it names, or Home */
	@Test
	public void pushClickOpensShopOrHome() {
		assertEquals("3", push("{\"type\":\"2\",\"shop_id\":\"3\"}", ShopDetailsActivity.class.getName())
				.getStringExtra("shop_id"));
		push("{\"type\":\"1\"}", HomeActivity.class.getName());
		// content without a type, or none at all, opens nothing
		push("{}", null);
		push("", null);
	}

	/** delivers the push service's click broadcast, returns the intent of the screen it starts
	 *  (with no screen: checks that it starts none) */
	private Intent push(String custom, String screen) {
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_NOTIFACTION_CLICKED).setPackage(app.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_TITLE, "通知").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "新消息")
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom));
		if (screen == null) {
			run(200);
			assertEquals(null, shadowOf(app).getNextStartedActivity());
			return null;
		}
		return nextStarted(screen);
	}

	/** runs until the app starts an intent with this action or screen class (others passed over) */
	private Intent nextStarted(final String what) {
		final Intent[] started = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while (started[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
					if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
						started[0] = i;
					}
				}
				return started[0] != null;
			}
		});
		return started[0];
	}

	private static View decor(Dialog d) {
		return d.getWindow().getDecorView();
	}

	/** taps the view with System.exit stopped (a SecurityManager, JDK 17), returns the status asked for */
	private static int exitStatus(View button) {
		final int[] status = { -1 };
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkPermission(Permission p, Object context) {
			}

			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("exit " + s);
			}
		});
		try {
			button.performClick();
		} catch (SecurityException e) {
			// System.exit stopped here
		} finally {
			System.setSecurityManager(before);
		}
		return status[0];
	}
}
