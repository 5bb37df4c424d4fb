/*
 * Exercises the member tab and the screens it opens, from the launched program with BackendServer
 * running: login and logout on the tab and on the login screen, registration, settings, feedback,
 * the lucky draw and QR scanning. openTab fills the shared main and tab fields that grid, text and
 * backToMain work on, so each test calls it first, and again wherever a fresh start is imitated.
 * Results are checked on screen, in the server's tables and in the app's stored settings. The
 * update check sets a system property and a static flag on C, and restores both in a finally
 * block.
 */
package com.welsatix.commercial.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welsatix.constdata.C;
import com.welsatix.constdata.CacheM;
import com.welsatix.custom.view.WheelView;
import com.welsatix.fragment.FragmentScanTwoCode;
import com.welsatix.support.AppDriver;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import stubs.backend.BackendServer;

/** The member tab and the jobs it opens, from the start of the program against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {
	/**
	 * The launched main screen, set by openTab.
	 */
	private Activity main;
	/**
	 * Parent of the logged-out layout, holding both the logged-out and logged-in layouts of the
	 * member tab; set by openTab.
	 */
	private View tab;

	@Before
	public void setUp() {
		AppDriver.startBackend();
	}

	/** Starts the program and opens the member tab (index 3 of the footer). */
	private void openTab() {
		main = AppDriver.startApp();
		((ViewGroup) main.findViewById(R.id.main_footer_view)).getChildAt(3).performClick();
		tab = (View) main.findViewById(R.id.layout_newpager_register).getParent();
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Reads the custom toast layout's tipTextView; empty string when no toast has been shown.
		return t == null ? "" : text(t.getView(), R.id.tipTextView);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the member grid's entry of that name. */
	private void grid(String name) {
		GridView g = (GridView) tab.findViewById(R.id.user_gridView);
		for (int i = 0; i < g.getCount(); i++) {
			// Grid items are maps whose shown name is stored under map_name_key.
			if (name.equals(((Map<?, ?>) g.getItemAtPosition(i)).get("map_name_key"))) {
				// Null view: the item listener receives only the position.
				g.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test instead of silently tapping nothing when the name is missing.
		throw new AssertionError("no grid entry " + name);
	}

	/** The main screen comes back to the front (the screen above it has closed). */
	private void backToMain() {
		// Pausing and resuming main by hand runs its resume logic, which here refreshes the tab
		// after a login made elsewhere.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		AppDriver.settle();
	}

	@Test
	public void tabLogsInWithItsFormShowsTheGridAndLogsOut() {
		openTab();
		View login = tab.findViewById(R.id.layout_newpager_login);
		// The logged-in layout is hidden until a login succeeds.
		assertEquals(View.GONE, login.getVisibility());
		type(main, R.id.user_name_hint, "zhangsan");
		type(main, R.id.user_password_hint, "123456");
		tab.findViewById(R.id.login_btn).performClick();
		// Login goes to the server, so the wait ends when the logged-in layout appears.
		AppDriver.waitFor(() -> login.getVisibility() == View.VISIBLE);
		assertEquals("zhangsan", text(tab, R.id.login_user_name));
		// The member type shown comes from the server's user record.
		assertEquals("金牌会员", text(tab, R.id.user_message_type));
		String texts = AppDriver.texts(login);
		// Every name in the grid's string array must appear in the logged-in layout.
		for (String name : main.getResources().getStringArray(R.array.gridview_user_names)) {
			assertTrue(name, texts.contains(name));
		}
		// a grid key the fragment does not handle itself opens the page FragmentCheckActivity hosts for it
		grid("设置");
		assertEquals("设置", text(AppDriver.follow(), R.id.titleView));
		tab.findViewById(R.id.user_loginout).performClick();
		ApplicationMinXin app = (ApplicationMinXin) main.getApplication();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_newpager_register).getVisibility());
		// Logout clears both the in-memory login and the stored user name.
		assertFalse(app.isLogin());
		assertEquals("", app.getSoftwareSP().getSValue("name", ""));
	}

	@Test
	public void loginScreenRefusesAWrongPasswordThenRemembersAndLogsInByItselfAtNextStart() {
		openTab();
		ApplicationMinXin app = (ApplicationMinXin) main.getApplication();
		// the lucky draw asks a logged-out user to log in first
		tab.findViewById(R.id.user_LuckyDraw).performClick();
		Activity card = AppDriver.follow();
		AppDriver.waitFor(() -> card.findViewById(R.id.lucky_draw_go) != null);
		card.findViewById(R.id.lucky_draw_go).performClick();
		assertEquals("请先登录!", toast());
		Activity login = AppDriver.follow();
		assertTrue(login instanceof UserLoginActivity);
		type(login, R.id.user_name_hint, "zhangsan");
		type(login, R.id.user_password_hint, "654321");
		login.findViewById(R.id.login_btn).performClick();
		// The refusal comes back from the server, so the test waits for the toast.
		AppDriver.waitFor(() -> toast().equals("用户名或密码错误!"));
		assertFalse(app.isLogin());
		// auto-login off, remember password on
		login.findViewById(R.id.user_next_auto_login).performClick();
		// The auto-login box starts checked; one tap turns the static flag off while
		// remember-password stays on.
		assertFalse(C.isAutoLogin);
		type(login, R.id.user_password_hint, "123456");
		login.findViewById(R.id.login_btn).performClick();
		// A successful login also closes the login screen.
		AppDriver.waitFor(() -> app.isLogin() && login.isFinishing());
		assertEquals("张三", app.userInfo.realname);

		// next start: the form is filled in, but nobody is logged in
		app.userInfo = null;
		openTab();
		AppDriver.settle();
		assertFalse(app.isLogin());
		// The remembered name and password refill the tab's own form.
		assertEquals("zhangsan", text(tab, R.id.user_name_hint));
		assertEquals("123456", text(tab, R.id.user_password_hint));
		// the tab's own toggle turns auto-login back on, and the start after logs in by itself
		tab.findViewById(R.id.user_next_auto_login).performClick();
		app.userInfo = null;
		openTab();
		View loggedIn = tab.findViewById(R.id.layout_newpager_login);
		AppDriver.waitFor(() -> loggedIn.getVisibility() == View.VISIBLE);
		assertEquals("zhangsan", app.userInfo.username);
	}

	@Test
	public void newUserRegistersGetsTheAccountSentLogsInAndSeesTheirOwnCode() throws Exception {
		openTab();
		tab.findViewById(R.id.register_btn).performClick();
		Activity reg = AppDriver.follow();
		type(reg, R.id.user_register_accout, "wangwu");
		type(reg, R.id.user_register_id_card, "500105199202021234");
		type(reg, R.id.user_register_mobile_number, "13900000003");
		type(reg, R.id.user_register_password, "wangwu1");
		// The real name and both confirmation fields are still empty, so the form is incomplete.
		type(reg, R.id.user_register_second_password, "wangwu2");
		reg.findViewById(R.id.user_register_user_agreement).performClick();
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals("注册内容不能为空!", toast());
		// settle lets any request finish; the users table still holds only its two seeded rows, so
		// nothing was registered.
		AppDriver.settle();
		assertEquals(2, BackendServer.state().table("users").size());
		type(reg, R.id.user_register_name, "王五");
		type(reg, R.id.user_register_password_again, "wangwu");
		reg.findViewById(R.id.register_btn).performClick();
		// Now the login password and its confirmation differ.
		assertEquals("两次输入的密码不一致!", toast());
		type(reg, R.id.user_register_password_again, "wangwu1");
		// Both password pairs now match.
		type(reg, R.id.user_register_second_password_again, "wangwu2");
		reg.findViewById(R.id.register_btn).performClick();
		Activity done = AppDriver.follow();
		assertTrue(done instanceof UserRegisterSuccessActivity);
		// The success screen shows the new account name.
		assertTrue(AppDriver.texts(done.getWindow().getDecorView()).contains("注册成功!您的账号:wangwu"));
		done.findViewById(R.id.user_register_success_send_to_mobile).performClick();
		// Sending the account to the mobile closes the success screen after the server answers.
		AppDriver.waitFor(() -> done.isFinishing());
		assertEquals("发送信息成功！", toast());
		// The first SMS row is addressed to the mobile number typed in the form.
		assertEquals("13900000003", BackendServer.state().table("sms").getJSONObject(0).getString("telephone"));
		AppDriver.tap(done, "进入优惠商家");
		assertTrue(AppDriver.follow() instanceof MXBusinessRecommendAndPreferentialActivity);

		// Logs in through AppDriver, not the tab; backToMain then makes the tab show it.
		ApplicationMinXin app = AppDriver.login("wangwu", "wangwu1");
		assertEquals("王五", app.userInfo.realname);
		backToMain();
		assertEquals("wangwu", text(tab, R.id.login_user_name));
		// the member centre's QR code page (FragmentVipCenter, grid entry 112) shows the user's own link
		grid("我的二维码");
		Activity vip = AppDriver.follow();
		AppDriver.settle();
		// The QR code is drawn as a bitmap into the head image view.
		Bitmap code = ((BitmapDrawable) ((ImageView) vip.findViewById(R.id.vip_head_img)).getDrawable()).getBitmap();
		int[] px = new int[code.getWidth() * code.getHeight()];
		// Copies the ARGB pixels row by row for the zxing luminance source.
		code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// HybridBinarizer turns luminance into black and white before MultiFormatReader decodes
		// it.
		String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText();
		// The decoded text must equal the url stored for wangwu on the server.
		assertEquals(BackendServer.state().find("users", "username", "wangwu").getString("url"), text);
	}

	@Test
	public void settingsClearTheCacheSwitchImagesAndPushCheckForUpdatesAndOpenAbout() throws Exception {
		openTab();
		// A 2048-byte file in the image cache gives a known cache size.
		File cache = new File(CacheM.getImageCachePath(main), "a.png");
		try (FileOutputStream out = new FileOutputStream(cache)) {
			out.write(new byte[2048]);
		}
		tab.findViewById(R.id.user_setting).performClick();
		Activity set = AppDriver.follow();
		// 2048 bytes shows as 2.00KB: the size is counted in units of 1024 and printed with two
		// decimals.
		assertEquals("2.00KB", text(set, R.id.cacheSizeView));
		set.findViewById(R.id.clearCacheLayout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okView).performClick();
		// Clearing is asynchronous; the size label reaching 0B marks its end.
		AppDriver.waitFor(() -> text(set, R.id.cacheSizeView).equals("0B"));
		assertFalse(cache.exists());
		assertEquals("缓存已清除", toast());

		ApplicationMinXin app = (ApplicationMinXin) set.getApplication();
		// One tap turns image download off in the static flag, the stored setting and the bitmap
		// loader's mobile-network switch.
		set.findViewById(R.id.downLoadImageView).performClick();
		assertFalse(C.downLoadImage);
		assertFalse(app.getSoftwareSP().getBValue("DOWNLOAD_IMAGE", true));
		assertFalse(MainActivity.instance.finalBitmap.isShowOn2G3G());

		// Push is on before the tap.
		assertTrue(C.pushNotice);
		set.findViewById(R.id.pushLayout).performClick();
		// The tap stops JPush for the app and stores the choice as false.
		assertTrue(JPushInterface.isPushStopped(app));
		assertFalse(app.getSoftwareSP().getBValue("PUSH_NOTICE", true));

		set.findViewById(R.id.appUpdateLayout).performClick();
		AppDriver.settle();
		// With no newer version on offer, the check only toasts.
		assertEquals("目前已经是最新版本!", toast());
		// a newer version named by the update setting: confirm, download with progress, then the system installer
		System.setProperty("baidu.autoupdate.version", "1.1");
		try {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			set.findViewById(R.id.appUpdateLayout).performClick();
			// Dialogs are compared by reference: the wait ends when a dialog other than the one
			// seen before appears.
			AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(offer).getTitle().toString().startsWith("发现新版本:\n1.0 → 1.1 / "));
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent[] install = new Intent[1];
			// The one-element array lets the lambda keep the intent it found.
			AppDriver.waitFor(() -> (install[0] = shadowOf(set.getApplication()).getNextStartedActivity()) != null);
			// The started intent carries the package-archive type, so it goes to the system
			// installer.
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// The downloaded file must match target/resources.ap_ in length.
			assertEquals(new File("target/resources.ap_").length(), new File(install[0].getData().getPath()).length());
			assertEquals("正在下载更新...100%", text(set, R.id.updatahint));
		} finally {
			// Restored even when an assertion fails, since the property and C.updataIng are static
			// state shared with later tests in the same JVM.
			System.clearProperty("baidu.autoupdate.version");
			C.updataIng = false;
		}

		set.findViewById(R.id.aboutAppLayout).performClick();
		Activity about = AppDriver.follow();
		assertEquals("关于", text(about, R.id.titleView));
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAndKeptByTheServer() {
		openTab();
		tab.findViewById(R.id.user_setting).performClick();
		AppDriver.follow().findViewById(R.id.feedBackLayout).performClick();
		Activity fb = AppDriver.follow();
		fb.findViewById(R.id.submitView).performClick();
		// An empty submit is refused with a toast.
		assertEquals("内容不能为空", toast());
		type(fb, R.id.feedbackView, "希望增加更多商家");
		type(fb, R.id.contactView, "13800000009");
		fb.findViewById(R.id.submitView).performClick();
		AppDriver.waitFor(() -> toast().equals("提交成功"));
		// A successful submit clears the content field.
		assertEquals("", text(fb, R.id.feedbackView));
		// The server keeps content and contact in the first feedback row, under content and
		// contact_by.
		JSONObject kept = BackendServer.state().table("feedback").getJSONObject(0);
		assertEquals("希望增加更多商家", kept.getString("content"));
		assertEquals("13800000009", kept.getString("contact_by"));
	}

	@Test
	public void luckyDrawUsesUpTheChancesAndShowsWinnersAndRules() {
		openTab();
		// Login through AppDriver, then backToMain so the tab shows the logged-in grid.
		AppDriver.login("zhangsan", "123456");
		backToMain();
		grid("幸运抽奖");
		Activity card = AppDriver.follow();
		AppDriver.waitFor(() -> card.findViewById(R.id.lucky_draw_go) != null);
		// zhangsan has two chances; the draw is asked for 5 s after the tap
		for (String reply : new String[] { "剩余抽奖机会1次", "剩余抽奖机会0次", "您暂无抽奖机会" }) {
			card.findViewById(R.id.lucky_draw_go).performClick();
			// Advances the main looper clock past the 5 s delay so the draw request goes out.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			AppDriver.waitFor(() -> toast().contains(reply));
		}
		assertTrue(toast().startsWith("您暂无抽奖机会"));
		// After the two draws the table holds four rows.
		assertEquals(4, BackendServer.state().table("lottery_records").size());

		card.findViewById(R.id.lucky_draw_person_list).performClick();
		Activity winners = AppDriver.follow();
		ListView list = (ListView) winners.findViewById(R.id.lucky_draw_person_list_am);
		// The winners list loads from the server; two rows are expected.
		AppDriver.waitFor(() -> list.getCount() == 2);
		assertEquals("zhangsan", text(list.getAdapter().getView(0, null, list), R.id.lucky_lottery_telephone));
		// another day, chosen with the date picker: it opens on this month; 31 January turned to February keeps its last day
		winners.findViewById(R.id.lucky_draw_person_list_select_query_date).performClick();
		// The date picker is started for result; Robolectric records the intent, which is launched
		// by hand.
		Intent started = shadowOf(winners).getNextStartedActivity();
		Activity picker = AppDriver.launch(SelectDateTimeActivity.class, started);
		// Month wheel items are zero-based, so this month's item is its number minus one.
		assertEquals(java.time.LocalDate.now().getMonthValue() - 1, ((WheelView) picker.findViewById(R.id.select_date_time_month)).getCurrentItem());
		// Year item 1, January, day item 30 (the 31st), then February: the day wheel has to fall
		// back to February's last day.
		for (int[] w : new int[][] { { R.id.select_date_time_year, 1 }, { R.id.select_date_time_month, 0 }, { R.id.select_date_time_day, 30 },
				{ R.id.select_date_time_month, 1 } }) {
			((WheelView) picker.findViewById(w[0])).setCurrentItem(w[1]);
		}
		picker.findViewById(R.id.select_date_time_ok).performClick();
		// The picker returns 2015-02-28, so year item 1 is 2015 and the day was clamped to 28.
		assertEquals("2015-02-28", shadowOf(picker).getResultIntent().getStringExtra("date_time"));
		// A different date is handed back to the winners screen directly with result code 217, so
		// the reload does not depend on the picker's answer.
		shadowOf(winners).receiveResult(started, 217,
				new android.content.Intent().putExtra("date_time", "2015-06-01"));
		// For that date the first row's name is 李四, which shows the list was reloaded.
		AppDriver.waitFor(() -> list.getCount() == 2 && "李四".equals(text(list.getAdapter().getView(0, null, list), R.id.lucky_lottery_name)));

		card.findViewById(R.id.lucky_draw_activity_rule).performClick();
		Activity rule = AppDriver.follow();
		// The rule text arrives from the server, hence the wait.
		AppDriver.waitFor(() -> text(rule, R.id.lucky_rule_content).contains("即可获得一次抽奖机会"));
	}

	@Test
	public void scanDecodesAQrCodeFromThePreviewFrames() throws Exception {
		openTab();
		tab.findViewById(R.id.user_ScanTwoCode).performClick();
		Activity scan = AppDriver.follow();
		AppDriver.settle();
		// the system creates the preview surface; the fragment, its callback, then opens Robolectric's camera
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.capture_preview);
		// The first callback on the fake preview holder is the scanning fragment; calling
		// surfaceCreated does what the system would once the surface exists.
		SurfaceHolder.Callback fragment = shadowOf(preview).getFakeSurfaceHolder().getCallbacks().iterator().next();
		fragment.surfaceCreated(preview.getHolder());
		// The camera the fragment opened is a private field, read by reflection.
		Field f = FragmentScanTwoCode.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(fragment);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// width*height*3/2 bytes: a full luminance plane followed by half as many bytes of colour
		// data.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A uniform grey frame holds no code, so no result dialog may appear.
		Arrays.fill(frame, (byte) 200);
		shadowOf(camera).invokePreviewCallback(frame);
		AppDriver.settle();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// A square QR code as tall as the frame.
		BitMatrix m = new QRCodeWriter().encode("http://www.shop.example/", BarcodeFormat.QR_CODE, size.height, size.height);
		// Centres the square horizontally: a 640×480 preview would give left = 80.
		int left = (size.width - size.height) / 2;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.height; x++) {
				// Writes only into the luminance plane, row y starting at y*width: black modules
				// as 0, white as 255.
				frame[y * size.width + left + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// The result dialog appears asynchronously, so the test waits for it.
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("http://www.shop.example/", shadowOf(d).getMessage().toString());
		// The positive button opens the decoded URL as the data of a started activity.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertEquals("http://www.shop.example/", shadowOf(scan).getNextStartedActivity().getDataString());
	}
}
