package com.obvavio.cdw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvavio.cdw.activity.SplashActivity;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.dialog.ServiceErrorDialog;
import com.obvavio.cdw.server.BackendServer;
import com.obvavio.cdw.tools.Tools;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend replacement server (one for the JVM), the app pointed at
 * it as the splash screen would, a signed-in session, and running the looper together with the
 * app's background threads until the screen shows a result.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

	/** the seed account: login and payment password 123456, 220.00 stored value */
	protected static final String DEMO = "13800138000";
	protected static BackendServer server;
	private static int mobiles;

	@Before
	public void pointAtServer() throws Exception {
		// a fresh process: no tap seen yet, no error dialog open (the app's statics outlive a test)
		Field last = Tools.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		Field dialog = ServiceErrorDialog.class.getDeclaredField("dlg");
		dialog.setAccessible(true);
		dialog.set(null, null);
		if (server == null) {
			server = BackendServer.start();
		}
		BackendServer.setProxy(server.port());
		MyApplication.instance.saveDomain(server.baseUrl(), RuntimeEnvironment.getApplication());
		MyApplication.instance.setGuide(false);
	}

	/** a mobile no test has used yet */
	protected static String newMobile() {
		return String.valueOf(13900000000L + (System.nanoTime() % 1000000) * 100 + ++mobiles % 100);
	}

	/** signs this account in as the login screen would leave it (created when unknown) */
	protected static void signIn(String mobile, String payPassword, String recharge) {
		String token = server.sessionFor(mobile, payPassword, recharge);
		MyApplication.user.edit().putString("token", token).commit();
		MyApplication.userInfoSp.edit().putString("id", mobile).putString("mobile", mobile).commit();
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent)
				.setup().get();
	}

	/** lets the main looper and the app's background threads work for this long, clocks in step */
	protected static void run(long millis) {
		for (long t = 0; t < millis; t += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** runs until the condition holds (fails after 15 s) */
	protected static void until(Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > deadline) {
					throw new AssertionError("the screen never got there");
				}
				run(40);
			}
		} catch (RuntimeException | AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** runs until a toast with this text shows (ToastUtils puts it in its own view) */
	protected static void untilToast(final String text) {
		until(new Callable<Boolean>() {
			public Boolean call() {
				Toast toast = ShadowToast.getLatestToast();
				return toast != null && text.equals(AppTest.text(toast.getView(), R.id.tv_toast_error));
			}
		});
	}

	/** runs until the activity starts this screen (others it starts are passed over), and returns
	 *  its intent */
	protected static Intent untilStarted(final Activity from, final Class<?> screen) {
		final Intent[] found = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while (found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
					if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
						found[0] = i;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** runs until a dialog shows, and returns it */
	protected static Dialog untilDialog() {
		until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** runs until the view shows this text */
	protected static void untilText(final Activity a, final int id, final String want) {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(text(a, id));
			}
		});
	}

	/** runs until a text view on screen shows this text */
	protected static void untilShows(final Activity a, final String text) {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return shows(a.getWindow().getDecorView(), text);
			}
		});
	}

	/** a text view on screen shows this text */
	protected static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** runs until a shown dialog holds this view, and returns the view */
	protected static View inDialog(final int id) {
		until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(id) != null;
			}
		});
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** types this password into the payment password dialog once it shows */
	protected static void payPassword(String pwd) {
		((EditText) inDialog(R.id.pet_payment_password)).setText(pwd);
	}

	/** the launcher start up to the keepline reply (pay channels, recharge rules) */
	protected static void startUpToKeepline() {
		open(SplashActivity.class, null);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return MyApplication.instance.getRule() != null;
			}
		});
	}
}
