// Stand-in for the Baidu map SDK: the map view. It draws a plain background and holds a
// BaiduMap with what the code puts on it; not the vendor's code.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map;
	private boolean destroyed;

	public MapView(Context context) {
		this(context, (BaiduMapOptions) null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this, null);
		setBackgroundColor(0xFFEAE6DC);
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		map = new BaiduMap(this, options);
		setBackgroundColor(0xFFEAE6DC);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		destroyed = true;
		map.clear();
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
