package com.welsatix;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welsatix.commercial.street.ApplicationMinXin;
import com.welsatix.commercial.street.MainActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.support.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * A phone of 360 x 740 dp: from the start, by finger taps, through the tabs and the screens their controls open.
 * Every control on the way has a size, lies on the screen (or in a part that scrolls) and is what a finger on it
 * reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
	private MainActivity main;

	@Test
	public void everyControlOnTheWayInShowsOnTheScreenAndTakesAFingerTap() {
		AppDriver.startBackend();
		main = (MainActivity) AppDriver.startApp();
		AppDriver.settle();
		check(main);
		open(main.findViewById(R.id.mx_home_page_area));
		open(main.findViewById(R.id.mx_home_page_search));
		for (String s : new String[] { "商家直达", "幸运抽奖", "优惠商家", "生活缴费", "更多分类" }) {
			open(shown(s));
		}
		tab(3);
		open(shown("注册"));
		open(shown("设置"));
		((EditText) main.findViewById(R.id.user_name_hint)).setText("lisi");
		((EditText) main.findViewById(R.id.user_password_hint)).setText("abcdef");
		AppDriver.tap(main.findViewById(R.id.login_btn));
		AppDriver.waitFor(() -> ((ApplicationMinXin) main.getApplication()).isLogin());
		AppDriver.settle();
		check(main);
		GridView grid = main.findViewById(R.id.user_gridView);
		for (int i = 0; i < grid.getChildCount(); i++) {
			open(grid.getChildAt(i));
		}
		tab(1);
		for (String s : new String[] { "我的订单", "一元购", "购物车", "商品分类", "我的" }) {
			open(shown(s));
		}
		tab(2);
		open(shown("搜索"));
		open(shown("地图"));
	}

	private void tab(int i) {
		AppDriver.tap(main.findViewById(R.id.main_footer_view).findViewWithTag(i));
		AppDriver.settle();
		check(main);
	}

	/** A finger on v opens a screen: check it, and go back. */
	private void open(View v) {
		AppDriver.tap(v);
		Activity a = AppDriver.follow();
		AppDriver.settle();
		check(a);
		a.finish();
		AppDriver.settle();
	}

	/** The view of the main screen's shown page that reads text. */
	private View shown(String text) {
		ArrayList<View> found = new ArrayList<View>();
		main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		Rect r = new Rect();
		for (View v : found) {
			if (v.isShown() && text.equals(((TextView) v).getText().toString()) && v.getGlobalVisibleRect(r)) {
				return v;
			}
		}
		throw new AssertionError(text + " is not on the screen");
	}

	private static void check(Activity a) {
		View root = a.getWindow().getDecorView();
		walk(a.getClass().getSimpleName(), root, root, false);
	}

	private static void walk(String screen, View root, View v, boolean scrolls) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		Rect seen = new Rect();
		boolean onScreen = v.getGlobalVisibleRect(seen);
		if (v.isClickable() && !(v instanceof AdapterView)) { // a list with no rows may have no height
			String name = screen + ": " + v;
			assertTrue(name + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
			if (!scrolls) {
				int[] at = new int[2];
				v.getLocationInWindow(at);
				assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
						&& at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
			}
			if (onScreen) {
				View taker = taker(root, seen.exactCenterX(), seen.exactCenterY());
				if (!within(taker, v)) {
					fail(name + " is under " + taker);
				}
			}
		}
		if (v instanceof ViewGroup && (onScreen || !scrolls || v.getWidth() == 0 || v.getHeight() == 0)) {
			boolean inner = scrolls || v instanceof ScrollView || v instanceof HorizontalScrollView || v instanceof AbsListView;
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View child = ((ViewGroup) v).getChildAt(i);
				if (!(v instanceof ViewPager) || child.getGlobalVisibleRect(new Rect())) { // a pager's shown page only
					walk(screen, root, child, inner);
				}
			}
		}
	}

	/** The view that a finger at x, y reaches: the topmost shown one there that takes touches, as dispatch finds it. */
	private static View taker(View v, float x, float y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View t = taker(((ViewGroup) v).getChildAt(i), x, y);
				if (t != null) {
					return t;
				}
			}
		}
		return v.isClickable() || v.isLongClickable() || v instanceof AdapterView || v instanceof ScrollView ? v : null;
	}

	private static boolean within(View v, View ancestor) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p == ancestor) {
				return true;
			}
		}
		return false;
	}
}
