// Stand-in for the Baidu map SDK: a bd09ll coordinate; not the vendor's code.
package com.baidu.mapapi.model;

/** Compared by value. */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LatLng)) {
			return false;
		}
		LatLng other = (LatLng) o;
		return Double.compare(latitude, other.latitude) == 0
				&& Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		long a = Double.doubleToLongBits(latitude);
		long b = Double.doubleToLongBits(longitude);
		return 31 * (int) (a ^ (a >>> 32)) + (int) (b ^ (b >>> 32));
	}

	@Override
	public String toString() {
		return "latitude: " + latitude + ", longitude: " + longitude;
	}
}
