/*
 * Plans a transit, walking or driving route between two map points with the Baidu route search,
 * and lists the first route's steps. onCreate builds a summary header over a list backed by steps,
 * then starts a search; the button repeats it. Each search is asynchronous: searchRoute picks the
 * mode, shows a locking dialog and sends one request, and listener passes every result type to
 * showRoute, which closes the dialog and fills the header and steps. The static fields are read on
 * every search, so they must be set before the screen starts.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.solnotor.android.utils.BaseUtils;
import com.welsatix.constdata.C;
import com.welsatix.table.OverlayBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内路线规划(未安装第三方地图时使用)
 * 
 * 调用方在启动前设置 startPosition、endPosition、routeFlag、stCity
 */
public class BusinessRoutePlanNaviActivity extends BaseHaveTopBackActivity implements View.OnClickListener {

	/**
	 * Read on every search, retries included; both need a non-null point or no request is sent.
	 */
	public static OverlayBean startPosition = null;
	public static OverlayBean endPosition = null;
	/** 线路规划的标识: 1-公交, 2-步行, 其它(0没找到,3驾车)-驾车 */
	public static int routeFlag = 0;
	/** 出发地所在城市, 公交线路需要 */
	public static String stCity = "";

	private ListView stepListView = null;
	private TextView summaryView = null;
	private ArrayAdapter<String> stepAdapter = null;
	private List<String> steps = new ArrayList<String>();
	private RoutePlanSearch mRoutePlanSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_route_path_navi_view);
		initBack();
		// The title follows the effective mode, so transit without a city is titled as driving.
		titleView.setText(modeName() + "路线");

		stepListView = (ListView) findViewById(android.R.id.list);
		summaryView = new TextView(mActivity);
		summaryView.setTextColor(resources.getColor(R.color.c666666));
		int pad = BaseUtils.dipToPx(mActivity, 10);
		summaryView.setPadding(pad, pad, pad, pad);
		// Non-selectable header above the steps; it is added before setAdapter, which older
		// Android versions require for header views.
		stepListView.addHeaderView(summaryView, null, false);
		// The adapter wraps steps itself, so clearing or filling steps and then calling
		// notifyDataSetChanged redraws the list.
		stepAdapter = new ArrayAdapter<String>(mActivity, R.layout.mx_simple_textview_item_view, R.id.mx_simple_textview, steps);
		stepListView.setAdapter(stepAdapter);
		findViewById(R.id.business_calculate_navi_path).setOnClickListener(this);

		mRoutePlanSearch = RoutePlanSearch.newInstance();
		// listener is a field initialiser, so it is already set when onCreate runs even though it
		// is declared further down.
		mRoutePlanSearch.setOnGetRoutePlanResultListener(listener);
		searchRoute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.business_calculate_navi_path) {
			searchRoute();
		}
	}

	@Override
	protected void onDestroy() {
		if (mRoutePlanSearch != null) {
			// Releases the search object before the activity itself is torn down.
			mRoutePlanSearch.destroy();
		}
		super.onDestroy();
	}

	/** 公交需要城市, 没有城市时按驾车规划 */
	private int mode() {
		// Example: routeFlag 1 with stCity "" gives 3 (driving); routeFlag 0 also gives 3; only 1
		// with a city and 2 keep their own mode.
		if (routeFlag == 1 && BaseUtils.IsNotEmpty(stCity)) {
			return 1;
		}
		return routeFlag == 2 ? 2 : 3;
	}

	private String modeName() {
		switch (mode()) {
		case 1:
			return "公交";
		case 2:
			return "步行";
		default:
			return "驾车";
		}
	}

	private void searchRoute() {
		// Old steps are cleared first so a failed or pending search never shows the previous
		// route.
		steps.clear();
		stepAdapter.notifyDataSetChanged();
		// Without both points no dialog is shown and no request goes out, so showRoute is not
		// reached.
		if (startPosition == null || endPosition == null || startPosition.getPoint() == null || endPosition.getPoint() == null) {
			summaryView.setText("导航地点不存在!");
			return;
		}
		summaryView.setText("从: " + startPosition.getCompany() + "\n到: " + endPosition.getCompany() + "\n正在搜索" + modeName() + "路线...");
		showLockLoadingDialog("正在搜索" + modeName() + "路线...", 10);
		PlanNode stNode = PlanNode.withLocation(startPosition.getPoint());
		PlanNode enNode = PlanNode.withLocation(endPosition.getPoint());
		// Uses the same mode as the title and summary, so the request matches what the screen
		// announces.
		switch (mode()) {
		case 1:
			mRoutePlanSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city(stCity).to(enNode));
			break;
		case 2:
			mRoutePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
			break;
		default:
			mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
			break;
		}
	}

	/** 显示第一条线路的各步骤 */
	private void showRoute(SearchResult result, List<? extends RouteLine<?>> lines) {
		// Closed first so every outcome, errors included, releases the dialog. Both positions are
		// assumed still set, as searchRoute checked them before searching.
		closeLoadingDialog();
		String head = "从: " + startPosition.getCompany() + "\n到: " + endPosition.getCompany();
		// A null result, any error code or an empty route list ends here; the header keeps the
		// from/to lines.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || lines == null || lines.size() < 1) {
			summaryView.setText(head + "\n未找到" + modeName() + "路线结果");
			C.showToast(mActivity, "未找到" + modeName() + "路线结果", 1);
			return;
		}
		RouteLine<?> route = lines.get(0);
		summaryView.setText(head + "\n全程约" + distanceText(route.getDistance()) + ", 约" + durationText(route.getDuration()));
		steps.clear();
		int i = 1;
		// Steps are numbered from 1, so the first instruction shows as "1. ...".
		for (RouteStep step : route.getAllStep()) {
			steps.add(i + ". " + step.getInstructions());
			i++;
		}
		stepAdapter.notifyDataSetChanged();
	}

	private String distanceText(int meters) {
		// 1500 m gives "1.5公里"; 999 m stays "999米".
		if (meters >= 1000) {
			return String.format("%.1f公里", meters / 1000.0);
		}
		return meters + "米";
	}

	private String durationText(int seconds) {
		// Rounds up to whole minutes: 61 s gives 2, and 3601 s gives 61, shown as 1小时1分钟; 0 s
		// gives 0分钟.
		int minutes = (seconds + 59) / 60;
		if (minutes >= 60) {
			return (minutes / 60) + "小时" + (minutes % 60) + "分钟";
		}
		return minutes + "分钟";
	}

	private OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A null result passes null lines, which showRoute treats as no route found.
			showRoute(result, result == null ? null : result.getRouteLines());
		}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			showRoute(result, result == null ? null : result.getRouteLines());
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
			showRoute(result, result == null ? null : result.getRouteLines());
		}
	};
}
