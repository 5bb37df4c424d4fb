package com.welsatix.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.welsatix.commercial.street.ApplicationMinXin;
import com.welsatix.service.BackgroundService;
import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.UserLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * Plays the part of the Android system for tests and the start command: starts the backend stand-in,
 * runs the main looper while background work finishes, starts the services and activities the app asks for.
 */
public final class AppDriver {
	private AppDriver() {
	}

	private static final Runnable STOP_BACKEND = BackendServer::stop;

	/**
	 * Each test is a new run of the app: fresh server data, no database helper left open on the last test's files, and
	 * no start-up service left from the last test.
	 */
	public static void startBackend() {
		// Each Robolectric sandbox (one per graphics mode) loads its own backend: the one that ran last gives up the port.
		Object other = System.getProperties().get("backend.stop");
		if (other != null && other != STOP_BACKEND) {
			((Runnable) other).run();
		}
		System.getProperties().put("backend.stop", STOP_BACKEND);
		BackendServer.start();
		BackendServer.reset();
		try {
			java.lang.reflect.Field helper = OpenHelperManager.class.getDeclaredField("helper");
			helper.setAccessible(true);
			if (helper.get(null) != null) {
				((OrmLiteSqliteOpenHelper) helper.get(null)).close();
			}
			helper.set(null, null);
			java.lang.reflect.Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
			count.setAccessible(true);
			count.setInt(null, 0);
			for (String name : new String[] { "bs", "context" }) {
				java.lang.reflect.Field f = BackgroundService.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper, its clock moving with real time, until cond holds (background HTTP calls post back to it), at most 15 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("condition not reached in time");
	}

	/** Lets pending background work land on the main thread. */
	public static void settle() {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	/** Starts the activity the app last asked for, waiting for the request up to 15 s; also runs requested services. */
	@SuppressWarnings("unchecked")
	public static Activity follow() {
		Application app = RuntimeEnvironment.getApplication();
		final Intent[] next = new Intent[1];
		waitFor(() -> {
			runServices();
			next[0] = shadowOf(app).getNextStartedActivity();
			return next[0] != null;
		});
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
			return launch(cls, next[0]);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent s;
		while ((s = shadowOf(app).getNextStartedService()) != null) {
			ComponentName cn = s.getComponent();
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
				Robolectric.buildService(cls, s).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Launcher, splash and on to the main screen, as a user starting the app sees it. */
	public static Activity startApp() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), "com.welsatix.commercial.street.AppStartActivity");
		try {
			launch((Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		Activity main = follow();
		// the first start shows the home guide over the main screen; a tap closes it
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		guide = null;
		if (next != null && next.getComponent().getClassName().endsWith("GuidePageActivity")) {
			guide = follow();
			guide.findViewById(com.welsatix.commercial.street.R.id.guide_area).performClick();
		}
		return main;
	}

	/** The guide the last startApp() showed, or null. */
	public static Activity guide;

	/** A finger pulling the view down (pull-to-refresh lists). */
	public static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** A finger tap: down and up at the centre of v (of its first line of text) on its window's root view, then a second of the main looper. */
	public static void tap(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the next frame lays it out
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		if (v instanceof TextView && ((TextView) v).getLayout() != null && ((TextView) v).length() > 0) {
			// on the words themselves, which may end before the middle of a wide view (a single line is scrolled to them)
			android.text.Layout words = ((TextView) v).getLayout();
			x = at[0] + ((TextView) v).getTotalPaddingLeft() + words.getLineLeft(0) + words.getLineWidth(0) / 2 - v.getScrollX();
		}
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** A finger tap on the words a user reads on the screen. */
	public static void tap(Activity a, String text) {
		tap(withText(a, text));
	}

	/** The first view of the screen that shows text, as a user finds it. */
	public static View withText(Activity a, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** All visible texts of a view tree, one per line. */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), b);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView().getRootView();
		Bitmap bm = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		File f = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Logs name in through the app's own login screen (UserLoginActivity) and waits until the app holds the user. */
	public static ApplicationMinXin login(String name, String password) {
		ApplicationMinXin app = (ApplicationMinXin) RuntimeEnvironment.getApplication();
		app.userInfo = null;
		Activity a = launch(UserLoginActivity.class, new Intent(app, UserLoginActivity.class));
		((EditText) a.findViewById(R.id.user_name_hint)).setText(name);
		((EditText) a.findViewById(R.id.user_password_hint)).setText(password);
		a.findViewById(R.id.login_btn).performClick();
		waitFor(() -> app.isLogin() && a.isFinishing());
		return app;
	}
}
