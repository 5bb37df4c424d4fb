/*
 * A form screen where a seller sets a discount. The user enters a spending threshold, an optional
 * rebate rate, a tip text and content, and picks whether the discount is shared with other offers.
 * After checking the input, the screen sends everything to the server with DES-encoded
 * verification codes. On success it updates the static entity with the returned seller data and
 * saves it. It then hands the entity to NetSignActivationActivity and closes itself. The caller
 * must set entity before launching, because initWidget reads its level_name and the submit step
 * reads its uid.
 */
package com.welsatix.commercial.street;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatix.constdata.C;
import com.welsatix.database.SharedPrefUtils;
import com.welsatix.table.NetSignBusinessInfomation;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.AppManager;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import net.tsz.afinal.http.AjaxCallBack;

public class NetSignDiscountActivity extends NetSignBaseActivity{
	/**
	 * Set by the caller before this screen starts. Its fields are overwritten on success, and the
	 * same object is then passed on to the activation screen.
	 */
	public static NetSignBusinessInfomation entity=null;
	/**
	 * Static, so a toggled choice carries over to later instances in the same process. The default
	 * true shows the rebate input for member sellers.
	 */
	public static boolean isJoinDiscountReturn = true;
	private EditText net_sign_discount_consumption = null;//折扣消费满
	private EditText net_sign_discount_return = null;//返利折扣
	private EditText net_sign_discount_consumption_tip = null;//折扣消费满提示
	private LinearLayout net_sign_join_discount_return_linearlayout = null;
	private LinearLayout net_sign_discount_return_linearlayout = null;
	private TextView net_sign_join_discount_return = null;//是否参与返利折扣
	private EditText net_sign_discount_content = null;//折扣内容
	private TextView net_sign_discount_share = null;//共享折扣
	private TextView net_sign_discount_not_share = null;//不共享折扣
	private Button net_sign_discount_ok = null;//提交

	
	private boolean isShareDiscount = false;//是否共享折扣
	/**
	 * Set once in initWidget from entity.level_name. When it is false, both rebate rows are hidden
	 * and no rebate is sent.
	 */
	public boolean isVipBusiness = false;//判断是否是会员商家

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.net_sign_discount_view);
		super.onCreate(savedInstanceState);
		initWidget();
	}
	
	/**
	 * isVipBusiness is computed before the two refresh calls because refreshActivationMoney reads
	 * it. All four clickable views share one listener that dispatches on view id.
	 */
	private void initWidget(){
		initBack();		
		backLayout.setVisibility(View.INVISIBLE);
		titleView.setText("设置折扣");
		
		net_sign_discount_consumption = (EditText) findViewById(R.id.net_sign_discount_consumption);
		net_sign_discount_return = (EditText) findViewById(R.id.net_sign_discount_return);
		net_sign_discount_consumption_tip = (EditText) findViewById(R.id.net_sign_discount_consumption_tip);
		net_sign_discount_content = (EditText) findViewById(R.id.net_sign_discount_content);	
		net_sign_discount_share = (TextView) findViewById(R.id.net_sign_discount_share);
		net_sign_discount_not_share = (TextView) findViewById(R.id.net_sign_discount_not_share);
		net_sign_join_discount_return_linearlayout = (LinearLayout) findViewById(R.id.net_sign_join_discount_return_linearlayout);
		net_sign_discount_return_linearlayout = (LinearLayout) findViewById(R.id.net_sign_discount_return_linearlayout);
		net_sign_join_discount_return = (TextView) findViewById(R.id.net_sign_join_discount_return);
		net_sign_join_discount_return.setOnClickListener(onClickListener);
		net_sign_discount_ok = (Button) findViewById(R.id.net_sign_discount_ok);
		net_sign_discount_ok.setOnClickListener(onClickListener);
		net_sign_discount_share.setOnClickListener(onClickListener);
		net_sign_discount_not_share.setOnClickListener(onClickListener);
		// With no entity, isVipBusiness stays false and the rebate rows start hidden.
		if(entity!=null){
			isVipBusiness = entity.level_name.contains("会员");	
		}		
		refreshIsShareDiscount();
		refreshActivationMoney();	
	}

	/**
	 * Visibility works on two levels. The opt-in row appears only for member sellers. The rebate
	 * input row appears only when the seller is a member and isJoinDiscountReturn is also true.
	 * The submit handler later uses the input row's visibility to decide whether a rebate is read
	 * and required.
	 */
	private void refreshActivationMoney(){
		if(isVipBusiness){
			net_sign_join_discount_return_linearlayout.setVisibility(View.VISIBLE);
			Drawable selected = resources.getDrawable(R.drawable.checked_button);  
			Drawable unSelected = resources.getDrawable(R.drawable.uncheck_button);  
			if(isJoinDiscountReturn){
				net_sign_discount_return_linearlayout.setVisibility(View.VISIBLE);
				net_sign_join_discount_return.setCompoundDrawablesWithIntrinsicBounds(selected, null, null, null);  
			}else{
				net_sign_discount_return_linearlayout.setVisibility(View.GONE);
				net_sign_join_discount_return.setCompoundDrawablesWithIntrinsicBounds(unSelected, null, null, null); 
			}	
		}else{
			net_sign_discount_return_linearlayout.setVisibility(View.GONE);
			net_sign_join_discount_return_linearlayout.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Works like a radio pair, so exactly one of the two labels shows the selected drawable. With
	 * the default false, "not shared" is marked.
	 */
	private void refreshIsShareDiscount(){
		Drawable selected = resources.getDrawable(R.drawable.selected_radio);  
		Drawable unSelected = resources.getDrawable(R.drawable.unselected_radio); 
		if(!isShareDiscount){
			net_sign_discount_share.setCompoundDrawablesWithIntrinsicBounds(unSelected, null, null, null);  
			net_sign_discount_not_share.setCompoundDrawablesWithIntrinsicBounds(selected, null, null, null); 
		}else{
			net_sign_discount_share.setCompoundDrawablesWithIntrinsicBounds(selected, null, null, null); 
			net_sign_discount_not_share.setCompoundDrawablesWithIntrinsicBounds(unSelected, null, null, null); 
		}
	}

	private View.OnClickListener onClickListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.net_sign_discount_share:
				isShareDiscount=true;
				refreshIsShareDiscount();
				break;
			case R.id.net_sign_discount_not_share:
				isShareDiscount=false;
				refreshIsShareDiscount();
				break;
			case R.id.net_sign_join_discount_return:
				// Flips the static flag, so the opt-in state persists to the next time this screen
				// opens.
				isJoinDiscountReturn=!isJoinDiscountReturn;
				refreshActivationMoney();
				break;
			case R.id.net_sign_discount_ok:
				String discount_consumption = net_sign_discount_consumption.getText().toString();//折扣消费满
				// While the rebate row is hidden, the rebate becomes an empty string, so leftover
				// text in the field is neither checked nor sent.
				String discount_return = net_sign_discount_return_linearlayout.getVisibility()==View.VISIBLE ? net_sign_discount_return.getText().toString() : "";//返利折扣
				String consumption_tip = net_sign_discount_consumption_tip.getText().toString();//折扣消费满提示
				String discount_content = net_sign_discount_content.getText().toString();//折扣内容									
				// Only the threshold is required here. Tip and content may be empty.
				if(BaseUtils.IsNotEmpty(discount_consumption)){
					if(net_sign_discount_return_linearlayout.getVisibility()==View.VISIBLE){	
						// The break leaves the switch, so no request is made.
						if(!BaseUtils.IsNotEmpty(discount_return)){
							C.showToast(mActivity, "返利折扣内容不能为空!");
							break;
						}
					}
					if(BaseUtils.IsNotEmpty(discount_return)){
						double rebate;
						try{
							// Text that cannot be parsed becomes 0 and then fails the range check.
							// For example, "abc" gives 0 and is rejected, "0.85" passes, and "1"
							// is rejected because both bounds are exclusive.
							rebate = Double.parseDouble(discount_return);
						}catch (NumberFormatException e) {
							rebate = 0;
						}
						if((rebate>=1)||(rebate<=0)){
							C.showToast(mActivity, "返利折扣必须在0~1之间!");
							break;
						}
					}
					// The user code encodes "uid#username" of the logged-in user, while the seller
					// code encodes only entity.uid. Both use the same key.
					String verify_code = C.getDesStr(applicationMinXin.userInfo.uid+"#"+applicationMinXin.userInfo.username,C.DES_KEY);
					String seller_verify_code = C.getDesStr(entity.uid,C.DES_KEY);
					// The shared choice is sent as the string "1" or "0".
					int is_other_sale = 0;
					if(isShareDiscount){
						is_other_sale = 1;
					}
					// Both callbacks close this dialog when the request ends.
					showLockLoadingDialog("正在设置折扣，请稍等...", 5);
					ConnectManager.getInstance().setNetSignBusinessDiscount(verify_code, seller_verify_code, discount_consumption, consumption_tip, discount_return, is_other_sale+"", discount_content, setDiscountAjaxCallBack);
				}else{
					C.showToast(mActivity, "折扣内容不能为空!");
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * A reply counts as success only when the status field is "1". The data field is itself a JSON
	 * string, so each seller field is parsed out of it in a second step.
	 */
	AjaxCallBack<String> setDiscountAjaxCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LG.e(this.getClass(), t+"");
			closeLoadingDialog();
			try{
				if(BaseUtils.IsNotEmpty(t) && JSONParser.getStringFromJsonString("status", t).equals("1")){
					String data = JSONParser.getStringFromJsonString("data", t);							
					String uid = JSONParser.getStringFromJsonString("uid", data);
					String seller_is_fl = JSONParser.getStringFromJsonString("seller_is_fl", data);
					String level = JSONParser.getStringFromJsonString("level", data);
					String level_name = JSONParser.getStringFromJsonString("level_name", data);
					String enter_money = JSONParser.getStringFromJsonString("enter_money", data);
					String money = JSONParser.getStringFromJsonString("money", data);
					String ky_money = JSONParser.getStringFromJsonString("ky_money", data);
					String recharge_money = JSONParser.getStringFromJsonString("recharge_money", data);
					String money_explain = JSONParser.getStringFromJsonString("money_explain", data);
					// Stored before the uid check, so it is saved even when no uid comes back.
					SharedPrefUtils.setSharePref(mActivity, "money_explain", money_explain);
					// If uid is empty, nothing is updated and the screen stays open without any
					// message.
					if(BaseUtils.IsNotEmpty(uid)){
						entity.uid=uid;
						entity.seller_is_fl = seller_is_fl;
						entity.level = level;
						entity.level_name = level_name;
						entity.enter_money = enter_money;
						entity.money=money;
						entity.ky_money=ky_money;
						entity.recharge_money=recharge_money;
						
						// Marks signup progress as step 2 before saving. The entity is then handed
						// over through a static field, and this screen is finished so that going
						// back skips it.
						entity.currentDoingStep=2;
						netSignBusinessInfodao.update(entity);
						NetSignActivationActivity.entity = entity;
						goActivity(NetSignActivationActivity.class);
						AppManager.getAppManager().finishActivity(NetSignDiscountActivity.this);
					}						
				}else {
					// Shows the server's error_desc when it is present, or the generic failure
					// message otherwise.
					String alert = JSONParser.getStringFromJsonString("error_desc", t)+"";
					if(BaseUtils.IsNotEmpty(alert)){
						C.showToast(mActivity, alert+"");
					}else{
						C.showToast(mActivity, "设置折扣失败!");
					}
				}
			}catch (Exception e) {
				// Any exception while parsing the reply ends in the generic failure message.
				e.printStackTrace();
				C.showToast(mActivity, "设置折扣失败!");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// On a network failure only the dialog is closed and no message is shown, so the user
			// can tap submit again.
			closeLoadingDialog();
		}
	};
}
