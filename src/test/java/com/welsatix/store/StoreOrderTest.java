package com.welsatix.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.welsatix.support.AppDriver.follow;
import static com.welsatix.support.AppDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.welsatix.commercial.street.R;
import com.welsatix.support.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import stubs.backend.BackendServer;

/** The shop's cart, checkout, addresses, orders, refunds, "me" page, my reviews and share library. */
@RunWith(RobolectricTestRunner.class)
public class StoreOrderTest {
	/**
	 * The main screen from setUp; grid() opens shop functions from its footer.
	 */
	private Activity main;

	@Before
	public void setUp() {
		// The backend must be started and reset before the app starts, so the app's first requests
		// see this test's fresh data.
		AppDriver.startBackend();
		main = AppDriver.startApp();
	}

	@Test
	public void cartTotalsAmountsAndRemoval() {
		AppDriver.login("lisi", "abcdef");
		Activity cart = grid(2);
		AbsListView lv = cart.findViewById(R.id.store_cart_list);
		// The cart loads from the backend, so its rows only appear after the main looper has run.
		waitFor(() -> lv.getCount() == 5); // 2 sellers, 3 goods
		row(lv, "底料").findViewById(R.id.rdo_child).performClick();
		assertEquals("合计：￥39.90", text(cart, R.id.priceTotal));
		tap(lv, "蘸碟料");
		// Tapping a goods that is no longer sold gives a toast instead of its detail; the same
		// goods has its add button disabled in edit mode.
		assertEquals("商品已下架!", toast());
		click(cart, R.id.allCheck);
		// The second tap of allCheck below unticks everything again before editing.
		assertEquals("合计：￥167.80", text(cart, R.id.priceTotal)); // 39.9 + 9.9 + 2 x 59
		click(cart, R.id.allCheck);
		click(cart, R.id.user_message_setting); // 编辑
		assertFalse(row(lv, "蘸碟料").findViewById(R.id.add).isEnabled());
		row(lv, "蘸碟料").findViewById(R.id.rdo_child).performClick();
		click(cart, R.id.remove);
		waitFor(() -> lv.getCount() == 4);
		// Removing the ticked line deletes its server row, so find() returns null.
		assertNull(find("shop_carts", "id", 3));
		row(lv, "马克杯").findViewById(R.id.rdo_child).performClick();
		row(lv, "底料").findViewById(R.id.add).performClick(); // not ticked: not in the total
		row(lv, "马克杯").findViewById(R.id.add).performClick();
		// Only 马克杯 is ticked, and it now has 3 pieces at 59 each, so 3 x 59 = 177.00; the extra 底料
		// piece is saved but not counted.
		assertEquals("合计：￥177.00", text(cart, R.id.priceTotal));
		click(cart, R.id.user_message_setting); // 完成
		// Leaving edit mode saves the changed quantities, which the toast confirms.
		waitFor(() -> "修改成功!".equals(toast()));
		assertEquals(3, find("shop_carts", "id", 2).getIntValue("goods_number"));
		AppDriver.settle(); // the cart reloads
		click(cart, R.id.user_message_setting); // 编辑
		row(lv, "马克杯").findViewById(R.id.add).performClick();
		cart.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // the phone's back key saves too
		waitFor(() -> find("shop_carts", "id", 2).getIntValue("goods_number") == 4);
	}

	@Test
	public void checkoutNeedsAlipayAndAnAddressAndLeavesAnUnpaidOrder() {
		AppDriver.login("lisi", "abcdef");
		Activity cart = grid(2);
		AbsListView lv = cart.findViewById(R.id.store_cart_list);
		waitFor(() -> lv.getCount() == 5);
		row(lv, "底料").findViewById(R.id.rdo_child).performClick();
		click(cart, R.id.reservation);
		// Checkout stops until the Alipay package is present; alipay() registers it with the
		// shadow package manager.
		assertEquals("你未安装支付宝!", toast());
		alipay();
		click(cart, R.id.reservation);
		waitFor(() -> cart.findViewById(R.id.show_pay_linear).isShown());
		click(cart, R.id.ok_indent);
		assertEquals("请选择收货地址!", toast());
		click(cart, R.id.add_addr);
		Activity form = follow();
		click(form, R.id.register_btn);
		assertEquals("请填写联系人!", toast());
		address(form, "李四", "长安街1号");
		// Hands the form's result to the cart, which reloads the address list from it.
		back(cart, form);
		AbsListView addrs = cart.findViewById(R.id.addresList);
		waitFor(() -> addrs.getCount() == 1);
		assertEquals("李四 北京市东城区长安街1号\n默认\n编辑\n删除\n", AppDriver.texts(row(addrs, "李四")));
		click(cart, R.id.ok_indent);
		// 39.9 for the goods plus the 10.00 shipping checked next gives ￥49.9.
		waitFor(() -> text(cart, R.id.orderPrice).equals("￥49.9")); // 39.9 and shipping
		assertEquals("10.00", text(cart, R.id.zipMoney));
		click(cart, R.id.ok_shoppay);
		// No success status is set on PayTask here, and the failure still leaves an order at
		// status 0 and removes the ordered cart line.
		waitFor(() -> "支付失败".equals(toast()));
		assertEquals(0, find("shop_orders", "uid", 2).getIntValue("status"));
		assertNull(find("shop_carts", "id", 1));
		waitFor(() -> lv.getCount() == 4);
		assertTrue(lv.isEnabled()); // disabled while the pay panel showed
	}

	@Test
	public void addressesDefaultDeleteAndEdit() {
		AppDriver.login("zhangsan", "123456");
		alipay();
		Activity cart = grid(2);
		AbsListView lv = cart.findViewById(R.id.store_cart_list);
		waitFor(() -> lv.getCount() == 2);
		row(lv, "小面礼盒").findViewById(R.id.rdo_child).performClick();
		click(cart, R.id.reservation);
		AbsListView addrs = cart.findViewById(R.id.addresList);
		waitFor(() -> addrs.getCount() == 2);
		AppDriver.tap(row(addrs, "解放碑").findViewById(R.id.setdef));
		waitFor(() -> find("shop_addresses", "id", 2).getBooleanValue("is_default"));
		assertFalse(find("shop_addresses", "id", 1).getBooleanValue("is_default"));
		// the default address's 默认 stands out from the others'
		waitFor(() -> background(row(addrs, "解放碑")) == R.drawable.shop_addr_def && background(row(addrs, "观音桥")) == R.drawable.shop_addr_setdef);
		row(addrs, "观音桥").findViewById(R.id.delete).performClick();
		waitFor(() -> addrs.getCount() == 1);
		row(addrs, "解放碑").findViewById(R.id.edit).performClick();
		Activity form = follow();
		assertEquals("13800000001", text(form, R.id.mobile));
		click(form, R.id.register_btn);
		// The stored region is not carried into the edit form, so saving without picking one again
		// is refused.
		assertEquals("请选择区域!", toast()); // the region is chosen again on each edit
		address(form, "张三", "八一路3号");
		back(cart, form);
		waitFor(() -> AppDriver.texts(addrs).contains("张三 北京市东城区八一路3号"));
		assertEquals("13900000009", find("shop_addresses", "id", 2).getString("mobile"));
	}

	@Test
	public void unpaidOrderPaidWithCredits() {
		AppDriver.login("zhangsan", "123456");
		alipay();
		Activity list = grid(0);
		ListView lv = list.findViewById(R.id.user_distributor_list);
		waitFor(() -> lv.getCount() == 7); // 3 orders, 4 goods
		// Order 20261203001 has no buy button; only 20261205001 is paid below.
		assertEquals(View.GONE, row(lv, "20261203001").findViewById(R.id.order_buy).getVisibility());
		row(lv, "20261205001").findViewById(R.id.order_buy).performClick();
		waitFor(() -> list.findViewById(R.id.show_pay_linear).isShown());
		assertEquals("用户拥有积分 :100.0分", text(list, R.id.userCredits));
		// 500 is above the 100 credits the user holds, so it is refused with a toast.
		type(list, R.id.usecredits, "500");
		assertEquals("输入积分大于可使用积分!", toast());
		type(list, R.id.usecredits, "50");
		assertEquals("￥34.90", text(list, R.id.show_needPay)); // 39.9 less 50 x 0.1
		// The next PayTask result status is set to 9000, and the app answers that status with
		// 支付成功.
		PayTask.setNextResultStatusForTest("9000");
		click(list, R.id.ok_shoppay);
		waitFor(() -> "支付成功".equals(toast()));
		assertTrue(PayTask.getLastOrderInfoForTest().contains("total_fee=\"34.90\""));
		assertEquals(1, find("shop_orders", "order_id", "20261205001").getIntValue("status"));
		// 100 credits less the 50 spent leaves 50.
		assertEquals(50, find("shop_credits", "uid", 1).getIntValue("credits"));
		waitFor(() -> AppDriver.texts(row(lv, "20261205001")).contains("已付款"));
		assertFalse(list.findViewById(R.id.show_pay_linear).isShown());
	}

	@Test
	public void refundOfAShippedGoodsAndReturnOfAReceivedOne() {
		AppDriver.login("zhangsan", "123456");
		Activity list = grid(0);
		ListView lv = list.findViewById(R.id.user_distributor_list);
		waitFor(() -> lv.getCount() == 7);
		View line = row(lv, "挂耳咖啡").findViewById(R.id.order_cancel);
		assertEquals("退款", ((TextView) line).getText());
		line.performClick();
		Activity d = follow();
		type(d, R.id.goods_number, "3");
		// At most 2 pieces of this goods can be refunded, so 3 is refused.
		assertEquals("你最多可退2件!", toast());
		type(d, R.id.goods_number, "1");
		// One piece is refunded for 49.0.
		assertEquals("金额:49.0元", text(d, R.id.money));
		EditText fee = d.findViewById(R.id.shipping_fee);
		// Typing the fee one key at a time checks that a lone dot and a decimal typed digit by
		// digit are both accepted.
		fee.setText("."); // no number, no crash
		fee.setText("0");
		fee.append(".");
		fee.append("5");
		assertEquals("0.5", fee.getText().toString());
		type(d, R.id.shipping_fee, "8");
		type(d, R.id.refund_explain, "不想要了");
		click(d, R.id.register_btn);
		waitFor(d::isFinishing);
		back(list, d);
		waitFor(() -> AppDriver.texts(row(lv, "挂耳咖啡")).contains("退款申请中"));
		// The stored refund is the goods amount plus the shipping fee: 49 + 8 = 57.0.
		assertEquals(57.0, refund("20261203001").getDoubleValue("money"), 0);
		row(lv, "底料").findViewById(R.id.order_cancel).performClick(); // 退货
		Activity r = follow();
		click(r, R.id.express_key);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list) != null);
		ListView companies = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		// The dialog's list has no child views until it is laid out, so it is populated before
		// child 1 is clicked.
		shadowOf(companies).populateItems();
		companies.performItemClick(companies.getChildAt(1), 1, 1);
		type(r, R.id.express_no, "YT123");
		click(r, R.id.register_btn);
		waitFor(r::isFinishing);
		back(list, r);
		waitFor(() -> AppDriver.texts(row(lv, "底料")).contains("退货申请中"));
		// The second express company in the dialog is stored as yuantong.
		assertEquals("yuantong", refund("20261201001").getString("express_key"));
		// a received order's goods opens for a review
		tap(lv, "底料");
		// The review screen receives the order id in the orderid extra.
		assertEquals("20261201001", shadowOf(list).getNextStartedActivity().getStringExtra("orderid"));
	}

	@Test
	public void mePageAndMyReviewsOfShopsAndGoods() {
		AppDriver.login("zhangsan", "123456");
		Activity me = grid(4);
		assertTrue(AppDriver.texts(me.getWindow().getDecorView()).contains("zhangsan\n金牌会员\n张三\n13800000001\n"));
		click(me, R.id.commodity_classify);
		Activity classes = follow();
		waitFor(() -> AppDriver.texts(classes.getWindow().getDecorView()).contains("美食\n"));
		click(me, R.id.all_comment);
		Activity all = follow();
		ListView lv = all.findViewById(R.id.commodity_list);
		waitFor(() -> lv.getCount() == 2);
		assertTrue(AppDriver.texts(row(lv, "北城")).startsWith("北城天街咖啡馆\n4.7分\n环境安静,适合办公\n"));
		ViewGroup tabs = all.findViewById(R.id.search_item_view);
		// The second tab lists goods reviews, and this user has none.
		tabs.getChildAt(1).performClick(); // 商品评论: none
		waitFor(() -> lv.getCount() == 0);
		tabs.getChildAt(0).performClick();
		waitFor(() -> lv.getCount() == 2);
		tap(lv, "北城");
		// Tapping a shop review opens the merchant detail with the shop's uid in the shopuid
		// extra.
		assertEquals("202", shadowOf(all).getNextStartedActivity().getStringExtra("shopuid")); // the merchant detail
	}

	@Test
	public void shareLibraryFromGoodsDetailAddsSharesAndRemoves() {
		AppDriver.login("zhangsan", "123456");
		// Goods 5 is added twice, so the second add gives the toast checked after the loop and the
		// library holds 2 goods.
		for (String id : new String[] { "1", "5", "5" }) {
			Activity d = AppDriver.launch(StoreCommodityDetailActivity.class,
					new Intent(main, StoreCommodityDetailActivity.class).putExtra("goodsid", id));
			waitFor(() -> text(d, R.id.goods_name).length() > 0);
			click(d, R.id.user_message_setting);
			// The add-to-share action sits in the popup that user_message_setting opens.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addShare).performClick();
		}
		assertEquals("分享库里已存在!", toast());
		Activity me = grid(4);
		click(me, R.id.sharelib);
		Activity lib = follow();
		ListView lv = lib.findViewById(R.id.user_distributor_list);
		assertEquals(2, lv.getCount());
		click(lib, R.id.reservation);
		assertEquals("请选择一个商品!", toast());
		row(lv, "咖啡豆").findViewById(R.id.rdo_child).performClick();
		click(lib, R.id.reservation);
		// Item 3 is the fourth label of OnekeyShare's dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 微信朋友圈
		waitFor(() -> "分享成功!".equals(toast()));
		assertTrue(OnekeyShare.getLastShown().getUrl().endsWith("share_d=1&sp_id=5"));
		// Remove drops the goods still ticked from the share, leaving one row.
		click(lib, R.id.remove); // the shared goods is still ticked
		assertEquals(1, lv.getCount());
	}

	/** The shop tab's function grid, item i (0 orders, 2 cart, 4 me). */
	private Activity grid(int i) {
		// The footer view tagged 1 opens the shop tab, whose store_options grid then gets the item
		// click.
		ViewGroup bar = main.findViewById(R.id.main_footer_view);
		bar.findViewWithTag(1).performClick();
		((AdapterView<?>) main.findViewById(R.id.store_options)).performItemClick(null, i, i);
		// The chosen item starts another activity, which follow() launches and returns.
		return follow();
	}

	/** Fills the address form with the region picker's first district (北京市东城区) and saves. */
	private static void address(Activity form, String name, String street) {
		// Each field is typed before saving, because the form refuses a save with a missing
		// contact or region.
		type(form, R.id.realname, name);
		click(form, R.id.address_name);
		Activity picker = follow();
		// Confirming the picker's first choice, then handing its result back, fills the region.
		click(picker, R.id.select_date_time_ok);
		back(form, picker);
		type(form, R.id.address, street);
		type(form, R.id.zip, "100010");
		type(form, R.id.mobile, "13900000009");
		click(form, R.id.register_btn);
		// The form finishes once the backend accepts the address; the caller must still pass its
		// result on with back().
		waitFor(form::isFinishing);
	}

	/** The row of a list that shows text (laid out anew). */
	private static View row(AbsListView lv, String text) {
		// The list makes no row views until it is laid out, so the rows are made before they are
		// searched.
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (AppDriver.texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		// The error carries the list's texts, to show what rows were there.
		throw new AssertionError("no row " + text + " in\n" + AppDriver.texts(lv));
	}

	private static int background(View row) {
		// The drawable resource id the setdef view's background was built from, which tells the
		// default address from the others.
		return shadowOf(row.findViewById(R.id.setdef).getBackground()).getCreatedFromResId();
	}

	private static void tap(AbsListView lv, String text) {
		View v = row(lv, text);
		// The row's index among the list's children is passed as its position.
		lv.performItemClick(v, lv.indexOfChild(v), 0);
	}

	/** A finished screen's result to the screen that started it. */
	private static void back(Activity caller, Activity started) {
		// Activities launched by the driver are not chained, so the started screen's result code
		// and intent are delivered to the caller by hand.
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	private static JSONObject find(String table, String field, Object value) {
		return BackendServer.state().find(table, field, value);
	}

	/** The refund or return request of an order's first goods line. */
	private static JSONObject refund(String order) {
		// The refund sits on the first entry of the order's goods array.
		return find("shop_orders", "order_id", order).getJSONArray("goods").getJSONObject(0).getJSONObject("refund");
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// A toast with its own view is read from that view's texts, and any other from its plain
		// text; with no toast shown, null.
		return t == null ? null : t.getView() == null ? ShadowToast.getTextOfLatestToast() : AppDriver.texts(t.getView()).trim();
	}

	private static void alipay() {
		PackageInfo pi = new PackageInfo();
		// Any PackageInfo with this package name is enough for the app's installed check.
		pi.packageName = "com.eg.android.AlipayGphone";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}
}
