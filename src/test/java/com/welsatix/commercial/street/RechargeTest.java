/*
 * Exercises the recharge flows under Robolectric. Each test starts the app and reaches a recharge
 * screen through the menu list. It drives the screen with taps, typed text and LinkageDialog wheel
 * picks, then checks toasts, screen text and BackendServer state. Payment goes through PayTask's
 * test hooks: alipay() makes the payment app count as installed. Tests that call
 * setNextResultStatusForTest("9000") reach the done page and place an order; the rest see 支付失败.
 * The juhe_account seed, juhe_bills and juhe_orders rows are read, and changed in place, to set up
 * and check each case.
 */
package com.welsatix.commercial.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.LinkageDialog;
import com.welsatix.custom.view.WheelView;
import com.welsatix.support.AppDriver;
import com.welsatix.table.Place;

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

/** Recharge: menu, phone top-up, utility bills, done page (Juhe and Alipay stand-ins). */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	@Before
	public void setUp() {
		// Runs before each test so the backend is up before the app starts.
		AppDriver.startBackend();
	}

	@Test
	public void homeOpensRechargeMenuInCodeOrderOnlyWhenServiceIsOpen() {
		Activity main = AppDriver.startApp();
		// settle lets start-up work finish before the service flag is changed.
		AppDriver.settle();
		// With payCostOpen false, the home tile shows the closed description as a toast and starts
		// nothing.
		BackendServer.state().payCostOpen = false;
		main.findViewById(R.id.home_life).performClick();
		AppDriver.waitFor(() -> toast().contains(BackendServer.state().payCostClosedDesc));
		assertNull(shadowOf(main).getNextStartedActivity());
		BackendServer.state().payCostOpen = true;
		main.findViewById(R.id.home_life).performClick();
		Activity menu = AppDriver.follow();
		ListView list = (ListView) menu.findViewById(R.id.recharge_classify_list);
		// populateItems lays out the rows so getChildAt returns them.
		shadowOf(list).populateItems();
		assertEquals("手机充值\n电费\n水费\n燃气费\n更多\n", AppDriver.texts(list));
		// Rows map to keys 0, 1, 2 and 4: the gas row passes 4, not its position 3.
		int[] keys = { 0, 1, 2, 4 };
		for (int i = 0; i < 4; i++) {
			// The phone row opens PhoneRechargeActivity and the others open LifeRechargeActivity;
			// each tap's intent is taken off the queue before the next tap.
			tap(list.getChildAt(i));
			Intent it = shadowOf(menu).getNextStartedActivity();
			assertEquals(i == 0 ? PhoneRechargeActivity.class.getName() : LifeRechargeActivity.class.getName(),
					it.getComponent().getClassName());
			assertEquals(keys[i], it.getIntExtra(LifeRechargeActivity.RECHARGE_KEY, 0));
		}
		tap(list.getChildAt(4));
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void phoneTopUpShowsPriceAndUnpaidPlacesNoOrder() {
		// No payment status is set, so the payment fails. The order info shows 49.80 paid for a 50
		// top-up, yet no order row exists and the account keeps 500.00.
		Activity p = phoneWithPrice(menu(), "13800000001");
		alipay();
		click(p, "立即充值");
		AppDriver.waitFor(() -> toast().contains("支付失败"));
		assertTrue(PayTask.getLastOrderInfoForTest().contains("subject=\"手机充值13800000001\""));
		assertTrue(PayTask.getLastOrderInfoForTest().contains("total_fee=\"49.80\""));
		assertTrue(BackendServer.state().table("juhe_orders").isEmpty());
		assertEquals("500.00", juhe().getString("money"));
	}

	@Test
	public void wrongPhoneNumberNoAlipayLowBalanceStopBeforePaying() {
		// Saved so the end of the test can show that none of these failures reached PayTask.
		String paid = PayTask.getLastOrderInfoForTest();
		Activity p = open(0);
		// 12345 gets no price for 50: credit stays empty and the price row stays hidden.
		price(p, "12345", null);
		AppDriver.waitFor(() -> toast().contains("该价位暂不支持此手机号!"));
		assertEquals("", text(p, R.id.credit));
		assertEquals(View.GONE, p.findViewById(R.id.show_price).getVisibility());
		price(p, "13800000001", "49.80");
		((EditText) p.findViewById(R.id.phonenumber)).setText("1380000");
		// A seven-digit number is rejected as a bad format before any payment check.
		click(p, "立即充值");
		AppDriver.waitFor(() -> toast().contains("手机号码格式错误"));
		((EditText) p.findViewById(R.id.phonenumber)).setText("13800000001");
		// With a valid number but no payment app installed, the top-up stops with its own message.
		click(p, "立即充值");
		AppDriver.waitFor(() -> toast().contains("你未安装支付宝!"));
		// the Juhe account cannot cover the face value
		alipay();
		// 10.00 is below the 50 face value, so the top-up is refused before paying, and the latest
		// dialog ends closed.
		juhe().put("money", "10.00");
		click(p, "立即充值");
		AppDriver.waitFor(() -> toast().contains("暂时不可充值,请稍后再试!"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(paid, PayTask.getLastOrderInfoForTest());
	}

	@Test
	public void billForEachTypeQueriedThenUnpaid() {
		// Row 3 is gas (key 4), whose units are listed first; the water tab switches the list to
		// the water units.
		Activity a = open(3);
		assertEquals(Arrays.asList("重庆燃气集团"), units(a, true));
		a.findViewById(R.id.water).performClick();
		assertEquals(Arrays.asList("重庆市自来水公司"), units(a, true));
		// billPage switches to the electricity tab before querying.
		billPage(a, "1000200030");
		assertEquals("2016-08-25", text(a, R.id.time));
		// After a successful query the button turns from 下一步 into the pay action.
		assertEquals("立即缴费", text(a, R.id.nextAddpay));
		alipay();
		a.findViewById(R.id.nextAddpay).performClick();
		AppDriver.waitFor(() -> toast().contains("支付失败"));
		assertTrue(PayTask.getLastOrderInfoForTest().contains("total_fee=\"128.50\""));
		// An unpaid bill keeps its balance on the server.
		assertEquals("128.50", bill("1000200030").getString("balance"));
		assertTrue(BackendServer.state().table("juhe_orders").isEmpty());
	}

	@Test
	public void billRules() {
		Activity a = open(1);
		// The picker is left open with nothing chosen, so next complains about the missing unit
		// first, then about the missing account number.
		units(a, false);
		a.findViewById(R.id.nextAddpay).performClick();
		assertTrue(toast().contains("请选择收费单位!"));
		pick("国网重庆江北供电");
		a.findViewById(R.id.nextAddpay).performClick();
		assertTrue(toast().contains("请输入缴费单号!"));
		((EditText) a.findViewById(R.id.cardno)).setText("1000200030");
		a.findViewById(R.id.nextAddpay).performClick();
		// A valid account shows its 128.50 due; 返回 goes back to the query step.
		AppDriver.waitFor(() -> "128.50".equals(text(a, R.id.balance)));
		click(a, "返回");
		((EditText) a.findViewById(R.id.cardno)).setText("999");
		// 999 matches no bill, so the query fails.
		a.findViewById(R.id.nextAddpay).performClick();
		AppDriver.waitFor(() -> toast().contains("查询失败,请稍后再试!"));
		// the failed query leaves no earlier bill on screen
		assertEquals("", text(a, R.id.balance) + text(a, R.id.time));
		click(a, "返回");
		((EditText) a.findViewById(R.id.cardno)).setText("1000200031");
		a.findViewById(R.id.nextAddpay).performClick();
		// This account owes 0.00, so a second tap refuses to pay.
		AppDriver.waitFor(() -> "0.00".equals(text(a, R.id.balance)));
		a.findViewById(R.id.nextAddpay).performClick();
		assertTrue(toast().contains("目前没有欠费"));
		// 成都 has no gas
		Place prov = C.provincePlace, city = C.cityPlace;
		// The static province and city become 四川省 and 成都市. Key 4 there has no units, so the item
		// area is hidden.
		C.provincePlace = new Place();
		C.provincePlace.name = "四川省";
		C.cityPlace = new Place();
		C.cityPlace.name = "成都市";
		Activity b = AppDriver.launch(LifeRechargeActivity.class,
				new Intent().putExtra(LifeRechargeActivity.RECHARGE_KEY, 4));
		AppDriver.waitFor(() -> toast().contains("该区域暂不支持此类型缴费!")
				&& b.findViewById(R.id.showRecharItem).getVisibility() == View.GONE);
		// Restored at once so later screens see the original places; b still lists 成都供电公司 for
		// electricity.
		C.provincePlace = prov;
		C.cityPlace = city;
		b.findViewById(R.id.electricity).performClick();
		assertEquals(Arrays.asList("成都供电公司"), units(b, true));
	}

	@Test
	public void paidPhoneAndBillPlaceOrdersAndShowDonePage() {
		ListView menu = menu();
		Activity p = phoneWithPrice(menu, "13800000001");
		alipay();
		// Status 9000 makes the next payment succeed.
		PayTask.setNextResultStatusForTest("9000");
		click(p, "立即充值");
		Activity done = AppDriver.follow();
		assertEquals("话费充值", text(done, R.id.title));
		assertEquals(View.VISIBLE, done.findViewById(R.id.show_phone_ok).getVisibility());
		assertEquals(View.GONE, done.findViewById(R.id.show_life_ok).getVisibility());
		JSONObject order = BackendServer.state().table("juhe_orders").getJSONObject(0);
		assertEquals("13800000001", order.getString("game_userid"));
		// The paid 49.80 differs from the 49.75 order cash taken from the account: 500.00 − 49.75
		// = 450.25.
		assertEquals("49.75", order.getString("ordercash"));
		assertEquals("450.25", juhe().getString("money"));
		back(p, done);
		// Coming back from the done page clears the chosen credit.
		assertEquals("", text(p, R.id.credit));

		Activity a = open(menu, 1);
		billPage(a, "1000200030");
		PayTask.setNextResultStatusForTest("9000");
		a.findViewById(R.id.nextAddpay).performClick();
		done = AppDriver.follow();
		assertEquals("生活类缴纳", text(done, R.id.title));
		assertEquals(View.VISIBLE, done.findViewById(R.id.show_life_ok).getVisibility());
		// The bill is settled, and 450.25 − 128.50 = 321.75 is left on the account.
		assertEquals("0.00", bill("1000200030").getString("balance"));
		assertEquals("321.75", juhe().getString("money"));
		back(a, done);
		// Coming back resets the button to the query step.
		assertEquals("下一步", text(a, R.id.nextAddpay));
	}

	@Test
	public void paidBillWhoseOrderFailsSaysSoInsteadOfTheDonePage() {
		Activity a = open(1);
		billPage(a, "1000200030");
		// the bill changes on the server after the query, so the order is refused
		bill("1000200030").put("balance", "100.00");
		alipay();
		PayTask.setNextResultStatusForTest("9000");
		a.findViewById(R.id.nextAddpay).performClick();
		AppDriver.waitFor(() -> toast().contains("充值失败,请稍后再试!"));
		// The refused order opens no done page and stores no order row.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(BackendServer.state().table("juhe_orders").isEmpty());
	}

	// ---- helpers ----

	/** From the start to the recharge menu's list. */
	private static ListView menu() {
		Activity main = AppDriver.startApp();
		// settle lets start-up work finish before the home tile is tapped, as in the first test.
		AppDriver.settle();
		main.findViewById(R.id.home_life).performClick();
		ListView list = (ListView) AppDriver.follow().findViewById(R.id.recharge_classify_list);
		// Lays out the rows so open can tap them by position.
		shadowOf(list).populateItems();
		return list;
	}

	private static Activity open(int row) {
		return open(menu(), row);
	}

	private static Activity open(ListView menu, int row) {
		// Positions are 0 phone, 1 electricity, 2 water, 3 gas.
		tap(menu.getChildAt(row));
		return AppDriver.follow();
	}

	private static Activity phoneWithPrice(ListView menu, String number) {
		Activity p = open(menu, 0);
		// 49.80 is the price the backend quotes for a 50 top-up.
		price(p, number, "49.80");
		return p;
	}

	/** Enters the number, picks 50 and waits for the price to pay (none: for the failure). */
	private static void price(Activity p, String number, String price) {
		((EditText) p.findViewById(R.id.phonenumber)).setText(number);
		// The credit view opens the amount picker, from which 50 is chosen.
		p.findViewById(R.id.credit).performClick();
		pick("50");
		if (price != null) {
			AppDriver.waitFor(() -> price.equals(text(p, R.id.rechargenumber)));
		}
	}

	/** Waits until the unit list has come, opens the unit picker and returns its names (closing it when cancel). */
	private static List<String> units(Activity a, boolean cancel) {
		// The unit list arrives after a request, so each poll clicks the unit view again until a
		// LinkageDialog is showing.
		AppDriver.waitFor(() -> {
			a.findViewById(R.id.unit).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof LinkageDialog && d.isShowing();
		});
		LinkageDialog d = (LinkageDialog) ShadowDialog.getLatestDialog();
		// The names of the dialog's first wheel column.
		List<String> names = d.data.get(0);
		if (cancel) {
			// button1 closes the dialog without a choice; pick uses button2 to confirm one.
			d.findViewById(android.R.id.button1).performClick();
		}
		return names;
	}

	/** Picks a unit of 国网重庆江北供电 (electricity), enters the account and queries its bill. */
	private static void billPage(Activity a, String account) {
		a.findViewById(R.id.electricity).performClick();
		units(a, false);
		pick("国网重庆江北供电");
		((EditText) a.findViewById(R.id.cardno)).setText(account);
		a.findViewById(R.id.nextAddpay).performClick();
		// The expected due is read from the backend bill, so any seeded account works here.
		String due = bill(account).getString("balance");
		AppDriver.waitFor(() -> due.equals(text(a, R.id.balance)));
	}

	private static void pick(String item) {
		LinkageDialog d = (LinkageDialog) ShadowDialog.getLatestDialog();
		WheelView w = (WheelView) ((ViewGroup) d.findViewById(R.id.linear_wheelViews)).getChildAt(0);
		// Moves the first wheel to the item's index in the dialog's data, then confirms.
		w.setCurrentItem(d.data.get(0).indexOf(item));
		d.findViewById(android.R.id.button2).performClick();
	}

	private static void back(Activity caller, Activity done) {
		click(done, "返回");
		assertTrue(done.isFinishing());
		// The done page's result code, with no data, goes back to the caller the way a finished
		// activity started for result would answer.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), null);
	}

	/** Taps the control showing this text, as a user finds it. */
	private static void click(Activity a, String text) {
		// AppDriver.withText finds the control by its shown text rather than by id.
		AppDriver.withText(a, text).performClick();
	}

	private static void tap(View row) {
		// A down event then an up event at (1, 1) let the row's own touch handling produce the
		// click.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static void alipay() {
		PackageInfo pi = new PackageInfo();
		// Only the package name is set: that is enough to pass the app's is-installed check for
		// the payment app.
		pi.packageName = "com.eg.android.AlipayGphone";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Joins the text of a custom toast view with the toast's plain text, so contains matches
		// either kind; it is empty when no toast has shown.
		return t == null ? "" : (t.getView() == null ? "" : AppDriver.texts(t.getView())) + ShadowToast.getTextOfLatestToast();
	}

	private static JSONObject juhe() {
		// The account money lives in the backend seed, which tests both read and set.
		return BackendServer.state().seed.getJSONObject("juhe_account");
	}

	private static JSONObject bill(String account) {
		// Finds the backend bill row by its account number.
		return BackendServer.state().find("juhe_bills", "account", account);
	}
}
