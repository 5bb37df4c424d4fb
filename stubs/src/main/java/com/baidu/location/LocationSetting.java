// Stand-in for the Baidu location SDK: the fix the stand-in reports, read from Java system
// properties (with defaults in Chongqing); not the vendor's code.
package com.baidu.location;

/**
 * Where the stand-in device is. Read at every delivery, so a test may change the properties
 * between fixes: baidu.location.lat, baidu.location.lng, baidu.location.province,
 * baidu.location.city, baidu.location.district, baidu.location.addr, baidu.location.radius.
 */
public final class LocationSetting {

	private LocationSetting() {
	}

	public static double latitude() {
		return number("baidu.location.lat", 29.575);
	}

	public static double longitude() {
		return number("baidu.location.lng", 106.574);
	}

	public static String province() {
		return System.getProperty("baidu.location.province", "重庆市");
	}

	public static String city() {
		return System.getProperty("baidu.location.city", "重庆市");
	}

	public static String district() {
		return System.getProperty("baidu.location.district", "江北区");
	}

	/** The address string; by default built from province, city and district. */
	public static String address() {
		String addr = System.getProperty("baidu.location.addr");
		if (addr != null) {
			return addr;
		}
		String province = province();
		String city = city();
		return (province.equals(city) ? city : province + city) + district();
	}

	public static float radius() {
		return (float) number("baidu.location.radius", 40);
	}

	private static double number(String key, double def) {
		String value = System.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
