package com.welsatix.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solnotor.android.utils.BaseUtils;
import com.welsatix.commercial.street.ApplicationMinXin;
import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.UserLoginActivity;
import com.welsatix.jsonclass.CommentList;
import com.welsatix.jsonclass.CommodityList;
import com.welsatix.support.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private Activity main;

	@Before
	public void setUp() {
		AppDriver.startBackend();
		main = AppDriver.startApp();
		tap(main.findViewById(R.id.main_footer_view), 1); // the shop tab
	}

	@Test
	public void homeShowsServerAdsAndARowOpensItsGoods() {
		ListView rows = shop().findViewById(R.id.shoplist);
		AppDriver.waitFor(() -> rows.getCount() == 2 && AppDriver.texts(shop().findViewById(R.id.horViewpager)).contains("重庆老火锅底料 热卖"));
		rows.performItemClick(null, 0, 0);
		Activity detail = AppDriver.follow();
		AppDriver.waitFor(() -> text(detail, R.id.goods_name).equals("重庆山城咖啡豆 250g"));
		assertEquals("北城天街咖啡馆", text(detail, R.id.title));
		// the grid needs a logged-in member
		grid().performItemClick(null, 0, 0);
		assertEquals("请在我的界面先登录账号!", toast());
	}

	@Test
	public void searchPagesSortsAndFindsNothingOnce() {
		Activity list = search("重庆");
		ListView lv = listOf(list);
		AppDriver.waitFor(() -> rows(lv) == 9);
		list.findViewById(R.id.loadMoreView).performClick();
		lv.performItemClick(null, lv.getCount() - 1, 0); // the loading row does nothing
		// the tenth goods of 江北区; the one of 渝中区 is left out by the town
		AppDriver.waitFor(() -> rows(lv) == 10);
		tap(list.findViewById(R.id.search_item_view), 1); // 价格, arrow up: cheapest first
		AppDriver.waitFor(() -> rows(lv) == 9 && ((CommodityList) lv.getItemAtPosition(lv.getHeaderViewsCount())).price == 1f);
		Activity none = search("榴莲");
		AppDriver.waitFor(() -> "没找到榴莲相关产品.".equals(toast()));
		assertEquals(0, rows(listOf(none)));
	}

	@Test
	public void detailShowsGoodsAndReviewsAndAddsToCartAfterLogin() {
		Activity detail = open(search("牛肉干"));
		AppDriver.waitFor(() -> text(detail, R.id.review_count).length() > 0);
		assertEquals("29.90", text(detail, R.id.price));
		assertEquals("共0条评论", text(detail, R.id.review_count));
		detail.findViewById(R.id.add_cart).performClick();
		logIn();
		AppDriver.tap(detail, "加入购物车"); // the word on the cart image
		detail.findViewById(R.id.add_cart).performClick();
		AppDriver.waitFor(() -> cart(3) != null && cart(3).getIntValue("goods_number") == 2);
		assertEquals("加入购物车成功!", toast());
		// grid cell 1: the one-yuan goods
		grid().performItemClick(null, 1, 1);
		Activity onebuy = AppDriver.follow();
		AppDriver.waitFor(() -> text(onebuy, R.id.goods_name).equals("重庆小面体验装"));
		assertEquals("1.00", text(onebuy, R.id.price));
	}

	@Test
	public void optionsAreAllChosenBeforeTheCartGetsThem() {
		logIn();
		Activity detail = open(search("马克杯"));
		AppDriver.waitFor(() -> text(detail, R.id.goods_name).equals("山城咖啡马克杯"));
		detail.findViewById(R.id.add_cart).performClick();
		Activity pick = AppDriver.follow();
		assertEquals(View.GONE, pick.findViewById(R.id.show_stye3).getVisibility());
		((AdapterView<?>) pick.findViewById(R.id.stye1_list)).performItemClick(null, 1, 1);
		pick.findViewById(R.id.ok).performClick();
		assertEquals("请选择容量", toast());
		((AdapterView<?>) pick.findViewById(R.id.stye2_list)).performItemClick(null, 1, 1);
		pick.findViewById(R.id.ok).performClick();
		back(detail, pick);
		AppDriver.waitFor(() -> cart(7) != null);
		assertEquals("22,23", cart(7).getString("sort_type"));
		assertEquals("黑色,500ml", cart(7).getString("sort_value"));
	}

	@Test
	public void reviewOfABoughtGoodsTopsItsCommentsAndOnlyOnce() {
		logIn();
		// as the order list opens a received order's goods
		Intent it = new Intent(main, StoreCommodityDetailActivity.class).putExtra("goodsid", "1")
				.putExtra("orderid", "20261201001").putExtra("order_goods_id", "1");
		Activity detail = AppDriver.launch(StoreCommodityDetailActivity.class, it);
		AppDriver.waitFor(() -> text(detail, R.id.review_count).equals("共11条评论"));
		Activity post = review(detail, "香辣过瘾");
		AppDriver.waitFor(post::isFinishing);
		back(detail, post);
		AppDriver.waitFor(() -> text(detail, R.id.review_count).equals("共12条评论"));
		detail.findViewById(R.id.review_count).performClick();
		Activity all = AppDriver.follow();
		ListView lv = all.findViewById(R.id.user_distributor_list);
		AppDriver.waitFor(() -> rows(lv) == 10);
		assertEquals("香辣过瘾", ((CommentList) lv.getItemAtPosition(lv.getHeaderViewsCount())).content);
		all.findViewById(R.id.loadMoreView).performClick();
		AppDriver.waitFor(() -> rows(lv) == 12);
		// the same bought line once more, and a line of an unpaid order
		Activity again = review(AppDriver.launch(StoreCommodityDetailActivity.class, it), "再评一次");
		AppDriver.waitFor(() -> "该商品已评价!".equals(toast()));
		assertFalse(again.isFinishing());
		it.putExtra("goodsid", "3").putExtra("orderid", "20261205001").putExtra("order_goods_id", "3");
		review(AppDriver.launch(StoreCommodityDetailActivity.class, it), "还没收到");
		AppDriver.waitFor(() -> "确认收货后才能评价!".equals(toast()));
		assertEquals(13, BackendServer.state().table("goods_reviews").size()); // 12 in the seed data
	}

	@Test
	public void categoriesLeadToFilteredMerchantsAndTheirGoods() {
		logIn();
		grid().performItemClick(null, 3, 3);
		Activity check = AppDriver.follow();
		AdapterView<?> classes = check.findViewById(R.id.store_classify);
		AppDriver.waitFor(() -> classes.getCount() == ApplicationMinXin.dataListP.size());
		classes.performItemClick(null, 0, 0); // 美食
		Activity sellers = AppDriver.follow();
		ListView lv = listOf(sellers);
		AppDriver.waitFor(() -> rows(lv) == 3);
		// scores and comment counts come from the shop's comments, in the list and in the detail
		String first = AppDriver.texts(lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv));
		assertTrue(first, first.contains("4.2分\n") && first.contains("3条评论"));
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Activity detail = AppDriver.follow();
		AppDriver.waitFor(() -> AppDriver.texts((View) detail.findViewById(R.id.product_score).getParent()).equals("产品\n4.7分\n"));
		tap(sellers.findViewById(R.id.search_item_view), 1); // 类型
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.drop_listview1);
		menu.performItemClick(null, 1, 1); // 发卡商家
		AppDriver.waitFor(() -> rows(lv) == 1);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Activity shop = AppDriver.follow();
		AdapterView<?> goods = shop.findViewById(R.id.detail_commodity);
		AppDriver.waitFor(() -> goods.getCount() == 4 && text(shop, R.id.title).equals("观音桥小面馆"));
		AppDriver.settle();
		assertEquals(4 * BaseUtils.dipToPx(shop, 109), goods.getWidth()); // one goods a column, side by side
		shop.findViewById(R.id.all_commodity).performClick();
		ListView all = listOf(AppDriver.follow());
		AppDriver.waitFor(() -> rows(all) == 4);
		classes.performItemClick(null, 1, 1); // 休闲娱乐: no shop sells there
		AppDriver.follow();
		AppDriver.waitFor(() -> "该分类暂无商铺.".equals(toast()));
	}

	/** The item of a custom.view.Toolbar (footer, sort or filter bar) whose tag is index. */
	private static void tap(ViewGroup bar, int index) {
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (Integer.valueOf(index).equals(bar.getChildAt(i).getTag())) {
				bar.getChildAt(i).performClick();
				return;
			}
		}
	}

	/** What a finished screen started for result hands back to the screen that started it. */
	private static void back(Activity caller, Activity started) {
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** The shop tab's own views (the home tab has a banner and search of the same ids). */
	private View shop() {
		return (View) main.findViewById(R.id.store_options).getParent();
	}

	private AdapterView<?> grid() {
		return main.findViewById(R.id.store_options);
	}

	private Activity search(String name) {
		((EditText) shop().findViewById(R.id.edit_search_name)).setText(name);
		shop().findViewById(R.id.txt_search).performClick();
		return AppDriver.follow();
	}

	/** The first row of a goods list, once it is there. */
	private static Activity open(Activity list) {
		ListView lv = listOf(list);
		AppDriver.waitFor(() -> rows(lv) > 0);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		return AppDriver.follow();
	}

	/** From a goods detail opened for an order line: menu, "review", rate and send. */
	private static Activity review(Activity detail, String words) {
		AppDriver.waitFor(() -> text(detail, R.id.goods_name).length() > 0);
		detail.findViewById(R.id.user_message_setting).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.review).performClick();
		Activity post = AppDriver.follow();
		View hj = post.findViewById(R.id.business_hj);
		AppDriver.tap(hj); // the middle star: the word shows on the row
		assertEquals("环境\n一般\n", AppDriver.texts((View) hj.getParent()));
		((RatingBar) hj).setRating(5);
		((RatingBar) post.findViewById(R.id.business_cp)).setRating(4);
		((RatingBar) post.findViewById(R.id.business_fw)).setRating(4);
		((EditText) post.findViewById(R.id.send_comment_hint)).setText(words);
		post.findViewById(R.id.send_comment).performClick();
		return post;
	}

	/** Logs in as the member centre does: UserLoginActivity with its own fields and button. */
	private static void logIn() {
		Activity login = AppDriver.launch(UserLoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.user_name_hint)).setText("zhangsan");
		((EditText) login.findViewById(R.id.user_password_hint)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		AppDriver.waitFor(() -> ((ApplicationMinXin) RuntimeEnvironment.getApplication()).isLogin());
	}

	private static JSONObject cart(int goodsId) {
		for (Object o : BackendServer.state().table("shop_carts")) {
			JSONObject c = (JSONObject) o;
			if (c.getIntValue("uid") == 1 && c.getIntValue("goods_id") == goodsId) {
				return c;
			}
		}
		return null;
	}

	/** The list the screen put in place of its layout's one (PullToRefreshListView's inner list). */
	private static ListView listOf(Activity a) {
		return find(a.getWindow().getDecorView());
	}

	private static ListView find(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = find(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	private static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The text of the latest toast; C.showToast shows it in a view of its own. */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : t.getView() == null ? ShadowToast.getTextOfLatestToast() : AppDriver.texts(t.getView()).trim();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
