/*
 * Sends the user from this app to an external map app for a route. A caller can first check that a
 * package is installed, build that app's route URI, and then open it in that package. Baidu URIs
 * take BD-09 points directly, while the Amap and Tencent URIs expect GCJ-02, so Baidu points are
 * converted before building those. Place names and the source app name are percent-encoded, but
 * coordinates go in as plain doubles.
 */
package com.welsatix.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;
import com.welsatix.constdata.C;

/**
 * 地图工具: 检查应用是否安装, 生成百度/高德/腾讯地图的导航URI并打开, 坐标转换
 */
public class MapUtils {

	/** 调起第三方地图时告诉对方的来源应用名 */
	private static final String SOURCE_APP = "商业街";

	/**
	 * 检查应用是否已安装
	 * 
	 * @param pkg 包名,例如 com.baidu.BaiduMap
	 */
	public static boolean checkApplication(Context context, String pkg) {
		// Bad input answers "not installed" without asking PackageManager.
		if (context == null || pkg == null || pkg.length() == 0) {
			return false;
		}
		try {
			// Flags 0 because only whether the package exists matters; an unknown package throws
			// NameNotFoundException, which becomes false.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 用指定包名的应用打开uri
	 */
	public static void showURImap(Activity activity, String uri, String pkg) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Pins the intent to that one app, so if it is missing, startActivity throws and the toast
		// is shown instead of a crash.
		intent.setPackage(pkg);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			C.showToast(activity, "无法打开地图应用!");
		}
	}

	/**
	 * 百度坐标(BD-09)转火星坐标(GCJ-02), 高德和腾讯地图使用
	 */
	public static LatLng latBd092Gcj02(LatLng bd) {
		double xPi = Math.PI * 3000.0 / 180.0;
		// The offsets are subtracted first, with longitude as x and latitude as y, then the point
		// is corrected in polar form.
		double x = bd.longitude - 0.0065;
		double y = bd.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		// Latitude comes from z·sin θ and longitude from z·cos θ, matching y and x above.
		return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
	}

	/**
	 * 百度地图路线规划URI
	 * 
	 * @param mode driving/transit/walking
	 */
	public static String getBDdat(LatLng start, String startName, LatLng end, String endName, String mode) {
		// Points stay in BD-09, and coord_type tells Baidu so; no conversion is needed here.
		return "baidumap://map/direction?origin=latlng:" + start.latitude + "," + start.longitude
				+ "|name:" + Uri.encode(startName)
				+ "&destination=latlng:" + end.latitude + "," + end.longitude
				+ "|name:" + Uri.encode(endName)
				+ "&mode=" + mode + "&coord_type=bd09ll&src=" + Uri.encode(SOURCE_APP);
	}

	/**
	 * 高德地图路线规划URI(终点为GCJ-02坐标)
	 * 
	 * @param dev 是否偏移(0:已是火星坐标)
	 * @param t 出行方式(0:驾车)
	 */
	public static String getGDdat(LatLng end, String endName, int dev, int t) {
		return "androidamap://route?sourceApplication=" + Uri.encode(SOURCE_APP)
				+ "&dlat=" + end.latitude + "&dlon=" + end.longitude
				+ "&dname=" + Uri.encode(endName) + "&dev=" + dev + "&t=" + t;
	}

	/**
	 * 腾讯地图路线规划URI(终点为GCJ-02坐标)
	 * 
	 * @param type drive/walk
	 * @param policy 路线策略(0:默认)
	 */
	public static String getTencentdat(LatLng end, String endName, String type, int policy) {
		return "qqmap://map/routeplan?type=" + type + "&to=" + Uri.encode(endName)
				+ "&tocoord=" + end.latitude + "," + end.longitude + "&policy=" + policy + "&referer=" + Uri.encode(SOURCE_APP);
	}
}
