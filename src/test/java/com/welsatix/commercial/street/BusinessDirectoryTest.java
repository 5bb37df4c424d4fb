/*
 * Drives the app under Robolectric against the stub BackendServer, which is started before the app
 * in each test. AppDriver launches and taps, follow returns the activity a tap started, and
 * waitFor polls until the asynchronously loaded views match. The helpers read state back from the
 * views. slot reads the street grid's BusinessInfo items, and names collects PreferentialInfo
 * names from the first shown ListView. pick clicks a cascading-menu entry in the latest popup, and
 * toast reads the latest toast's text. The merchant detail screen reads its shop from a static
 * field that must be set before launch.
 */
package com.welsatix.commercial.street;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsatix.custom.view.Toolbar;
import com.welsatix.custom.view.cascadingmenu.MenuItem;
import com.welsatix.jsonclass.BusinessInfo;
import com.welsatix.jsonclass.CommentInfo;
import com.welsatix.jsonclass.PreferentialInfo;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.support.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** Business directory: street top-20, merchant lists, search, detail, comments, error reports. */
@RunWith(RobolectricTestRunner.class)
public class BusinessDirectoryTest {
	private Activity main;

	@Before
	public void setUp() {
		// Starting the backend first means the main screen's initial loads already reach it.
		AppDriver.startBackend();
		main = AppDriver.startApp();
	}

	@Test
	public void streetTabShowsTwentySlotsAndCategoryMenuReloadsIt() {
		((Toolbar) main.findViewById(R.id.main_footer_view)).getChildAt(2).performClick();
		// The grid fills asynchronously, so the test waits for a known name in the second slot
		// before counting.
		AppDriver.waitFor(() -> slot(1) != null && "北城天街咖啡馆".equals(slot(1).name));
		GridView grid = (GridView) main.findViewById(R.id.topListView);
		assertEquals(20, grid.getCount());
		assertEquals("观音桥小面馆", slot(19).name); // B10 comes last: A1,B1,...,A10,B10
		assertEquals("023-67809999", slot(5).telephone); // a free slot
		// a finger on a slot's number dials, on its name it opens the merchant
		AppDriver.tap(grid.getChildAt(1).findViewById(R.id.telView));
		// The dial intent is read from the shadow application's next started activity, and its
		// data is a tel: URI.
		assertEquals("tel:023-67800002", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		AppDriver.tap(grid.getChildAt(1).findViewById(R.id.nameView));
		Activity d = AppDriver.follow();
		// Opening a merchant passes its id through the static shop_id as a string.
		assertEquals(slot(1).id + "", MXBusinessPreferentialDetailActivity.shop_id);
		AppDriver.waitFor(() -> shown(d).contains("咖啡第二杯半价"));
		main.findViewById(R.id.business_direct_category).performClick();
		pick(R.id.drop_listview1, "美食");
		pick(R.id.drop_listview2, "地方菜");
		// The wait ends once the second slot has no name, which shows that the category's results
		// have replaced the grid.
		AppDriver.waitFor(() -> slot(1) != null && slot(1).name == null);
		assertEquals("老码头火锅(观音桥店)", slot(0).name);
		assertEquals("地方菜", text(main, R.id.business_direct_category));
		main.findViewById(R.id.business_direct_category).performClick();
		pick(R.id.drop_listview1, "休闲娱乐");
		pick(R.id.drop_listview2, "网吧");
		// The empty-result message is matched in two pieces of the screen's text.
		AppDriver.waitFor(() -> shown(main).contains("该区域没有") && shown(main).contains("数据!"));
	}

	@Test
	public void adOfStreetTypeOpensTheStreetOfItsCategory() {
		// find returns only a shown view, so this is the pager actually inside horViewpager.
		ViewPager pager = find(main.findViewById(R.id.horViewpager), ViewPager.class);
		AppDriver.waitFor(() -> pager.getAdapter().getCount() == 3);
		pager.setCurrentItem(1); // adv_type "business", extra_id 33
		// obtain(downTime, eventTime, action, x, y, metaState): action 0 is ACTION_DOWN and action
		// 1 is ACTION_UP at (5, 5), a tap on the current page.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 5, 5, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, 1, 5, 5, 0));
		Activity street = AppDriver.follow();
		assertTrue(street instanceof MXBusinessDirectActivity);
		AppDriver.waitFor(() -> shown(street).contains("江北欢唱KTV") && shown(street).contains("悦享足疗"));
	}

	@Test
	public void recommendAndDiscountTabsApplyEveryFilter() {
		main.findViewById(R.id.mx_home_page_to_business_preferential).performClick();
		Activity a = AppDriver.follow();
		AppDriver.waitFor(() -> names(a).size() == 6); // promoted merchants of 江北区
		a.findViewById(R.id.business_direct_distance).performClick();
		pick(R.id.drop_listview1, "500米");
		AppDriver.waitFor(() -> names(a).equals(List.of("老码头火锅(观音桥店)", "北城天街咖啡馆", "观音桥小面馆")));
		a.findViewById(R.id.business_preferential_text).performClick(); // merchants with an offer
		// Without this settle, the tab's reply could arrive after the type filter's and replace
		// the filtered list.
		AppDriver.settle(); // the tab's own load lands before the next choice's
		a.findViewById(R.id.business_direct_type).performClick();
		pick(R.id.drop_listview1, "返利商家");
		AppDriver.waitFor(() -> names(a).equals(List.of("北城天街咖啡馆")));
		a.findViewById(R.id.business_direct_distance).performClick();
		pick(R.id.drop_listview1, "5000米");
		AppDriver.waitFor(() -> names(a).equals(List.of("北城天街咖啡馆", "悦享足疗")));
		a.findViewById(R.id.business_direct_is_join).performClick();
		pick(R.id.drop_listview1, "未入驻商家");
		AppDriver.waitFor(() -> names(a).equals(List.of("悦享足疗")));
		// Loading more on an empty next page gives a toast and leaves the rows as they were.
		a.findViewById(R.id.loadMoreView).performClick(); // the next page after 悦享足疗 is empty
		AppDriver.waitFor(() -> "没有更多数据了".equals(toast()));
		assertEquals(List.of("悦享足疗"), names(a));
		a.findViewById(R.id.rightLeftLayout).performClick(); // discount search: seller_list recommend=2
		Activity s = AppDriver.follow();
		((EditText) s.findViewById(R.id.mx_business_search_edit)).setText("江畔");
		s.findViewById(R.id.mx_business_search_btn).performClick();
		AppDriver.waitFor(() -> names(s).equals(List.of("嘉陵江畔西餐厅")));
		// Clearing the stub's merchants affects only later requests. The list stays as it is until
		// the pull-down refresh.
		BackendServer.state().merchants.clear(); // a refresh finds nothing; the load-more footer stays
		// The discount list is still alive behind the search screen, so it can be refreshed
		// directly.
		AppDriver.pullDown(find(a.getWindow().getDecorView(), PullToRefreshListView.class));
		AppDriver.waitFor(() -> names(a).isEmpty());
		AppDriver.tap(a.findViewById(R.id.loadMoreView));
		AppDriver.waitFor(() -> a.findViewById(R.id.loadMoreView) != null);
	}

	@Test
	public void searchPagesKeepsHistoryAndRejectsEmptyOrUnknownWords() {
		((Toolbar) main.findViewById(R.id.main_footer_view)).getChildAt(2).performClick();
		main.findViewById(R.id.rightLeftLayout).performClick();
		Activity s = AppDriver.follow();
		EditText edit = (EditText) s.findViewById(R.id.mx_business_search_edit);
		// An empty keyword is rejected with a toast before any request is sent.
		s.findViewById(R.id.mx_business_search_btn).performClick();
		assertEquals("搜索关键字不能为空!", toast());
		edit.setText("重庆");
		s.findViewById(R.id.mx_business_search_btn).performClick();
		// A page holds ten rows, and load-more adds the single remaining match.
		AppDriver.waitFor(() -> names(s).size() == 10);
		s.findViewById(R.id.loadMoreView).performClick();
		AppDriver.waitFor(() -> names(s).size() == 11);
		edit.setText("火星");
		s.findViewById(R.id.mx_business_search_btn).performClick();
		AppDriver.waitFor(() -> shown(s).contains("该区域没有搜索到相关数据!"));
		// A prefix shows the history overlay, filtered to stored keywords that start with it.
		edit.setText("重");
		ListView history = (ListView) s.findViewById(R.id.mx_business_search_listview);
		assertEquals(View.VISIBLE, s.findViewById(R.id.mx_business_search_layout).getVisibility());
		assertEquals(1, history.getCount()); // "重庆"; "火星" does not match
		// Choosing a history row runs that search again.
		clickItem(history, 0);
		AppDriver.waitFor(() -> names(s).size() == 10);
		edit.setText("重");
		AppDriver.settle(); // the overlay shows 重庆
		edit.append("x"); // one more letter, and no stored keyword matches
		AppDriver.settle();
		assertEquals(0, history.getChildCount()); // no stale row left that a tap would crash on
	}

	@Test
	public void detailShowsMerchantScoresCommentsRecommendationsAndPhotos() {
		Activity d = detail("1");
		String t = shown(d);
		// The detail's text holds the offer, the comment count and the score. The comment order is
		// checked by the positions of two comments in that text.
		assertTrue(t.contains("到店消费满100减20") && t.contains("共3条评论") && t.contains("4.7分"));
		assertTrue(t.indexOf("第二次来了,依旧满意") < t.indexOf("排队有点久"));
		assertEquals(5, names(d.findViewById(R.id.detail_recommend_list)).size());
		d.findViewById(R.id.rightLayout).performClick(); // share: the phone, not the show-phone flag
		assertTrue(OnekeyShare.getLastShown().getText().contains("电话：023-67800001"));
		d.findViewById(R.id.linear_detail_photo).performClick();
		// The photo row opens a popup window.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		d.findViewById(R.id.linear_detail_aptitude).performClick();
		assertEquals("该商家暂未上传资质图片.", toast());
		clickItem((ListView) d.findViewById(R.id.detail_recommend_list), 0);
		Activity other = AppDriver.follow();
		AppDriver.waitFor(() -> shown(other).contains("咖啡第二杯半价"));
		// A shop id the stub does not know shows the empty-discount message.
		assertTrue(shown(detail("999")).contains("该区域没有打折优惠数据!"));
	}

	@Test
	public void postedMerchantCommentAppearsInTheLists() {
		Activity d = detail("1");
		d.findViewById(R.id.linear_detail_comment).performClick();
		// Without a logged-in user, the comment row toasts and opens the login screen.
		assertEquals("请先登录账号!", toast());
		assertTrue(AppDriver.follow() instanceof UserLoginActivity);
		UserInfo u = new UserInfo();
		u.uid = 1;
		u.username = "zhangsan";
		((ApplicationMinXin) RuntimeEnvironment.getApplication()).userInfo = u;
		d.findViewById(R.id.linear_detail_comment).performClick();
		Activity post = AppDriver.follow();
		post.findViewById(R.id.send_comment).performClick();
		assertEquals("点评内容不能为空!", toast());
		((RatingBar) post.findViewById(R.id.business_fw)).setRating(2);
		((EditText) post.findViewById(R.id.send_comment_hint)).setText("上菜太慢");
		post.findViewById(R.id.send_comment).performClick();
		AppDriver.waitFor(post::isFinishing);
		// The posted comment is the row at index 4 of the stub's shop_comments table.
		JSONObject c = (JSONObject) BackendServer.state().table("shop_comments").get(4);
		// Joining three fields checks them in one assert: shop 1, user 1, and a service score of 2
		// taken from the rating bar.
		assertEquals("1/1/2", c.getString("shop_id") + "/" + c.get("uid") + "/" + c.get("service_score"));
		// Delivering RESULT_OK to the detail makes it reload, which then shows the fourth comment.
		shadowOf(d).receiveResult(post.getIntent(), Activity.RESULT_OK, null);
		AppDriver.waitFor(() -> shown(d).contains("共4条评论") && shown(d).contains("上菜太慢"));
		d.findViewById(R.id.review_count).performClick();
		Activity list = AppDriver.follow();
		ListView lv = (ListView) list.findViewById(R.id.user_distributor_list);
		AppDriver.waitFor(() -> lv.getCount() == 5); // its header and the four comments, newest first
		// Position 1 holds the newest comment because position 0 is the header.
		assertEquals("上菜太慢", ((CommentInfo) lv.getItemAtPosition(1)).comment);
		assertEquals("共4条评论", text(list, R.id.review_count));
	}

	@Test
	public void wrongMerchantInfoIsReportedOnlyWhenFilledIn() {
		Activity d = detail("1");
		d.findViewById(R.id.posterror).performClick();
		// The first error type opens an edit screen.
		clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), 0);
		Activity alter = AppDriver.follow();
		alter.findViewById(R.id.submit).performClick();
		// Submitting with nothing changed only toasts and stays on the screen.
		assertEquals("你没有填写修改的内容", toast());
		// The address row is tapped before its field is filled.
		alter.findViewById(R.id.linear_address).performClick();
		((EditText) alter.findViewById(R.id.address)).setText("观音桥步行街14号");
		alter.findViewById(R.id.submit).performClick();
		AppDriver.waitFor(alter::isFinishing);
		d.findViewById(R.id.posterror).performClick();
		// Error type 4 needs no edit screen. Confirming the hint dialog sends it, with an empty
		// message.
		clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_hint_ok).performClick();
		AppDriver.waitFor(() -> BackendServer.state().table("seller_error_reports").size() == 2);
		// The rows are flattened into (seller_id, errorType, errorMsg) triples. The address report
		// ends with "||", and the second report's message is empty.
		assertEquals("[101, 1, 观音桥步行街14号||, 101, 5, ]", BackendServer.state().table("seller_error_reports").stream()
				.flatMap(o -> List.of(((JSONObject) o).get("seller_id"), ((JSONObject) o).get("errorType"),
						((JSONObject) o).get("errorMsg")).stream()).toList().toString());
	}

	@Test
	public void failedDetailLoadShowsRetryThatReloads() {
		// With the backend stopped, the detail's first load fails and shows the retry view.
		BackendServer.stop();
		MXBusinessPreferentialDetailActivity.shop_id = "2";
		Activity d = AppDriver.launch(MXBusinessPreferentialDetailActivity.class, null);
		AppDriver.waitFor(() -> d.findViewById(R.id.updateView) != null);
		AppDriver.startBackend();
		// The retry reaches the restarted backend and loads shop 2's offer.
		d.findViewById(R.id.updateView).performClick();
		AppDriver.waitFor(() -> shown(d).contains("咖啡第二杯半价"));
	}

	/** The merchant detail as the lists and ads open it: the static shop id, then the screen. */
	private static Activity detail(String id) {
		// The activity reads shop_id when it starts, so the field is set before launch.
		MXBusinessPreferentialDetailActivity.shop_id = id;
		Activity d = AppDriver.launch(MXBusinessPreferentialDetailActivity.class, null);
		// Returns only after the loading alert has left the layout and pending work has run.
		AppDriver.waitFor(() -> d.findViewById(R.id.updating_alert_content) == null);
		AppDriver.settle();
		return d;
	}

	private BusinessInfo slot(int i) {
		GridView g = (GridView) main.findViewById(R.id.topListView);
		// Null while the street grid is not in the main layout, i.e. before the street tab has
		// opened.
		return g == null ? null : (BusinessInfo) g.getAdapter().getItem(i);
	}

	private static void pick(int listId, String name) {
		// The menu is read from the most recent popup window, so pick must follow the click that
		// opened the menu.
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(listId);
		for (int i = 0; i < lv.getCount(); i++) {
			if (((MenuItem) lv.getItemAtPosition(i)).name.equals(name)) {
				clickItem(lv, i);
				return;
			}
		}
		// A name that is not in the list fails the test instead of silently picking nothing.
		fail("no menu item " + name);
	}

	private static void clickItem(ListView lv, int i) {
		// The row's view is built fresh from the adapter, so the click works even for rows that
		// are not laid out.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getItemIdAtPosition(i));
	}

	/** Names of the merchants the first list under root shows (PreferentialInfo rows). */
	private static List<String> names(Object root) {
		// Accepts an Activity, which is searched from its decor view, or any View.
		AdapterView<?> lv = find(root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root,
				ListView.class);
		List<String> out = new ArrayList<String>();
		// When no ListView is shown the result is empty. Header and footer items that are not
		// PreferentialInfo are skipped.
		for (int i = 0; lv != null && i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof PreferentialInfo) {
				out.add(((PreferentialInfo) lv.getItemAtPosition(i)).name);
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> cls) {
		// Depth-first and pre-order: the first matching view that is shown wins, so views on
		// hidden pages are passed over.
		if (cls.isInstance(v) && v.isShown()) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private static String shown(Activity a) {
		return AppDriver.texts(a.getWindow().getDecorView());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Settling first lets a toast posted by pending work show before it is read.
		AppDriver.settle();
		// The toast uses a custom view, and its text lives in tipTextView.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tipTextView)).getText().toString();
	}
}
