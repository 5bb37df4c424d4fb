/*
 * Lets the user pick a point on a Baidu map and returns its address text and coordinates to the
 * caller. An optional province and address come in through the starting intent. When onLocation
 * fires, it either geocodes that pair or places the marker at the current location. Map taps move
 * the single marker and start a reverse geocode, whose result rewrites the marker title. The
 * commit button returns that title, without its prefix, together with selectPt. Listeners are
 * wired in onHandler, and the map-click listener is set only after the map has loaded.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.welsatix.constdata.C;
import com.solnotor.android.utils.AppManager;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

/**
 * 地理位置地图选择
 */

public class SelectAddressFromMapActivity extends BaseMapViewActivity{
	/**
	 * Extra keys for the result Intent that goes back to the caller.
	 */
	public static final String ADRRKEY = "adrrKey";
	public static final String POINTLATKEY = "pointLatKey";
	public static final String POINTLONGKEY = "pointLongKey";
	
	/**
	 * Extra keys read from the starting Intent to pre-position the map by geocoding.
	 */
	public static final String PROVINCEKEY = "provinceKey";
	public static final String ADDRESSKEY = "addressKey";
	
	/**
	 * Result code passed to setResult only when the commit succeeds.
	 */
	public static final int RESULTCODE = 32;
	
	private Button map_comit_btn = null;
	private Button requestLocButton = null;
	/**
	 * The only marker on the map; it stays null until the first geocode result or location fix
	 * creates it, and map taps are ignored until then.
	 */
	private Marker mMarkerB = null;
	private FrameLayout mMapViewLayout = null;	//map的layout
	/**
	 * Put in front of every marker title and stripped again before the address is returned.
	 */
	private String addressPrefix = "地址:";
	private String province = "";
	private String address = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view_layout);
		
		Intent it = getIntent();
		if(it != null){
			// These may be null when the extra is absent.
			province = it.getStringExtra(PROVINCEKEY);
			address = it.getStringExtra(ADDRESSKEY);
		}
		
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		requestLocButton = (Button)findViewById(R.id.mylocation);
		map_comit_btn = (Button)findViewById(R.id.map_comit_btn);
		
		requestLocButton.setOnClickListener(onClickListener);
		map_comit_btn.setOnClickListener(onClickListener);
		backLayout.setOnClickListener(onClickListener);
		// Closed again by closeLoadingDialog in onGetGeoCodeResult or in the current-location
		// branch of onLocation.
		showLockLoadingDialog("正在获取地址,请稍后...", 5);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backLayout:
				AppManager.getAppManager().finishActivity();
				break;
			case R.id.map_comit_btn:
				// The marker title holds the address the user sees, so it is the value that gets
				// returned.
				String address = mMarkerB != null ? mMarkerB.getTitle() : null;
				// A result is set only when a point and a title exist and the title passes
				// isAddress; otherwise a toast is shown and no result is set.
				if(selectPt != null && address != null && BaseUtils.isAddress(address + "")){
					Intent data = new Intent();
					// A title such as "地址:杭州市西湖区" is returned as "杭州市西湖区".
					data.putExtra(ADRRKEY,address.replace(addressPrefix,""));
					data.putExtra(POINTLATKEY, selectPt.latitude);
					data.putExtra(POINTLONGKEY, selectPt.longitude);
					setResult(RESULTCODE, data );
				}else{
					C.showToast(mActivity, "无法获取当前地理位置,请重新选择!");
				}
				if(selectPt != null){
					LG.e(getClass(), "1选择的地理位置----》" + selectPt.latitude + selectPt.longitude);
				}
				// Runs in both branches, so a failed commit also closes the screen.
				finish();
				break;
			case R.id.mylocation:
				requestLocClick();
				break;

			default:
				break;
			}
		}
	};
	
	protected BaiduMap.OnMapClickListener listener = new BaiduMap.OnMapClickListener() {
		
		@Override
		public boolean onMapPoiClick(MapPoi poi) {
			return false;
		}
		
		@Override
		public void onMapClick(LatLng point) {
			// Taps are ignored until a marker exists, so the reverse-geocode callback can always
			// use mMarkerB.
			if(point != null && mMarkerB != null){
				selectPt = point;
				LG.e(getClass(), "选择的地理位置----》" + point.toString());
				// The reverse geocode is asynchronous, so the placeholder title stays until
				// onGetReverseGeoCodeResult replaces it; on failure only a toast is shown and the
				// placeholder remains.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
				mMarkerB.setTitle("正在获取...");
				mMarkerB.setPosition(point);
				showMarker(mMarkerB);
			}
			
		}
	};
	
	/**
	 * 地图地理位置查询监听 逆地理编码、地址编译查询
	 */
	protected OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener(){

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// On failure selectPt and the marker are left as they were, but the loading dialog is
			// still closed below.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				C.showToast(mActivity, "抱歉，你选择的地区无法定位或网络故障!");
			}else if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				selectPt = result.getLocation();
				if(mMarkerB == null){
					// The first successful geocode creates the marker, and later ones move and
					// retitle it.
					OverlayOptions ooB = new MarkerOptions().position(selectPt).icon(bitmapa)
							.zIndex(5).title(addressPrefix + province + address);
					mMarkerB = (Marker) mBaiduMap.addOverlay(ooB);
				}else{
					mMarkerB.setPosition(selectPt);
					mMarkerB.setTitle(addressPrefix + province + address);
				}
				
				showMarker(mMarkerB);
				
	            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(selectPt);
	            mBaiduMap.animateMapStatus(u);
			}
			closeLoadingDialog();
		}
		
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				C.showToast(mActivity, "抱歉，未能找到结果",1);
			}else if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				// For example, province "浙江省" and city "杭州市" give "浙江省杭州市"; when both are "北京市",
				// the check below keeps only one of them.
				String province = result.getAddressDetail().province + result.getAddressDetail().city;
				if(result.getAddressDetail().province.equals(result.getAddressDetail().city)){
					province = result.getAddressDetail().city;
				}
				// Uses the result's detail fields, not the intent's province/address fields, so
				// the title shows the tapped location.
				mMarkerB.setTitle(addressPrefix + province + result.getAddressDetail().district + 
						result.getAddressDetail().street);
				showMarker(mMarkerB);
	            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(result.getLocation());
	            mBaiduMap.animateMapStatus(u);
			}
		}
	};

	/**
	 * Geocodes only when both intent values are non-empty; the answer arrives in
	 * onGetGeoCodeResult.
	 */
	public  void moveToRegionNow(){
		if(BaseUtils.IsNotEmpty(province) && BaseUtils.IsNotEmpty(address)){
			mSearch.geocode(new GeoCodeOption().city(province).address(address));
		}
	}

	@Override
	protected void onLocation(BDLocation location) {
		// Acts only while isRequest or isFirstLoc is set; the current-location branch clears
		// isRequest, so later fixes do not move the marker.
		if(isRequest || isFirstLoc){
			if(BaseUtils.IsNotEmpty(province) && BaseUtils.IsNotEmpty(address)){
				moveToRegionNow();
			}else{
				closeLoadingDialog();
				// Without an intent address, the selection defaults to presentPt and the marker is
				// titled with myLoction.
				selectPt = presentPt;
				isRequest = false;
				if(mMarkerB == null){
					OverlayOptions ooB = new MarkerOptions().position(selectPt).icon(bitmapa)
							.zIndex(5).title(addressPrefix + myLoction);
					mMarkerB = (Marker) mBaiduMap.addOverlay(ooB);
				}else{
					mMarkerB.setPosition(selectPt);
					mMarkerB.setTitle(addressPrefix + myLoction);
				}
				showMarker(mMarkerB);
	            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(presentPt);
	            mBaiduMap.animateMapStatus(u);
			}
		}
	}

	@Override
	protected void onHandler() {
		// The map view is attached here rather than in onCreate.
		mMapViewLayout = (FrameLayout)findViewById(R.id.mapview_layout);
		mMapViewLayout.addView(mMapView);
		
		// Starts the location client if needed, and requests a fix only if it reports started;
		// otherwise it only logs.
		if(mLocClient == null){
			startLocClient();
		}
		if(mLocClient != null && mLocClient.isStarted()){
			mLocClient.requestLocation();
		}else {
			LG.e(getClass(), "locClient is null or not started");
		}
		
		// Routes geocode and reverse-geocode results to the listener above.
		mSearch.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				// Taps made before the map finishes loading are not handled.
				mBaiduMap.setOnMapClickListener(listener);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Resets the values read from the intent.
		province = "";
		address = "";
	}

}
