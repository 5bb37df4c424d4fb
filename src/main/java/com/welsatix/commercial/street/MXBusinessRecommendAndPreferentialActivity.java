/*
 * Shows discount merchants in two tabs, recommended and preferential, filtered by category,
 * merchant type, join status and distance. Tab clicks, filter menu choices and the retry view all
 * go through onPageSelected. It records the tab, restyles the two tab labels and asks
 * ConnectManager for the first page using the current filter fields. Each request's reply passes
 * through a wrapper from callBackFor, which forwards it to the shared ajaxCallBack only if that
 * tab is still shown. That callback parses the seller list and places a
 * FragmentBusinessPreferential in the content area, while the map button merges both loaded lists
 * for ShowBusinessPosActivity.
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
import com.welsatix.fragment.FragmentBusinessPreferential;
import com.welsatix.jsonclass.BusinessInfo;
import com.welsatix.jsonclass.PreferentialInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * The category filter cId is static, so a value chosen here is still set the next time the screen
 * opens. initWidget replaces it only when it is empty, and it must hold digits because every
 * request passes it through Integer.valueOf.
 */
public class MXBusinessRecommendAndPreferentialActivity extends BaseHaveTopBackActivity {
	/**
	 * 当前选中的类别id
	 */
	public static String cId = null;
	// 标题栏的搜索按钮
	private LinearLayout rightLeftLayout = null;
	/**
	 * 0:推荐 1:优惠
	 */
	private int currIndex = 0;

	/**
	 * 筛选条件：类别、商家类型、是否入驻、距离
	 * */
	private TextView[] business_direct_arg = new TextView[4];
	/**
	 * 标题的名称
	 */
	private String currentSelectedCategry = "打折优惠商家";
	// 推荐
	private TextView business_recommend_text = null;
	//优惠
	private TextView business_preferential_text = null;

	/**
	 * 现在的cityId
	 */
	private String cityId = null;

	/**
	 * 打折商家，优惠推荐
	 * */
	private ArrayList<PreferentialInfo> preferential_list_recommend = null;
	/**
	 * 优惠商家
	 * */
	private ArrayList<PreferentialInfo> preferential_list =null;
	/**
	 * 层叠式菜单栏
	 * */
	private CascadingMenuPopWindow cp = null;
	/**
	 * 筛选按钮的箭头图标，分别对应菜单弹出与关闭两个状态
	 */
	private Drawable openDialogTextDrawable = null,
			closeDialogTextDrawable = null;

	/**
	 * 是否入驻
	 * */
	private int is_join = 0;

	/**
	 * 商家类型
	 * */
	private int type =0;

	/**
	 * 距离
	 * */
	private int distance = 0;

	/**
	 * 经纬度
	 * */
	private String lng ="";
	/**
	 * Both coordinates are filled from C in initWidget and sent as strings with every request; the
	 * empty initial values exist only before that.
	 */
	private String lat ="";

	/**
	 * 1 while the recommended tab is shown and 0 for the preferential tab; onPageSelected sets it
	 * from currIndex, it is sent as the recommend parameter, and callBackFor compares against it
	 * to drop replies for a tab that is no longer shown.
	 */
	private int recommend =1;

	/**
	 * Shared handler for list replies; requests from onPageSelected reach it only through
	 * callBackFor, while updateData hands its own callback straight to ConnectManager.
	 */
	private AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
		public void onStart() {
			super.onStart();
			showUpdateing(R.id.business_direct_and_preferential_fragment);
		}
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The category label is reused in the empty-list message; a label without 商家 gets the
			// suffix once, and since the suffix itself contains 商家, later replies leave it
			// unchanged.
			if(BaseUtils.IsNotEmpty(currentSelectedCategry)){
				if(!currentSelectedCategry.contains("商家")){
					currentSelectedCategry+="内的商家";
				}
			}
			if (BaseUtils.IsNotEmpty(t)) {
				// Only status "1" counts as success, with the list read from data.seller_list; any
				// other status, or an empty reply, shows the no-data message with the current
				// label.
				if (JSONParser.getStringFromJsonString("status",t).equals("1")) {
					String data = JSONParser.getStringFromJsonString("data",t);
					String preferential_list_str = JSONParser.getStringFromJsonString("seller_list", data);

					// The recommend field decides which list the parsed sellers replace, and the
					// boolean given to the fragment says which tab it is drawn for; the map button
					// later reads both lists.
					if(recommend ==1){
						preferential_list_recommend = (ArrayList<PreferentialInfo>)JSONParser.JSON2Array(preferential_list_str,PreferentialInfo.class);
						if(preferential_list_recommend!=null && preferential_list_recommend.size()>0){
							FragmentBusinessPreferential fragment = new FragmentBusinessPreferential();
							fragment.setDataList(preferential_list_recommend,true);
							showSuccessData(R.id.business_direct_and_preferential_fragment, fragment);
						}else{
							showNotHaveData(R.id.business_direct_and_preferential_fragment,"该区域没有"+currentSelectedCategry+"!");
						}
					} else{
						preferential_list = (ArrayList<PreferentialInfo>)JSONParser.JSON2Array(preferential_list_str,PreferentialInfo.class);
						if(preferential_list!=null && preferential_list.size()>0){
							FragmentBusinessPreferential fragment = new FragmentBusinessPreferential();
							fragment.setDataList(preferential_list,false);
							showSuccessData(R.id.business_direct_and_preferential_fragment, fragment);
						}else{
							showNotHaveData(R.id.business_direct_and_preferential_fragment,"该区域没有"+currentSelectedCategry+"!");
						}
					}
				} else {
					showNotHaveData(R.id.business_direct_and_preferential_fragment,"该区域没有"+currentSelectedCategry+"!");
				}
			}else {
				showNotHaveData(R.id.business_direct_and_preferential_fragment,"该区域没有"+currentSelectedCategry+"!");
			}
		};
		public void onFailure(Throwable t, int errorNo,String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// The failure view gets the activity's click listener, so tapping it arrives as
			// updateView and repeats the request for currIndex.
			showUpdateFail(R.id.business_direct_and_preferential_fragment,onClickListener);
		};
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				// 在地图上显示商家位置
				case R.id.rightLayout: {
					// Builds the map markers: every recommended seller with icon 1, then each
					// preferential seller whose id is not already present with icon 0. For
					// example, recommended ids A,B and preferential ids B,C give A(1), B(1), C(0).
					ArrayList<BusinessInfo> businessInfoList = new ArrayList<BusinessInfo>();
					if(preferential_list_recommend!=null && preferential_list_recommend.size()>0){
						for (PreferentialInfo entity : preferential_list_recommend) {
							BusinessInfo business = new BusinessInfo();
							business.id = entity.id;
							business.name = entity.name;
							business.address = entity.address;
							business.lat = entity.lat;
							business.lng = entity.lng;
							business.map_icon = 1;
							business.is_shop_full_info = 1;
							businessInfoList.add(business);
						}
					}
					if(preferential_list!=null && preferential_list.size()>0){
						for(PreferentialInfo entity:preferential_list){
							boolean isRecommend = false;
							for (BusinessInfo b : businessInfoList) {
								// The inner loop keeps scanning after a match; it only needs to
								// know whether any recommended marker shares the id.
								if (entity.id.equals(b.id)) {
									isRecommend = true;
								}
							}
							if(!isRecommend){
								BusinessInfo business = new BusinessInfo();
								business.id = entity.id;
								business.name = entity.name;
								business.address = entity.address;
								business.lat = entity.lat;
								business.lng = entity.lng;
								business.map_icon = 0;
								business.is_shop_full_info = 1;
								businessInfoList.add(business);
							}
						}
					}

					// The static flag is set before the Intent is sent, so it already holds when
					// the map activity starts.
					ShowBusinessPosActivity.isPreferential = true;
					Intent it = new Intent(mActivity,ShowBusinessPosActivity.class);
					it.putExtra("DATA", businessInfoList);
					mActivity.startActivity(it);
				}
					break;
				// The search screen gets the same static flag as the map screen before it is
				// opened.
				case R.id.rightLeftLayout:
					// 店面搜索
					MXBusinessSearchActivity.isPreferential = true;
					goActivity(MXBusinessSearchActivity.class);
					break;
				// Tab clicks re-enter onPageSelected, which sends a new request even if that tab
				// was already selected.
				case R.id.business_recommend_text:
					onPageSelected(0);
					break;
				case R.id.business_preferential_text:
					onPageSelected(1);
					break;
				case R.id.updateView:
					onPageSelected(currIndex);
					break;
				case R.id.business_direct_category:
					// Each filter button first closes any open menu, since cp holds one popup at a
					// time and is replaced by the new one below.
					if (cp != null) {
						if (cp.isShowing()) {
							cp.dismiss();
						}
					}
					// The category menu is built from the application's shared category list; its
					// children are fetched on demand through the listener's getChildMenuItem.
					cp = new CascadingMenuPopWindow(mActivity, ApplicationMinXin.dataListP);

					cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
					cp.showAsDropDown(business_direct_arg[0], 0, BaseUtils.dipToPx(mActivity, 2));
					// The up arrow and highlight colour mark the opened filter; closePopWindow
					// resets all four buttons to the down arrow and black.
					business_direct_arg[0].setCompoundDrawablesWithIntrinsicBounds(null,null,openDialogTextDrawable, null);
					business_direct_arg[0].setTextColor(resources.getColor(R.color.drop_selected_color));
					break;
				case R.id.business_direct_type:
					if (cp != null) {
						if (cp.isShowing()) {
							cp.dismiss();
						}
					}
					// In this menu the MenuItem cid is the type code sent as type, and the last
					// argument 1 is the info_type that routes the choice back to
					// business_direct_arg[1] and the type field.
					ArrayList<MenuItem> direct_type_list = new ArrayList<MenuItem>();
					direct_type_list.add(new MenuItem(0,"所有",1));
					direct_type_list.add(new MenuItem(1,"发卡商家",1));
					direct_type_list.add(new MenuItem(2,"返利商家",1));
					direct_type_list.add(new MenuItem(3,"返利发卡商家",1));

					cp = new CascadingMenuPopWindow(mActivity, direct_type_list,false);

					cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
					cp.showAsDropDown(business_direct_arg[1], 0, BaseUtils.dipToPx(mActivity, 2));
					business_direct_arg[1].setCompoundDrawablesWithIntrinsicBounds(null,null,openDialogTextDrawable, null);
					business_direct_arg[1].setTextColor(resources.getColor(R.color.drop_selected_color));
					// Highlights the stored type so the menu reopens on the current choice; the
					// distance menu below has no such call.
					cp.setSelectedMenuItem(type);
					break;
				case R.id.business_direct_is_join:
					if (cp != null) {
						if (cp.isShowing()) {
							cp.dismiss();
						}
					}
					// Join-status codes 0 to 2 with info_type 2, which the listener stores in
					// is_join.
					ArrayList<MenuItem> direct_is_join_list = new ArrayList<MenuItem>();
					direct_is_join_list.add(new MenuItem(0,"所有",2));
					direct_is_join_list.add(new MenuItem(1,"未入驻商家",2));
					direct_is_join_list.add(new MenuItem(2,"已入驻商家",2));

					cp = new CascadingMenuPopWindow(mActivity, direct_is_join_list,false);

					cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
					cp.showAsDropDown(business_direct_arg[2], 0, BaseUtils.dipToPx(mActivity, 2));
					business_direct_arg[2].setCompoundDrawablesWithIntrinsicBounds(null,null,openDialogTextDrawable, null);
					business_direct_arg[2].setTextColor(resources.getColor(R.color.drop_selected_color));
					cp.setSelectedMenuItem(is_join);
					break;
				case R.id.business_direct_distance:
					if (cp != null) {
						if (cp.isShowing()) {
							cp.dismiss();
						}
					}
					ArrayList<MenuItem> direct_distance_list = new ArrayList<MenuItem>();
					// Here the cid is the radius in metres itself, so picking the second entry
					// sets distance to 1000.
					direct_distance_list.add(new MenuItem(500,"500米",3));
					direct_distance_list.add(new MenuItem(1000,"1000米",3));
					direct_distance_list.add(new MenuItem(2000,"2000米",3));
					direct_distance_list.add(new MenuItem(5000,"5000米",3));

					cp = new CascadingMenuPopWindow(mActivity, direct_distance_list,false);
					cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
					cp.showAsDropDown(business_direct_arg[3], 0, BaseUtils.dipToPx(mActivity, 2));
					business_direct_arg[3].setCompoundDrawablesWithIntrinsicBounds(null,null,openDialogTextDrawable, null);
					business_direct_arg[3].setTextColor(resources.getColor(R.color.drop_selected_color));
					break;
			}
		}
	};
	/**
	 * The arrow drawables are loaded before initWidget because initWidget starts the first request
	 * and wires up the filter buttons that swap them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_top_and_preferential_view);
		openDialogTextDrawable = resources.getDrawable(R.drawable.mx_arrow_up);
		closeDialogTextDrawable = resources.getDrawable(R.drawable.mx_arrow_down);
		initWidget();
	}

	private void initWidget() {
		initBack();
		// An empty category id becomes "0" so Integer.valueOf in the requests has a number to
		// parse.
		if(!BaseUtils.IsNotEmpty(cId))
			cId = "0";
		lng = String.valueOf(C.longitude);
		lat = String.valueOf(C.latitude);

		// Falls back to a fixed city id when no town has been chosen in C.
		cityId =  C.townPlace!=null? String.valueOf(C.townPlace.id):"349";

		rightLeftLayout = (LinearLayout) findViewById(R.id.rightLeftLayout);
		business_recommend_text = (TextView) findViewById(R.id.business_recommend_text);
		business_preferential_text = (TextView)findViewById(R.id.business_preferential_text);
		business_direct_arg[0] = (TextView) findViewById(R.id.business_direct_category);
		business_direct_arg[1] = (TextView) findViewById(R.id.business_direct_type);
		business_direct_arg[2] = (TextView) findViewById(R.id.business_direct_is_join);
		business_direct_arg[3] = (TextView) findViewById(R.id.business_direct_distance);
		// All four filter buttons share the one listener, which tells them apart by view id.
		for (int i=0;i<business_direct_arg.length;i++){
			business_direct_arg[i].setOnClickListener(onClickListener);
		}
		// rightLayout comes from the base activity; here it is made visible and opens the map of
		// loaded sellers.
		rightLayout.setVisibility(View.VISIBLE);
		rightLayout.setOnClickListener(onClickListener);

		business_recommend_text.setOnClickListener(onClickListener);
		business_preferential_text.setOnClickListener(onClickListener);
		rightLeftLayout.setOnClickListener(onClickListener);

		// Loads the recommended tab first, since currIndex starts at 0.
		onPageSelected(currIndex);
	}
	/**
	 * 切换
	 * */
	public void onPageSelected(int arg0) {
		// Only 0 and 1 trigger restyling and a request; any other value just updates currIndex.
		// Each request asks for the first page with start "0" and count "10", using the current
		// filter fields.
		currIndex = arg0;
		if(currIndex ==0){
			business_recommend_text.setTextColor(resources.getColor(R.color.white));
			business_recommend_text.setBackgroundDrawable(resources.getDrawable(R.drawable.orange_left_selected_corner_bg));
			business_preferential_text.setTextColor(resources.getColor(R.color.drop_selected_color));
			business_preferential_text.setBackgroundDrawable(resources.getDrawable(R.drawable.orange_right_unselected_corner_bg));
			recommend = 1;
			// callBackFor(recommend) captures 1 here, so a reply that arrives after the user has
			// switched to the preferential tab is discarded.
			ConnectManager.getInstance().getRecommendPreferentialList("0","10",cityId,Integer.valueOf(cId), "",is_join, type,recommend,distance,lng,lat,null,callBackFor(recommend));
		}
		if(currIndex ==1){
			business_preferential_text.setTextColor(resources.getColor(R.color.white));
			business_preferential_text.setBackgroundDrawable(resources.getDrawable(R.drawable.orange_right_selected_corner_bg));
			business_recommend_text.setTextColor(resources.getColor(R.color.drop_selected_color));
			business_recommend_text.setBackgroundDrawable(resources.getDrawable(R.drawable.orange_left_unselected_corner_bg));
			recommend = 0;
			ConnectManager.getInstance().getRecommendPreferentialList("0","10",cityId,Integer.valueOf(cId), "",is_join, type,recommend,distance,lng,lat,null,callBackFor(recommend));
		}
	}

	/**
	 * 下拉刷新，上拉刷新
	 * */
	public void updateData(AjaxCallBack<String> ajaxCallBack,String startId,String number){
		// Paging uses the current filters and tab, but its callback does not go through
		// callBackFor, so replies go straight to the caller's handler.
		ConnectManager.getInstance().getRecommendPreferentialList(startId,number,cityId,Integer.valueOf(cId), "",is_join, type,recommend,distance,lng,lat,null,ajaxCallBack);
	}
	/**
	 * Wraps the shared callback with the tab value at request time. onStart is always forwarded,
	 * but success and failure are forwarded only if recommend still equals that value. For
	 * example, request tab 1, then switch to tab 0: the tab-1 reply is dropped and the tab-0 reply
	 * is shown.
	 */
	private AjaxCallBack<String> callBackFor(final int tab) {
		return new AjaxCallBack<String>() {
			public void onStart() {
				ajaxCallBack.onStart();
			}
			public void onSuccess(String t) {
				if (tab == recommend) {
					ajaxCallBack.onSuccess(t);
				}
			}
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (tab == recommend) {
					ajaxCallBack.onFailure(t, errorNo, strMsg);
				}
			}
		};
	}
	/**
	 * Receives menu choices and routes each by info_type: 0 sends the category id into cId, 1 into
	 * type, 2 into is_join, 3 into distance. info_type also indexes business_direct_arg, so it
	 * must stay within 0 to 3.
	 */
	class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {
		public void getValue(MenuItem menuItem) {
			if (menuItem != null) {
				if(menuItem.info_type == 0 ){
					if(!cId.equals(menuItem.cid+"")){
						cId = menuItem.cid+"";
					}
				}

				// Whatever was picked becomes the button text and the label used in empty-list
				// messages, including type, join and distance choices.
				business_direct_arg[menuItem.info_type].setText(menuItem.name);
				currentSelectedCategry = menuItem.name+"";

				if(menuItem.info_type ==1){
					type = menuItem.cid;
				}

				if(menuItem.info_type ==2){
					is_join = menuItem.cid;
				}

				if(menuItem.info_type ==3){
					distance = menuItem.cid;
				}
				// Any choice reloads the current tab from the first page with the updated filters.
				onPageSelected(currIndex);
			}
			LG.i(getClass(), "---------------》" + menuItem.name + menuItem.cid);
		}

		@Override
		public ArrayList<? extends MenuItem> getChildMenuItem(int position) {
			// Returns the children of the category at position, looked up by its cid, or null when
			// position lies beyond the shared list.
			if(ApplicationMinXin.dataListP.size()>0&& ApplicationMinXin.dataListP.size()>position){
				return applicationMinXin.getChildArrayList(ApplicationMinXin.dataListP.get(position).cid+"");
			}
			return null;
		}

		@Override
		public void closePopWindow() {
			// PopupWindow关闭时回调到此函数
			for(int i = 0; i < business_direct_arg.length; i++){
				// Runs on every close, so all four buttons return to the closed look, not just the
				// one that opened the menu.
				business_direct_arg[i].setCompoundDrawablesWithIntrinsicBounds(null,null,closeDialogTextDrawable, null);
				business_direct_arg[i].setTextColor(resources.getColor(R.color.black));
			}
		}
	}
}
