/*
 * Robolectric tests of the app start, online and offline. Online, the start must replace the
 * stored places and categories with the server's lists, keep the server's area version and pick
 * the town from the location fix. Offline, it must fall back to bundled places, leave the version
 * at "0" and rebuild the town, city and province chain from the saved town.
 */
package com.welsatix.commercial.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.welsatix.constdata.C;
import com.welsatix.custom.view.Toolbar;
import com.welsatix.database.ORMOpearationDao;
import com.welsatix.database.SharedPrefUtils;
import com.welsatix.support.AppDriver;
import com.welsatix.table.CategoryInfo;
import com.welsatix.table.Place;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppDriver.startBackend();
	}

	@Test
	public void onlineStartSyncsAreasAndCategoriesThenShowsMainTabs() throws Exception {
		Activity main = AppDriver.startApp();
		assertTrue(main instanceof MainActivity);
		// The footer toolbar holds the four main tabs.
		assertEquals(4, ((Toolbar) main.findViewById(R.id.main_footer_view)).getChildCount());
		// the area list of the server replaced placeTable and its version is kept
		assertEquals(BackendServer.state().areaVersion, SharedPrefUtils.getPlaceVersion(app));
		ORMOpearationDao dao = new ORMOpearationDao(app);
		// Row counts of the local tables must equal the server's list sizes, so nothing is left
		// from an earlier list; the helper is closed once both counts are read.
		assertEquals(BackendServer.state().places.size(), dao.getDao(Place.class).countOf());
		assertEquals(BackendServer.state().categories.size(), dao.getDao(CategoryInfo.class).countOf());
		dao.closeDataHelper();
		// the location fix (江北区) chose the town
		assertEquals(349, SharedPrefUtils.getCityId(app));
		assertEquals("江北区", C.townPlace.name);
	}

	@Test
	public void offlineStartCopiesBundledPlacesAndUsesSavedTown() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the start takes its offline path.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity main = AppDriver.startApp();
		assertTrue(main instanceof MainActivity);
		// A version of "0" shows that no server area list was taken.
		assertEquals("0", SharedPrefUtils.getPlaceVersion(app));
		assertNotNull(C.townPlace);
		assertEquals(349, C.townPlace.id);
		// Each place's pid is its parent's id, so town, city and province must form one chain.
		assertEquals(C.townPlace.pid, C.cityPlace.id);
		assertEquals(C.cityPlace.pid, C.provincePlace.id);
		assertTrue(ApplicationMinXin.dataListP.size() > 0);
	}
}
