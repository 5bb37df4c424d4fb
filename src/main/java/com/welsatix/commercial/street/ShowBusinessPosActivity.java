/*
 * Shows merchants as markers on a Baidu map, with four drop-down filter headers above it. A
 * merchant list may arrive in the intent under "DATA"; if it is absent and the static
 * isPreferential flag is set, merchants are fetched from the server once a location fix arrives.
 * The server reply is converted to BusinessInfo and passed to addOverLayView, which builds
 * listGeoPoints and hands it to setAllOverlay for drawing. A filter choice updates cId, type,
 * is_join or distance and, in preferential mode, discards the passed list and reloads. Tapping a
 * marker opens its info window, and tapping that window hands the merchant to route planning.
 */
package com.welsatix.commercial.street;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.cascadingmenu.CascadingMenuPopWindow;
import com.welsatix.custom.view.cascadingmenu.CascadingMenuViewOnSelectListener;
import com.welsatix.custom.view.cascadingmenu.MenuItem;
import com.welsatix.jsonclass.BusinessInfo;
import com.welsatix.jsonclass.PreferentialInfo;
import com.welsatix.table.OverlayBean;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * @Description: (推荐商家地图模式)
 */
public class ShowBusinessPosActivity extends BaseMapViewActivity implements
		View.OnClickListener {
	/**
	 * Static, so it is shared by all instances and read by init, onLocation and the filter
	 * listener. When false, only the category header stays visible and filter choices do not
	 * reload; onDestroy sets it back to true.
	 */
	public static boolean isPreferential = true;
	private View view;
	private FrameLayout mMapViewLayout;
	private Button my_location;
	private Button update_converieninfo;
	/**
	 * Category id sent to the server, parsed with Integer.valueOf in loadMapBusiness, so it must
	 * stay numeric; the category menu (info_type 0) replaces it.
	 */
	private String cId = "";
	/**
	 * Headers indexed by MenuItem.info_type: 0 category, 1 type, 2 join state, 3 distance;
	 * getValue writes the chosen name into business_direct_arg[info_type].
	 */
	private TextView[] business_direct_arg = new TextView[4];
	private CascadingMenuPopWindow cp = null;
	private Drawable openDialogTextDrawable = null;
	private Drawable closeDialogTextDrawable = null;
	/**
	 * May be null. A filter choice in preferential mode nulls it, so the next handled location fix
	 * reloads from the server instead of redrawing this list.
	 */
	private ArrayList<BusinessInfo> businessInfoList;
	/**
	 * Points that were actually drawn; the info-window listener searches it by position to recover
	 * the company and address.
	 */
	private List<OverlayBean> listGeoPoints = new ArrayList<OverlayBean>();
	/**
	 * Together with type and distance these hold the current filter values, all 0 until a menu
	 * choice is made; distance is in metres.
	 */
	private int is_join = 0;
	private int type = 0;
	private int distance = 0;
	private String lng = "";
	private String lat = "";
	private int recommend = 0;
	/**
	 * Set from presentPt in onLocation; setAllOverlay recentres on it after drawing.
	 */
	public LatLng centerPt;
	private Marker mMarkerB;
	private TextView local_txt;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives null here, which onLocation treats as nothing passed.
		businessInfoList = (ArrayList<BusinessInfo>) this.getIntent()
				.getSerializableExtra("DATA");
		view = LayoutInflater.from(this).inflate(
				R.layout.mx_show_businiess_pos_layout, null);
		setContentView(view);
		openDialogTextDrawable = resources.getDrawable(R.drawable.mx_arrow_up);
		closeDialogTextDrawable = resources
				.getDrawable(R.drawable.mx_arrow_down);
		initBack();
		init();
	}

	protected void init() {
		my_location = (Button) view.findViewById(R.id.mylocation);
		update_converieninfo = (Button) view
				.findViewById(R.id.update_converieninfo);
		business_direct_arg[0] = (TextView) this
				.findViewById(R.id.business_direct_category);
		business_direct_arg[1] = (TextView) this
				.findViewById(R.id.business_direct_type);
		business_direct_arg[2] = (TextView) this
				.findViewById(R.id.business_direct_is_join);
		business_direct_arg[3] = (TextView) this
				.findViewById(R.id.business_direct_distance);

		// Every header gets the listener, but outside preferential mode headers 1 to 3 are hidden.
		for (int i = 0; i < business_direct_arg.length; i++) {
			business_direct_arg[i].setOnClickListener(this);
			if (!isPreferential && i > 0) {
				business_direct_arg[i].setVisibility(View.INVISIBLE);
			}
		}
		my_location.setOnClickListener(this);
		update_converieninfo.setVisibility(View.GONE);
		local_txt = (TextView) this.findViewById(R.id.local_txt);
		if (isPreferential)
			titleView.setText(resources
					.getString(R.string.business_preferential));
		else
			titleView.setText(resources.getString(R.string.business_direct));
		local_txt.setText("正在定位...");
		// Turns the initial empty cId into "0" so Integer.valueOf in loadMapBusiness can parse it.
		if (!BaseUtils.IsNotEmpty(cId)) {
			cId = "0";
		}
		// The position is captured once, as strings; later location fixes do not change these
		// request parameters.
		lng = C.longitude + "";
		lat = C.latitude + "";
	}

	/**
	 * Clears every overlay, then adds one marker per point: icon bitmapa when map_icon is 1,
	 * otherwise bitmapb, z-index equal to its list index and title "company#address". Afterwards
	 * it recentres without animation on centerPt.
	 */
	public void setAllOverlay(List<OverlayBean> listGeoPoints) {
		mBaiduMap.clear();
		for (int i = 0; i < listGeoPoints.size(); i++) {
			OverlayOptions ooA;
			if (listGeoPoints.get(i).getMap_icon() == 1) {
				ooA = new MarkerOptions()
						.position(listGeoPoints.get(i).getPoint())
						.icon(bitmapa)
						.zIndex(i)
						.title(listGeoPoints.get(i).getCompany() + "#"
								+ listGeoPoints.get(i).getAddress());
			} else {
				ooA = new MarkerOptions()
						.position(listGeoPoints.get(i).getPoint())
						.icon(bitmapb)
						.zIndex(i)
						.title(listGeoPoints.get(i).getCompany() + "#"
								+ listGeoPoints.get(i).getAddress());
			}
			// Only the first marker is kept; for three points, mMarkerB is the one built from
			// index 0.
			if (i == 0) {
				mMarkerB = (Marker) (mBaiduMap.addOverlay(ooA));
			} else {
				mBaiduMap.addOverlay(ooA);
			}
		}
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(centerPt);
		mBaiduMap.setMapStatus(u);
	}

	@Override
	public void onClick(View v) {
		// Each header case closes any open menu, builds a fresh popup 2dp below the header, and
		// switches the header to the up arrow and the selected colour.
		switch (v.getId()) {
		case R.id.mylocation:
			requestLocClick();
			break;
		case R.id.business_direct_category:
			if (cp != null && cp.isShowing()) {
				cp.dismiss();
			}
			// The only cascading menu, built from ApplicationMinXin.dataListP; getChildMenuItem
			// supplies its second level.
			cp = new CascadingMenuPopWindow(this.mActivity,
					ApplicationMinXin.dataListP);
			cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
			cp.showAsDropDown(business_direct_arg[0], 0,
					BaseUtils.dipToPx(mActivity, 2));
			business_direct_arg[0].setCompoundDrawablesWithIntrinsicBounds(
					null, null, openDialogTextDrawable, null);
			business_direct_arg[0].setTextColor(resources
					.getColor(R.color.drop_selected_color));
			break;
		case R.id.business_direct_type:
			if (cp != null && cp.isShowing()) {
				cp.dismiss();
			}
			// The third MenuItem argument, 1, sends the choice to header 1 and the type field. Ids
			// 0 to 3 equal the list positions, so setSelectedMenuItem(type) marks the current
			// choice.
			ArrayList<MenuItem> direct_type_list = new ArrayList<MenuItem>();
			direct_type_list.add(new MenuItem(0, "所有", 1));
			direct_type_list.add(new MenuItem(1, "发卡商家", 1));
			direct_type_list.add(new MenuItem(2, "返利商家", 1));
			direct_type_list.add(new MenuItem(3, "返利发卡商家", 1));
			cp = new CascadingMenuPopWindow(this.mActivity, direct_type_list,
					false);
			cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
			cp.showAsDropDown(business_direct_arg[1], 0,
					BaseUtils.dipToPx(mActivity, 2));
			business_direct_arg[1].setCompoundDrawablesWithIntrinsicBounds(
					null, null, openDialogTextDrawable, null);
			business_direct_arg[1].setTextColor(resources
					.getColor(R.color.drop_selected_color));
			cp.setSelectedMenuItem(type);
			break;
		case R.id.business_direct_is_join:
			if (cp != null && cp.isShowing()) {
				cp.dismiss();
			}
			// Same pattern with info_type 2; ids 0 to 2 match positions, so
			// setSelectedMenuItem(is_join) marks the current choice.
			ArrayList<MenuItem> direct_is_join_list = new ArrayList<MenuItem>();
			direct_is_join_list.add(new MenuItem(0, "所有", 2));
			direct_is_join_list.add(new MenuItem(1, "未入驻商家", 2));
			direct_is_join_list.add(new MenuItem(2, "已入驻商家", 2));
			cp = new CascadingMenuPopWindow(this.mActivity, direct_is_join_list,
					false);
			cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
			cp.showAsDropDown(business_direct_arg[2], 0,
					BaseUtils.dipToPx(mActivity, 2));
			business_direct_arg[2].setCompoundDrawablesWithIntrinsicBounds(
					null, null, openDialogTextDrawable, null);
			business_direct_arg[2].setTextColor(resources
					.getColor(R.color.drop_selected_color));
			cp.setSelectedMenuItem(is_join);
			break;
		case R.id.business_direct_distance:
			if (cp != null && cp.isShowing()) {
				cp.dismiss();
			}
			// Ids here are metres, not positions, and no current choice is marked; picking "2000米"
			// sets distance to 2000.
			ArrayList<MenuItem> direct_distance_list = new ArrayList<MenuItem>();
			direct_distance_list.add(new MenuItem(500, "500米", 3));
			direct_distance_list.add(new MenuItem(1000, "1000米", 3));
			direct_distance_list.add(new MenuItem(2000, "2000米", 3));
			direct_distance_list.add(new MenuItem(5000, "5000米", 3));
			cp = new CascadingMenuPopWindow(this.mActivity,
					direct_distance_list, false);
			cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
			cp.showAsDropDown(business_direct_arg[3], 0,
					BaseUtils.dipToPx(mActivity, 2));
			business_direct_arg[3].setCompoundDrawablesWithIntrinsicBounds(
					null, null, openDialogTextDrawable, null);
			business_direct_arg[3].setTextColor(resources
					.getColor(R.color.drop_selected_color));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onLocation(BDLocation location) {
		// Handles only the first fix or a fix while isRequest is set; clearing isRequest makes
		// later routine fixes skip the recentring and redrawing.
		if (this.isRequest || isFirstLoc) {
			isRequest = false;
			centerPt = presentPt;
			local_txt.setText("我的位置:" + myLoction);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(centerPt);
			mBaiduMap.animateMapStatus(u);
			// The merchants the list passed in are drawn at once; preferential mode reloads from
			// the server (asynchronously, so mMarkerB below can still be null or the marker from
			// the previous drawing) only without that list, i.e. after a filter choice.
			if (isPreferential && businessInfoList == null) {
				loadMapBusiness();
			} else {
				this.addOverLayView(businessInfoList);
			}
			if (mMarkerB != null) {
				// Opens the info window of the first drawn marker, wired to route planning.
				this.showMarker(mMarkerB,
						new MyOnInfoWindowClickListener(mMarkerB), true);
			}
		}
	}

	@SuppressWarnings("static-access")
	public void addOverLayView(ArrayList<BusinessInfo> dataList) {
		try {
			if (dataList != null && dataList.size() > 0) {
				listGeoPoints.clear();
				for (int i = 0; i < dataList.size(); i++) {
					if (dataList.get(i).is_shop_full_info == 1) {
						OverlayBean bean = new OverlayBean();
						bean.setAddress(dataList.get(i).address);
						bean.setCompany(dataList.get(i).name);
						bean.setMap_icon(dataList.get(i).map_icon);
						if (BaseUtils.IsNotEmpty(dataList.get(i).lat)
								&& BaseUtils.IsNotEmpty(dataList.get(i).lng)) {
							double mlat = Double.parseDouble(dataList.get(i).lat);
							double mlng = Double.parseDouble(dataList.get(i).lng);
							LatLng pt = new LatLng(mlat, mlng);
							bean.setPoint(pt);
							listGeoPoints.add(bean);
						}
					}
				}
				if (listGeoPoints.size() > 0) {
					setAllOverlay(listGeoPoints);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onHandler() {
		// Puts the map view into its layout and starts locating; fixes then arrive through
		// onLocation, and marker taps go to MyMarkerClickListener.
		mMapViewLayout = (FrameLayout) view.findViewById(R.id.mapview_layout);
		mMapViewLayout.addView(mMapView);
		startLocClient();
		if (null != mLocClient && mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else {
			LG.e(getClass(), "locClient is null or not started");
		}
		setLocationMode(MyLocationConfiguration.LocationMode.NORMAL,
				myposBitmap);
		mBaiduMap.setOnMapClickListener(mOnMapClickListener);
		mBaiduMap.setOnMarkerClickListener(new MyMarkerClickListener());
	}

	private void loadMapBusiness() {
		// The blocking dialog is closed in both onSuccess and onFailure. The request carries the
		// current filters, recommend forced to 1 and the position stored by init; the town id
		// falls back to "349" when C.townPlace is null.
		showLockLoadingDialog("正在加载商家地图信息，请稍等...", 10);
		recommend = 1;
		String s = "349";
		if (C.townPlace != null) {
			s = C.townPlace.id + "";
		}
		ConnectManager.getInstance().getRecommendPreferentialList("0", "500",
				s, Integer.valueOf(cId), "", is_join, type, recommend,
				distance, lng, lat, null, ajaxCallBack);
	}

	/**
	 * Accepts only a non-empty reply whose status is "1"; any other reply leaves the map as it is.
	 * The seller_list inside data is parsed into PreferentialInfo.
	 */
	private AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
		private ArrayList<PreferentialInfo> preferential_list;

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			closeLoadingDialog();
			if (BaseUtils.IsNotEmpty(t)) {
				String status = JSONParser.getStringFromJsonString("status", t);
				if (status.equals("1")) {
					String data = JSONParser.getStringFromJsonString("data", t);
					String preferential_list_str = JSONParser
							.getStringFromJsonString("seller_list", data);
					preferential_list = (ArrayList<PreferentialInfo>) JSONParser
							.JSON2Array(preferential_list_str,
									PreferentialInfo.class);
					if (preferential_list != null
							&& preferential_list.size() > 0) {
						// This local list hides the field, so the field stays null and a later
						// handled fix in preferential mode reloads again.
						ArrayList<BusinessInfo> businessInfoList = new ArrayList<BusinessInfo>();
						BusinessInfo business;
						for (PreferentialInfo entity : preferential_list) {
							business = new BusinessInfo();
							business.name = entity.name;
							business.address = entity.address;
							business.lat = entity.lat;
							business.lng = entity.lng;
							// A type of 1 gets map_icon 0 (bitmapb) and any other type gets
							// map_icon 1 (bitmapa).
							if (entity.type == 1) {
								business.map_icon = 0;
							} else {
								business.map_icon = 1;
							}
							// Forced to 1 so addOverLayView then filters these entries only on
							// their coordinates.
							business.is_shop_full_info = 1;
							businessInfoList.add(business);
						}
						addOverLayView(businessInfoList);
					}else{
						// An empty seller list removes all markers, while listGeoPoints keeps its
						// earlier points.
						mBaiduMap.clear();
					}
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// On failure only the dialog closes; existing markers stay.
			closeLoadingDialog();
		}
	};

	class MyMarkerClickListener implements BaiduMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(final Marker marker) {
			// Animates the map to the tapped marker, then opens its info window tied to that
			// marker.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker
					.getPosition());
			mBaiduMap.animateMapStatus(u);
			showMarker(marker, new MyOnInfoWindowClickListener(marker), true);
			return false;
		}
	}

	class MyOnInfoWindowClickListener implements InfoWindow.OnInfoWindowClickListener {
		Marker marker = null;

		public MyOnInfoWindowClickListener(Marker marker) {
			this.marker = marker;
		}

		@Override
		public void onInfoWindowClick() {
			for (int i = 0; i < listGeoPoints.size(); i++) {
				// Matches by LatLng equality, so the window finds its merchant only if the marker
				// sits exactly on a point in listGeoPoints.
				if (marker.getPosition().equals(listGeoPoints.get(i).getPoint())) {
					LatLng latLng = listGeoPoints.get(i).getPoint();
					// Open route planning to the selected merchant
					ShowPathPlanningMapViewActivity.setEndPoint(latLng, listGeoPoints.get(i).getCompany(), listGeoPoints.get(i).getAddress());
					goActivity(ShowPathPlanningMapViewActivity.class);
				}
			}
		}
	}

	class NMCascadingMenuViewOnSelectListener implements
			CascadingMenuViewOnSelectListener {

		@Override
		public void getValue(MenuItem menuItem) {
			// info_type picks the field to update. Choosing "返利商家" (cid 2, info_type 1) sets
			// header 1 to that text and type to 2, then, in preferential mode, drops the passed
			// list and reloads.
			if (menuItem != null) {
				if ((menuItem.info_type == 0)
						&& !cId.equals(menuItem.cid + "")) {
					cId = menuItem.cid + "";
				}
				business_direct_arg[menuItem.info_type].setText(menuItem.name);
				if (menuItem.info_type == 1) {
					type = menuItem.cid;
				}
				if (menuItem.info_type == 2) {
					is_join = menuItem.cid;
				}
				if (menuItem.info_type == 3) {
					distance = menuItem.cid;
				}
				if (isPreferential) {
					businessInfoList = null;
					loadMapBusiness();
				}
				LG.i(getClass(), "---------------》" + menuItem.name + menuItem.cid);
			}
		}

		@Override
		public ArrayList<? extends MenuItem> getChildMenuItem(int position) {
			// Returns the children of the category at the given position, keyed by its cid; a
			// position outside dataListP gives null.
			if (ApplicationMinXin.dataListP.size() > 0
					&& ApplicationMinXin.dataListP.size() > position) {
				return applicationMinXin.getChildArrayList(ApplicationMinXin.dataListP
						.get(position).cid + "");
			} else {
				return null;
			}
		}

		@Override
		public void closePopWindow() {
			// Resets all four headers to the down arrow and black, not only the one whose menu was
			// open.
			for (int i = 0; i < business_direct_arg.length; i++) {
				business_direct_arg[i].setCompoundDrawablesWithIntrinsicBounds(
						null, null, closeDialogTextDrawable, null);
				business_direct_arg[i].setTextColor(resources
						.getColor(R.color.black));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the default, so the next launch is in preferential mode unless the flag is set
		// to false again before it.
		isPreferential = true;
	}
}
