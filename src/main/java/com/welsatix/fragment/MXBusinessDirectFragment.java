/*
 * Shows a merchant directory screen: a title bar, four drop-down filter labels, and a swappable
 * content area under R.id.mx_business_direct_fragment. onCreateView loads data with a default
 * category, and the AjaxCallBack puts a loading, list, empty or retry fragment into that area
 * depending on the reply. The click listener opens one CascadingMenuPopWindow at a time for a
 * filter label. The popup's select listener writes the chosen name back into the label at the
 * item's info_type index and reloads when the category changes. cId is the shared state: the
 * filters, the retry click and refreshData all reload with it.
 */
package com.welsatix.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatix.commercial.street.ApplicationMinXin;
import com.welsatix.commercial.street.MXBusinessSearchActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.ShowBusinessPosActivity;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.cascadingmenu.CascadingMenuPopWindow;
import com.welsatix.custom.view.cascadingmenu.CascadingMenuViewOnSelectListener;
import com.welsatix.custom.view.cascadingmenu.MenuItem;
import com.welsatix.jsonclass.BusinessInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.AppManager;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class MXBusinessDirectFragment extends BaseFragment{
	/**
	 * Opens the search screen when tapped; see the rightLeftLayout case in onClickListener.
	 */
	private LinearLayout  rightLeftLayout=null;
	/**
	 * Filter labels in a fixed order (0 category, 1 type, 2 joined, 3 distance), matching the
	 * MenuItem info_type values built in onClickListener, so getValue can index this array with
	 * info_type.
	 */
	private TextView[] business_direct_arg=new TextView[4];
	/**
	 * Interleaved result list built by the success callback; it stays null until a 20-item reply
	 * arrives and is read by the rightLayout click.
	 */
	private ArrayList<BusinessInfo> dataList=null;
	/**
	 * cId is the current category id sent with every request; cityId is recomputed on each load.
	 */
	private String cId=null,cityId;
	/**
	 * Up arrow shown on a label while its popup is open; the down arrow below restores it in
	 * closePopWindow.
	 */
	private Drawable openDialogTextDrawable=null;
	private Drawable closeDialogTextDrawable=null;
	/**
	 * The single popup in use; each opener dismisses the old one before creating a new one, so two
	 * menus never show together.
	 */
	private CascadingMenuPopWindow cp=null;
	
	protected LinearLayout backLayout=null;
	protected LinearLayout rightLayout=null;
	protected TextView titleView=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters here: initWidget uses rightLayout, which initBack assigns, and initWidget
		// sets the default cId that initWidgetData then requests.
		View v= inflater.inflate(R.layout.mx_business_direct_view, null);
		openDialogTextDrawable= resources.getDrawable(R.drawable.mx_arrow_up);
		closeDialogTextDrawable=resources.getDrawable(R.drawable.mx_arrow_down);
		initBack(v);
		initWidget(v);
		initWidgetData(cId);
		return v;
	}
	
	protected void initBack(View v) {
		backLayout=(LinearLayout) v.findViewById(R.id.backLayout);
		rightLayout = (LinearLayout)v.findViewById(R.id.rightLayout);
		// Hidden here, then made visible again in initWidget once its click listener is attached.
		rightLayout.setVisibility(View.INVISIBLE);
		titleView=(TextView) v.findViewById(R.id.titleView);
		backLayout.setVisibility(View.GONE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		
	}
	
	
	
	private void initWidget(View v) {
		rightLeftLayout=(LinearLayout) v.findViewById(R.id.rightLeftLayout);
		business_direct_arg[0]=(TextView) v.findViewById(R.id.business_direct_category);
		business_direct_arg[1]=(TextView) v.findViewById(R.id.business_direct_type);
		business_direct_arg[2]=(TextView) v.findViewById(R.id.business_direct_is_join);
		business_direct_arg[3]=(TextView) v.findViewById(R.id.business_direct_distance);
		rightLayout.setVisibility(View.VISIBLE);
		rightLayout.setOnClickListener(onClickListener);
		rightLeftLayout.setOnClickListener(onClickListener);
		for (int i = 0; i < business_direct_arg.length; i++) {
			business_direct_arg[i].setOnClickListener(onClickListener);
			if (i>0) {
				business_direct_arg[i].setVisibility(View.INVISIBLE);
			}
		}
		// With no category passed in, the fixed default id and its matching label are used, so the
		// first request always has a category.
		if (!BaseUtils.IsNotEmpty(cId)) {
			cId="176";
			business_direct_arg[0].setText("特色专卖");
		}
	}
	
	/**
	 * 清空并重新加载数据
	 */
	public void refreshData() {
		// A null cId means no load has started yet, so nothing is reloaded; otherwise the old list
		// is cleared before the request replaces it.
		if (cId!=null) {
			if (dataList!=null) {
				dataList.clear();
			}
			initWidgetData(cId);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initWidgetData(String cid) {
		// Stores the id first so that later retries, filters and refreshData reuse this category.
		this.cId=cid;
		showUpdateing(R.id.mx_business_direct_fragment);
		// Uses the selected town's id when one is set, otherwise the fixed fallback city id.
		cityId=(C.townPlace!=null)?C.townPlace.id+"":"349";
		ConnectManager.getInstance().getBusinessTop20(cityId, cId, ajaxCallBack);
	}
	
	/**
	 * Each branch swaps one fragment into the content area: a 20-item list on success, the
	 * empty-data message for a blank reply, a non-"1" status or any other count, and the retry
	 * view on a network failure.
	 */
	private AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
		public void onSuccess(String t) {
			super.onSuccess(t);
			if (BaseUtils.IsNotEmpty(t)) {
				if (JSONParser.getStringFromJsonString("status", t).equals("1")) {
					String data = JSONParser.getStringFromJsonString("data", t);
					String shop_info_list = JSONParser.getStringFromJsonString("shop_info_list", data);
					ArrayList<BusinessInfo> shop_info_lists = (ArrayList<BusinessInfo>) JSONParser.JSON2Array(shop_info_list,BusinessInfo.class);
				
					// Only exactly 20 items are shown; 19 or 21 items fall through to the
					// empty-data message. The loop pairs item i with item i+10, so the order
					// becomes 0, 10, 1, 11, ... 9, 19.
					if (shop_info_lists!=null&&shop_info_lists.size()==20) {
						// 交错合并前十条与后十条
						dataList=new ArrayList<BusinessInfo>();
						for (int i = 0; i < 10; i++) {
							BusinessInfo business_a=shop_info_lists.get(i);
							BusinessInfo business_b=shop_info_lists.get(i+10);
							dataList.add(business_a);
							dataList.add(business_b);
						}
						FragmentMXBusinessTopList fragmentTopList = new FragmentMXBusinessTopList();
						fragmentTopList.setDataList(dataList);
						showSuccessData(R.id.mx_business_direct_fragment,fragmentTopList);
					}else {
						showNotHaveData(R.id.mx_business_direct_fragment,"该区域没有民心商街数据!");
						
					}
				}else {
					showNotHaveData(R.id.mx_business_direct_fragment,"该区域没有民心商街数据!");
				}
			}else {
				showNotHaveData(R.id.mx_business_direct_fragment,"该区域没有民心商街数据!");
			}
		};
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// The shared click listener is passed on, and its updateView case reloads with the
			// current cId.
			showUpdateFail(R.id.mx_business_direct_fragment, onClickListener);
		}
	};
	
	private 	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.updateView:
				initWidgetData(cId);
				break;
				
			case R.id.business_direct_category:
				if (cp!=null && cp.isShowing()) {
					cp.dismiss();
				}
				// The category menu uses the application-wide top-level list; its second level
				// comes from getChildMenuItem below.
				cp = new CascadingMenuPopWindow(mActivity,ApplicationMinXin.dataListP);
				cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
				cp.showAsDropDown(business_direct_arg[0], 0,BaseUtils.dipToPx(mActivity, 2));
				business_direct_arg[0].setCompoundDrawablesWithIntrinsicBounds(null,null, openDialogTextDrawable, null);
				business_direct_arg[0].setTextColor(resources.getColor(R.color.drop_selected_color));
				break;
				
			case R.id.business_direct_type:
				if (cp!=null && cp.isShowing()) {
					cp.dismiss();
				}
				// Built fresh on every click; the MenuItem ids (1, 2, 3) are the values, and the
				// last argument is the info_type that selects which label getValue updates.
				ArrayList<MenuItem> direct_type_list=new ArrayList<MenuItem>();
				MenuItem typeItem=new MenuItem(1, "返利商家",1);
				direct_type_list.add(typeItem);
				typeItem=new MenuItem(2, "发卡商家",1);
				direct_type_list.add(typeItem);
				typeItem=new MenuItem(3, "返利发卡商家",1);
				direct_type_list.add(typeItem);
				cp = new CascadingMenuPopWindow(mActivity,direct_type_list,false);
				cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
				cp.showAsDropDown(business_direct_arg[1], 0,BaseUtils.dipToPx(mActivity, 2));
				business_direct_arg[1].setCompoundDrawablesWithIntrinsicBounds(null,null, openDialogTextDrawable, null);
				business_direct_arg[1].setTextColor(resources.getColor(R.color.drop_selected_color));

				break;
				
			case R.id.business_direct_is_join:
				if (cp!=null && cp.isShowing()) {
					cp.dismiss();
				}
				ArrayList<MenuItem> direct_is_join_list=new ArrayList<MenuItem>();
				MenuItem joinItem=new MenuItem(1, "已入驻商家",2);
				direct_is_join_list.add(joinItem);
				// The id 0 marks merchants not yet joined; info_type 2 points at
				// business_direct_arg[2].
				joinItem=new MenuItem(0, "未入驻商家",2);
				direct_is_join_list.add(joinItem);
				cp = new CascadingMenuPopWindow(mActivity,direct_is_join_list,false);
				cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
				cp.showAsDropDown(business_direct_arg[1], 0,BaseUtils.dipToPx(mActivity, 2));
				business_direct_arg[2].setCompoundDrawablesWithIntrinsicBounds(null,null, openDialogTextDrawable, null);
				business_direct_arg[2].setTextColor(resources.getColor(R.color.drop_selected_color));

				break;
				
			case R.id.business_direct_distance:
				if (cp!=null && cp.isShowing()) {
					cp.dismiss();
				}
				ArrayList<MenuItem> direct_distance_list=new ArrayList<MenuItem>();
				// Ids are the distances in metres; info_type 3 points at business_direct_arg[3].
				MenuItem distanceItem=new MenuItem(500, "500米",3);
				direct_distance_list.add(distanceItem);
				distanceItem=new MenuItem(1000, "1000米",3);
				direct_distance_list.add(distanceItem);
				distanceItem=new MenuItem(2000, "2000米",3);
				direct_distance_list.add(distanceItem);
				distanceItem=new MenuItem(5000, "5000米",3);
				direct_distance_list.add(distanceItem);
				cp = new CascadingMenuPopWindow(mActivity,direct_distance_list,false);
				cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
				cp.showAsDropDown(business_direct_arg[1], 0,BaseUtils.dipToPx(mActivity, 2));
				business_direct_arg[3].setCompoundDrawablesWithIntrinsicBounds(null,null, openDialogTextDrawable, null);
				business_direct_arg[3].setTextColor(resources.getColor(R.color.drop_selected_color));

				break;
			case R.id.rightLayout:
				// Copies the loaded list into a new list for the intent; if no list has loaded,
				// the extra is null.
				ArrayList<BusinessInfo> businessInfoList=null;
				if (dataList!=null) {
					businessInfoList=new ArrayList<BusinessInfo>();
					for (int i = 0; i < dataList.size(); i++) {
						BusinessInfo business=dataList.get(i);
						businessInfoList.add(business);
					}
				}
				// A static flag on the target activity, set before the launch so the activity
				// reads the non-preferential mode.
				ShowBusinessPosActivity.isPreferential=false;
				Intent it=new Intent(mActivity, ShowBusinessPosActivity.class);
				it.putExtra("DATA", businessInfoList);
				mActivity.startActivity(it);
				break;
				
			case R.id.rightLeftLayout:
				MXBusinessSearchActivity.isPreferential=false;
				goActivity(MXBusinessSearchActivity.class);
				break;
			}
		}
	};

	protected void showSuccessData(int switchViewId, Fragment fragment) {
		FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(switchViewId, fragment);
		// Uses commitAllowingStateLoss because these calls come from network callbacks that may
		// arrive after the activity saved its state, where a plain commit would throw an
		// IllegalStateException.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	protected void showNotHaveData(int switchViewId,String content) {
		FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		FragmentNotHaveData fragmentUpdateing=new FragmentNotHaveData();
		fragmentUpdateing.setTitle(content+"");
		fragmentTransaction.replace(switchViewId,fragmentUpdateing);
		fragmentTransaction.commitAllowingStateLoss();
	}
	

	protected void showUpdateFail(int switchViewId,View.OnClickListener myOnclick) {
		FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		FragmentUpdateFail fragmentUpdateFail=new FragmentUpdateFail();
		fragmentUpdateFail.setOnClickListener(myOnclick);
		fragmentTransaction.replace(switchViewId, fragmentUpdateFail);
		fragmentTransaction.commitAllowingStateLoss();
	}

	
	protected void showUpdateing(int switchViewId,String content) {
		FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		FragmentUpdating fragmentUpdateing=new FragmentUpdating();
		fragmentUpdateing.setTitle(content+"");
		fragmentTransaction.replace(switchViewId,fragmentUpdateing);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	protected void showUpdateing(int switchViewId) {
		// Passes an empty title; the callers in this class never set one.
		showUpdateing(switchViewId, "");
	}
	
	class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener{

		@Override
		public void getValue(MenuItem menuItem) {
			// Only a category pick (info_type 0) with a new id reloads. Picks in the other menus
			// only change the label text, because info_type picks which label to update.
			if (menuItem!=null) {
				if (menuItem.info_type==0) {
					if (!cId.equals(menuItem.cid+"")) {
						cId=menuItem.cid+"";
						initWidgetData(cId);
					}
				}
				business_direct_arg[menuItem.info_type].setText(menuItem.name);
				LG.i(getClass(), "---------------》"+menuItem.name+menuItem.cid);
			}
		}
		@Override
		public ArrayList<? extends MenuItem> getChildMenuItem(int position) {
			// Returns the children of the top-level category at position, or null when the list is
			// empty or position is past its end.
			if (ApplicationMinXin.dataListP.size()>0&&ApplicationMinXin.dataListP.size()>position) {
				return  applicationMinXin.getChildArrayList(ApplicationMinXin.dataListP.get(position).cid+"");
			}
			return null;
		}
		@Override
		public void closePopWindow() {
			// Any popup closing resets all four labels to the down arrow and black text, not only
			// the one that opened it.
			for (int i = 0; i < business_direct_arg.length; i++) {
				business_direct_arg[i].setCompoundDrawablesWithIntrinsicBounds(null,null, closeDialogTextDrawable, null);
				business_direct_arg[i].setTextColor(resources.getColor(com.android.utils.R.color.black));
			}
		}
		
	}
}
