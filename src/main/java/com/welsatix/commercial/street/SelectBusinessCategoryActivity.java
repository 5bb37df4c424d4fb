/*
 * Shows two linked wheels for picking a business category and a subcategory, and returns the
 * chosen subcategory's name and ID. Top-level names and IDs come from string-array resources that
 * share indexes. Turning the first wheel fetches that category's child arrays through
 * applicationMinXin.getChildArray and rebuilds the second wheel. The second wheel's current name
 * and ID are kept in fields and sent with result code 217 on OK. Cancel or a tap outside only
 * finishes the screen.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welsatix.custom.view.ArrayWheelAdapter;
import com.welsatix.custom.view.WheelView;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

/**
 * 选择行业类别
 */

public class SelectBusinessCategoryActivity  extends BaseActivity implements View.OnClickListener,WheelView.OnWheelChangedListener{
	
	private LinearLayout outside_linearlayout = null;
	
	private WheelView select_business_category_1 = null;
	private WheelView select_business_category_2 = null;
	
	private Button select_date_time_ok = null;
	private Button select_date_time_cancle = null;
	
	/**
	 * The current selection; business_category_1 holds the selected top-level ID, not its name.
	 */
	private String business_category_ID_2,business_category_2,business_category_1;
	
	/**
	 * Names and IDs sit in parallel arrays: index i of a name array pairs with index i of the
	 * matching ID array.
	 */
	private String[] category_1 = null;	//大分类
	private String[] category_ID_1	= null;	//大分类ID
	private String[] category_2 = null;	//子分类
	private String[] category_ID_2 = null;	//子分类ID
	private ArrayWheelAdapter<String> secondCategoryWheelAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.select_business_category_view);
		findView();
		initiWheelView();
	}
	
	private void findView(){
		outside_linearlayout = (LinearLayout)findViewById(R.id.outside_linearlayout);

		select_business_category_1 = (WheelView)findViewById(R.id.select_business_category_1);
		select_business_category_2 = (WheelView)findViewById(R.id.select_business_category_2);

		select_date_time_ok = (Button)findViewById(R.id.select_date_time_ok);
		select_date_time_cancle = (Button)findViewById(R.id.select_date_time_cancle);

		outside_linearlayout.setOnClickListener(this);
		select_date_time_ok.setOnClickListener(this);
		select_date_time_cancle.setOnClickListener(this);
		
	}
	
	private void initiWheelView(){
		//一级菜单
		category_1 = getResources().getStringArray(R.array.groupMenuArr);
		category_ID_1 = getResources().getStringArray(R.array.groupMenuArrID);
		
		ArrayWheelAdapter<String> firstCategoryWheelAdapter = new ArrayWheelAdapter<String>(category_1);
		select_business_category_1.setAdapter(firstCategoryWheelAdapter);
		select_business_category_1.setVisibleItems(5);
		// With cyclic wheels, scrolling past the last entry wraps to the first.
		select_business_category_1.setCyclic(true);
		select_business_category_1.setTEXT_SIZE(BaseUtils.sp2px(mActivity, 15));
		select_business_category_1.setRightTopDescript(null);
		select_business_category_1.addChangingListener(this);
		
		//二级菜单
		refreshNowSecondCategory(category_ID_1[0]);
		
		// The adapter was just created by refreshNowSecondCategory; it is set again here along
		// with the wheel's display settings.
		select_business_category_2.setAdapter(secondCategoryWheelAdapter);
		select_business_category_2.setVisibleItems(5);
		select_business_category_2.setCyclic(true);
		select_business_category_2.setTEXT_SIZE(BaseUtils.sp2px(mActivity, 15));
		select_business_category_2.setRightTopDescript(null);
		select_business_category_2.addChangingListener(this);
		
	}
	
	/**
	 * 判断并截断超过字数的字符串
	 * @param args
	 * @param length
	 * @return
	 */
	private String[] fliterLongString(String[] args,int length){
		// Truncates in place, so the caller's array is changed and the same reference is returned;
		// null comes back as null. With length 12, a 15-character name keeps its first 12
		// characters.
		if(args != null){
			for(int i = 0;i < args.length;i ++){
				if(args[i] != null && !args[i].equals("") && args[i].length() > length){
					args[i] = args[i].substring(0, length);
				}
			}
			return args;
		}else{
			return args;
		}
	}
	
	private void refreshNowSecondCategory(String cid){
		// Index 0 holds the child names and index 1 the matching child IDs.
		SparseArray<String[]> childArrayData = applicationMinXin.getChildArray(cid);
		if(childArrayData != null){
			category_2 = fliterLongString(childArrayData.get(0),12);
			category_ID_2 = childArrayData.get(1);
			// Defaults the selection to the first child, matching setCurrentItem(0) below.
			business_category_2 = category_2[0];
			business_category_ID_2 = category_ID_2[0];
		}else{
			//暂无数据显示
			category_2 = new String[0];
			business_category_2 = null;
			business_category_ID_2 = null;
		}
		
		secondCategoryWheelAdapter = new ArrayWheelAdapter<String>(category_2);
		select_business_category_2.setAdapter(secondCategoryWheelAdapter);
		select_business_category_2.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.outside_linearlayout:
			finish();
			break;
		case R.id.select_date_time_ok:
			Intent intent = new Intent();
			// These may be null when the selected top-level category has no children.
			intent.putExtra("name", business_category_2);
			intent.putExtra("cid", business_category_ID_2);
			setResult(217, intent);
			finish();
			break;
		case R.id.select_date_time_cancle:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch(wheel.getId()){
		case R.id.select_business_category_1:	//一级菜单联动更新
			LG.e(getClass(), oldValue + "---------" + newValue);
			// newValue indexes category_ID_1, parallel to the names on the wheel; the second wheel
			// is then rebuilt and reset to its first item.
			business_category_1 = category_ID_1[newValue];
			refreshNowSecondCategory(business_category_1);
			break;
		case R.id.select_business_category_2:
			LG.e(getClass(), oldValue + "---------" + newValue);
			// newValue indexes the child arrays loaded by the most recent refresh.
			business_category_ID_2 = category_ID_2[newValue];
			business_category_2 = category_2[newValue];
			break;

		default:
			break;
		}
	}

}
