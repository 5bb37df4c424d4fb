/*
 * Lets the user pick a town from a province, city and town hierarchy held in the Place table. The
 * user can browse the cities of a chosen province in an expandable list, search towns by name or
 * pinYin, or tap the GPS-located place. initData must run before the views are built, because it
 * supplies the DAO and province list that every later query and the province popup use. Each path
 * writes its choice into the static C.provincePlace, C.cityPlace and C.townPlace fields and then
 * calls refreshHomePage. The static list view, adapter and dataList are shared with the static
 * nested listeners, so group and town clicks reach the same state without an instance.
 */
package com.welsatix.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.welsatix.adapter.MXAreaSelectExpandListAdapter;
import com.welsatix.adapter.SearchTownAdapter;
import com.welsatix.commercial.street.FragmentCheckActivity;
import com.welsatix.commercial.street.MainActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.MXShowCaptialPopWindow;
import com.welsatix.database.SharedPrefUtils;
import com.welsatix.table.Place;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;
import java.util.List;

public class FragmentMXAreaSelect extends BaseFragment {
	
	/**
	 * Static so that ParentClickListner can expand and collapse groups; onDestroyView clears it
	 * only while it still belongs to this instance's view.
	 */
	private static ExpandableListView mx_area_select_city_expand_list = null;
	private static MXAreaSelectExpandListAdapter mxAreaSelectExpandListAdapter = null;
	/**
	 * Cities of the selected province, each holding its towns in places; searchCityTown refills it
	 * in place, so adapters holding this reference see the change.
	 */
	private static ArrayList<Place> dataList = new ArrayList<Place>();
	
	private static TextView mx_home_page_title = null;// 首页标题
	
	private ImageView mx_home_page_back;// 切换城市
	
	/**
	 * An index into provinceList, not a Place id.
	 */
	private int selectedProvince = 0; //选择的省份
	private ArrayList<Place> provinceList = null;//省份列表
	private Dao<Place, Integer> placeDao = null; 
	
	private ArrayList<Place> searchTownList = new ArrayList<Place>();
	private EditText cityEditView = null;
	private SearchTownAdapter searchTownAdapter = null;
	private ListView cityListView = null;
	private LinearLayout cityListLayout = null;
	
	private TextView mx_area_select_province = null; //省份选择
	private Drawable openDialogTextDrawable = null; //打开
	private Drawable closeDialogTextDrawable = null; //关闭
	
	private TextView mx_area_select_gps = null; //GPS定位
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run first: placeDao and provinceList are used further down in this method and by
		// every later query.
		initData();
		
		openDialogTextDrawable = resources.getDrawable(R.drawable.arrow_up_yellow);
		closeDialogTextDrawable = resources.getDrawable(R.drawable.arrow_down_yellow);
		
		View view = inflater.inflate(R.layout.mx_area_select_view, null);
		mx_home_page_title = (TextView) view.findViewById(R.id.mx_home_page_title);
		
		mx_area_select_province = (TextView) view.findViewById(R.id.mx_area_select_province); //选择的省份
		mx_area_select_gps = (TextView) view.findViewById(R.id.mx_area_select_gps); //GPS定位
		
		cityListLayout = (LinearLayout) view.findViewById(R.id.cityListLayout);
		
		mx_home_page_back = (ImageView) view.findViewById(R.id.mx_home_page_back);
		mx_home_page_back.setOnClickListener(onClickListener);
		
		cityListView = (ListView) view.findViewById(R.id.cityListView);
		searchTownAdapter = new SearchTownAdapter(getActivity(), searchTownList);
		cityListView.setAdapter(searchTownAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityListLayout.setVisibility(View.GONE);
				try {
					// position indexes searchTownList directly; the pid chain then walks up one
					// level per lookup, town to city to province.
					C.townPlace = searchTownList.get(position);
					C.cityPlace = placeDao.queryForId(C.townPlace.pid);
					C.provincePlace = placeDao.queryForId(C.cityPlace.pid);
					
					// Clearing the text fires textWatcher with an empty string, which empties
					// searchTownList and hides the results layout.
					cityEditView.setText(""); // 清空搜索框
					
					String title = C.cityPlace.name + C.townPlace.name;
					
					refreshHomePage(title);
					
					LG.i(getClass(), C.provincePlace.name + " " + C.cityPlace.name + " " + C.townPlace.name);
				} catch (Exception e) {
					Log.e("LILINQ", getClass().getSimpleName() + "查询省市县数据异常---->" + e.toString());
				}
			}
		});
		
		// 搜索框
		cityEditView = (EditText) view.findViewById(R.id.cityEditView);
		
		// Only touches not consumed by the result rows reach the layout, so tapping outside the
		// list closes the search overlay.
		cityListLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && cityListLayout.getVisibility() == View.VISIBLE) {
					cityListLayout.setVisibility(View.GONE);
					cityEditView.setText("");
					return true;
				}
				return false;
			}
		});
		
		cityEditView.addTextChangedListener(textWatcher);
		mx_area_select_province.setOnClickListener(onClickListener);
		
		mx_area_select_city_expand_list = (ExpandableListView) view.findViewById(R.id.mx_area_select_city_expand_list);
		mxAreaSelectExpandListAdapter = new MXAreaSelectExpandListAdapter(mActivity, dataList);
		mx_area_select_city_expand_list.setAdapter(mxAreaSelectExpandListAdapter);
		
		mx_area_select_gps.setText("GPS定位中请稍后...");
		// Reads C.city and C.districtName after a one-second delay; the GPS click listener is
		// attached only when both are non-empty, so the failure text does nothing when tapped.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (BaseUtils.IsNotEmpty(C.city) && BaseUtils.IsNotEmpty(C.districtName)) {
					mx_area_select_gps.setText(C.city + C.districtName);
					mx_area_select_gps.setOnClickListener(onClickListener);
				} else {
					mx_area_select_gps.setText("GPS定位失败,请检查网络!");
				}
			}
		}, 1000);
		
		// Preselects the province whose id equals the current city's pid; if none matches, the
		// previous index (0 at first) is kept. C.cityPlace must be non-null here.
		if (provinceList != null && provinceList.size() > 0) {
			for (int i = 0; i < provinceList.size(); i++) {
				if (C.cityPlace.pid == provinceList.get(i).id) {
					selectedProvince = i;
					break;
				}
			}
			
			initprovince(selectedProvince);
			
			searchCityTown(provinceList.get(selectedProvince).id);
		}
		
		return view;
	}
	
	/**
	 * 判断是否显示了支地区LayOut
	 */
	public boolean isShowCityLayout() {
		if (cityListLayout != null && cityListLayout.getVisibility() == View.VISIBLE) {
			cityListLayout.setVisibility(View.GONE);
			cityEditView.setText("");
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onDestroyView() {
		View view = getView();
		// Another instance may have replaced the static views; clearing them only when this view
		// owns them keeps that instance's references intact.
		if (view != null && view.findViewById(R.id.mx_area_select_city_expand_list) == mx_area_select_city_expand_list) {
			mx_area_select_city_expand_list = null;
			mxAreaSelectExpandListAdapter = null;
			mx_home_page_title = null;
		}
		super.onDestroyView();
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.mx_home_page_back:
				// Re-applies the current city and town, refreshing the home page and closing the
				// host activity.
				String title = C.cityPlace.name + C.townPlace.name;
				refreshHomePage(title);
				break;
			case R.id.mx_area_select_province:
				// Shows the up arrow while the popup is open; selectListener.close() swaps back to
				// the down arrow.
				mx_area_select_province.setCompoundDrawablesWithIntrinsicBounds(null, null, openDialogTextDrawable, null);
				MXShowCaptialPopWindow popWindow = new MXShowCaptialPopWindow(mActivity, provinceList);
				popWindow.showAsDropDown(mx_area_select_province, 0,  BaseUtils.dipToPx(mActivity, 1));
				popWindow.setOnSelectCaptial(selectListener);
				break;
			case R.id.mx_area_select_gps:
				findData();
				break;
			default:
				break;
			}
		}
	};
	
	
	MXShowCaptialPopWindow.OnSelectCaptial selectListener = new MXShowCaptialPopWindow.OnSelectCaptial() {
		
		@Override
		public void getSelected(int selected) {
			// selected is an index into the provinceList given to the popup, so it feeds
			// initprovince and provinceList.get directly.
			selectedProvince = selected;
			initprovince(selectedProvince);
			// Only the province changes here; C.cityPlace and C.townPlace keep their old values
			// until a town is clicked.
			C.provincePlace = provinceList.get(selectedProvince);
			searchCityTown(provinceList.get(selectedProvince).id);
		}

		@Override
		public void close() {
			mx_area_select_province.setCompoundDrawablesWithIntrinsicBounds(null, null, closeDialogTextDrawable, null);
		}
	};
	
	/**
	 * 模糊搜索的textWatcher
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			searchTown(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * 组父item监听器
	 */
	public static class ParentClickListner implements View.OnClickListener {
		private int groupPosition = 0;
		private ArrayList<Place> dataList = null;
		
		public ParentClickListner(int groupPosition, ArrayList<Place> dataList) {
			this.groupPosition = groupPosition;
			this.dataList = dataList;
		}
		
		@Override
		public void onClick(View v) {
			// Flips the group's isSelected flag and its expanded state together, then redraws so
			// the group row reflects both.
			dataList.get(groupPosition).isSelected = !dataList.get(groupPosition).isSelected;
			Log.i("LILINQ", "GroupClickListner----------->" + groupPosition);
			if (mx_area_select_city_expand_list.isGroupExpanded(groupPosition)) {
				mx_area_select_city_expand_list.collapseGroup(groupPosition);
			} else {
				mx_area_select_city_expand_list.expandGroup(groupPosition);
			}
			mxAreaSelectExpandListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 子item监听器
	 */
	public static class TownOnItemClickListener implements AdapterView.OnItemClickListener {
		private int groupPosition = 0;
		
		public TownOnItemClickListener(int groupPosition) {
			this.groupPosition = groupPosition;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the outer static dataList; position indexes that city's places list. An
				// empty list or a city with no towns makes the click do nothing.
				if (dataList != null && dataList.size() > 0) {
					if (dataList.get(groupPosition).places != null && dataList.get(groupPosition).places.size() > 0) {
						C.townPlace = dataList.get(groupPosition).places.get(position);
						C.cityPlace = dataList.get(groupPosition);
						
						String title = C.cityPlace.name + C.townPlace.name;
						
						refreshHomePage(title);
					}
				}
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData () {
		try {
			placeDao = ormOpearationDao.getDao(Place.class);
			// Rows at level 2 form the province list; if this fails, provinceList stays null and
			// onCreateView skips all province setup.
			provinceList = (ArrayList<Place>) placeDao.queryBuilder().where().eq("level", 2).query();
		} catch (Exception e) {
			Log.e("LILINQ", "初始化数据异常------------->" + e.toString());
		}
	}
	
	/**
	 * 模糊查询乡镇
	 * @param searchTown
	 */
	private void searchTown(String searchTown ) {
		if (searchTown != null && !searchTown.equals("")) {
			try {
				// SelectArg binds the pattern as a query argument; wrapping the text in % matches
				// it anywhere in name or pinYin, so "an" matches any name containing "an".
				List<Place> tempSearchList = placeDao.queryBuilder().where().like("name", new SelectArg("%" + searchTown + "%")).or().like("pinYin", new SelectArg("%" + searchTown + "%")).and().eq("level", 4).query();
				searchTownList.clear();
				searchTownList.addAll(tempSearchList);
			} catch (Exception e) {
				Log.e("LILINQ", "模糊查询数据异常----------->" + e.toString());
			}
			// Runs even when the query failed, so the previous results stay on screen.
			searchTownAdapter.notifyDataSetChanged();
			cityListView.setSelection(0);
			cityListLayout.setVisibility(View.VISIBLE);
		} else {
			searchTownList.clear();
			searchTownAdapter.notifyDataSetChanged();
			cityListLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化省份名称
	 * @param index
	 */
	private void initprovince(int index) {
		try {
			for (int i = 0; i < provinceList.size(); i++) {
				provinceList.get(i).isSelected = false;
			}
			// An out-of-range index throws here and is only logged, so no province is marked
			// selected and the label keeps its old text.
			provinceList.get(index).isSelected = true;
			mx_area_select_province.setText(""+provinceList.get(index).name);
		} catch (Exception e) {
			Log.e("LILINQ", "查询城市数据异常----->" + e.toString());
		}
	}
	
	/**
	 * 查询城市区县
	 * @param pid
	 */
	private void searchCityTown(int pid) {
		try {
			// One query for the cities, then one per city for its towns: a province with 12 cities
			// costs 13 queries.
			List<Place> tempCityList = placeDao.queryBuilder().where().eq("pid", pid).and().eq("level", 3).query();
			
			for (int i = 0; i < tempCityList.size(); i++) {
				List<Place> tempTownList = placeDao.queryBuilder().where().eq("pid", tempCityList.get(i).id).and().eq("level", 4).query();
				tempCityList.get(i).places = (ArrayList<Place>) tempTownList;
				
			}
			
			if (dataList.size() > 0) {
				dataList.clear();
			}
			dataList.addAll(tempCityList);
			// Invalidated rather than changed, because the whole group set has been replaced.
			mxAreaSelectExpandListAdapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			Log.e("LILINQ", "查询区县数据异常----->" + e.toString());
		}
	}
	
	/**
	 * 获取定位
	 */
	private void findData() {
		boolean m_isFind = Place.findData(placeDao);
		if (m_isFind) {
			 String title = "";
			 // The title stays empty unless both the city and the town are set.
			 if (C.cityPlace != null && C.townPlace != null) {
				 title = C.cityPlace.name + C.townPlace.name;
			 }
			 refreshHomePage(title);
		}
	}
	
	/**
	 * 刷新主界面
	 * @param title
	 */
	private static void refreshHomePage(String title) {
		if (MainActivity.instance != null) {
			SharedPrefUtils.setCityId(MainActivity.instance, C.townPlace.id);
			MainActivity.instance.refrehMainTitle(title);
			MainActivity.instance.main_center_view.setCurrentItem(0);
			MainActivity.instance.getHotCategory();
			MainActivity.instance.refreshRecommendList();
			MainActivity.instance.refreshBusinessDirect();
			MainActivity.instance.refreshStore();
		}
		
		// Closes the hosting FragmentCheckActivity so the user returns to the refreshed main
		// screen.
		if (FragmentCheckActivity.instance != null) {
			FragmentCheckActivity.instance.finish();
		}
	}
}
