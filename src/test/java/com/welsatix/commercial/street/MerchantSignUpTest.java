/*
 * Drives the merchant collection and net-sign flows end to end under Robolectric. Each test logs
 * in through AppDriver and walks the screens by clicking views. The results of camera, picker and
 * map activities are fed back by hand, then toasts, screen text and the rows in
 * BackendServer.state() are checked. The helpers keep no state of their own; the state that
 * carries over lives in the backend and in app static fields that setUp resets. For a net-sign,
 * register, toUpload and photos run in that order, each returning the screen the next starts from.
 * directory reads the seller list over HTTP to see what an upload published.
 */
package com.welsatix.commercial.street;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welsatix.custom.view.Toolbar;
import com.welsatix.custom.view.WheelView;
import com.welsatix.support.AppDriver;
import com.welsatix.table.BusinessInforamtion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;

import stubs.backend.BackendServer;

/** Merchant collection and net-sign from the member centre, logged in through UserLoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class MerchantSignUpTest {
	@Before
	public void setUp() {
		// Runs before each test so the backend is up before any screen makes a request.
		AppDriver.startBackend();
		// Robolectric keeps static fields between tests in one run, so an instance left by an
		// earlier test is cleared here.
		CollectConvenienceInfoAddActivity.instance = null;
		// toUpload relies on the rebate switch starting on: it taps net_sign_join_discount_return
		// only to turn the rebate off.
		NetSignDiscountActivity.isJoinDiscountReturn = true;
		// Registers MediaScanner under the media store authority, so calls the app makes to that
		// provider reach it instead of failing to resolve.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The device's media store as far as a camera intent with a file:// output needs it (scan_file). */
	public static class MediaScanner extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		/**
		 * The other operations report nothing stored: queries and inserts give null, and delete
		 * and update touch zero rows.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Starts the app, logs in, and opens the member grid's 会员中心 entry (key 112), which holds the collect and net-sign rows. */
	static Activity login(String name, String password) {
		// The home activity must exist before login, and it is the context of the intent below;
		// the member-centre screen is then launched directly with key 112 rather than through the
		// grid.
		Activity main = AppDriver.startApp();
		AppDriver.login(name, password);
		return AppDriver.launch(FragmentCheckActivity.class, new Intent(main, FragmentCheckActivity.class).putExtra("FragmentCheckKey", 112));
	}

	static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so a dead control fails
		// the test here.
		assertTrue(a.findViewById(id).performClick());
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		// With no toast shown yet this gives an empty string, so contains checks simply keep
		// failing until one appears.
		return ShadowToast.getLatestToast() == null ? "" : AppDriver.texts(ShadowToast.getLatestToast().getView()).trim();
	}

	static void waitToast(String text) {
		// Polls until the latest toast holds the text, for messages that appear only after a
		// background request.
		AppDriver.waitFor(() -> toast().contains(text));
	}

	static Intent next() {
		// Each call takes one started intent off the application's queue, so it must follow the
		// click that started the activity; it gives null when nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static JSONArray table(String name) {
		return BackendServer.state().table(name);
	}

	/** Takes the storefront, album and certificate pictures, answering as the camera app where the app asks. */
	static void photos(Activity a) throws Exception {
		// The three views are tapped in this order, and each tap must start a camera intent at
		// once, since next() is read straight after.
		for (int id : new int[] { R.id.collect_business_info_image_take_a_picture_home, R.id.collect_business_info_image_take_a_picture,
				R.id.collect_business_info_image_take_a_picture_certificate }) {
			click(a, id);
			Intent camera = next();
			// The app chose the output path; a small 8x6 PNG is written there so a real picture
			// file exists when the result is delivered.
			try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
				Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// The result carries no data intent, so the app has to find the picture at the output
			// path it chose itself.
			shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		}
	}

	/** Runs the picker a started for result: turns wheels (id, item pairs), taps OK, hands the result back. */
	@SuppressWarnings("unchecked")
	static void pick(Activity a, int... wheels) throws Exception {
		Intent started = next();
		// Launches the picker class named in the started intent with that same intent, so the
		// picker sees the caller's extras; a class that cannot be loaded throws.
		Activity picker = AppDriver.launch((Class<Activity>) Class.forName(started.getComponent().getClassName()), started);
		// wheels holds (view id, item index) pairs and must have even length. register passes
		// region_category_1, 2, region_category_3, 2, which sets the first and third wheels to
		// item 2. An odd count throws at wheels[i + 1]. With no pairs, the wheels keep their
		// defaults, as in toUpload's category and open-time picks.
		for (int i = 0; i < wheels.length; i += 2) {
			((WheelView) picker.findViewById(wheels[i])).setCurrentItem(wheels[i + 1]);
		}
		click(picker, R.id.select_date_time_ok);
		// The picker's own result code and intent are handed back to a, as Android would do when
		// the picker finishes.
		shadowOf(a).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The map picker's reply (MapScreensTest covers that screen): an address and a point. */
	static void mapPick(Activity a, String address) {
		Intent started = next();
		// The click before this call must have started the map picker and nothing else.
		assertEquals(SelectAddressFromMapActivity.class.getName(), started.getComponent().getClassName());
		// The extras use the keys as the app reads them, adrrKey included. Every pick lands on the
		// same point, which is why collected rows show lat 29.575.
		shadowOf(a).receiveResult(started, SelectAddressFromMapActivity.RESULTCODE, new Intent()
				.putExtra("adrrKey", address).putExtra("pointLatKey", 29.575).putExtra("pointLongKey", 106.574));
	}

	/**
	 * Name and telephone come first, then the address, then the pictures; the address text carries
	 * the name, so each merchant gets its own address.
	 */
	static void fillForm(Activity add, String name) throws Exception {
		type(add, R.id.collect_business_info_name, name);
		type(add, R.id.collect_business_info_telephone, "023-67001234");
		click(add, R.id.collect_business_info_address_select);
		mapPick(add, "重庆市江北区建新北路" + name);
		photos(add);
	}

	@Test
	public void collectUnderMerchantAccountUploadsAndForSelfCaches() throws Exception {
		Activity main = login("zhangsan", "123456");
		click(main, R.id.collect_business_info);
		Activity start = AppDriver.follow();
		type(start, R.id.collect_business_info_account_hint, "lisi");
		click(start, R.id.collect_business_info_nect);
		// lisi is refused as not a merchant account, and the start screen stays open so the field
		// can be typed again.
		waitToast("该账号不是商家账号");
		type(start, R.id.collect_business_info_account_hint, "laomatou");
		click(start, R.id.collect_business_info_nect);
		// laomatou passes the check and opens the add form, whose title names that account.
		Activity add = AppDriver.follow();
		assertTrue(text(add, R.id.collect_business_info_group_title_hint).contains("laomatou"));
		// An empty form is rejected with the missing-name message before anything is sent.
		click(add, R.id.submit_convenience_info);
		assertEquals("请输入商家名称!", toast());
		fillForm(add, "江北烧烤");
		click(add, R.id.submit_convenience_info);
		// Once the upload succeeds the form finishes. The row holds the account, the map latitude,
		// and one album and one certificate picture from photos.
		AppDriver.waitFor(add::isFinishing);
		JSONObject row = table("collected_sellers").getJSONObject(0);
		assertEquals("laomatou 江北烧烤 29.575 1 1", row.get("account") + " " + row.get("company_name") + " " + row.get("lat")
				+ " " + row.getJSONArray("album").size() + " " + row.getJSONArray("certificate").size());

		// Self-collection from the same start screen only goes to the local cache: the server
		// still holds the single row uploaded above.
		click(start, R.id.collect_business_info_self);
		add = AppDriver.follow();
		fillForm(add, "渝味小馆");
		click(add, R.id.collect_business_info_add_cache);
		assertEquals("商家信息加入缓存成功!", toast());
		assertEquals(1, table("collected_sellers").size());
	}

	@Test
	public void cachedMerchantsOpenDeleteAndUpload() throws Exception {
		Activity main = login("zhangsan", "123456");
		click(main, R.id.collect_business_info);
		Activity start = AppDriver.follow();
		// Two merchants are cached in this order, so list row 0 is 渝味小馆 and row 1 is 山城面庄.
		for (String name : new String[] { "渝味小馆", "山城面庄" }) {
			click(start, R.id.collect_business_info_self);
			Activity add = AppDriver.follow();
			fillForm(add, name);
			click(add, R.id.collect_business_info_add_cache);
		}
		click(main, R.id.collect_business_info_cache);
		Activity cache = AppDriver.follow();
		ListView list = (ListView) cache.findViewById(R.id.collect_business_info_cache_list);
		assertEquals("累计2条商家信息", text(cache, R.id.collect_business_info_cache_count));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = AppDriver.follow();
		// The detail of a self-collected merchant shows 本人采集 in the account field instead of an
		// account name.
		assertEquals("渝味小馆 本人采集", text(detail, R.id.collect_business_info_name) + " " + text(detail, R.id.collect_business_info_account));
		// a cached picture that is gone: the upload ends with a message and the merchant stays
		new File(((BusinessInforamtion) list.getAdapter().getItem(1)).logo).delete();
		// Only the second merchant, whose logo file was just deleted, is checked before
		// submitting.
		list.getChildAt(1).findViewById(R.id.business_name_checkbox).performClick();
		click(cache, R.id.submit_convenience_info);
		waitToast("你的网络不佳");
		// The failed upload sent nothing to the server.
		assertEquals(0, table("collected_sellers").size());
		AppDriver.settle();
		// The count dropping to 1 shows that, after the failed upload, this click leaves the
		// second row checked when delete is tapped.
		list.getChildAt(1).findViewById(R.id.business_name_checkbox).performClick();
		click(cache, R.id.collect_business_info_cache_delete);
		assertEquals("累计1条商家信息", text(cache, R.id.collect_business_info_cache_count));
		AppDriver.settle();
		// Row 0 now holds the only merchant left, 渝味小馆.
		list.getChildAt(0).findViewById(R.id.business_name_checkbox).performClick();
		click(cache, R.id.submit_convenience_info);
		// The count reaching 0 shows that an uploaded merchant leaves the cache.
		AppDriver.waitFor(() -> text(cache, R.id.collect_business_info_cache_count).equals("累计0条商家信息"));
		JSONObject row = table("collected_sellers").getJSONObject(0);
		// A self-collected merchant is uploaded with an empty account, so the joined string ends
		// right after the bar.
		assertEquals("渝味小馆|", row.get("company_name") + "|" + row.get("account"));
	}

	/** Net-sign step 1 from the member centre (an empty field once); the discount screen it opens. */
	static Activity register(Activity main) throws Exception {
		// With no draft, this click opens the register screen directly. Once a draft exists, the
		// member centre asks first, as the resume test shows.
		click(main, R.id.collect_business_info_net_sign);
		Activity reg = AppDriver.follow();
		// The level text is filled in after a request, so typing waits until it shows.
		AppDriver.waitFor(() -> text(reg, R.id.net_sign_register_business_level_experience).equals("普通商家"));
		// f and ids are parallel arrays of nine entries: f[i] is typed into ids[i], and each
		// password is repeated in its confirm field.
		String[] f = { "13800000002", "hbxiaochi", "黄波", "500105198801012222", "13911112222", "111111", "111111", "222222", "222222" };
		int[] ids = { R.id.telephone, R.id.user_register_accout, R.id.user_register_name, R.id.user_register_id_card,
				R.id.user_register_mobile_number, R.id.user_register_password, R.id.user_register_password_again,
				R.id.user_register_second_password, R.id.user_register_second_password_again };
		for (int i = 0; i < ids.length; i++) {
			type(reg, ids[i], f[i]);
		}
		click(reg, R.id.user_register_user_agreement);
		click(reg, R.id.register_btn);
		// All nine fields are filled, yet registering fails because the region and address are
		// still empty.
		assertEquals("注册内容不能为空!", toast());
		click(reg, R.id.net_sign_perfect_business_at_address);
		pick(reg, R.id.select_region_category_1, 2, R.id.select_region_category_3, 2); // 重庆市 江北区
		// Picking that region reveals the operation row. operation_check ticks it, which is why
		// is_operation is 1 below.
		AppDriver.waitFor(() -> reg.findViewById(R.id.show_operation).getVisibility() == View.VISIBLE);
		click(reg, R.id.operation_check);
		click(reg, R.id.net_sign_perfect_business_detail_address_select);
		mapPick(reg, "重庆市江北区观音桥步行街8号");
		click(reg, R.id.register_btn);
		Activity discount = AppDriver.follow();
		// The stored seller row must hold level 3, town 349 (the same city_id the directory query
		// uses), the operation flag, and lisi, the logged-in user, as recommender.
		JSONObject s = BackendServer.state().find("sellers", "username", "hbxiaochi");
		assertEquals("3 349 1 lisi", s.get("level") + " " + s.get("town") + " " + s.get("is_operation") + " " + s.get("recommend_username"));
		return discount;
	}

	/** Steps 2-4 (a wrong payment code once; a rebate typed, kept or turned off); the picture screen, pictures taken. */
	static Activity toUpload(Activity discount, boolean rebate) throws Exception {
		// 9.5 and its tip become the sales text 全场9.5折 that the directory entry shows.
		type(discount, R.id.net_sign_discount_consumption, "9.5");
		type(discount, R.id.net_sign_discount_consumption_tip, "全场9.5折");
		// "." is not a number between 0 and 1, so the rebate is refused and no screen starts.
		type(discount, R.id.net_sign_discount_return, ".");
		click(discount, R.id.net_sign_discount_ok);
		assertEquals("返利折扣必须在0~1之间!", toast());
		assertNull(next());
		type(discount, R.id.net_sign_discount_return, "0.95");
		if (!rebate) {
			// The switch starts on because of setUp, so one tap turns the rebate off.
			click(discount, R.id.net_sign_join_discount_return);
		}
		click(discount, R.id.net_sign_discount_ok);
		Activity act = AppDriver.follow();
		// The total is 600.00 with the rebate and 400.00 without; the available balance is the
		// same in both cases.
		assertEquals(rebate ? "600.00元" : "400.00元", text(act, R.id.net_sign_activiation_total_money));
		assertEquals("560.00元", text(act, R.id.net_sign_activiation_available_money)); // lisi's recharge balance
		click(act, R.id.net_sign_get_payment_code);
		waitToast("验证码已发送至139****2222");
		// The code button stays disabled after sending until the main looper clock has moved on;
		// advancing it 10 seconds enables it again.
		assertFalse(act.findViewById(R.id.net_sign_get_payment_code).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // a code may be asked for again
		assertTrue(act.findViewById(R.id.net_sign_get_payment_code).isEnabled());
		type(act, R.id.net_sign_input_payment_code, "000000");
		click(act, R.id.net_sign_determine_activation);
		waitToast("付款验证码错误");
		// The real code is taken from the last sms row as its last six characters.
		String sms = table("sms").getJSONObject(table("sms").size() - 1).getString("text");
		type(act, R.id.net_sign_input_payment_code, sms.substring(sms.length() - 6));
		// balances that don't cover the total: refused once, nothing moves
		JSONObject account = BackendServer.state().find("accounts", "uid", 2);
		JSONObject lisi = BackendServer.state().find("users", "username", "lisi");
		// At 0.00 the recharge balance no longer covers the total, so activation is refused and
		// lisi's available_money stays 50.00.
		account.put("recharge_money", "0.00");
		click(act, R.id.net_sign_determine_activation);
		waitToast("充值余额和可用佣金不足" + (rebate ? "600.00" : "400.00") + "元,无法激活");
		assertEquals("50.00", lisi.getString("available_money"));
		// Back at 560.00, activation succeeds, and the account and lisi objects are checked again
		// after it.
		account.put("recharge_money", "560.00");
		click(act, R.id.net_sign_determine_activation);
		// With the rebate, 600 takes all 560 of the recharge balance plus 40 of commission, so
		// commission ends at 50 − 40 + 60 = 70.00. Without it, 400 leaves 160.00 recharge and
		// commission at 50 + 60 = 110.00.
		Activity info = AppDriver.follow();
		// paid from the recharge balance, then the commission (40 of the rebate total); 60 commission earned
		assertEquals(rebate ? "0.00 70.00" : "160.00 110.00", account.getString("recharge_money") + " " + lisi.getString("available_money"));
		type(info, R.id.net_sign_perfect_business_name, "黄记小吃");
		type(info, R.id.net_sign_perfect_business_license, "500105000012345");
		type(info, R.id.net_sign_perfect_business_contact_person, "黄波");
		type(info, R.id.net_sign_perfect_business_contact_telephone, "13911112222");
		// Category and open time are taken with the pickers' default wheels; the default open time
		// reads 08:00-22:00.
		click(info, R.id.net_sign_perfect_business_category);
		pick(info);
		click(info, R.id.net_sign_perfect_business_open_time_select);
		pick(info);
		assertEquals("08:00-22:00", text(info, R.id.net_sign_perfect_business_open_time));
		click(info, R.id.net_sign_perfect_next);
		Activity up = AppDriver.follow();
		// The picture screen is returned with all three pictures taken, ready for its upload or
		// cache buttons.
		photos(up);
		return up;
	}

	/** The directory list (business/seller_list) as the search screen asks for it. */
	static JSONArray directory(String keyword) throws Exception {
		// Calls the backend's seller_list endpoint directly instead of through a screen. The
		// keyword is URL-encoded as UTF-8. The list sits under data.seller_list and is empty when
		// nothing matches.
		try (InputStream in = new URL("http://api.example/app_gateway/business/seller_list?start_id=0&number=20&city_id=349"
				+ "&recommend=2&keyword=" + URLEncoder.encode(keyword, "UTF-8")).openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data").getJSONArray("seller_list");
		}
	}

	@Test
	public void netSignResumesFromMemberCentreAndTheMerchantJoinsTheDirectory() throws Exception {
		Activity main = login("lisi", "abcdef");
		// Finishing the discount screen leaves a net-sign draft. The next net-sign click then asks
		// whether to resume it, and the positive button goes on to the discount screen.
		register(main).finish();
		click(main, R.id.collect_business_info_net_sign);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity up = toUpload(AppDriver.follow(), true);
		// Until the pictures are uploaded, the merchant is not in the directory.
		assertEquals(0, directory("黄记").size());
		click(up, R.id.net_sign_upload_images_btn);
		AppDriver.waitFor(up::isFinishing);
		assertEquals("商家黄记小吃网签完成!", toast());
		// The entry carries the form's values: commission 返现5% goes with the 0.95 rebate typed in
		// toUpload, and album holds one picture.
		JSONObject m = directory("黄记").getJSONObject(0);
		assertEquals("黄记小吃 178 全场9.5折 返现5% 08:00-22:00 1", m.get("name") + " " + m.get("cid") + " " + m.get("sales") + " "
				+ m.get("commission") + " " + m.get("open_time") + " " + m.getJSONArray("album").size());
	}

	@Test
	public void droppingTheDraftFromTheMemberTabStartsANewNetSign() throws Exception {
		// register leaves a draft that the member tab's net-sign entry then finds.
		register(login("lisi", "abcdef")).finish();
		GridView grid = (GridView) MainActivity.instance.findViewById(R.id.user_gridView);
		// The grid row is found by its label in gridview_user_names, so the test follows that
		// array's order.
		int i = Arrays.asList(grid.getResources().getStringArray(R.array.gridview_user_names)).indexOf("商家网签");
		grid.performItemClick(null, i, i);
		// The negative button drops the draft and starts a fresh register screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppDriver.follow() instanceof NetSignUserRegisterActivity);
	}

	@Test
	public void netSignDraftWithoutRebateIsUploadedFromTheCache() throws Exception {
		Activity main = login("lisi", "abcdef");
		Activity up = toUpload(register(main), false);
		// The draft is cached before the upload button is tapped, and the latest toast is still
		// the cache message.
		click(up, R.id.collect_business_info_add_cache);
		click(up, R.id.net_sign_upload_images_btn);
		assertEquals("商家信息加入缓存成功!", toast());
		click(main, R.id.collect_business_info_cache_net_sign_list);
		Activity cache = AppDriver.follow();
		assertEquals("累计1条网签商家信息", text(cache, R.id.collect_business_info_cache_count));
		ListView list = (ListView) cache.findViewById(R.id.collect_business_info_cache_list);
		assertTrue(AppDriver.texts(list.getChildAt(0)).contains("黄记小吃"));
		// In this list the row itself is clicked to select it, not a checkbox.
		list.getChildAt(0).performClick();
		click(cache, R.id.submit_convenience_info);
		AppDriver.waitFor(() -> text(cache, R.id.collect_business_info_cache_count).equals("累计0条网签商家信息"));
		JSONObject m = directory("黄记").getJSONObject(0);
		// Without a rebate the commission is empty, so sales and commission join as 全场9.5折 alone;
		// type is 1.
		assertEquals("黄记小吃 全场9.5折 1", m.get("name") + " " + m.get("sales") + m.get("commission") + " " + m.get("type"));
	}
}
