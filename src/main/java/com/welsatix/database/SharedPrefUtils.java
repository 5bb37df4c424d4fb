/*
 * Reads and writes app settings in one private SharedPreferences file named by SHAREDNAME, reached
 * through the application context. Typed setters for String, boolean and int each write a single
 * key with commit(), which saves synchronously before returning. The named helpers map fixed keys
 * to those generic calls and pick the fallback value returned when a key has never been written.
 */
package com.welsatix.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 专用于存放SharedPreference
 * 
 */
public class SharedPrefUtils {

	private static final String SHAREDNAME = "SharedMessage";
	// 分类ID版本
	public static final String CATEGORYVERSION = "CategoryVersion";
	// 地点版本
	public static final String PLACEVERSION = "PlaceVersion";
	// 城市ID
	public static final String CITYID = "cityId";
	// 热门分类
	public static final String HOTCATEGORY = "hotGategory";
	//引导页
	private static final String GUIDEPAGE = "guidePage";
	//用户引导页大小
	private static final String GUIDEPAGESIZE="guidePageSize";

	public static void setSharePref(Context context, String key, String value) {
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		// commit() blocks until the value is written, so a read straight after this sees the new
		// value.
		settings.edit().putString(key, value).commit();
	}

	public static String getSharePref(Context context, String key) {
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		// If the key has never been set, this returns null, so callers of getCategoryVersion,
		// getPlaceVersion and getHotGategory must handle null.
		return settings.getString(key, null);
	}

	public static void setSharePref(Context context, String key, boolean value) {
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean(key, value).commit();
	}

	public static boolean getSharePrefBool(Context context, String key) {
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		// Because all types share one file, reading a key that was stored as an int or a String
		// with this method throws a ClassCastException instead of returning the default.
		return settings.getBoolean(key, false);
	}

	public static boolean getSharePrefBool(Context context, String key,
			boolean isTrue) {
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, isTrue);
	}

	public static void setSharePref(Context context, String key, int value) {
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		settings.edit().putInt(key, value).commit();
	}

	public static int getSharePrefInt(Context context, String key) {
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	public static int getSharePrefInt(Context context, String key,
			int defaultValue) {
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences(SHAREDNAME, Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}

	public static void setCategoryVersion(Context context, String value) {
		setSharePref(context, CATEGORYVERSION, value);
	}

	public static String getCategoryVersion(Context context) {
		return getSharePref(context, CATEGORYVERSION);
	}

	public static void setPlaceVersion(Context context, String value) {
		setSharePref(context, PLACEVERSION, value);
	}

	public static String getPlaceVersion(Context context) {
		return getSharePref(context, PLACEVERSION);
	}

	public static void setCityId(Context context, int value) {
		setSharePref(context, CITYID, value);
	}

	public static int getCityId(Context context) {
		// When no city has been saved, this returns 349.
		return getSharePrefInt(context, CITYID, 349);
	}

	public static void setHotGategory(Context context, String strHotGategorys) {
		setSharePref(context, HOTCATEGORY, strHotGategorys);
	}

	public static String getHotGategory(Context context) {
		return getSharePref(context, HOTCATEGORY);
	}
	/**
	 * 设置引导页的状态
	 * @param context
	 */
	public static void setGuidePage(Context context,boolean isFirst){
		setSharePref(context,GUIDEPAGE,isFirst);
	}
	/**
	 * 获取引导页的状态
	 * @param context
	 */
	public static boolean getGuidePage(Context context){
		// The default is true, so before setGuidePage is ever called the guide counts as not yet
		// shown.
		return getSharePrefBool(context, GUIDEPAGE,true);
	}
	/**
	 * 设置引导页的大小
	 * @param context
	 */
	public static void setRedGuiDePageSize(Context context,int size){
		setSharePref(context,GUIDEPAGESIZE,size);
	}
	/**
	 * 获取引导页的大小
	 * @param context
	 */
	public static int getRedGuiDePageSize(Context context){
		// When no size has been saved, this returns 0.
		return getSharePrefInt(context, GUIDEPAGESIZE);
	}
}
