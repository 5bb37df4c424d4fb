package com.welsatix.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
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
	private Activity main;

	@Before
	public void setUp() {
		AppDriver.startBackend();
		main = AppDriver.startApp();
	}

	@Test
	public void cartTotalsAmountsAndRemoval() {
		AppDriver.login("lisi", "abcdef");
		Activity cart = grid(2);
		AbsListView lv = cart.findViewById(R.id.store_cart_list);
		AppDriver.waitFor(() -> lv.getCount() == 5); // 2 sellers, 3 goods
		row(lv, "底料").findViewById(R.id.rdo_child).performClick();
		assertEquals("合计：￥39.90", text(cart, R.id.priceTotal));
		tap(lv, "蘸碟料");
		assertEquals("商品已下架!", toast());
		click(cart, R.id.allCheck);
		assertEquals("合计：￥167.80", text(cart, R.id.priceTotal)); // 39.9 + 9.9 + 2 x 59
		click(cart, R.id.user_message_setting); // 编辑
		assertFalse(row(lv, "蘸碟料").findViewById(R.id.add).isEnabled());
		row(lv, "马克杯").findViewById(R.id.add).performClick();
		assertEquals("合计：￥226.80", text(cart, R.id.priceTotal));
		click(cart, R.id.user_message_setting); // 完成
		AppDriver.waitFor(() -> "修改成功!".equals(toast()));
		assertEquals(3, cartRow(2).getIntValue("goods_number"));
		// only the off-sale goods checked, then removed
		click(cart, R.id.allCheck);
		click(cart, R.id.user_message_setting);
		row(lv, "蘸碟料").findViewById(R.id.rdo_child).performClick();
		click(cart, R.id.remove);
		AppDriver.waitFor(() -> lv.getCount() == 4);
		assertNull(cartRow(3));
	}

	@Test
	public void checkoutNeedsAlipayAndAnAddressAndLeavesAnUnpaidOrder() {
		AppDriver.login("lisi", "abcdef");
		Activity cart = grid(2);
		AbsListView lv = cart.findViewById(R.id.store_cart_list);
		AppDriver.waitFor(() -> lv.getCount() == 5);
		row(lv, "底料").findViewById(R.id.rdo_child).performClick();
		click(cart, R.id.reservation);
		assertEquals("你未安装支付宝!", toast());
		alipay();
		click(cart, R.id.reservation);
		AppDriver.waitFor(() -> cart.findViewById(R.id.show_pay_linear).isShown());
		click(cart, R.id.ok_indent);
		assertEquals("请选择收货地址!", toast());
		click(cart, R.id.add_addr);
		Activity form = AppDriver.follow();
		click(form, R.id.register_btn);
		assertEquals("请填写联系人!", toast());
		address(form, "李四", "长安街1号");
		back(cart, form);
		AbsListView addrs = cart.findViewById(R.id.addresList);
		AppDriver.waitFor(() -> addrs.getCount() == 1);
		assertEquals("李四 北京市东城区长安街1号", text(row(addrs, "李四"), R.id.addrName));
		click(cart, R.id.ok_indent);
		AppDriver.waitFor(() -> text(cart, R.id.orderPrice).equals("￥49.9")); // 39.9 and shipping
		assertEquals("10.00", text(cart, R.id.zipMoney));
		click(cart, R.id.ok_shoppay);
		AppDriver.waitFor(() -> "支付失败".equals(toast()));
		assertTrue(PayTask.getLastOrderInfoForTest().contains("total_fee=\"49.90\""));
		JSONObject order = orders().getJSONObject(orders().size() - 1);
		assertEquals(2, order.getIntValue("uid"));
		assertEquals(0, order.getIntValue("status"));
		assertNull(cartRow(1));
		AppDriver.waitFor(() -> lv.getCount() == 4);
	}

	@Test
	public void addressesDefaultDeleteAndEdit() {
		AppDriver.login("zhangsan", "123456");
		alipay();
		Activity cart = grid(2);
		AbsListView lv = cart.findViewById(R.id.store_cart_list);
		AppDriver.waitFor(() -> lv.getCount() == 2);
		row(lv, "小面礼盒").findViewById(R.id.rdo_child).performClick();
		click(cart, R.id.reservation);
		AbsListView addrs = cart.findViewById(R.id.addresList);
		AppDriver.waitFor(() -> addrs.getCount() == 2);
		row(addrs, "解放碑").findViewById(R.id.setdef).performClick();
		AppDriver.waitFor(() -> addressRow(2).getBooleanValue("is_default"));
		assertFalse(addressRow(1).getBooleanValue("is_default"));
		row(addrs, "观音桥").findViewById(R.id.delete).performClick();
		AppDriver.waitFor(() -> addrs.getCount() == 1);
		row(addrs, "解放碑").findViewById(R.id.edit).performClick();
		Activity form = AppDriver.follow();
		assertEquals("13800000001", text(form, R.id.mobile));
		click(form, R.id.register_btn);
		assertEquals("请选择区域!", toast()); // the region is chosen again on each edit
		address(form, "张三", "八一路3号");
		back(cart, form);
		AppDriver.waitFor(() -> AppDriver.texts(addrs).contains("张三 北京市东城区八一路3号"));
		assertEquals("13900000009", addressRow(2).getString("mobile"));
		assertEquals(1, BackendServer.state().table("shop_addresses").size());
	}

	@Test
	public void unpaidOrderPaidWithCredits() {
		AppDriver.login("zhangsan", "123456");
		alipay();
		Activity list = grid(0);
		ListView lv = list.findViewById(R.id.user_distributor_list);
		AppDriver.waitFor(() -> lv.getCount() == 7); // 3 orders, 4 goods
		assertEquals(View.GONE, row(lv, "20261203001").findViewById(R.id.order_buy).getVisibility());
		row(lv, "20261205001").findViewById(R.id.order_buy).performClick();
		AppDriver.waitFor(() -> list.findViewById(R.id.show_pay_linear).isShown());
		assertEquals("用户拥有积分 :100.0分", text(list, R.id.userCredits));
		type(list, R.id.usecredits, "500");
		assertEquals("输入积分大于可使用积分!", toast());
		type(list, R.id.usecredits, "50");
		assertEquals("￥34.90", text(list, R.id.show_needPay)); // 39.9 less 50 x 0.1
		PayTask.setNextResultStatusForTest("9000");
		click(list, R.id.ok_shoppay);
		AppDriver.waitFor(() -> "支付成功".equals(toast()));
		assertTrue(PayTask.getLastOrderInfoForTest().contains("total_fee=\"34.90\""));
		assertEquals(1, order("20261205001").getIntValue("status"));
		assertEquals(50, BackendServer.state().find("shop_credits", "uid", 1).getIntValue("credits"));
		AppDriver.waitFor(() -> AppDriver.texts(row(lv, "20261205001")).contains("已付款"));
		assertFalse(list.findViewById(R.id.show_pay_linear).isShown());
	}

	@Test
	public void refundOfAShippedGoodsAndReturnOfAReceivedOne() {
		AppDriver.login("zhangsan", "123456");
		Activity list = grid(0);
		ListView lv = list.findViewById(R.id.user_distributor_list);
		AppDriver.waitFor(() -> lv.getCount() == 7);
		View line = row(lv, "挂耳咖啡").findViewById(R.id.order_cancel);
		assertEquals("退款", ((TextView) line).getText());
		line.performClick();
		Activity d = AppDriver.follow();
		type(d, R.id.goods_number, "3");
		assertEquals("你最多可退2件!", toast());
		type(d, R.id.goods_number, "1");
		assertEquals("金额:49.0元", text(d, R.id.money));
		type(d, R.id.shipping_fee, "9");
		assertEquals("你最多可退8.0元运费!", toast());
		type(d, R.id.shipping_fee, "8");
		type(d, R.id.refund_explain, "不想要了");
		click(d, R.id.register_btn);
		AppDriver.waitFor(d::isFinishing);
		back(list, d);
		AppDriver.waitFor(() -> AppDriver.texts(row(lv, "挂耳咖啡")).contains("退款申请中"));
		assertEquals(57.0, order("20261203001").getJSONArray("goods").getJSONObject(0).getJSONObject("refund").getDoubleValue("money"), 0);
		row(lv, "底料").findViewById(R.id.order_cancel).performClick(); // 退货
		Activity r = AppDriver.follow();
		click(r, R.id.register_btn);
		assertEquals("请选择快递公司!", toast());
		click(r, R.id.express_key);
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ListView companies = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		shadowOf(companies).populateItems();
		companies.performItemClick(companies.getChildAt(1), 1, 1);
		type(r, R.id.express_no, "YT123");
		click(r, R.id.register_btn);
		AppDriver.waitFor(r::isFinishing);
		back(list, r);
		AppDriver.waitFor(() -> AppDriver.texts(row(lv, "底料")).contains("退货申请中"));
		assertEquals("yuantong", order("20261201001").getJSONArray("goods").getJSONObject(0).getJSONObject("refund").getString("express_key"));
	}

	@Test
	public void mePageAndMyReviewsOfShopsAndGoods() {
		AppDriver.login("zhangsan", "123456");
		Activity me = grid(4);
		assertTrue(texts(me).contains("zhangsan\n金牌会员\n张三\n13800000001\n"));
		click(me, R.id.all_comment);
		Activity all = AppDriver.follow();
		ListView lv = all.findViewById(R.id.commodity_list);
		AppDriver.waitFor(() -> lv.getCount() == 2);
		assertTrue(AppDriver.texts(lv.getChildAt(0)).startsWith("北城天街咖啡馆\n4.7分\n环境安静,适合办公\n")); // newest first
		ViewGroup tabs = all.findViewById(R.id.search_item_view);
		tabs.getChildAt(1).performClick(); // 商品评论: none
		AppDriver.waitFor(() -> lv.getCount() == 0);
		tabs.getChildAt(0).performClick();
		AppDriver.waitFor(() -> lv.getCount() == 2);
		tap(lv, "北城");
		Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StoreMerchantDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("202", shop.getStringExtra("shopuid"));
	}

	@Test
	public void shareLibraryFromGoodsDetailAddsSharesAndRemoves() {
		AppDriver.login("zhangsan", "123456");
		for (String id : new String[] { "1", "5", "5" }) {
			Activity d = AppDriver.launch(StoreCommodityDetailActivity.class,
					new Intent(main, StoreCommodityDetailActivity.class).putExtra("goodsid", id));
			AppDriver.waitFor(() -> text(d, R.id.goods_name).length() > 0);
			click(d, R.id.user_message_setting);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addShare).performClick();
		}
		assertEquals("分享库里已存在!", toast());
		Activity me = grid(4);
		click(me, R.id.sharelib);
		Activity lib = AppDriver.follow();
		ListView lv = lib.findViewById(R.id.user_distributor_list);
		assertEquals(2, lv.getCount());
		click(lib, R.id.reservation);
		assertEquals("请选择一个商品!", toast());
		row(lv, "咖啡豆").findViewById(R.id.rdo_child).performClick();
		click(lib, R.id.reservation);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 微信朋友圈
		AppDriver.waitFor(() -> "分享成功!".equals(toast()));
		assertTrue(OnekeyShare.getLastShown().getUrl().endsWith("share_d=1&sp_id=5"));
		click(lib, R.id.remove); // the shared goods is still ticked

		assertEquals(1, lv.getCount());
	}

	/** The shop tab's function grid, item i (0 orders, 2 cart, 4 me). */
	private Activity grid(int i) {
		ViewGroup bar = main.findViewById(R.id.main_footer_view);
		for (int k = 0; k < bar.getChildCount(); k++) {
			if (Integer.valueOf(1).equals(bar.getChildAt(k).getTag())) {
				bar.getChildAt(k).performClick();
			}
		}
		((AdapterView<?>) main.findViewById(R.id.store_options)).performItemClick(null, i, i);
		return AppDriver.follow();
	}

	/** Fills the address form, picks the region picker's first district (北京市东城区) and saves. */
	private static void address(Activity form, String name, String street) {
		type(form, R.id.realname, name);
		click(form, R.id.address_name);
		Activity picker = AppDriver.follow();
		click(picker, R.id.select_date_time_ok);
		back(form, picker);
		type(form, R.id.address, street);
		type(form, R.id.zip, "100010");
		type(form, R.id.mobile, "13900000009");
		click(form, R.id.register_btn);
		AppDriver.waitFor(form::isFinishing);
	}

	/** The row of a list that shows text (laid out anew, as after a change). */
	private static View row(AbsListView lv, String text) {
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (AppDriver.texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in\n" + AppDriver.texts(lv));
	}

	private static void tap(AbsListView lv, String text) {
		View v = row(lv, text);
		int p = lv.getFirstVisiblePosition() + lv.indexOfChild(v);
		lv.performItemClick(v, p, lv.getItemIdAtPosition(p));
	}

	/** What a finished screen started for result hands back to the screen that started it. */
	private static void back(Activity caller, Activity started) {
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	private static JSONObject cartRow(int id) {
		return BackendServer.state().find("shop_carts", "id", id);
	}

	private static JSONObject addressRow(int id) {
		return BackendServer.state().find("shop_addresses", "id", id);
	}

	private static JSONArray orders() {
		return BackendServer.state().table("shop_orders");
	}

	private static JSONObject order(String id) {
		return BackendServer.state().find("shop_orders", "order_id", id);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String texts(Activity a) {
		return AppDriver.texts(a.getWindow().getDecorView());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : t.getView() == null ? ShadowToast.getTextOfLatestToast() : AppDriver.texts(t.getView()).trim();
	}

	private static void alipay() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.eg.android.AlipayGphone";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}
}
