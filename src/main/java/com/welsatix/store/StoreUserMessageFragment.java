/*
 * Builds a store user page by inflating store_usermessage and filling its header with the current
 * user's name, level, real name and phone from applicationMinXin.userInfo. Taps on six menu
 * entries and a back button are routed through one shared listener. Most entries open
 * StoreCheckActivity with a "fragment" extra naming the fragment class to display, others open
 * their own activities, and back finishes the host activity.
 */
package com.welsatix.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.fragment.BaseFragment;
import com.welsatix.jsonclass.UserInfo;

public class StoreUserMessageFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.store_usermessage, null);
		initView(v);
		return v;
	}
	
	private void initView(View v){
		
		// All seven views share listener, which dispatches on the view id.
		TextView reserve =(TextView) v.findViewById(R.id.reserve);
		TextView my_cart =(TextView) v.findViewById(R.id.my_cart);
		TextView commodity_classify =(TextView) v.findViewById(R.id.commodity_classify);
		TextView sharelib =(TextView) v.findViewById(R.id.sharelib);
		TextView all_indent =(TextView) v.findViewById(R.id.all_indent);
		TextView all_comment =(TextView) v.findViewById(R.id.all_comment);
		
		Button user_back=(Button) v.findViewById(R.id.user_back);

		reserve.setOnClickListener(listener);
		my_cart.setOnClickListener(listener);
		commodity_classify.setOnClickListener(listener);
		sharelib.setOnClickListener(listener);
		all_indent.setOnClickListener(listener);
		all_comment.setOnClickListener(listener);
		user_back.setOnClickListener(listener);
		
		View head = v.findViewById(R.id.linear_userhead_page);
		ImageView user_head_icon=(ImageView) head.findViewById(R.id.user_head_icon);
		TextView login_user_name=(TextView) head.findViewById(R.id.login_user_name);
		TextView user_message_type=(TextView) head.findViewById(R.id.user_message_type);
		TextView user_message_name=(TextView) head.findViewById(R.id.user_message_name);
		TextView user_message_phone=(TextView) head.findViewById(R.id.user_message_phone);
		
		
		// The included header's background and icon are overridden here with white and store_icon.
		head.setBackgroundResource(com.android.utils.R.color.white);
		user_head_icon.setImageResource(R.drawable.store_icon);
		
		// userInfo is read without a null check, so it must be set before this fragment's view is
		// created.
		UserInfo userInfo = applicationMinXin.userInfo;
		login_user_name.setText(userInfo.username);
		user_message_type.setText(userInfo.user_level);
		user_message_name.setText(userInfo.realname);
		user_message_phone.setText(userInfo.telephone);
		
	}
	
	
	/**
	 * Initialized when the fragment is constructed, so it exists before onCreateView passes it to
	 * the views in initView.
	 */
	View.OnClickListener  listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Fragment classes are passed as full class-name strings; reserve and all_indent both
			// target StoreIndentFragment, but only all_indent adds orderstatus.
			case R.id.reserve:
				goActivity(StoreCheckActivity.class, "fragment","com.welsatix.store.StoreIndentFragment");
				break;
				
			case R.id.my_cart://购物车
				goActivity(StoreCheckActivity.class, "fragment","com.welsatix.store.StoreCartFragment");
				break;
				
			case R.id.commodity_classify://商品分类
				goActivity(StoreCheckActivity.class, "fragment","com.welsatix.store.StoreClassifyFragment");
				break;
				
			case R.id.sharelib://共享库
				goActivity(ShareLibListActivity.class);
				break;
				
			case R.id.all_indent://全部订单
			{
				Intent it = new Intent(mActivity,StoreCheckActivity.class);
				it.putExtra("fragment", "com.welsatix.store.StoreIndentFragment");
				// The Intent is built by hand so it can carry this int extra (-1), after which the
				// push-left transition is applied.
				it.putExtra("orderstatus", -1);
				startActivity(it);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
				break;
				
			case R.id.all_comment://全部评论
				goActivity(StoreAllUserCommentActivity.class);
				break;
			case R.id.user_back://返回
				// Finishes the host activity, not just this fragment.
				mActivity.finish();
				break;
			default:
				break;
			}
		}
	};
	
}
