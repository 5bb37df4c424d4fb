/*
 * Lets the user pick a three-level place on three linked wheels and returns the choice to the
 * calling screen. The three levels are Place rows with level 2, 3 and 4, and each row points to
 * its parent through pid. onCreate loads the level-2 rows into the first wheel. searchCity and
 * searchTown then fill the lower wheels, starting from the first row of each level. Turning a
 * wheel calls onChanged, which stores the selected Place and reloads each wheel below it at index
 * 0. OK returns names and ids through setResult; tapping outside the panel or pressing cancel only
 * closes the activity.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.j256.ormlite.dao.Dao;
import com.welsatix.adapter.SelectRegionAdapter;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.WheelView;
import com.welsatix.table.Place;
import com.solnotor.android.utils.AppManager;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;
import java.util.List;

public class SelectRegionCategoryActivity extends BaseActivity implements View.OnClickListener, WheelView.OnWheelChangedListener {
	/**
	 * Current selection on each wheel. A field is null when its level has no rows, and a null
	 * field blocks the OK button.
	 */
	private Place region_category_1;

	private Place region_category_2;

	private Place region_category_3;

	private WheelView select_region_category_1 = null;
	private WheelView select_region_category_2 = null;
	private WheelView select_region_category_3 = null;

	private Button select_date_time_ok = null;
	private Button select_date_time_cancle = null;
	private LinearLayout outside_linearlayout = null;

	private SelectRegionAdapter secondCategoryWheelAdapter = null;
	private SelectRegionAdapter threeCategoryWheelAdapter = null;

	private Dao<Place, Integer> placeDao = null;
	private ArrayList<Place> dataList_province = null;
	/**
	 * These lists are static, so all instances share them. searchCity and searchTown clear and
	 * refill them, and onChanged indexes them directly because the wheel adapters wrap these same
	 * list objects.
	 */
	private static ArrayList<Place> dataList_city = new ArrayList<Place>();
	private static ArrayList<Place> dataList_town = new ArrayList<Place>();

	/**
	 * Keys for the result intent. SIGN joins the three parts, so ids 1, 2 and 3 become "1-2-3".
	 */
	public static final String SIGN = "-";
	public static final String ALLNAMEKEY = "allNamekey";
	public static final String ALLIDKEY = "allIdkey";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_region_category_view);
		// placeDao must be set before initiWheelView runs, because that method queries it.
		placeDao = ormOpearationDao.getDao(Place.class);
		findView();
		initiWheelView();
	}

	private void findView() {
		outside_linearlayout = (LinearLayout) findViewById(R.id.outside_linearlayout);
		select_region_category_1 = (WheelView) findViewById(R.id.select_region_category_1);
		select_region_category_2 = (WheelView) findViewById(R.id.select_region_category_2);
		select_region_category_3 = (WheelView) findViewById(R.id.select_region_category_3);
		select_date_time_ok = (Button) findViewById(R.id.select_date_time_ok);
		select_date_time_cancle = (Button) findViewById(R.id.select_date_time_cancle);

		outside_linearlayout.setOnClickListener(this);
		select_date_time_ok.setOnClickListener(this);
		select_date_time_cancle.setOnClickListener(this);
	}

	private void initiWheelView() {
		try {
			dataList_province = (ArrayList<Place>) placeDao.queryBuilder().where().eq("level", 2).query();

			if (dataList_province != null && dataList_province.size() > 0) {
				select_region_category_1.setAdapter(new SelectRegionAdapter(dataList_province));
				select_region_category_1.setVisibleItems(5);
				select_region_category_1.setCyclic(false);
				select_region_category_1.setTEXT_SIZE(BaseUtils.sp2px(mActivity, 15.0F));
				select_region_category_1.setRightTopDescript(null);
				select_region_category_1.addChangingListener(this);
				// The first province is the default. searchCity builds secondCategoryWheelAdapter
				// and fills the town list, so it must run before the second wheel is given that
				// adapter below.
				region_category_1 = dataList_province.get(0);
				searchCity(region_category_1);

				select_region_category_2.setAdapter(secondCategoryWheelAdapter);
				select_region_category_2.setVisibleItems(5);
				select_region_category_2.setCyclic(false);
				select_region_category_2.setTEXT_SIZE(BaseUtils.sp2px(mActivity, 15.0F));
				select_region_category_2.setRightTopDescript(null);
				select_region_category_2.addChangingListener(this);
				// If the first province has no cities, this is null and searchTown leaves the town
				// wheel empty.
				region_category_2 = dataList_city.size() > 0 ? dataList_city.get(0) : null;
				searchTown(region_category_2);

				select_region_category_3.setAdapter(threeCategoryWheelAdapter);
				select_region_category_3.setVisibleItems(5);
				select_region_category_3.setCyclic(false);
				select_region_category_3.setTEXT_SIZE(BaseUtils.sp2px(mActivity, 15.0F));
				select_region_category_3.setRightTopDescript(null);
				select_region_category_3.addChangingListener(this);
			} else {
				LG.e(getClass(), "查询省级数据异常----->");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LG.e(getClass(), "查询省级数据异常----->" + e.toString());
		}
	}

	private void searchCity(Place province) {
		try {
			if (province != null) {
				// Cities are the level-3 rows whose pid equals the province id.
				List<Place> tempCityList = placeDao.queryBuilder().where().eq("pid", province.id).and().eq("level", 3).query();
				dataList_city.clear();
				dataList_city.addAll(tempCityList);
				secondCategoryWheelAdapter = new SelectRegionAdapter(fliterLongString(dataList_city, 5));
				select_region_category_2.setAdapter(secondCategoryWheelAdapter);
				// The wheel goes back to index 0 so that it matches region_category_2 set below.
				select_region_category_2.setCurrentItem(0);
				if (dataList_city.size() > 0) {
					region_category_2 = dataList_city.get(0);
					searchTown(region_category_2);
				} else {
					region_category_2 = null;
					// The town list is cleared first so the third wheel ends up empty instead of
					// showing the previous province's towns.
					dataList_town.clear();
					searchTown(region_category_2);
				}
			} else {
				LG.e(getClass(), "查询市级数据异常----->");
			}
		} catch (Exception e) {
			LG.e(getClass(), "查询市级数据异常----->" + e.toString());
		}
	}

	private void searchTown(Place city) {
		try {
			if (city != null) {
				List<Place> tempTownList = placeDao.queryBuilder().where().eq("pid", city.id).and().eq("level", 4).query();
				dataList_town.clear();
				dataList_town.addAll(tempTownList);
			} else {
				LG.e(getClass(), "查询区县数据异常----->");
			}
			// This also runs when city is null, and then rebuilds the wheel from whatever
			// dataList_town already holds.
			threeCategoryWheelAdapter = new SelectRegionAdapter(fliterLongString(dataList_town, 5));
			select_region_category_3.setAdapter(threeCategoryWheelAdapter);
			select_region_category_3.setCurrentItem(0);
			if (dataList_town.size() > 0) {
				region_category_3 = dataList_town.get(0);
			} else {
				region_category_3 = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Replaces each non-null name in place with BaseUtils.cutStringByLength(name, length) and
	 * returns the same list; a null list is returned as is. Because the adapter and dataList_*
	 * share these objects, the shortened names are also the ones onClick sends back.
	 */
	private ArrayList<Place> fliterLongString(ArrayList<Place> dataList, int length) {
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i) != null) {
					dataList.get(i).name = BaseUtils.cutStringByLength(dataList.get(i).name, length);
				}
			}
			return dataList;
		} else {
			return dataList;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.outside_linearlayout : {
				AppManager.getAppManager().finishActivity(SelectRegionCategoryActivity.class);
				break;
			}
			case R.id.select_date_time_ok : {
				try {
					// Every level needs a selection. If any level has no rows, a toast is shown
					// and the activity stays open.
					if (region_category_1 != null && region_category_2 != null && region_category_3 != null) {
						Intent intent = new Intent();
						String name = region_category_1.name + region_category_2.name + region_category_3.name;
						// When the province and city names are equal, for example both "X", the
						// name becomes "X" plus the town name, so "X" is not repeated.
						if (region_category_1.name.equals(region_category_2.name)) {
							name = region_category_1.name + region_category_3.name;
						}
						// 所有记得名称
						intent.putExtra(ALLNAMEKEY, region_category_1.name + SIGN + region_category_2.name + SIGN + region_category_3.name);
						// 所有的ID
						intent.putExtra(ALLIDKEY, region_category_1.id + SIGN + region_category_2.id + SIGN + region_category_3.id);
						// 真正的名称
						intent.putExtra("name", name);
						// 最终的ID
						intent.putExtra("cid", region_category_3.id);
						// The caller receives result code 218 with ALLNAMEKEY, ALLIDKEY, "name"
						// and "cid", where "cid" is the town id.
						setResult(218, intent);
						AppManager.getAppManager().finishActivity(SelectRegionCategoryActivity.class);
					} else {
						C.showToast(mActivity, "该地区未开通或者不存在!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case R.id.select_date_time_cancle : {
				AppManager.getAppManager().finishActivity(SelectRegionCategoryActivity.class);
				break;
			}
		}
	}

	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch (wheel.getId()) {
			case R.id.select_region_category_1 : {
				LG.e(getClass(), oldValue + "---------" + newValue);
				// newValue is the position on this wheel and is used as an index into the list
				// behind it. The city and town wheels are then reloaded and reset.
				region_category_1 = dataList_province.get(newValue);
				searchCity(region_category_1);
				break;
			}
			case R.id.select_region_category_2 : {
				LG.e(getClass(), oldValue + "---------" + newValue);
				// The new city reloads only the town wheel, which goes back to its first town.
				region_category_2 = dataList_city.get(newValue);
				searchTown(region_category_2);
				break;
			}
			case R.id.select_region_category_3 : {
				LG.e(getClass(), oldValue + "---------" + newValue);
				region_category_3 = dataList_town.get(newValue);
				break;
			}
		}
	}
}
