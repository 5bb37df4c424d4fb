/*
 * Shows a single destination on a Baidu map, locates the user, finds a route there and hands off
 * to navigation. A caller must call setEndPoint before the activity starts, because every search
 * and marker reads those static fields. The flow runs from onHandler, which mounts the map, drops
 * the destination marker and registers listeners, to onLocation, which reverse-geocodes the
 * destination. The geocode result starts a transit search, and each route callback draws an
 * overlay, records routeFlag and resets nodeIndex so the Prev and Next buttons can walk the
 * route's steps. The Navi button then passes the destination and routeFlag either to an installed
 * map app or to BusinessRoutePlanNaviActivity.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.DialogTile;
import com.welsatix.custom.view.PopLoadOverlay;
import com.welsatix.table.OverlayBean;
import com.welsatix.tools.MapUtils;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示商户详细位置地图
 * 
 * 定位并路径规划导航
 * 
 */
public class ShowPathPlanningMapViewActivity extends BaseMapViewActivity implements View.OnClickListener {
	
	/**
	 * Static so they outlive any one instance: whatever was set last is still used by the next
	 * launch unless setEndPoint is called again.
	 */
	private static LatLng endPoint = null;
	private static String endAddr = null;
	private static String endName = null;
	
	/**
	 * Must run before the activity starts, since onHandler skips the map and search setup entirely
	 * when endPoint is null.
	 */
	public static void setEndPoint(LatLng epoint, String name, String addr) {
		ShowPathPlanningMapViewActivity.endPoint = epoint;
		ShowPathPlanningMapViewActivity.endAddr = addr;
		ShowPathPlanningMapViewActivity.endName = name;
	}
	
	private View view = null;
	private FrameLayout mMapViewLayout;
	private Button requestLocButton = null;
	private Button myNavi = null;
	private Button myheadquarters = null;
	
	
	private TextView local_txt = null;
	public PopLoadOverlay popLoadOverlay = null;

	private RadioGroup map_way_radiogroup = null;
	
	private Button mBtnPre = null;												//上一个
	private Button mBtnNext = null;												//下一个
	
	/**
	 * Route currently drawn and the source of nodes for nodeClick; set to null at the start of
	 * every search so stale steps cannot be browsed.
	 */
	private RouteLine<?> route = null;
	OverlayManager routeOverlay = null;
	/**
	 * Read by the three overlay subclasses; nothing in this class sets it, so their start and end
	 * marker methods return null.
	 */
	boolean useDefaultIcon = false;
	
	/**
	 * -2 blocks nodeClick until a route result arrives; each successful route callback sets -1, so
	 * the first Next press moves to step 0.
	 */
	private int nodeIndex = -2;													//节点索引,供浏览节点时使用
	private TextView popupText = null;											//泡泡view
	private View viewCache = null;
	
    protected RoutePlanSearch mRoutePlanSearch = null;							//路线规划
    
    /**
     * Filled from the reverse geocode and only checked for emptiness before the default transit
     * search; the search itself uses stCity.
     */
    public String endCity = "";													//要去的经纬度的城市(反地址解析后)
    
    /**
     * Set only in onLocation, so SearchButtonProcess does nothing until the first location fix
     * arrives.
     */
    private String stCity = "";													//导航出发地所在城市
    
    /**
     * Fixed destination that replaces endPoint while isGoHeadquartersLatLng is true.
     */
    private final LatLng headquartersLatLng = new LatLng(29.578785, 106.538685);
    private boolean isGoHeadquartersLatLng = false;								//是否去总部
    
    /**
     * Selects the mode string handed to the external map apps and is copied into
     * BusinessRoutePlanNaviActivity.routeFlag.
     */
    private int routeFlag = 0;													//线路规划的标识,0表示没找到,1-公交,2-步行,3-驾车
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        view = LayoutInflater.from(ShowPathPlanningMapViewActivity.this).inflate(R.layout.mx_show_path_planning_mapview_show, null);
        setContentView(view);
        
        initBack();			//返回初始化
        
        initWidget();		//控件初始化
        
    }
    
    /**
     * Binds the views and starts the direction lookup; the map itself is attached later in
     * onHandler.
     */
    protected void initWidget() {
		
    	map_way_radiogroup = (RadioGroup) view.findViewById(R.id.map_way_radiogroup);
    	
    	myNavi = (Button) findViewById(R.id.myNavi);
    	mBtnPre = (Button) findViewById(R.id.pre);
        mBtnNext = (Button) findViewById(R.id.next);
        
        myheadquarters = (Button) findViewById(R.id.myheadquarters);
        
        map_way_radiogroup.setOnCheckedChangeListener(myOnCheckedChangeListener);
        map_way_radiogroup.setId(2);
    	
        mBtnPre.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        myheadquarters.setOnClickListener(this);
        
		requestLocButton = (Button) findViewById(R.id.mylocation);
		requestLocButton.setOnClickListener(this);
		
		myNavi.setOnClickListener(this);
		
		local_txt = (TextView) findViewById(R.id.local_txt);
		
		local_txt.setText("正在定位...");
		
		// Blocking dialog that stays up until onHandler calls closeLoadingDialog.
		showLockLoadingDialog("正在定位,请稍后...",5);
		
		getDirection();
		
		// The title falls back to whatever the layout supplies when no name was passed to
		// setEndPoint.
		if (BaseUtils.IsNotEmpty(endName)) {
			titleView.setText(""+endName);
		}
	}
    
    /**
     * Runs the full chain only on the first fix or after the location button; ordinary periodic
     * fixes are ignored here.
     */
    @Override
	protected void onLocation(BDLocation location) {
		if (isRequest || isFirstLoc) {//手动定位请求或首次定位时
			isRequest = false;
			
			// The start city is required for the transit search, whose city option is this value.
			stCity = location.getCity();
			
			local_txt.setText("当前:" + myLoction);
			
			// Centres the map on the user's position at zoom level 18.
			MapStatus mMapStatus = new MapStatus.Builder().target(presentPt).zoom(18).build();
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(u);
			
			// Dismiss any earlier overlay so a second request does not leave an orphaned popup on
			// screen.
			if (popLoadOverlay != null) {
				popLoadOverlay.dismiss();
			}
			popLoadOverlay = new PopLoadOverlay(mActivity);
			popLoadOverlay.setText("正在解析目标城市...");
			popLoadOverlay.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 150);		//设置加载条在底部显示
			
			//开启反地址解析
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(endPoint));
		}

	}
    
    /**
     * Releases the route search and the popup before the base class tears down the map, so no late
     * callback touches a dead window.
     */
    @Override
	protected void onDestroy() {
		if (mRoutePlanSearch != null) {
            mRoutePlanSearch.destroy();
        }
		if (popLoadOverlay != null) {
			popLoadOverlay.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Cached list of installed map apps, each an entry with a "data" label and a "pkg" package
	 * name; it is rebuilt only while null or empty.
	 */
	List<Map<String, Object>> mapdata = null;
    
    /**
     * Shows the cached app list; picking an entry builds a launch string for that package and
     * opens it through MapUtils.showURImap.
     */
    private void selectMapNaviWay() {
    	DialogTile dt = new DialogTile(mActivity, "地图选择");
		dt.setListDataMap(mapdata);
		dt.creatDialog().show();
		dt.setMyOnItemClickListener(new DialogTile.MyOnItemClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
				String pkg = ""+item.get("pkg");
				
				// For the Baidu app, routeFlag 1 maps to transit and 2 to walking; any other
				// value, including 0 for no route, falls back to driving.
				if (pkg.equals("com.baidu.BaiduMap")) {
					String mode = "driving";
					if (1 == routeFlag) {
						mode = "transit";
					} else if (2 == routeFlag) {
						mode = "walking";
					}
					
					String bdat = MapUtils.getBDdat(presentPt, myLoction, endPoint, endAddr, mode);
					MapUtils.showURImap(mActivity, bdat, "com.baidu.BaiduMap");
					
				} else if (pkg.equals("com.autonavi.minimap")) {
					// The other two apps receive the destination converted by latBd092Gcj02,
					// whereas the Baidu branch passes endPoint as it stands.
					LatLng gpoint = MapUtils.latBd092Gcj02(endPoint);
					String gdat = MapUtils.getGDdat(gpoint, endAddr, 0, 0);
					MapUtils.showURImap(mActivity, gdat, "com.autonavi.minimap");
					
				} else if (pkg.equals("com.tencent.map")) {
					String type = "drive";
					if (1 == routeFlag) {
						type = "drive";
					} else if (2 == routeFlag) {
						type = "walk";
					}
					
					LatLng tpoint = MapUtils.latBd092Gcj02(endPoint);
					String tdat = MapUtils.getTencentdat(tpoint, endAddr, type, 0);
					MapUtils.showURImap(mActivity, tdat, "com.tencent.map");
					
				}
			}
		});
    }
    
    /**
     * In-app fallback used when no map app is installed; all four values must be present,
     * otherwise only a toast appears.
     */
    private void showBdmap() {
    	if (presentPt != null && endPoint != null && BaseUtils.IsNotEmpty(myLoction) && BaseUtils.IsNotEmpty(endAddr)) {
    		OverlayBean s = new OverlayBean();
    		s.setPoint(presentPt);
    		s.setCompany(myLoction);
    		
    		OverlayBean e = new OverlayBean();
    		e.setPoint(endPoint);
    		e.setCompany(endAddr);
    		
    		// Data reaches the next activity through its static fields rather than the intent, so
    		// they must be set before goActivity.
    		BusinessRoutePlanNaviActivity.startPosition = s;
    		BusinessRoutePlanNaviActivity.endPosition = e;
    		BusinessRoutePlanNaviActivity.routeFlag = routeFlag;
    		BusinessRoutePlanNaviActivity.stCity = stCity;
    		goActivity(BusinessRoutePlanNaviActivity.class);
    		
    	} else {
    		C.showToast(mActivity, "导航地点太近或者不存在!");
    	}
    }
    
    @Override
	public void onClick(View v) {
    	
    	switch (v.getId()) {
		case R.id.mylocation:
			
			//手动定位请求
			isGoHeadquartersLatLng = false;
			requestLocClick();
			break;

		case R.id.myNavi:
			
			//收集已安装的地图应用
			if (mapdata == null || mapdata.size() < 1) {
				// Checks three package names in a fixed order, so the dialog lists the Baidu app
				// first when it is installed; an empty result is rebuilt on the next press.
				mapdata = new ArrayList<Map<String, Object>>();
				
				Map<String, Object> map = new HashMap<String, Object>();
				String pkg = "com.baidu.BaiduMap";
				if (MapUtils.checkApplication(mActivity, pkg)) {
					map.put("data", "百度地图");
					map.put("pkg", "com.baidu.BaiduMap");
					mapdata.add(map);
				}
				
				pkg = "com.autonavi.minimap";
				if (MapUtils.checkApplication(mActivity, pkg)) {
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("data", "高德地图");
					map1.put("pkg", "com.autonavi.minimap");
					mapdata.add(map1);
				}
				
				pkg = "com.tencent.map";
				if (MapUtils.checkApplication(mActivity, pkg)) {
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("data", "腾讯地图");
					map1.put("pkg", "com.tencent.map");
					mapdata.add(map1);
				}
			}
			
			// With no supported app installed, navigation stays inside this app.
			if (mapdata.size() > 0) {
				selectMapNaviWay();
			} else {
				showBdmap();
			}
			
			break;
			
		case R.id.myheadquarters:
			
			// Clearing this flag is left to the location button and the info-window click; until
			// then every search targets the fixed point.
			isGoHeadquartersLatLng = true;
			SearchButtonProcess(R.id.bus_radio);
			break;
			
		default:
			// Prev and Next reach nodeClick through this default branch; any other unmatched view
			// id lands here too.
			nodeClick(v);
			break;
		}
    	
	}
    
    //浏览路线节点相关
    public void nodeClick(View v) {
    	// Bails out before any route result (nodeIndex -2) and when no route or step list exists.
    	if (nodeIndex < -1 || route == null || route.getAllStep() == null || nodeIndex > route.getAllStep().size()) {
    		return;
    	}
    	
        // Both directions clamp at the ends: with 3 steps, Next at index 2 stays at 2, and Prev at
        // 0 stays at 0.
        if (v.getId() == R.id.next) {
        	if (nodeIndex < route.getAllStep().size() -1) {				//下一个节点
        		nodeIndex++;
        	}
        	

        } else if (v.getId() == R.id.pre) {
        	if (nodeIndex > 0) {										//上一个节点
				nodeIndex--;
			}

        }

        // Pressing Prev right after a new route leaves nodeIndex at -1, so nothing is shown until
        // Next is pressed.
        if (nodeIndex < 0 || nodeIndex >= route.getAllStep().size()) {
        	return;
        }
        
        LatLng nodeLocation = null;
        String nodeTitle = null;
        // Steps are typed by route kind, so each branch reads the same entrance location and
        // instruction text from its own step class.
        Object step = route.getAllStep().get(nodeIndex);
        if (step instanceof DrivingRouteLine.DrivingStep) {
            nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrance().getLocation();
            nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
        } else if (step instanceof WalkingRouteLine.WalkingStep) {
            nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrance().getLocation();
            nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
        } else if (step instanceof TransitRouteLine.TransitStep) {
            nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrance().getLocation();
            nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
        }
        
        // A step type not matched above leaves both null and shows nothing.
        if (nodeLocation == null || nodeTitle == null) {
        	return;
        }
        
        //移动节点至中心
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));

        //弹出泡泡
        viewCache = getLayoutInflater().inflate(R.layout.mx_map_show_pop_view, null);
        popupText = (TextView) viewCache.findViewById(R.id.mx_map_pop_address);
        popupText.setText(nodeTitle);
        // The popup layout is rendered to a bitmap and shown as a non-clickable info window at the
        // step's entrance.
        BitmapDescriptor db = BitmapDescriptorFactory.fromView(viewCache);
        mBaiduMap.showInfoWindow(new InfoWindow(db, nodeLocation, 0, null));
    }
    
    /**
     * Shared by the radio group, the headquarters button and the geocode callback; indexId must be
     * one of the three radio ids to start a search.
     */
    private void SearchButtonProcess(int indexId) {
    	route = null;
    	
            mBtnPre.setVisibility(View.INVISIBLE);
            mBtnNext.setVisibility(View.INVISIBLE);
            
            // Without a location name, destination address and start city, the route is still
            // cleared and the buttons hidden, but no search runs.
            if (BaseUtils.IsNotEmpty(myLoction) && BaseUtils.IsNotEmpty(endAddr) && BaseUtils.IsNotEmpty(stCity)) {
            	if (popLoadOverlay == null) {
            		popLoadOverlay = new PopLoadOverlay(mActivity);
            	}
            	
    			LatLng endP;
    			// The headquarters flag swaps only the end node; the start is always the current
    			// position.
    			if (isGoHeadquartersLatLng) {		//去总部
    				endP = headquartersLatLng;
				} else {
					endP = endPoint;
				}
    			
            	PlanNode stNode = PlanNode.withLocation(presentPt);
                PlanNode enNode = PlanNode.withLocation(endP);

                switch (indexId) {
				case R.id.drive_radio:
					popLoadOverlay.setText("正在搜索驾车路线...");
					DrivingRoutePlanOption drivingRoute = new DrivingRoutePlanOption();
					drivingRoute.from(stNode);
                    drivingRoute.to(enNode);
                    mRoutePlanSearch.drivingSearch(drivingRoute);
					break;
					
				case R.id.bus_radio:
					popLoadOverlay.setText("正在搜索公交路线...");
					// Only the transit search needs a city, and it uses the start city.
					mRoutePlanSearch.transitSearch((new TransitRoutePlanOption()).from(stNode).city(stCity).to(enNode));
					break;
					
				case R.id.walk_radio:
					popLoadOverlay.setText("正在搜索步行路线...");
					mRoutePlanSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
					break;

				default:
					break;
				}
                
                // The popup is shown once and reused; each route callback below dismisses it.
                if (popLoadOverlay != null && !popLoadOverlay.isShowing()) {
					popLoadOverlay.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 150);		//设置加载条在底部显示
				}
			}
            
        
    }

	private RadioGroup.OnCheckedChangeListener myOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			SearchButtonProcess(checkedId);
		}
	};
	
	/**
	 * Each callback dismisses the popup first, then either resets routeFlag to 0 with a toast or
	 * draws the first returned route.
	 */
	OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
		
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (popLoadOverlay != null) {
				popLoadOverlay.dismiss();
			}
			
			// Any non-success error code, ambiguous-address results included, counts as no route
			// here.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				routeFlag = 0;
				C.showToast(mActivity, "未找到驾车路线结果", 1);
                return;
            }

            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            	routeFlag = 3;
            	
            	// -1 re-enables nodeClick and makes the next Next press select step 0.
            	nodeIndex = -1;
                mBtnPre.setVisibility(View.VISIBLE);
                mBtnNext.setVisibility(View.VISIBLE);
                // Clearing removes every overlay, including the destination marker added in
                // onHandler, before the new route is drawn.
                mBaiduMap.clear();
                // Only the first route line is kept, both for drawing and for node browsing.
                route = result.getRouteLines().get(0);
                MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                routeOverlay = overlay;
                // The overlay replaces MyMarkerClickListener, so marker taps now go to the route
                // overlay.
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();

            }
			
		}
		
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			
			if (popLoadOverlay != null) {
				popLoadOverlay.dismiss();
			}
			
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				routeFlag = 0;
				C.showToast(mActivity, "未找到步行路线结果", 1);
                return;
            }
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            	routeFlag = 2;
            }

            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            	routeFlag = 2;
            	nodeIndex = -1;
                mBtnPre.setVisibility(View.VISIBLE);
                mBtnNext.setVisibility(View.VISIBLE);
                mBaiduMap.clear();
                route = result.getRouteLines().get(0);
                MyWalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
                mBaiduMap.setOnMarkerClickListener(overlay);
                routeOverlay = overlay;
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();

            }
			
		}
		
		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
			if (popLoadOverlay != null) {
				popLoadOverlay.dismiss();
			}
			
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				routeFlag = 0;
				C.showToast(mActivity, "未找到公交路线结果", 1);
                return;
            }

            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            	routeFlag = 1;
            	nodeIndex = -1;
                mBtnPre.setVisibility(View.VISIBLE);
                mBtnNext.setVisibility(View.VISIBLE);
                mBaiduMap.clear();
                route = result.getRouteLines().get(0);
                MyTransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaiduMap);
                mBaiduMap.setOnMarkerClickListener(overlay);
                routeOverlay = overlay;
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();

            }
			
		}
	};
	
    /**
     * Result of the reverse geocode started in onLocation; on success it triggers the default
     * transit search.
     */
    protected OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
		
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (popLoadOverlay != null) {
				popLoadOverlay.dismiss();
			}
			
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            	LG.e(this.getClass(), "抱歉，未能找到目标城市");
                return;
            }

            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            	// Prefixing "" turns the city into a string before the emptiness check below.
            	endCity = "" + result.getAddressDetail().city;
            	//默认为公交
            	if (BaseUtils.IsNotEmpty(endCity)) {
            		// Transit is the default mode each time the destination city resolves.
            		SearchButtonProcess(R.id.bus_radio);
            	} else {
            		C.showToast(mActivity, "未获取到目标城市", 1);
            	}
            	
            }
			
		}
		
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}
	};
	
	// 定制RouteOverly
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        /**
         * Holds only the map; the route data arrives later through setData.
         */
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }
        
        /**
         * Returning null leaves the start icon to the DrivingRouteOverlay base class.
         */
        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }

    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        /**
         * Same icon rule as the driving overlay: null unless useDefaultIcon is set.
         */
        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }

    /**
     * Transit version of the same overlay, with the same marker-icon rule.
     */
    private class MyTransitRouteOverlay extends TransitRouteOverlay {

        public MyTransitRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }
    
    /**
     * Attaches the map view and performs the one-time setup; without an end point no marker,
     * search or listener is set up and only a notice is shown.
     */
    @Override
	protected void onHandler() {
		
		mMapViewLayout = (FrameLayout) view.findViewById(R.id.mapview_layout);
		mMapViewLayout.addView(mMapView);
		
		// Closes the dialog opened in initWidget.
		closeLoadingDialog();
		
		// Location is requested only when the client reports itself started; otherwise the failure
		// is just logged.
		if (endPoint != null) {
			startLocClient();
			if (mLocClient != null && mLocClient.isStarted()) {
				mLocClient.requestLocation();
			} else {
				LG.e(getClass(), "locClient is null or not started");
			}
			
			setLocationMode(MyLocationConfiguration.LocationMode.NORMAL, myposBitmap);
			
			// The marker title joins name and address with "#"; zIndex 5 sets how it stacks
			// against other overlays.
			mBaiduMap.addOverlay(new MarkerOptions().position(endPoint).icon(bitmapa).zIndex(5).title(endName + "#" + endAddr));

			//设置地图中心移动至指定期望位置
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(endPoint);
			mBaiduMap.setMapStatus(u);
			
			// 初始化搜索模块，注册事件监听
	        mRoutePlanSearch = RoutePlanSearch.newInstance();
	        // The route search object and its listener are created only here, and
	        // SearchButtonProcess relies on them.
	        mRoutePlanSearch.setOnGetRoutePlanResultListener(listener);
	        
	        //设置标注监点击听器
	        mBaiduMap.setOnMarkerClickListener(new MyMarkerClickListener());
	        
	        //设置反地址解析监听
	        mSearch.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
	        
	        // mOnMapClickListener is not declared in this class.
	        mBaiduMap.setOnMapClickListener(mOnMapClickListener);
	        
		} else {
			// Shown instead of the address when setEndPoint supplied no point.
			local_txt.setText("该便民信息未提供准确地理位置");
		}
	}
    
  //弹出window show栏配置  
    class MyMarkerClickListener implements BaiduMap.OnMarkerClickListener {
		/**
		 * Opens the info window for the tapped marker through showMarker, with a click handler
		 * bound to that marker.
		 */
		@Override
		public boolean onMarkerClick(final Marker marker) {
			showMarker(marker, new MyOnInfoWindowClickListener(marker), false);
			return false;
		}
	}

  //弹出框监听器  
    class MyOnInfoWindowClickListener implements InfoWindow.OnInfoWindowClickListener {  
        /**
         * Kept from construction; the click handler itself only clears the headquarters flag.
         */
        Marker marker = null;
        public MyOnInfoWindowClickListener(Marker marker) {  
            this.marker = marker;  
        }

		/**
		 * Tapping the info window points later searches back at endPoint instead of the fixed
		 * headquarters point.
		 */
		@Override
		public void onInfoWindowClick() {
			isGoHeadquartersLatLng = false;
		}  
    }

}
