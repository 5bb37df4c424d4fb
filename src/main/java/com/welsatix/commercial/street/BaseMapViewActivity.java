/*
 * Base for map screens built on the Baidu map and location SDKs. About 100 ms after onCreate, the
 * handler builds the map view, marker icons and geocoder, then calls the subclass's onHandler.
 * After startLocClient, fixes flow through MyLocationListenner into the location layer, presentPt
 * and the subclass's onLocation, with a heading from the orientation sensor that getDirection
 * registers. Lifecycle overrides pause, resume and release the client, map, sensor and geocoder,
 * and marker taps show an info window built from the marker's title.
 */
package com.welsatix.commercial.street;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.welsatix.constdata.C;
import com.solnotor.android.utils.BaseUtils;

@SuppressLint("HandlerLeak")
public abstract class BaseMapViewActivity extends BaseHaveTopBackActivity {      

	// 定位相关
	protected LocationClient mLocClient;
	protected MyLocationConfiguration.LocationMode mCurrentMode;
	protected String myLoction = "";
	protected float direction;// 方向
	protected BitmapDescriptor myposBitmap;
	/** 选择地点*/
	protected LatLng selectPt; 
	/** 按了请求定位所用到*/
	protected boolean isRequest;
	/** 坐标*/
	protected LatLng presentPt;

	// UI相关
	protected MapView mMapView;
	protected BaiduMap mBaiduMap;
	protected boolean isFirstLoc = true;// 是否首次定位
	protected GeoCoder mSearch;
	protected InfoWindow mInfoWindow;
	/** 刚开始自定长生的图片*/
	protected BitmapDescriptor bitmapa;
	/** 标记点的图片**/
	protected BitmapDescriptor bitmapb; 

	/**
	 * 定位监听
	 */
	protected MyLocationListenner myListener = new MyLocationListenner();

	private SensorEventListener mSensorListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Until this delayed run fires, mMapView and mBaiduMap are null, which is why onPause,
		// onResume and onDestroy check for null. The Runnable calls handleMessage directly rather
		// than sending a message.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.handleMessage(new Message());
			}
		}, 100);
	}

	/** 初始化地图*/
	protected void initView() {
		// Fixed starting centre at zoom level 16, used until the map is moved.
		LatLng mGeoPoint = new LatLng(29.578634, 106.538487);

		MapStatus mMapStatus = new MapStatus.Builder()
				.target(mGeoPoint)
				.zoom(16)
				.build();

		BaiduMapOptions mBaiduMapOptions = new BaiduMapOptions();
		mBaiduMapOptions
		.compassEnabled(true)//设置启用指南针图层
		.mapStatus(mMapStatus)
		.mapType(BaiduMap.MAP_TYPE_NORMAL)
		.scaleControlEnabled(true)//设置显示比例尺控件
		.zoomControlsEnabled(false)//设置显示缩放控件
		.zoomGesturesEnabled(true)//设置允许拉拽手势
		.compassEnabled(true);

		// 地图初始化
		mMapView = new MapView(mActivity,mBaiduMapOptions);
		mBaiduMap = mMapView.getMap();   
		// 开启室内图
		mBaiduMap.setBuildingsEnabled(true);
		// 开启路况
		mBaiduMap.setTrafficEnabled(true);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 地址搜寻 初始化地理编码查询实例
		mSearch = GeoCoder.newInstance();

		// These icons, like mBaiduMap and mSearch, stay null until initView has run.
		bitmapa = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_a);
		bitmapb = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_b);
		myposBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_me);
	}

	/** 开启定位*/
	protected void startLocClient(){

		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		// 注册定位客户端的定位监听器
		mLocClient.registerLocationListener(myListener);

		// Uses bd09ll coordinates, GPS, a 5000 ms scan span and address lookup, which lets
		// getAddrStr fill myLoction.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间

		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}


	/** 修改位置图标*/
	protected void setLocationMode(MyLocationConfiguration.LocationMode mCurrentMode, BitmapDescriptor mCurrentMarker){
		// Needs mBaiduMap, so call it only after initView has run.
		this.mCurrentMode = mCurrentMode;
		// 修改为自定义marker
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
	}

	/** 监听方向传感器，每10次更新一次方向*/
	protected void getDirection() {
		// The listener is kept in mSensorListener so onDestroy can unregister it.
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(mSensorListener = new SensorEventListener() {
			int mIncrement;

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {}

			@Override
			public void onSensorChanged(SensorEvent event) {
				if(event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
					float x = event.values[0];
					mIncrement++;
					// Only every tenth orientation event updates direction: events 1 to 9 are
					// skipped, the 10th stores values[0] and resets the counter, and event 20 is
					// the next one stored.
					if(mIncrement == 10) {
						direction = x;
						mIncrement = 0;
					}
				}
			}
		}, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {

				// A fix without an address keeps the previous myLoction text.
				if(location.getAddrStr() != null){
					myLoction = location.getAddrStr();
				}
				// The heading is the last value stored by the sensor listener, or 0 if
				// getDirection was never called.
				MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(direction)
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);

				presentPt = new LatLng(location.getLatitude(), location.getLongitude());
				onLocation(location);
				// Cleared only after onLocation returns, so isFirstLoc is still true inside the
				// first onLocation call.
				isFirstLoc = false;
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {

		// Drops the pending initView run if the activity is destroyed within the first 100 ms.
		mHandler.removeCallbacksAndMessages(null);
		if(mSensorListener != null){
			((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mSensorListener);
			mSensorListener = null;
		}
		// 退出时销毁定位
		if(mLocClient != null){
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
			mLocClient = null;
		}
		if(mMapView != null){
			mMapView.onDestroy();
		}

		if(mSearch != null){
			mSearch.destroy();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The client is stopped here and started again in onResume whenever it exists, so location
		// requests halt while the screen is paused.
		if(mLocClient != null && mLocClient.isStarted()){
			mLocClient.stop();
		}
		if(mMapView != null){
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(mLocClient != null){
			mLocClient.start();
		}
		if(mMapView != null){
			mMapView.onResume();
		}
		super.onResume();
	}

	/**
	 * 请求定位
	 */
	public void requestLocClick() {
		// Does nothing before startLocClient; isRequest is set here and is not cleared anywhere in
		// this class.
		if(mLocClient != null){
			mLocClient.requestLocation();
			isRequest = true;
			C.showToast(mActivity, "正在定位……", Toast.LENGTH_SHORT);
		}
	}


	/** 地图初始化完成后调用*/
	protected abstract void onHandler();

	/** 收到定位结果时调用*/
	protected abstract void onLocation(BDLocation location);

	/**
	 * Created while the activity is constructed, so it uses the main thread's looper; any message
	 * it handles runs initView and then onHandler.
	 */
	protected Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initView();
			onHandler();
		};
	};

	/** 点击标记时显示信息窗*/
	protected BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			showMarker(marker);
			return false;
		}
	};

	/** 点击地图时隐藏信息窗*/
	protected BaiduMap.OnMapClickListener mOnMapClickListener = new BaiduMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng point) {
			mBaiduMap.hideInfoWindow();
		}

		@Override
		public boolean onMapPoiClick(MapPoi poi) {
			return false;
		}
	};


	/** 显示地图标记*/
	protected void showMarker(final Marker marker) {
		showMarker(marker, null, false);
	}
	
	protected void showMarker(final Marker marker,boolean isShowImage) {
		showMarker(marker, null, isShowImage);
	}
	
	protected void showMarker(final Marker marker,InfoWindow.OnInfoWindowClickListener infoWindowClickListener,boolean isShowImage) {
		// Shared path of the showMarker overloads; the two short forms pass a null click listener.
		LatLng ll = marker.getPosition();
		
		View view = LayoutInflater.from(mActivity).inflate(R.layout.mx_map_show_pop_view, null);
		TextView name = (TextView)view.findViewById(R.id.mx_map_pop_name);
		TextView address = (TextView)view.findViewById(R.id.mx_map_pop_address);
		ImageView mx_map_pop_img = (ImageView)view.findViewById(R.id.mx_map_pop_img);
		mx_map_pop_img.setVisibility(View.GONE);
		if(isShowImage){
			mx_map_pop_img.setVisibility(View.VISIBLE);
		}else{
			mx_map_pop_img.setVisibility(View.GONE);
		}
		

		Projection pro =  mBaiduMap.getProjection();

		if(pro != null) {
			Point p = pro.toScreenLocation(ll);

			// Shifts the anchor 37 px up and 10 px right in screen space before converting back: a
			// marker at screen (200, 500) anchors the window at (210, 463). Without a projection,
			// the marker's own position is used.
			p.y -= 37;
			p.x +=10;
			ll = pro.fromScreenLocation(p);
		}
		
		
		String title = marker.getTitle();
		if(BaseUtils.IsNotEmpty(title)){
			// The title splits on "#": "Shop#Main St" gives name "Shop" and address "Main St", and
			// "Shop" sets only the name. "Shop#" also yields one part, because split drops
			// trailing empty strings, so the name shows "Shop#".
			String[] titles = title.split("#");
			if(titles != null && titles.length>1){
				name.setText(titles[0]);
				address.setText(titles[1]);
			}else{
				name.setText(title);
			}
		}
		BitmapDescriptor db = BitmapDescriptorFactory.fromView(view);

		// Replaces mInfoWindow and shows it with a y offset of 0, since the shift was already
		// applied to ll.
		mInfoWindow = new InfoWindow(db, ll, 0, infoWindowClickListener);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
}
