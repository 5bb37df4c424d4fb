// Stand-in for the Baidu search SDK: a reverse geocode answer; not the vendor's code.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
	}

	private final LatLng location;
	private final AddressComponent detail;

	ReverseGeoCodeResult(ERRORNO error, LatLng location, AddressComponent detail) {
		this.error = error;
		this.location = location;
		this.detail = detail;
	}

	/** The queried point. */
	public LatLng getLocation() {
		return location;
	}

	/** Null on error. */
	public AddressComponent getAddressDetail() {
		return detail;
	}

	/** Province (left out when equal to the city), city, district and street; null on error. */
	public String getAddress() {
		if (detail == null) {
			return null;
		}
		String head = detail.province.equals(detail.city) ? detail.city : detail.province + detail.city;
		return head + detail.district + detail.street;
	}
}
