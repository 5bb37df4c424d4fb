/*
 * Holds app-wide static state and UI helpers: keys for passing values, upload limits, location and
 * login flags, one shared progress dialog and one shared toast. openProgressDialog and
 * closeProgressDialog manage the single dialog reference, which SingleResultCallBack closes when a
 * reply arrives. showToast cancels the previous toast before showing a new one. getDesStr encrypts
 * a string with DES in CBC mode and returns the ciphertext as hex. The dialog and toast helpers
 * build views, so they must run on the UI thread.
 */
package com.welsatix.constdata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.commercial.street.R;
import com.welsatix.table.Place;
import com.solnotor.algorithm.utils.AlgorithmUtils;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class C {

	public static final String TAG_TITLE = "TAG_TITLE";
	public static final String TAG_DISPLAY_OBJECT = "TAG_DISPLAY_OBJECT";
	public static final String TAG_DATA_OBJECT = "TAG_DATA_OBJECT";
	public static final String TAG_PUSH_NOTICE = "PUSH_NOTICE";
	public static final String TAG_DOWNLOAD_IMAGE = "DOWNLOAD_IMAGE";
	public static final String NET_SIGN_AGREEMENT = "http://agreement.example/page_wqxy/";
	public static final String BUSINESS_NO_DETAIL = "该商家资料完善中......不影响正常消费！";
	public static int MAX_UPLOAD_IMAGE = 5;
	public static int MAX_CERTIFICATE_UPLOAD_IMAGE = 5;
	public static int MAX_NET_SIGN_UPLOAD_IMAGE = 6;
	public static final int LOAD_NUMBER = 10;
	public static boolean isUpdated = false;
	public static boolean updataIng = false;
	public static boolean downLoadImage = true;
	public static boolean pushNotice = false;
	public static Place townPlace;
	public static Place provincePlace;
	public static Place cityPlace;

	public static int SCR_W = 480;
	public static int SCR_H = 800;

	public static double latitude = 0;
	public static double longitude = 0;
	public static String position = null;

	// 区域名
	public static String districtName = null;
	// 城市名
	public static String city = null;
	// 省份名
	public static String province = null;

	public static boolean isUseDefault = false;

	public static final String LOG_TAG = "LILINQ";
	public static final boolean isDebug = false;

	public static boolean isRememberPassword = true;
	public static String TAG_ISREMEMBERPASSWORD = "TAG_ISREMEMBERPASSWORD";
	public static boolean isAutoLogin = true;
	public static String TAG_ISAUTOLOGIN = "TAG_ISAUTOLOGIN";

	public static final int MAX_DEFINE_NUMBER = 12;

	public static String USER_DEFINE_CATEGORY = "user_define_category";

	/**
	 * The one progress dialog shared by every screen, or null when none has been opened since the
	 * last close.
	 */
	private static AlertDialog customProgressDialog = null;

	public static void openProgressDialog(Context context,
			DialogInterface.OnKeyListener listener, Object message) {
		// A dialog is built only if none exists or the current one is hidden. While one is
		// showing, the call does nothing, so its message and key listener stay as they were.
		if (customProgressDialog == null || !customProgressDialog.isShowing()) {
			customProgressDialog = new AlertDialog.Builder(context).create();
			customProgressDialog.setCancelable(true);
			customProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customProgressDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// show() comes first because an AlertDialog sets up its window content when first
			// shown. Setting the layout afterwards keeps the custom one in place.
			customProgressDialog.show();

			customProgressDialog.getWindow().setContentView(
					R.layout.pragress_dialog_layout);

			if (listener != null) {
				customProgressDialog.setOnKeyListener(listener);
			}

			TextView dialogInfo = (TextView) customProgressDialog
					.findViewById(R.id.dialogInfo);
			// An Integer is taken as a string resource id and a String as literal text. Any other
			// type leaves the layout's own text.
			if (message instanceof Integer) {
				dialogInfo.setText((Integer) message);
			} else if (message instanceof String) {
				dialogInfo.setText((String) message);
			}

		}

	}

	/**
	 * cancel() also fires any cancel listener. Clearing the reference makes the next open build a
	 * fresh dialog.
	 */
	public static void closeProgressDialog() {
		if (customProgressDialog != null) {
			customProgressDialog.cancel();
			customProgressDialog = null;
		}
	}

	/**
	 * The last toast shown, kept so the next call can cancel it and toasts do not queue up behind
	 * each other.
	 */
	private static Toast toast = null;

	public static void showToast(Context context, int icon, Object message,
			int time) {
		if (toast != null) {
			toast.cancel();
		}
		// A null context shows nothing, but the previous toast has already been cancelled.
		if (context != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.toast_back, null);
			ImageView tipIconView = (ImageView) view
					.findViewById(R.id.tipIconView);
			// An icon of -1 means no icon; the icon view then keeps the visibility set in the
			// layout.
			if (icon != -1) {
				tipIconView.setVisibility(View.VISIBLE);
				tipIconView.setImageResource(icon);
			}
			TextView tipTextView = (TextView) view
					.findViewById(R.id.tipTextView);
			if (message instanceof String) {
				tipTextView.setText(message.toString());
			} else if (message instanceof Integer) {
				tipTextView.setText((Integer) message);
			}
			toast = new Toast(context);
			// time goes to Toast.setDuration, where 0 is LENGTH_SHORT and 1 is LENGTH_LONG. The
			// overload without a time argument passes 1.
			toast.setDuration(time);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(view);
			toast.show();
		}
	}

	public static void showToast(Context context, Object message, int time) {
		showToast(context, -1, message, time);
	}

	public static void showToast(Context context, Object message) {
		showToast(context, -1, message, 1);
	}

	/**
	 * 依据对称加密的知识（DES代表DES算法，CBC代表算法模式，PKCS5Padding代表填充模式）
	 * 
	 * @param str
	 *            明文
	 * @param key
	 *            密钥
	 * @return 密文的十六进制字符串，出错时为空字符串
	 */
	public static String getDesStr(String str, String key) {
		String desStr = "";
		try {
			// getBytes uses the platform default charset. DESKeySpec uses only the first 8 bytes
			// and throws if there are fewer, so a shorter key ends in the empty result.
			byte[] desKey = key.getBytes();
			byte[] desStr1 = str.getBytes();
			// An 8-byte IV to match the DES block size. Because it is constant, the same text and
			// key always give the same output.
			byte[] desIV = { 0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB,
					(byte) 0xCD, (byte) 0xEF };
			AlgorithmParameterSpec iv = new IvParameterSpec(desIV);
			DESKeySpec keySpec = new DESKeySpec(desKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key1 = keyFactory.generateSecret(keySpec);
			javax.crypto.Cipher cipher = javax.crypto.Cipher
					.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key1, iv);
			// PKCS5 padding always adds 1 to 8 bytes up to a multiple of 8: a 5-byte input becomes
			// 8 bytes and an 8-byte input becomes 16.
			byte[] data = cipher.doFinal(desStr1);
			desStr = AlgorithmUtils.byte2hex(data);
		} catch (Exception e) {
		}
		return desStr;
	}

     public static final String DES_KEY="DES_KEY_PLACEHOLDER";
}
