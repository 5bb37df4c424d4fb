/*
 * Shows one shop's details, loaded from the server for the static shop_id as it stands when
 * updateData runs. onCreate sets up the title bar and the share SDK, then starts the request; the
 * callback merges the score and comment fields into the shop entity and shows it in a detail
 * fragment. The right title button forwards to that fragment's share action, and a RESULT_OK
 * return reloads its comment list. The static instance points at the live activity until it is
 * destroyed.
 */
package com.welsatix.commercial.street;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.welsatix.fragment.MXBusinessDetailFragment;
import com.welsatix.jsonclass.CommentInfo;
import com.welsatix.jsonclass.PreferentialInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;

import net.tsz.afinal.http.AjaxCallBack;

public class MXBusinessPreferentialDetailActivity extends BaseHaveTopBackActivity {
	/**
	 * Read again on every updateData call, including retries from the failure view.
	 */
	public static String shop_id = null;

	private MXBusinessDetailFragment fragmentBusinessDetail = null;
	/**
	 * Cleared in onDestroy only while it still points at this activity, so destroying an older
	 * instance leaves a newer one's reference in place.
	 */
	public static MXBusinessPreferentialDetailActivity instance = null;
	private TextView share;
	
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.street_fragment_layout);
		initBack();
		share = (TextView)findViewById(R.id.share);
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		titleView.setText("商家详情");
		setTitlecolor(getResources().getColor(R.color.white));
		share.setTextColor(getResources().getColor(R.color.white));
		rightLayout.setVisibility(View.VISIBLE);
		rightLayout.setOnClickListener(onClickListener);
		headLayout.setBackgroundResource(R.drawable.store_title_back);	
		updateData();
		instance = this;

	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rightLayout:
				// The fragment stays null until the first successful load, so sharing does nothing
				// before then.
				if(fragmentBusinessDetail != null){
					fragmentBusinessDetail.shareToWhat();
				}
				
				break;
			case R.id.updateView:
				updateData();
				break;
			default:
				break;
			}
		}		
	};
	
	//返回成功后重新获取评论列表
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent itent) {
		super.onActivityResult(requestCode, resultCode, itent);
		switch (resultCode) {
		case Activity.RESULT_OK:
			// Runs for any requestCode whenever the result is RESULT_OK and the fragment exists.
			if(fragmentBusinessDetail != null){
				fragmentBusinessDetail.getCommentList();
			}
			break;
		}
	}
		
	public void updateData(){
		// onStart of the callback shows the same loading state again once the request begins.
		showUpdateing(R.id.showFragmentLayout);
		ConnectManager.getInstance().getPreferentiaDetail(shop_id, ajaxCallBack);
		
	}
	
	private AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>(){

		@Override
		public void onStart() {
			super.onStart();
			showUpdateing(R.id.showFragmentLayout);
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			if(BaseUtils.IsNotEmpty(t) && JSONParser.getStringFromJsonString("status", t).equals("1")){
				String data = JSONParser.getStringFromJsonString("data", t);
				String shop_detail = JSONParser.getStringFromJsonString("shop_detail", data);
				
				PreferentialInfo entity = (PreferentialInfo) JSONParser.JSON2Object(shop_detail, PreferentialInfo.class);
				// The scores and comments are parsed from the whole data object, not from
				// shop_detail, and copied onto the entity so the fragment gets one object; if they
				// fail to parse, the shop is still shown without them and the title is left
				// unchanged.
				CommentInfo entityC = (CommentInfo) JSONParser.JSON2Object(data, CommentInfo.class);
				if(entity != null){
					if(entityC != null){
						setTitle(entity.name);
						entity.seller_avg_score = entityC.seller_avg_score;
						entity.shop_comments = entityC.shop_comments;
						entity.surroundings_score = entityC.surroundings_score;
						entity.product_score = entityC.product_score;
						entity.service_score = entityC.service_score;
					}
										
					fragmentBusinessDetail = new MXBusinessDetailFragment();
					fragmentBusinessDetail.setDetailBusiness(entity);
					showSuccessData(R.id.showFragmentLayout, fragmentBusinessDetail);
					
				}else{
					showNotHaveData(R.id.showFragmentLayout, "该区域没有打折优惠数据!");
				}
			}else{
				showNotHaveData(R.id.showFragmentLayout, "该区域没有打折优惠数据!");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			showUpdateFail(R.id.showFragmentLayout, onClickListener);
		}
		
		
	};
	
	@Override
	protected void onDestroy() {
		
		// The detail fragment is removed before super.onDestroy runs.
		removeFragment(fragmentBusinessDetail);
		if(instance == this){
			instance = null;
		}
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}
}
