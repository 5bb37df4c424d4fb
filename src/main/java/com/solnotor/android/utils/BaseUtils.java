package com.solnotor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Small static helpers shared by the screens. */
public class BaseUtils {

	/** Network types answered by getAPNType. */
	public static final int NET_NONE = -1;
	public static final int NET_WIFI = 1;
	public static final int NET_MOBILE_WAP = 2;
	public static final int NET_MOBILE_NET = 3;

	/**
	 * True for a string with content. Null, "", blanks and the text "null" (what a missing JSON
	 * value turns into after "" + value) count as empty.
	 */
	public static boolean IsNotEmpty(String str) {
		if (str == null) {
			return false;
		}
		String s = str.trim();
		return s.length() > 0 && !"null".equalsIgnoreCase(s);
	}

	public static int dipToPx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** The text wrapped in a font tag of the given colour ("#RRGGBB"), for Html.fromHtml. */
	public static String getColorHtmlText(String text, String color) {
		return "<font color=\"" + color + "\">" + text + "</font>";
	}

	/** Hides the soft keyboard shown for the activity's window. */
	public static void closeSoftKeyBoard(Activity activity) {
		if (activity == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Opens the dialer with the number filled in; the user places the call. */
	public static void callTelephone(String number, Activity activity) {
		if (!IsNotEmpty(number) || activity == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
		activity.startActivity(intent);
	}

	/** Opens the url in the browser. */
	public static void goToBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The first length characters; shorter text (or null) comes back unchanged. */
	public static String cutStringByLength(String str, int length) {
		if (str == null || str.length() <= length) {
			return str;
		}
		return str.substring(0, length);
	}

	/**
	 * The first length characters followed by suffix when the text is longer than length;
	 * shorter text comes back unchanged, null as "".
	 */
	public static String cutStringByLengthWithSuffix(String str, int length, String suffix) {
		if (str == null) {
			return "";
		}
		if (str.length() <= length) {
			return str;
		}
		return str.substring(0, length) + suffix;
	}

	/**
	 * The active network: NET_WIFI (1, also for ethernet), NET_MOBILE_WAP (2) for a mobile connection through a
	 * wap APN, NET_MOBILE_NET (3) for other mobile connections, NET_NONE (-1) when not connected.
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
			return NET_WIFI;
		}
		String extra = info.getExtraInfo();
		if (extra != null && extra.toLowerCase().contains("wap")) {
			return NET_MOBILE_WAP;
		}
		return NET_MOBILE_NET;
	}

	/**
	 * True when the text reads like a resolved address: it has content, no "null" part left by
	 * a missing geocode field, and is not a progress text ending in "...".
	 */
	public static boolean isAddress(String str) {
		if (!IsNotEmpty(str)) {
			return false;
		}
		String s = str.trim();
		return !s.contains("null") && !s.endsWith("...") && !s.endsWith("\u2026");
	}

	/** Height of the status bar in pixels, 0 when the system does not tell. */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
