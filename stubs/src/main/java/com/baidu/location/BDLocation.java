// Stand-in for the Baidu location SDK: one location fix; not the vendor's code.
package com.baidu.location;

/** A fix as LocationClient delivers it (bd09ll coordinates). */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String addrStr;
	private final String province;
	private final String city;
	private final String district;

	BDLocation(double latitude, double longitude, float radius, String addrStr, String province,
			String city, String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	/** Null unless the option asked for an address. */
	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	@Override
	public String toString() {
		return "BDLocation[" + latitude + "," + longitude + " " + addrStr + "]";
	}
}
