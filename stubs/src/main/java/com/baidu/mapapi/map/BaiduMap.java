// Stand-in for the Baidu map SDK: the map model behind a MapView. It keeps overlays, the info
// window, the camera and the listeners so a test can read and call them; it renders nothing.
// Not the vendor's code.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status;
	private InfoWindow infoWindow;
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapLoadedCallback onMapLoadedCallback;

	BaiduMap(MapView view, BaiduMapOptions options) {
		this.view = view;
		MapStatus start = options != null ? options.mapStatus : null;
		if (start == null || start.target == null) {
			start = new MapStatus(new LatLng(0, 0), start != null ? start.zoom : 12);
		}
		this.status = start;
	}

	/** Adds the overlay the options describe and returns it (a Marker for MarkerOptions). */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay o : overlays) {
			o.map = null;
		}
		overlays.clear();
		infoWindow = null;
	}

	/** Only one info window is shown: a new one replaces the old. */
	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update != null) {
			status = update.applyTo(status);
		}
	}

	/** No animation: the camera moves at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** Converts with the current camera and the view's size (see Projection). */
	public Projection getProjection() {
		return new Projection(status, view != null ? view.getWidth() : 0,
				view != null ? view.getHeight() : 0);
	}

	/** Nothing is drawn, so this layer switch has no effect. */
	public void setBuildingsEnabled(boolean enabled) {
	}

	/** Nothing is drawn, so this layer switch has no effect. */
	public void setTrafficEnabled(boolean enabled) {
	}

	/** Nothing is drawn, so the my-location layer is not kept. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** Nothing is drawn, so the my-location layer is not kept. */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	/** Nothing is drawn, so the my-location layer is not kept. */
	public void setMyLocationData(MyLocationData data) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/** The stand-in has nothing to load: the callback runs on the main thread soon after. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (onMapLoadedCallback == callback) {
						callback.onMapLoaded();
					}
				}
			});
		}
	}

	// ---- read by tests ----

	/** The markers on the map, oldest first. */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : overlays) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		return markers;
	}

	/** The info window shown now, or null. */
	public InfoWindow getShownInfoWindow() {
		return infoWindow;
	}

	public OnMapClickListener getOnMapClickListener() {
		return onMapClickListener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}
}
