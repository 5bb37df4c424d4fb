/*
 * Drives the merchant map, route-planning and place-picking screens through their UI against
 * BackendServer, then checks markers, info windows, result intents and the URIs handed to external
 * map apps. Each test reaches its screen as a user would: openList and openRoute walk from the
 * home screen through the merchant list and its map, and openPicker goes through the collect form.
 * Map work finishes asynchronously, so each step that starts a fix, geocode, route or server call
 * is followed by mapReady, AppDriver.settle or AppDriver.waitFor before anything is read. Merchant
 * data is read from the live server state, so expectations follow whatever it was seeded with.
 */
package com.welsatix.commercial.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationSetting;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.support.AppDriver;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

	@Before
	public void setUp() {
		// Fresh server state for each test, so every test sees the same seeded merchants and
		// tables.
		AppDriver.startBackend();
	}

	@Test
	public void mapShowsTheMerchantsTheListShowedAndItsFiltersReloadFromTheServer() throws Exception {
		Activity list = openList();
		// the list filtered to rebate merchants (type 2) in both tabs: 2, 4 recommended; 2, 7 discounted
		list.findViewById(R.id.business_direct_type).performClick();
		// Row 2 of the type drop-down is picked; the wait ends when merchant 2's name shows
		// anywhere on screen, which marks the reload as landed.
		pickDropDown(2);
		AppDriver.waitFor(() -> AppDriver.texts(list.getWindow().getDecorView()).contains(m("2").getString("name")));
		list.findViewById(R.id.business_preferential_text).performClick();
		// The discounted tab's list field stays null until that tab has loaded, so polling it by
		// reflection marks the load as done.
		AppDriver.waitFor(() -> get(list, "preferential_list") != null);
		list.findViewById(R.id.rightLayout).performClick();
		// The map button starts the map screen; follow returns it, and the cast gives direct
		// access to its mBaiduMap.
		ShowBusinessPosActivity map = (ShowBusinessPosActivity) AppDriver.follow();
		mapReady();
		BaiduMap bm = map.mBaiduMap;
		// each merchant once, recommended ones with icon a, the discount-only one with icon b
		assertEquals(Arrays.asList(title("2"), title("4"), title("7")), titles(bm));
		// Index 1 is merchant 4 from the recommended list and index 2 is merchant 7, found only in
		// the discounted list, so the two icons show the split.
		assertEquals(R.drawable.icon_gcoding_a, bm.getMarkers().get(1).getIcon().getResourceId());
		assertEquals(R.drawable.icon_gcoding_b, bm.getMarkers().get(2).getIcon().getResourceId());
		// On opening, the first marker's info window (merchant 2) is already shown without any
		// tap.
		assertEquals(m("2").getString("name"), popupText(bm, R.id.mx_map_pop_name));
		assertEquals("我的位置:" + LocationSetting.address(), text(map, R.id.local_txt));

		// the map's own filter asks the server: recommended merchants not joined (only 5, type 1 -> icon b)
		map.findViewById(R.id.business_direct_is_join).performClick();
		// Row 1 of the map's own join drop-down; the wait ends only when the marker set is exactly
		// merchant 5.
		pickDropDown(1);
		AppDriver.waitFor(() -> titles(bm).equals(Arrays.asList(title("5"))));
		assertEquals(R.drawable.icon_gcoding_b, bm.getMarkers().get(0).getIcon().getResourceId());

		// marker, info window, route planning to that merchant
		bm.getOnMarkerClickListener().onMarkerClick(bm.getMarkers().get(0));
		bm.getShownInfoWindow().getOnInfoWindowClickListener().onInfoWindowClick();
		// The route screen is titled with the chosen merchant's name.
		assertEquals(m("5").getString("name"), text(AppDriver.follow(), R.id.titleView));
	}

	@Test
	public void routeStepsAreShownForEachMode() throws Exception {
		ShowPathPlanningMapViewActivity route = openRoute();
		BaiduMap bm = route.mBaiduMap;
		assertEquals("当前:" + LocationSetting.address(), text(route, R.id.local_txt));
		// The next button is visible once the route has loaded; steps relies on pressing it.
		assertEquals(View.VISIBLE, route.findViewById(R.id.next).getVisibility());
		// transit first, then the radios: each route runs from my fix to the merchant
		for (int radio : new int[] { 0, R.id.drive_radio, R.id.walk_radio }) {
			if (radio != 0) {
				route.findViewById(radio).performClick();
				// Switching mode asks for a new route; settle lets it land before the steps are
				// read.
				AppDriver.settle();
			}
			// Every step's instruction starts with the mode's verb, so the prefix ties each step
			// list to its mode.
			String mode = radio == 0 ? "乘公交" : radio == R.id.drive_radio ? "驾车" : "步行";
			List<String> steps = steps(route);
			// At least two steps, so steps.size() - 2 below is a valid index.
			assertTrue(steps.size() >= 2);
			steps.forEach(t -> assertTrue(t, t.startsWith(mode)));
			assertTrue(steps.get(steps.size() - 1).endsWith("到达终点"));
			List<Marker> ends = bm.getMarkers();
			assertEquals(Arrays.asList("起点", "终点"), titles(bm));
			// The start marker sits on the fix the screen holds in presentPt, the end marker on
			// merchant 1, whose info window openRoute taps.
			assertEquals(route.presentPt, ends.get(0).getPosition());
			assertEquals(point(m("1")), ends.get(1).getPosition());
			// back one step
			route.findViewById(R.id.pre).performClick();
			assertEquals(steps.get(steps.size() - 2), popupText(bm, R.id.mx_map_pop_address));
		}
	}

	@Test
	public void handOffBuildsTheMapAppUriOrOpensTheInAppRoute() throws Exception {
		ShowPathPlanningMapViewActivity route = openRoute();
		route.findViewById(R.id.walk_radio).performClick();
		AppDriver.settle();
		// no map app installed: the in-app route screen lists the walking steps
		route.findViewById(R.id.myNavi).performClick();
		Activity navi = AppDriver.follow();
		AppDriver.settle();
		assertEquals("步行路线", text(navi, R.id.titleView));
		String shown = AppDriver.texts(navi.getWindow().getDecorView());
		// The in-app screen names merchant 1's address as the destination and numbers the steps
		// from 1.
		assertTrue(shown, shown.contains("到: " + m("1").getString("address")));
		assertTrue(shown, shown.contains("1. 步行"));

		// Baidu and AMap installed: a choice, and each app gets its URI (bd09 with the mode; gcj02)
		for (String pkg : new String[] { "com.baidu.BaiduMap", "com.autonavi.minimap" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			// Bare PackageInfo entries added to Robolectric's package manager are what makes both
			// packages count as installed here.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		// end is merchant 1's stored point in the map library's coordinates; me is the fix the
		// route started from.
		LatLng end = point(m("1")), me = route.presentPt;
		Uri baidu = chooseMapApp(route, 0, "com.baidu.BaiduMap");
		// startsWith lets other text follow the coordinates inside the parameter.
		assertTrue(baidu.getQueryParameter("origin").startsWith("latlng:" + me.latitude + "," + me.longitude));
		assertTrue(baidu.getQueryParameter("destination").startsWith("latlng:" + end.latitude + "," + end.longitude));
		// The mode parameter follows the walking radio picked at the start of this test.
		assertEquals("walking", baidu.getQueryParameter("mode"));
		Uri amap = chooseMapApp(route, 1, "com.autonavi.minimap");
		// The second package gets the destination converted by gcj02; the 1e-9 tolerance absorbs
		// rounding between the two computations.
		double[] gcj = gcj02(end);
		assertEquals(gcj[0], Double.parseDouble(amap.getQueryParameter("dlat")), 1e-9);
		assertEquals(gcj[1], Double.parseDouble(amap.getQueryParameter("dlon")), 1e-9);
		assertEquals(m("1").getString("address"), amap.getQueryParameter("dname"));
	}

	@Test
	public void pickedPlaceReturnsItsCoordinatesAndAddress() throws Exception {
		// userInfo is filled by hand instead of a server login, with only uid set.
		Activity main = AppDriver.startApp();
		((ApplicationMinXin) main.getApplication()).userInfo = new UserInfo();
		((ApplicationMinXin) main.getApplication()).userInfo.uid = 1;
		// the member grid's 会员中心 entry (key 112) hosts the collect rows
		Activity vip = AppDriver.launch(FragmentCheckActivity.class, new Intent(main, FragmentCheckActivity.class).putExtra("FragmentCheckKey", 112));
		vip.findViewById(R.id.collect_business_info).performClick();
		// Two taps: the collect entry, then the self-collect choice, which opens the form holding
		// the address picker.
		AppDriver.follow().findViewById(R.id.collect_business_info_self).performClick();
		Activity form = AppDriver.follow();

		// a commit while the tapped point's address is still coming back returns nothing
		SelectAddressFromMapActivity pick = openPicker(form);
		// The tap starts a reverse geocode; committing before any settle finds no address yet.
		pick.mBaiduMap.getOnMapClickListener().onMapClick(new LatLng(29.58, 106.57));
		pick.findViewById(R.id.map_comit_btn).performClick();
		assertEquals("无法获取当前地理位置,请重新选择!", toast());
		// The picker stays cancelled, so no result reaches the form.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());

		// the first fix, then a tapped point: its reverse-geocoded address and its coordinates return
		pick = openPicker(form);
		// Before any tap, the single marker sits on the first fix, titled with that fix's address.
		assertEquals("地址:" + LocationSetting.address(), pick.mBaiduMap.getMarkers().get(0).getTitle());
		pick.mBaiduMap.getOnMapClickListener().onMapClick(new LatLng(29.58, 106.57));
		AppDriver.settle();
		pick.findViewById(R.id.map_comit_btn).performClick();
		// After the geocode has landed, commit finishes the picker with result code 32.
		assertEquals(32, shadowOf(pick).getResultCode());
		Intent data = shadowOf(pick).getResultIntent();
		assertEquals("重庆市江北区北纬29.58000东经106.57000", data.getStringExtra("adrrKey"));
		// Delta 0: the tapped coordinates come back exactly, not rounded.
		assertEquals(29.58, data.getDoubleExtra("pointLatKey", 0), 0);
		assertEquals(106.57, data.getDoubleExtra("pointLongKey", 0), 0);
		// Handing the request openPicker recorded back to the form, with code 32 and the picker's
		// data, runs the form's result handler, which shows the address.
		shadowOf(form).receiveResult(pickRequest, 32, data);
		assertEquals(data.getStringExtra("adrrKey"), text(form, R.id.collect_business_info_address));

		// net-sign passes province and district: the map starts at their geocoded point
		pick = AppDriver.launch(SelectAddressFromMapActivity.class, new Intent(main, SelectAddressFromMapActivity.class)
				.putExtra("provinceKey", "重庆市").putExtra("addressKey", "江北区观音桥"));
		mapReady();
		LatLng at = pick.mBaiduMap.getMarkers().get(0).getPosition();
		pick.findViewById(R.id.map_comit_btn).performClick();
		data = shadowOf(pick).getResultIntent();
		// With no tap, the returned address is the province joined to the address extra.
		assertEquals("重庆市江北区观音桥", data.getStringExtra("adrrKey"));
		assertEquals(at.latitude, data.getDoubleExtra("pointLatKey", 0), 0);
		// The geocoded start point lies within 0.03 degrees of latitude of the fix.
		assertTrue(Math.abs(at.latitude - LocationSetting.latitude()) < 0.03);
	}

	/**
	 * Set by each openPicker call and read when the result is handed back to the form.
	 */
	private Intent pickRequest;

	private SelectAddressFromMapActivity openPicker(Activity form) {
		form.findViewById(R.id.collect_business_info_address_select).performClick();
		// Robolectric records the started intent instead of starting the picker; launching it by
		// hand keeps the exact request for receiveResult.
		pickRequest = shadowOf(form).getNextStartedActivityForResult().intent;
		SelectAddressFromMapActivity pick = AppDriver.launch(SelectAddressFromMapActivity.class, pickRequest);
		mapReady();
		return pick;
	}

	/** Start, home, the merchant list (recommended tab loaded). */
	private static Activity openList() {
		Activity main = AppDriver.startApp();
		main.findViewById(R.id.mx_home_page_to_business_preferential).performClick();
		Activity list = AppDriver.follow();
		// The recommended tab's list field is null until its first load, so the wait ends once
		// that data has arrived.
		AppDriver.waitFor(() -> get(list, "preferential_list_recommend") != null);
		return list;
	}

	/** List, its map, the first marker's info window (merchant 1), route planning. */
	private static ShowPathPlanningMapViewActivity openRoute() {
		Activity list = openList();
		list.findViewById(R.id.rightLayout).performClick();
		ShowBusinessPosActivity map = (ShowBusinessPosActivity) AppDriver.follow();
		mapReady();
		// Uses the info window shown on opening, which belongs to the first marker, merchant 1.
		map.mBaiduMap.getShownInfoWindow().getOnInfoWindowClickListener().onInfoWindowClick();
		ShowPathPlanningMapViewActivity route = (ShowPathPlanningMapViewActivity) AppDriver.follow();
		mapReady();
		return route;
	}

	/** Runs the map's delayed start (100 ms) and lets fixes, geocodes and routes land. */
	private static void mapReady() {
		// Advancing the main looper clock by 150 ms fires the 100 ms delayed start; settle then
		// runs the work it queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		AppDriver.settle();
	}

	/** Presses "next" until the shown step stays: the instructions of every step. */
	private static List<String> steps(ShowPathPlanningMapViewActivity route) {
		List<String> texts = new ArrayList<String>();
		LatLng last = null;
		// Each pass presses next; the loop stops when the shown window's position repeats, because
		// next no longer moves past the last step.
		while (true) {
			route.findViewById(R.id.next).performClick();
			InfoWindow w = route.mBaiduMap.getShownInfoWindow();
			// last is null on the first pass, so the first shown step is always recorded.
			if (w.getPosition().equals(last)) {
				return texts;
			}
			// Each step must also centre the map on its own point.
			assertEquals(w.getPosition(), route.mBaiduMap.getMapStatus().target);
			last = w.getPosition();
			texts.add(popupText(route.mBaiduMap, R.id.mx_map_pop_address));
		}
	}

	private static Uri chooseMapApp(Activity route, int row, String pkg) {
		// Presses navigation again, taps one row of the app-choice dialog and returns the data URI
		// of the view intent it starts.
		route.findViewById(R.id.myNavi).performClick();
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		// Two rows because both packages were installed before this is called.
		assertEquals(2, lv.getCount());
		// The row view comes from the adapter so the item click carries a real view.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(pkg, i.getPackage());
		return i.getData();
	}

	/** BD-09 to GCJ-02, written out here from the published formula. */
	private static double[] gcj02(LatLng bd) {
		// Scales degrees to radians with a factor of 3000: π·3000/180 ≈ 52.36.
		double k = Math.PI * 3000.0 / 180.0;
		// Removes the fixed offsets of the BD-09 side: 0.0065 from longitude and 0.006 from
		// latitude.
		double x = bd.longitude - 0.0065, y = bd.latitude - 0.006;
		// Polar radius of the shifted point, reduced by a small sine term of latitude.
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * k);
		// Polar angle of the shifted point, reduced by a small cosine term of longitude.
		double t = Math.atan2(y, x) - 0.000003 * Math.cos(x * k);
		// Back to rectangular form: index 0 is latitude and index 1 longitude, the order the
		// assertions read them in.
		return new double[] { z * Math.sin(t), z * Math.cos(t) };
	}

	private static void pickDropDown(int row) {
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.drop_listview1)).performItemClick(null, row, row);
	}

	private static JSONObject m(String id) {
		return BackendServer.state().merchant(id);
	}

	private static String title(String id) {
		// Markers are titled name#address; building titles the same way lets whole marker lists be
		// compared.
		return m(id).getString("name") + "#" + m(id).getString("address");
	}

	private static LatLng point(JSONObject m) {
		return new LatLng(m.getDoubleValue("lat"), m.getDoubleValue("lng"));
	}

	private static List<String> titles(BaiduMap bm) {
		List<String> t = new ArrayList<String>();
		// Titles come in the map's marker order, so list comparisons check order as well.
		bm.getMarkers().forEach(k -> t.add(k.getTitle()));
		return t;
	}

	private static String popupText(BaiduMap bm, int id) {
		// The info window is drawn from a view inside its bitmap descriptor, so the field is
		// looked up there by id.
		return ((TextView) bm.getShownInfoWindow().getBitmapDescriptor().getView().findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Empty string when no toast has been shown, so a comparison fails on the text rather than
		// on null.
		return t == null ? "" : AppDriver.texts(t.getView()).trim();
	}

	private static Object get(Object o, String name) {
		try {
			// getDeclaredField searches only the object's own class, not its superclasses.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// Rethrown unchecked so the helper can be called inside waitFor lambdas.
			throw new RuntimeException(e);
		}
	}
}
