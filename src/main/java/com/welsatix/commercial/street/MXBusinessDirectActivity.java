/*
 * Shows a top list of businesses for the current city and category, with drop-down filter menus
 * above it. onCreate loads the arrow drawables, wires the title buttons and the four filter labels
 * to one shared click listener, and then requests data for the static category id cId. The AJAX
 * callback parses the reply, reorders exactly twenty records and hands them to a list fragment.
 * Picking a new top-level category in the cascading menu replaces cId and repeats the request, and
 * closing any menu resets every filter label to the down arrow and black text.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatix.constdata.C;
import com.welsatix.custom.view.cascadingmenu.CascadingMenuPopWindow;
import com.welsatix.custom.view.cascadingmenu.CascadingMenuViewOnSelectListener;
import com.welsatix.custom.view.cascadingmenu.MenuItem;
import com.welsatix.fragment.FragmentMXBusinessTopList;
import com.welsatix.jsonclass.BusinessInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class MXBusinessDirectActivity extends BaseHaveTopBackActivity {
	private LinearLayout rightLeftLayout = null;
	/**
	 * Index 0 is the category label, 1 the type label, 2 the join label and 3 the distance label,
	 * as assigned in initWidget; getValue writes a chosen name at the index given by the item's
	 * info_type.
	 */
	private TextView[] business_direct_arg = new TextView[4];
	/**
	 * Null until the first successful load, and replaced only when a reply holds exactly twenty
	 * records.
	 */
	private ArrayList<BusinessInfo> dataList = null;
	
	private String cityId;
	/**
	 * Static, so its value outlives this activity instance; a null or empty value is replaced by a
	 * default in initWidget.
	 */
	public static String cId = null;
	private Drawable openDialogTextDrawable = null;
	private Drawable closeDialogTextDrawable = null;
	
	
	/**
	 * Each filter click dismisses a showing popup before building a new one, so only one menu is
	 * open at a time.
	 */
	private CascadingMenuPopWindow cp = null;
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rightLayout://地图模式
				// Stays null when nothing has loaded yet, so the map screen then receives a null
				// extra instead of an empty list.
				ArrayList<BusinessInfo> businessInfoList = null;
				if(dataList != null){
					businessInfoList = new ArrayList<BusinessInfo>();
					for(int i = 0 ; i < dataList.size() ; i++){
						BusinessInfo business = dataList.get(i);
						businessInfoList.add(business);
					}
				}
				ShowBusinessPosActivity.isPreferential = false;
				Intent it = new Intent(mActivity, ShowBusinessPosActivity.class);
				it.putExtra("DATA", businessInfoList);
				mActivity.startActivity(it);
				break;
			case R.id.rightLeftLayout://搜索
				MXBusinessSearchActivity.isPreferential = false;
				goActivity(MXBusinessSearchActivity.class);
				break;
			// updateView is the retry view shown by showUpdateFail, and clicking it reloads with
			// the current cId.
			case R.id.updateView:
				initWidgetData(cId);
				break;
			case R.id.business_direct_category:
				if(cp != null && cp.isShowing()){
					cp.dismiss();
				}	
				
				LG.e(this.getClass(), "dataListP ==> " + ApplicationMinXin.dataListP.size());
				// The top-level rows come from the application-wide dataListP list, and their
				// child rows are fetched later through getChildMenuItem.
				cp = new CascadingMenuPopWindow(mActivity, ApplicationMinXin.dataListP);
				cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
				cp.showAsDropDown(business_direct_arg[0], 0, BaseUtils.dipToPx(mActivity, 2));
				
				// Shows the up arrow and highlight colour while the menu is open; closePopWindow
				// puts back the down arrow and black text.
				business_direct_arg[0].setCompoundDrawablesWithIntrinsicBounds(null, null, openDialogTextDrawable, null);
				business_direct_arg[0].setTextColor(resources.getColor(R.color.drop_selected_color));
				
				break;
			case R.id.business_direct_type:
				if(cp != null && cp.isShowing()){
					cp.dismiss();
				}				
				
				ArrayList<MenuItem> direct_type_list = new ArrayList<MenuItem>();
				// The third argument is 1 here and 2 and 3 in the next two menus, equal to the
				// index of that menu's label in business_direct_arg.
				direct_type_list.add(new MenuItem(1,"返利商家",1));
				direct_type_list.add(new MenuItem(2,"发卡商家",1));
				direct_type_list.add(new MenuItem(3,"返利发卡商家",1));
				
				cp = new CascadingMenuPopWindow(mActivity, direct_type_list, false);
				cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
				cp.showAsDropDown(business_direct_arg[1], 0, BaseUtils.dipToPx(mActivity, 2));
				
				business_direct_arg[1].setCompoundDrawablesWithIntrinsicBounds(null, null, openDialogTextDrawable, null);
				business_direct_arg[1].setTextColor(resources.getColor(R.color.drop_selected_color));
				
				break;
			case R.id.business_direct_is_join:
				if(cp != null && cp.isShowing()){
					cp.dismiss();
				}				
				
				ArrayList<MenuItem> direct_is_join_list = new ArrayList<MenuItem>();
				direct_is_join_list.add(new MenuItem(1,"已入驻商家",2));
				direct_is_join_list.add(new MenuItem(0,"未入驻商家",2));
				
				cp = new CascadingMenuPopWindow(mActivity, direct_is_join_list, false);
				cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
				cp.showAsDropDown(business_direct_arg[1], 0, BaseUtils.dipToPx(mActivity, 2));
				business_direct_arg[2].setCompoundDrawablesWithIntrinsicBounds(null, null, openDialogTextDrawable, null);
				business_direct_arg[2].setTextColor(resources.getColor(R.color.drop_selected_color));
				break;
			case R.id.business_direct_distance:
				if(cp != null && cp.isShowing()){
					cp.dismiss();
				}				
				
				ArrayList<MenuItem> direct_distance_list = new ArrayList<MenuItem>();
				// The first argument is the distance in metres that matches the label text.
				direct_distance_list.add(new MenuItem(500,"500米",3));
				direct_distance_list.add(new MenuItem(1000,"1000米",3));
				direct_distance_list.add(new MenuItem(2000,"2000米",3));
				direct_distance_list.add(new MenuItem(5000,"5000米",3));
				
				cp = new CascadingMenuPopWindow(mActivity, direct_distance_list, false);
				cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
				cp.showAsDropDown(business_direct_arg[1], 0, BaseUtils.dipToPx(mActivity, 2));
				business_direct_arg[3].setCompoundDrawablesWithIntrinsicBounds(null, null, openDialogTextDrawable, null);
				business_direct_arg[3].setTextColor(resources.getColor(R.color.drop_selected_color));
				
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_business_direct_view);
		
		openDialogTextDrawable = resources.getDrawable(R.drawable.mx_arrow_up);
		closeDialogTextDrawable = resources.getDrawable(R.drawable.mx_arrow_down);
		
		initBack();
		initWidget();
		
		initWidgetData(cId);
	}
	
	private void initWidget(){
		
		rightLeftLayout = (LinearLayout) findViewById(R.id.rightLeftLayout);
		business_direct_arg[0] = (TextView) findViewById(R.id.business_direct_category);
		business_direct_arg[1] = (TextView) findViewById(R.id.business_direct_type);
		business_direct_arg[2] = (TextView) findViewById(R.id.business_direct_is_join);
		business_direct_arg[3] = (TextView) findViewById(R.id.business_direct_distance);

		// rightLayout is the map-mode button in the title bar and is hidden until made visible
		// here.
		rightLayout.setVisibility(View.VISIBLE);
		rightLayout.setOnClickListener(onClickListener);
		rightLeftLayout.setOnClickListener(onClickListener);
		
		for(int i = 0 ; i < business_direct_arg.length ; i++){
			business_direct_arg[i].setOnClickListener(onClickListener);
			// Only the category label stays visible; the other three are hidden but still get the
			// listener.
			if(i > 0){
				business_direct_arg[i].setVisibility(View.INVISIBLE);
			}
		}
		
		// This must run before onCreate calls initWidgetData(cId), so the first request already
		// carries the default category id and its label.
		if(!BaseUtils.IsNotEmpty(cId)){//如果cid为空，则默认值是特色专卖
			cId = "176";
			business_direct_arg[0].setText("特色专卖");
		}
		
	}
	
	private void initWidgetData(String cid){
		this.cId = cid;
		// Shows the loading state in the fragment container until ajaxCallBack reports success or
		// failure.
		showUpdateing(R.id.mx_business_direct_fragment);
		// Without a chosen town a fixed fallback city id is sent.
		cityId = C.townPlace != null ? C.townPlace.id+"" : "349";
		ConnectManager.getInstance().getBusinessTop20(cityId,this.cId, ajaxCallBack);
		
	}

	class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener{

		@Override
		public void getValue(MenuItem menuItem) {
			if(menuItem != null){
				// Only top-level category picks reload, and only when the id differs, so choosing
				// the same category again makes no request; picks from the other menus change only
				// label text.
				if(menuItem.info_type == 0){//大类别
					if(!cId.equals(menuItem.cid+"")){
						cId = menuItem.cid+"";
						initWidgetData(cId);		
					}	
				}				
				
				// For example, a distance item with info_type 3 writes "1000米" into
				// business_direct_arg[3].
				business_direct_arg[menuItem.info_type].setText(menuItem.name);
				LG.i(this.getClass(), "---------------》"+menuItem.name+menuItem.cid);
			}
		}

		@Override
		public ArrayList<? extends MenuItem> getChildMenuItem(int position) {
			// Returns the children of the top-level row at position, or null when the list is
			// empty or position is past its end.
			if(ApplicationMinXin.dataListP.size() > 0 && ApplicationMinXin.dataListP.size() > position){
				return applicationMinXin.getChildArrayList(ApplicationMinXin.dataListP.get(position).cid+"");
			}
			return null;
		}

		@Override
		public void closePopWindow() {
			// Resets all four labels, whichever one opened the menu.
			for(int i = 0 ; i < business_direct_arg.length ; i++){
				business_direct_arg[i].setCompoundDrawablesWithIntrinsicBounds(null, null, closeDialogTextDrawable, null);
				business_direct_arg[i].setTextColor(resources.getColor(R.color.black));
			}
		}
		
	}
	
	
	private AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>(){

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// Only a status string of "1" counts as success; an empty body or any other status
			// shows the no-data message.
			if(BaseUtils.IsNotEmpty(t) && JSONParser.getStringFromJsonString("status", t).equals("1")){
				String data = JSONParser.getStringFromJsonString("data", t);
				String shop_info_list = JSONParser.getStringFromJsonString("shop_info_list", data);
				ArrayList<BusinessInfo> shop_info_lists = (ArrayList) JSONParser.JSON2Array(shop_info_list, BusinessInfo.class);
				// Anything but exactly twenty parsed records, including null, falls through to the
				// no-data message.
				if(shop_info_lists != null && shop_info_lists.size() == 20){
					dataList = new ArrayList<BusinessInfo>();
					// Interleaves the two halves, so the list order becomes records 0, 10, 1, 11
					// and so on up to 9, 19.
					for(int i = 0 ; i < 10 ; i++){
						BusinessInfo business_a = shop_info_lists.get(i);
						BusinessInfo business_b = shop_info_lists.get(i+10);
						dataList.add(business_a);
						dataList.add(business_b);
					}
					
					// A new fragment is built on each successful load and given the interleaved
					// dataList.
					FragmentMXBusinessTopList fragmentTopList = new FragmentMXBusinessTopList();
					fragmentTopList.setDataList(dataList);
					showSuccessData(R.id.mx_business_direct_fragment, fragmentTopList);
					
				}else{
					showNotHaveData(R.id.mx_business_direct_fragment, "该区域没有民心商街数据!");
				}
			}else{
				showNotHaveData(R.id.mx_business_direct_fragment, "该区域没有民心商街数据!");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Passing onClickListener makes a click on the retry view reach the updateView case
			// and call initWidgetData again.
			showUpdateFail(R.id.mx_business_direct_fragment, onClickListener);
		}
		
		
	};
	
	
}
