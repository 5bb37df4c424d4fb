// Stand-in for the Baidu search SDK: a geocoder that answers from its input and the configured
// place (com.baidu.location.LocationSetting), on the main thread; not the vendor's code.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationSetting;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.Locale;

/**
 * Reverse geocode: the configured province, city and district, with a street name made from the
 * queried coordinates. Forward geocode: a point near the configured location, at an offset
 * (up to 0.02 degrees each way) computed from the city and address text, so equal queries give
 * equal points and different addresses different points. An empty address or a missing point
 * answers RESULT_NOT_FOUND.
 */
public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		if (destroyed || option == null) {
			return false;
		}
		final GeoCodeResult result = forward(option.city, option.address);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed || option == null) {
			return false;
		}
		final ReverseGeoCodeResult result = reverse(option.location);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}

	static GeoCodeResult forward(String city, String address) {
		if (address == null || address.trim().length() == 0) {
			return new GeoCodeResult(ERRORNO.RESULT_NOT_FOUND, address, null);
		}
		int h = ((city == null ? "" : city.trim()) + "|" + address.trim()).hashCode();
		double dLat = ((h & 0xFFFF) / 65535.0 - 0.5) * 0.04;
		double dLng = (((h >>> 16) & 0xFFFF) / 65535.0 - 0.5) * 0.04;
		LatLng point = new LatLng(round6(LocationSetting.latitude() + dLat),
				round6(LocationSetting.longitude() + dLng));
		return new GeoCodeResult(ERRORNO.NO_ERROR, address, point);
	}

	static ReverseGeoCodeResult reverse(LatLng point) {
		if (point == null) {
			return new ReverseGeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null, null);
		}
		ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
		detail.province = LocationSetting.province();
		detail.city = LocationSetting.city();
		detail.district = LocationSetting.district();
		detail.street = String.format(Locale.US, "北纬%.5f东经%.5f", point.latitude, point.longitude);
		return new ReverseGeoCodeResult(ERRORNO.NO_ERROR, point, detail);
	}

	private static double round6(double v) {
		return Math.round(v * 1e6) / 1e6;
	}
}
