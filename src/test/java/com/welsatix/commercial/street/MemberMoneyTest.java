/*
 * Tests the member money screens reached through the member-centre grid: account summary, personal
 * data with card binding, the team list and a member's orders, transfers, withdrawals and their
 * cancelling, and the bank-account form with its wheel pickers. loginAndOpen logs in on the login
 * screen, then hosts the page for a grid key in FragmentCheckActivity, and each test checks both
 * the screen and the rows of BackendServer's tables. smsCode reads the code the server recorded
 * after the screen asks for one, so flows needing a code run end to end. click settles queued work
 * after each tap, so reads after it see the results of that tap.
 */
package com.welsatix.commercial.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welsatix.custom.view.AreaDialog;
import com.welsatix.custom.view.WheelView;
import com.welsatix.table.Place;
import com.welsatix.support.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Member money and team screens of the member-centre grid (keys 100..104 of gridview_user_key). */
@RunWith(RobolectricTestRunner.class)
public class MemberMoneyTest {
	/**
	 * The running application, whose userInfo shows who is logged in.
	 */
	private ApplicationMinXin app;

	@Before
	public void setUp() {
		app = (ApplicationMinXin) RuntimeEnvironment.getApplication();
		AppDriver.startBackend();
		// Clearing userInfo makes the wait in loginAndOpen end only on this test's own login.
		app.userInfo = null;
	}

	@Test
	public void accountSummaryShowsBalancesAndTeamResult() {
		Activity a = loginAndOpen("zhangsan", "123456", 100);
		// The wait ends once the team result text has arrived from the server.
		AppDriver.waitFor(() -> text(a, R.id.tatol_yeji).contains("团队业绩"));
		// Each figure is shown with two decimals, its label on a second line.
		assertEquals("1000.00\n佣金余额", text(a, R.id.money));
		assertEquals("600.00\n充值余额", text(a, R.id.recharge_money));
		// 李四 90 (his 300 was refunded) + 赵六 188 under him
		assertEquals("278.00\n团队业绩", text(a, R.id.tatol_yeji));
	}

	@Test
	public void editDataBindsCardOnlyWithItsSecurityCode() {
		Activity a = loginAndOpen("lisi", "abcdef", 101);
		type(a, R.id.cardno, "6222000000000002");
		type(a, R.id.email, "lisi@mail.example");
		type(a, R.id.manage_password, "fedcba");
		type(a, R.id.security_code, "000000");
		click(a, R.id.btn_ok);
		AppDriver.waitFor(() -> "会员卡号或防伪码错误!".equals(toast()));
		// The wrong code leaves member 2's card number empty on the server.
		assertEquals("", user(2).getString("cardno"));
		type(a, R.id.security_code, "527913");
		click(a, R.id.btn_ok);
		// the screen closes and the member data comes back through a new login
		AppDriver.waitFor(() -> "lisi@mail.example".equals(app.userInfo.email));
		assertTrue(a.isFinishing());
		assertEquals("6222000000000002", app.userInfo.cardno);
		// The card row now belongs to uid 2.
		assertEquals(2, BackendServer.state().find("member_cards", "cardno", "6222000000000002").getIntValue("uid"));
	}

	@Test
	public void teamListsLevelsAndOpensAMembersOrders() {
		Activity a = loginAndOpen("zhangsan", "123456", 102);
		// Waits for both the rows and the summary, which are filled separately.
		AppDriver.waitFor(() -> rows(a).contains("王五") && text(a, R.id.one_user_sum_child).length() > 0);
		assertTrue(rows(a).contains("李四"));
		// Two members at level one, one of them counted as active.
		assertEquals("共2人1人有效", text(a, R.id.one_user_sum_child));
		click(a, R.id.linear_two_user);
		// Switching to level two replaces the level-one rows.
		AppDriver.waitFor(() -> rows(a).contains("赵六") && !rows(a).contains("王五"));
		ListView list = find(a.getWindow().getDecorView(), ListView.class);
		// Position getHeaderViewsCount() is the first data row, after any header rows.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Activity orders = AppDriver.follow();
		assertTrue(orders instanceof UserDistributorIndentActivity);
		AppDriver.waitFor(() -> rows(orders).contains("名剪美发 套餐"));
		assertEquals("赵六", text(orders, R.id.realname));
		assertEquals("体验B", text(orders, R.id.distributor_level));
		assertEquals("188.00", text(orders, R.id.team_yeji));
		click(orders, R.id.call_telephone);
		// The call button starts ACTION_CALL with the member's telephone as a tel: URI.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000004", call.getDataString());
	}

	@Test
	public void transferMovesMoneyToAnotherMemberAndShowsInHistory() {
		Activity a = loginAndOpen("zhangsan", "123456", 103);
		AppDriver.waitFor(() -> "1000.00".equals(text(a, R.id.money)));
		// Money goes out of the commission balance into the recipient's recharge account.
		click(a, R.id.rollout_effective_money);
		click(a, R.id.rollin_recharge_money);
		fillTransfer(a, "200");
		// a wrong SMS code once: refused, nothing moves
		type(a, R.id.edit_message_code, "000000");
		click(a, R.id.btn_ok);
		AppDriver.waitFor(() -> "短信验证码错误!".equals(toast()));
		// The sender's available money on the server is unchanged after the refused code.
		assertEquals("800.00", user(1).getString("available_money"));
		// The transfer screen's code is looked up under purpose 4.
		type(a, R.id.edit_message_code, smsCode(a, "zhangsan", "4"));
		click(a, R.id.btn_ok);
		// The shown balance drops by the 200 moved: 1000.00 to 800.00.
		AppDriver.waitFor(() -> "800.00".equals(text(a, R.id.money)));
		assertEquals("转账成功!", toast());
		assertEquals("600.00", user(1).getString("available_money"));
		// The recipient's recharge balance rises by the same 200.
		assertEquals("760.00", account(2).getString("recharge_money"));
		click(a, R.id.btn_fund_datail);
		Activity history = AppDriver.follow();
		AppDriver.waitFor(() -> rows(history).contains("-200.00"));
		// History shows the amount as negative with the recipient named.
		assertTrue(rows(history).contains("转入lisi的充值账户"));
	}

	@Test
	public void transferOfMoreThanTheBalanceIsRefused() {
		Activity a = loginAndOpen("zhangsan", "123456", 103);
		AppDriver.waitFor(() -> "1000.00".equals(text(a, R.id.money)));
		// Out of the recharge account this time, into the recipient's commission balance.
		click(a, R.id.rollout_recharge_money);
		click(a, R.id.rollin_effective_money);
		fillTransfer(a, "600");
		type(a, R.id.edit_message_code, smsCode(a, "zhangsan", "4"));
		click(a, R.id.btn_ok);
		AppDriver.waitFor(() -> "充值账户可用余额不足!".equals(toast()));
		// 600 exceeds the 500 available in recharge: both accounts keep their amounts and no
		// transfer row is written.
		assertEquals("500.00", account(1).getString("available_recharge_money"));
		assertEquals("50.00", user(2).getString("money"));
		assertTrue(BackendServer.state().table("transfer_records").isEmpty());
	}

	@Test
	public void withdrawAfterFeeConfirmationThenCancelIt() {
		// Bank details are put on the server user row before login, so the screen shows a bank on
		// file.
		user(1).put("blank_name", "中国工商银行");
		user(1).put("blank_carno", "6212260000000001");
		Activity a = loginAndOpen("zhangsan", "123456", 104);
		AppDriver.waitFor(() -> "1000.00".equals(text(a, R.id.money)));
		assertEquals("中国工商银行", text(a, R.id.withdraw_blank));
		click(a, R.id.withdraw_recharge_money);
		type(a, R.id.edit_withdraw_money, "100");
		type(a, R.id.edit_second_password, "654321");
		type(a, R.id.edit_message_code, smsCode(a, "zhangsan", "5"));
		// the recharge account asks first: cancel sends nothing, confirm applies
		click(a, R.id.btn_ok);
		Dialog hint = ShadowDialog.getLatestDialog();
		// The hint dialog names a 10% fee for withdrawing recharge money.
		assertTrue(AppDriver.texts(hint.getWindow().getDecorView()).contains("10%的手续费"));
		// Cancelling closes the dialog and no withdrawal row is written.
		hint.findViewById(R.id.btn_hint_off).performClick();
		AppDriver.settle();
		assertTrue(BackendServer.state().table("withdrawals").isEmpty());
		click(a, R.id.btn_ok);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_hint_ok).performClick();
		AppDriver.waitFor(() -> !BackendServer.state().table("withdrawals").isEmpty());
		JSONObject w = BackendServer.state().table("withdrawals").getJSONObject(0);
		// 10% of 100 gives a fee of 10.00; the 100 leaves available recharge (500 to 400) and is
		// held as frozen money.
		assertEquals("10.00", w.getString("factorage"));
		assertEquals("400.00", account(1).getString("available_recharge_money"));
		assertEquals("100.00", user(1).getString("freeze_money"));
		click(a, R.id.btn_fund_datail);
		Activity history = AppDriver.follow();
		AppDriver.waitFor(() -> rows(history).contains("审核中"));
		ListView list = find(history.getWindow().getDecorView(), ListView.class);
		// The first data row's cancel button, reached through its adapter view.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.repeal).performClick();
		AppDriver.waitFor(() -> rows(history).contains("已撤销"));
		// Cancelling returns the 100 to available recharge and unfreezes it.
		assertEquals("500.00", account(1).getString("available_recharge_money"));
		assertEquals("0.00", user(1).getString("freeze_money"));
	}

	@Test
	public void bankAccountFromTheWithdrawScreenWithWheelPickers() {
		Activity w = loginAndOpen("lisi", "abcdef", 104);
		click(w, R.id.withdraw_blank);
		Activity a = AppDriver.follow();
		assertTrue(a instanceof UserAlterBlankDataActivity);
		AppDriver.settle();
		// with no bank on file the bank type must be chosen
		click(a, R.id.btn_ok);
		assertEquals("请选择银行类型!", toast());
		click(a, R.id.bank);
		Dialog banks = ShadowDialog.getLatestDialog();
		// Bank wheel item 1, confirmed with the dialog's button2.
		find(banks.getWindow().getDecorView(), WheelView.class).setCurrentItem(1);
		banks.findViewById(android.R.id.button2).performClick();
		assertEquals("中国建设银行", text(a, R.id.bank));
		click(a, R.id.bank_province_name);
		Dialog area = ShadowDialog.getLatestDialog();
		ViewGroup wheels = (ViewGroup) area.findViewById(R.id.linear_wheelViews);
		((WheelView) wheels.getChildAt(0)).setCurrentItem(1);
		((WheelView) wheels.getChildAt(1)).setCurrentItem(1);
		area.findViewById(android.R.id.button2).performClick();
		assertEquals("四川省", text(a, R.id.bank_province_name));
		assertEquals("绵阳市", text(a, R.id.bank_city_name));
		type(a, R.id.bank_address, "绵阳涪城支行");
		type(a, R.id.bank_account, "6217000000000002");
		type(a, R.id.edit_message_code, smsCode(a, "lisi", "2"));
		click(a, R.id.btn_ok);
		AppDriver.waitFor(() -> "中国建设银行".equals(app.userInfo.blank_name));
		assertEquals("6217000000000002", app.userInfo.blank_carno);
		// The server keeps the bank's city as a code.
		assertEquals("202", BackendServer.state().find("bank_accounts", "uid", 2).getString("bank_city"));
		assertTrue(a.isFinishing());
		// saved, but the login that refreshes the user fails: the loading dialog closes, the screen stays
		Activity b = AppDriver.launch(UserAlterBlankDataActivity.class, a.getIntent());
		AppDriver.settle();
		type(b, R.id.bank_account, "6217000000000003");
		type(b, R.id.edit_message_code, smsCode(b, "lisi", "2"));
		// A wrong stored password makes the refreshing login fail after the save succeeds.
		app.getSoftwareSP().setValue("password", "wrong");
		click(b, R.id.btn_ok);
		AppDriver.waitFor(() -> "6217000000000003".equals(BackendServer.state().find("bank_accounts", "uid", 2).getString("bank_account")));
		AppDriver.settle();
		// The loading dialog is closed, yet the screen stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(b.isFinishing());
	}

	@Test
	public void areaWheelsFollowEachProvinceChangeToTheFirstCitysAreas() {
		Activity main = AppDriver.startApp();
		// An area dialog with three wheels over the area base data.
		AreaDialog d = new AreaDialog(main).setDataType(AreaDialog.TYPE_AREABASE).setItems(3);
		d.show();
		ViewGroup wheels = (ViewGroup) d.findViewById(R.id.linear_wheelViews);
		for (int p = 1; p <= 2; p++) { // the second change finds the city wheel already on row 0
			((WheelView) wheels.getChildAt(0)).setCurrentItem(p);
			// data holds one list per wheel; after each province change the first area's pid must
			// be the first city's id.
			assertEquals(((Place) d.data.get(1).get(0)).id, ((Place) d.data.get(2).get(0)).pid);
		}
	}

	/** Logs in on the login screen, then opens the grid entry key the way the member centre does. */
	private Activity loginAndOpen(String name, String password, int key) {
		Activity main = AppDriver.startApp();
		Activity login = AppDriver.launch(UserLoginActivity.class, new Intent(main, UserLoginActivity.class));
		type(login, R.id.user_name_hint, name);
		type(login, R.id.user_password_hint, password);
		click(login, R.id.login_btn);
		// Waits for the login reply to fill userInfo before the page opens.
		AppDriver.waitFor(() -> app.userInfo != null);
		Activity a = AppDriver.launch(FragmentCheckActivity.class,
				new Intent(main, FragmentCheckActivity.class).putExtra("FragmentCheckKey", key));
		// settle lets the page's first load land.
		AppDriver.settle();
		return a;
	}

	private void fillTransfer(Activity a, String amount) {
		// Amount, recipient lisi with a phone number, and the sender's second password.
		type(a, R.id.edit_rollout_money, amount);
		type(a, R.id.edit_rollin_user, "lisi");
		type(a, R.id.edit_vipphone, "13800000002");
		type(a, R.id.edit_second_password, "654321");
	}

	/** Taps "get code" and reads the code the server sent to the member's phone. */
	private String smsCode(Activity a, String username, String purpose) {
		// The code exists on the server only once the button's request has landed, hence the wait.
		click(a, R.id.btn_message_code);
		// One-element array because the lambda cannot assign a local variable.
		JSONObject[] row = new JSONObject[1];
		AppDriver.waitFor(() -> {
			for (Object o : BackendServer.state().table("sms_codes")) {
				JSONObject r = (JSONObject) o;
				// Later matching rows overwrite earlier ones, so the last match in table order is
				// returned.
				if (r.getString("username").equals(username) && r.getString("purpose").equals(purpose)) {
					row[0] = r;
				}
			}
			return row[0] != null;
		});
		return row[0].getString("code");
	}

	private static JSONObject user(int uid) {
		return BackendServer.state().find("users", "uid", uid);
	}

	private static JSONObject account(int uid) {
		return BackendServer.state().find("accounts", "uid", uid);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppDriver.settle();
	}

	/** The texts of the screen's list rows (headers too), as its adapter draws them. */
	private static String rows(Activity a) {
		// Uses the first ListView found on the screen.
		ListView list = find(a.getWindow().getDecorView(), ListView.class);
		StringBuilder b = new StringBuilder();
		// With header rows present, the list's adapter counts them too, so their texts are read as
		// well.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			b.append(AppDriver.texts(list.getAdapter().getView(i, null, list)));
		}
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> cls) {
		// Depth-first in child order; the root itself counts as a match.
		if (cls.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		// null when no view of the class exists under v.
		return null;
	}

	/** The text of the last toast: C.showToast's own view or a plain one. */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			// null, not an empty string, when no toast has been shown.
			return null;
		}
		View tip = t.getView() == null ? null : t.getView().findViewById(R.id.tipTextView);
		// Falls back to the plain toast text when the toast has no tipTextView.
		return tip != null ? ((TextView) tip).getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}
