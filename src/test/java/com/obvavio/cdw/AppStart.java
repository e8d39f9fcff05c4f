/*
 * Drives the app under Robolectric from its manifest launcher activity to the home screen, saving
 * a PNG of each screen reached. It starts the local backend server and resolves the launcher
 * activity. It then loops, advancing real time and the paused main looper together. On the first
 * GuideActivity it pages through the guide once and taps start. Whenever the current activity has
 * started another, it photographs the current one and opens the next from the recorded intent. It
 * returns once HomeActivity's list shows a data row, and fails after two minutes otherwise.
 */
package com.obvavio.cdw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvavio.cdw.activity.GuideActivity;
import com.obvavio.cdw.activity.HomeActivity;
import com.obvavio.cdw.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test of anything): the backend replacement server, then the LAUNCHER activity
 * from the manifest, followed as the user goes (guide pages, splash, home) until the home list
 * shows the shops. A PNG of each screen reached goes to target/screens/.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

	/**
	 * A relative path, so it resolves against the working directory the test runs in. start
	 * creates it when absent.
	 */
	private static final File SCREENS = new File("target/screens");
	/**
	 * Sequence number for file names. save increments it before use, so the first file is numbered
	 * 01.
	 */
	private int shots;
	/**
	 * Keeps passGuide to a single call even if GuideActivity stays current on later loop turns.
	 */
	private boolean guided;

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start();
		// Set before the launcher activity is built, since that activity may send requests while
		// it is set up.
		BackendServer.setProxy(server.port());
		try {
			SCREENS.mkdirs();
			// Asks the package manager which activity answers MAIN/LAUNCHER in this package. The
			// intent then names it explicitly, so open can load its class from the component.
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
			launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			Activity current = open(launch);
			// Two minutes of wall time. Each loop turn also advances the looper clock by 100 ms.
			long deadline = System.currentTimeMillis() + 120000;
			while (System.currentTimeMillis() < deadline) {
				run(100);
				if (current instanceof GuideActivity && !guided) {
					guided = true;
					passGuide(current);
				}
				// Started activities are only recorded, never launched. Each one is taken from the
				// queue once, and the current screen is photographed before switching.
				Intent next = shadowOf(current).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					shot(current);
					current = open(next);
				} else if (current instanceof HomeActivity && shopsShown(current)) {
					// the images come from the server on background threads
					run(2000);
					// The 2 s run above gives image loads time before this final shot.
					shot(current);
					// A dialog the home screen opened has its own window, so it is saved
					// separately from the activity's view.
					Dialog dialog = ShadowDialog.getLatestDialog();
					if (dialog != null && dialog.isShowing()) {
						save(dialog.getWindow().getDecorView(), "HomeActivity_dialog");
					}
					System.out.println("[start] HomeActivity shows the shops; screens in " + SCREENS.getAbsolutePath());
					return;
				}
			}
			// On timeout the last screen is still saved before the failure names it.
			shot(current);
			throw new AssertionError("the start stopped at " + current.getClass().getSimpleName());
		} finally {
			// Stopped on success and on failure alike, so the server does not outlive the run.
			server.stop();
		}
	}

	private Activity open(Intent intent) throws ClassNotFoundException {
		// setup() takes the activity through create, start, resume and visible. The returned
		// activity is therefore laid out and ready for findViewById.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("[start] " + cls.getSimpleName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** lets the main looper and the app's background threads (Volley, images) work, clock in step */
	private static void run(long millis) throws InterruptedException {
		// Each step sleeps for real so other threads can progress, then moves the paused looper's
		// clock by the same 50 ms. A call with 100 gives two steps.
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** goes through the guide pages as a user does and taps the start button on the last one */
	private void passGuide(Activity guide) throws InterruptedException {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// No smooth scroll, so the page changes at once, and 200 ms lets it lay out before the
			// shot.
			pager.setCurrentItem(i, false);
			run(200);
			if (i < count - 1) {
				shot(guide); // the last page is shot when the next screen starts
			}
		}
		// The pager holds only nearby pages as children, so the start button is looked for among
		// them. At most one visible button is clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.tv_guide_start);
			if (start != null && start.getVisibility() == View.VISIBLE) {
				start.performClick();
				return;
			}
		}
	}

	private static boolean shopsShown(Activity home) {
		ListView list = findList(home.getWindow().getDecorView());
		// Data rows only. For one header, five items and no footer, the check is 6 - 1 - 0 = 5 >
		// 0.
		return list != null && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0;
	}

	/**
	 * Depth-first from the decor view. The first ListView met is returned even if the screen holds
	 * several.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void shot(Activity activity) {
		save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
	}

	private void save(View view, String name) {
		// A view that was never laid out cannot back a bitmap, so nothing is written and the
		// counter does not advance.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The two-digit prefix keeps files in visit order, for example 03_SplashActivity.png.
		File file = new File(SCREENS, String.format("%02d_%s.png", ++shots, name));
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.out.println("[start] screen " + file.getPath());
	}
}
