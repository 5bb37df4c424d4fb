/*
 * Robolectric tests of the home tab of MainActivity against the stub backend. Each test starts the
 * backend and the app, takes the first fragment's view and waits until the merchant list has
 * loaded. Helpers read what the screen shows as lists of names: merchants from the pull-to-refresh
 * list and categories from the hot grid. serverHome builds the expected merchant list from the
 * backend's state. The tests cover the title, ads and list; pull to refresh; editing and dragging
 * categories; choosing a town; and opening search. find walks the view tree so that widgets placed
 * inside library views can be reached by type.
 */
package com.welsatix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsatix.commercial.street.ApplicationMinXin;
import com.welsatix.commercial.street.FragmentCheckActivity;
import com.welsatix.commercial.street.MXBusinessSearchActivity;
import com.welsatix.commercial.street.MXBusinessSelectSearchActivity;
import com.welsatix.commercial.street.MXEditCategoryActivity;
import com.welsatix.commercial.street.MainActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.database.ORMOpearationDao;
import com.welsatix.custom.view.dragmenuview.PagedDragDropGrid;
import com.welsatix.database.SharedPrefUtils;
import com.welsatix.jsonclass.PreferentialInfo;
import com.welsatix.support.AppDriver;
import com.welsatix.table.AdImage;
import com.welsatix.table.CategoryInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
	private MainActivity main;
	private View home;

	@Before
	public void setUp() {
		AppDriver.startBackend();
		main = (MainActivity) AppDriver.startApp();
		// Item 0 of the center pager's adapter is the home fragment, and its view is the root
		// searched by every helper.
		home = ((com.welsatix.adapter.FragmentAdapter) main.main_center_view.getAdapter()).getItem(0).getView();
		// The list fills after the start has returned, so each test waits for at least one
		// merchant row before it begins.
		AppDriver.waitFor(() -> merchants().size() > 0);
	}

	private ListView list() {
		// The library view wraps the real ListView, whose rows are read here.
		return find(home, PullToRefreshListView.class).getRefreshableView();
	}

	private ArrayList<String> merchants() {
		ArrayList<String> names = new ArrayList<String>();
		ListView lv = list();
		// The list adapter counts header and footer rows too, so only the rows between them are
		// read; with one header, four merchants and one footer the count is 6 and i runs from 1 to
		// 4.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			names.add(((PreferentialInfo) lv.getAdapter().getItem(i)).name);
		}
		return names;
	}

	private ArrayList<String> hotCategories() {
		GridView grid = (GridView) home.findViewById(R.id.mx_home_page_hot_category_gridview);
		ArrayList<String> names = new ArrayList<String>();
		// Every grid entry is read, including the trailing "更多分类" entry, which the tests expect to
		// be last.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((CategoryInfo) grid.getAdapter().getItem(i)).name);
		}
		return names;
	}

	/** Merchant names the server keeps as home recommendations of a town. */
	private static ArrayList<String> serverHome(int town) {
		ArrayList<String> names = new ArrayList<String>();
		for (JSONObject m : BackendServer.state().merchants) {
			// A merchant counts only if it belongs to the town and is marked recommended; the
			// server's order is kept, so comparing against merchants() checks order as well as
			// content.
			if (m.getIntValue("town") == town && m.getIntValue("is_app_recommend") == 1) {
				names.add(m.getString("name"));
			}
		}
		return names;
	}

	@Test
	public void homeShowsTheServersAdsHotCategoriesAndRecommendedMerchants() throws Exception {
		assertEquals("重庆市江北区", ((TextView) home.findViewById(R.id.mx_home_page_title)).getText().toString());
		assertEquals(serverHome(349), merchants());
		ArrayList<String> hot = hotCategories();
		// The grid shows the town's hot categories from the server plus one extra entry for
		// "更多分类".
		assertEquals(BackendServer.state().hotCategories.getJSONArray("349").size() + 1, hot.size());
		assertEquals("更多分类", hot.get(hot.size() - 1));
		// splash ads (type 1) are kept for the next start, banner ads (type 2) fill the carousel
		ORMOpearationDao dao = new ORMOpearationDao(main);
		assertEquals(2, dao.getDao(AdImage.class).countOf());
		dao.closeDataHelper();
		// The carousel ViewPager is found by type inside the banner container.
		ViewPager banner = find(home.findViewById(R.id.horViewpager), ViewPager.class);
		assertEquals(3, banner.getAdapter().getCount());
	}

	@Test
	public void pullToRefreshReloadsTheRecommendedList() {
		// A server merchant is copied, marked recommended and put back, so the next load must
		// bring it; the wait for five rows shows that the refresh fetched the list again.
		JSONObject added = (JSONObject) BackendServer.state().merchants.get(3).clone();
		added.put("is_app_recommend", 1);
		BackendServer.state().merchants.set(3, added);
		AppDriver.pullDown(find(home, PullToRefreshListView.class));
		AppDriver.waitFor(() -> merchants().size() == 5);
		assertEquals(serverHome(349), merchants());
	}

	@Test
	public void editedCategoriesSurviveARestart() {
		GridView grid = (GridView) home.findViewById(R.id.mx_home_page_hot_category_gridview);
		// The last grid position is the "更多分类" entry, which opens the category editor.
		int more = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(more, null, grid), more, 0);
		MXEditCategoryActivity edit = (MXEditCategoryActivity) AppDriver.follow();
		GridView others = (GridView) edit.findViewById(R.id.column_edit_gv_gvcolumn);
		String added = ((CategoryInfo) others.getAdapter().getItem(0)).name;
		others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
		// The back key closes the editor, after which the home grid must already hold the category
		// that was added.
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(hotCategories().contains(added));

		// a new process starts with the default list; the start then restores the user's own
		ApplicationMinXin.userDefineCategory = new ArrayList<CategoryInfo>();
		main = (MainActivity) AppDriver.startApp();
		// The restart creates a new MainActivity, so the home view is looked up again before the
		// grid is read.
		home = ((com.welsatix.adapter.FragmentAdapter) main.main_center_view.getAdapter()).getItem(0).getView();
		assertTrue(hotCategories().contains(added));
	}

	@Test
	public void theFirstMovableCategoryMovesByADrag() {
		GridView grid = (GridView) home.findViewById(R.id.mx_home_page_hot_category_gridview);
		list().scrollListBy(200); // the last row of categories stands behind the footer bar
		AppDriver.tap(grid.getChildAt(grid.getChildCount() - 1)); // 更多分类
		MXEditCategoryActivity edit = (MXEditCategoryActivity) AppDriver.follow();
		GridView others = (GridView) edit.findViewById(R.id.column_edit_gv_gvcolumn);
		AppDriver.tap(others.getChildAt(0));
		AppDriver.tap(others.getChildAt(0));
		ViewGroup chosen = (ViewGroup) edit.findViewById(R.id.column_edit_grid_gv);
		// The names at indexes 7 and 8 are kept before the drag, so the swap can be checked by
		// name afterwards.
		String eighth = ApplicationMinXin.userDefineCategory.get(7).name, ninth = ApplicationMinXin.userDefineCategory.get(8).name;
		AppDriver.settle();
		drag(chosen.getChildAt(7), chosen.getChildAt(7)); // a long press let go where it began ends the drag
		// After a drag that ends where it began, the grid is no longer dragging and the pressed
		// cell is fully opaque again.
		assertTrue(!((PagedDragDropGrid) chosen).isDragging() && chosen.getChildAt(7).getAlpha() == 1);
		drag(chosen.getChildAt(7), chosen.getChildAt(8));
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A drag of the eighth entry onto the ninth swaps them, and the swapped order reaches the
		// home grid.
		assertEquals(List.of(ninth, eighth), hotCategories().subList(7, 9));
	}

	/** A finger pressing on from until the drag starts, then moving onto to (unless it is from) and lifting. */
	private static void drag(View from, View to) {
		// a and b receive window coordinates; touches land 10 pixels inside each view's top-left
		// corner.
		int[] a = new int[2], b = new int[2];
		from.getLocationInWindow(a);
		to.getLocationInWindow(b);
		View root = from.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0] + 10, a[1] + 10, 0));
		// Advancing the main looper by one second lets the long-press timeout fire before any move
		// is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a long press
		if (to != from) {
			// The move is stamped 1100 ms after the press, after the looper time already passed.
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, b[0] + 10, b[1] + 10, 0));
		}
		// When to is from, b equals a, so the finger lifts where it pressed.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, b[0] + 10, b[1] + 10, 0));
		AppDriver.settle();
	}

	@Test
	public void choosingATownSavesItRetitlesHomeAndReloadsItsMerchants() {
		home.findViewById(R.id.mx_home_page_area).performClick();
		FragmentCheckActivity check = (FragmentCheckActivity) AppDriver.follow();
		((EditText) check.findViewById(R.id.cityEditView)).setText("渝中");
		ListView towns = (ListView) check.findViewById(R.id.cityListView);
		// The filter "渝中" must leave exactly one town in the list.
		assertEquals(1, towns.getAdapter().getCount());
		towns.performItemClick(towns.getAdapter().getView(0, null, towns), 0, 0);

		// The chosen town becomes the current town and is saved, and the choosing screen closes
		// itself.
		assertEquals(347, C.townPlace.id);
		assertEquals(347, SharedPrefUtils.getCityId(main));
		assertTrue(check.isFinishing());
		assertEquals("重庆市渝中区", ((TextView) home.findViewById(R.id.mx_home_page_title)).getText().toString());
		// The reload happens after the click, so the test waits until the list equals the server's
		// recommendations for town 347.
		AppDriver.waitFor(() -> merchants().equals(serverHome(347)));
	}

	@Test
	public void searchOpensTheSearchTypeChoice() {
		home.findViewById(R.id.mx_home_page_search).performClick();
		Activity choice = AppDriver.follow();
		assertTrue(choice instanceof MXBusinessSelectSearchActivity);
		// Picking the first condition and confirming must start MXBusinessSearchActivity in its
		// non-preferential mode.
		choice.findViewById(R.id.select_search_condition_1).performClick();
		choice.findViewById(R.id.select_condition_ok).performClick();
		assertEquals(MXBusinessSearchActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(!MXBusinessSearchActivity.isPreferential);
	}

	/**
	 * A depth-first search that returns v itself if it matches, otherwise the first match among
	 * its children in child order, and null if nothing in the tree matches.
	 */
	static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
